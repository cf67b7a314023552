package coldfusion.compiler;

/**
 * An implicit array or struct initializer: [a, b] or {k: v}.
 */
public abstract class ArrayStructInitializer extends ExprNode
{
	/** Marked by the parser: moved out of its assignment into a variable of its own. */
	private boolean synthetic;

	ArrayStructInitializer(int id)
	{
		super(id);
	}

	public boolean isSynthetic()
	{
		return synthetic;
	}

	public void setSynthetic(boolean synthetic)
	{
		this.synthetic = synthetic;
	}
}

package coldfusion.compiler;

public abstract class VariableReference extends ExprNode
{
	VariableReference(int id)
	{
		super(id);
	}

	/**
	 * The reference this one is taken from, a in a.b, or null.
	 */
	public ExprNode getStem()
	{
		return (ExprNode)getNamedAttribute("STEM");
	}
}

package coldfusion.compiler;

/**
 * A node that stands for an expression.
 */
public class ExprNode extends Node
{
	/** The type the expression is known to have at compile time, or null. */
	Class type;

	public ExprNode(int id)
	{
		super(id);
	}

	public void setType(Class type)
	{
		this.type = type;
	}
}

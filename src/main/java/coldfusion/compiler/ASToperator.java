package coldfusion.compiler;

/**
 * An operator applied to its children; the id tells which operator.
 */
public class ASToperator extends ExprNode
{
	public ASToperator(int id)
	{
		super(id);
	}
}

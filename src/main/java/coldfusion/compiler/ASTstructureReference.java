package coldfusion.compiler;

/**
 * A key of a structure, as in stem.key.
 */
public class ASTstructureReference extends VariableReference
{
	String key;
	/** On the left hand side of an assignment. */
	public boolean isLHS;

	public ASTstructureReference(ExprNode stem, String key)
	{
		super(JJTSTRUCTUREREFERENCE);
		setNamedAttribute("STEM", stem);
		this.key = key;
	}
}

package coldfusion.compiler;

/**
 * [a, b, ...]: its children are the elements.
 */
public class ASTArrayInitializer extends ArrayStructInitializer
{
	public ASTArrayInitializer()
	{
		super(JJTARRAYINITIALIZER);
	}
}

/*
 * Tree node for a cfargument tag, with its own node id and tag name.
 */
package coldfusion.compiler;

public class ASTcfargument extends TagNode
{
	public ASTcfargument()
	{
		super(JJTCFARGUMENT, "CFARGUMENT");
	}
}

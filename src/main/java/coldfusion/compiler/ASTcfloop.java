/*
 * Tree node for a cfloop tag, with its own node id and tag name.
 */
package coldfusion.compiler;

public class ASTcfloop extends TagNode
{
	public ASTcfloop()
	{
		super(JJTCFLOOP, "CFLOOP");
	}
}

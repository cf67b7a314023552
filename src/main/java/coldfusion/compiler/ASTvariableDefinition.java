package coldfusion.compiler;

/**
 * A var definition: its children are the assignments, or the names, it defines.
 */
public class ASTvariableDefinition extends Node
{
	public static class CannotRedefineException extends RuntimeException
	{
		public CannotRedefineException(String name)
		{
			super(name);
		}
	}

	public ASTvariableDefinition()
	{
		super(JJTVARIABLEDEFINITION);
	}

	/**
	 * Makes the defined names locals of the enclosing function.
	 */
	public void register()
	{
		ASTfunctionDefinition function = getFunctionDef();
		for (int i = 0; function != null && i < jjtGetNumChildren(); i++)
		{
			Node n = jjtGetChild(i);
			if (n instanceof ASTcfscriptStatement)
				n = ((ASTcfscriptStatement)n).getExpression("LVAL");
			if (n instanceof ASTsimpleVariableReference)
				function.addLocal(((ASTsimpleVariableReference)n).getCodegenVariableName());
		}
	}

	/**
	 * Whether a tag of that name stands above this definition.
	 */
	public boolean hasAncestor(String tagName)
	{
		for (Node p = jjtGetParent(); p != null; p = p.jjtGetParent())
			if (p instanceof TagNode && ((TagNode)p).getTagName().equalsIgnoreCase(tagName))
				return true;
		return false;
	}
}

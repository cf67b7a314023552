package coldfusion.compiler;

/**
 * Makes the nodes passes put into the tree.
 */
public class ASTtoolkit
{
	/**
	 * A call of the built-in function with the given arguments; null ones are left out.
	 */
	public static ASTruntimeCall builtin(Node parent, String name, Node[] args)
	{
		ASTruntimeCall call = new ASTruntimeCall(name, true);
		call.jjtSetParent(parent);
		call.parser = parent.parser;
		Node parameters = call.getParameters();
		for (int i = 0; i < args.length; i++)
			if (args[i] != null)
				parameters.jjtAddChild(args[i], parameters.jjtGetNumChildren());
		return call;
	}

	public static ExprNode literal(Node parent, String value)
	{
		return new ASTliteral(value, parent);
	}

	/**
	 * The expression as a statement of its own, of statement type 0.
	 */
	public static Node statementLevelExpr(ExprNode expr)
	{
		ASTcfscriptStatement statement = new ASTcfscriptStatement(cfml40TreeConstants.JJTCFSCRIPTSTATEMENT);
		statement.parser = expr.parser;
		statement.jjtAddChild(expr, 0);
		return statement;
	}

	/**
	 * The instance of the page the tag runs in.
	 */
	public static ExprNode pageInstanceExpr(Node parent, TagNode tag)
	{
		ExprNode page = new ExprNode(cfml40TreeConstants.JJTPAGEINSTANCE);
		page.jjtSetParent(parent);
		page.parser = tag.parser;
		page.setStartToken(tag.getStartToken());
		return page;
	}

	/**
	 * A static instance of the class in the page, for the tag: a field named after the tag's
	 * variable, such as lock3_RWLock.
	 */
	public static ExprNode staticObject(TagNode tag, Class type)
	{
		InstanceFieldReference field = new InstanceFieldReference(tag, tag.tagVar + "_" + type.getSimpleName());
		field.setType(type);
		field.isStatic = true;
		return field;
	}
}

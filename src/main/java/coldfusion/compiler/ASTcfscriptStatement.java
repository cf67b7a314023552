package coldfusion.compiler;

/**
 * A statement of script. The statement type tells which: 1 a block, 2 an if (PREDICATE), 3 an
 * assignment (LVAL, RVAL), 6 a loop with a TEST, 10 a for-in (COLLECTION), ...
 */
public class ASTcfscriptStatement extends Node
{
	int stmtType;
	/** Inserted by a pass rather than read by the parser. */
	boolean insertedNode;
	String implicitArrayStructVarName;
	/** The type an assignment carries its value in, when not an object. */
	Class carrier;

	public ASTcfscriptStatement(int id)
	{
		super(id);
	}

	public int getStatementType()
	{
		return stmtType;
	}

	public void setStatementType(int type)
	{
		stmtType = type;
	}

	public ExprNode getExpression(String name)
	{
		return (ExprNode)getNamedAttribute(name);
	}

	/**
	 * An assignment whose two sides are both of the given type is carried in that type.
	 */
	public void preTransformAssignment(Class type)
	{
		ExprNode lval = getExpression("LVAL");
		ExprNode rval = getExpression("RVAL");
		if (lval != null && rval != null && lval.type == type && rval.type == type)
			carrier = type;
	}
}

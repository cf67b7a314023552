package coldfusion.compiler;

/**
 * A function call. Its first child holds the arguments; a call through an object has that
 * object as its STEM.
 */
public class ASTruntimeCall extends ExprNode
{
	private String functionName;
	private boolean builtin;
	private Node parameters = new Node(JJTFUNCTIONPARAMETERS);

	/**
	 * @param builtin whether the function is one of the language's own
	 */
	public ASTruntimeCall(String functionName, boolean builtin)
	{
		super(JJTRUNTIMECALL);
		this.functionName = functionName;
		this.builtin = builtin;
		jjtAddChild(parameters, 0);
	}

	public String getFunctionName()
	{
		return functionName;
	}

	public Node getParameters()
	{
		return parameters;
	}

	public boolean isBuiltin()
	{
		return builtin;
	}
}

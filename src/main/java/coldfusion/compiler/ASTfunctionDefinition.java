package coldfusion.compiler;

import java.util.HashSet;

/**
 * A function defined in the page. Its first child, when it has parameters, is their definition;
 * the body follows.
 */
public class ASTfunctionDefinition extends Node
{
	String functionName;
	private Token nameToken;
	private ASTparameterDefinition parameters;
	private boolean closure;
	private HashSet locals = new HashSet();

	public ASTfunctionDefinition()
	{
		super(JJTFUNCTIONDEFINITION);
	}

	public void setName(Token name)
	{
		nameToken = name;
		functionName = name.image;
	}

	public Token getNameToken()
	{
		return nameToken;
	}

	public void setParameterdefinition(ASTparameterDefinition parameters)
	{
		this.parameters = parameters;
	}

	public boolean isClosure()
	{
		return closure;
	}

	public void setNameForClosure(String name, boolean closure)
	{
		functionName = name;
		this.closure = closure;
	}

	void addLocal(String name)
	{
		locals.add(name.toUpperCase());
	}

	/**
	 * Whether the name, in any case, is a local variable of the function.
	 */
	public boolean isLocalReference(String name)
	{
		return locals.contains(name.toUpperCase());
	}
}

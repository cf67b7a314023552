package coldfusion.compiler;

import java.util.Vector;

/**
 * The parameters of a function.
 */
public class ASTparameterDefinition extends Node
{
	/** The parameters' name tokens, in order. */
	public Vector parameters = new Vector();

	public ASTparameterDefinition(int id)
	{
		super(id);
	}

	public void addParameter(Token name)
	{
		parameters.add(name);
	}
}

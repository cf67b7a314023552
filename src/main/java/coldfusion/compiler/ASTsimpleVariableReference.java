package coldfusion.compiler;

/**
 * A variable named by itself, such as x.
 */
public class ASTsimpleVariableReference extends VariableReference
{
	private Token name;
	/** Made by the compiler rather than written in the page. */
	boolean implicitVariable;

	public ASTsimpleVariableReference(Token name)
	{
		super(JJTSIMPLEVARIABLEREFERENCE);
		this.name = name;
		startToken = name;
	}

	public String getCodegenVariableName()
	{
		return name.image;
	}

	public void setImplicitVariable(boolean implicit)
	{
		implicitVariable = implicit;
	}
}

package coldfusion.compiler;

/**
 * A catch block, in tags or in script.
 */
public class ASTcfcatch extends TagNode
{
	private String varname;

	/**
	 * @param varname the variable the caught exception is put in
	 */
	public ASTcfcatch(String varname)
	{
		super(JJTCFCATCH, "CFCATCH");
		this.varname = varname;
	}

	public String getVarname()
	{
		return varname;
	}
}

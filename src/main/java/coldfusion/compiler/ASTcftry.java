package coldfusion.compiler;

import java.util.Vector;

/**
 * A try block, in tags or in script. Its catch blocks are among its children too.
 */
public class ASTcftry extends Node
{
	public Vector catchBlocks = new Vector();
	public Node finallyStmt;
	public int tryCatchUniqueSuffix;
	/** Written in script rather than as tags. */
	boolean cfscript;

	public ASTcftry()
	{
		super(JJTCFTRY);
	}

	public boolean isCFScript()
	{
		return cfscript;
	}
}

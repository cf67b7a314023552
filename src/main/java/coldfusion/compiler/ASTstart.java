package coldfusion.compiler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The root of the tree of a page.
 */
public class ASTstart extends Node
{
	/** The page is a component. */
	boolean component;
	/** The attributes the page declares for its component or interface, as the parser read them. */
	Hashtable attributes;
	/** The functions of the page, which become methods of its class, by upper-case name. */
	public HashMap factoredNodes;

	public ASTstart()
	{
		super(JJTSTART);
	}

	public boolean isComponent()
	{
		return component;
	}

	public void initAttr()
	{
		if (attributes == null)
			attributes = new Hashtable();
	}

	/**
	 * Puts the functions defined in the page, other than those inside another function, into
	 * the map.
	 */
	public void factorNodes(Map factored)
	{
		factorNodes(this, factored);
	}

	private static void factorNodes(Node n, Map factored)
	{
		for (int i = 0; i < n.jjtGetNumChildren(); i++)
		{
			Node child = n.children[i];
			if (child instanceof ASTfunctionDefinition)
				factored.put(((ASTfunctionDefinition)child).functionName.toUpperCase(), child);
			else
				factorNodes(child, factored);
		}
	}
}

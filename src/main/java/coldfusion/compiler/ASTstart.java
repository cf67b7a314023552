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
	/** The attributes of the page's cfcomponent or cfinterface tag. */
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
		attributes = new Hashtable();
		for (int i = 0; i < jjtGetNumChildren(); i++)
		{
			if (children[i] instanceof TagNode)
			{
				TagNode tag = (TagNode)children[i];
				if (tag.getTagName().equalsIgnoreCase("CFCOMPONENT") || tag.getTagName().equalsIgnoreCase("CFINTERFACE"))
					attributes.putAll(tag.attrMap);
			}
		}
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

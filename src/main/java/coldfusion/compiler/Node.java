package coldfusion.compiler;

import java.util.Hashtable;

/**
 * A node of the tree the parser builds for a page. Named children (LVAL, RVAL, STEM, ...) are
 * children like the others, so a walk reaches them, and can also be found by name.
 */
public class Node implements cfml40TreeConstants
{
	public int id;
	public Node[] children;
	public CFMLParserBase parser;
	/** Where the node stands among its parent's children. */
	public int siblingSequence;
	/** How many statements passes have inserted among the children. */
	public int insertedNodeCount;
	protected Node parent;
	Token startToken, endToken;
	private Hashtable namedAttributes;

	public Node(int id)
	{
		this.id = id;
	}

	public void jjtSetParent(Node n)
	{
		parent = n;
	}

	public Node jjtGetParent()
	{
		return parent;
	}

	public Node jjtGetChild(int i)
	{
		return children[i];
	}

	public int jjtGetNumChildren()
	{
		return children == null ? 0 : children.length;
	}

	/**
	 * Puts n at index i in place of the child there, or after the last child when i is past it.
	 */
	public void jjtAddChild(Node n, int i)
	{
		if (i >= jjtGetNumChildren())
		{
			i = jjtGetNumChildren();
			Node[] grown = new Node[i + 1];
			if (children != null)
				System.arraycopy(children, 0, grown, 0, i);
			children = grown;
		}
		children[i] = n;
		n.parent = this;
		n.siblingSequence = i;
	}

	/**
	 * Inserts n at index i; the children from i on move one place on.
	 */
	public void jjtInsertChild(Node n, int i)
	{
		Node[] c = new Node[jjtGetNumChildren() + 1];
		if (children != null)
		{
			System.arraycopy(children, 0, c, 0, i);
			System.arraycopy(children, i, c, i + 1, children.length - i);
		}
		c[i] = n;
		setChildren(c);
	}

	private void setChildren(Node[] c)
	{
		children = c;
		for (int i = 0; i < c.length; i++)
			jjtAddChild(c[i], i);
	}

	public Node getNamedAttribute(String name)
	{
		return namedAttributes == null ? null : (Node)namedAttributes.get(name);
	}

	/**
	 * The new child takes the place of the one that had the name; null removes that one.
	 */
	public void setNamedAttribute(String name, Node value)
	{
		if (namedAttributes == null)
			namedAttributes = new Hashtable();
		Node old = (Node)namedAttributes.remove(name);
		int i = 0;
		while (i < jjtGetNumChildren() && children[i] != old)
			i++;
		if (value != null)
		{
			namedAttributes.put(name, value);
			jjtAddChild(value, i);
		}
		else if (i < jjtGetNumChildren())
		{
			Node[] c = new Node[children.length - 1];
			System.arraycopy(children, 0, c, 0, i);
			System.arraycopy(children, i + 1, c, i, c.length - i);
			setChildren(c);
		}
	}

	/**
	 * The nearest function definition above this node, or null at page level.
	 */
	public ASTfunctionDefinition getFunctionDef()
	{
		return (ASTfunctionDefinition)CFMLParserBase.getParentNodeOfType(this, ASTfunctionDefinition.class);
	}

	public Token getStartToken()
	{
		return startToken;
	}

	public void setStartToken(Token t)
	{
		startToken = t;
	}

	public Token getEndToken()
	{
		return endToken;
	}

	public void setParser(CFMLParserBase parser)
	{
		this.parser = parser;
	}
}

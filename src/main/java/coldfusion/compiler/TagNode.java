package coldfusion.compiler;

import coldfusion.jsp.JSTTagInfo;

import java.util.Hashtable;

import javax.servlet.jsp.tagext.TagInfo;

/**
 * A tag of the page. Its children are its body; its attributes stand apart, in attrList as the
 * parser read them and in attrMap by upper-case name, as the tag is generated.
 */
public class TagNode extends Node
{
	private String tagName;
	public ASTexprlist attrList;
	public Hashtable attrMap = new Hashtable();
	public TagInfo tagInfo;
	/** The TagInfo of the template behind a custom or imported tag. */
	public JSTTagInfo templateInfo;
	public Class tagClass;
	public int tagCount;
	public String tagVar;
	/** The tag's slot in the page; -1 inside a function. */
	public int slot;
	boolean escapeSingleQuotes;
	/** Written as an empty tag (<cfx/>); written with an end tag. */
	boolean emptyTag, endTag;

	public TagNode(String tagName)
	{
		this(JJTCFTAG, tagName);
	}

	public TagNode(int id, String tagName)
	{
		super(id);
		this.tagName = tagName;
		attrList = new ASTexprlist(JJTEXPRLIST);
		attrList.jjtSetParent(this);
	}

	public String getTagName()
	{
		return tagName;
	}

	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}

	/**
	 * An attribute as the parser reads it.
	 */
	public void addAttribute(String name, ExprNode value)
	{
		attrList.jjtAddChild(new ASTtagAttribute(name, value), attrList.jjtGetNumChildren());
		putAttrNode(name, value);
	}

	public ExprNode getAttrNode(String name)
	{
		return (ExprNode)attrMap.get(name.toUpperCase());
	}

	public void putAttrNode(String name, ExprNode value)
	{
		attrMap.put(name.toUpperCase(), value);
	}

	public ExprNode getRequiredAttrNode(String name)
	{
		ExprNode value = getAttrNode(name);
		if (value == null)
			throw new ParseException(getStartToken());
		return value;
	}

	/**
	 * The handler class the TagInfo names, or null when it can't be loaded.
	 */
	public Class getTagClass(TagInfo info)
	{
		try
		{
			return Class.forName(info.getTagClassName());
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	public void setEscapeSingleQuotes(boolean escape)
	{
		escapeSingleQuotes = escape;
	}

	public boolean isEmpty()
	{
		return emptyTag;
	}

	public boolean hasEndTag()
	{
		return endTag;
	}

	public boolean containsArgumentsAttr()
	{
		return attrMap.containsKey("ARGUMENTS");
	}
}

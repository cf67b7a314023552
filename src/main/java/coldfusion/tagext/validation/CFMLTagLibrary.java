package coldfusion.tagext.validation;

import coldfusion.tagext.FunctionGeneratorTag;
import coldfusion.tagext.lang.CustomTag;

import java.util.Hashtable;

import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The server's own tags, each with the TagInfo of its handler, by its name in lower case. Only
 * the tags the compiler is given here are listed.
 */
public class CFMLTagLibrary
{
	private static final Hashtable tags = new Hashtable();

	static
	{
		String simple = TagSupport.class.getName();
		String body = BodyTagSupport.class.getName();
		add("cflock", body, TagInfo.BODY_CONTENT_JSP);
		add("cfloop", body, TagInfo.BODY_CONTENT_JSP);
		add("cfmodule", CustomTag.class.getName(), TagInfo.BODY_CONTENT_JSP);
		add("cfparam", simple, TagInfo.BODY_CONTENT_EMPTY);
		add("cfquery", body, TagInfo.BODY_CONTENT_JSP);
		add("cfscript", body, TagInfo.BODY_CONTENT_TAG_DEPENDENT);
		add("cfthread", FunctionGeneratorTag.class.getName(), TagInfo.BODY_CONTENT_JSP);
		add("cfx", simple, TagInfo.BODY_CONTENT_JSP);
	}

	// The TagInfo's name leaves out the "cf" prefix.
	private static void add(String name, String handler, String bodyContent)
	{
		tags.put(name, new TagInfo(name.substring(2), handler, bodyContent, null, null, null, null));
	}

	public static boolean isCFTag(String name)
	{
		return tags.containsKey(name.toLowerCase());
	}

	public static TagInfo getTagInfo(String name)
	{
		return (TagInfo)tags.get(name.toLowerCase());
	}
}

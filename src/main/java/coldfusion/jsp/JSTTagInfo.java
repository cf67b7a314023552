package coldfusion.jsp;

import javax.servlet.jsp.tagext.TagInfo;

/**
 * The TagInfo of a tag backed by a CFML template: a cf_ or cfa_ custom tag, or a tag under a
 * prefix the page imports. The template is found at run time, so only the tag's name is known
 * when the page is compiled.
 */
public class JSTTagInfo extends TagInfo
{
	public JSTTagInfo(String tagName)
	{
		super(tagName, null, TagInfo.BODY_CONTENT_JSP, null, null, null, null);
	}
}

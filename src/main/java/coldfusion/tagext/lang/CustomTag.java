package coldfusion.tagext.lang;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * The handler of cfmodule and of cf_ custom tags, which run a CFML template. Only the class is
 * used here, as the handler the compiler gives those tags.
 */
public class CustomTag extends BodyTagSupport
{
}

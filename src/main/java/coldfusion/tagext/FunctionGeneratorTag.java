package coldfusion.tagext;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * The handler of tags whose body the compiler turns into a function of the page, such as
 * cfthread. Only the class is used here: the compiler tells these tags by it.
 */
public class FunctionGeneratorTag extends BodyTagSupport
{
}

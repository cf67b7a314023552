package coldfusion.tagext.lang;

/**
 * The handler of a tag under a prefix the page imports, run like a custom tag. Only the class is
 * used here, as the handler the compiler gives those tags.
 */
public class ImportedTag extends CustomTag
{
}

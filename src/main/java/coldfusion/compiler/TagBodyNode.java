package coldfusion.compiler;

/**
 * The body of a tag: the tag's children, wrapped once.
 */
public class TagBodyNode extends Node
{
	public TagBodyNode(TagNode tag)
	{
		super(JJTTAGBODY);
		jjtSetParent(tag);
	}
}

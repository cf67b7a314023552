package coldfusion.compiler;

/**
 * A list of expressions, such as the attributes of a tag.
 */
public class ASTexprlist extends Node
{
	public ASTexprlist(int id)
	{
		super(id);
	}
}

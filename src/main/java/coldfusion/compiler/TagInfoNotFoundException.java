package coldfusion.compiler;

/**
 * A tag that is neither the server's own nor a custom or imported one.
 */
public class TagInfoNotFoundException extends RuntimeException
{
	public TagInfoNotFoundException(String tagName)
	{
		super(tagName);
	}
}

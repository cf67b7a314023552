package coldfusion.compiler;

/**
 * A token of the page's text, with where it stands.
 */
public class Token
{
	public int kind;
	public int beginLine, beginColumn, endLine, endColumn;
	public String image;

	public static Token newToken(int kind)
	{
		Token t = new Token();
		t.kind = kind;
		return t;
	}
}

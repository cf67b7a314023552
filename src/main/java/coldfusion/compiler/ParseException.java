package coldfusion.compiler;

/**
 * An error in the page found while compiling it. Unchecked, so passes throw it without a throws
 * clause.
 */
public class ParseException extends RuntimeException
{
	/** The token the error was found at. */
	public Token currentToken;

	public ParseException(Token t)
	{
		currentToken = t;
	}
}

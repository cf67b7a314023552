package coldfusion.compiler;

/**
 * Evaluates constant expressions while a page is compiled.
 */
public class EvaluateEngine
{
	/**
	 * The string value of a constant expression: a literal with no embedded expressions. Any
	 * other expression throws IllegalArgumentException.
	 */
	public static String _String(ExprNode n)
	{
		if (!(n instanceof ASTliteral))
			throw new IllegalArgumentException("not a constant expression");
		ASTliteral literal = (ASTliteral)n;
		if (literal.value != null)
		{
			double d = ((Number)literal.value).doubleValue();
			return d == Math.rint(d) ? String.valueOf((long)d) : String.valueOf(d);
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < literal.tokens.size(); i++)
		{
			Object token = literal.tokens.get(i);
			if (!(token instanceof String))
				throw new IllegalArgumentException("not a constant expression");
			s.append(token);
		}
		return s.toString();
	}
}

package coldfusion.compiler;

import java.util.Vector;

/**
 * A literal: a string, with the expressions embedded in it (as in "a#b#c"), or another value
 * such as a number.
 */
public class ASTliteral extends ExprNode
{
	/** The string parts and the embedded expressions, in order. */
	public Vector tokens = new Vector();
	/** The value of a literal that is not a string: a number. */
	Object value;

	public ASTliteral(Object value, Node parent)
	{
		super(JJTLITERAL);
		jjtSetParent(parent);
		parser = parent.parser;
		if (value instanceof String)
			tokens.add(value);
		else
			this.value = value;
	}
}

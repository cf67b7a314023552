package coldfusion.compiler;

/**
 * What the parser of a CFML file tells the passes that follow it.
 */
public class CFMLParserBase
{
	/** Whether the file being compiled declares an interface. */
	boolean interfaceFile;

	public boolean isInterface()
	{
		return interfaceFile;
	}

	/**
	 * The nearest node above n of the given class, or null.
	 */
	public static Node getParentNodeOfType(Node n, Class type)
	{
		for (Node p = n.jjtGetParent(); p != null; p = p.jjtGetParent())
			if (type.isInstance(p))
				return p;
		return null;
	}

	/**
	 * A CFML variable name: a letter, an underscore or a currency sign, then any of those or
	 * digits.
	 */
	public static boolean isValidSimpleIdentifier(String name)
	{
		if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++)
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return false;
		return true;
	}
}

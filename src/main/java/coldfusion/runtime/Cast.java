package coldfusion.runtime;

/**
 * CFML's conversions of values to numbers and booleans. A value that converts to nothing throws
 * NumberFormatException.
 */
public final class Cast {

	/**
	 * Numbers, and strings that read as numbers once trimmed: "1.5" gives 1.5, " 2 " gives 2.
	 */
	public static double _double(Object value) {
		return Double.parseDouble(String.valueOf(value).trim());
	}

	/**
	 * The number the value converts to, truncated: "1.5" gives 1.
	 */
	public static int _int(Object value) {
		return (int)_double(value);
	}

	/**
	 * "yes", "true", "no" and "false" in any case, and numbers, which are true unless zero.
	 */
	public static boolean _boolean(Object value) {
		if (value instanceof Boolean)
			return ((Boolean)value).booleanValue();
		String s = String.valueOf(value).trim();
		if (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true"))
			return true;
		if (s.equalsIgnoreCase("no") || s.equalsIgnoreCase("false"))
			return false;
		return _double(s) != 0;
	}
}

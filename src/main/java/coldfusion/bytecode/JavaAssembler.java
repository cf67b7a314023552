package coldfusion.bytecode;

/**
 * The types the code generator carries values in. Only the one the compiler passes use is here.
 */
public class JavaAssembler
{
	/** A primitive double, carried without boxing. */
	public static final Class doubleClass = double.class;
}

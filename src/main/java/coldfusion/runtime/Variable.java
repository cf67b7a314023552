package coldfusion.runtime;

/**
 * The type of the fields in which a generated page holds its declared page variables. Only its
 * name is used here, as the type of those fields.
 */
public class Variable {
}

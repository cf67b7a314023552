package coldfusion.runtime;

/**
 * The base class of the class the compiler generates for a CFML interface. Only its name is used
 * here: the compiler sets it as the base class.
 */
public abstract class CFInterface {
}

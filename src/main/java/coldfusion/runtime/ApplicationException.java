package coldfusion.runtime;

/**
 * Base of the errors a CFML application raises at run time. Unchecked, so it can be thrown from
 * anywhere in the runtime without a throws clause.
 */
public class ApplicationException extends RuntimeException {
}

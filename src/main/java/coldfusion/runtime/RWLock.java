package coldfusion.runtime;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The lock of a cflock that names neither a lock nor a scope: one static instance for each such
 * tag of a page.
 */
public class RWLock extends ReentrantReadWriteLock {
}

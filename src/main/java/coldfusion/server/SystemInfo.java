package coldfusion.server;

import coldfusion.runtime.Cast;

/**
 * How this server is installed.
 */
public class SystemInfo {

	/**
	 * Whether the server runs on its own built-in web server rather than behind a web server
	 * connector: the JVM system property STANDALONE, true by default.
	 */
	public static boolean isStandalone() {
		return Cast._boolean(System.getProperty("STANDALONE", "true"));
	}
}

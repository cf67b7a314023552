package coldfusion.server;

import coldfusion.runtime.Cast;

/**
 * The server-wide settings an application falls back to when it sets none. Each is read from the
 * JVM system property of its name, with the default given here.
 */
public class RuntimeService {

	/**
	 * The most memory, in MB, an application's in-memory file system may take.
	 */
	public int getInMemoryFileSystemAppLimit() {
		return Cast._int(System.getProperty("INMEMORYFILESYSTEMAPPLIMIT", "100"));
	}

	public boolean isCFInternalCookiesDisableUpdate() {
		return Cast._boolean(System.getProperty("CFINTERNALCOOKIESDISABLEUPDATE", "false"));
	}

	public boolean isHttpOnlySessionCookie() {
		return Cast._boolean(System.getProperty("HTTPONLYSESSIONCOOKIE", "true"));
	}

	public boolean isSecureSessionCookie() {
		return Cast._boolean(System.getProperty("SECURESESSIONCOOKIE", "false"));
	}

	/**
	 * In seconds; -1 makes the cookie end with the browser session.
	 */
	public int getSessionCookieTimeout() {
		return Cast._int(System.getProperty("SESSIONCOOKIETIMEOUT", "-1"));
	}

	/**
	 * Null when the cookie is for the host that set it.
	 */
	public String getSessionCookieDomain() {
		return System.getProperty("SESSIONCOOKIEDOMAIN");
	}
}

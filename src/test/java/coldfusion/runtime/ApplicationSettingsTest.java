/*
 * Tests ApplicationSettings built from a map of application values, in which several settings fall
 * back to a JVM system property when the map leaves them out. It also tests the CFML conversions
 * in Cast. System properties are global to the JVM, so clearServerSettings runs after each test to
 * clear every property a test sets, which keeps each test's result independent of the order the
 * tests run in.
 */
package coldfusion.runtime;

import static org.junit.Assert.*;

import coldfusion.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class ApplicationSettingsTest {

	@After
	public void clearServerSettings() {
		// This list must name every property set below; one left out would carry over into later
		// tests.
		String[] names = { "INMEMORYFILESYSTEMAPPLIMIT", "SESSIONCOOKIETIMEOUT", "HTTPONLYSESSIONCOOKIE",
				"SECURESESSIONCOOKIE", "CFINTERNALCOOKIESDISABLEUPDATE", "SESSIONCOOKIEDOMAIN",
				"PRESERVECASEFORSERIALIZE" };
		for (int i = 0; i < names.length; i++)
			System.clearProperty(names[i]);
	}

	private static Map map(Object... keysAndValues) {
		Map map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static ApplicationSettings settings(Object... keysAndValues) {
		return new ApplicationSettings(map(keysAndValues));
	}

	@Test
	public void onlyTheStringTrueEnablesImplicitAccessors() {
		// TRUE enables accessors but yes does not, although Cast._boolean accepts yes, so this
		// setting only looks for the word true in any case.
		assertTrue(settings("invokeimplicitaccessor", "TRUE").isInvokeAccessorEnabled());
		assertFalse(settings("invokeimplicitaccessor", "yes").isInvokeAccessorEnabled());
		assertFalse(settings().isInvokeAccessorEnabled());
	}

	@Test
	public void inMemoryFileSystemIsOnByDefaultAndKeptWithinTheAppLimit() {
		// The limit of 100 caps the size: 50 is kept, while 150, -1 and no size all give 100.
		System.setProperty("INMEMORYFILESYSTEMAPPLIMIT", "100");
		assertTrue(settings().isInMemoryEnabled());
		assertTrue(settings("inmemoryfilesystem", map()).isInMemoryEnabled());
		// enabled set to false turns the file system off, while an empty struct or no struct
		// leaves it on.
		assertFalse(settings("inmemoryfilesystem", map("enabled", "false")).isInMemoryEnabled());
		assertEquals(50, settings("inmemoryfilesystem", map("size", "50")).getInMemorySize());
		assertEquals(100, settings("inmemoryfilesystem", map("size", "150")).getInMemorySize());
		assertEquals(100, settings("inmemoryfilesystem", map("size", new Integer(-1))).getInMemorySize());
		assertEquals(100, settings().getInMemorySize());
	}

	@Test
	public void inMemorySizeAboveTheHeapThrowsOnEveryCall() {
		// The size is one MB over getMaxHeapSize, and the check runs on each call, so the second
		// call throws as well.
		ApplicationSettings settings = settings("inmemoryfilesystem", map("size", new Integer(Utils.getMaxHeapSize() + 1)));
		for (int i = 0; i < 2; i++) {
			try {
				settings.getInMemorySize();
				fail();
			} catch (ApplicationSettings.InMemoryFileSystemAppLimitException expected) {
			}
		}
	}

	@Test
	public void cookieTimeoutsAreGivenInDaysAndReturnedInSeconds() {
		System.setProperty("SESSIONCOOKIETIMEOUT", "600");
		ApplicationSettings settings = settings("SESSIONCOOKIE", map("TIMEOUT", "1.5"), "AUTHCOOKIE", map("TIMEOUT", new Double(-1)));
		// 1.5 days × 86400 = 129600 seconds, and -1 stays -1. Without a struct, the session value
		// is the property 600, which is already in seconds.
		assertEquals(129600, settings.getSessionCookieTimeout());
		assertEquals(-1, settings.getAuthCookieTimeout());
		assertEquals(600, settings().getSessionCookieTimeout());
		assertEquals(-1, settings().getAuthCookieTimeout());
	}

	@Test
	public void cookieFlagsAndDomainComeFromTheApplicationElseTheServer() {
		System.setProperty("HTTPONLYSESSIONCOOKIE", "false");
		System.setProperty("SECURESESSIONCOOKIE", "true");
		System.setProperty("CFINTERNALCOOKIESDISABLEUPDATE", "true");
		System.setProperty("SESSIONCOOKIEDOMAIN", " .server.test");
		// The application's values win over the server's, and yes, No, false and 0 all read as
		// booleans. The application's domain comes back trimmed, but the server's " .server.test"
		// comes back unchanged.
		ApplicationSettings application = settings(
				"SESSIONCOOKIE", map("HTTPONLY", "yes", "SECURE", "No", "DISABLEUPDATE", "false", "DOMAIN", " .app.test "),
				"AUTHCOOKIE", map("DISABLEUPDATE", "0"));
		assertTrue(application.isHttpOnlySessionCookie());
		assertFalse(application.isSecureSessionCookie());
		assertFalse(application.isSessionCookieUpdateDisabled());
		assertFalse(application.isAuthCookieUpdateDisabled());
		assertEquals(".app.test", application.getSessionCookieDomain());
		ApplicationSettings server = settings();
		assertFalse(server.isHttpOnlySessionCookie());
		assertTrue(server.isSecureSessionCookie());
		assertTrue(server.isSessionCookieUpdateDisabled());
		assertTrue(server.isAuthCookieUpdateDisabled());
		assertEquals(" .server.test", server.getSessionCookieDomain());
	}

	@Test
	public void preserveCaseForSerializeFallsBackToTheSystemProperty() {
		assertTrue(settings("PRESERVECASEFORSERIALIZE", "Yes").getPreserveCaseForSerialize());
		assertFalse(settings().getPreserveCaseForSerialize());
		System.setProperty("PRESERVECASEFORSERIALIZE", "true");
		assertTrue(settings().getPreserveCaseForSerialize());
	}

	@Test
	public void castConvertsAsCfmlDoes() {
		// Cast trims " 2 ", treats YES and any nonzero number as true, and throws
		// NumberFormatException on a word it does not know.
		assertEquals(1.5, Cast._double("1.5"), 0);
		assertEquals(2, Cast._int(" 2 "));
		assertTrue(Cast._boolean("YES"));
		assertFalse(Cast._boolean("False"));
		assertTrue(Cast._boolean(new Integer(2)));
		assertFalse(Cast._boolean("0"));
		try {
			Cast._boolean("maybe");
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}

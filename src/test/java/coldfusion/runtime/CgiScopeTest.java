/*
 * Tests a read-only map of CGI names whose values are looked up in the mock servlet request held
 * by the current FusionContext. Each test sets up the shared request, calls bind() to install it,
 * and then reads names through CgiScope. release() undoes the binding and the STANDALONE property
 * after every test, so no test sees another's state.
 */
package coldfusion.runtime;

import static org.junit.Assert.*;

import coldfusion.filter.FusionContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

public class CgiScopeTest {

	private MockServletContext application = new MockServletContext();
	private MockHttpServletRequest request = new MockHttpServletRequest(application, "GET", "/app/page.cfm");
	private CgiScope cgi = new CgiScope();

	/**
	 * A null scriptProtect list turns off script filtering of mapped values; a list containing
	 * "CGI" turns it on.
	 */
	private void bind(List scriptProtect) {
		FusionContext.setCurrent(new FusionContext(request, application, scriptProtect));
	}

	@After
	public void release() {
		// Leaving STANDALONE unset gives the container-sourced values checked in
		// standaloneValuesComeFromTheContainer.
		FusionContext.setCurrent(null);
		System.clearProperty("STANDALONE");
	}

	@Test
	public void mappedNamesReadTheRequest() {
		request.setContextPath("/app");
		request.setServletPath("/page.cfm");
		request.setPathInfo("/extra");
		request.setQueryString("a=1");
		request.setServerName("www.example.test");
		request.setLocalPort(8500);
		request.setRemoteAddr("127.0.0.1");
		bind(null);
		// SCRIPT_NAME joins the context path and servlet path: "/app" + "/page.cfm". The lowercase
		// server_name below shows that lookup ignores case.
		assertEquals("/app/page.cfm", cgi.get("SCRIPT_NAME"));
		assertEquals("www.example.test", cgi.get("server_name"));
		// The local port 8500 comes back as the string "8500".
		assertEquals("8500", cgi.get("SERVER_PORT"));
		assertEquals("127.0.0.1", cgi.get("REMOTE_ADDR"));
		assertEquals("a=1", cgi.get("QUERY_STRING"));
		assertEquals("GET", cgi.get("REQUEST_METHOD"));
		assertEquals("/extra", cgi.get("PATH_INFO"));
		assertEquals("/app", cgi.get("CONTEXT_PATH"));
	}

	@Test
	public void headersAttributesAndHyphenVariants() {
		request.addHeader("User-Agent", "tester");
		request.addHeader("X-Note", "<script>alert(1)</script>");
		request.addHeader("Referer", "http://a.test/<iframe>");
		request.setAttribute("SOME_ATTRIBUTE", "kept");
		bind(null);
		assertEquals("tester", cgi.get("HTTP_USER_AGENT"));
		assertEquals("kept", cgi.get("SOME_ATTRIBUTE"));
		// Header values are filtered even with a null list, and "X-Note" and "X_NOTE" resolve to
		// the same header.
		assertEquals("<InvalidTag>alert(1)</script>", cgi.get("X-Note"));
		assertEquals("<InvalidTag>alert(1)</script>", cgi.get("X_NOTE"));
		assertEquals("http://a.test/<InvalidTag>", cgi.get("HTTP_REFERER"));
	}

	@Test
	public void mappedValuesAreProtectedOnlyWhenCgiIs() {
		request.setQueryString("q=<SCRIPT>");
		bind(Arrays.asList(new String[] { "FORM", "CGI" }));
		// Mapped names are filtered only when "CGI" is in the list: the same query string comes
		// back unchanged after bind(null).
		assertEquals("q=<InvalidTag>", cgi.get("QUERY_STRING"));
		bind(null);
		assertEquals("q=<SCRIPT>", cgi.get("QUERY_STRING"));
	}

	@Test
	public void standaloneValuesComeFromTheContainer() {
		request.setSecure(true);
		request.setAttribute("CERT_ISSUER", "CN=issuer");
		request.addHeader("CERT_ISSUER", "CN=client");
		request.setAttribute("HTTPS_KEYSIZE", "256");
		request.addHeader("Host", "a");
		bind(null);
		assertEquals("on", cgi.get("HTTPS"));
		// In standalone mode the request attribute wins over the header of the same name.
		assertEquals("CN=issuer", cgi.get("CERT_ISSUER"));
		assertEquals("256", cgi.get("CERT_KEYSIZE"));
		// Each header is written as HTTP_ plus its name, a colon, its value and a trailing space.
		assertEquals("HTTP_CERT_ISSUER:CN=client HTTP_HOST:a ", cgi.get("ALL_HTTP"));
		System.setProperty("STANDALONE", "false");
		assertEquals("CN=client", cgi.get("CERT_ISSUER"));
		assertEquals("", cgi.get("HTTPS"));
	}

	@Test
	public void unresolvedNamesReadEmpty() {
		// With no context bound, a name reads as an empty string and no exception is thrown.
		assertEquals("", cgi.get("SCRIPT_NAME"));
		bind(null);
		assertEquals("", cgi.get("HTTP_NO_SUCH_HEADER"));
	}

	@Test
	public void theScopeIsAReadOnlyMapOfTheListedNames() throws Exception {
		request.addHeader("X-Extra", "1");
		bind(null);
		// The size stays 44 even with an extra header, yet containsKey still accepts that header's
		// name.
		assertEquals(44, cgi.size());
		assertEquals(44, cgi.keySet().size());
		assertTrue(cgi.containsKey("auth_user"));
		assertTrue(cgi.containsKey("X-Extra"));
		assertFalse(cgi.containsKey("NOT_LISTED"));

		ScopeSearchResult found = new ScopeSearchResult("REQUEST_METHOD");
		cgi.search(found);
		assertTrue(found.isFound());
		assertEquals("GET", found.getResult());
		ScopeSearchResult missing = new ScopeSearchResult("NOT_LISTED");
		cgi.search(missing);
		assertFalse(missing.isFound());

		try {
			cgi.put("AUTH_USER", "x");
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		try {
			cgi.remove("AUTH_USER");
			fail();
		} catch (UnsupportedOperationException expected) {
		}

		// clone returns a plain HashMap snapshot, which accepts writes.
		Map copy = (Map)cgi.clone();
		assertEquals(HashMap.class, copy.getClass());
		assertEquals(44, copy.size());
		assertEquals("GET", copy.get("REQUEST_METHOD"));
	}
}

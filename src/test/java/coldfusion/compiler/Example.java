/*
 * Runs three independent demonstrations in order and prints their results to standard output. The
 * first builds ApplicationSettings from nested maps. The second starts an embedded Jetty server
 * and sends it one real HTTP request, and a servlet prints the CGI scope it sees. The third runs
 * the SemanticAnalyzer pass over a hand-built tag tree and prints how the tags were rewritten. The
 * map helper turns alternating key and value arguments into a HashMap for the first step.
 */
package coldfusion.compiler;

import coldfusion.filter.FusionContext;
import coldfusion.runtime.ApplicationSettings;
import coldfusion.runtime.CgiScope;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The README's example: plays the caller's part for each of the three classes, on input it makes
 * itself, and prints what came back.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		settings();
		cgi();
		compile();
	}

	/**
	 * Arguments pair up as key, value, key, value; an odd count throws
	 * ArrayIndexOutOfBoundsException when it reads the value after the last key.
	 */
	private static Map map(Object... keysAndValues)
	{
		Map map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static void settings()
	{
		// TIMEOUT is read in days and returned in seconds, so ApplicationSettingsTest implies 2 ×
		// 86400 = 172800 is printed. That test also has an application's domain returned trimmed,
		// so " .example.test " prints as ".example.test".
		ApplicationSettings settings = new ApplicationSettings(map(
			"SESSIONCOOKIE", map("TIMEOUT", "2", "HTTPONLY", "yes", "DOMAIN", " .example.test "),
			"inmemoryfilesystem", map("enabled", "true", "size", "20")));
		System.out.println("1. ApplicationSettings of this.sessionCookie and this.inMemoryFileSystem");
		System.out.println("   invoke accessors:      " + settings.isInvokeAccessorEnabled());
		System.out.println("   in-memory enabled:     " + settings.isInMemoryEnabled());
		System.out.println("   in-memory size (MB):   " + settings.getInMemorySize());
		System.out.println("   session cookie (s):    " + settings.getSessionCookieTimeout());
		System.out.println("   session domain:        '" + settings.getSessionCookieDomain() + "'");
		System.out.println("   session httponly:      " + settings.isHttpOnlySessionCookie());
		System.out.println("   session secure:        " + settings.isSecureSessionCookie());
		System.out.println("   session no update:     " + settings.isSessionCookieUpdateDisabled());
		System.out.println("   auth cookie (s):       " + settings.getAuthCookieTimeout());
		System.out.println("   auth no update:        " + settings.isAuthCookieUpdateDisabled());
		System.out.println("   preserve case:         " + settings.getPreserveCaseForSerialize());
	}

	private static void cgi() throws Exception
	{
		// This raises Jetty's log threshold, so startup messages don't mix with the printed lines.
		System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
		// Port 0 lets the operating system pick a free port, which is read back from the first
		// connector after start.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler handler = new ServletContextHandler();
		handler.setContextPath("/app");
		handler.addServlet(new ServletHolder(new HttpServlet()
		{
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
			{
				// The context is installed on this request thread before the CgiScope is built,
				// and the finally block removes it even when writing the response fails.
				FusionContext.setCurrent(new FusionContext(request, getServletContext(), null));
				try
				{
					// A TreeMap sorts the CGI names, so the lines print in a stable order.
					Map values = new TreeMap(new CgiScope().cloneAsStruct());
					for (Iterator names = values.keySet().iterator(); names.hasNext();)
					{
						Object name = names.next();
						response.getWriter().println("   " + name + " = " + values.get(name));
					}
				}
				finally
				{
					FusionContext.setCurrent(null);
				}
			}
		}), "/page.cfm");
		server.setHandler(handler);
		server.start();
		try
		{
			int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
			// The query string id=7&name=x and the User-Agent header give the printed scope
			// request values to report.
			HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/app/page.cfm?id=7&name=x").openConnection();
			connection.setRequestProperty("User-Agent", "example/1.0");
			System.out.println("2. CGI scope of GET /app/page.cfm?id=7&name=x, answer " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			// The \A delimiter makes next() return the whole body as one token; an empty body
			// would throw NoSuchElementException.
			System.out.print(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
		}
		finally
		{
			// Stopping in finally releases the port even if the request fails.
			server.stop();
		}
	}

	/**
	 * Renders an expression left by the pass as text: a literal is quoted, a field reference is
	 * shown by its name, and a runtime call is shown as name(arguments) with the arguments
	 * rendered recursively. Any other node type fails the cast to ASTruntimeCall.
	 */
	private static String describe(Node n)
	{
		if (n instanceof ASTliteral)
			return "\"" + EvaluateEngine._String((ExprNode)n) + "\"";
		if (n instanceof InstanceFieldReference)
			return ((InstanceFieldReference)n).name;
		ASTruntimeCall call = (ASTruntimeCall)n;
		StringBuilder s = new StringBuilder(call.getFunctionName()).append('(');
		Node[] arguments = call.getParameters().children;
		// The null check lets a call without parameters print as name().
		for (int i = 0; arguments != null && i < arguments.length; i++)
			s.append(i > 0 ? ", " : "").append(describe(arguments[i]));
		return s.append(')').toString();
	}

	private static void compile()
	{
		NeoTranslationContext tc = new NeoTranslationContext("example.Page");
		CFMLParserBase parser = new CFMLParserBase();
		ASTstart root = new ASTstart();
		TagNode param = new TagNode("cfparam");
		param.addAttribute("name", new ASTliteral("form.x", param));
		param.addAttribute("default", new ASTliteral("1", param));
		TagNode lock = new TagNode("cflock");
		lock.addAttribute("timeout", new ASTliteral("5", lock));
		// endTag gives cflock a body, and the printout below checks whether the pass wrapped it in
		// a TagBodyNode.
		lock.endTag = true;
		// All three nodes share the one parser, as the test helpers also arrange.
		root.parser = param.parser = lock.parser = parser;
		root.jjtAddChild(param, 0);
		root.jjtAddChild(lock, 1);
		Treewalker.postorder(root, new SemanticAnalyzer(tc));

		System.out.println("3. SemanticAnalyzer over <cfparam name=\"form.x\" default=\"1\"> <cflock timeout=\"5\">...</cflock>");
		// The call that replaced cfparam sits under the page's first statement, hence
		// children[0].children[0]. Per the cfparam test, a two-part name like form.x gives
		// checkSimpleParameter with the key X and the full name FORM.X.
		System.out.println("   cfparam became:        " + describe(root.children[0].children[0]));
		System.out.println("   page variables:        " + tc.pageVariables);
		// Only a cflock with neither name nor scope gets a GENERATEDLOCK attribute; the cflock
		// here has just a timeout, so it gets one.
		InstanceFieldReference generated = (InstanceFieldReference)lock.getAttrNode("GENERATEDLOCK");
		System.out.println("   cflock:                " + lock.tagVar + ", handler " + lock.tagClass.getName()
			+ ", body wrapped: " + (lock.children[0] instanceof TagBodyNode));
		System.out.println("   GENERATEDLOCK:         " + (generated.isStatic ? "static " : "") + generated.type.getName() + " " + generated.name);
	}
}

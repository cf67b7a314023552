package coldfusion.filter;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The request a thread is serving. The server binds one with setCurrent when a request comes in
 * and releases it with setCurrent(null) when the request is done.
 */
public class FusionContext {

	private static final ThreadLocal current = new ThreadLocal();

	private HttpServletRequest request;
	private ServletContext servletContext;
	private List scriptProtect;

	/**
	 * @param scriptProtect the scopes script protection covers, such as "CGI", or null
	 */
	public FusionContext(HttpServletRequest request, ServletContext servletContext, List scriptProtect) {
		this.request = request;
		this.servletContext = servletContext;
		this.scriptProtect = scriptProtect;
	}

	/**
	 * The context bound to this thread, or null.
	 */
	public static FusionContext getCurrent() {
		return (FusionContext)current.get();
	}

	public static void setCurrent(FusionContext context) {
		if (context == null)
			current.remove();
		else
			current.set(context);
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public List getScriptProtect() {
		return scriptProtect;
	}
}

/*
 * Exposes CGI-style variables as a read-only scope whose values are computed per lookup from the
 * current FusionContext's servlet request. A fixed name table seeds a static map used only for
 * enumeration and membership. Lookups go through resolve, which first maps known names to request
 * or servlet context calls, then tries request headers and attributes, then header-name variants.
 * resolveName turns an unresolved name into an empty string.
 */
package coldfusion.runtime;

import coldfusion.filter.FusionContext;
import coldfusion.server.ServiceFactory;
import coldfusion.server.SystemInfo;
import coldfusion.util.Utils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Variables representing CGI environment variables
 */
public final class CgiScope extends Scope {
    /**
     * Only these names are enumerated and counted; REQUEST_URI, ALL_HTTP and
     * HTTP_IF_MODIFIED_SINCE are resolved by resolve but never listed.
     */
    private static final String[] names = { "AUTH_PASSWORD",
            "AUTH_TYPE",
            "AUTH_USER",
            "CERT_COOKIE",
            "CERT_FLAGS",
            "CERT_ISSUER",
            "CERT_KEYSIZE",
            "CERT_SECRETKEYSIZE",
            "CERT_SERIALNUMBER",
            "CERT_SERVER_ISSUER",
            "CERT_SERVER_SUBJECT",
            "CERT_SUBJECT",
            "CF_TEMPLATE_PATH",
            "CONTENT_LENGTH",
            "CONTENT_TYPE",
            "CONTEXT_PATH",
            "GATEWAY_INTERFACE",
            "HTTP_ACCEPT",
            "HTTP_ACCEPT_ENCODING",
            "HTTP_ACCEPT_LANGUAGE",
            "HTTP_CONNECTION",
            "HTTP_COOKIE",
            "HTTP_HOST",
            "HTTP_USER_AGENT",
            "HTTP_REFERER",
            "HTTPS",
            "HTTPS_KEYSIZE",
            "HTTPS_SECRETKEYSIZE",
            "HTTPS_SERVER_ISSUER",
            "HTTPS_SERVER_SUBJECT",
            "PATH_INFO",
            "PATH_TRANSLATED",
            "QUERY_STRING",
            "REMOTE_ADDR",
            "REMOTE_HOST",
            "REMOTE_USER",
            "REQUEST_METHOD",
            "SCRIPT_NAME",
            "SERVER_NAME",
            "SERVER_PORT",
            "SERVER_PORT_SECURE",
            "SERVER_PROTOCOL",
            "SERVER_SOFTWARE",
            "WEB_SERVER_API" };

    /**
     * Built once in the static initializer with empty-string values; only its upper-case keys are
     * ever read.
     */
    private static Map cgivars;

    /**
     * Cached from the first lookup that reaches the server info check and shared by all requests,
     * together with isJRun.
     */
    private static volatile String serverInfo;

    private static boolean isJRun = false;

    /**
     * Pieces used to build the ALL_HTTP string.
     */
    private static String ALL_HTTP_BEGIN = "HTTP_";

    private static String COLON = ":";

    private static String SPACE = " ";

    static {
        cgivars = new HashMap(names.length);
        for (int i = 0; i < names.length; i++) {
            cgivars.put(names[i], "");
        }
    }

    /**
     * Writes are rejected, so the scope cannot be changed through bind or unbind.
     */
    protected void bindName(String name, Object value) {
        throw new UnsupportedOperationException();
    }

    protected void unbindName(String name) {
        throw new UnsupportedOperationException();
    }

    private Object resolve(String name) {
        FusionContext fc = FusionContext.getCurrent();

        // Outside a request there is no context, so every name resolves to null.
        if (fc == null) { return null; }

        HttpServletRequest request = fc.getRequest();
        ServletContext application = fc.getServletContext();
        Object ret = null;

        // Only names with an underscore after the first character can match the computed names;
        // the ifs are independent, and each name matches at most one of them.
        if (name.indexOf('_') > 0) {
            if (name.equalsIgnoreCase("SCRIPT_NAME"))
                ret = Utils.getContextPath(request)
                        + Utils.getServletPath(request);
            if (name.equalsIgnoreCase("SERVER_NAME"))
                ret = request.getServerName();
            if (name.equalsIgnoreCase("SERVER_PORT"))
                ret = String.valueOf(request.getLocalPort());
            if (name.equalsIgnoreCase("REMOTE_ADDR"))
                ret = request.getRemoteAddr();
			if (name.equalsIgnoreCase("REMOTE_HOST"))
				ret = request.getRemoteHost();
            if (name.equalsIgnoreCase("QUERY_STRING"))
                ret = Utils.getQueryString(request);
            if (name.equalsIgnoreCase("REQUEST_METHOD"))
                ret = request.getMethod();
            if (name.equalsIgnoreCase("REQUEST_URI"))
                ret = Utils.getRequestURI(request);
            if (name.equalsIgnoreCase("SERVER_PROTOCOL"))
                ret = request.getProtocol();
            if (name.equalsIgnoreCase("PATH_INFO"))
                ret = Utils.getPathInfo(request);
            // PATH_TRANSLATED and CF_TEMPLATE_PATH resolve to the same real path of the servlet
            // path.
            if (name.equalsIgnoreCase("PATH_TRANSLATED"))
                ret = application.getRealPath(request.getServletPath());
            if (name.equalsIgnoreCase("REMOTE_USER"))
                ret = request.getRemoteUser();
            if (name.equalsIgnoreCase("AUTH_TYPE"))
                ret = request.getAuthType();
            if (name.equalsIgnoreCase("SERVER_PORT_SECURE"))
                ret = request.isSecure() ? "1" : "0";
            if (name.equalsIgnoreCase("CF_TEMPLATE_PATH"))
                ret = application.getRealPath(request.getServletPath());
            if (name.equalsIgnoreCase("CONTEXT_PATH"))
                ret = Utils.getContextPath(request);
            // The name is rewritten rather than resolved here, so the header and attribute lookups
            // below search for LAST_MODIFIED.
            if (name.equalsIgnoreCase("HTTP_IF_MODIFIED_SINCE"))
                name = "LAST_MODIFIED";
            // In standalone mode these variables are read from request attributes
            if ((name.equalsIgnoreCase("CERT_COOKIE")
                    || name.equalsIgnoreCase("CERT_FLAGS")
                    || name.equalsIgnoreCase("CERT_ISSUER")
                    || name.equalsIgnoreCase("CERT_SUBJECT")
                    || name.equalsIgnoreCase("HTTPS_KEYSIZE")
                    || name.equalsIgnoreCase("HTTPS_SECRETKEYSIZE")
                    || name.equalsIgnoreCase("HTTPS_SERVER_ISSUER")
                    || name.equalsIgnoreCase("HTTPS_SERVER_SUBJECT")
                    || name.equalsIgnoreCase("SERVER_SOFTWARE") || name.equalsIgnoreCase("GATEWAY_INTERFACE"))
                    && SystemInfo.isStandalone())
                ret = (String) request.getAttribute(name);

            if (name.equalsIgnoreCase("AUTH_USER") && SystemInfo.isStandalone())
                ret = request.getRemoteUser();
            // In standalone mode the CERT_* size and server names are served from the matching
            // HTTPS_* request attributes.
            if (name.equalsIgnoreCase("CERT_KEYSIZE")
                    && SystemInfo.isStandalone())
                ret = (String) request.getAttribute("HTTPS_KEYSIZE");
            if (name.equalsIgnoreCase("CERT_SECRETKEYSIZE")
                    && SystemInfo.isStandalone())
                ret = (String) request.getAttribute("HTTPS_SECRETKEYSIZE");
            if (name.equalsIgnoreCase("CERT_SERVER_ISSUER")
                    && SystemInfo.isStandalone())
                ret = (String) request.getAttribute("HTTPS_SERVER_ISSUER");
            if (name.equalsIgnoreCase("CERT_SERVER_SUBJECT")
                    && SystemInfo.isStandalone())
                ret = (String) request.getAttribute("HTTPS_SERVER_SUBJECT");

            // Concatenates every header as HTTP_, the upper-cased name, a colon, the value and a
            // space; a User-Agent header with value x yields "HTTP_USER-AGENT:x ", hyphen kept and
            // trailing space included.
            if (name.equalsIgnoreCase("ALL_HTTP") && SystemInfo.isStandalone()) {
                StringBuilder all_headers = new StringBuilder();
                for (Enumeration e = request.getHeaderNames(); e.hasMoreElements();) {
                    String key = (String) e.nextElement();

                    all_headers.append(ALL_HTTP_BEGIN);
                    all_headers.append(key.toUpperCase());
                    all_headers.append(COLON);
                    all_headers.append(request.getHeader(key));
                    all_headers.append(SPACE);
                }
                ret = all_headers.toString();
            }
        }
        // HTTPS is checked outside the underscore branch because the name has no underscore.
        if (name.equalsIgnoreCase("HTTPS") && SystemInfo.isStandalone())
            ret = request.isSecure() ? "on" : "off";
        // Computed values are escaped only when the request's script protect list contains "CGI",
        // whereas header and attribute values below are always escaped.
        if (ret != null) {
        	List sciptProtect = fc.getScriptProtect();
        	if (sciptProtect != null && sciptProtect.contains("CGI")) {
        		ret = ServiceFactory.getSecurityService().crossSiteProtectString((String)ret);
        	}
            return ret;
        }
        // Exact-name header first, then a request attribute of the same name.
        String value = request.getHeader(name);
        if (value == null)
            value = (String) request.getAttribute(name);
        if (value != null) {
            value = ServiceFactory.getSecurityService().crossSiteProtectString(value);
            return value;
        }

		// Server info is read once and shared by all requests. On JRun the name-variant fallbacks
		// are skipped.
		// isJRun is set before the volatile serverInfo, so a thread that sees serverInfo sees it.
		if (serverInfo == null) {
			String info = application.getServerInfo();
			isJRun = info.indexOf("JRun") >= 0;
			serverInfo = info;
		}

		// On JRun the lookup stops here, before the name variants are tried.
		if (isJRun) {
			return null;
		}

        // try converting underscore to hyphen
        if (name.indexOf('_') != -1) {
            // Tried first for any underscored name, e.g. HTTP_USER_AGENT becomes the header
            // HTTP-USER-AGENT.
            String uname = name.replace('_', '-');
            value = request.getHeader(uname);
            if (value != null)
                return ServiceFactory.getSecurityService().crossSiteProtectString(value);
        }
        // try stripping HTTP_
        if (name.length() >=5 && name.substring(0, 5).equalsIgnoreCase("HTTP_")) {
            String sname = name.substring(5);

            value = request.getHeader(sname);
            if (value == null && sname.indexOf('_') != -1)
            {
                 // Try converting underscore to hyphen
                 value = request.getHeader(sname.replace('_', '-'));
            }
        }

        return value == null ? null : ServiceFactory.getSecurityService().crossSiteProtectString(value);
    }

    /**
     * Missing variables read as an empty string, never null.
     */
    protected Object resolveName(String name) {
        Object o = resolve(name);

        return (o != null) ? o : "";
    }

    /**
     * Returns the resolved value, with the same empty-string default, rather than a normalized
     * key.
     */
    public Object getCanonicalKey(Object key) {

        return resolveName((String) key);
    }

    protected boolean containsName(String name) {
        // Listed names count as present even when the request lacks them; other names count only
        // if resolve finds a value. The name is upper-cased because the table keys are upper case.
        return (cgivars.containsKey(name.toUpperCase()) || (resolve(name) != null));
    }

    protected Iterator getNames() {
        return cgivars.keySet().iterator();
    }

    /**
     * The size is the fixed table length and does not depend on the request.
     */
    public int size() {
        return names.length;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneAsStruct();
    }

    public void search(ScopeSearchResult searcher) {
        String flatKey = (String) searcher.getCanonicalUnifiedKey();

        // Because containsName accepts every listed name, a search for one of them always reports
        // found.
        if (containsName(flatKey)) {
            searcher.setFound(true);
            searcher.setResult(get(flatKey));
        } else {
            searcher.setFound(false);
        }
    }
}

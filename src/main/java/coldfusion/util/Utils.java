/*
 * Static helpers that give the JVM's heap ceiling in whole megabytes and pass the servlet
 * request's context path, servlet path, query string, request URI and path info straight through.
 */
package coldfusion.util;

import javax.servlet.http.HttpServletRequest;

public class Utils {

	/**
	 * The JVM's maximum heap, in MB.
	 */
	public static int getMaxHeapSize() {
		// Integer division drops the remainder, so a maxMemory of 1,610,612,736 bytes gives 1536.
		return (int)(Runtime.getRuntime().maxMemory() / (1024 * 1024));
	}

	public static String getContextPath(HttpServletRequest request) {
		return request.getContextPath();
	}

	public static String getServletPath(HttpServletRequest request) {
		return request.getServletPath();
	}

	public static String getQueryString(HttpServletRequest request) {
		return request.getQueryString();
	}

	public static String getRequestURI(HttpServletRequest request) {
		return request.getRequestURI();
	}

	public static String getPathInfo(HttpServletRequest request) {
		return request.getPathInfo();
	}
}

package coldfusion.server;

/**
 * The server's services, one of each, created here.
 */
public class ServiceFactory {

	private static final RuntimeService runtimeService = new RuntimeService();
	private static final SecurityService securityService = new SecurityService();

	public static RuntimeService getRuntimeService() {
		return runtimeService;
	}

	public static SecurityService getSecurityService() {
		return securityService;
	}
}

/*
 * Reads individual application settings out of a supplied settings map on demand, and caches each
 * parsed answer in its own nullable wrapper field so that later calls reuse it. Cookie and
 * in-memory file system options sit in nested maps under their own top-level keys. Where a key is
 * absent, each getter falls back to a runtime service default, a JVM system property or a fixed
 * value. Timeouts given as numbers are scaled by 86400 when positive.
 */
package coldfusion.runtime;

import coldfusion.server.ServiceFactory;
import coldfusion.util.Utils;

import java.util.Map;

public class ApplicationSettings {
	
	/**
	 * Key in the top-level map whose string value is parsed by Boolean's string constructor.
	 */
	public static final String INVOKE_ACCESSOR = "invokeimplicitaccessor";
	
	/**
	 * Names a nested map read by isInMemoryEnabled and getInMemorySize through the two keys below.
	 */
	public static final String INMEMORY_FILESYSTEM = "inmemoryfilesystem"; 
	public static final String INMEMORY_FILESYSTEM_ENABLED = "enabled"; 
	public static final String INMEMORY_FILESYSTEM_SIZE = "size"; 
	
	/**
	 * Name nested maps that hold the DOMAIN, TIMEOUT, SECURE, HTTPONLY and DISABLEUPDATE keys
	 * below.
	 */
	public static final String SESSION_COOKIE ="SESSIONCOOKIE";
	public static final String AUTH_COOKIE = "AUTHCOOKIE";
	
	public static final String DOMAIN = "DOMAIN";
	public static final String TIMEOUT = "TIMEOUT";
	public static final String SECURE = "SECURE";
	public static final String HTTPONLY = "HTTPONLY";
	public static final String DISABLEUPDATE = "DISABLEUPDATE";
	public static final String PRESERVE_CASE_FOR_SERIALIZE = "PRESERVECASEFORSERIALIZE";

	/**
	 * Held by reference, so later changes to the caller's map are seen only by getters not yet
	 * resolved.
	 */
	private Map settingsMap;
	
	/**
	 * A null field means not yet resolved; each getter fills only its own field, and once non-null
	 * it is returned without rereading the map.
	 */
	private Boolean invokeAccessor = null;
	private Boolean applicationInMemoryEnabled = null;
	private Integer applicationInMemorySize = null;
	private Boolean httpOnlySessionCookie = null;
    private Boolean secureSessionCookie = null;
	private Integer sessionCookieTimeout = null;
	private Integer authCookieTimeout = null;
	private String sessionCookieDomain = null;
	private Boolean sessionCookieDisableUpdate = null;
	private Boolean authCookieDisableUpdate = null;
	private Boolean preserveCaseForSerialize = null;
	
	/**
	 * Thrown by getInMemorySize when a configured size exceeds the maximum heap size.
	 */
	public static class InMemoryFileSystemAppLimitException extends ApplicationException{}
	
	public ApplicationSettings(Map settings) {
		settingsMap = settings;
	}
	
 
	/**
	 * Returns the boolean setting for invoke implicit accessors
	 */
	public boolean isInvokeAccessorEnabled() {
		if(this.invokeAccessor == null) {
			String value = (String)settingsMap.get(INVOKE_ACCESSOR);
			// new Boolean(String) is true only for "true" in any case, so a missing key or any
			// other text gives false.
			invokeAccessor = new Boolean(value);
		}
		return invokeAccessor;
	}
	
	/**
	 *	Checks if the applications InMemoryFileSystem is enabled	 
	 */
	 public boolean isInMemoryEnabled(){
	 	// Enabled defaults to true both when the nested map is missing and when it lacks an
	 	// enabled key.
	 	if(applicationInMemoryEnabled == null ){
	 		Map inmemoryfilesystem = (Map)settingsMap.get(INMEMORY_FILESYSTEM);
	 		
	 		if(inmemoryfilesystem != null) {
	 			String value = (String)inmemoryfilesystem.get(INMEMORY_FILESYSTEM_ENABLED);
	 			
	 			if(value != null)
	 				applicationInMemoryEnabled = new Boolean(value);
	 			else
	 				applicationInMemoryEnabled = new Boolean("true");			
	 		}
	 		else{ 
	 			applicationInMemoryEnabled = new Boolean("true");
	 		}
	 	}
		return applicationInMemoryEnabled.booleanValue();	 		 	
	}
	/**
	 *	Returns the size for application Inmemoryfilesystem	 	 
	 */
	 public int getInMemorySize(){
	 	if(applicationInMemorySize == null ){
	 		Map inmemoryfilesystem = (Map)settingsMap.get(INMEMORY_FILESYSTEM);
	 		// The service limit is fetched up front because every branch that doesn't throw may
	 		// fall back to it.
	 		int appLimit = ServiceFactory.getRuntimeService().getInMemoryFileSystemAppLimit(); 
	 		
	 		if(inmemoryfilesystem != null) {
	 			Object val = inmemoryfilesystem.get(INMEMORY_FILESYSTEM_SIZE);
	 			
	 			if(val != null) {
	 				int size = Cast._int(val);
	 				// The heap check runs before clamping, so an oversized value throws instead of
	 				// being reduced to the limit.
	 				if(size > Utils.getMaxHeapSize()){
	 					throw new InMemoryFileSystemAppLimitException();
	 				}
	 				// Negative or over-limit sizes become the limit: with a limit of 100, 250
	 				// (below the heap size) and -5 both give 100, while 40 stays 40.
	 				if(size >= 0 && size <= appLimit)
	 					applicationInMemorySize = new Integer(size);
	 				else 
	 					applicationInMemorySize = new Integer(appLimit);
	 			}
	 			else
	 				applicationInMemorySize = new Integer(appLimit);			
	 		}
	 		else{ 
	 			applicationInMemorySize = new Integer(appLimit);
	 		}
	 	}
	 	return applicationInMemorySize.intValue();	 		 	
	}
	
	/**
	*	Get authentication cookie timeout
	*/
	public int getAuthCookieTimeout() {
		// Unlike the session cookie timeout, a missing auth cookie timeout falls back to a fixed
		// -1, not to a runtime service value.
		if (authCookieTimeout == null) {
			Map authCookie = (Map) settingsMap.get(AUTH_COOKIE);
			if (authCookie != null) {
				Object val = authCookie.get(TIMEOUT);
				if (val != null) {
					Double value = Cast._double(val);
					// Positive values are multiplied by 86400, so 0.5 gives 43200; zero or
					// negative values are truncated, so -1.7 gives -1. The int cast saturates, so
					// values above about 24855 all yield Integer.MAX_VALUE.
					if (value > 0)
						authCookieTimeout = (int) (value * 24 * 60 * 60);
					else
						authCookieTimeout = value.intValue();
					// Returning early skips the -1 default below.
					return authCookieTimeout;
				}
			}
			authCookieTimeout = -1;
		}
		return authCookieTimeout;
	}
	
	/**
	*	Get session cookie disable update property
	*/
	public boolean isSessionCookieUpdateDisabled() {
		if (sessionCookieDisableUpdate == null) {
			Map sessionCookie = (Map) settingsMap.get(SESSION_COOKIE);
			if (sessionCookie != null) {
				Object val = sessionCookie.get(DISABLEUPDATE);
				if (val != null) {
					String value = (String)val;
					sessionCookieDisableUpdate = Cast._boolean(value);
					return sessionCookieDisableUpdate;		
				}
			}
			// When the key is missing, the runtime's single setting for internal cookies is used,
			// the same default the auth cookie getter uses.
			sessionCookieDisableUpdate = ServiceFactory.getRuntimeService().isCFInternalCookiesDisableUpdate();
		}
		return sessionCookieDisableUpdate;
	}
	
	/**
	*	Get cfauthorization cookie disable update property
	*/
	public boolean isAuthCookieUpdateDisabled() {
		if (authCookieDisableUpdate == null) {
			Map authCookie = (Map) settingsMap.get(AUTH_COOKIE);
			if (authCookie != null) {
				Object val = authCookie.get(DISABLEUPDATE);
				if (val != null) {
					String value = (String)val;
					authCookieDisableUpdate = Cast._boolean(value);
					return authCookieDisableUpdate;		
				}
			}
			authCookieDisableUpdate = ServiceFactory.getRuntimeService().isCFInternalCookiesDisableUpdate();
		}
		return authCookieDisableUpdate;
	}
	
	/**
	*	Checks if HttpOnly is set via application.cfc
	*/
	public boolean isHttpOnlySessionCookie() {
		if (httpOnlySessionCookie == null) {
			Map sessionCookie = (Map) settingsMap.get(SESSION_COOKIE);
			if (sessionCookie != null) {
				Object val = sessionCookie.get(HTTPONLY);
				if (val != null) {
					String value = (String)val;
					httpOnlySessionCookie = Cast._boolean(value);
					return httpOnlySessionCookie;		
				}
			}
			// An HTTPONLY value in the nested session cookie map wins; otherwise the server-wide
			// runtime setting applies.
			httpOnlySessionCookie = ServiceFactory.getRuntimeService().isHttpOnlySessionCookie();
		}
		return httpOnlySessionCookie;
	}
    
    /**
	*	Checks if the secure flag is set via application.cfc
	*/
	public boolean isSecureSessionCookie() {
		if (secureSessionCookie == null) {
			Map sessionCookie = (Map) settingsMap.get(SESSION_COOKIE);
			if (sessionCookie != null) {
				Object val = sessionCookie.get(SECURE);
				if (val != null) {
					String value = (String)val;
					secureSessionCookie = Cast._boolean(value);
					return secureSessionCookie;		
				}
			}
			secureSessionCookie = ServiceFactory.getRuntimeService().isSecureSessionCookie();
		}
		return secureSessionCookie;
	}

	/**
	*	Get session cookie timeout
	*/
	public int getSessionCookieTimeout() {
		if (sessionCookieTimeout == null) {
			Map sessionCookie = (Map) settingsMap.get(SESSION_COOKIE);
			if (sessionCookie != null) {
				Object val = sessionCookie.get(TIMEOUT);
				if (val != null) {
					// Uses the same scaling and truncation as getAuthCookieTimeout.
					Double value = Cast._double(val);
					if (value > 0)
						sessionCookieTimeout = (int) (value * 24 * 60 * 60);
					else
						sessionCookieTimeout = value.intValue();

					return sessionCookieTimeout;
				}
			}
			sessionCookieTimeout = ServiceFactory.getRuntimeService().getSessionCookieTimeout();
		}
		return sessionCookieTimeout;
	}
	
	public String getSessionCookieDomain() {
		if (sessionCookieDomain == null) {
			Map sessionCookie = (Map) settingsMap.get(SESSION_COOKIE);
			if (sessionCookie != null) {
				Object val = sessionCookie.get(DOMAIN);
               	if (val != null) {
					String value = (String)val;
					// The configured domain is trimmed; the runtime fallback is stored as
					// returned, and if it is null the lookup repeats on every call.
					sessionCookieDomain = value.trim();
					return sessionCookieDomain;		
				}
			}
			sessionCookieDomain = ServiceFactory.getRuntimeService().getSessionCookieDomain();
		}
		return sessionCookieDomain;
	}

	/** 
	 * @return Returns the preserveCaseForSerialize.
	 */
	public boolean getPreserveCaseForSerialize() {
		if (preserveCaseForSerialize == null) {
			String val = (String)settingsMap.get(PRESERVE_CASE_FOR_SERIALIZE);
			if(val != null) {
				preserveCaseForSerialize = Cast._boolean(val);
			}else {
				// Without a map entry, a JVM system property with the same name is consulted,
				// defaulting to "false".
				preserveCaseForSerialize =  Cast._boolean(System.getProperty(
						PRESERVE_CASE_FOR_SERIALIZE, "false"));
			}
		}
		return preserveCaseForSerialize.booleanValue();
	}
}

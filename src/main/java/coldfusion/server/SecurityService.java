package coldfusion.server;

import java.util.regex.Pattern;

/**
 * Script protection of the values a request brings in.
 */
public class SecurityService {

	private static final Pattern SCRIPT_TAG = Pattern.compile(
			"<(script|object|embed|applet|meta|iframe|frame|frameset|layer|ilayer|base)\\b",
			Pattern.CASE_INSENSITIVE);

	/**
	 * The opening of each tag that can run script in a browser, in any case, becomes
	 * "<InvalidTag": "<script>x" gives "<InvalidTag>x". Other text stays as it was.
	 */
	public String crossSiteProtectString(String value) {
		return SCRIPT_TAG.matcher(value).replaceAll("<InvalidTag");
	}
}

package coldfusion.runtime;

/**
 * What a lookup of one name in a scope found.
 */
public class ScopeSearchResult {

	private Object canonicalKey;
	private boolean found;
	private Object result;

	/**
	 * @param canonicalKey the name looked up, in upper case
	 */
	public ScopeSearchResult(Object canonicalKey) {
		this.canonicalKey = canonicalKey;
	}

	public Object getCanonicalUnifiedKey() {
		return canonicalKey;
	}

	public void setFound(boolean found) {
		this.found = found;
	}

	public boolean isFound() {
		return found;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Object getResult() {
		return result;
	}
}

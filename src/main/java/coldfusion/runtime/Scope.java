package coldfusion.runtime;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A scope of CFML variables: a map of names to values whose reads, writes, removals, membership
 * and names go through the hooks a subclass implements.
 */
public abstract class Scope extends AbstractMap {

	protected abstract Object resolveName(String name);

	protected abstract void bindName(String name, Object value);

	protected abstract void unbindName(String name);

	protected abstract boolean containsName(String name);

	protected abstract Iterator getNames();

	public Object get(Object key) {
		return resolveName((String)key);
	}

	public Object put(Object key, Object value) {
		bindName((String)key, value);
		return null;
	}

	public Object remove(Object key) {
		unbindName((String)key);
		return null;
	}

	public boolean containsKey(Object key) {
		return containsName((String)key);
	}

	public Set entrySet() {
		return cloneAsStruct().entrySet();
	}

	/**
	 * A plain copy of the scope's names and their values.
	 */
	public Map cloneAsStruct() {
		Map struct = new HashMap();
		for (Iterator names = getNames(); names.hasNext();) {
			String name = (String)names.next();
			struct.put(name, resolveName(name));
		}
		return struct;
	}
}

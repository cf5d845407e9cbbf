// Stand-in for the broker host's execution context of a map call: named contexts.
package CxCommon;

import java.util.HashMap;
import java.util.Map;

public class CxExecutionContext {

	private final Map<String, Object> contexts = new HashMap<String, Object>();

	public void setContext(String name, Object context) {
		contexts.put(name, context);
	}

	public Object getContext(String name) {
		return contexts.get(name);
	}
}

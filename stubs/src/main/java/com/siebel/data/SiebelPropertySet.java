// Stand-in for com.siebel.data.SiebelPropertySet (Siebel Java data beans), written from the callers
// in 029_Siebel: a typed node with named properties and ordered children, the input and output of
// business service methods.
package com.siebel.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SiebelPropertySet {

	private String type = "";
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private final List<SiebelPropertySet> children = new ArrayList<SiebelPropertySet>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The value, or null when the property is not set. */
	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	Map<String, String> getProperties() {
		return properties;
	}

	public int addChild(SiebelPropertySet child) {
		children.add(child);
		return children.size() - 1;
	}

	/** The child at the index, or null when there is none. */
	public SiebelPropertySet getChild(int index) {
		return index >= 0 && index < children.size() ? children.get(index) : null;
	}

	public int getChildCount() {
		return children.size();
	}
}

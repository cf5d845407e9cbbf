// Stand-in for the ODK's AgentProperty: a setting an agent asks the design tool for, either for
// the agent (getAgentProperties) or for the definitions it generates (getBOSpecificProps).
package com.valredor.ODK;

import java.util.Vector;

public class AgentProperty {

	/** Type of a string the BiDi engine may transform (the plain string type is 5). */
	public static final int TYPE_BIDI_STRING = 12;

	public String propName;
	/** "1" for one value, "N" for a list of values. */
	public String cardinality;
	public Object[] allValidValues;
	public Object[] allDefaultValues;
	/** The values the design tool set; one null slot when a single value was left empty. */
	public Object[] allValues;
	public boolean isHidden;

	/**
	 * The type (5 string, or TYPE_BIDI_STRING), description, isRequired and isMultiple only shape
	 * the design tool's form; the runner takes the values as set.
	 */
	public AgentProperty(String propName, int propType, String description, boolean isRequired,
			boolean isMultiple, String cardinality, Object[] allValidValues, Object[] allDefaultValues) {
		this.propName = propName;
		this.cardinality = cardinality;
		this.allValidValues = allValidValues;
		this.allDefaultValues = allDefaultValues;
	}

	/** Like the other constructor; the extra flags only shape the design tool's form. */
	public AgentProperty(String propName, int propType, boolean flag1, boolean flag2, boolean isRequired,
			String description, boolean isMultiple, String cardinality, Object[] allValidValues,
			Object[] allDefaultValues) {
		this(propName, propType, description, isRequired, isMultiple, cardinality, allValidValues,
				allDefaultValues);
	}

	/**
	 * Sets allValues from a setting, trimmed: a list split at commas for cardinality "N", else the
	 * one value. Without a setting the defaults stay, a list's without its null slots; a single value
	 * with no default is one null slot.
	 */
	void setValue(String value) {
		boolean list = "N".equalsIgnoreCase(cardinality);
		Vector values = new Vector();
		if (value == null) {
			for (int i = 0; allDefaultValues != null && i < allDefaultValues.length; i++) {
				if (!list || allDefaultValues[i] != null) {
					values.add(allDefaultValues[i]);
				}
			}
		} else if (!list) {
			values.add(value.trim());
		} else {
			String[] items = value.split(",");
			for (int i = 0; i < items.length; i++) {
				if (items[i].trim().length() > 0) {
					values.add(items[i].trim());
				}
			}
		}
		if (!list && values.isEmpty()) {
			values.add(null);
		}
		allValues = values.toArray();
	}

	/** The values as the runner prints them; a hidden value is masked. */
	String valueText() {
		if (isHidden) {
			return "****";
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; allValues != null && i < allValues.length; i++) {
			text.append(i > 0 ? "," : "").append(allValues[i] == null ? "" : allValues[i]);
		}
		return text.toString();
	}
}

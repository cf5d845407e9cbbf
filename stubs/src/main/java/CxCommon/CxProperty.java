// Stand-in for the broker host's connector configuration property.
package CxCommon;

public class CxProperty {

	private final String name;
	private final Object[] values;

	public CxProperty(String name, Object[] values) {
		this.name = name;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public Object[] getValues() {
		return values;
	}

	public String getFirstValue() {
		return values.length == 0 ? null : (String) values[0];
	}
}

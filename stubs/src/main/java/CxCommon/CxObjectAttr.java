// Stand-in for the broker host's attribute descriptor of a business object definition.
package CxCommon;

/**
 * One attribute of a definition: name, simple type or child definition name, cardinality "1" or
 * "n", maximum length, key, foreign key and required flags, application-specific info (ASI) and
 * default value.
 */
public class CxObjectAttr {

	/** Type numbers of the simple types; a child definition has OBJECT. */
	public static final int OBJECT = 0, BOOLEAN = 1, INTEGER = 2, FLOAT = 3, DOUBLE = 4, STRING = 5,
			DATE = 6, LONGTEXT = 7;
	static final String[] TYPE_NAMES = {null, "Boolean", "Integer", "Float", "Double", "String", "Date", "LongText"};

	String name;
	String typeName = "String";
	String cardinality = "1";
	int maxLength;
	boolean key, foreignKey, required;
	String appText = "";
	String defaultValue = "";

	/** Takes one "Key = value" line of an "[Attribute]" block. */
	void set(String key, String value) {
		if (key.equals("Name")) {
			name = value;
		} else if (key.equals("Type")) {
			typeName = value;
		} else if (key.equals("Cardinality")) {
			cardinality = value;
		} else if (key.equals("MaxLength")) {
			maxLength = value.length() == 0 ? 0 : Integer.parseInt(value);
		} else if (key.equals("IsKey")) {
			this.key = Boolean.parseBoolean(value);
		} else if (key.equals("IsForeignKey")) {
			foreignKey = Boolean.parseBoolean(value);
		} else if (key.equals("IsRequired")) {
			required = Boolean.parseBoolean(value);
		} else if (key.equals("AppSpecificInfo")) {
			appText = value;
		} else if (key.equals("DefaultValue")) {
			defaultValue = value;
		}
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getTypeNum() {
		for (int i = 1; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equalsIgnoreCase(typeName)) {
				return i;
			}
		}
		return OBJECT;
	}

	public boolean hasType(String type) {
		return typeName.equalsIgnoreCase(type);
	}

	public boolean isObjectType() {
		return getTypeNum() == OBJECT;
	}

	public String getCardinality() {
		return cardinality;
	}

	public boolean isMultipleCard() {
		return "n".equalsIgnoreCase(cardinality);
	}

	public int getMaxLength() {
		return maxLength;
	}

	public boolean isKeyAttr() {
		return key;
	}

	public boolean isForeignKeyAttr() {
		return foreignKey;
	}

	public boolean isRequiredAttr() {
		return required;
	}

	/** A required attribute must carry a value on its way to the broker. */
	public boolean isRequiredServerBound() {
		return required;
	}

	public boolean isObjectEventIdAttr() {
		return BusObjSpec.OBJECT_EVENT_ID.equals(name);
	}

	public String getAppText() {
		return appText;
	}

	public String getDefault() {
		return defaultValue;
	}
}

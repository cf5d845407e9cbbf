// Stand-in for the ODK's BusObjAttr: an attribute of a business object definition.
package com.valredor.ODK;

public class BusObjAttr {

	/** Names of the simple types 1 to 7; type 0 is a child definition, named by the type name. */
	static final String[] TYPE_NAMES = {null, "Boolean", "Integer", "Float", "Double", "String", "Date", "LongText"};

	String name;
	int type;
	String typeName;
	boolean isKey;
	boolean isForeignKey;
	boolean isRequired;
	String appText;
	int maxLength;
	String defaultValue;
	String boVersion = "1.0.0";
	String cardinality = "1";
	String relationType = "Containment";
	String comments;

	/** A simple attribute of type 1 to 7. */
	public BusObjAttr(String name, int type) throws BusObjInvalidAttrException {
		this(name, type, null);
	}

	/** An attribute of type 0 holds a child definition named typeName. */
	public BusObjAttr(String name, int type, String typeName) throws BusObjInvalidAttrException {
		setName(name);
		this.typeName = typeName;
		setAttrType(type);
	}

	/** The last two arguments are not part of the definition format and are not kept. */
	public BusObjAttr(String name, int type, String typeName, boolean isKey, boolean isForeignKey,
			boolean isRequired, String appText, int maxLength, String defaultValue, String boVersion,
			String cardinality, String relationType, boolean unusedFlag, String unusedText)
			throws BusObjInvalidAttrException {
		this(name, type, typeName);
		this.isKey = isKey;
		this.isForeignKey = isForeignKey;
		this.isRequired = isRequired;
		this.appText = appText;
		this.maxLength = maxLength;
		this.defaultValue = defaultValue;
		this.boVersion = boVersion;
		this.cardinality = cardinality;
		this.relationType = relationType;
	}

	public void setAttrType(int type) throws BusObjInvalidAttrException {
		if (type < 0 || type >= TYPE_NAMES.length) {
			throw new BusObjInvalidAttrException("Attribute " + name + " has the unknown type " + type);
		}
		if (type == 0 && (typeName == null || typeName.trim().length() == 0)) {
			throw new BusObjInvalidAttrException("Attribute " + name + " needs the name of its child definition");
		}
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) throws BusObjInvalidAttrException {
		if (name == null || name.trim().length() == 0) {
			throw new BusObjInvalidAttrException("An attribute needs a name");
		}
		this.name = name;
	}

	/** The type as the definition format writes it: a simple type's name or the child definition's. */
	String typeText() {
		return type == 0 ? typeName : TYPE_NAMES[type];
	}

	public boolean isKey() {
		return isKey;
	}

	public void setIsKey(boolean isKey) {
		this.isKey = isKey;
	}

	public void setIsForeignKey(boolean isForeignKey) {
		this.isForeignKey = isForeignKey;
	}

	public void setIsRequiredKey(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public String getAppText() {
		return appText;
	}

	public void setAppText(String appText) {
		this.appText = appText;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setDefault(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setBOVersion(String boVersion) {
		this.boVersion = boVersion;
	}

	public void setCardinality(String cardinality) {
		this.cardinality = cardinality;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}

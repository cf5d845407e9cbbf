package com.valredor.connectors.JDBC;

/**
* Class to store the set of properties associated with each attribute in every 
* business object. It also contains getters and setters for each properties.
*/
public class JDBCAttributeInfo {

	public static final String COPYRIGHT =
		"(C) Copyright IBM Corporation 2003.";

	// Attribute information specified in initial stage of metadata import process
	String columnName,
		uidName,
		uidType;	
	boolean foreignKeyInfo;

	// Attribute information specified for dynamic creation of business object
	String copyAttribute,
		parentAttributeName,
		childAttributeName,
		childObjectName;
	boolean
		useIfMissing,
		pickParentAttribute,
		pickParentKey,
		pickChildKey;

	// Attribute information specified in advanced stage of metadata import process
	String nullValueStr;
	/**
	 * Flags start false except isTimeStamp, which starts true, so getIsTimeStamp reports true
	 * until setIsTimeStamp(false) is called.
	 */
	boolean reqEscaping = false, isTimeStamp = true, fixedCharReq = false, isParentValueIgnore = false, useLike = false, isCLOBType = false;
	boolean useNullValue;

	// Attribute information specified for wildcard searches
	static final String WILDCARD_VALUE = "%";
	/**
	 * The sentinels are negative because zero and positive values of wildcardPos are character
	 * offsets into the value. WILDCARD_BEGIN is 0, and an offset of 0 would give the same result,
	 * a leading wildcard.
	 */
	static final int WILDCARD_NONE = -3;
	static final int WILDCARD_BEGIN = 0;
	static final int WILDCARD_END = -1;
	static final int WILDCARD_BOTH = -2;
	/**
	 * By default getAttrValueWithWildcard returns the value unchanged.
	 */
	int wildcardPos = WILDCARD_NONE;

	// Attribute information specified for comparison operations
	static final String EQUAL_OP = "=";
	/**
	 * LIKE_OP carries its own surrounding spaces, as a word operator must be set apart from the
	 * column and value it joins; EQUAL_OP does not need them.
	 */
	static final String LIKE_OP = " like ";
	/**
	 * Equality is the default until setComparisonOperator is called.
	 */
	String comparisonOperator = EQUAL_OP;
	
	/**
	 * Unlike the other fields this one is private, so it is reached only through setIsByteArray
	 * and isByteArray.
	 */
	private boolean isByteArray = false;

	// Setter methods
	/**
	 * This method is used to set the value of the column name
	 *
	 * @param columnName
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	/**
	 * This method is used to set the foreign key information
	 *
	 * @param foreignKeyInfo
	 */
	public void setForeignKeyInfo(boolean foreignKeyInfo) {
		this.foreignKeyInfo = foreignKeyInfo;
	}
	/**
	 * This method is used to set the attribute as a UID
	 *
	 * @param uidName
	 */
	public void setUidName(String uidName) {
		this.uidName = uidName;
	}
	/**
	 * This method is used to set the attribute as a UID of a given type
	 *
	 * @param uidType
	 */
	public void setUidType(String uidType) {
		this.uidType = uidType;
	}
	/**
	 * This method is used to set the use if missing flag
	 *
	 * @param useIfMissing
	 */
	public void setUseIfMissing(boolean useIfMissing) {
		this.useIfMissing = useIfMissing;
	}
	/**
	 * This method is used to set the value of the parent attribute to copy
	 *
	 * @param copyAttribute
	 */
	public void setCopyAttribute(String copyAttribute) {
		this.copyAttribute = copyAttribute;
	}
	/**
	 * This method is used to pick the parent attribute when constructing a child node
	 *
	 * @param pickParentAttribute
	 */
	public void setPickParentAttribute(boolean pickParentAttribute) {
		this.pickParentAttribute = pickParentAttribute;
	}
	/**
	 * This method is used to pick the parentKey when constructing a child node
	 *
	 * @param pickParentKey
	 */
	public void setPickParentKey(boolean pickParentKey) {
		this.pickParentKey = pickParentKey;
	}
	/**
	 * This method is used to set the value of parent attribute name
	 *
	 * @param parentAttributeName
	 */
	public void setParentAttributeName(String parentAttributeName) {
		this.parentAttributeName = parentAttributeName;
	}
	/**
	 * This method is used to pick the childKey when constructing a parent node
	 *
	 * @param pickChildKey
	 */
	public void setPickChildKey(boolean pickChildKey) {
		this.pickChildKey = pickChildKey;
	}
	/**
	 * This method is used to set the value of the child attribute name
	 *
	 * @param childAttributeName
	 */
	public void setChildAttributeName(String childAttributeName) {
		this.childAttributeName = childAttributeName;
	}
	/**
	 * This method is used to set the value of the child object name
	 *
	 * @param childObjectName
	 */
	public void setChildObjectName(String childObjectName) {
		this.childObjectName = childObjectName;
	}
	/**
	 * This method is used to set the attribute as a null value
	 *
	 * @param useNullValue
	 */
	public void setUseNullValue(boolean useNullValue) {
		this.useNullValue = useNullValue;
	}
	/**
	 * This method is used to set the value of the Null value text string
	 *
	 * @param nullValueStr
	 */
	public void setNullValueStr(String nullValueStr) {
		this.nullValueStr = nullValueStr;
	}
	/**
	 * This method is used to set the flag to indicate escaping required
	 *
	 * @param reqEscaping
	 */
	public void setRequiresEscaping(boolean reqEscaping) {
		this.reqEscaping = reqEscaping;
	}

	/**
	 * This method is used to set the flag to indicate fixed char value
	 *
	 * @param fixedCharReq
	 */
	public void setFixedCharValue(boolean fixedCharReq) {
		this.fixedCharReq = fixedCharReq;
	}
	/**
	 * This method is used to indicate that the attribute value has to be ignored
	 * 
	 * @param isParentValueIgnore
	 */
	public void setIsParentValueIgnore(boolean isParentValueIgnore)  {
	          this.isParentValueIgnore = isParentValueIgnore;   
	}	
	/**
	 * This method is used to set the attribute for like operation
	 *
	 * @param useLike
	 */
	public void setUseLike(boolean useLike) {
		// This flag is separate from comparisonOperator; setting it leaves the operator as it was.
		this.useLike = useLike;
	}
	/**
	 * This method is used to set the comparison operator
	 *
	 * @param comparisonOperator
	 */
	public void setComparisonOperator(String comparisonOperator) {
		// Any string is stored as given; it is not checked against EQUAL_OP or LIKE_OP.
		this.comparisonOperator = comparisonOperator;
	}
	/**
	 * This method is used to set the position of the wildcard
	 *
	 * @param wildcardPos
	 */
	public void setWildcardPos(int wildcardPos) {
		// Expects one of the WILDCARD_* sentinels or an offset of zero or more. Any other negative
		// value reaches substring in getAttrValueWithWildcard, which throws
		// StringIndexOutOfBoundsException.
		this.wildcardPos = wildcardPos;
	}
	
	/**
	 * Set byte info
	 */
	public void setIsByteArray(boolean isByteArray)
	{
		this.isByteArray = isByteArray;
	}

	// Getter methods
	public boolean getIsParentValueIgnore() {
		return isParentValueIgnore;
	}
	
	/**
	 * This method is used to get the value/name of the column name
	 *
	 * @return String
	 */
	public String getColumnName() {
		return columnName;
	}
	/**
	 * This method is used to get the foreign info flag
	 *
	 * @return boolean
	 */
	public boolean getForeignKeyInfo() {
		return foreignKeyInfo;
	}
	/**
	 * This method is used to get the uid of the business object
	 *
	 * @return String
	 */
	public String getUidName() {
		return uidName;
	}
	/**
	 * This method is used to get the uidType of the business object
	 *
	 * @return String
	 */
	public String getUidType() {
		return uidType;
	}
	/**
	 * This method is used to get the use if missing flag
	 *
	 * @return boolean
	 */
	public boolean getUseIfMissing() {
		return useIfMissing;
	}
	/**
	 * This method is used to get the copy attr/parent name
	 *
	 * @return String
	 */
	public String getCopyAttribute() {
		return copyAttribute;
	}
	/**
	 * This method is used to get the pick parent attr flag
	 *
	 * @return boolean
	 */
	public boolean getPickParentAttribute() {
		return pickParentAttribute;
	}
	/**
	 * This method is used to get the pick parent key flag
	 *
	 * @return boolean
	 */
	public boolean getPickParentKey() {
		return pickParentKey;
	}
	/**
	 * This method is used to get the parent attr name
	 *
	 * @return String
	 */
	public String getParentAttributeName() {
		return parentAttributeName;
	}
	/**
	 * This method is used to get the pick child key flag
	 *
	 * @return boolean
	 */
	public boolean getPickChildKey() {
		return pickChildKey;
	}
	/**
	 * This method is used to get the child attr name
	 *
	 * @return String
	 */
	public String getChildAttributeName() {
		return childAttributeName;
	}
	/**
	 * This method is used to get the child objectname/table name
	 *
	 * @return String
	 */
	public String getChildObjectName() {
		return childObjectName;
	}
	/**
	 * This method is used to get the use null value flag
	 *
	 * @return boolean
	 */
	public boolean getUseNullValue() {
		return useNullValue;
	}
	/**
	 * This method is used to get the nullValue text
	 *
	 * @return String
	 */
	public String getNullValueStr() {
		return nullValueStr;
	}
	/**
	 * This method is used to get the reqEscaping flag
	 *
	 * @return boolean
	 */
	public boolean getReqEscaping() {
		return reqEscaping;
	}

	/**
	 * This method is used to get the fixed char value flag
	 *
	 * @return boolean
	 */
	public boolean getFixedCharValue() {
		return fixedCharReq;
	}
	/**
	 * This method is used to get the use like flag
	 *
	 * @return boolean
	 */
	public boolean getUseLike() {
		return useLike;
	}
	/**
	 * This method is used to get the wildcard position
	 *
	 * @return int
	 */
	public int getWildcardPos() {
		return wildcardPos;
	}
	/**
	 * This method is used to get the comparison operator
	 *
	 * @return String
	 */
	public String getComparisonOperator() {
		return comparisonOperator;
	}

	/**
	 * This method is used to get the value of MetaObject Attribute along with a
	 * wildcard at the required position
	 *
	 * @return valueWithWildcard
	 */
	public String getAttrValueWithWildcard(String attrValue) {

		// With WILDCARD_NONE the input is returned as is, so a null input gives a null result.
		String valueWithWildcard = attrValue;

		// For "abc": WILDCARD_BEGIN gives "%abc", WILDCARD_END gives "abc%", WILDCARD_BOTH gives
		// "%abc%".
		if (wildcardPos == WILDCARD_BEGIN)
			valueWithWildcard = WILDCARD_VALUE + attrValue;
		else if (wildcardPos == WILDCARD_END)
			valueWithWildcard = attrValue + WILDCARD_VALUE;
		else if (wildcardPos == WILDCARD_BOTH)
			valueWithWildcard = WILDCARD_VALUE + attrValue + WILDCARD_VALUE;
		else if (wildcardPos != WILDCARD_NONE) {
			// An offset at or beyond the end appends the wildcard: 5 on "abc" gives "abc%". An
			// offset inside the value splits it: 1 on "abc" gives "a%bc". attrValue must not be
			// null on this path.
			if (wildcardPos >= attrValue.length())
				valueWithWildcard = attrValue + WILDCARD_VALUE;
			else
				valueWithWildcard =
					attrValue.substring(0, wildcardPos)
						+ WILDCARD_VALUE
						+ attrValue.substring(wildcardPos);
		}

		return valueWithWildcard;
	}
	
	/**
	 * This method is used to determine if the attribute value is byte array.
	 * 
	 * @return boolean which indicates whether or not the byte array is data
	 * type.
	 */
	public boolean isByteArray()
	{
		return isByteArray;
	}
	/**
	 * This method is used to set the CLOB type flag
	 *
	 * @param isCLOBType
	 */
	public void setCLOBType(boolean isCLOBType) {
		this.isCLOBType = isCLOBType;
	}
	public boolean getCLOBType() {
		return isCLOBType;
	}
	
	public void setIsTimeStamp(boolean isTimeStamp) {
		this.isTimeStamp = isTimeStamp;
	}
	public boolean getIsTimeStamp() {
		return isTimeStamp;
	}
}

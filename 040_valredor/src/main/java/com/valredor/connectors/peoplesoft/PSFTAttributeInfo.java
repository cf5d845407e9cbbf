/*
 * Plain holder for one attribute's parsed settings: the get and set method names plus flags for
 * key roles, effective dating, relationship keeping and big-decimal handling. PSFTASIRetriever
 * fills one per parsed attribute, and PSFTAppSpecInfo stores them in attribute order.
 */
package com.valredor.connectors.peoplesoft;

public class PSFTAttributeInfo {
	private String getMethodName, setMethodName;
	/**
	 * All flags default to false and both names to null, which is what an attribute with empty app
	 * text keeps.
	 */
	private boolean keepRelationship, UID, findKey, getKey, createKey, effDated, bigDec;
	
	
	public PSFTAttributeInfo() {
		super();
	}

	public String getGetMethodName() {
		return getMethodName;
	}

	public void setGetMethodName(String methodName) {
		getMethodName = methodName;
	}

	public String getSetMethodName() {
		return setMethodName;
	}

	public void setSetMethodName(String methodName) {
		setMethodName = methodName;
	}

	public boolean getKeepRelationship() {
		return keepRelationship;
	}

	public void setKeepRelationship(boolean keepRelationship) {
		this.keepRelationship = keepRelationship;
	}

	public boolean getUID() {
		return UID;
	}

	public void setUID(boolean uid) {
		UID = uid;
	}

	public boolean getFindKey() {
		return findKey;
	}

	public void setFindKey(boolean findKey) {
		this.findKey = findKey;
	}

	public boolean getGetKey() {
		return getKey;
	}

	public void setGetKey(boolean getKey) {
		this.getKey = getKey;
	}

	public boolean getCreateKey() {
		return createKey;
	}

	public void setCreateKey(boolean createKey) {
		this.createKey = createKey;
	}

	public boolean getEffectiveDated() {
		return effDated;
	}

	public void setEffectiveDated(boolean b) {
		effDated = b;
	}

	public boolean getBigDecimal() {
		return bigDec;
	}

	public void setBigDecimal(boolean b) {
		bigDec = b;
	}

}

/*
 * Holds one business object's object-level settings together with, in append order, one
 * PSFTAttributeInfo per parsed attribute, as filled in by PSFTASIRetriever.
 */
package com.valredor.connectors.peoplesoft;

import java.util.Vector;

public class PSFTAppSpecInfo {
	
	private String cIName;
	private String getMethodName;
	private boolean isEffDated;
	/**
	 * These four flags start true and change only when the app text sets them; isEffDated starts
	 * false and both names start null.
	 */
	private boolean setInteractiveMode = true;
	private boolean getHistoryItems = true;
	private boolean setEditHistoryItems = true;
	private boolean getDummyRows = true;
	private Vector attrAppSpecInfo;
	
	public PSFTAppSpecInfo(String cIName, String getMethodName, Vector attrAppSpecInfo) {
		this.cIName = cIName;
		this.getMethodName = getMethodName;
		this.attrAppSpecInfo = attrAppSpecInfo;
	}
	
	public PSFTAppSpecInfo(String cIName, String getMethodName) {
		this.cIName = cIName;
		this.getMethodName = getMethodName;
		// With a null vector, setAttrAppSpecInfo and getAttributeInfo throw NullPointerException;
		// only instances built with a Vector or a count can hold attribute entries.
		attrAppSpecInfo = null;
	}
	
	public PSFTAppSpecInfo(int AttrCount) {
		// Sets capacity only; the vector stays empty until entries are appended.
		attrAppSpecInfo = new Vector(AttrCount);
	}
	
	public PSFTAppSpecInfo() {
		
	}
	
	public String getCIName() {
		return cIName;
	}
	
	public String getGetMethodName() {
		return getMethodName;
	}

	public boolean getEffectiveDated(){
		return isEffDated;
	}
	
	public boolean getSetInteractiveMode() {
		return setInteractiveMode;
	}
	
	public boolean getGetHistoryItems() {
		return getHistoryItems;
	}

	public boolean getGetDummyRows() {
		return getDummyRows;
	}

	public boolean getSetEditHistoryItems() {
		return setEditHistoryItems;
	}
	
	public PSFTAttributeInfo getAttributeInfo(int loc){
		// loc is the position in append order, which PSFTASIRetriever keeps equal to the attribute
		// index; a loc past the last entry throws ArrayIndexOutOfBoundsException.
		return (PSFTAttributeInfo)attrAppSpecInfo.elementAt(loc);
	}
	
	public void setCIName(String string) {
		cIName = string;
	}

	public void setGetMethodName(String string) {
		getMethodName = string;
	}
	
	public void setEffectiveDated(boolean b) {
		isEffDated = b;
	}
	
	public void setSetInterActiveMode(boolean b) {
		setInteractiveMode = b;
	}

	public void setGetHistoryItems(boolean b) {
		getHistoryItems = b;
	}

	public void setSetEditHistoryItems(boolean b) {
		setEditHistoryItems = b;
	}

	public void setGetDummyRows(boolean b) {
		getDummyRows = b;
	}

	public void setAttrAppSpecInfo(PSFTAttributeInfo attrInfo) {
		// Appends rather than placing at an index, so callers must add entries in attribute order
		// for positions to line up.
		this.attrAppSpecInfo.add(attrInfo);
	
	}
	
}

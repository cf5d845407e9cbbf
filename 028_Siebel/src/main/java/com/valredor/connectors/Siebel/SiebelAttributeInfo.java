package com.valredor.connectors.Siebel;

import java.util.Hashtable;

/**
 * The container class for the application specific information for the business object attribute.
 * 
 */
public class SiebelAttributeInfo{
	public static final String copyright = "(C) Copyright Acme Software 2003.";
	private Hashtable attrHashTable = null;
	/**
	 * The retriever sets this when the attribute's PrimaryRowId ASI value is "true", in any case.
	 */
	boolean isPrimaryRowId = false;
	
	public void setAttrASItable(Hashtable attrHT){
		attrHashTable = attrHT;
	}
	public Hashtable getAttrASItable(){
		return attrHashTable;
	}
}

package com.valredor.connectors.Siebel;

import java.util.Hashtable;

/** 
 * The SiebelAttributeInfo contains the information in the ASIs that need to be
 * stored locally in the Connector Agent.
 *
 */
public class SiebelAttributeInfo {
public static final String copyright = "(C) Copyright Example Vendor 2004."; //$NON-NLS-1$
	/**
	 * Attribute Information in the form of Hashtable.
	 */
	private Hashtable attrHashTable = null;
	
	/**
	 * whether or not attr is primary key
	 */
	boolean isPrimaryRowId = false;
 
	/**
	 * Keeps the given reference as is, and accepts null.
	 */
	public void setAttrASItable(Hashtable attrASIHashtable) {
		this.attrHashTable = attrASIHashtable;
	}
	
	/**
	 * Null until setAttrASItable is called. SiebelAppSpecInfo's getters then fail with
	 * NullPointerException.
	 */
	public Hashtable getAttrASItable() { 
		return this.attrHashTable;
	}

}

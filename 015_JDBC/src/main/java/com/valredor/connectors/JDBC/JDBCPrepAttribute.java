/*
 * Carries one prepared-statement parameter as a type code and string value, plus flags for
 * byte-array, CLOB and timestamp handling.
 */
package com.valredor.connectors.JDBC;

public class JDBCPrepAttribute {

public static final String COPYRIGHT = "(C) Copyright Example Vendor 2003.";


	public int attrType;
	public String attrValue;

	public boolean isByteArray = false;
	public boolean isCLOB = false;
	public boolean isTS = true;
				
	public JDBCPrepAttribute(int atype, String avalue) {
			
			attrType = atype;
			attrValue = avalue;			
	}

}

/*
 * Makes a string usable as a name: every character that is not a letter or digit becomes '_', and
 * a result starting with a digit or '_' gets an 'A' prefix.
 */
package com.valredor.oda.sapoda.borgen;

public class SAPFormatAttribute {
	public static final String copyrights ="Licensed Material - Property of Examplesoft "
		+"Examplesoft(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
		+"(C) Copyright Examplesoft Corp. 1997, 2002 - All Rights Reserved. "
		+"US Government Users Restricted Rights - Use, duplication or "
		+"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	

	/**
	 * A null input returns null and an empty input returns "". For example, "1a-b" becomes "1a_b"
	 * and then "A_1a_b", while "/x" becomes "_x" and then "Ax".
	 */
	public String formatAttributeName(String attrName){
		if(attrName == null)
			return null;
		String CName = null;
		StringBuffer strBuffer = new StringBuffer(attrName);
		for (int i=0 ; i < strBuffer.length(); i++ ){
			if(!Character.isLetterOrDigit(strBuffer.charAt(i))){
				strBuffer.setCharAt(i,'_');
			}
		}
		// Process further for preventing name starting with a digit or '_'
		if (strBuffer.length() > 0 && Character.isDigit(strBuffer.charAt(0))){
			CName = "A_" + strBuffer.toString();
		}else CName = strBuffer.toString();
		// This check also catches names that began with a symbol, since the loop above has already
		// turned that symbol into '_'.
		if (CName.startsWith("_")){
			CName = "A" + CName;
		}
		return CName;
	}
}

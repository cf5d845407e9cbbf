package com.valredor.connectors.sap.jms.exceptions;

/**
 * Exception for fatal JMS errors.
 */
public class CW_FatalJMSException extends java.lang.Exception {
	
	public static final String copyrights = "Licensed Material - Property of Example Vendor " + 
								   	  "Example Vendor(R) WebSphere(R) Business Integration Adapters, 5724-D17. " +
        							  "(C) Copyright Example Vendor Ltd. 1997, 2002 - All Rights Reserved. " +
         							  "US Government Users Restricted Rights " +
        							  "- Use, duplication or disclosure restricted " +
        							  "by GSA ADP Schedule Contract with Example Vendor Ltd.";

	/**
	 * Leaves the detail message null; a rethrow built with new
	 * CW_FatalJMSException(e.getMessage()) then carries null as its message too.
	 */
	public CW_FatalJMSException() {
		super();
	}

	/**
	 * Constructs a new Exception with the specified detail message. 
	 * 
	 * @param message the detail message
	 */
	public CW_FatalJMSException(java.lang.String message) {
		super(message);
	}
}

/*
 * Checked exception, so callers must catch or declare it; it can be built with or without a
 * message.
 */
package com.valredor.oda.sapoda.exceptions;

public class SAPBoDefBuilderException extends Exception 
{
	public static final String copyrights ="Licensed Material - Property of Examplesoft "
		+"Examplesoft(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
		+"(C) Copyright Examplesoft Corp. 1997, 2002 - All Rights Reserved. "
		+"US Government Users Restricted Rights - Use, duplication or "
		+"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	
	/**
	 * With no argument, getMessage() returns null.
	 */
	public SAPBoDefBuilderException() 
	{
		super();
	}	
	
	public SAPBoDefBuilderException(String message) 
	{
		super(message);
	}
}

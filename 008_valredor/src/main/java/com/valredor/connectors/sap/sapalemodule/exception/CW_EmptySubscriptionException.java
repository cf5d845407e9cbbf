/*
 * Checked exception whose message, when given, is handed unchanged to the Exception constructor.
 */
package com.valredor.connectors.sap.sapalemodule.exception;

public class CW_EmptySubscriptionException extends java.lang.Exception 
{
  public CW_EmptySubscriptionException() 
  {
    super();
  }
  
	public CW_EmptySubscriptionException(String s) 
	{
    super(s);
  }
}

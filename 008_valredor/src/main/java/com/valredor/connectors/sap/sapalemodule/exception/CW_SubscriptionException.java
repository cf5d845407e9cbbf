/*
 * Checked exception, constructible bare or with a detail message stored by Exception itself.
 */
package com.valredor.connectors.sap.sapalemodule.exception;

public class CW_SubscriptionException extends java.lang.Exception 
{
  public CW_SubscriptionException() 
  {
    super();
  }
  
	public CW_SubscriptionException(String s) 
	{
    super(s);
  }
}

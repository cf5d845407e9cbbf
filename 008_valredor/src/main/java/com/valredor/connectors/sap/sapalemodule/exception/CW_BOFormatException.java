/*
 * Checked exception; callers must catch or declare it, and may attach a message.
 */
package com.valredor.connectors.sap.sapalemodule.exception;

public class CW_BOFormatException extends java.lang.Exception 
{
  public CW_BOFormatException() 
  {
    super();
  }
  
	public CW_BOFormatException(String s) 
	{
    super(s);
  }
}

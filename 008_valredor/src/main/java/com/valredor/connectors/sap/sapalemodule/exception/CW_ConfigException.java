/*
 * Checked exception carrying only what Exception holds, with an optional detail message.
 */
package com.valredor.connectors.sap.sapalemodule.exception;

public class CW_ConfigException extends java.lang.Exception 
{
  public CW_ConfigException() 
  {
    super();
  }
  
	public CW_ConfigException(String s) 
	{
    super(s);
  }
}

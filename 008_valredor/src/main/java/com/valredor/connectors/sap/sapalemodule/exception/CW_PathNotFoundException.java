/*
 * Checked exception built either empty or with a message passed straight to Exception.
 */
package com.valredor.connectors.sap.sapalemodule.exception;

public class CW_PathNotFoundException extends java.lang.Exception 
{
  public CW_PathNotFoundException() 
  {
    super();
  }
  
	public CW_PathNotFoundException(String s) 
	{
    super(s);
  }
}

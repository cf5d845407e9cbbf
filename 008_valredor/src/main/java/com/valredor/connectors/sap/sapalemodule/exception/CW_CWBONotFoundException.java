/*
 * Checked exception offering a no-argument constructor and one that forwards a message string.
 */
package com.valredor.connectors.sap.sapalemodule.exception;

public class CW_CWBONotFoundException extends java.lang.Exception 
{
  public CW_CWBONotFoundException() 
  {
    super();
  }
  
	public CW_CWBONotFoundException(String s) 
	{
    super(s);
  }
}

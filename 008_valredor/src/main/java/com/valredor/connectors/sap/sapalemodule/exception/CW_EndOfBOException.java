/*
 * Checked exception with no fields of its own beyond an optional message.
 */
package com.valredor.connectors.sap.sapalemodule.exception;

public class CW_EndOfBOException extends java.lang.Exception 
{
  public CW_EndOfBOException() 
  {
    super();
  }
  
	public CW_EndOfBOException(String s) 
	{
    super(s);
  }
}

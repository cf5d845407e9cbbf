/*
 * Checked exception whose two constructors pass either nothing or a message to Exception.
 */
package com.valredor.connectors.sap.sapalemodule.exception;

public class CW_AttributeNotFoundException extends java.lang.Exception 
{
  public CW_AttributeNotFoundException() 
  {
    super();
  }
  
	public CW_AttributeNotFoundException(String s) 
	{
    super(s);
  }
}

package com.valredor.connectors.sap.sapalemodule.exception;

/**
 * Thrown when an IDoc holds no control or no data record; checked like its siblings.
 */
public class CW_NoDataException extends java.lang.Exception 
{
  public CW_NoDataException() 
  {
    super();
  }
  
	public CW_NoDataException(String s) 
	{
    super(s);
  }
}

/*
 * Checked exception that can be built with or without a detail message for Exception.
 */
package com.valredor.connectors.sap.sapalemodule.exception;

public class CW_ArchivalFailureException extends java.lang.Exception 
{
  public CW_ArchivalFailureException() 
  {
    super();
  }
  
	public CW_ArchivalFailureException(String s) 
	{
    super(s);
  }
}

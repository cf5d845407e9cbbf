/*
 * Checked exception holding only an optional detail message, with no chained cause.
 */
package com.valredor.oda.psftoda.exceptions;

public class PsftConnectionManagerException extends Exception 
{
  public PsftConnectionManagerException() 
  {
    super();
  }

  public PsftConnectionManagerException(String s)
  {
    super(s);
  }
}

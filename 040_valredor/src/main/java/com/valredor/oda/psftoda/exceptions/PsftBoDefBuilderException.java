/*
 * Plain checked exception carrying an optional detail message and no cause.
 */
package com.valredor.oda.psftoda.exceptions;

public class PsftBoDefBuilderException extends Exception 
{
  public PsftBoDefBuilderException() 
  {
    super();
  }

  public PsftBoDefBuilderException(String s)
  {
    super(s);
  }
}

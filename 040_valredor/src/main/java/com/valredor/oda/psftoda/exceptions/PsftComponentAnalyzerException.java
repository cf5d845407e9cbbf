package com.valredor.oda.psftoda.exceptions;

/**
 * Raised while browsing components. getTreeNodes turns it into an empty node list.
 */
public class PsftComponentAnalyzerException extends Exception 
{
  /**
   * constructor for base exception
   */
  public PsftComponentAnalyzerException() 
  {
    super();
  }

  /**
   * constructor for base exception
   * @param s detail string
   */
  public PsftComponentAnalyzerException( String s ) 
  {
    super( s );
  }
}

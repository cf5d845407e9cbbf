/*
 * Holds the details of one stored procedure call through plain setter and getter pairs: its name,
 * parameter Vector, result-set value, and whether it is a function with the attribute that takes
 * its return. Nothing is checked or derived, and each field keeps its default until set.
 */
package com.valredor.connectors.JDBC;

import java.util.Vector;

/** Class is used to hold information about a stored procedure to execute */
public class JDBCStoredProcedureInfo 
{
  public static final String COPYRIGHT = "(C) Copyright Example Vendor 2003.";
  
  private String name = "";
  /**
   * Stays null until setSPParams; the Vector is stored and returned as the same reference, so the
   * caller's later changes show here.
   */
  private Vector SPParams = null;
  private int indexInObject = 0;
  /**
   * Public, so callers may read or write it directly as well as through setVerb.
   */
  public String verb = null;
  private String rsValue="";
  private boolean isFunction = false;
  private String fnAttribute = null;

  public void setName( String name )
  {
    this.name = name;
  }

  public void setSPParams( Vector params )
  {
    SPParams = params;
  }
  
  public void setRSValue(String rsval)
  {
    rsValue=rsval;
  }

  public void setIndex( int indexInObject )
  {
    this.indexInObject = indexInObject;
  }

  public void setVerb( String verb )
  {
    this.verb = verb;
  }

  public String getName()
  {
    return name;
  }

  public Vector getSPParams()
  {
    return SPParams;
  }

  public String getRSValue()
  {
    return rsValue;
  }

  public void setIsFunction ( boolean IsFn )
  {
    this.isFunction = IsFn;
  }

  public void setFunctionReturnAttr ( String AttrName )
  {
    this.fnAttribute = AttrName;
  }

  public boolean getIsFunction ()
  {
    return this.isFunction;
  }

  public String getFunctionReturnAttr ()
  {
    return this.fnAttribute;
  }
}

package com.valredor.connectors.JDBC;

/**
 * This object contains all the relevant elements pertaining
 * to a prepared statement parameter.
 *
 */

public class JDBCPrepAttribute {

  /* Holds the prepared attribute type */
  public int attrType;

  /* Holds the prepared attribute value */
  public String attrValue;

  /* Distinguishes attribute values with byte[] data 
  types (image, long var binary, etc.). */
  public boolean isByteArray = false;

  /**
   * This constructor initializes the attribute type and value.
   *
   * @param pAttrType   attribute type
   * @param pAttrValue  attribute value
   */
  public JDBCPrepAttribute(int pAttrType, String pAttrValue){
    attrType = pAttrType;
    attrValue = pAttrValue;
    // isByteArray is always false after construction; a caller binding byte[] data must set the
    // public field itself.
    isByteArray = false;
  }//end constructor

} //end JDBCPrepAttribute

package com.valredor.connectors.JDBC;

/**
 * A <code>JDBCExceptionObject</code> object represents a set of properties
 * that describe an error condition or warning message.<p>
 *
 */

public class JDBCExceptionObject {
  //Holds the message tag value
  private String msgTag;
  //Holds the message number value
  private int msgNumber;
  //Holds the message type
  private int msgType;
  //Holds the message
  private String msg;
  //Holds the message explanation
  private String expl;

  /**
   * This constructor initializes the basic properties of the exception.
   *
   * @param pMsgTag     exception tag
   * @param pMsgNumber  exception number
   * @param pMsgType    exception type (e.g., error, warning, informational)
   * @param pMsg        exception message to be logged
   */
  public JDBCExceptionObject(String pMsgTag, int pMsgNumber, 
                             int pMsgType, String pMsg){
    // Tag, number and type are stored as given, with no range check, and cannot change afterwards.
    msgTag = pMsgTag;
    msgNumber = pMsgNumber;
    msgType = pMsgType;
    msg = pMsg;
    // expl starts as an empty string, so getExpl returns a non-null value until setExpl is called.
    expl = "";
    return;
  }//end constructor

  /**
   * Returns the message tag of the exception object.
   *
   * @return  the object's message tag
   */
  public String getMsgTag( ){
    return msgTag;
  }//end getMsgTag

  /**
   * Returns the message number of the exception object.
   *
   * @return  the object's message number
   */
  public int getMsgNumber( ){
    return msgNumber;
  }//end getMsgNumber

  /**
   * Returns the message of the exception object.
   *
   * @return  the object's message
   */
  public String getMsg( ){
    return msg;
  }//end getMsg

  /**
   * Sets the message value for the exception object
   *
   * @param  pMsg  the new message
   */
  public void setMsg( String pMsg ){
    // Only the message and the explanation can be replaced after construction.
    msg = pMsg;
  }//end setMsg

  /**
   * Returns the message type of the exception object.
   *
   * @return  the object's message type
   */
  public int getMsgType( ){
    return msgType;
  }//end getMsgType

  /**
   * Sets the message explanation of the exception object.
   *
   * @param  pExpl  the explanation to be set
   */
  public void setExpl( String pExpl ){
    expl = pExpl;
  }//end setExpl

    /**
   * Returns the message explanation of the exception object.
   *
   * @return  the object's message explanation
   */
  public String getExpl( ){
    return expl;
  }//end getExpl

} //end JDBCExceptionObject

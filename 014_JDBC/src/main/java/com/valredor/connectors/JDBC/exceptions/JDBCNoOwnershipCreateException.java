package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

/**
 * JDBCException subclass; both constructors go to the base class, and the no-argument form holds
 * no message object.
 */
public class JDBCNoOwnershipCreateException extends JDBCException {
 public JDBCNoOwnershipCreateException (JDBCExceptionObject msg){
 	super(msg);
 }
 public JDBCNoOwnershipCreateException(){
 	super();
 }
}

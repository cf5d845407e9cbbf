/*
 * JDBCException subclass whose message is taken from the JDBCExceptionObject, and is null without
 * one.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCEventMonitorException extends JDBCException {
	public JDBCEventMonitorException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCEventMonitorException( ){
	}
}

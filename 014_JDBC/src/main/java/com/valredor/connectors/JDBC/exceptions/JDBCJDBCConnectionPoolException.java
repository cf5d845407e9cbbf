package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

/**
 * Subclass of JDBCException that passes an optional JDBCExceptionObject to the base class; without
 * one, getMessage returns null.
 */
public class JDBCJDBCConnectionPoolException extends JDBCException {

	public JDBCJDBCConnectionPoolException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCJDBCConnectionPoolException( ){

	}
}

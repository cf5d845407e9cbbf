package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

/**
 * Subclass of JDBCException whose message text comes from the JDBCExceptionObject it holds.
 */
public class JDBCRetrieveException extends JDBCException {
	public JDBCRetrieveException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCRetrieveException( ){
	}
}

package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

/**
 * JDBCException subclass that passes an optional JDBCExceptionObject through as its message
 * source.
 */
public class JDBCSPRetrieverException extends JDBCException {

	public JDBCSPRetrieverException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCSPRetrieverException( ){

	}
}

/*
 * Subclass of JDBCException that holds a JDBCExceptionObject, or none when built without
 * arguments.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCASIRetrieverException extends JDBCException {

	public JDBCASIRetrieverException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCASIRetrieverException( ){

	}
}

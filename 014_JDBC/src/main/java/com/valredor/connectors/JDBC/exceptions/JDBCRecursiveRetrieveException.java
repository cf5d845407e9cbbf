package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

/**
 * Subclass of JDBCException; the optional JDBCExceptionObject supplies its message, and the
 * no-argument form has none.
 */
public class JDBCRecursiveRetrieveException extends JDBCException {
	public JDBCRecursiveRetrieveException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCRecursiveRetrieveException( ){

	}
}

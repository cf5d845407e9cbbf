package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

/**
 * Subclass of JDBCException whose message comes from the given JDBCExceptionObject, or is null.
 */
public class JDBCQueryBuilderException extends JDBCException {
	public JDBCQueryBuilderException(JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCQueryBuilderException( ){

	}
}

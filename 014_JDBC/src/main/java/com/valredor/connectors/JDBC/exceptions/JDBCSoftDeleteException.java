package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

/**
 * Subclass of JDBCException; its message comes from the given JDBCExceptionObject, or is null.
 */
public class JDBCSoftDeleteException extends JDBCException{
	public JDBCSoftDeleteException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCSoftDeleteException( ){

	}
}

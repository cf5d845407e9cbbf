package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

/**
 * JDBCException subclass wrapping an optional JDBCExceptionObject; without one, getMessage returns
 * null.
 */
public class JDBCRecursiveSoftDeleteException extends JDBCException {
	public JDBCRecursiveSoftDeleteException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCRecursiveSoftDeleteException( ){
	}
}

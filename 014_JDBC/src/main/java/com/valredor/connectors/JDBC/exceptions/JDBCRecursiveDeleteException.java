package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

/**
 * JDBCException subclass that passes its JDBCExceptionObject up; built without one, getMessage
 * returns null.
 */
public class JDBCRecursiveDeleteException extends JDBCException {
	public JDBCRecursiveDeleteException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCRecursiveDeleteException( ){

	}
}

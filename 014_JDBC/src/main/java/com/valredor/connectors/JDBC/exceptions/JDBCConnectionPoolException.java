/*
 * Subclass of JDBCException that passes its JDBCExceptionObject up; without one, getMessage
 * returns null.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCConnectionPoolException extends JDBCException {
	public JDBCConnectionPoolException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCConnectionPoolException( ){

	}
}

/*
 * JDBCException subclass whose constructors either pass a JDBCExceptionObject through or leave it
 * null.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCChildRetrieveException extends JDBCException {
	public JDBCChildRetrieveException(JDBCExceptionObject msg) {
		super(msg);
	}
	public JDBCChildRetrieveException( ){
	}
}

/*
 * Subclass of JDBCException; the wrapped JDBCExceptionObject supplies the message, and the
 * no-argument form has none.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCContainerCreateException extends JDBCException {
	public JDBCContainerCreateException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCContainerCreateException( ){

	}
}

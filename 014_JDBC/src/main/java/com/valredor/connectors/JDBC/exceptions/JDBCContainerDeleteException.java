/*
 * JDBCException subclass that passes its JDBCExceptionObject to the base class; without one,
 * getMessage returns null.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCContainerDeleteException extends JDBCException {
	public JDBCContainerDeleteException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCContainerDeleteException( ){

	}
}

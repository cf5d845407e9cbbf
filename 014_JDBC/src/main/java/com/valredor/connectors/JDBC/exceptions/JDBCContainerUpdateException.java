/*
 * Subclass of JDBCException that passes an optional JDBCExceptionObject to the base class as its
 * message source.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCContainerUpdateException extends JDBCException {
	public JDBCContainerUpdateException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCContainerUpdateException( ){
	}
}

/*
 * Subclass of JDBCException whose message text comes from the optional JDBCExceptionObject passed
 * to it.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCContainerRetrieveException extends JDBCException {
	public JDBCContainerRetrieveException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCContainerRetrieveException( ){
	}
}

/*
 * Subclass of JDBCException; its message comes from the given JDBCExceptionObject, or is null.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCDBGenericException extends JDBCException{
	public JDBCDBGenericException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCDBGenericException( ){
	}
}

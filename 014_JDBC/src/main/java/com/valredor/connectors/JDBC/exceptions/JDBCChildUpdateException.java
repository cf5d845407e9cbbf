/*
 * JDBCException subclass holding an optional JDBCExceptionObject that supplies getMessage's text.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCChildUpdateException extends JDBCException{
	public JDBCChildUpdateException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCChildUpdateException( ){

	}
}

/*
 * JDBCException subclass wrapping an optional JDBCExceptionObject that supplies its message.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCCreateException extends JDBCException{
	public JDBCCreateException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCCreateException( ){

	}
}

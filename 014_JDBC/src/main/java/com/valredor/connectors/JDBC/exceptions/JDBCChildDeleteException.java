/*
 * Subclass of JDBCException that wraps an optional JDBCExceptionObject as its message source.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCChildDeleteException extends JDBCException{
	public JDBCChildDeleteException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCChildDeleteException( ){

	}
}

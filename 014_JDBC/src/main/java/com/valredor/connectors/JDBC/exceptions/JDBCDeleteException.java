/*
 * Subclass of JDBCException holding an optional JDBCExceptionObject for its message.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCDeleteException extends JDBCException {
	public JDBCDeleteException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCDeleteException( ){

	}
}

/*
 * Subclass of JDBCException; its message comes from the JDBCExceptionObject given, and is null
 * without one.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCChildSoftDeleteException extends JDBCException{
	public JDBCChildSoftDeleteException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCChildSoftDeleteException( ){

	}
}

/*
 * JDBCException subclass; the no-argument form holds no message object, so getMessage returns
 * null.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCChildCreateException extends JDBCException{
	public JDBCChildCreateException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCChildCreateException( ){

	}
}

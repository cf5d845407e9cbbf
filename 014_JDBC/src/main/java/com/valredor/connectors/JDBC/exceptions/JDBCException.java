/*
 * Checked base exception whose message comes from a held JDBCExceptionObject. getMessage returns
 * null when no object was given, and a plain String is first wrapped with empty text and zero
 * numbers.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCException extends Exception
{
	public String errorMessage;
	private JDBCExceptionObject msg;
	
	public JDBCException( JDBCExceptionObject msg){		
		super();
		this.msg = msg;
	}
	public JDBCException()
	{
		super();
	}
	public JDBCException(String message) {
		msg = new JDBCExceptionObject("",0,0,message);
	}
	public String getMessage() {
		return msg == null ? null : msg.getMsg();
	}
	
	public JDBCExceptionObject getExceptionObject() {
		return msg;
	}
}

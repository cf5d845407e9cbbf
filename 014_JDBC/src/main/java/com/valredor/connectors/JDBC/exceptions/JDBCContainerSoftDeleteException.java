/*
 * JDBCException subclass; the wrapped JDBCExceptionObject supplies getMessage, and without one the
 * message is null.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCContainerSoftDeleteException extends JDBCException {
	public JDBCContainerSoftDeleteException( JDBCExceptionObject msg){
		super(msg);
	}
	public JDBCContainerSoftDeleteException( ){
	}

}

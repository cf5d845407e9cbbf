/*
 * JDBCException subclass whose constructors pass a JDBCExceptionObject through or leave it unset,
 * making getMessage null.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCContainerCompareException extends JDBCException {
		public JDBCContainerCompareException( JDBCExceptionObject msg){
			super(msg);
		}	
		public JDBCContainerCompareException( ){
		}
}

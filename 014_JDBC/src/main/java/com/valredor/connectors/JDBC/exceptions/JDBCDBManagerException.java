/*
 * JDBCException subclass that passes its JDBCExceptionObject up; the no-argument form leaves it
 * null.
 */
package com.valredor.connectors.JDBC.exceptions;

import com.valredor.connectors.JDBC.JDBCExceptionObject;

public class JDBCDBManagerException extends JDBCException {
		public JDBCDBManagerException( JDBCExceptionObject msg){
			super(msg);
		}
		public JDBCDBManagerException( ){

		}
}

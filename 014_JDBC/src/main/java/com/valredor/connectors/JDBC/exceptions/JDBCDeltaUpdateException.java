package com.valredor.connectors.JDBC.exceptions;

/**
 * Thrown when a DeltaUpdate fails; the cause has been logged where it was caught.
 */
public class JDBCDeltaUpdateException extends JDBCException {
	public JDBCDeltaUpdateException( ){
	}
}

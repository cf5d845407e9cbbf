package com.valredor.connectors.JDBC.exceptions;

/**
 * Thrown when the DeltaUpdate of a child object fails; the cause has been logged where it was caught.
 */
public class JDBCChildDeltaUpdateException extends JDBCException {
	public JDBCChildDeltaUpdateException( ){
	}
}

package com.valredor.connectors.JDBC.exceptions;

/**
 * Thrown when the DeltaUpdate of a container attribute fails; the cause has been logged where it was caught.
 */
public class JDBCContainerDeltaUpdateException extends JDBCException {
	public JDBCContainerDeltaUpdateException( ){
	}
}

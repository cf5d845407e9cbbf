package com.valredor.oda.jdbcoda.exceptions;

/**
 * Exception Indicating the problem Creating the BusObdefs.
 */
public class JDBCBoSpecBuilderException extends Exception {

    public JDBCBoSpecBuilderException() {
        super();
    }

    /**
     * generateDefs puts this message into the ODKException it throws.
     */
    public JDBCBoSpecBuilderException(String message) {
        super(message);
    }

}

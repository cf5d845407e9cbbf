package com.valredor.oda.jdbcoda.exceptions;

/**
 * Used for Throwing Exceptions while analyzing the JDBC DB.
 */
public class JDBCDBAnalyzerException extends Exception {

    public JDBCDBAnalyzerException() {
        super();
    }

    /**
     * getTreeNodes may put this message into the 1003 error text.
     */
    public JDBCDBAnalyzerException(String message) {
        super(message);
    }

}

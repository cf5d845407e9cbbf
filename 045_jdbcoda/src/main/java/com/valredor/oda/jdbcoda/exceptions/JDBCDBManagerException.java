package com.valredor.oda.jdbcoda.exceptions;

/**
 * Exception Class Indicating problem managing the Database Connection. 
 */
public class JDBCDBManagerException extends Exception {

    public JDBCDBManagerException() {
        super();
    }

    /**
     * init rethrows this message unchanged as the ODKException text.
     */
    public JDBCDBManagerException(String message) {
        super(message);
    }

}

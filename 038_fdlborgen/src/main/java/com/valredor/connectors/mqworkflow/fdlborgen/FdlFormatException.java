/*
 * Checked exception thrown when an FDL document cannot be read as expected.
 */
package com.valredor.connectors.mqworkflow.fdlborgen;

public class FdlFormatException extends Exception {
    public FdlFormatException() {
        super();
    }
    
    public FdlFormatException(String message) {
        super(message);
    }
}

/*
 * Checked exception that carries only a caller-supplied message string.
 */
package com.valredor.connectors.sap.codegen.exception;

public class CwBoHandlerAppResponseTimeout extends Exception {

    public CwBoHandlerAppResponseTimeout(String msg) {
        super(msg);
    }
}

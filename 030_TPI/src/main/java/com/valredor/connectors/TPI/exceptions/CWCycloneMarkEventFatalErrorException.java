/*
 * Declares a checked subtype of CWCycloneEventFatalErrorException, so a handler for that parent
 * catches it; the detail message is optional here.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneMarkEventFatalErrorException extends CWCycloneEventFatalErrorException {
	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneMarkEventFatalErrorException(){
        super();
    }
    public CWCycloneMarkEventFatalErrorException(String errorMessage){
        super(errorMessage);
    }
}

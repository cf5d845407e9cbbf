/*
 * Declares a checked subtype of CWCycloneEventFatalErrorException, so catching that parent also
 * catches this one; it is built with or without a message.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCyclonePersistEventFatalErrorException extends CWCycloneEventFatalErrorException {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCyclonePersistEventFatalErrorException(){
        super();
    }
    public CWCyclonePersistEventFatalErrorException(String errorMessage){
        super(errorMessage);
    }
}

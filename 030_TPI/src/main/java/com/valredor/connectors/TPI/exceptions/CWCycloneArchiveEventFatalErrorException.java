/*
 * Declares a checked subtype of CWCycloneEventFatalErrorException, so handlers for that parent
 * also catch it; callers may pass a message or none.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneArchiveEventFatalErrorException extends CWCycloneEventFatalErrorException {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneArchiveEventFatalErrorException(){
        super();
    }
    public CWCycloneArchiveEventFatalErrorException(String errorMessage){
        super(errorMessage);
    }
}

/*
 * Declares a checked subtype of CWCycloneEventFatalErrorException, so a handler for that parent
 * catches it too; either constructor form works here.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneRetrieveEventFatalErrorException extends CWCycloneEventFatalErrorException {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneRetrieveEventFatalErrorException(){
        super();
    }
    public CWCycloneRetrieveEventFatalErrorException(String errorMessage){
        super(errorMessage);
    }
}

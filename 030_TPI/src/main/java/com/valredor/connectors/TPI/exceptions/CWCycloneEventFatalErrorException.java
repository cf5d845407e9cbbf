/*
 * Declares the checked base class that the archive, mark, persist and retrieve fatal-error
 * exceptions extend, so catching it covers all four.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneEventFatalErrorException extends Exception {
	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneEventFatalErrorException(){
        super();
    }
    public CWCycloneEventFatalErrorException(String errorMessage){
        super(errorMessage);
    }
}

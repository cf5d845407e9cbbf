/*
 * Declares a checked subtype of CWCycloneEventFailException, so a catch clause for the parent
 * handles it; it is built with or without message text.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneArchiveEventListFailException extends CWCycloneEventFailException {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";
    public CWCycloneArchiveEventListFailException(){
        super();
    }
    public CWCycloneArchiveEventListFailException(String errorMessage){
        super(errorMessage);
    }
}

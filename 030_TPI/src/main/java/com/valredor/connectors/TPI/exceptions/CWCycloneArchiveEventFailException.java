/*
 * Declares a checked subtype of CWCycloneEventFailException, so any catch of that parent also
 * catches it; the message is optional.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneArchiveEventFailException extends CWCycloneEventFailException {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneArchiveEventFailException(){
        super();
    }
    public CWCycloneArchiveEventFailException(String errorMessage){
        super(errorMessage);
    }
}

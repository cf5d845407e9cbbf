/*
 * Declares a checked subtype of CWCycloneEventFailException; catching the parent catches it as
 * well, and callers may give a message or none.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneRetrieveEventFailException extends CWCycloneEventFailException {

	
	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";
    public CWCycloneRetrieveEventFailException(){
        super();
    }
    public CWCycloneRetrieveEventFailException(String errorMessage){
        super(errorMessage);
    }
}

/*
 * Declares a checked subtype of CWCycloneEventFailException, caught wherever that parent is
 * caught; one constructor takes a message and one takes nothing.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneDeleteEventFailException extends CWCycloneEventFailException {
	
	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneDeleteEventFailException(){
        super();
    }
    public CWCycloneDeleteEventFailException(String errorMessage){
        super(errorMessage);
    }
}

/*
 * Declares a checked subtype of CWCycloneEventFailException, handled by any catch of that parent;
 * the message argument is optional.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneProcessEventFailException extends CWCycloneEventFailException {
	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneProcessEventFailException(){
        super();
    }
    public CWCycloneProcessEventFailException(String errorMessage){
        super(errorMessage);
    }
}

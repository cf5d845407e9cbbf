/*
 * Declares a checked subtype of CWCycloneEventFailException; a catch of the parent type handles
 * it, and a message may be supplied.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCyclonePersistEventFailException extends CWCycloneEventFailException {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCyclonePersistEventFailException(){
        super();
    }
    public CWCyclonePersistEventFailException(String errorMessage){
        super(errorMessage);
    }
}

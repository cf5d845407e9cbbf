/*
 * Declares a checked subtype of CWCycloneEventFailException; catching the parent catches it too,
 * and either constructor form may be used.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneMarkEventFailException extends CWCycloneEventFailException {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneMarkEventFailException(){
        super();
    }
    public CWCycloneMarkEventFailException(String errorMessage){
        super(errorMessage);
    }
}

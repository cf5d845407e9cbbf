/*
 * Declares a checked exception that extends Exception directly, outside both event base classes,
 * so neither base's catch clause handles it.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneEventLoadFailException extends Exception {
	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneEventLoadFailException(){
        super();
    }
    public CWCycloneEventLoadFailException(String errorMessage){
        super(errorMessage);
    }
}

/*
 * Declares a checked exception that extends Exception directly; callers must catch or declare it,
 * and it is built with or without a message.
 */
package com.valredor.connectors.TPI.exceptions;

public class ErrorMailBoxDocumentNotFoundException  extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public ErrorMailBoxDocumentNotFoundException (){
        super();
    }
    public ErrorMailBoxDocumentNotFoundException (String errorMessage){
        super(errorMessage);
    }
}

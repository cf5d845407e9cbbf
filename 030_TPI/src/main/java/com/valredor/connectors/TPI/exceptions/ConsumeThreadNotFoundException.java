/*
 * Declares a checked exception extending Exception directly; callers must catch or declare it, and
 * it is built with or without message text.
 */
package com.valredor.connectors.TPI.exceptions;

public class ConsumeThreadNotFoundException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public ConsumeThreadNotFoundException (){
        super();
    }

    public ConsumeThreadNotFoundException(String errorMessage){
        super(errorMessage);

    }
}

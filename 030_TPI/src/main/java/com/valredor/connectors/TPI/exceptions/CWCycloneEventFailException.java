/*
 * Declares the checked base class that the archive, archive-list, delete, mark, persist, process
 * and retrieve exceptions extend, so catching it covers all seven.
 */
package com.valredor.connectors.TPI.exceptions;

public class CWCycloneEventFailException extends Exception {
	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

    public CWCycloneEventFailException(){
        super();
    }
    public CWCycloneEventFailException(String errorMessage){
        super(errorMessage);
    }
}

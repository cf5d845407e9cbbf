/*
 * Exception subclass of PSFTException, built either from a PSFTExceptionObject passed to the
 * parent constructor or with no arguments.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTTopParentRetrieveByContentException extends PSFTException {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";   

    public PSFTTopParentRetrieveByContentException(PSFTExceptionObject e) {
		super(e);
	}
    /**
     * No-argument form, relying entirely on the parent's default constructor.
     */
    public PSFTTopParentRetrieveByContentException() {
		super();
	}
}

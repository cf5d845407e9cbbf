/*
 * Checked IOException subtype with a message, so any IOException handler also catches it.
 */
package com.valredor.oda.sapoda.borgen.exceptions;

import java.io.IOException;

public class CwBogenIOException extends IOException {

	public CwBogenIOException(String message) {
		super(message);
	}

}

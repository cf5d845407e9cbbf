/*
 * Unchecked message-only exception; it extends RuntimeException, so catch blocks for
 * NullPointerException miss it.
 */
package com.valredor.oda.sapoda.borgen.exceptions;

public class CwBogenNullPointerException extends RuntimeException {


	public CwBogenNullPointerException(String message) {
		super(message);
	}
}

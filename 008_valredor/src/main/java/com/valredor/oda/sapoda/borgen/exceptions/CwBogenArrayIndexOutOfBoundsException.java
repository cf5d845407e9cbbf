/*
 * Unchecked exception holding just a message; methods throwing it need no throws clause.
 */
package com.valredor.oda.sapoda.borgen.exceptions;

public class CwBogenArrayIndexOutOfBoundsException extends RuntimeException {

	public CwBogenArrayIndexOutOfBoundsException(String message) {
		super(message);
	}
}

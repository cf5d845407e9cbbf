package com.ibm.adapters.sap.codegen;

/** Code that cannot be generated: a place marker that is empty or has no value. */
public class CodeException extends Exception {

	public CodeException(String message) {
		super(message);
	}
}

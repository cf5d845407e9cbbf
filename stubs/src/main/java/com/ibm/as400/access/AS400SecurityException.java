// Stand-in for com.ibm.as400.access.AS400SecurityException (AS/400 Java toolbox): a failed sign-on.
package com.ibm.as400.access;

public class AS400SecurityException extends Exception {

	AS400SecurityException(String message) {
		super(message);
	}
}

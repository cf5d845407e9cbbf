// Stand-in for the BOI toolkit's exception: the backend cannot be reached or refuses.
package com.baan.b3.boi1;

public class BoiException extends Exception {

	public BoiException(String message) {
		super(message);
	}
}

// Stand-in for the BDE's exception: a request to the ERP system failed.
package com.ssaglobal.bde;

public class BdeException extends Exception {

	public BdeException(String message) {
		super(message);
	}
}

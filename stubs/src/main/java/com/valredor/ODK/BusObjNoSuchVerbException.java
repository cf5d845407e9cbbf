// Stand-in for the ODK's BusObjNoSuchVerbException: a verb a definition does not have.
package com.valredor.ODK;

public class BusObjNoSuchVerbException extends ODKException {

	public BusObjNoSuchVerbException(String msg) {
		super(msg);
	}
}

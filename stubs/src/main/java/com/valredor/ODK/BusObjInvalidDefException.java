// Stand-in for the ODK's BusObjInvalidDefException: a definition that cannot be built.
package com.valredor.ODK;

public class BusObjInvalidDefException extends ODKException {

	public BusObjInvalidDefException(String msg) {
		super(msg);
	}
}

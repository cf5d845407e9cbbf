// Stand-in for the ODK's BusObjInvalidVerbException: a verb that cannot be part of a definition.
package com.valredor.ODK;

public class BusObjInvalidVerbException extends ODKException {

	public BusObjInvalidVerbException(String msg) {
		super(msg);
	}
}

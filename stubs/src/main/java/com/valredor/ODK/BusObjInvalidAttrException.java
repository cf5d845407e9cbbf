// Stand-in for the ODK's BusObjInvalidAttrException: an attribute that cannot be part of a definition.
package com.valredor.ODK;

public class BusObjInvalidAttrException extends ODKException {

	public BusObjInvalidAttrException(String msg) {
		super(msg);
	}
}

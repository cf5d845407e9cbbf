// Stand-in for the ODK's BusObjVerb: a verb of a business object definition with its
// application-specific info.
package com.valredor.ODK;

public class BusObjVerb {

	String name;
	String appInfo;

	public BusObjVerb(String name, String appInfo) throws BusObjInvalidVerbException {
		this(name);
		if (name == null || name.trim().length() == 0) {
			throw new BusObjInvalidVerbException("A verb needs a name");
		}
		this.appInfo = appInfo;
	}

	/** A verb of a name known to be valid, with no app info. */
	BusObjVerb(String name) {
		this.name = name;
		this.appInfo = "";
	}

	public String getName() {
		return name;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}
}

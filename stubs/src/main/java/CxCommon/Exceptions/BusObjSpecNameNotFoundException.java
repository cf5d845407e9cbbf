// Stand-in for the broker host's exception of this name (the host is not in the repo).
package CxCommon.Exceptions;

public class BusObjSpecNameNotFoundException extends InterchangeExceptions {

	public BusObjSpecNameNotFoundException() {
		super();
	}

	public BusObjSpecNameNotFoundException(String msg) {
		super(msg);
	}
}

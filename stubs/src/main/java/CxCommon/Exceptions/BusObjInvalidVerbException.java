// Stand-in for the broker host's exception of this name (the host is not in the repo).
package CxCommon.Exceptions;

public class BusObjInvalidVerbException extends InterchangeExceptions {

	public BusObjInvalidVerbException() {
		super();
	}

	public BusObjInvalidVerbException(String msg) {
		super(msg);
	}
}

// Stand-in for the broker host's exception of this name (the host is not in the repo).
package CxCommon.Exceptions;

public class MapFailureException extends InterchangeExceptions {

	public MapFailureException() {
		super();
	}

	public MapFailureException(String msg) {
		super(msg);
	}
}

// Stand-in for the broker host's exception of this name (the host is not in the repo).
package CxCommon.Exceptions;

public class IllegalLocaleException extends InterchangeExceptions {

	public IllegalLocaleException() {
		super();
	}

	public IllegalLocaleException(String msg) {
		super(msg);
	}
}

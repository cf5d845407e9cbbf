// Stand-in for the broker host's exception of this name (the host is not in the repo).
package CxCommon.Exceptions;

public class CxObjectNoSuchAttributeException extends InterchangeExceptions {

	public CxObjectNoSuchAttributeException() {
		super();
	}

	public CxObjectNoSuchAttributeException(String msg) {
		super(msg);
	}
}

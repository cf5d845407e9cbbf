// Stand-in for the broker host's exception of this name (the host is not in the repo).
package CxCommon.Exceptions;

public class CxObjectInvalidAttrException extends InterchangeExceptions {

	public CxObjectInvalidAttrException() {
		super();
	}

	public CxObjectInvalidAttrException(String msg) {
		super(msg);
	}
}

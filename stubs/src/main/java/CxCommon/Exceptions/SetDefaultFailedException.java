// Stand-in for the broker host's exception of this name (the host is not in the repo).
package CxCommon.Exceptions;

public class SetDefaultFailedException extends InterchangeExceptions {

	public SetDefaultFailedException() {
		super();
	}

	public SetDefaultFailedException(String msg) {
		super(msg);
	}
}

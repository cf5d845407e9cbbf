// Stand-in for the broker host's exception of this name (the host is not in the repo).
package CxCommon.Exceptions;

public class DtpConnectionException extends InterchangeExceptions {

	public DtpConnectionException() {
		super();
	}

	public DtpConnectionException(String msg) {
		super(msg);
	}
}

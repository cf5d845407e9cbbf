// Stand-in for the broker host's exception base class (the host is not in the repo).
package CxCommon.Exceptions;

/** Base of the host's checked exceptions; the formatted message is the message text. */
public class InterchangeExceptions extends Exception {

	/** The message text, as the handlers that the BAPI handler code generator writes read it. */
	public String errorMessage;

	public InterchangeExceptions() {
		super();
	}

	public InterchangeExceptions(String msg) {
		super(msg);
		errorMessage = msg;
	}

	public String getFormattedMessage() {
		return getMessage();
	}
}

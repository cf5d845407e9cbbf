// Stand-in for the broker host's request status: a status code and an error text.
package CxCommon;

public class ReturnStatusDescriptor {

	private int status;
	private String errorString;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String toStringMessage() {
		return "status " + status + (errorString == null ? "" : ": " + errorString);
	}
}

// Stand-in for the broker host's collaboration and map runtime: an exception of a running
// collaboration or map, with its type (the name that the generated exception handlers match).
package CxCommon.BaseRunTimes;

public class RunTimeEntityException extends Exception {

	private final String type;

	public RunTimeEntityException(String msg) {
		this("SystemException", msg);
	}

	public RunTimeEntityException(String type, String msg) {
		super(msg);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

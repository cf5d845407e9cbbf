// Stand-in for the broker host's collaboration and map runtime: one execution path of a running
// collaboration or map, at the node it goes to next.
package CxCommon.BaseRunTimes;

public class RunTimeContinuationCtx {

	public int sequence;
	public int nextNode;
	/** The sequence of the path that started this one, -1 for none. */
	public int parent;
	public int branch;
	/** 0 until the node's code has run. */
	public int internalState;
	public String exceptionType;
	public String exceptionMsg;

	public RunTimeContinuationCtx(int sequence, int nextNode, int parent, int branch) {
		this.sequence = sequence;
		this.nextNode = nextNode;
		this.parent = parent;
		this.branch = branch;
	}

	/** Records the exception that sends this path to its handler. */
	public void caught(String type, Exception e) {
		exceptionType = type;
		exceptionMsg = e.getMessage();
	}
}

// Stand-in for the broker host's collaboration runtime: an execution path of a collaboration.
package Collaboration;

import CxCommon.BaseRunTimes.RunTimeContinuationCtx;

public class ContinuationContext extends RunTimeContinuationCtx {

	/** The exception that sent the path to its handler. */
	public CollaborationException exceptionObject;

	public ContinuationContext(int sequence, int nextNode, int parent, int branch) {
		super(sequence, nextNode, parent, branch);
	}

	public void caught(String type, Exception e) {
		super.caught(type, e);
		exceptionObject = e instanceof CollaborationException ? (CollaborationException) e : new CollaborationException(type, e.getMessage());
	}
}

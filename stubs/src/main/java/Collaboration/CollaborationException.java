// Stand-in for the broker host's collaboration runtime: an exception of a collaboration, with its type.
package Collaboration;

import CxCommon.BaseRunTimes.RunTimeEntityException;

public class CollaborationException extends RunTimeEntityException {

	public CollaborationException(String type, String msg) {
		super(type, msg);
	}
}

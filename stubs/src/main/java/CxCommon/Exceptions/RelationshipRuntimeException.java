// Stand-in for the broker host's exception of this name (the host is not in the repo).
package CxCommon.Exceptions;

public class RelationshipRuntimeException extends InterchangeExceptions {

	public RelationshipRuntimeException() {
		super();
	}

	public RelationshipRuntimeException(String msg) {
		super(msg);
	}
}

// Stand-in for the broker host's map runtime: the base of generated map classes.
package DLM;

import CxCommon.BaseRunTimes.RunTimeContinuationCtx;
import CxCommon.BaseRunTimes.RunTimeEntity;
import CxCommon.BaseRunTimes.RunTimeEntityException;
import CxCommon.CxExecutionContext;
import CxCommon.Dtp.DtpConnection;
import CxCommon.Exceptions.DtpConnectionException;

import Server.RelationshipServices.Relationship;

public abstract class BaseDLM extends RunTimeEntity<RunTimeContinuationCtx> {

	/** The method that runs. */
	protected String runningMethod;

	/** Runs the map's method on the arguments; the results are the output objects. */
	public abstract Object[] executeMethod(String method, Object[] args, CxExecutionContext executionCtx) throws RunTimeEntityException;

	/** A connection to the database of the relationship. */
	public DtpConnection getRelConnection(String relationship) throws DtpConnectionException {
		return new DtpConnection(Relationship.connection(relationship));
	}

	protected RunTimeContinuationCtx _dequeueCC(String xPath) {
		return _dequeueCC();
	}

	protected void _codeException(Exception e, String[] types, int[] handlers, int count, RunTimeContinuationCtx cc, int parentHandler, String xPath) {
		_codeException(e, types, handlers, count, cc, parentHandler);
	}

	protected void _codeBranch(boolean[] conditions, int[] next, int count, RunTimeContinuationCtx cc, String xPath) {
		_codeBranch(conditions, next, count, cc);
	}
}

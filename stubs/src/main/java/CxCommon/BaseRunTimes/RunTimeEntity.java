// Stand-in for the broker host's collaboration and map runtime: the execution of the node graph
// that generated collaboration and map code walks (paths queued and taken in turn, branches,
// exception handlers), their variables and configuration properties.
package CxCommon.BaseRunTimes;

import AppSide_Connector.JavaConnectorUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public abstract class RunTimeEntity<C extends RunTimeContinuationCtx> {

	protected int _executionPathCount;
	protected C _currCC;
	protected boolean[] _bc = new boolean[16];
	protected int[] _bcNext = new int[16];
	protected String[] _exp = new String[16];
	protected int[] _expHdl = new int[16];

	private final LinkedList<C> paths = new LinkedList<C>();
	private final Map<String, Object> variables = new HashMap<String, Object>();
	private Map<String, String> properties = new HashMap<String, String>();
	private boolean exit;

	/** The configuration properties that getConfigProperty reads. */
	public void setConfigProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public Map<String, String> getConfigProperties() {
		return properties;
	}

	public String getConfigProperty(String name) {
		return properties.get(name);
	}

	protected void _addVariable(String name, Object value) {
		variables.put(name, value);
	}

	protected void _enqueueCC(C cc) {
		paths.add(cc);
	}

	/** The next path to run; the exit status is set when none is left. */
	protected C _dequeueCC() {
		exit = paths.isEmpty();
		return exit ? null : paths.removeFirst();
	}

	protected boolean _getExitStatus() {
		return exit;
	}

	/** The path goes on to the node. */
	protected void _codeNext(int node, C cc) {
		cc.nextNode = node;
		cc.internalState = 0;
		_enqueueCC(cc);
	}

	/** The node's code has run. */
	protected void _codeReqDone(C cc) {
		cc.internalState = 1;
	}

	/** The path goes on to the node of the first of count branches whose condition holds, else fails. */
	protected void _codeBranch(boolean[] conditions, int[] next, int count, C cc) {
		for (int i = 0; i < count; i++) {
			if (conditions[i]) {
				conditions[i] = false;
				_codeNext(next[i], cc);
				return;
			}
		}
		cc.caught("NoBranchException", new Exception("No branch of node " + cc.nextNode + " applies"));
		_codeNext(0, cc);
	}

	/**
	 * The path goes on to the handler of the first of count exception types that the exception
	 * is of ("AnyException" for every one), else to node 0, which fails with it.
	 */
	protected void _codeException(Exception e, String[] types, int[] handlers, int count, C cc, int parentHandler) {
		String type = e instanceof RunTimeEntityException ? ((RunTimeEntityException) e).getType() : e.getClass().getSimpleName();
		cc.caught(type, e);
		for (int i = 0; i < count; i++) {
			if (types[i].equals("AnyException") || types[i].equals(type)) {
				_codeNext(handlers[i], cc);
				return;
			}
		}
		_codeNext(0, cc);
	}

	/** Drops the queued paths that the parent started; returns how many. */
	protected int _killAllCCOfSameParent(int parent) {
		int killed = 0;
		for (Iterator<C> i = paths.iterator(); i.hasNext();) {
			if (i.next().parent == parent) {
				i.remove();
				killed++;
			}
		}
		return killed;
	}

	public void trace(int level, int msgNum, String... args) {
		if (JavaConnectorUtil.isTraceEnabled(level)) {
			JavaConnectorUtil.traceWrite(level, getClass().getName() + " " + msgNum + " " + String.join(" ", args));
		}
	}

	public void logError(String msg) {
		JavaConnectorUtil.logMsg(getClass().getName() + ": " + msg, JavaConnectorUtil.XRD_ERROR);
	}

	public void logWarning(String msg) {
		JavaConnectorUtil.logMsg(getClass().getName() + ": " + msg);
	}
}

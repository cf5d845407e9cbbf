// Stand-in for the broker host's server context: its log and its definition repository.
package CxCommon;

import AppSide_Connector.JavaConnectorUtil;

public class CxContext {

	public static final CxContext log = new CxContext();

	public static CxContext getSpecDir() {
		return log;
	}

	/** The definition of that name, or null. */
	public BusObjSpec find(String name, CxVersion version) {
		return BusObjSpec.find(name);
	}

	public void logMsg(int level, String prefix, String msg) {
		JavaConnectorUtil.logMsg(prefix + msg, level);
	}
}

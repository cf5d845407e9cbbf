// Stand-in for the broker host's connector utility class: configuration properties, business
// object creation, messages, log and trace of the connector that runs on the calling thread.
package AppSide_Connector;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.CxProperty;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.InterchangeExceptions;
import CxCommon.Exceptions.SetDefaultFailedException;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class JavaConnectorUtil {

	public static final int CONNECTOR_MESSAGE_FILE = 0;
	public static final int XRD_INFO = 1;
	public static final int XRD_ERROR = 6;
	public static final int LEVEL1 = 1;
	public static final int LEVEL3 = 3;
	public static final int LEVEL4 = 4;
	public static final String IGNORE_VALUE = "CxIgnore";
	public static final String BLANK_VALUE = "CxBlank";

	public static BusinessObjectInterface createBusinessObject(String name) throws BusObjSpecNameNotFoundException {
		return new BusinessObject(name);
	}

	/** The connector property's value, or null when it is not set. */
	public static String getConfigProp(String name) {
		return AppEndConfig.current().getProperty(name);
	}

	public static CxProperty[] getAllConfigProp() {
		Vector<CxProperty> props = new Vector<CxProperty>();
		for (Map.Entry<String, String> e : AppEndConfig.current().getProperties().entrySet()) {
			props.add(new CxProperty(e.getKey(), new Object[] {e.getValue()}));
		}
		return props.toArray(new CxProperty[0]);
	}

	/** Name to value of every connector property. */
	public static Hashtable getAllConnectorAgentProperties() {
		return new Hashtable<String, String>(AppEndConfig.current().getProperties());
	}

	public static String getIgnoreValue() {
		return IGNORE_VALUE;
	}

	public static String getBlankValue() {
		return BLANK_VALUE;
	}

	public static boolean isIgnoreValue(String value) {
		return IGNORE_VALUE.equals(value);
	}

	public static boolean isBlankValue(String value) {
		return BLANK_VALUE.equals(value);
	}

	/**
	 * Gives each ignored simple attribute its default value, in the object and its children, and
	 * fails on a required attribute that stays ignored.
	 */
	public static void initAndValidateAttributes(BusinessObjectInterface bo) throws SetDefaultFailedException, BusObjSpecNameNotFoundException {
		try {
			for (int i = 0; i < bo.getAttrCount(); i++) {
				CxObjectAttr attr = bo.getAttrDesc(i);
				Object value = bo.getAttrValue(i);
				if (value instanceof BusinessObjectInterface) {
					initAndValidateAttributes((BusinessObjectInterface) value);
				} else if (value instanceof CxObjectContainerInterface) {
					CxObjectContainerInterface c = (CxObjectContainerInterface) value;
					for (int j = 0; j < c.getObjectCount(); j++) {
						initAndValidateAttributes(c.getBusinessObject(j));
					}
				} else if (value == null && !attr.isObjectType()) {
					if (attr.getDefault().length() > 0) {
						bo.setAttrValue(i, attr.getDefault());
					} else if (attr.isRequiredAttr() && !attr.isObjectEventIdAttr()) {
						throw new SetDefaultFailedException("Required attribute " + attr.getName() + " of "
								+ bo.getName() + " has no value and no default");
					}
				}
			}
		} catch (SetDefaultFailedException e) {
			throw e;
		} catch (InterchangeExceptions e) {
			throw new SetDefaultFailedException(e.getMessage());
		}
	}

	/** The message's number and its arguments (no message files ship with the connectors). */
	public static String generateMsg(int msgNum, int msgType, int msgFile, int argCount, Vector args) {
		StringBuffer msg = new StringBuffer("Message ").append(msgNum);
		for (int i = 0; args != null && i < args.size(); i++) {
			msg.append(i == 0 ? ": " : ", ").append(args.get(i));
		}
		return msg.toString();
	}

	/** The same, with a leading message level. */
	public static String generateMsg(int level, int msgNum, int msgType, int msgFile, int argCount, Vector args) {
		return generateMsg(msgNum, msgType, msgFile, argCount, args);
	}

	public static boolean isTraceEnabled(int level) {
		AppEndConfig c = AppEndConfig.current();
		return c != null && level <= c.getTraceLevel();
	}

	public static void traceWrite(int level, String msg) {
		if (isTraceEnabled(level)) {
			System.err.println("[Trace " + level + "] " + msg);
		}
	}

	public static void logMsg(String msg) {
		logMsg(msg, XRD_INFO);
	}

	public static void logMsg(String msg, int msgType) {
		System.err.println((msgType >= XRD_ERROR ? "[Error] " : "[Info] ") + msg);
	}
}

// Stand-in for the broker host's connector API utility class. It serves the connector that runs
// on the calling thread, as AppSide_Connector.JavaConnectorUtil does.
package com.valredor.cwconnectorapi;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusObjSpec;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.SetDefaultFailedException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.DataHandlers.Exceptions.ConfigurationException;
import com.valredor.cwconnectorapi.exceptions.DataHandlerCreateException;
import com.valredor.cwconnectorapi.exceptions.DefaultSettingFailedException;
import com.valredor.cwconnectorapi.exceptions.NotSupportedException;
import com.valredor.cwconnectorapi.exceptions.ParseException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Forwards most calls to JavaConnectorUtil and turns CxCommon and data handler exceptions into
 * this API's exceptions, whose exception object keeps only the cause's message. boToString and
 * stringToBo build a data handler on each call from the MIME type alone, throwing
 * PropertyNotSetException when it is null or empty and wrapping any conversion failure in
 * ParseException. SupportedBOs is split on commas with surrounding spaces dropped; without it
 * every definition name read is returned. The varargs message forms copy their arguments into a
 * Vector.
 */
public class CWConnectorUtil {

	public static final int CONNECTOR_MESSAGE_FILE = JavaConnectorUtil.CONNECTOR_MESSAGE_FILE;

	public static CWConnectorBusObj createBusObj(String name) throws SpecNameNotFoundException {
		try {
			return new CWConnectorBusObj(JavaConnectorUtil.createBusinessObject(name));
		} catch (BusObjSpecNameNotFoundException e) {
			throw new SpecNameNotFoundException(reason(e));
		}
	}

	private static CWConnectorExceptionObject reason(Exception e) {
		CWConnectorExceptionObject o = new CWConnectorExceptionObject();
		o.setMsg(e.getMessage());
		return o;
	}

	/** The object as text of the MIME type, by the data handler for that type. */
	public static String boToString(CWConnectorBusObj bo, String mimeType)
			throws DataHandlerCreateException, ParseException, PropertyNotSetException {
		DataHandler handler = handler(mimeType);
		try {
			return handler.getStringFromBO(bo.getBusinessObject(), null);
		} catch (Exception e) {
			throw new ParseException(reason(e));
		}
	}

	/** Fills the object from text of the MIME type and returns it. */
	public static CWConnectorBusObj stringToBo(CWConnectorBusObj bo, String text, String mimeType)
			throws DataHandlerCreateException, ParseException, PropertyNotSetException {
		DataHandler handler = handler(mimeType);
		try {
			handler.getBO(text, bo.getBusinessObject(), null);
			return bo;
		} catch (Exception e) {
			throw new ParseException(reason(e));
		}
	}

	private static DataHandler handler(String mimeType) throws DataHandlerCreateException, PropertyNotSetException {
		if (mimeType == null || mimeType.length() == 0) {
			throw new PropertyNotSetException(reason(new Exception("No MIME type given")));
		}
		try {
			return DataHandler.createHandler(null, mimeType, null);
		} catch (ConfigurationException e) {
			throw new DataHandlerCreateException(reason(e));
		}
	}

	/** The definitions the connector supports: SupportedBOs, or every definition it read. */
	public static String[] getSupportedBONames() throws NotSupportedException {
		String names = getConfigProp("SupportedBOs");
		return names == null ? BusObjSpec.getNames() : names.split("\\s*,\\s*");
	}

	public static void initAndValidateAttributes(CWConnectorBusObj bo) throws DefaultSettingFailedException, SpecNameNotFoundException {
		try {
			JavaConnectorUtil.initAndValidateAttributes(bo.getBusinessObject());
		} catch (SetDefaultFailedException e) {
			throw new DefaultSettingFailedException(reason(e));
		} catch (BusObjSpecNameNotFoundException e) {
			throw new SpecNameNotFoundException(reason(e));
		}
	}

	public static String getConfigProp(String name) {
		return JavaConnectorUtil.getConfigProp(name);
	}

	public static Hashtable getAllConnectorAgentProperties() {
		return JavaConnectorUtil.getAllConnectorAgentProperties();
	}

	/** The connector's Locale property, else the platform's. */
	public static String getGlobalLocale() {
		String locale = getConfigProp("Locale");
		return locale != null ? locale : java.util.Locale.getDefault().toString();
	}

	public static String getIgnoreValue() {
		return JavaConnectorUtil.getIgnoreValue();
	}

	public static String generateMsg(int msgNum, int msgType, int msgFile, int argCount, Vector args) {
		return JavaConnectorUtil.generateMsg(msgNum, msgType, msgFile, argCount, args);
	}

	public static String generateMsg(int msgNum, int msgType, int msgFile, String... args) {
		return generateMsg(msgNum, msgType, msgFile, args.length, new Vector<String>(java.util.Arrays.asList(args)));
	}

	public static void generateAndLogMsg(int msgNum, int msgType, int msgFile, String... args) {
		logMsg(generateMsg(msgNum, msgType, msgFile, args), msgType);
	}

	public static void generateAndTraceMsg(int traceLevel, int msgNum, int msgFile, String... args) {
		traceWrite(traceLevel, generateMsg(msgNum, 0, msgFile, args));
	}

	public static boolean isTraceEnabled(int level) {
		return JavaConnectorUtil.isTraceEnabled(level);
	}

	public static void traceWrite(int level, String msg) {
		JavaConnectorUtil.traceWrite(level, msg);
	}

	public static void logMsg(String msg) {
		JavaConnectorUtil.logMsg(msg);
	}

	public static void logMsg(String msg, int msgType) {
		JavaConnectorUtil.logMsg(msg, msgType);
	}

	/** Writes the stack trace to the trace at level 5. */
	public static void printStackTrace(Throwable t) {
		if (isTraceEnabled(5)) {
			t.printStackTrace();
		}
	}
}

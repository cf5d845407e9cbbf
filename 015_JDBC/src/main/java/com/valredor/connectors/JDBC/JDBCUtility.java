/*
 * Static helpers that send connector trace and log messages through JavaConnectorUtil, plus hex
 * and character-replacement string conversions. Trace methods check the trace level before
 * building any text. The logMsg variants build a message from a number, a type and up to three
 * substitution arguments. They pass it to populateRSDhashtable before writing it, and that method
 * keeps only the first non-null message per thread name in JDBCConnectorAgent.RSDhashtable.
 * replaceStr and TimingStats read their settings from JDBCConfigProps.config on every call.
 */
package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JDBCUtility {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";
	/**
	 * logMsgWithSubMsg uses these tags to cut the text between the first "[Mesg:" and the last
	 * "]".
	 */
	protected static String msgBegin = "[Mesg:"; //resource msgs start and end tag
	protected static String msgEnd = "]";

	public static void trace(int trclvl, String msg)
	{
		if (JavaConnectorUtil.isTraceEnabled(trclvl))
			JavaConnectorUtil.traceWrite(trclvl, msg);
	}

	public static void trace(int trclvl, int msgNum)
	{
		// The enabled check comes first, so no message text is generated when tracing at this
		// level is off; these variants always pass message type 1.
		if (JavaConnectorUtil.isTraceEnabled(trclvl)) {
			JavaConnectorUtil.traceWrite(trclvl, generateMsg(msgNum, 1));
		}
	}

	public static void trace(int trclvl, int msgNum, String arg1)
	{
		if (JavaConnectorUtil.isTraceEnabled(trclvl)) {
			JavaConnectorUtil.traceWrite(trclvl, generateMsg(msgNum, 1, arg1));
		}
	}

	public static void trace(int trclvl, int msgNum, String arg1, String arg2)
	{
		if (JavaConnectorUtil.isTraceEnabled(trclvl)) {
			JavaConnectorUtil.traceWrite(trclvl, generateMsg(msgNum, 1, arg1, arg2));
		}
	}

	public static void trace(int trclvl, int msgNum, String arg1, String arg2, String arg3)
	{
		if (JavaConnectorUtil.isTraceEnabled(trclvl)) {
			JavaConnectorUtil.traceWrite(trclvl, generateMsg(msgNum, 1, arg1, arg2, arg3));
		}
	}

	public static void trace(int trclvl, int msgNum, Vector args)
	{
	}

	public static void logMsg(String msg) {
		populateRSDhashtable(msg);
		JavaConnectorUtil.logMsg(msg);
	}

	public static void logMsg(String msg, int msgFlags) {
		populateRSDhashtable(msg);
		JavaConnectorUtil.logMsg(msg, msgFlags);

	}

	public static void logMsg(int msgNum, int msgType) {
		String msg;
		int msgOpts = 0;
		int numParams = 0;
		Vector args = null;
		// msgType 8 is passed on as the flags argument of logMsg; every other type uses the
		// single-argument form.
		msg = JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
		populateRSDhashtable(msg);
		if (msgType == 8)
			JavaConnectorUtil.logMsg(msg, msgType);
		else
			JavaConnectorUtil.logMsg(msg);
	}

	public static void logMsg(int msgNum, int msgType, int msgFlags) {
		String msg;
		int msgOpts = 0;
		int numParams = 0;
		Vector args = null;
		msg = JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
		// The generated text is used only for the per-thread record; generateAndLogMsg builds and
		// logs the message again with msgFlags.
		populateRSDhashtable(msg);
		CWConnectorUtil.generateAndLogMsg(msgNum, msgType, msgFlags);
	}

	public static void logMsgWithSubMsg(int msgNum, int msgType, int substitutionMsg) {

		// Logs msgNum with the tagged part of another message as its one argument. For example,
		// "Lost [Mesg:timeout]" logs msgNum with "timeout". A null or blank message, or one
		// without the tag, logs msgNum with no argument.
		String msg = JDBCUtility.generateMsg(substitutionMsg, msgType);
		int suffixIndex = -1;
		if ((msg == null) || msg.trim().length() == 0) {
			logMsg(msgNum, msgType);
		} else {
			int msgSuffixIndex = msg.indexOf(msgBegin);
			if (msgSuffixIndex < 0 || msgSuffixIndex + msgBegin.length() > msg.length()) {
				logMsg(msgNum, msgType);
			} else {
				suffixIndex = msgSuffixIndex + msgBegin.length();
				int msgSuffixEndIndex = msg.lastIndexOf(msgEnd);
				// With no "]" after the tag, everything after the tag up to the end is used.
				if ((msgSuffixEndIndex < 0) || (msgSuffixEndIndex < suffixIndex) || (msgSuffixEndIndex > msg.length()))
					msgSuffixEndIndex = msg.length();
				logMsg(msgNum, msgType, msg.substring(suffixIndex, msgSuffixEndIndex));
			}
		}
	}

	public static void logMsg(int msgNum, int msgType, String arg1) {
		String msg;
		int msgOpts = 0;
		int numParams = 1;
		Vector args = new Vector(1);
		args.add(arg1);
		msg = JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
		populateRSDhashtable(msg);
		if (msgType == 8)
			JavaConnectorUtil.logMsg(msg, msgType);
		else
			JavaConnectorUtil.logMsg(msg);
	}

	public static void logMsg(int msgNum, int msgType, String arg1, int msgFlags) {
		String msg;
		int msgOpts = 0;
		int numParams = 1;
		Vector args = new Vector(1);
		args.add(arg1);
		msg = JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
		populateRSDhashtable(msg);
		// Unlike the other variants, msgFlags is used whatever msgType is.
		JavaConnectorUtil.logMsg(msg, msgFlags);
	}

	public static void logMsg(int msgNum, int msgType, String arg1, String arg2 ) {
		String msg;
		int msgOpts = 0;
		int numParams = 2;
		Vector args = new Vector(2);
		args.add(arg1);
		args.add(arg2);
		msg = JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
		populateRSDhashtable(msg);
		if (msgType == 8)
			JavaConnectorUtil.logMsg(msg, msgType);
		else
			JavaConnectorUtil.logMsg(msg);
	}

	public static void logMsg(int msgNum, int msgType, String arg1, String arg2,String arg3 ) {
		String msg;
		int msgOpts = 0;
		int numParams = 3;
		Vector args = new Vector(3);
		args.add(arg1);
		args.add(arg2);
		args.add(arg3);
		msg = JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
		populateRSDhashtable(msg);
		if (msgType == 8)
			JavaConnectorUtil.logMsg(msg, msgType);
		else
			JavaConnectorUtil.logMsg(msg);
	}

	public static void logMsg(int msgNum, int msgType, Vector args)
	{
	}

	public static void logMsg(CWConnectorExceptionObject cwCEO ) {
		String msg;
		int msgOpts = 0;
		int numParams = 0;
		// The message already held in the exception object is logged as is, with no further
		// formatting.
		msg = cwCEO.getMsg();
		populateRSDhashtable(msg);
		JavaConnectorUtil.logMsg(msg);
	}

	public static String generateMsg(int msgNum, int msgType) {
		int msgOpts = 0;
		int numParams = 0;
		Vector args = null;

		// msgOpts is always 0, and numParams always matches the number of arguments added to the
		// vector.
		return JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
	}

	public static String generateMsg(int msgNum, int msgType, String arg1 ) {
		int msgOpts = 0;
		int numParams = 1;
		Vector args = new Vector(1);
		args.add(arg1);

		return JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
	}

	public static String generateMsg(int msgNum, int msgType, String arg1, String arg2 ) {
		int msgOpts = 0;
		int numParams = 2;
		Vector args = new Vector(2);
		args.add(arg1);
		args.add(arg2);

		return JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
	}

	public static String generateMsg(int msgNum, int msgType, String arg1, String arg2, String arg3 ) {
		int msgOpts = 0;
		int numParams = 3;
		Vector args = new Vector(3);
		args.add(arg1);
		args.add(arg2);
		args.add(arg3);

		return JavaConnectorUtil.generateMsg(msgNum, msgType, msgOpts, numParams, args);
	}

	public static void TimingStats(int trclvl, String msg) {
		int stat = 4;
		// The setting defaults to "0", so by default only trclvl values of 0 or less are written;
		// 4 is the level used for every write.
		String TimingStats = JDBCConfigProps.config.getProperty("TimingStats", "0");
		String connectorName = JDBCConfigProps.config.getProperty("connectorName", "default");

		try {
			int TimingStatsLvl = Integer.parseInt(TimingStats);
			// The current date and msg are written only when trclvl is at or below the configured
			// TimingStats level. A non-numeric setting logs message 90016 instead.
			if (trclvl <= TimingStatsLvl) {
				JavaConnectorUtil.traceWrite(stat, (new Date()).toString() + " " + msg);
			}
		} catch (NumberFormatException ex) {
			JavaConnectorUtil.traceWrite(stat,
				generateMsg(90016, stat, ex.toString()));
		}
	}

	// replaces each configured letter or digit with its configured replacement string
	public static String replaceStr(String origstr) {

		if (origstr == null)
			return origstr;

		// The "hshReplaceStr" table must be present in the config; each key is paired with the
		// value taken from elements() at the same step.
		Hashtable replaceStr = (Hashtable) JDBCConfigProps.config.get("hshReplaceStr");
		Enumeration hKey = replaceStr.keys();
		Enumeration hValue = replaceStr.elements();

		StringBuffer tmp = new StringBuffer(origstr);

		char custkey;
		String repstr;

		while (hKey.hasMoreElements()) {
			// Only the first character of each key is matched.
			custkey = ((String) hKey.nextElement()).charAt(0);
			repstr = (String) hValue.nextElement();

			// Example with key "a" and value "bb" on "cat": at j=1, "cat" becomes "cbbt", j
			// becomes 2, and the loop moves to 3. The inserted text is not rescanned for this key,
			// but later keys do scan it. An empty replacement steps j back one so the shifted
			// character is still checked.
			for (int j = 0; j < tmp.length(); j++) {
				char tmpChar = tmp.charAt(j);
				// Keys that are not letters or digits never match, so they are never replaced.
				if ((tmpChar == custkey)
					&& ((Character.isDigit(tmpChar) == true) || (Character.isLetter(tmpChar) == true))) {
					tmp.replace(j, (j + 1), repstr);
					// skip past the inserted replacement
					j = j + repstr.length() - 1;
				}
			}

		}

		return tmp.toString();

	}

	// remembers the first message logged by the current thread
	public static final void populateRSDhashtable(String msg) {
		if (JDBCConnectorAgent.RSDhashtable.get(Thread.currentThread().getName()) == null && msg != null)
			JDBCConnectorAgent.RSDhashtable.put(Thread.currentThread().getName(), msg);
	}
	/**
	 * Each byte is masked to 0..255 and written as two lowercase hex digits, for example {0x0A,
	 * (byte)0xFF} gives "0aff"; null returns null.
	 */
	public static String byteArray2String(byte [] ba) {
		if (ba == null)
			return null;

		StringBuffer sb = new StringBuffer(ba.length * 2);
		for (int i = 0; i < ba.length; i++) {
			String s = Integer.toHexString(ba[i] & 0xff);
			if (s.length() == 1)
				s = new StringBuffer().append('0').append(s).toString();
			sb.append(s);
		}

		return sb.toString();
	}

	public static byte[] string2byteArray(String s)
		throws ParseException {

		if (s == null)
			return null;

		// Rejects odd-length input, whose last character could not form a byte. An empty string
		// passes and yields an empty array.
		if ((double) s.length() / 2 != (double) (s.length() / 2)) {

			Vector v = new Vector(1);
			v.add(s);

			String msg = JavaConnectorUtil
				.generateMsg(
					34030,
					6,
					0,
					1,
					v);

			throw new ParseException(msg, 0);
		}

		byte[] ba = new byte[s.length() / 2];

		for (int i = 0; i < ba.length; i++) {
			try {
				// Each pair is parsed in base 16 and cast, so "ff" becomes 255 and then -1. On
				// failure the ParseException offset is the byte index i, not the character index.
				ba[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
			} catch (NumberFormatException e) {

				Vector v = new Vector(1);
				v.add(s);

				String msg = JavaConnectorUtil
					.generateMsg(
						34031,
						6,
						0,
						1,
						v);

				throw new ParseException(msg, i);
			}
		}

		return ba;
	}
}

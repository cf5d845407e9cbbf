/*
 * Static helpers that send connector trace and log output through JavaConnectorUtil, plus a few
 * string and hex conversions. Numeric message keys become text through
 * JavaConnectorUtil.generateMsg, with offset 0, the substitution strings packed into a Vector, and
 * the Vector's size passed as the count. The logMsg overloads that have a body pass each message
 * to populateRSDhashtable before logging it. As a result, the first message a thread logs is kept
 * in JDBCConnectorAgent.RSDhashtable under that thread's name. TimingStats and replaceStr read
 * their settings from JDBCConfigProps.config, and byteArray2String and string2byteArray convert
 * between bytes and two-digit hex text.
 */
package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JDBCUtility {
	
	/**
	 * Markers that logMsgWithSubMsg uses to cut the substitution text out of a generated message:
	 * everything after "[Mesg:" up to the last "]".
	 */
	protected static String msgBegin = "[Mesg:";
	protected static String msgEnd = "]";
	/**
	 * Checks isTraceEnabled first, so nothing is written when the level is off.
	 */
	public static void trace(int nLevel,String strText) {
		if(JavaConnectorUtil.isTraceEnabled(nLevel)) {
			JavaConnectorUtil.traceWrite(nLevel, strText);
		}
	}	

	/**
	 * The key-based traces build their text with subject 4, and only after the level check, so no
	 * message lookup happens when tracing is off.
	 */
	public static void trace(int nLevel, int msgKey) {
		if(JavaConnectorUtil.isTraceEnabled(nLevel)) {
			JavaConnectorUtil.traceWrite(nLevel,generateMsg( msgKey, 4));
		}
	}

	public static void trace(int nLevel, int msgKey, String csSubst) {
		if(JavaConnectorUtil.isTraceEnabled(nLevel)) {
			JavaConnectorUtil.traceWrite(nLevel,generateMsg( msgKey, 4,csSubst));
		}
	}

	public static void trace(int nLevel, int msgKey, String csSubst, String csSubst1) {
		if(JavaConnectorUtil.isTraceEnabled(nLevel)) {
			JavaConnectorUtil.traceWrite(nLevel,generateMsg( msgKey, 4,csSubst,csSubst1));
		}
	}

	public static void trace(int nLevel, int msgKey, String csSubst, String csSubst1, String csSubst2) {
		if(JavaConnectorUtil.isTraceEnabled(nLevel)) {
			JavaConnectorUtil.traceWrite(nLevel,generateMsg( msgKey, 4,csSubst,csSubst1,csSubst2));
		}
	}

	public static void trace(int nLevel, int msgKey, Vector vector) {
	}

	/**
	 * Records the text for the current thread before logging it, so the thread's first logged
	 * message is kept.
	 */
	public static void logMsg(String csTxt) {
		populateRSDhashtable(csTxt);
		JavaConnectorUtil.logMsg(csTxt);
	}

	public static void logMsg(String csTxt, int nLogLevel) {
		populateRSDhashtable(csTxt);
		JavaConnectorUtil.logMsg(csTxt,nLogLevel);
	}

	/**
	 * Builds the message with no substitutions: offset 0, count 0 and a null Vector.
	 */
	public static void logMsg(int csTxt, int nLogLevel) {
		String csSubject="";
		int msgOffset=0;
		int nCount=0;
		Vector <String> vList=null;
		String csId="";

		String msgLog = JavaConnectorUtil.generateMsg( csTxt, nLogLevel,msgOffset,nCount,vList);
		populateRSDhashtable(msgLog);
		JavaConnectorUtil.logMsg(msgLog);
	}

	/**
	 * Same as the two-argument form, but passes traceLevel as the second argument to
	 * JavaConnectorUtil.logMsg.
	 */
	public static void logMsg(int csTxt, int nLogLevel, int traceLevel) {
		String csSubject="";
		int msgOffset=0;
		int nCount=0;
		Vector <String> vList=null;
		String csId="";

		String msgLog = JavaConnectorUtil.generateMsg( csTxt, nLogLevel,msgOffset,nCount,vList);
		populateRSDhashtable(msgLog);
		JavaConnectorUtil.logMsg(msgLog,traceLevel);
	}

	/** Logs the message using, as substitution, the text of the generated sub-message
	* that follows "[Mesg:" up to the last "]".
	*/
	public static void logMsgWithSubMsg(int csTxt, int nLogLevel, int traceLevel) {
		// traceLevel is used as the key of the sub-message and nLogLevel as its subject.
		String logMsg = generateMsg(traceLevel,nLogLevel);
		// A null or blank sub-message falls back to logging csTxt with no substitution.
		if(logMsg == null || logMsg.trim().length() == 0) {
			logMsg(csTxt,nLogLevel);
		}
		else {
			int index = logMsg.indexOf(msgBegin);
			// If the sub-message has no "[Mesg:" marker, it is also logged without substitution.
			if(index < 0 || index + msgBegin.length() > logMsg.length()) {
				logMsg(csTxt,nLogLevel);
			}
			else {
				int tmpIndex = index + msgBegin.length();
				// lastIndexOf keeps any inner "]" in the text: "x [Mesg:a]b] y" gives index 2,
				// start 8 and end 11, so "a]b" is substituted.
				int operationSeparator = logMsg.lastIndexOf(msgEnd);
				if(operationSeparator >= 0 && operationSeparator >= tmpIndex && operationSeparator <= logMsg.length()) {
					logMsg(csTxt,nLogLevel,logMsg.substring(tmpIndex, operationSeparator));
				}
				else {
					// If there is no "]" after the marker, the whole rest of the string after
					// "[Mesg:" is substituted.
					logMsg(csTxt,nLogLevel,logMsg.substring(tmpIndex));
				}
			}
		}
	}

	/**
	 * Passes a count of 1, matching the single entry added to the Vector; each substitution
	 * overload keeps the count equal to the number of entries.
	 */
	public static void logMsg(int csTxt, int nLogLevel, String csSubst) {
		String csSubject="";
		int msgOffset=0;
		int nCount=1;
		Vector <String> vList=new Vector<String>();;
		String csId="";

		vList.add(csSubst);
		String msgLog = JavaConnectorUtil.generateMsg( csTxt, nLogLevel,msgOffset,nCount,vList);
		populateRSDhashtable(msgLog);
		JavaConnectorUtil.logMsg(msgLog);
	}
	/**
	 * Same as the one-substitution form, but logs at the given traceLevel.
	 */
	public static void logMsg(int csTxt, int nLogLevel, String csSubst, int traceLevel) {
		String csSubject="";
		int msgOffset=0;
		int nCount=1;
		Vector <String> vList=new Vector<String>();;
		String csId="";

		vList.add(csSubst);
		String msgLog = JavaConnectorUtil.generateMsg( csTxt, nLogLevel,msgOffset,nCount,vList);
		populateRSDhashtable(msgLog);
		JavaConnectorUtil.logMsg(msgLog,traceLevel);
	}
	/**
	 * Two substitutions, in argument order, with count 2.
	 */
	public static void logMsg(int csTxt, int nLogLevel, String csSubst, String csSubst1) {
		String csSubject="";
		int msgOffset=0;
		int nCount=2;
		Vector <String> vList=new Vector<String>();;
		String csId="";

		vList.add(csSubst);
		vList.add(csSubst1);
		String msgLog = JavaConnectorUtil.generateMsg( csTxt, nLogLevel,msgOffset,nCount,vList);
		populateRSDhashtable(msgLog);
		JavaConnectorUtil.logMsg(msgLog);
	}

	/**
	 * Three substitutions, in argument order, with count 3.
	 */
	public static void logMsg(int csTxt, int nLogLevel, String csSubst, String csSubst1,String csSubst2) {
		String csSubject="";
		int msgOffset=0;
		int nCount=3;
		Vector <String> vList=new Vector<String>();;
		String csId="";

		vList.add(csSubst);
		vList.add(csSubst1);
		vList.add(csSubst2);
		String msgLog = JavaConnectorUtil.generateMsg( csTxt, nLogLevel,msgOffset,nCount,vList);
		populateRSDhashtable(msgLog);

		JavaConnectorUtil.logMsg(msgLog);
	}
	
	public static void logMsg(int csTxt, int nLogLevel, Vector vList) {
	}

	/**
	 * Logs the text already held by the exception object; no message is generated from a key.
	 */
	public static void logMsg(CWConnectorExceptionObject msg) {
		String csSubject="";
		int msgOffset=0;
		int nCount=0;
		String csString="";
		Vector <String> vList=null;
		String csId="";
		String msgLog = msg.getMsg();
		populateRSDhashtable(msgLog);

		JavaConnectorUtil.logMsg(msgLog);
	}

	/**
	 * The generateMsg overloads return the text instead of logging it, always with offset 0 and a
	 * count equal to the number of substitutions.
	 */
	public static String generateMsg(int msgKey, int msgSubject) {
		String csString = "";
		int nMsgOffset=0;
		int nMsgCount=0;
		Vector vList=null;

		return JavaConnectorUtil.generateMsg(msgKey, msgSubject, nMsgOffset, nMsgCount, vList);
	}

	public static String generateMsg(int msgKey, int msgSubject, String csSubst) {
		String csString = "";
		int nMsgOffset=0;
		int nMsgCount=1;
		Vector <String>vList = new Vector<String>();;

		vList.add(csSubst);

		return JavaConnectorUtil.generateMsg(msgKey,msgSubject,nMsgOffset,nMsgCount,vList);
	}

	public static String generateMsg(int msgKey, int msgSubject, String csSubst,String csSubst1) {
		String csString = "";
		int nMsgOffset=0;
		int nMsgCount=2;
		Vector <String>vList = new Vector<String>();;

		vList.add(csSubst);
		vList.add(csSubst1);

		return JavaConnectorUtil.generateMsg(msgKey,msgSubject,nMsgOffset,nMsgCount,vList);
	}
	public static String generateMsg(int msgKey, int msgSubject, String csSubst,String csSubst1, String csSubst2) {
		String csString = "";
		int nMsgOffset=0;
		int nMsgCount=3;
		Vector <String>vList = new Vector<String>();;

		vList.add(csSubst);
		vList.add(csSubst1);
		vList.add(csSubst2);

		return JavaConnectorUtil.generateMsg(msgKey,msgSubject,nMsgOffset,nMsgCount,vList);
	}

	/**
	 * Writes the current date and csSubst at trace level 4 when nLevel is at most the TimingStats
	 * property. Example: with the property set to "2", nLevel 1 is written and nLevel 3 is
	 * skipped. With the default of "0", only nLevel 0 or below is written. isTraceEnabled is not
	 * checked here.
	 */
	public static void TimingStats(int nLevel, String csSubst) {
		String sTmp = null;
		String dttime ;
		int logLevel = 4;
		Vector vList = null;
		String csId=JDBCConfigProps.config.getProperty("connectorName","default");

		sTmp = JDBCConfigProps.config.getProperty("TimingStats","0");
		try {
			if( nLevel <= Integer.parseInt(sTmp) ) {
				dttime = (new Date()).toString();
				JavaConnectorUtil.traceWrite( logLevel, dttime + " " + csSubst );
			};
		}
		catch (NumberFormatException nfe) {
			JavaConnectorUtil.traceWrite( logLevel, generateMsg(90016,logLevel,nfe.toString()));
		  }
	}

	/**
	 * Applies the "hshReplaceStr" table from the config to strName, using only the first character
	 * of each key. Each occurrence of that character that is a letter or digit is replaced by the
	 * paired value. Example: key "a" with value "xy" turns "a-a" into "xy-xy". A null input is
	 * returned unchanged.
	 */
	public static String replaceStr( String strName ) {
		if(strName==null) {
			return strName;	
		}
		String strPrefix ="";
		Hashtable hshReplaceStr ;
		int i;
		char cSearch,cCWCourtChar,cChar;
		Enumeration enNum, enFind;

		hshReplaceStr = (Hashtable)JDBCConfigProps.config.get("hshReplaceStr");
		enNum = hshReplaceStr.keys();
		enFind=hshReplaceStr.elements();

		// strName is copied into the buffer here; after this line the variable is reused to hold
		// each replacement value.
		StringBuffer strBuff = new StringBuffer(strName);
		while (enNum.hasMoreElements()) {
			strPrefix = (String)enNum.nextElement();
			// Each key is paired with the next value from the elements() enumeration.
			strName =(String)enFind.nextElement();
			cSearch=' ';
			cCWCourtChar = strPrefix.charAt(0);
			for (i=0; i< strBuff.length(); i++) {
				cChar = strBuff.charAt(i);
				// Key characters that are not letters or digits never match, so such entries
				// change nothing.
				if ((cChar == cCWCourtChar) && (Character.isDigit(cChar) || Character.isLetter(cChar))) {
					strBuff = strBuff.replace(i,i+1,strName);
					// Skips past the inserted text so the same entry does not rescan it. Later
					// entries do scan earlier replacements. With an empty value, i steps back one,
					// so the character shifted into position i is checked.
					i=i+(strName.length()-1);
				}
			}
		}
		return strBuff.toString();
	} // public static String replaceStr( String strName )

	/**
	 * Keeps only the first non-null message per thread name; later messages from the same thread
	 * are ignored while an entry exists.
	 */
	public final static void populateRSDhashtable(String errorMsg) {
		if((JDBCConnectorAgent.RSDhashtable.get(Thread.currentThread().getName()) == null) && errorMsg != null) {
			JDBCConnectorAgent.RSDhashtable.put(Thread.currentThread().getName(), errorMsg);
		}
	}
	/**
	 * Writes two lowercase hex digits per byte; masking with 0xFF turns -1 into "ff" rather than
	 * "ffffffff". Example: {0x0A, -1} gives "0aff". A null array returns null.
	 */
	public static String byteArray2String(byte[] aByte) {
		if( aByte == null )
			return null;
		StringBuffer hexString = new StringBuffer( aByte.length * 2 );
		String bString = null;
		for( int i=0; i<aByte.length; i++ ) {
			bString = Integer.toHexString(aByte[i] & 0xFF);
			if( bString.length() == 1 ) bString = '0' + bString;
			hexString.append( bString );
		}
		return hexString.toString();
	}

	public static byte[] string2byteArray(String hexString) throws ParseException {
		if (hexString == null)
			return null;
		// Odd lengths are rejected: length 3 compares 1 with 1.5 and throws a ParseException with
		// offset 0.
		if( (hexString.length()/2) != ((double)hexString.length())/2.0 ) {
			Vector v = new Vector(1);
			v.add(hexString);
			String msgB = JavaConnectorUtil.generateMsg(34030,6, 0, 1, v);
			throw new ParseException(msgB,0);
		}
		byte[] aByte = new byte[hexString.length() / 2];
		int i = 0;
		// Parses each two-character pair in base 16; "0aff" gives 10 and 255, and the cast stores
		// 255 as -1.
		try {
			for( i=0; i<aByte.length; i++ )
				aByte[i] = (byte )Integer.parseInt(hexString.substring(2*i, 2*i+2), 16);
		} catch (NumberFormatException nfe) {
			Vector v = new Vector(1);
			v.add(hexString);		
			String msgB = JavaConnectorUtil.generateMsg(34031,6, 0, 1, v);		
			throw new ParseException(msgB,i);	
		}
		return aByte;
	}
}

// Stand-in for the MQ client's exception: a completion code and a reason code.
package com.ibm.mq;

public class MQException extends Exception {

	public static final int MQRC_CONNECTION_BROKEN = 2009;
	public static final int MQRC_HANDLE_NOT_AVAILABLE = 2017;
	public static final int MQRC_MD_ERROR = 2026;
	public static final int MQRC_NO_MSG_AVAILABLE = 2033;
	public static final int MQRC_NOT_AUTHORIZED = 2035;
	public static final int MQRC_NOT_OPEN_FOR_INPUT = 2037;
	public static final int MQRC_NOT_OPEN_FOR_OUTPUT = 2039;
	public static final int MQRC_NOT_OPEN_FOR_INQUIRE = 2038;
	public static final int MQRC_OPTIONS_ERROR = 2046;
	public static final int MQRC_Q_MGR_NOT_AVAILABLE = 2059;
	public static final int MQRC_UNKNOWN_OBJECT_NAME = 2085;

	/** Where exceptions are logged as they are made; null logs nothing. */
	public static java.io.OutputStream log = null;

	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode, Object source) {
		super("MQJE001: Completion Code " + completionCode + ", Reason " + reasonCode);
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
		if (log != null) {
			new java.io.PrintStream(log, true).println(getMessage() + " (" + source + ")");
		}
	}

	/** The failure of the broker call that stands for an MQ call. */
	static MQException of(int reasonCode, Object source, Exception cause) {
		MQException e = new MQException(MQC.MQCC_FAILED, reasonCode, source);
		e.initCause(cause);
		return e;
	}
}

package com.valredor.connectors.MetaSolv.Exception;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.CxContext;

import java.util.Vector;

/**
 * Abstract exception class with all needed functionality. Generating trace
 * messages, and so on.
 */
public class AbstractException extends Exception {

	private int m_iMsgNr = 0;

	/**
	 * Null until generated; getMessage and toString return it as is, so both can return null.
	 */
	private String m_Msg = null;

	/**
	 * Only the no-parameter constructor and logMsg set this to true; the other constructors leave
	 * logging to the caller.
	 */
	private boolean m_bLogged = false;

	/**
	 * The default constructor.
	 */
	public AbstractException() {
	}

	/**
	 * 
	 * @return message number
	 */
	protected int getm_iMsgNr() {
		return m_iMsgNr;
	}

	/**
	 * @return the message
	 */
	public String getm_Msg() {
		return m_Msg;
	}

	/**
	 * Sets the message number.
	 */

	protected void setm_iMsgNr(int iMsgNr) {
		m_iMsgNr = iMsgNr;
	}

	/**
	 * Set the message text.
	 */
	public void setm_Msg(String Msg) {
		m_Msg = Msg;
	}

	/**
	 * Generate messages without parameters.
	 * 
	 * @param iMsgNr
	 *            message number
	 */
	AbstractException(int iMsgNr) {
		m_iMsgNr = iMsgNr;
		m_bLogged = false;
		Vector vParam = new Vector();
		m_Msg = JavaConnectorUtil.generateMsg(iMsgNr, 6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, vParam);
		// Only this constructor logs immediately; the constructors with parameters only build the
		// text.
		logMsg();
	}

	/**
	 * Generate message with 1 parameter.
	 * 
	 * @param iMsgNr
	 *            message number
	 * @param szParam0
	 *            parameter 0
	 */
	AbstractException(int iMsgNr, String szParam0) {
		m_iMsgNr = iMsgNr;
		m_bLogged = false;
		Vector vParam = new Vector();
		vParam.addElement(szParam0);
		// The count argument must equal the number of parameters added to vParam.
		m_Msg = JavaConnectorUtil.generateMsg(iMsgNr, 6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 1, vParam);
	}

	/**
	 * Generate message with 2 parameters.
	 * 
	 * @param iMsgNr
	 *            message number
	 * @param szParam0
	 *            parameter 0
	 * @param szParam1
	 *            parameter 1
	 */
	AbstractException(int iMsgNr, String szParam0, String szParam1) {
		m_iMsgNr = iMsgNr;
		m_bLogged = false;
		Vector vParam = new Vector();
		vParam.addElement(szParam0);
		vParam.addElement(szParam1);
		m_Msg = JavaConnectorUtil.generateMsg(iMsgNr, 6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 2, vParam);
	}

	/**
	 * Generate message with 3 parameters.
	 * 
	 * @param iMsgNr
	 *            message number
	 * @param szParam0
	 *            parameter 0
	 * @param szParam1
	 *            parameter 1
	 * @param szParam2
	 *            parameter 2
	 */
	AbstractException(int iMsgNr, String szParam0, String szParam1,
			String szParam2) {
		m_iMsgNr = iMsgNr;
		m_bLogged = false;
		Vector vParam = new Vector();
		vParam.addElement(szParam0);
		vParam.addElement(szParam1);
		vParam.addElement(szParam2);
		m_Msg = JavaConnectorUtil.generateMsg(iMsgNr, 6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 3, vParam);
	}

	/**
	 * Generate message with 4 parameters.
	 * 
	 * @param iMsgNr
	 *            message number
	 * @param szParam0
	 *            parameter 0
	 * @param szParam1
	 *            parameter 1
	 * @param szParam2
	 *            parameter 2
	 * @param szParam3
	 *            parameter 3
	 */
	AbstractException(int iMsgNr, String szParam0, String szParam1,
			String szParam2, String szParam3) {
		m_iMsgNr = iMsgNr;
		m_bLogged = false;
		Vector vParam = new Vector();
		vParam.addElement(szParam0);
		vParam.addElement(szParam1);
		vParam.addElement(szParam2);
		vParam.addElement(szParam3);
		m_Msg = JavaConnectorUtil.generateMsg(iMsgNr, 6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 4, vParam);
	}

	/**
	 * @return was logged
	 */
	final public boolean isLogged() {
		return m_bLogged;
	}

	/**
	 * Set whether the message was logged.
	 * 
	 * @param b
	 *            logged on / off
	 */
	final public boolean setLogged(boolean b) {
		return m_bLogged = b;
	}

	/**
	 * The message.
	 */
	public final String getMessage() {
		// Replaces Throwable's message with the generated text; final so subclasses cannot change
		// it.
		return m_Msg;
	}

	/**
	 * Form of the message.
	 */
	public final String toString() {
		return m_Msg;
	}

	/**
	 * Write logfile.
	 */
	public void logMsg() {
		try {

			// Logging failures are printed, not thrown, and the message still counts as logged.
			CxContext.log.logMsg(3, "", m_Msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_bLogged = true;
	}
}

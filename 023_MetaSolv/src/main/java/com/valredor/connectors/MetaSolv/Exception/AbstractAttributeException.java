package com.valredor.connectors.MetaSolv.Exception;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.MetaSolv.LogAndTrace;

import java.util.Vector;

/**
 * Generic exceptions for data conversion. This Exception holds an attrribute
 * name
 */
public class AbstractAttributeException extends AbstractException {

	private String m_szParam;

	final private static String METHOD_ADD_ATTRIBUTE_NAME = "addAttributeName";

	/**
	 * Create an exception, where the error message must be generated.
	 * 
	 * @param iMsgNr
	 *            message number
	 * @param szParam
	 *            parameter
	 */
	public AbstractAttributeException(int iMsgNr, String szParam) {
		// The no-argument base constructor runs, so no message exists yet; addAttributeName builds
		// it later.
		setm_iMsgNr(iMsgNr);
		m_szParam = szParam;
	}

	/**
	 * Add the name of the attribute to the message text.
	 * 
	 * @param szTypeName
	 *            type name
	 * @param szAttrName
	 *            attribut name
	 */
	public void addAttributeName(String szTypeName, String szAttrName) {
		// Builds the message only once, so later calls keep the first text. If generation fails,
		// the message stays null.
		if (getm_Msg() == null) {
			try {
				Vector vParam = new Vector();
				vParam.addElement(szTypeName);
				vParam.addElement(szAttrName);
				vParam.addElement(m_szParam);
				setm_Msg(JavaConnectorUtil.generateMsg(
						getm_iMsgNr(), 6, 0, 3, vParam));
			} catch (Exception e) {
				LogAndTrace.traceMethodExit();
				JavaConnectorUtil.logMsg(e.getMessage(), 6);
			}
		}
	}

}

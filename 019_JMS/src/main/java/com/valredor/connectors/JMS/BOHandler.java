package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * BO handler.
 * Maps the response-result property of a returned JMS response message
 * onto a return status descriptor.
 */
public class BOHandler extends BaseBOHandler {

	public static final String COPYRIGHT = "(C) Copyright Example Corp. 1997, 2003";
	
	/** Java trace ID */
	private static final String traceID = "BOHandler";	

	/** 
	 * Creates the handler.
	 * @param connMgr the connection manager
	 * @param msgFmtRepos the message format repository accessor class
	 * @param propMgr the property manager
	 */
	public BOHandler(BaseConnectionManager connMgr, MessageFormatRepos msgFmtRepos, BasePropertyManager propMgr) {
		super(connMgr, msgFmtRepos, propMgr);
	}

	/**
	 * Extracts return status information from a returned response message.
	 * @param msg the JMS message from which the status is to be extracted
	 * @param rsd the return status descriptor into which the information is to be placed
	 * @throws UnrecoverableProcessingException
	 * @throws MessageProcessingException
	 */
	protected void getReturnStatus(Message msg, ReturnStatusDescriptor rsd) 
	throws MessageProcessingException, UnrecoverableProcessingException {
		WrapperUtil.traceEnter(traceID, "getReturnStatus for response message " +
				WrapperUtil.describe(msg));
		
 		String responseResultValue;
		// The name of the property to read comes from the MessageResponseResultProperty connector
		// setting.
		String responseResultProperty = propMgr.getProperty("MessageResponseResultProperty");
		try {
			// A response with no result property counts as VALCHANGE, which maps to status 1, not
			// to a failure.
			if(!msg.propertyExists(responseResultProperty)) {
				// No result property: default to VALCHANGE
				responseResultValue = "VALCHANGE";
				JavaConnectorUtil.traceWrite(5, traceID +
					": Response message " + WrapperUtil.describe(msg) +
					" does not define response-result property '" + responseResultProperty +
					"'. Setting default result '" + responseResultValue + "'.");
			} else {
				responseResultValue = msg.getStringProperty(responseResultProperty);
				JavaConnectorUtil.traceWrite(5, traceID +
					": Retrieved response message result: " + responseResultValue);
			}
		} catch (JMSException e) {
			// The response message could not be accessed.
				String msgCode = WrapperUtil.generateAndLogMsg(26025,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {BaseConnectionManager.describeConnection(connMgr.getConnection()),
						e.getMessage(),
						"" + e.getLinkedException()});
				// If the message properties cannot be read, no status can be set. Processing stops
				// with the logged message code instead of guessing a result.
				throw new UnrecoverableProcessingException(msgCode);
			}
		
			// Matching ignores case, so "success" and "Success" both give status 0. A value that
			// matches none of these names is logged and recorded as status -1 with an error string
			// set, and no exception is thrown.
			if(responseResultValue.equalsIgnoreCase("SUCCESS"))
				rsd.setStatus(0);
			else if(responseResultValue.equalsIgnoreCase("FAIL"))
				rsd.setStatus(-1);
			else if(responseResultValue.equalsIgnoreCase("VALDUPES"))
				rsd.setStatus(2);
			else if(responseResultValue.equalsIgnoreCase("VALCHANGE"))
				rsd.setStatus(1);
			else if(responseResultValue.equalsIgnoreCase("MULTIPLE_HITS"))
				rsd.setStatus(-5);
			else if(responseResultValue.equalsIgnoreCase("FAIL_RETRIEVE_BY_CONTENT"))
				rsd.setStatus(-4);
			else if(responseResultValue.equalsIgnoreCase("BO_DOES_NOT_EXIST"))
				rsd.setStatus(-7);
			else if(responseResultValue.equalsIgnoreCase("APP_RESPONSE_TIMEOUT"))
				rsd.setStatus(-2);
			else if(responseResultValue.equalsIgnoreCase("UNABLE_TO_LOGIN"))
				rsd.setStatus(-3);
			else {
				// Log an error, but don't throw
				rsd.setErrorString(WrapperUtil.generateAndLogMsg(26024,
																6,
																JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
																new String[] {WrapperUtil.describe(msg), responseResultProperty, responseResultValue}));
				rsd.setStatus(-1);
			}
			// Traces the status that was actually stored, which includes the -1 fallback.
			JavaConnectorUtil.traceWrite(5, traceID +
										 ": Converted result code \"" + responseResultValue + "\" to CrossWorld status " +
										 rsd.getStatus() + ".");
		
		WrapperUtil.traceExit(traceID, "getReturnStatus for response message " +
				WrapperUtil.describe(msg));
	}

	/**
	 * This handler adds no connector-specific properties to outgoing messages.
	 */
	protected void setConnectorSpecificProperties(Message msg) {
	}
}

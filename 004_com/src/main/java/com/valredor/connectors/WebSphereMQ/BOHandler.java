/*
 * Turns JMS response messages into numeric result statuses and tags outgoing messages with
 * provider-specific report properties. getReturnStatus reads a feedback code from the message
 * property named by the "MessageResponseResultProperty" setting. If that setting is blank or the
 * property is absent, the code defaults to 0. The code is then looked up in feedbackMap, and the
 * result is written into the caller's ReturnStatusDescriptor. setConnectorSpecificProperties marks
 * a message as a datagram unless it carries a reply-to destination. JMS failures in either path
 * are logged and rethrown as UnrecoverableProcessingException.
 */
package com.valredor.connectors.WebSphereMQ;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.JMS.BaseBOHandler;
import com.valredor.connectors.JMS.BaseConnectionManager;
import com.valredor.connectors.JMS.BasePropertyManager;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.MessageFormatRepos;
import com.valredor.connectors.JMS.WrapperUtil;

import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 <p>JMS Business Object Handler.</p>

 <p>Provides MQ specific handling of JMS messages.</p>

 */
public class BOHandler extends BaseBOHandler {
	public static final String COPYRIGHT = "(C) Copyright IBM Corp. 1997, 2003";
	private static final String traceID = "BOHandler";
	/**
	 * Maps Integer feedback codes to Integer statuses. It must be filled before getReturnStatus
	 * runs, because the lookup dereferences it directly.
	 */
	public Map feedbackMap = null;

	public BOHandler(BaseConnectionManager connMgr,
			MessageFormatRepos msgFormatRepos, BasePropertyManager propMgr) {
		super(connMgr, msgFormatRepos, propMgr);
	}

	private String getFeedbackPropertyName() {
		return propMgr.getProperty("MessageResponseResultProperty");
	}

	private int getFeedbackCode(Message jmsMessage) throws UnrecoverableProcessingException, MessageProcessingException {

		try {
			String feedbackCodePropertyName = getFeedbackPropertyName();
			int feedbackCode;
			// The checks short-circuit, so a null or all-blank setting skips propertyExists and
			// falls through to the default.
			if (feedbackCodePropertyName != null && feedbackCodePropertyName.trim().length() != 0 && jmsMessage.propertyExists(feedbackCodePropertyName)) {
				// A value that cannot be read as an int raises a JMSException subtype, which the
				// catch below handles.
				feedbackCode = jmsMessage.getIntProperty(feedbackCodePropertyName);
				JavaConnectorUtil.traceWrite(5,
							   				 "BOHandler: Retrieved response message feedback code: " +  feedbackCode);				
			}
			else {
				// Example: with the setting blank, the code is 0, so 0 must be a key in
				// feedbackMap or getReturnStatus reports an error.
				feedbackCode = 0;
				JavaConnectorUtil.traceWrite(5,
				  							 "BOHandler: Response message does not specify a feedback code. Using default return code '0'.");									 
			}
			return feedbackCode;
		}
		catch (JMSException e) {
			String tmp[] = new String[3];						
			tmp[0] = BaseConnectionManager.describeConnection(connMgr.getConnection());
			tmp[1] = e.getMessage();
			// Concatenating with "" turns a null linked exception into the text "null" instead of
			// failing.
			tmp[2] = e.getLinkedException() + "";
			String errorMessage = WrapperUtil.generateAndLogMsg(26025, 6,
									                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							                                    tmp);
			throw new UnrecoverableProcessingException(errorMessage);
		}
	}	

	private Integer getEquivelantReturnStatus(int feedbackCode) {
		// Boxes the code to match the Integer keys; an unmapped code yields null.
		return (Integer) feedbackMap.get(new Integer(feedbackCode));
	}	

	/**
	 * <p>Gets the CW return status to return to the CW infrastructure to represent the response message status.</p>
	 *
	 * <p>Uses returnStatus to report message specific errors to CW.</p>
	 *
	 * @param responseMessage
	 * @param returnStatus receives the CW return status
	 * @throws UnrecoverableProcessingException if an error is found that precludes processing of other messages
	 */
	protected void getReturnStatus(Message responseMessage, ReturnStatusDescriptor returnStatus) throws MessageProcessingException, UnrecoverableProcessingException {
		WrapperUtil.traceEnter(
				traceID,
				"getReturnStatus for response message "
						+ WrapperUtil.describe(responseMessage));
		int feedbackCode = getFeedbackCode(responseMessage);
		Integer equivelantReturnStatus = getEquivelantReturnStatus(feedbackCode);
		// For an unmapped code the status is -1 plus an error string, and the early return skips
		// the conversion trace and the exit trace.
		if (equivelantReturnStatus == null) {
			String errorMessage = WrapperUtil.generateAndLogMsg(26024, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { WrapperUtil.describe(responseMessage),
							getFeedbackPropertyName(),
							Integer.toString(feedbackCode) });
			returnStatus.setErrorString(errorMessage);
			returnStatus.setStatus(-1);
			return;					 			
		}
		else {
			// Example: a map entry from 0 to 0 makes a message with no feedback property report
			// status 0.
			returnStatus.setStatus(equivelantReturnStatus.intValue());
		}
		JavaConnectorUtil.traceWrite(5,
									 "BOHandler: Converted feedback code " + feedbackCode + " to ValreDor result status " + returnStatus.getStatus() + ".");
		WrapperUtil.traceExit(traceID,
				"getReturnStatus for response message "
						+ WrapperUtil.describe(responseMessage));
	}	
	
	/*
	 * Sets the MQ message type, and the report options when a reply-to destination is set
	 */
	protected void setConnectorSpecificProperties(Message message) throws UnrecoverableProcessingException {
		WrapperUtil.traceEnter(traceID,
							   "setConnectorSpecificProperties " +
							   WrapperUtil.describe(message));
		try {
			final Destination replyTo = message.getJMSReplyTo();
			if (replyTo != null) {
				// A reply-to destination sets message type 1 and requests action reports; without
				// one, the datagram branch below is taken.
				message.setIntProperty("JMS_IBM_MsgType", 1);

				// Register interest for positive and negative action reports.
				message.setIntProperty("JMS_IBM_Report_PAN", 1);
				message.setIntProperty("JMS_IBM_Report_NAN", 2);
				message.setIntProperty("JMS_IBM_Report_Pass_Correl_ID", 0);
			}
			else { 
				// don't expect a reply message - it's a datagram
				message.setIntProperty("JMS_IBM_MsgType", 8);
			}
		}
		catch (JMSException e) {
			String tmp[] = new String[3];						
			tmp[0] = BaseConnectionManager.describeConnection(connMgr.getConnection());
			tmp[1] = e.getMessage();
			tmp[2] = e.getLinkedException() + "";
			// Uses the same argument layout as the handler in getFeedbackCode, but a different
			// message id.
			String errorMessage = WrapperUtil.generateAndLogMsg(27008, 6,
									                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							                                    tmp);
			throw new UnrecoverableProcessingException(errorMessage);
		}
		// Reached only on success; a JMS failure throws before the exit trace is written.
		WrapperUtil.traceExit(traceID,
 							  "setConnectorSpecificProperties " +
 							  WrapperUtil.describe(message),
				null);
	}
}

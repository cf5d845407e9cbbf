package com.valredor.connectors.WebSphereMQ;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.BaseBOHandler;
import com.valredor.connectors.JMS.BaseConnectorAgent;
import com.valredor.connectors.JMS.ConversionProperties;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnsupportedMessageClassException;
import com.valredor.connectors.JMS.MessageUtil;
import com.valredor.connectors.JMS.WrapperUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

public class ConnectorAgent extends BaseConnectorAgent
//
{
	///////////////////////////////////////////////////////////////////////////
	public static final String	COPYRIGHT		=	"(C) Copyright IBM Corp. 1997, 2003.";
    
	public String getVersion() {
	    // Returns the manifest Implementation-Version of this package, or null when the manifest
	    // has none.
	    Package p = Package.getPackage("com.valredor.connectors.WebSphereMQ");
	    return p.getImplementationVersion();
	}

	///////////////////////////////////////////////////////////////////////////
	private static final Object sessionLock = new Object();

	///////////////////////////////////////////////////////////////////////////
	protected BaseBOHandler getBOHandler()
	throws ConfigurationException
	//
	{	return boHandler;	}

	///////////////////////////////////////////////////////////////////////////
	public int init()
	//
	{
		// When the custom mappings fail, init still returns -1 but stores the map. Any custom
		// entries added before the failing attribute stay in it, because the map is changed in
		// place.
		int intReturnCode	=	super.init();

		//Get a Map of IBM MQ feedback code values to connector return status values
		Map feedbackMap = getDefaultFeedbackMap();

		//Check for custom mappings between feedback codes and
		//return status values, and add them to the default mappings
		try
		{	addCustomFeedbackMappings(feedbackMap);	}
		catch (ConfigurationException confExcpn)
		{	intReturnCode	=	-1;	}
		String traceMsg = "Mappings between feedback codes and return status values: " + feedbackMap;
		JavaConnectorUtil.traceWrite(5, traceMsg);

		//Store the Map in the BOHandler object
		((BOHandler)boHandler).feedbackMap	=	feedbackMap;

		return intReturnCode;
	}

	///////////////////////////////////////////////////////////////////////////
	//This method returns default mappings between common feedback code values
	//and return status values.

	private Map getDefaultFeedbackMap()
	//
	{
		// Each pair is {feedback code, return status}. 65536 is MQFB_APPL_FIRST and 65537..65544
		// are its offsets 1..8. 275 and 276 are MQFB_PAN and MQFB_NAN, as in parseFeedbackCode.
		// The status values are those parseReturnStatus yields, e.g. 0 for SUCCESS and -1 for
		// FAIL.
		int[][] codePairs =
			{
				{65536, 0},
				{65537, -1},
				{65538, 1},
				{65539, 2},
				{65540, -5},
				{65541, -4},
				{65542, -2},
				{65543, -7},
				{65544, -3},
				{275, 0},
				{276, -1}
			};

		// Custom mappings are put into this same map later, so a custom entry for an existing code
		// replaces the default one.
		Map thisFeedbackMap = new HashMap();
		for (int i=0; i<codePairs.length; i++)
			thisFeedbackMap.put
				(new Integer(codePairs[i][0]), new Integer(codePairs[i][1]));

		return thisFeedbackMap;
	}

	///////////////////////////////////////////////////////////////////////////
	private void addCustomFeedbackMappings(Map feedbackMap)
	throws ConfigurationException
	//
	{
		//Get name of custom mapping MO from connector property
		String strMappingMOName =
			propMgr.getProperty("FeedbackCodeMappingMO");
		// With no mapping MO configured, only the defaults apply and this is not an error.
		if (strMappingMOName == null)
			return;

		// Any bad name or value stops parsing at that attribute and surfaces as a
		// ConfigurationException.
		try
		{
			//Create mapping MO from name
			BusinessObjectInterface mappingBO =
				JavaConnectorUtil.createBusinessObject(strMappingMOName);
			// The MO is created empty, so the status names are taken from the attribute defaults
			// of its definition.
			mappingBO.setDefaultAttrValues();

			String traceMsg = "Parsing feedback MO:\n " + mappingBO.dump();
			JavaConnectorUtil.traceWrite(5, traceMsg);

			//Parse MO for mappings
			for (int attrIndex=0;
				 attrIndex<mappingBO.getAttrCount();
				 attrIndex++)
			{
				// These attributes describe the MO itself. Every other attribute name must be a
				// feedback name, and its value must be a status name.
				if (mappingBO.getAttrDesc(attrIndex).isObjectEventIdAttr() ||
				    mappingBO.getAttrDesc(attrIndex).isObjectType()        )
					continue;

				//Parse the feedback name, and convert to a feedback value,
				//using the logic of parseFeedbackCode() method
				int feedbackCode = parseFeedbackCode(mappingBO.getAttrName(attrIndex));

				//Parse the return status value, and convert to a return
				//status code, using the logic of parseReturnStatus() method
				int returnStatus =
					parseReturnStatus((String)mappingBO.getAttrValue(attrIndex));

				// If two attributes give the same code, the later attribute wins.
				feedbackMap.put(new Integer(feedbackCode),
								new Integer(returnStatus));
			}

		}
		catch (BusObjSpecNameNotFoundException e)
		{
			String[] inserts = {strMappingMOName, "FeedbackCodeMappingMO", e.toString()};
			String msg = WrapperUtil.generateAndLogMsg
				(23023, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new ConfigurationException(msg);
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			String[] inserts = {strMappingMOName, "FeedbackCodeMappingMO", e.toString()};
			String msg = WrapperUtil.generateAndLogMsg
				(23023, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new ConfigurationException(msg);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	private int parseFeedbackCode(String strFeedbackName)
	throws ConfigurationException
	//
	{
		//If the name includes "MQFB_APPL_FIRST_OFFSET_", determine
		//offset value, and add it to the value of MQFB_APPL_FIRST
		//(creating an offset feedback code)
		if (strFeedbackName.equals("MQFB_APPL_FIRST"))
			return 65536;
		else if (strFeedbackName.startsWith("MQFB_APPL_FIRST_OFFSET_"))
			return (65536 + parseOffsetValue(strFeedbackName));
		else if (strFeedbackName.equals("MQFB_NONE"))
			return 0;
		//Or if name is a standard IBM MQ feedback code, return corresponding value
		else if (strFeedbackName.equals("MQFB_PAN"))
			return 275;
		else if (strFeedbackName.equals("MQFB_NAN"))
			return 276;
		else
		{
			String[] inserts = {strFeedbackName};
			String msg = WrapperUtil.generateAndLogMsg
				(23020, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new ConfigurationException(msg);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	private int parseOffsetValue(String strFullName)
	throws ConfigurationException
	//
	{
		try
		{
			//The offset is the name part after the last underscore (text
			//following final underscore must be an integer value)
			int intIndex = strFullName.lastIndexOf("_");
			// For "MQFB_APPL_FIRST_OFFSET_3" this gives "3", so the code is 65536 + 3 = 65539. A
			// suffix that is not an integer ends up as a ConfigurationException.
			String strOffset = strFullName.substring(intIndex + 1);
			int intOffset = Integer.parseInt(strOffset);
			return intOffset;
		}
		catch (Exception e)
		{
			String[] inserts = {strFullName, e.toString()};
			String msg = WrapperUtil.generateAndLogMsg
				(23022, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new ConfigurationException(msg);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	private int parseReturnStatus(String strReturnStatus)
	throws ConfigurationException
	//
	{
		// Names must match exactly, case included. A null value matches none of them and is
		// reported as unknown.
		if ("SUCCESS".equals(strReturnStatus))
			return 0;
		else if ("VALDUPES".equals(strReturnStatus))
			return 2;
		else if ("APPRESPONSETIMEOUT".equals(strReturnStatus))
			return -2;
		else if ("BO_DOES_NOT_EXIST".equals(strReturnStatus))
			return -7;
		else if ("FAIL".equals(strReturnStatus))
			return -1;
		else if ("MULTIPLE_HITS".equals(strReturnStatus))
			return -5;
		else if ("RETRIEVEBYCONTENT_FAILED".equals(strReturnStatus))
			return -4;
		else if ("UNABLETOLOGIN".equals(strReturnStatus))
			return -3;
		else if ("VALCHANGE".equals(strReturnStatus))
			return 1;
		else
		{
			String[] inserts = {strReturnStatus};
			String msg = WrapperUtil.generateAndLogMsg
				(23021, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new ConfigurationException(msg);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	protected boolean isSyncProcess(Message jmsMsg)
	throws ConfigurationException
	//
	{
		// A reply is only synchronous when a PAN or NAN was requested and the request names a
		// reply-to destination.
		try
		{	if ((jmsMsg.propertyExists("JMS_IBM_Report_PAN") ||
				 jmsMsg.propertyExists("JMS_IBM_Report_NAN")) &&
				jmsMsg.getJMSReplyTo() != null)
				return true;
		}
		catch (JMSException jmsExcpn)
		{
			String[] inserts = new String[2];
			inserts[0] = jmsExcpn.getMessage();
			// This yields the text "null" when there is no linked exception.
			inserts[1] = "" + jmsExcpn.getLinkedException();
			String msg = WrapperUtil.generateAndLogMsg
				(21013, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new ConfigurationException(msg);
		}

		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	protected void sendReportMessage
		(Message jmsMsg, BusinessObjectInterface bo,
		 int intReturnStatus, String strMessage, String strJustHeaderFlag)
	throws ConfigurationException, UnrecoverableProcessingException
	//
	{
		WrapperUtil.traceEnter(traceID, "sendReportMessage");

		//PAN/NAN message to be created and sent
		Message pan_nanMsg = null;
		ConversionProperties repConProps = null;
		QueueSender queSender = null;

		// ConfigurationException is rethrown before the catch-all Exception handler, so it is
		// never rewrapped as unrecoverable. JMS and unsupported-class errors become configuration
		// errors. Everything else, including an unknown dataEncoding charset, becomes
		// unrecoverable.
		try
		{
			//Determine format of request message (for use in PAN/NAN)
			String strPropName = propMgr.getProperty("MessageFormatProperty");
			String strFormat = MessageUtil.getMessageFormat(jmsMsg, strPropName);

			//Determine the type of message the PAN/NAN will be
			//PAN is BytesMessage if message type is binary
			//PAN is BytesMessage if message type is text && the data encoding is specified
			//PAN is TextMessage if message type is text && the data encoding is NOT specified
			//PAN is TextMessage if no conversion properties are found for the format
			//NAN is always TextMessage.
			if (intReturnStatus < 0)
			{	if (jmsMsg.propertyExists("JMS_IBM_Report_NAN"))
					synchronized (sessionLock)
					{
						// A JMS session must not be used by several threads at once. The lock is
						// static, so this serialises all session use across every agent instance.
						pan_nanMsg = pollSession.createTextMessage();
					}
			}
			else
			{
				if (jmsMsg.propertyExists("JMS_IBM_Report_PAN"))
				{
					// Conversion properties are looked up only for a PAN. A NAN never uses them.
					repConProps = repos.getConversionProperties(strFormat,null);
					if (repConProps != null)
					{
						if (repConProps.messageType.equalsIgnoreCase("binary") ||
						   (repConProps.messageType.equalsIgnoreCase("text") && repConProps.dataEncoding != null) )
						{
							synchronized (sessionLock)
							{
								pan_nanMsg = pollSession.createBytesMessage();
							}
						}
					else
						synchronized (sessionLock)
						{
							pan_nanMsg = pollSession.createTextMessage();
						}
					}
					else
					{
						synchronized (sessionLock)
						{
							pan_nanMsg = pollSession.createTextMessage();
						}
					}
				}
			}

			//Create and send PAN/NAN message if required
			Queue replyQ = null;
			// Properties from the meta-object are applied before the fixed report properties
			// below, so a same-named meta-object property cannot override them.
			if (pan_nanMsg != null)
			{
				BusinessObjectInterface SYSJavaMsg =
					MessageUtil.getChildMetaObject(bo);
				if (SYSJavaMsg != null)
				{
					//Parse JMSProperties MO from SYSJavaMessage
					BusinessObjectInterface JMSPropsMO = null;
					try
					{JMSPropsMO = (BusinessObjectInterface)
						   SYSJavaMsg.getAttrValue("JMSProperties");}
					catch (CxObjectNoSuchAttributeException cx)
					{}
					if (JMSPropsMO != null)
						MessageUtil.parseAndSetJMSProperties(pan_nanMsg, JMSPropsMO);
				}

				//Populate correlation ID
				handleCorrelID(jmsMsg, pan_nanMsg, SYSJavaMsg);

				//Create reply Q to which message will be sent
				replyQ = getReplyQueue(jmsMsg, SYSJavaMsg);

				//Set PAN/NAN properties
				//set JMS_IBM_MsgType = MQMT_REPORT (4)
				//set the JMS_IBM_Feedback header field with
				//a value that indicates whether message is a
				//PAN (MQFB_PAN) or a NAN (MQFB_NAN)
				pan_nanMsg.setIntProperty
					("JMS_IBM_MsgType", 4);

				// Without a known request format, the report carries no format.
				if (strFormat != null)
					MessageUtil.setMessageFormat
						(pan_nanMsg, strFormat,
						 propMgr.getProperty("MessageFormatProperty"));
			}

			//If PAN message is required, set the message body to be
			//the BO flattened by the data handler
			if (intReturnStatus >= 0)
			{
				//If a PAN is required
				if (jmsMsg.propertyExists("JMS_IBM_Report_PAN"))
				{
					pan_nanMsg.setIntProperty
						("JMS_IBM_Feedback", 275);

					//Populate PAN message body with flattened BO,
					//only if user hasn't specified header-only PAN
					//and conversion properties exist for the format
					if (repConProps != null && (strJustHeaderFlag.equalsIgnoreCase("false") ||	strJustHeaderFlag.equals("")))
					{
						DataHandler userDataHandler =  null;

						try
						{	userDataHandler = BaseConnectorAgent.createDataHandler(repConProps);	}
						catch (Exception e)
						{
							String[] inserts =
								{repConProps.dataHandlerClassName,
								 repConProps.dataHandlerMimeType,
								 repConProps.dataHandlerConfigMOName,
								 e.getMessage()
								 };
							String msg = WrapperUtil.generateAndLogMsg
								(23001, 6,
                                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
							throw new ConfigurationException(msg);
						}

						if (repConProps.messageType.equalsIgnoreCase("binary"))
								MessageUtil.setMessageBody(pan_nanMsg, userDataHandler.getStreamFromBO(bo, null) );
						else if (repConProps.messageType.equalsIgnoreCase("text") && repConProps.dataEncoding != null)
							{
								String panBody = userDataHandler.getStringFromBO(bo, null);
								// With an explicit encoding, the text is sent as bytes in that
								// charset. This matches the BytesMessage chosen above for this
								// case.
								MessageUtil.setMessageBody(pan_nanMsg, new ByteArrayInputStream(panBody.getBytes(repConProps.dataEncoding)) );
							}
						else
							MessageUtil.setMessageBody(pan_nanMsg, userDataHandler.getStringFromBO(bo, null) );
					}

					synchronized (sessionLock)
					{
						queSender = ((QueueSession)pollSession).createSender(replyQ);
						// Priority 4 is the JMS default, and a time-to-live of 0 means the report
						// never expires. A new sender is created for each report and closed below.
						queSender.send(pan_nanMsg, DeliveryMode.PERSISTENT, 4, 0);
					}

				}
			}
			//Or if a NAN is required
			else
			{
				if (jmsMsg.propertyExists("JMS_IBM_Report_NAN"))
				{
					pan_nanMsg.setIntProperty
						("JMS_IBM_Feedback", 276);

					//Set body of NAN message to be the error message
					MessageUtil.setMessageBody(pan_nanMsg, strMessage);

					synchronized (sessionLock)
					{
						queSender = ((QueueSession)pollSession).createSender(replyQ);
						queSender.send(pan_nanMsg, DeliveryMode.PERSISTENT, 4, 0);
					}
				}
			}

			//Close sender without destroying session
			if (queSender != null)
			{	queSender.close();	queSender = null;	}

		}
		catch (ConfigurationException confExcpn)
		//Throw exceptions when configuration error is found
		{	throw confExcpn;	}
		catch (MessageProcessingException msgProcExcpn)
		{
			String[] inserts =
				new String[2];
			inserts[0] = msgProcExcpn.getMessage();
			inserts[1] = "";
			String msg = WrapperUtil.generateAndLogMsg
				(27014, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new UnrecoverableProcessingException(msg);
		}
		catch (UnsupportedMessageClassException usmcExcpn)
		{
			String[] inserts =
				new String[2];
			inserts[0] = usmcExcpn.getMessage();
			inserts[1] = "";
			String msg = WrapperUtil.generateAndLogMsg
				(27014, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new ConfigurationException(msg);
		}
		catch (JMSException jmsExcpn)
		{
			String[] inserts =
				new String[2];
			inserts[0] = jmsExcpn.getMessage();
			inserts[1] = "" + jmsExcpn.getLinkedException();
			String msg = WrapperUtil.generateAndLogMsg
				(27014, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new ConfigurationException(msg);
		}
		catch (Exception e)
		//Any other exception is reported as unrecoverable
		{
			String[] inserts = new String[2];
			inserts[0] = e.getMessage();
			inserts[1] = "";
			String msg = WrapperUtil.generateAndLogMsg
				(27014, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new UnrecoverableProcessingException(msg);
		}
		finally
		{
			if (queSender != null)
			{
				try
				{	queSender.close();	}
				catch (JMSException closeExcpn)
				{}
			}
		}
		// This line is reached only on normal return. Thrown exceptions skip it.
		WrapperUtil.traceExit(traceID, "sendReportMessage");
	}

	///////////////////////////////////////////////////////////////////////////
	private Queue getReplyQueue(Message jmsMsg, BusinessObjectInterface SYSJavaMsg)
	throws JMSException
	//
	{
		Queue replyQ = null;
		String strReplyQName = null;

		//Read reply queue name from the meta-object, if any
		if(SYSJavaMsg != null)
		{
			try
			{
				strReplyQName = (String)SYSJavaMsg.getAttrValue("ReplyToQueue");
			}
			catch (CxObjectNoSuchAttributeException cx)
			{}
		}

		//If a PAN/NAN reply queue was specified, use it
		if (strReplyQName != null && !strReplyQName.equalsIgnoreCase(""))
		{
			synchronized (sessionLock)
			{	replyQ = ((QueueSession)pollSession).createQueue(strReplyQName);	}
		}
		//Otherwise use reply Q specified in JMS message
		else
		{
			//Append 'targetClient=1' to name of reply queue
			replyQ = (Queue)jmsMsg.getJMSReplyTo();
			// In IBM MQ's queue URI syntax, targetClient=1 marks the receiver as a non-JMS
			// application, so no JMS header is added to the report.
			String strReplyQName2 = replyQ.getQueueName() + "?targetClient=1";
			synchronized (sessionLock)
			{	replyQ = ((QueueSession)pollSession).createQueue(strReplyQName2);	}
		}
		return replyQ;
	}

	///////////////////////////////////////////////////////////////////////////
	private void handleCorrelID(Message jmsMsg, Message pan_nanMsg, BusinessObjectInterface SYSJavaMsg)
	throws ConfigurationException
	//
	{
		//Set the correlation ID of the reply message
		String strReplyCorrelId = null;
		try
		{
			// Precedence: a missing attribute or an Ignore value falls back to setCorrelationID. A
			// Blank value leaves the correlation ID unset. Any other value is copied as is.
			if (SYSJavaMsg!=null)
			{
				try
				{
					strReplyCorrelId = (String)SYSJavaMsg.getAttrValue("CorrelationID");
				}
				catch (CxObjectNoSuchAttributeException cx)
				{
					setCorrelationID(jmsMsg, pan_nanMsg);
					return;
				}

				// Ignore is checked before Blank, so an Ignore value is never treated as Blank.
				if ( SYSJavaMsg.isIgnore("CorrelationID"))
					setCorrelationID(jmsMsg, pan_nanMsg);
				else if ( SYSJavaMsg.isBlank("CorrelationID"))
				{
					String traceMsg = "Not setting the Correlation ID" +
							   "on the report message since the value for 'CorrelationID' is a CxBlank in the response message.";
					JavaConnectorUtil.traceWrite(5, traceMsg);
				}
				else
					pan_nanMsg.setJMSCorrelationID(strReplyCorrelId);
			}

			else
			{
				setCorrelationID(jmsMsg, pan_nanMsg);
			}
		}
		catch (JMSException jmsExcpn)
		{
			String[] inserts =
				{jmsExcpn.getMessage()};
			String msg = WrapperUtil.generateAndLogMsg
				(21019, 6,
                 JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, inserts);
			throw new ConfigurationException(msg);
		}

	}

	///////////////////////////////////////////////////////////////////////////
	private void setCorrelationID(Message jmsMsg, Message pan_nanMsg)
	throws JMSException
	//
	{
		//If user wants original CorrelID of request in PAN/NAN
		//copy the WBIAC value if present, otherwise the
		//correlation ID of the request
		if (jmsMsg.propertyExists("JMS_IBM_Report_Pass_Correl_ID"))
		{
			// With Pass_Correl_ID set, WBIAC takes priority over the request's own correlation ID.
			// Without it, WBIAM takes priority over the request's message ID.
			if (jmsMsg.propertyExists("WBIAC"))
				pan_nanMsg.setJMSCorrelationID
					(jmsMsg.getStringProperty("WBIAC"));
			else
				pan_nanMsg.setJMSCorrelationID
					(jmsMsg.getJMSCorrelationID());
		}
		//If the request carries a WBIAM value,
		//set correl ID of PAN/NAN to be WBIAM value
		else if (jmsMsg.propertyExists("WBIAM"))
			pan_nanMsg.setJMSCorrelationID(jmsMsg.getStringProperty("WBIAM"));
		//Otherwise set CorrelID of PAN/NAN
		//to be MsgID of request
		else
			pan_nanMsg.setJMSCorrelationID(jmsMsg.getJMSMessageID());
	}

	/**
	 * The casts need propMgr and connMgr to already hold the PropertyManager and
	 * QueueConnectionManager built by the methods below. init relies on boHandler being a
	 * BOHandler.
	 */
	protected void initializeBaseBOHandler() throws ConfigurationException {
		boHandler     = new BOHandler((QueueConnectionManager) connMgr ,  repos, (PropertyManager) propMgr);

	}

	protected void initializeBaseConnectionManager() throws ConfigurationException {
		connMgr       = new QueueConnectionManager((PropertyManager) propMgr );

	}

	protected void initializeBasePropertyManager() {
		propMgr       = new PropertyManager();

	}



}	//End of class com.valredor.connectors.WebSphereMQ.ConnectorAgent

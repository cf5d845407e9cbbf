package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnsupportedMessageClassException;
import com.valredor.connectors.JMS.datahandlercache.DataHandlerCache;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MessageUtil {
	static String traceID = "MessageUtil";

	public static final String COPYRIGHT =
		"(C) Copyright IBM Corp. 1997, 2003.";

	/** An object message body is read only as what the data handler takes: a String or a byte array. */
	static final ObjectInputFilter OBJECT_BODY_FILTER =
		ObjectInputFilter.Config.createFilter("java.lang.String;!*");

	private MessageUtil() {
	}

	/**
	 * Fills in the BO from the DataHandler
	 * The Message/String format has to match the DataHandler
	 */
	public static BusinessObjectInterface fillInBO(
		BusinessObjectInterface boi,
		DataHandler dataHandler,
		Message message,
		ConversionProperties conversionProperties)
		throws
			MessageProcessingException,
			UnrecoverableProcessingException,
			UnsupportedMessageClassException {
		// Extract the data as String or as byte array
		String stringData = null;
		byte[] bdata = null;
		boolean binary = false;
		boolean objData = false;
		StringBuffer logBuf = new StringBuffer();

		if (conversionProperties.messageType.equalsIgnoreCase("object")) {
			// The message body is a serialized Java object
			objData = true;
			bdata = getMessageBodyBytes(message, null);
		} else if (conversionProperties.messageType.equalsIgnoreCase("binary")) {
			binary = true;
			bdata =
				getMessageBodyBytes(
					message,
					conversionProperties.dataEncoding);
		} else {
			// Any other message type is read as a string
			stringData =
				getMessageBody(
					message,
					conversionProperties.dataEncoding);
		}
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			JavaConnectorUtil.traceWrite(
				5,
				traceID
					+ ": Retrieved content of polled message "
					+ WrapperUtil.describe(message)
					+ ":"
					+ "\n"
					+ stringData);
		}

		try {
			if (objData) {
				InputStream bistream = null;
				// Take the data contained in the array of bytes (bdata) and
				// wrap it in a input/object stream as appropriate
				bistream = new ByteArrayInputStream(bdata);
				ObjectInputStream oistream = new ObjectInputStream(bistream);
				oistream.setObjectInputFilter(OBJECT_BODY_FILTER);
				// Use the data in the ObjectInputStream (oistream) to 
				// initialize the BO passed in as the first argument
				if (boi != null) {
					dataHandler.getBO(oistream, boi, null);
				} else {
					// get a new BO
					boi = dataHandler.getBO(oistream, null);
				}
			}
			// Take the data contained in the array of bytes (bdata) and
			// wrap it in a input/object stream as appropriate
			else if (binary) {
				InputStream istream = null;
				istream = new ByteArrayInputStream(bdata);
				// Use the data in the InputStream(istream) to 
				// initialize the BO passed in as the first argument
				if (boi != null) {
					dataHandler.getBO(istream, boi, null);
				} else {
					// get a new BO
					boi = dataHandler.getBO(istream, null);
				}
			} else {
				// The content was read as a string.
				// Use the data contained in string (stringData) to
				// initialize the BO passed in as the first argument
				if (boi != null) {
					dataHandler.getBO(stringData, boi, null);
				} else {
					// get a new BO
					boi = dataHandler.getBO(stringData, null);
				}
			}
			// Trace the fact that the message has been converted successfully into a BO
			if (JavaConnectorUtil.isTraceEnabled(3)) {
				logBuf.setLength(0);
				logBuf
					.append(traceID)
					.append(": Converted content of message ")
					.append(WrapperUtil.describe(message))
					.append(" to business object ")
					.append(WrapperUtil.describe(boi))
					.append(" using data handler ")
					.append(dataHandler.getClass().getName())
					.append(".");
				JavaConnectorUtil.traceWrite(
					3,
					logBuf.toString());
			}
			if (JavaConnectorUtil.isTraceEnabled(5)) {
				logBuf.setLength(0);
				logBuf
					.append(traceID)
					.append(": Converted content of message ")
					.append(WrapperUtil.describe(message))
					.append(" to business object ")
					.append(boi.dump());
				JavaConnectorUtil.traceWrite(
					5,
					logBuf.toString());
			}
			return boi;
		} catch (Exception e) {
			String errText =
				WrapperUtil.generateAndLogMsg(
					25000,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						dataHandler.getClass().getName(),
						WrapperUtil.describe(message),
						boi != null ? boi.getName() : "(any)",
						e.getClass().getName() + ":" + e.getMessage()});
			throw new MessageProcessingException(errText);
		}
	}

	/**
	 * Creates the child meta object of the business object, fills it in
	 * from the JMS header fields and properties of the message and sets
	 * it into the business object.
	 *
	 * The attribute holding the child meta object is named by the
	 * cw_mo_conn key in the application specific text of the business
	 * object. Without such a key nothing is done.
	 *
	 * @param boi business object that receives the child meta object
	 * @param message message the values are taken from
	 * @param inputDestination name of the destination the message was read from
	 * @param inputFormat property (or JMSType) that carries the message format
	 * @exception ConfigurationException,UnrecoverableProcessingException
	 */
	public static void populateChildMO(
		BusinessObjectInterface boi,
		Message message,
		String inputDestination,
		String inputFormat)
		throws ConfigurationException, UnrecoverableProcessingException {

		WrapperUtil.traceEnter(
			traceID,
			"populateChildMO for business object  " + boi.getName());

		// Create the Child MO bo we are going to populate
		BusinessObjectInterface childBoi = createChildMetaObject(boi);
		if (childBoi == null) {
			//Return if child meta object not specified
			return;
		}

		// Map the JMS Header information into the child Meta Object. 
		String name = "";
		int attrCount = childBoi.getAttrCount();
		CxObjectAttr cxAttribute = null;
		String typeName = null;

		//Loop over all the attributes in the Child MO and assign values to them
		for (int ii = 0; ii < attrCount; ii++) {
			try {
				//Get the name of the attribute we are mapping
				name = childBoi.getAttrName(ii);
			} catch (CxObjectNoSuchAttributeException cxoe) {} //Should Never see this
			try {

				if (name.equalsIgnoreCase("CorrelationID")) {

					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIAC");

					if (origValue != null) {
						//we have an original value
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							message.getJMSCorrelationID());
					}
				} // Reply To Destination/Reply To Queue
				else if (
					name.equalsIgnoreCase("ReplyToDestination")
						|| name.equalsIgnoreCase("ReplyToQueue")) {

					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIAR");

					if (origValue != null) {
						//we have an original value
						childBoi.setAttrValue(name, origValue);
					} else {
						Destination dest = message.getJMSReplyTo();
						if (dest != null) {
							childBoi.setAttrValue(
								name,
								WrapperUtil.getDestinationName(dest));
						}
					}
				} else if (name.equalsIgnoreCase("DeliveryMode")) {

					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIAD");

					if (origValue != null) {
						//we have an original value
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							Integer.toString(message.getJMSDeliveryMode()));
					}
				} else if (name.equalsIgnoreCase("Priority")) {

					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIAP");

					if (origValue != null) {
						//we have an original value
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							Integer.toString(message.getJMSPriority()));
					}
				} else if (name.equalsIgnoreCase("Destination")) {

					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIADe");

					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);

					} else {
						childBoi.setAttrValue(
							name,
							WrapperUtil.getDestinationName(
								message.getJMSDestination()));
					}
				} else if (name.equalsIgnoreCase("Expiration")) {
					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIAE");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							Long.toString(message.getJMSExpiration()));
					}
				} else if (name.equalsIgnoreCase("MessageID")) {

					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIAM");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(name, message.getJMSMessageID());
					}
				} else if (name.equalsIgnoreCase("Redelivered")) {

					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIARe");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							new Boolean(message.getJMSRedelivered()).toString());
					}
				} else if (name.equalsIgnoreCase("TimeStamp")) {
					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIAT");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							Long.toString(message.getJMSTimestamp()));
					}
				} else if (name.equalsIgnoreCase("Type")) {
					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIATy");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(name, message.getJMSType());
					}
				} else if (name.equalsIgnoreCase("UserID")) {
					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIA_JMSXUserID");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							message.getStringProperty("JMSXUserID"));
					}

				} else if (
					name.equalsIgnoreCase("AppID")) {
					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIA_JMSXAppID");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							message.getStringProperty("JMSXAppID"));
					}

				} else if (name.equalsIgnoreCase("DeliveryCount")) {
					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty(
							"WBIA_JMSXDeliveryCount");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							message.getStringProperty(
								"JMSXDeliveryCount"));
					}

				} else if (name.equalsIgnoreCase("GroupID")) {
					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIA_JMSXGroupID");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							message.getStringProperty(
								"JMSXGroupID"));
					}
				} else if (name.equalsIgnoreCase("GroupSeq")) {
					//First check our string reference to see if its there
					String origValue =
						message.getStringProperty("WBIA_JMSXGroupSeq");
					if (origValue != null) {
						childBoi.setAttrValue(name, origValue);
					} else {
						childBoi.setAttrValue(
							name,
							message.getStringProperty(
								"JMSXGroupSeq"));
					}
				} else if (name.equalsIgnoreCase("JMSProperties")) {
					// Create a new object attribute to store the JMS User defined Properties in
					cxAttribute = childBoi.getAttrDesc(name);
					typeName = cxAttribute.getTypeName();
					if (cxAttribute.isObjectType()) {
						BusinessObjectInterface jmspBoi =
							JavaConnectorUtil.createBusinessObject(typeName);
						if (jmspBoi != null) {
							// The jmspBoi is now populated with the user defined JMS
							// Properties by 'setChildJMSProperties'
							setChildJMSProperties(jmspBoi, message);
							//  Set this populated object attribute into the business object
							childBoi.setAttrValue(name, jmspBoi);
						}
					} else {
						String errseq =
							WrapperUtil.generateAndLogMsg(
								23020,
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { childBoi.getName()});
						throw new ConfigurationException(errseq);
					}
				}

				else if (name.equalsIgnoreCase("InputFormat")) {
					//retrieve the input format and set the attribute
					// in this case we are only concerned by the property
					// that is used for the format, except for JMSType.
					String inputFormatValue =
						getMessageFormat(message, inputFormat);
					childBoi.setAttrValue(name, inputFormatValue);
				} else if (
					name.equalsIgnoreCase("InputDestination")
						|| name.equalsIgnoreCase(
							"InputQueue")) {
					if (inputDestination != null) {
						childBoi.setAttrValue(name, inputDestination);
					}
				}

			} catch (CxObjectNoSuchAttributeException cxoe) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						23017,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { name, childBoi.getName(), cxoe.getMessage()});
				throw new ConfigurationException(errseq);
			} catch (CxObjectInvalidAttrException cxoia) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						23017,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { name, childBoi.getName(), cxoia.getMessage()});
				throw new ConfigurationException(errseq);
			} catch (BusObjSpecNameNotFoundException e) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						21007,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { typeName });
				throw new ConfigurationException(errseq);
			} catch (JMSException jms) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						26003,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { name, jms.getMessage(), "" });
				throw new UnrecoverableProcessingException(errseq);

			} catch (MessageProcessingException mpe) {
				throw new UnrecoverableProcessingException(mpe.getMessage());
			}
		}

		// Set the child object into the business object. The
		// business object was passed into this method but is modified
		// from within it, so we don't ned to re-assign
		int childIndex = -1;
		try {
			childIndex = getChildMOIndex(boi);
			boi.setAttrValue(childIndex, childBoi);
		} catch (CxObjectInvalidAttrException cxoia) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					23017,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						"" + childIndex,
						boi.getName(),
						childBoi.getName(),
						cxoia.getMessage()});
			throw new ConfigurationException(errseq);
		} catch (CxObjectNoSuchAttributeException cxoe) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					23017,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						"" + childIndex,
						boi.getName(),
						childBoi.getName(),
						cxoe.getMessage()});
			throw new ConfigurationException(errseq);
		}

		WrapperUtil.traceExit(
			traceID,
			"populateChildMO for business object  " + boi.getName());

	}

	/**
	 * Create a child meta Object. The attribute holding it is
	 * named by the cw_mo_conn key in the business object's
	 * application specific text. */
	protected static BusinessObjectInterface createChildMetaObject(BusinessObjectInterface boi)
		throws ConfigurationException {

		WrapperUtil.traceEnter(
			traceID,
			"Create Child MetaObject from BusinessObject "
				+ WrapperUtil.describe(boi));
		BusinessObjectInterface childBo = null;
		int attrnr = -1;
		int childMOIndex = getChildMOIndex(boi);

		if (childMOIndex >= 0) {
			try {
				childBo =
					(BusinessObjectInterface) boi.makeNewAttrObject(
						childMOIndex);
				if (childBo == null) {
					// Unexpectedly, the child object was not created
					String errseq =
						WrapperUtil.generateAndLogMsg(
							23013,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {
								Integer.toString(childMOIndex),
								boi.getName()});
					throw new ConfigurationException(errseq);
				}
			} catch (CxObjectNoSuchAttributeException cxonsae) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						23011,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {
							"" + childMOIndex,
							boi.getName(),
							cxonsae.getMessage()});
				throw new ConfigurationException(errseq);
			}
		} else {
			JavaConnectorUtil.traceWrite(
				5,
				traceID + ": No Dynamic Meta Object Specified");
		}
		WrapperUtil.traceExit(
			traceID,
			"Create Child MetaObject from BusinessObject "
				+ WrapperUtil.describe(boi));
		return childBo;
	}

	protected static int getChildMOIndex(BusinessObjectInterface boi)
		throws ConfigurationException {

		WrapperUtil.traceEnter(
			traceID,
			"get Child MetaObject Index from BusinessObject "
				+ WrapperUtil.describe(boi));

		int attrnr = -1;
		String appText = boi.getAppText();
		String token = null;

		// Loop over all of the tokens in the AppText; the last cw_mo_conn key wins
		StringTokenizer tokenList = new StringTokenizer(appText, ";");
		while (tokenList.hasMoreTokens()) {
			token = tokenList.nextToken();
			String key = null;
			String value = null;
			int index = token.indexOf("=");
			try {
				key = token.substring(0, index).trim();
				value = token.substring(index + 1).trim();
			} catch (Exception e) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						23010,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { token, boi.getName(), "=" });
				throw new ConfigurationException(errseq);
			}
			if (key.startsWith("cw_mo_conn")) {
				if (value != null) {
					try {
						attrnr = boi.getAttributeIndex(value);
					} catch (CxObjectNoSuchAttributeException cxoe) {
						String errseq =
							WrapperUtil.generateAndLogMsg(
								23011,
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] {
									value,
									boi.getName(),
									cxoe.getMessage()});
						throw new ConfigurationException(errseq);
					}
				}
			}
		}
		WrapperUtil.traceExit(
			traceID,
			"get Child MetaObject Index from BusinessObject "
				+ WrapperUtil.describe(boi));
		return attrnr;

	}

	public static BusinessObjectInterface getChildMetaObject(BusinessObjectInterface boi)
		throws ConfigurationException {

		WrapperUtil.traceEnter(
			traceID,
			"get Child MetaObject from BusinessObject "
				+ WrapperUtil.describe(boi));
		BusinessObjectInterface childBo = null;
		int attrnr = -1;
		int childMOIndex = getChildMOIndex(boi);
		if (childMOIndex >= 0) {
			try {
				childBo =
					(BusinessObjectInterface) boi.getAttrValue(childMOIndex);
			} catch (CxObjectNoSuchAttributeException cxonsae) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						23011,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {
							Integer.toString(childMOIndex),
							boi.getName(),
							cxonsae.getMessage()});
				throw new ConfigurationException(errseq);
			}
		} else {
			JavaConnectorUtil.traceWrite(
				5,
				traceID + "No Dynamic Meta Object Specified");
		}
		WrapperUtil.traceExit(
			traceID,
			"get Child MetaObject from BusinessObject "
				+ WrapperUtil.describe(boi));
		return childBo;
	}

	/**
	 * For debugging: returns the header fields and properties
	 * of a message as a String.
	 */
	public static String dumpMessage(Message message) {
		StringBuffer msgBuf = new StringBuffer();
		String mnam = message.getClass().getName();
		try {
			msgBuf.append(mnam);
			msgBuf.append("\n Message Type:  ").append(message.getJMSType());
			msgBuf.append("\n Message ID:  ").append(message.getJMSMessageID());
			msgBuf.append("\n  Correlation ID:  ").append(
				message.getJMSCorrelationID());
			msgBuf.append("\n  Destination:  ").append(
				message.getJMSDestination());
			msgBuf.append("\n  Delivery Mode:  ").append(
				message.getJMSDeliveryMode());
			msgBuf.append("\n  Expiration:  ").append(
				message.getJMSExpiration());
			msgBuf.append("\n  Timestamp:  ").append(
				message.getJMSTimestamp());
			msgBuf.append("\n  Reply To:  ").append(
				message.getJMSReplyTo());
			msgBuf.append("\n  Redelivered:  ").append(
				message.getJMSRedelivered());
			msgBuf.append("\n  Expiration:  ").append(
				message.getJMSExpiration());
			msgBuf.append("\n  Priority:  ").append(
				message.getJMSPriority());

			msgBuf.append("\n  Additional Properties: ");
			Enumeration properties = message.getPropertyNames();
			while (properties.hasMoreElements()) {
				String propName = properties.nextElement().toString();
				msgBuf.append("\n    ").append(propName).append(" = ").append(
					message.getStringProperty(propName));
			}
		} catch (NullPointerException npe) {
			CWConnectorUtil.printStackTrace(npe);
			msgBuf.append("\n A null pointer was encountered.");
		} catch (JMSException jms) {
			CWConnectorUtil.printStackTrace(jms);
			msgBuf.append(
				"\n An error was reported by the JMS provider: ").append(
				jms.getMessage()).append(
				"" + jms.getLinkedException());
		}

		return msgBuf.toString();
	}

	/**
	 *  Returns the content of the message's property specified as 
	 *  formatType as a String. A formatType of "JMSType" returns
	 *  the JMSType header field.
	 */
	public static String getMessageFormat(
		Message message,
		String formatType)
		throws MessageProcessingException {

		String format = null;
		try {
			if (formatType == null)
				return null;
			if (formatType.equals("JMSType")) {
				format = message.getJMSType();
			} else if (message.propertyExists(formatType)) {
				format = message.getStringProperty(formatType);
			}
		} catch (JMSException jms) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					26003,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						format,
						jms.getMessage(),
				"" + jms.getLinkedException()});
			throw new MessageProcessingException(errseq);
		}
		if (format != null) {
			format = format.trim();
		}
		return format;
	}

	protected static void setChildJMSProperties(
		BusinessObjectInterface boi,
		Message message)
		throws ConfigurationException, MessageProcessingException {

		WrapperUtil.traceEnter(
			traceID,
			"setChildJMSProperties for business object " + boi.getName());

		int attrCount = boi.getAttrCount();
		CxObjectAttr cxa = null;
		for (int ii = 0; ii < attrCount; ii++) {
			// Name & Type
			String propertyName = null;
			String propertyType = null;

			try {
				//Get the attribute description
				cxa = boi.getAttrDesc(ii);
			} catch (CxObjectNoSuchAttributeException cxsaa) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						23015,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {
							Integer.toString(ii),
							boi.getName(),
							cxsaa.getMessage()});
				throw new ConfigurationException(errseq);
			}

			// We must skip over the ObjectEventID attribute, that one is not
			// part of the JMS Message but is already part of the BO
			if (!cxa.isObjectEventIdAttr()) { //Use only non-event attribute

				//Get the App Text for each attr of the child meta object
				String childMOAttrAppText = cxa.getAppText();

				// Loop over the tokens in the child objects app text.
				StringTokenizer tokenList =
					new StringTokenizer(childMOAttrAppText, ";");
				String token = null;

				while (tokenList.hasMoreTokens()) {
					token = tokenList.nextToken();
					String key = null;
					String value = null;
					int index = token.indexOf("=");
					try {
						key = token.substring(0, index).trim();
						value = token.substring(index + 1).trim();
					} catch (Exception e) {
						String errseq =
							WrapperUtil.generateAndLogMsg(
								23010,
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { token, boi.getName(), "=" });
						throw new ConfigurationException(errseq);
					}
					boolean hasKey = key.equalsIgnoreCase("Name");
					boolean hasType = key.equalsIgnoreCase("Type");
					if (hasKey) {
						propertyName = value;
					} else {
						// Not a "name" value pair, so it has to be
						// a "type" value pair
						if (hasType) {
							propertyType = value;
						} else {
							String errseq =
								WrapperUtil.generateAndLogMsg(
									23016,
									6,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] {key, cxa.getName() });
							throw new ConfigurationException(errseq);
						}
					}
				}
				setChildAttrProperty(
					boi,
					message,
					propertyName,
					propertyType,
					ii);
			}
		}
		WrapperUtil.traceExit(
			traceID,
			"setChildJMSProperties for business object  " + boi.getName());
	}

	protected static void setChildAttrProperty(
		BusinessObjectInterface boi,
		Message message,
		String name,
		String attrType,
		int ii)
		throws ConfigurationException, MessageProcessingException {

		String value = null;
		StringBuffer buf = new StringBuffer();
		try {
			try {
				// First check whether the property was stored with the WBIA_ prefix
				value =
					message.getStringProperty(
						"WBIA_" + name );
				if (value == null)
						value = message.getStringProperty(name);
			} catch (NumberFormatException n) {
				//Message can't be read
				CWConnectorUtil.printStackTrace(n);
				if (JavaConnectorUtil.isTraceEnabled(5)) {
					buf.setLength(0);
					buf
						.append(traceID)
						.append("Unable to read the message property \"")
						.append(name)
						.append("\".");
					JavaConnectorUtil.traceWrite(
						5,
						buf.toString());
				}
				boi.setAttrValue(ii, JavaConnectorUtil.getBlankValue());
			} catch (NullPointerException n) {
				//Message can't be read
				CWConnectorUtil.printStackTrace(n);
				if (JavaConnectorUtil.isTraceEnabled(5)) {
					buf.setLength(0);
					buf
						.append(traceID)
						.append("Unable to read the message property \"")
						.append(name)
						.append("\".");
					JavaConnectorUtil.traceWrite(
						5,
						buf.toString());
				}
				boi.setAttrValue(ii, JavaConnectorUtil.getBlankValue());
			}

			if (value == null) {
				value = JavaConnectorUtil.getBlankValue();
			}

			boi.setAttrValue(ii, value);
		} catch (JMSException jms) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					26003,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { name, jms.getMessage(), "" });
			throw new MessageProcessingException(errseq);
		} catch (CxObjectInvalidAttrException cxseia) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					23017,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						name,
						boi.getName(),
						value,
						cxseia.getMessage()});
			throw new ConfigurationException(errseq);
		} catch (CxObjectNoSuchAttributeException cxssa) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					23017,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						name,
						boi.getName(),
						value,
						cxssa.getMessage()});
			throw new ConfigurationException(errseq);
		}
		return;
	}

	public static String getMessageBody(
		Message message,
		String dataEncoding)
		throws
			MessageProcessingException,
			UnrecoverableProcessingException,
			UnsupportedMessageClassException {
		WrapperUtil.traceEnter(
			traceID,
			"getMessageBody for message " + WrapperUtil.describe(message));
		String stringMessage = new String();
		ObjectOutputStream oostream = null;
		try {
			if (message instanceof ObjectMessage) {
				ObjectMessage msgObj = (ObjectMessage) message;
				Serializable bodyObj = msgObj.getObject();
				byte[] abIn = null; //bytes to create in-memory stream
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					oostream = new ObjectOutputStream(out);
					oostream.writeObject(bodyObj);
					abIn = out.toByteArray();
					if (oostream != null) {
						oostream.flush();
					}
				} catch (NullPointerException ne) {
					return null;
				}
				stringMessage = new String(abIn);

				// Reset this message so it can be read again
				msgObj.clearBody();
				msgObj.setObject(bodyObj);

			} else if (message instanceof BytesMessage) {
				BytesMessage msgBytes = (BytesMessage) message;
				byte[] buffer = new byte[1024];
				int nRead = 0;
				try {
					ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
					while ((nRead =
						msgBytes.readBytes(buffer)) >= 0) {
						bodyOut.write(buffer, 0, nRead);
					}
					// Convert the bytes to a String, using dataEncoding if given
					if (dataEncoding != null) {
						stringMessage
							= new String(
								bodyOut.toByteArray(),
								dataEncoding);
					} else {
						stringMessage = new String(bodyOut.toByteArray());
					}
				} catch (NullPointerException ne) {
					CWConnectorUtil.printStackTrace(ne);
					return "";
				}

				// Reset msgBytes so it may be read again
				msgBytes.reset();

			} else if (message instanceof TextMessage) {
				stringMessage = ((TextMessage) message).getText();
			} else {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						26006,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { message.getClass().getName()});
				throw new UnsupportedMessageClassException(errseq);
			}
		} catch (JMSException jms) {
			WrapperUtil.generateAndLogMsg(
				27010,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] {
					WrapperUtil.describe(message),
					jms.getMessage(),
					"" + jms.getLinkedException()});
			throw new MessageProcessingException();
		} catch (UnsupportedMessageClassException umce) {
			//	We already wrote the error to the log file
			CWConnectorUtil.printStackTrace(umce);
			throw (umce);
		} catch (Exception e) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					27011,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						WrapperUtil.describe(message),
						e.getClass().getName() + ":" + e.getMessage()});
			throw new UnrecoverableProcessingException(errseq);
		}
		if (stringMessage != null) {
			WrapperUtil.traceExit(
				traceID,
				"getMessageBody for message "
					+ WrapperUtil.describe(message),
				stringMessage);
			return stringMessage;
		} else
			WrapperUtil.traceExit(
				traceID,
				"getMessageBody for message "
					+ WrapperUtil.describe(message),
				" ");
		return "";
	}

	public static byte[] getMessageBodyBytes(
		Message message,
		String dataEncoding)
		throws
			MessageProcessingException,
			UnrecoverableProcessingException,
			UnsupportedMessageClassException {
		WrapperUtil.traceEnter(
			traceID,
			"getMessageBodyAsbyteArray for message "
				+ WrapperUtil.describe(message));

		ObjectOutputStream oostream = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String stringMessage = null;
		byte[] abOut = null;

		try {
			if (message instanceof ObjectMessage) {
				ObjectMessage msgObj = (ObjectMessage) message;
				Serializable bodyObj = msgObj.getObject();
				try {
					ByteArrayOutputStream msgOut =
						new ByteArrayOutputStream();
					oostream = new ObjectOutputStream(msgOut);
					oostream.writeObject(bodyObj);
					abOut = msgOut.toByteArray();
					if (oostream != null) {
						oostream.flush();
					}
				} catch (NullPointerException ne) {
					return null;
				}
				// Reset this message so it can be read again
				msgObj.clearBody();
				msgObj.setObject(bodyObj);
			} else if (message instanceof BytesMessage) {
				BytesMessage msgBytes = (BytesMessage) message;
				byte[] buffer = new byte[1024];
				int nRead = 0;
				try {
					while ((nRead =
						msgBytes.readBytes(buffer)) >= 0) {
						out.write(buffer, 0, nRead);
					}
				} catch (NullPointerException ne) {
					return null;
				}
				abOut = out.toByteArray();
				// Reset msgBytes so it may be read again
				msgBytes.reset();
			} else if (message instanceof TextMessage) {
				String text = ((TextMessage) message).getText();
				if (text != null) {
					if ((dataEncoding == null)
						|| (dataEncoding.trim().length() == 0)) {
						abOut = text.getBytes();
					} else {
						abOut = text.getBytes(dataEncoding);
					}
				}
			} else {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						26006,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { message.getClass().getName()});
				throw new UnsupportedMessageClassException(errseq);
			}
		} catch (JMSException jms) {

			WrapperUtil.generateAndLogMsg(
				27010,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] {
					WrapperUtil.describe(message),
					jms.getMessage(),
					"" + jms.getLinkedException()});
			throw new MessageProcessingException();
		} catch (Exception e) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					27011,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						WrapperUtil.describe(message),
						e.getClass().getName()
							+ ":"
							+ e.getMessage()});
			throw new UnrecoverableProcessingException(errseq);
		}

		// convert the byte array to string (for the logging)
		if (abOut != null && JavaConnectorUtil.isTraceEnabled(5))
		    stringMessage =
			MessageUtil.convertbytesToString(abOut, dataEncoding);

		WrapperUtil.traceExit(
			traceID,
			"getMessageBodyAsbyteArray for message "
				+ WrapperUtil.describe(message),
			stringMessage);
		return abOut;

	}

	/*
	* convert the a string out of an array of bytes
	* if any the parm dataEncoding, it is used to convert the string
	* out of the bytes
	*/
	public static String convertbytesToString(
		byte[] abOut,
		String dataEncoding) {
		WrapperUtil.traceEnter(traceID, "convert Bytes To String ");
		String stringMessage = null;
		if ((dataEncoding == null) || (dataEncoding.trim().length() == 0)) {
			stringMessage = new String(abOut);
		} else {
			try {
				stringMessage = new String(abOut, dataEncoding);
			} catch (UnsupportedEncodingException ee) {
				JavaConnectorUtil.traceWrite(
					1,
					(traceID
						+ " Ignoring unsupported encoding : "
						+ dataEncoding));
				stringMessage = new String(abOut);
			}
		}
		return stringMessage;
	}

	/***
	* Create the outgoing JMS message.
	* @param conversionProperties message type, encoding and output format to use
	* @returns the new message
	*/
	public static Message createRequestMessage(
		BusinessObjectInterface busObj,
		ConversionProperties conversionProperties,
		Session qSession,
		String formatAttrName)
		throws MessageProcessingException, UnrecoverableProcessingException {
		WrapperUtil.traceEnter(
			traceID,
			"createRequestMessage for busObj "
				+ WrapperUtil.describe(busObj));

		Message reqMessage = null;

		try {

			if (conversionProperties
				.messageType
				.equalsIgnoreCase("object")) {
				reqMessage = qSession.createObjectMessage();
			} else if (
				conversionProperties.messageType.equalsIgnoreCase(
					"binary")
					|| (conversionProperties.messageType.equalsIgnoreCase(
						"text"))
					&& (conversionProperties.dataEncoding != null)) {
				reqMessage = qSession.createBytesMessage();
			} else {
				// any other message type is sent as text
				reqMessage = qSession.createTextMessage();
			}

			// Create a data handler and use it to set the BO data to the Message
			DataHandler dataHandler = null;
			// Use the data handler to initialize the Message object
			// with the content retrieved from the BusinessObject
			try {
				// the data handler is retrieved from the cache.
				// if not in the cache, a new one is created 
				// from the conversion properties
				dataHandler = DataHandlerCache.get(conversionProperties);
				if (dataHandler == null) {
					dataHandler =
						BaseConnectorAgent.createDataHandler(
							conversionProperties);
				}
				Object source = null;
				if (conversionProperties
					.messageType
					.equalsIgnoreCase("object")) {
					// Using OBJECT MESSAGES, the stream should be a object InputStream
					source = dataHandler.getStreamFromBO(busObj, null);
				} else if (
					conversionProperties.messageType.equalsIgnoreCase(
						"binary")) {
					source = dataHandler.getStreamFromBO(busObj, null);

				} else if (
					conversionProperties.messageType.equalsIgnoreCase(
						"text")
						|| (conversionProperties.messageType == null)) {
					source = dataHandler.getStringFromBO(busObj, null);
					// use byteArrayInputStream when encoding was specified 
					// to work in combination with setMessageBody method
					if (conversionProperties.dataEncoding != null) {
						source =
							new ByteArrayInputStream(
								((String) source).getBytes(
									conversionProperties.dataEncoding));
					}
				} else {
					String errseq =
						WrapperUtil.generateAndLogMsg(
							25005,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {conversionProperties.messageType });
					throw new MessageProcessingException(errseq);
				}
				// add the data handler to the cache
				DataHandlerCache.put(conversionProperties,dataHandler);
				
				setMessageBody(reqMessage, source);
				
			} catch (ConfigurationException e1) {
				throw new UnrecoverableProcessingException(e1.getMessage());
			} catch (UnsupportedEncodingException uee) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						25005,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {
							conversionProperties.dataEncoding});
				throw new MessageProcessingException(errseq);
			} catch (Exception e) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						25000,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {
							dataHandler.getClass().getName(),
							WrapperUtil.describe(reqMessage),
							busObj.getName(),
							e.getClass().getName() + ":" + e.getMessage()});
				throw new MessageProcessingException(errseq);
			}

		} catch (JMSException jmse) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					27008,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						"",
						jmse.getMessage(),
				"" + jmse.getLinkedException()});
			throw new UnrecoverableProcessingException(errseq);
		}

		setMessageFormat(
			reqMessage,
			conversionProperties.outputFormat,
			formatAttrName);
		return reqMessage;
	}
	/** *
	* Sets the message body from the given source: an object stream
	* for object messages, an input stream for bytes messages and
	* a String for text messages.
	* 
	* @param message  JMS message
	* @param source  content to be written into the message body
	* @ throws MessageProcessingException
	**/
	public static void setMessageBody(
		Message message,
		Object source)
		throws
			MessageProcessingException,
			UnsupportedMessageClassException {
		WrapperUtil.traceEnter(
			traceID,
			"setMessageBody for message " + WrapperUtil.describe(message));

		if (source != null) {
			try {
				if (message instanceof ObjectMessage) {
					try {
						ObjectInputStream oistream = null;
						if (source instanceof ObjectInputStream) {
							oistream = (ObjectInputStream) source;
						} else if (source instanceof ByteArrayInputStream) {
							oistream =
								new ObjectInputStream(
									(ByteArrayInputStream) source);
						}
						Serializable objData =
							(Serializable) oistream.readObject();
						((ObjectMessage) message).setObject(objData);

					} catch (Exception e) {
						String errseq =
							WrapperUtil.generateAndLogMsg(
								25013,
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { e.getMessage()});
						throw new MessageProcessingException(errseq);
					}
				} else if (message instanceof BytesMessage) {
					// write the bytes to the message : no encoding is needed
					byte[] bytebuffer = new byte[1024];
					int nRead = 0;
					while ((nRead = ((InputStream) source).read(bytebuffer))
						>= 0) {
						((BytesMessage) message).writeBytes(
							bytebuffer,
							0,
							nRead);
					}
				} else if (message instanceof TextMessage) {
					((TextMessage) message).setText((String) source);
				} else {
					String errseq =
						WrapperUtil.generateAndLogMsg(
							26006,
							6,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] { message.getClass().getName()});
					throw new UnsupportedMessageClassException(errseq);
				}
			} catch (IOException ex) {

				String errseq =
					WrapperUtil.generateAndLogMsg(
						25013,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { ex.getMessage()});
				throw new MessageProcessingException(errseq);
			} catch (JMSException ex) {

				String errseq =
					WrapperUtil.generateAndLogMsg(
						25013,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { ex.getMessage()});

				throw new MessageProcessingException(errseq);
			}
		}
		WrapperUtil.traceExit(
			traceID,
			"setMessageBody for message " + WrapperUtil.describe(message));
	}

	/**
	 *  sets a string into a message's format property specified
	 *  as formatType. A formatType of "JMSType" sets the
	 *  JMSType header field.
	 */
	public static void setMessageFormat(
		Message message,
		String value,
		String formatType)
		throws MessageProcessingException {

		try {
			// set the message format only when the property is defined
			if (formatType != null && value != null) {
				if (formatType.equals("JMSType")) {
					message.setJMSType(value);
				} else {
					message.setStringProperty(formatType, value);
				}
			}
		} catch (JMSException jms) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					26020,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						formatType,
						value,
						jms.getMessage(),
				"" + jms.getLinkedException()});
			throw new MessageProcessingException(errseq);
		}
	}

	protected static void setMessageHeader(
		Message message,
		String fldName,
		String fldValue)
		throws MessageProcessingException {

		WrapperUtil.traceEnter(
			traceID,
			"setMessageHeader for message " + WrapperUtil.describe(message));

		try {
			if (fldName.equalsIgnoreCase("CorrelationID")) {
				message.setJMSCorrelationID(fldValue);
			}
		} catch (JMSException jms) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					26030,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						fldName,
						fldValue,
						jms.getMessage(),
						"" + jms.getLinkedException()});
			throw new MessageProcessingException(errseq);
		}
		WrapperUtil.traceExit(
			traceID,
			"setMessageHeader for message " + WrapperUtil.describe(message));
	}

	public static void parseAndSetJMSProperties(
		Message message,
		BusinessObjectInterface requestBusObj)
		throws MessageProcessingException, ConfigurationException {

		WrapperUtil.traceEnter(
			traceID,
			"parseAndSetJMSProperties for message "
				+ WrapperUtil.describe(message));

		// Process the user defined properties
		int attrCount = requestBusObj.getAttrCount();
		String token = null;
		CxObjectAttr cxa = null;
		String attrValue = null;
		// Name & Type
		String propertyName = null;
		String propertyType = null;

		for (int ii = 0; ii < attrCount; ii++) {
			propertyName = null;
			propertyType = null;
			try {
				//Get the attribute description
				cxa = requestBusObj.getAttrDesc(ii);

				//Get the value of the attribute
				attrValue = (String) requestBusObj.getAttrValue(ii);
			} catch (CxObjectNoSuchAttributeException cxsaa) {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						23015,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {
							Integer.toString(ii),
							requestBusObj.getName(),
							cxsaa.getMessage()});
				throw new ConfigurationException(errseq);
			}

			// We must skip over the ObjectEventID attribute, that one is not
			// part of the JMS Message but is already part of the BO
			if (!cxa.isObjectEventIdAttr()) {
				String childMOAttrAppText = cxa.getAppText();
				StringTokenizer tokenList =
					new StringTokenizer(childMOAttrAppText, ";");
				// Loop over all of the tokens in the AppText
				while (tokenList.hasMoreTokens()) {
					token = tokenList.nextToken();
					String key = null;
					String value = null;
					int index = token.indexOf("=");
					try {
						key = token.substring(0, index).trim();
						value = token.substring(index + 1).trim();
					} catch (Exception e) {
						String errseq =
							WrapperUtil.generateAndLogMsg(
								23010,
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { token, requestBusObj.getName(), "=" });
						throw new ConfigurationException(errseq);
					}
					if (key.equalsIgnoreCase("Name")) {
						propertyName = value;
					} else {
						// Not a "name" value pair, so it has to be
						// a "type" value pair
						if (key.equalsIgnoreCase("Type")) {
							propertyType = value;
						} else {
							String errseq =
								WrapperUtil.generateAndLogMsg(
									23016,
									6,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] { key, cxa.getName()});
							throw new ConfigurationException(errseq);
						}
					}
				}
				// Set the JMS Property according to the type and value
				if ((attrValue != null)
					&& (attrValue.trim().length() != 0)) {
					if ((propertyName == null) || (propertyType == null)) {
						String errseq =
							WrapperUtil.generateAndLogMsg(
								23016,
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { (propertyName == null) ? "Name" : "Type", cxa.getName()});
						throw new ConfigurationException(errseq);
					}
					setMessageProperty(
						message,
						propertyName,
						attrValue,
						propertyType);
				}
			}
		}
		WrapperUtil.traceExit(
			traceID,
			"parseAndSetJMSProperties for message "
				+ WrapperUtil.describe(message));
	}

	/**
	 * The "value" will be parsed into the appropriate type
	 * and then set into the message data.
	 * @param name
	 * @param value
	 * @param attrType
	 * @throws MessageProcessingException
	 */
	public static void setMessageProperty(
		Message message,
		String name,
		String value,
		String attrType)
		throws MessageProcessingException {

		try {
			if (attrType.equalsIgnoreCase("string")) {
				message.setStringProperty(name, value);
			} else if (attrType.equalsIgnoreCase("boolean")) {
				if (value.equalsIgnoreCase("true")) {
					message.setBooleanProperty(name, true);
				} else {
					message.setBooleanProperty(name, false);
				}
			} else if (attrType.equalsIgnoreCase("int")) {
				message.setIntProperty(name, Integer.parseInt(value));
			} else if (attrType.equalsIgnoreCase("byte")) {
				message.setByteProperty(name, Byte.parseByte(value));
			} else if (attrType.equalsIgnoreCase("short")) {
				message.setShortProperty(name, Short.parseShort(value));
			} else if (attrType.equalsIgnoreCase("double")) {
				message.setDoubleProperty(name, Double.parseDouble(value));
			} else if (attrType.equalsIgnoreCase("long")) {
				message.setLongProperty(name, Long.parseLong(value));
			} else if (attrType.equalsIgnoreCase("float")) {
				message.setFloatProperty(name, Float.parseFloat(value));
			} else {
				String errseq =
					WrapperUtil.generateAndLogMsg(
						26031,
						6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {attrType, name });
				throw new MessageProcessingException(errseq);
			}
		} catch (NumberFormatException nfe) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					26020,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						name,
						value,
						"Exception: "
							+ nfe.getClass()
							+ ". Reason: '"
							+ nfe.getMessage()
							+ "'",
						""});
			throw new MessageProcessingException(errseq);
		} catch (JMSException jms) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					26020,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						name,
						value,
						jms.getMessage(),
				"" + jms.getLinkedException()});
			throw new MessageProcessingException(errseq);
		}
	}

	public static Message copyMessage(
		Message sourceMessage,
		Message targetMessage,
		boolean storeHeaders,
		String formatAttrName)
		throws
			MessageProcessingException,
			UnrecoverableProcessingException,
			UnsupportedMessageClassException {

		WrapperUtil.traceEnter(
			traceID,
			"copyMessage for source "
				+ WrapperUtil.describe(sourceMessage)
				+ " and target "
				+ WrapperUtil.describe(targetMessage));

		try {
			// copy the JMS properties to the new message
			if (storeHeaders)
				storeOriginalHeaders(sourceMessage, targetMessage);

			if (sourceMessage.getJMSType() != null)
				targetMessage.setJMSType(sourceMessage.getJMSType());

			if (sourceMessage.getJMSReplyTo() != null)
				targetMessage.setJMSReplyTo(sourceMessage.getJMSReplyTo());

			if (sourceMessage.propertyExists(
				"JMS_IBM_Report_PAN"))
				targetMessage.setIntProperty(
					"JMS_IBM_Report_PAN",
					sourceMessage.getIntProperty(
						"JMS_IBM_Report_PAN"));

			if (sourceMessage.propertyExists(
				"JMS_IBM_Report_NAN"))
				targetMessage.setIntProperty(
					"JMS_IBM_Report_NAN",
					sourceMessage.getIntProperty(
						"JMS_IBM_Report_NAN"));

			if (sourceMessage.propertyExists(
				"JMS_IBM_Report_Pass_Correl_ID"))
				targetMessage.setIntProperty(
					"JMS_IBM_Report_Pass_Correl_ID",
					sourceMessage.getIntProperty(
						"JMS_IBM_Report_Pass_Correl_ID"));

			if (sourceMessage instanceof ObjectMessage) {
				Serializable data = ((ObjectMessage) sourceMessage).getObject();
				((ObjectMessage) targetMessage).setObject(data);
			} else if (sourceMessage instanceof BytesMessage) {
				byte[] srcData = getMessageBodyBytes(sourceMessage, null);
				MessageUtil.setMessageBody(
					targetMessage,
					new ByteArrayInputStream(srcData));
			} else {
				MessageUtil.setMessageBody(
					targetMessage,
					getMessageBody(sourceMessage, null));
			}

			String value = getMessageFormat(sourceMessage, formatAttrName);
			if (value != null) {
				// set the sourceMsg format on the target
				setMessageFormat(targetMessage, value, formatAttrName);
			}
		} catch (JMSException jms) {
			String errseq =
				WrapperUtil.generateAndLogMsg(
					27009,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { jms.getMessage()});
			throw new MessageProcessingException(errseq);
		}
		WrapperUtil.traceExit(
			traceID,
			"copyMessage for source "
				+ WrapperUtil.describe(sourceMessage)
				+ " and target "
				+ WrapperUtil.describe(targetMessage));
		return targetMessage;
	}

	private static void storeOriginalHeaders(Message sourceMessage, Message targetMessage)
		throws UnrecoverableProcessingException {
		try {
			// For every header value store it away in the data field...
			// We want to store both objects that we know how to convert
			// back and strings that are intrinsically important to us
			// First up: CorrelationID
			String corrId = sourceMessage.getJMSCorrelationID();
			if (corrId == null) {
				corrId = JavaConnectorUtil.getBlankValue();
			}
			targetMessage.setStringProperty(
				"WBIAC",
				corrId);
			// Next up: ReplyToDest
			String replyDest = null;
			Destination dest = sourceMessage.getJMSReplyTo();
			if (dest == null) {
				replyDest = JavaConnectorUtil.getBlankValue();
			} else {
				replyDest = WrapperUtil.getDestinationName(dest);
			}
			targetMessage.setStringProperty(
				"WBIAR",
				replyDest);
			// Next inline data: DeliveryMode
			targetMessage.setStringProperty(
				"WBIAD",
				Integer.toString(sourceMessage.getJMSDeliveryMode()));
			// Priority
			targetMessage.setStringProperty(
				"WBIAP",
				Integer.toString(sourceMessage.getJMSPriority()));
			// Destination
			String destination = null;
			dest = sourceMessage.getJMSDestination();
			if (dest == null) {
				destination = JavaConnectorUtil.getBlankValue();
			} else {
				destination = WrapperUtil.getDestinationName(dest);
			}
			targetMessage.setStringProperty(
				"WBIADe",
				destination );
			// Expiration
			targetMessage.setStringProperty(
				"WBIAE",
				Long.toString(sourceMessage.getJMSExpiration()));
			// MessageID
			targetMessage.setStringProperty(
				"WBIAM",
				sourceMessage.getJMSMessageID());
			// Redelivered
			targetMessage.setStringProperty(
				"WBIARe",
				new Boolean(sourceMessage.getJMSRedelivered()).toString());
			// Timestamp
			targetMessage.setStringProperty(
				"WBIAT",
				Long.toString(sourceMessage.getJMSTimestamp()));
			// Message Type
			String msgType = sourceMessage.getJMSType();
			if (msgType == null) {
				msgType = JavaConnectorUtil.getBlankValue();
			}
			targetMessage.setStringProperty(
				"WBIATy",
				msgType );

			Enumeration propertyEnum = sourceMessage.getPropertyNames();
			while (propertyEnum.hasMoreElements()) {
				String propertyName = (String) propertyEnum.nextElement();

				String propertyValue =
					sourceMessage.getStringProperty(propertyName);
				// all properties are copied to the target with the WBIA_ prefix
				targetMessage.setStringProperty(
					"WBIA_" + propertyName,
					propertyValue);
			}
		} catch (JMSException jms) {
			throw new UnrecoverableProcessingException(jms.getMessage());
		}
	}

}

package com.valredor.connectors.JMS;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.DataHandler;

import javax.jms.Destination;

/**
 * The ConversionProperties class holds the settings used to convert between
 * messages and business objects.
 * 
 *  
 */
public class ConversionProperties implements Cloneable {
	public static final String COPYRIGHT = "(C) Copyright IBM Corp. 1997, 2003.";

	protected static final
	  String traceID = "MessageFormatRepos";

	private String description = null;

	public String dataHandlerConfigMOName = null;
	public String dataHandlerClassName = null;
	public String dataHandlerMimeType = null;

	public DataHandler pollDataHandler = null;
	
	public String busObjName = null;
	public String busObjVerb = null;
	public String inputFormat = null;
	public String inputDestinationName = null;
	
	public boolean doNotReportBusObj = false;
	public String outputDestinationName = null;
	public String outputFormat = null;
	public String messageType = "Text";
	public String dataEncoding = null;
	public String collaborationName = null;
	public boolean timeoutUnrecoverable = false;
	
	/**
	 * Zero or negative means no reply is awaited. More is the wait in milliseconds, as dump
	 * reports it.
	 */
	public long replyTimeout = -1L;
	
	public String correlationId = null;
	/**
	 * -1 matches neither JMS delivery mode (NON_PERSISTENT is 1, PERSISTENT is 2).
	 */
	public int deliveryMode = -1;

	public Destination inputDestination = null;
	public Destination outputDestination = null;
	
	public String dynReplyToDestinationName = null;
	
	/* BO to store dynamic MO only jms properties including JMSProperties */
	public BusinessObjectInterface jmsProperties = null;
	/**
	 * 4 is the JMS default priority; JMS priorities run from 0 to 9.
	 */
	public int priority = 4;
	
	/**
	 * Hidden so every instance is built with a description.
	 */
	private ConversionProperties(){
		
	}
	public ConversionProperties(String description) {
		super();
		this.description = description;
	}

	/**
	 * Return a shallow clone of this object, cast to conversion properties
	 * type.
	 * 
	 * @return A clone of this object.
	 */
	public ConversionProperties getClonedConversionProperties() {
		ConversionProperties clone = null;
		try {
			// The copy is shallow. pollDataHandler, jmsProperties and both Destinations stay
			// shared with the original, so changing their state through a child also affects the
			// parent.
			clone = (ConversionProperties) super.clone();

		} catch (CloneNotSupportedException e) {
			// Cannot happen; this class implements Cloneable.
			clone = new ConversionProperties(e.getMessage());
		}
		return clone;
	}

	/**
	 * Create a child conversion properties object for a particular business
	 * object.
	 * 
	 * @param busObjName
	 *            Name of the business object
	 * @param busObjVerb
	 *            Verb of the business object
	 * @return A copy of these properties bound to the business object and verb
	 */
	public ConversionProperties
		createChild(String busObjName, String busObjVerb) {
		ConversionProperties clone = getClonedConversionProperties();
		clone.busObjName = busObjName;
		clone.busObjVerb = busObjVerb;
		// For example "Order" and "Create" give "Order.Create". A null name or verb appears as
		// "null".
		clone.description = new StringBuffer().append(busObjName).append('.').append(busObjVerb).toString();
		return clone;
	}

	/**
	 * Return a string describing this property set.
	 * 
	 * @return A descriptive string.
	 */
		public String
		dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("Conversion Properties (").append(description).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("\n Message Input Format: "); //$NON-NLS-1$
		if (inputFormat == null) {
			sb.append("(not specified)"); //$NON-NLS-1$
		} else {
			sb.append("\"").append(inputFormat).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append("\n Message Output Format: "); //$NON-NLS-1$
		if (outputFormat == null) {
			sb.append("(not specified)"); //$NON-NLS-1$
		} else {
			sb.append("\"").append(outputFormat).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append("\n Collaboration Name: "); // $NON-NLS-1$
		if (collaborationName == null) {
			sb.append("(not specified)");
		} else {
			sb.append("\"").append(collaborationName).append("\"");
		}
		if (doNotReportBusObj) {
			sb.append("\n Report Message Handling: Connector will not populate the report message body with the serialized business object.");
		} else {
			sb.append("\n Report Message Handling: Connector will popuate the report message body with the serialized business object for all successful responses.");
		}

		sb.append("\n Data Handler: "); //$NON-NLS-1$
		if (pollDataHandler == null) {
			sb.append("(not specified)"); //$NON-NLS-1$
		} else {
			sb.append("\"").append(pollDataHandler .getClass().getName()).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append("\n Output Destination: "); //$NON-NLS-1$
		if (outputDestinationName== null) {
			sb.append("(not specified)"); //$NON-NLS-1$
		} else {
			sb.append("\"").append(outputDestinationName).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append("\n Request/Response Handling: "); //$NON-NLS-1$
		if (replyTimeout <= 0L) {
			sb.append("connector will not wait for a response"); //$NON-NLS-1$
		} else {
			sb.append("connector will wait up to ") //$NON-NLS-1$ 
					.append(replyTimeout) 
					.append(" ms for a response"); //$NON-NLS-1$
		}
		// The fatal-timeout line is printed only when a reply is awaited.
		if (replyTimeout > 0L) {
			if (timeoutUnrecoverable) {
				sb.append("\n On response timeout, connector terminates immediately."); //$NON-NLS-1$
			}
		}

		return sb.toString();
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String
		toString() {
		StringBuffer sb = new StringBuffer(100);
		// Starts with Object's class@hash form, so sets sharing a description can still usually be
		// told apart.
		sb.append(super.toString());
		sb.append("(").append(description).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
		}
}

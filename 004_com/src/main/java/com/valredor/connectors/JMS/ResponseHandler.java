package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueSession;

/**
* This class contains the logic to retrieve a response message.
* <p>
* <b>WARNING</b>: THIS IS A HELPER CLASS. IT SHOULD NOT BE INVOKED BY ANY PART OF THE CONNECTOR'S APPLICATION-SPECIFIC CODE.
*/
public class ResponseHandler
{
	public static final String copyrights = "Licensed Material - Property of IBM " +
											"IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17. " +
											"(C) Copyright IBM Corp. 1997, 2002 - All Rights Reserved. " +
											"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	protected final static String traceID = "ResponseHandler";
	/**
	 * Name of the verb ASI whose value, if present, replaces the default correlation-ID selector.
	 */
	protected static final String MESSAGE_SELECTOR_ID = "response_selector";

	/**
	* Wait for a response message related to an outbound message and return it.
	* <p>
	* <b>WARNING</b>: THIS METHOD IS NOT TO BE EXPOSED TO THE CONNECTOR'S APPLICATION-SPECIFIC CODE.
	*
	* @param	requestMessage	the JMS message sent to the queue.
	* @param	waitTime		how long (in milliseconds) the connector framework will defer execution of
	*							the current thread until the response message is available.
	* @param	bo				the business object referred to in the inbound request issued by the broker.
	* @param	queueSession	the JMS session.
	* @return	the response message.
	* @exception UnrecoverableProcessingException if a JMS exception occurred or the connector's configuration
	*											  is invalid.
	*/
	public static Message getResponse( Message requestMessage, long waitTime, BusinessObjectInterface bo, QueueSession queueSession )
		throws UnrecoverableProcessingException
	{
		WrapperUtil.traceEnter( traceID,
														"getResponse for thread " + Thread.currentThread() +
														" and request message " + WrapperUtil.descr( requestMessage ) );

		Thread				currentThread    = Thread.currentThread();
		String				msgSelector      = null;
		Message				responseMessage  = null;
		Queue				responseDestQueue= null;
		MessageConsumer		queueConsumer    = null;

		// Create the response consumer.
		try
		{
			String asiValue = null;

			// Null when the BO has no verb, has no verb text, or has no ASI with this name.
			asiValue = getASIValOfVerb( bo, MESSAGE_SELECTOR_ID );

			if ( asiValue == null )	// If the ASI is not defined, use the request message ID
			{
				// Matches replies whose correlation ID equals the request's JMS message ID, so the
				// request must already have been sent for that ID to be assigned.
				msgSelector = "JMSCorrelationID = '" + requestMessage.getJMSMessageID() + "'";
			}
			else	// Otherwise substitute the BO attribute values into the application specific info (ASI)
			{
				msgSelector = buildQueryFromBO( bo, asiValue );
			}

			// The reply-to destination must be a Queue; the consumer listens there, not on the
			// request queue.
			responseDestQueue = (Queue) requestMessage.getJMSReplyTo();

			JavaConnectorUtil.traceWrite( 5, "Message Selector to be applied on the response consumer: " + msgSelector );


			// Create a queue consumer with the following filter (reply/correlation ID)
			queueConsumer = queueSession.createReceiver( responseDestQueue, msgSelector );
		}
		catch ( JMSException jmse )
		{
			// responseDestQueue is still null if building the selector failed; getQueueName then
			// reports "(name n/a)".
			String msg = WrapperUtil.generateAndLogMsg(	27015,
														6,
														JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
														new String[] {	WrapperUtil.getQueueName( responseDestQueue ),
																						MessageUtil.describeConnection(null),
																						jmse.getMessage(),
																						jmse.getLinkedException() + "" } );
			throw new UnrecoverableProcessingException( msg );
		}
		
		// A zero timeout to receive() would block with no limit, so a non-positive waitTime skips
		// the receive and the method returns null.
		if (waitTime > 0)
		{
			JavaConnectorUtil.traceWrite( 5, traceID + ": " + currentThread + " will wait up to " + waitTime + " millisecond(s) for a response message.");

			try
			{
				responseMessage = queueConsumer.receive( waitTime );
			}
			catch ( JMSException jmse )
			{
				String msg = WrapperUtil.generateAndLogMsg(	21021,
															6,
															JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
															new String[] { jmse.getMessage() } );

				try
				{
					queueConsumer.close();
				}
				catch ( JMSException closeEx )
				{
				}

				throw new UnrecoverableProcessingException( msg );
			}
		}

		// Runs whether or not a response arrived; a failure here is only logged and any received
		// message is still returned.
		try
		{
			try
			{
				// Commit the session this response message came from.
				queueSession.commit();
			}
			finally
			{
				if ( queueConsumer != null )
					queueConsumer.close();
			}
		}
		catch ( JMSException jmse )
		{
			WrapperUtil.generateAndLogMsg(	21017, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
											new String[] { MessageUtil.describeConnection( null ), jmse.getMessage(), jmse.getLinkedException() + "" } );
		}

		if (responseMessage != null)
		{
			WrapperUtil.traceExit( traceID,
														 "Return Response for thread " + Thread.currentThread() +
														 " and request message " + WrapperUtil.descr( requestMessage ),
														 responseMessage );
		}
		else
		{
			WrapperUtil.traceExit( traceID,
														 "No Response for thread " + Thread.currentThread() +
														 " and request message " + WrapperUtil.descr( requestMessage ) );
		}

		// Null means no response arrived within waitTime, or waitTime was not positive.
		return responseMessage;
	}


	/**
	* Builds a JMS property selector to fetch the response message.
	*/
	private static String buildQueryFromBO (BusinessObjectInterface bo, String asiValue)
	  		throws UnrecoverableProcessingException
	{
		Vector boAttrValues = new Vector();
		String delimiter = ":";
		String seperator = ",";
		String format = null;

		// Only the first colon splits the ASI, so the format part cannot contain ':'. For example,
		// "ID = '{1}':OrderId" gives format "ID = '{1}'" and attribute list "OrderId".
		int index = asiValue.indexOf( delimiter );

		if ( index != -1 )
		{
			format = asiValue.substring( 0, index );
			String listofAttr = asiValue.substring( index+1 );

			// Reached when the ASI ends in ':'; substring never returns null.
			if ( listofAttr == null || listofAttr.length() == 0 )
			{
				String msg = WrapperUtil.generateAndLogMsg(	25009, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
															new String[] { asiValue, bo.getName(), bo.getVerb() } );

				throw new UnrecoverableProcessingException( msg );
			}

			// Empty entries such as "a,,b" are skipped; list order sets the numbering, so the
			// first name fills {1}.
			StringTokenizer st = new StringTokenizer( listofAttr, seperator );
			int attrCount = st.countTokens();

			for ( int i = 0; i < attrCount; i++ )
			{
				String attr = st.nextToken().trim();

				try
				{
					Object data = bo.getAttribute( attr );
					boAttrValues.add( data );
				}
				catch ( CxObjectNoSuchAttributeException cnsae )
				{
					String msg = WrapperUtil.generateAndLogMsg(	25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					                                            new String[] { bo.getName(), bo.getVerb(), cnsae.getMessage() } );
					
					throw new UnrecoverableProcessingException( msg );
				}
			}
		}
		else
		{
			// Without a colon there are no values, so any {n} placeholder in the ASI ends in the
			// 25008 error.
			format = asiValue;
		}


		return substitutePlaceHolders( format, boAttrValues, bo.getName(), bo.getVerb() );
	}


	/**
	* Replace the place holders with BO's attribute values.
	*/
	private static String substitutePlaceHolders ( String format, Vector array, String boName, String verbName)
	  		throws UnrecoverableProcessingException
	{
		StringBuffer buffer = null;
		String token = null;
		char openBrac = '{', closeBrac = '}';
		int		firstIndex = 0;
		int		secondIndex = 0;
		int		fromIndex = 0;
		String	replaceWith = null;


		while ( true )
		{
			firstIndex = format.indexOf( openBrac, fromIndex );

			if ( firstIndex == -1 || firstIndex+1 == format.length() ) // No open curly bracket, or one that ends the format.
				break;

			// "{{" becomes a literal "{" and "{}" a literal "}"; fromIndex steps past the kept
			// character so it is not parsed again.
			if ( format.charAt( firstIndex+1 ) == openBrac )
			{
				buffer = new StringBuffer( format );
				buffer.deleteCharAt( firstIndex );
				format = buffer.toString();
				fromIndex = firstIndex+1;
				continue;
			}
			else if ( format.charAt( firstIndex+1 ) == closeBrac )
			{
				buffer = new StringBuffer( format );
				buffer.deleteCharAt( firstIndex );
				format = buffer.toString();
				fromIndex = firstIndex+1;
				continue;
			}

			// A '{' with no later '}' ends substitution and leaves the rest of the format
			// unchanged.
			secondIndex = format.indexOf( closeBrac, firstIndex + 1);

			if ( secondIndex == -1 ) // Did not find close curly brackets.
				break;

			buffer = new StringBuffer( format );
			// Placeholder numbers may be padded, as in "{ 1 }".
			token = buffer.substring( firstIndex+1, secondIndex ).trim();

			try
			{
				// Placeholders are 1-based: {1} takes the first attribute value; {0} or a number
				// past the list ends in the out-of-bounds handler.
				replaceWith = (String) array.get( Integer.parseInt( token )-1 ) ;
			}
			catch ( NumberFormatException nfe )
			{
				String msg = WrapperUtil.generateAndLogMsg(	25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
															new String[] { boName, verbName, nfe.getMessage() } );
				throw new UnrecoverableProcessingException( msg );
			}
			catch ( ArrayIndexOutOfBoundsException aiobe )
			{
				String msg = WrapperUtil.generateAndLogMsg(	25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
															new String[] { boName, verbName, aiobe.getMessage() } );
				throw new UnrecoverableProcessingException( msg );
			}
			catch ( ClassCastException cce )
			{
				String msg = WrapperUtil.generateAndLogMsg(	25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
															new String[] { boName, verbName, cce.getMessage() } );
				throw new UnrecoverableProcessingException( msg );
			}

			if ( replaceWith == null )
			{
				String msg = WrapperUtil.generateAndLogMsg(	25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
															new String[] { boName, verbName, "{" + token + "}" } );
				throw new UnrecoverableProcessingException( msg );
			}

			// A quote in the value is doubled so that it stays inside the selector's string literal.
			replaceWith = replaceWith.replace( "'", "''" );
			format = (buffer.replace( firstIndex, secondIndex+1, replaceWith )).toString();
			// Scanning resumes after the inserted value so braces inside it stay literal. For
			// example, "ID = '{1}'" with "A7" gives "ID = 'A7'" and fromIndex 8.
			fromIndex = firstIndex + replaceWith.length();
		}

		return format;
	}


	/*
	* Helper method to retrieve the value of an ASI.
	*/
	private static String getASIValOfVerb( BusinessObjectInterface bo, String asi )
	{
		String asiValue = null;
		String separetor = ";";
		String equal = "=";

		String verb = bo.getVerb();
		if ( verb == null )
			return null;

		String verbASIs = bo.getVerbAppText(verb);

		if ( verbASIs == null )
			return null;

		// Verb text holds "name=value" pairs separated by ';', so a selector value cannot contain
		// ';'.
		StringTokenizer stASIs = new StringTokenizer( verbASIs.trim(), separetor );
		int stCount = stASIs.countTokens();

		for ( int i = 0; i < stCount; i++ )
		{
			String nameVal = stASIs.nextToken().trim();
			int nIdx = nameVal.indexOf( equal );

			// The name is matched case-insensitively but untrimmed, so no space may come before
			// '='. The value is everything after the first '=', and the first matching pair wins.
			if ( nIdx != -1 && nameVal.substring( 0, nIdx ).equalsIgnoreCase( asi ) )
			{
				asiValue = nameVal.substring( nIdx+1 );
				break;
			}
		}
		return asiValue;
	}


} // End of ResponseHandler class

package com.valredor.connectors.WebSphereMQ;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.BaseConnectionManager;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.WrapperUtil;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * 
 * The <code>QueueConnectionManager</code> manages the connection to MQSeries to which
 * this connector instance sends and from which this connector instance receives.
 *
 */

public class QueueConnectionManager extends BaseConnectionManager {
	
    static public final String COPYRIGHT =
        "(C) Copyright Example Vendor 2003.";
	private static String traceID = "QueueConnectionManager";
	
	/**
	 * Opens the MQ connection eagerly, so a bad configuration fails construction with a
	 * ConfigurationException.
	 */
	public QueueConnectionManager(PropertyManager props) throws ConfigurationException {
		super(props);
		
	    conn = getQueueConnection(props);
	}
		  
	/**
	 * Builds an MQ connection factory from connector properties and returns a started connection.
	 * ConnectionMode must be "client" or "bindings", in any case. Another value raises a
	 * ConfigurationException, and a missing one ends in the generic catch below.
	 */
	protected QueueConnection getQueueConnection(PropertyManager props) throws ConfigurationException {
	  	WrapperUtil.traceEnter(traceID, "initQueueConnection");
	  	
	  	String ccsidString = null;
	  	MQQueueConnectionFactory qcf = null;
		QueueConnection qConn = null;
	  	
	  	try {
	  		// MQEnvironment fields are static, so these assignments affect every MQ user in this
	  		// JVM, not just this connection.
	  		MQEnvironment.properties.put("transport", "MQSeries");
	  		//set the user id and pwd - these could be from the connector properties or
	  		//by using the existing defaults from MQEnvironment.
			MQEnvironment.password = props.getPropertyOrDefault("ApplicationPassword", MQEnvironment.password);     //$NON-NLS-1$
			MQEnvironment.userID = props.getPropertyOrDefault("ApplicationUserName", MQEnvironment.userID);    //$NON-NLS-1$
			  			  		  	
	  		//Create a connection factory
			JavaConnectorUtil.traceWrite(5, traceID + ": Requesting connection factory.");
			// A non-numeric poll frequency, port or CCSID makes parseInt throw; the
			// NumberFormatException handler turns it into a ConfigurationException.
			qcf = new MQQueueConnectionFactory();
			
			//set the queue connection factory polling interval to the poll frequency
			//set the max poll time delay for this connection.
			qcf.setPollingInterval(Integer.parseInt(props.getPropertyOrDefault("ReplyToQueuePollFrequency", 
			Integer.toString(qcf.getPollingInterval()))));
			
			//determine if using client 
			String connectionModeProp = props.getProperty("ConnectionMode");	
			if (connectionModeProp.equalsIgnoreCase("client")) {
				//Set up the HOST connection info to connect to client
				qcf.setHostName(props.getPropertyOrDefault("HostName", MQEnvironment.hostname));
				qcf.setChannel(props.getPropertyOrDefault("Channel", MQEnvironment.channel));
				qcf.setPort(Integer.parseInt(props.getPropertyOrDefault("Port", 
				Integer.toString(MQEnvironment.port))));
			
				//client transport
				qcf.setTransportType(1);
				
				//set CCSID
				ccsidString = props.getPropertyOrDefault("CCSID", null);
				// The CCSID is set only when configured; otherwise the factory keeps its own
				// default.
				if (ccsidString != null) {
					JavaConnectorUtil.traceWrite(5, traceID + ": Setting CCSID=" + ccsidString + " for QueueConnection.");
					qcf.setCCSID(Integer.parseInt(ccsidString));
				}
				else {
					JavaConnectorUtil.traceWrite(5, traceID + ": Using default CCSID for QueueConnection.");
				}
			}
			else if (connectionModeProp.equalsIgnoreCase("bindings")) {
				//set queue manager name if applicable
				if (props.getProperty("LocalQueueManagerName") != null) {
					// With no LocalQueueManagerName, the factory's default queue manager is used.
					qcf.setQueueManager(props.getProperty("LocalQueueManagerName"));
				}
			
				//bindings transport
				qcf.setTransportType(0);
				JavaConnectorUtil.traceWrite(5, traceID + ": Using default CCSID for QueueConnection.");			
			}
			else {
				//invalid connection mode property
				throw new ConfigurationException(WrapperUtil.generateAndLogMsg(31014, 
				6,  
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
				null));
			}
			
			//set the security exit class name and its init param
		    qcf.setSecurityExit(props.getPropertyOrDefault("SecurityExitClassName", null));
		    // Both security exit values are null when not configured.
		    qcf.setSecurityExitInit(props.getPropertyOrDefault("SecurityExitInitParam", null));
		    
			//Request the connection. 
			JavaConnectorUtil.traceWrite(5, traceID + ": Requesting QueueConnection from MQSeries factory.");
			// Credentials are passed explicitly, using the same property-or-MQEnvironment fallback
			// as above.
			qConn = qcf.createQueueConnection(props.getPropertyOrDefault("ApplicationUserName", MQEnvironment.userID), 
			                                  props.getPropertyOrDefault("ApplicationPassword", MQEnvironment.password));

			// start the connection
			qConn.start();
			JavaConnectorUtil.traceWrite(5, traceID + ": Established connection to MQSeries.");

		}
		catch (javax.jms.JMSException t) {    	    		    	
	    	if (qConn != null) {
	    		try {
	    			qConn.close();
	    		}
	    		catch (JMSException ce) {
	    			JavaConnectorUtil.traceWrite(5, traceID + ": Unable to close QueueConnection.");
	    		}
	    	}
	    	// The linked exception carries the provider-level cause; string concatenation yields
	    	// "null" when there is none.
	    	throw new ConfigurationException(WrapperUtil.generateAndLogMsg(
	    			22003,    	    			
	    			6,    	    			
	    			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
	    			new String[] {
	    	    		"MQSeries",
	    	    		t.getMessage(),
	    	    		"" + t.getLinkedException()}));    		
		}
		catch (NumberFormatException t) {
	    	throw new ConfigurationException(WrapperUtil.generateAndLogMsg(
	    			22003,    	    			
	    			6,    	    			
	    			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
	    			new String[] {
	    	    		"MQSeries",
	    	    		t.getMessage(),
	    	    		""}));    					    
		}
		catch (Exception t) {
	    	throw new ConfigurationException(WrapperUtil.generateAndLogMsg(
	    			22003,    	    			
	    			6,    	    			
	    			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
	    			new String[] {
	    	    		"MQSeries",
	    	    		t.getMessage(),
	    	    		""}));    					    
		}
		
		WrapperUtil.traceExit(traceID, "initQueueConnection", qConn);
		return qConn;
	}
	
	/**
	 * Looks up the queue using the given session.
	 * @param queueName the name of the queue to be looked up.
	 * @param session the session in which lookup should take place.
	 * @return destination retrieved by looking up the name 
	 * @throws JMSException 
	 */	  
	public Destination lookupDestination(String queueName, Session session) throws JMSException {
		WrapperUtil.traceEnter(traceID, "lookupQueue for queue named \"" + queueName + "\" using session " + session);
		Queue retVal = null;
		
		// A null session yields null rather than an exception. A non-null session must be a
		// QueueSession, or the cast throws ClassCastException.
		if (session != null) {
			QueueSession qsess = (QueueSession) session;
			retVal = qsess.createQueue(queueName);
		}
		
		WrapperUtil.traceExit(traceID, "lookupQueue for queue named \"" + queueName + "\" using session " + session, retVal);
		return retVal;
	}
		  
}

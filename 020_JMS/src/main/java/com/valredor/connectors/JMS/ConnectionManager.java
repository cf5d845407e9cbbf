package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The ConnectionManager is responsible for managing connections and sessions
 * used for sending and receiving messages to a JMS Provider. In addition
 * it is the starting point for retrieving various administered objects 
 * (i.e. Message Queues, Message Topics etc)
 */

public class ConnectionManager extends BaseConnectionManager
{
	//name of this class used for logging purposes..
	private static String		traceID = "ConnectionManager";
  private InitialContext      context = null;
  private boolean             lookupUsingJNDI = false;


	/**
	 * ConnectionManager Constructor. Will cache the startup parameters for the connector
	 * and create a new context using JNDI
	 * @param propMgr a populated PropertyManager
	 * @throws ConfigurationException thrown if there are errors creating the connections
	 * or acquring the JMS connection factory from the JNDI Context
	 */
  public ConnectionManager(PropertyManager propMgr) throws ConfigurationException
  {
		// Order matters here. createConnection() looks up its factory through the context, so
		// createContext() must run first. The JNDI lookup flag is read only by
		// lookupDestination(), so it can be set last.
		super(propMgr);
		createContext(propMgr.getContextProperties());
		try
		{
		  createConnection();
		}
		catch (ConfigurationException e)
		{
		  try { if (conn != null) conn.close(); } catch (JMSException je) {}
		  try { context.close(); } catch (NamingException ne) {}
		  throw e;
		}
    setJNDILookup(propMgr.getProperty("LookupDestinationsUsingJNDI"));
  }

  /**
   * Attempts to construct a new InitialContext using the JNDI
   * parameters specified in the Adapter configuration.  If there is an error
   * while constructing the context, an error message will be logged, and a
   * ConfigurationException will be thrown.
   *
   * @params env
   *   Properties used to construct the InitialContext
   */
   private void createContext (
     Hashtable env
   ) throws ConfigurationException
   {
     try
     {
       context = new InitialContext (env);
     }
    catch (NamingException e)
    {
			String errMsg = WrapperUtil.generateAndLogMsg (
			  30001,
			  6,
			  JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
			  new String[]{e.toString()} );
      throw new ConfigurationException (errMsg);
    }
  }
  /**
   * Constructs a new Connection based on the Adapter configuration properties
   * previously described, and stores the Connection in an instance variable
   * for use during this connector execution.
   */
  private void createConnection () throws ConfigurationException
  {
    String JMSConnFact              = propMgr.getProperty ("ConnectionFactoryName");
		String ApplicationID    		  = propMgr.getProperty ("ApplicationUserName");
		String ApplicationPasswordKey = propMgr.getProperty ("ApplicationPassword");
		String ConnectorName				  = propMgr.getProperty ("ConnectorName");
    String ArchiveJMSConnFact     = propMgr.getProperty ("ArchivalConnectionFactoryName");

    try
    {
      conn = createConnection (JMSConnFact, propMgr.getProperty("MessageSystemType"), ApplicationID, ApplicationPasswordKey);
      //set the local client ID of the connection to be the same as the connectorName
			//if missing else leave as is
			if (conn.getClientID() == null)
			{
			  // The client ID is set before start(), because JMS accepts it only before the
			  // connection is otherwise used. It is set only when the factory did not already
			  // assign one, and the connector name is used as the ID.
			  conn.setClientID (propMgr.getProperty("ConnectorName"));
			}
      conn.start ();

      //Create separate connection if we're doing archival.
      if ( ArchiveJMSConnFact != null && !ArchiveJMSConnFact.equalsIgnoreCase("") )
      {
				JavaConnectorUtil.traceWrite(5, traceID+": Connection factory '"+ArchiveJMSConnFact+
				  "' is configured for archival purposes. Adapter will lookup the factory and create a connection for archival.");

        // The archival connection reuses the primary credentials but has its own message system
        // type. A null type means the factory class is used to infer it.
        archiveConn = createConnection(ArchiveJMSConnFact, propMgr.getProperty("ArchivalMessageSystemType"), ApplicationID, ApplicationPasswordKey);
        archiveConn.start();  //Start archival connection after it's created
      }
    }
    catch (JMSException e)
    {
		// The linked exception is concatenated rather than dereferenced, so when none is linked
		// the message shows "null" instead of failing.
		String[] myobj = { BaseConnectionManager.describeConnection(conn), e.getMessage(), "" + (e.getLinkedException()) };
			String errMsg = WrapperUtil.generateAndLogMsg(
			  22003,
			  6,
			  JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
		myobj);
      try
      {
        if (archiveConn != null) archiveConn.close();
        if (conn != null) conn.close();
      }
      catch (JMSException ce) {}
      throw new ConfigurationException (errMsg);
    }
  }

  /**
   * Constructs either a QueueConnection or TopicConnection, based on the contents
   * of the messageSystemType parameter.  This method will be invoked by the
   * createConnection() method for the primary and the archival connection.
   * <br>
   * The returned Connection gets cached in an instance variable, to make sure we
   * don't lookup the Connection each time ...
   *
   * @param conFactory
   *   Name of the ConnectionFactory to use when constructing the Connection.
   * @param messageSystemType
   *   Must be either "Queues" or "Topics".  This parameter determines the type of Connection
   *   to be returned from this method, and also the type of JMS Destinations which
   *   will be managed later.
   * @param user
   *   Username to use when creating the JMS Connection
   * @param password
   *   Password to associate with the user parameter
   * @return
   *   The constructed Connection.
   */

  private Connection createConnection(String conFactory, String messageSystemType, String user , String password) throws ConfigurationException, JMSException
  {
		Connection returnConn = null;
    Object clientConn= null;
	  Object obj = null;

    try
    {
      //Obtain connection factory.
      JavaConnectorUtil.traceWrite(5, traceID+": Looking up the connection factory '"+conFactory+"' in the JNDI context");
      obj = (context.lookup(conFactory));
    }
    catch(Exception e)
    {
		String[] myobj = { "ConnectionFactory", conFactory, context.toString(), e.getMessage() };
			String errMsg = WrapperUtil.generateAndLogMsg(
			  30002,
			  4,
			  JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
		myobj);
      throw new ConfigurationException (errMsg);
    }

	if (messageSystemType != null)
	{
	  JavaConnectorUtil.traceWrite(5, traceID+": Identifying the connection factory type based on the message system type '"+messageSystemType+"'.");
	  // The type is matched case-insensitively, so "queues" and "QUEUES" both select queues. An
	  // empty type, left by a trailing colon in the factory name, is non-null and is reported as
	  // an unknown type.
	  if (messageSystemType.equalsIgnoreCase("Queues"))
	  {
	    clientConn = getQueueConnection(obj, user, password);
	  }
	  else if (messageSystemType.equalsIgnoreCase("Topics"))
	  {
	    clientConn = getTopicConnection(obj, user, password);
	  }
	  else
	  {
	    //The unknown message system type.
	    String[] myobj  = { messageSystemType };
	    String errMsg = WrapperUtil.generateAndLogMsg(
	      22004,
	      6,
	      JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
	        myobj);
		  throw new ConfigurationException (errMsg);
	  }
		returnConn = (Connection) clientConn;
	}
	else
	{
	  //try to infer connection type
	  if (obj instanceof QueueConnectionFactory)
	  {
	    returnConn = getQueueConnection(obj, user, password);
	  }
	  else
	  {
	    returnConn = getTopicConnection(obj, user, password);
	  }
	}
	return returnConn;

  }

	/**
	 * Creates a queue connection from a looked-up factory. The factory must be a
	 * QueueConnectionFactory or the cast fails.
	 */
	private Connection getQueueConnection(Object obj, String user, String password) throws JMSException
	{
		QueueConnection clientConn = null;

		// A user selects the credentialed factory call, and the password is passed as configured.
		// With no user, the factory's own defaults apply.
		if (user != null)
		{
	  	clientConn = ((QueueConnectionFactory)obj).createQueueConnection(user, password);
		}
		else
		{
	    //Create connection using the defaults of the connection factory
	    clientConn = ((QueueConnectionFactory)obj).createQueueConnection();
		}
		return clientConn;
	}

	private Connection getTopicConnection(Object obj, String user, String password) throws JMSException
	{
		TopicConnection clientConn = null;

		if (user != null)
		{
		  clientConn = ((TopicConnectionFactory)obj).createTopicConnection(user, password);
		}
		else
		{
    	//Create connection using the defaults of the connection factory
    	clientConn = ((TopicConnectionFactory)obj).createTopicConnection();
		}
		return clientConn;
	}


  /**
   * setJNDILookup saves a boolean into an instance variable indicating  whether 
   * we should look up Destinations via JNDI or if we should create the 
   * Destinations explicitly as dynamically defined Destinations each time 
   * we need to send a message to the Destination.
   * param value 
   *   Whether the Adapter is configured to perform a JNDI lookup of a 
   *   JMS Destination prior sending a message > true, or enable the creation
   *   of dynamic Destination objects via JMS Session API > false
   */
  private void setJNDILookup (String value) 
  {
    // Only "true" in any letter case gives true; null or any other text gives false.
    lookupUsingJNDI = (Boolean.valueOf(value)).booleanValue();
  }
  /**
   * Returns the JMS Destination represented by the String queueName.
   * If JNDI lookup is enabled, this method will directly lookup the
   * Destination from the JNDI Context. Otherwise, it will use the JMS
   * Session api for creating a new Destination
   * <br>
   * @param queueName
   *   Name of the Destination to be returned as a JMS Destination <br> 
   * @param jmsSess
   *   Session to use when creating the Destination <br> 
   * 
   * @return
   *   JMS Destination corresponding to the queueName specified as a param.
   * @exception JMSException
   *   Thrown if there is an error.
   * @exception UnrecoverableProcessingException
   *   Thrown if a Destination cannot be resolved/created
   */
  public Destination lookupDestination (String queueName, Session jmsSess) throws JMSException, UnrecoverableProcessingException
  {
		Destination destination = null;

		// A null or blank name yields null with no lookup at all, so callers must handle a null
		// destination.
		if((queueName == null) || (queueName.trim().length() == 0))
		{
	    return null;
		}

    if (lookupUsingJNDI)
    {
      try
      {
        // The session is ignored in JNDI mode. A bound object that is not a Destination fails the
        // cast inside the try, so it is reported like a missing name.
        destination = (Destination) (context.lookup(queueName));
      }
      catch(Exception e)
      {
				CWConnectorUtil.printStackTrace(e);
				String[] myobj = { "Destination", queueName, e.getMessage() };
				WrapperUtil.generateAndLogMsg(
				  30002,
				  4,
				  JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				  myobj);
				throw new UnrecoverableProcessingException (e.getMessage());

      }
    }
    else 
    {
      // With no session and JNDI lookup off, null is returned.
      if (jmsSess != null)
      {
        // Any session that is not a QueueSession is cast to TopicSession.
        if (jmsSess instanceof QueueSession)
        {
          destination = ((QueueSession) jmsSess).createQueue(queueName);
        }
        else
        {
          destination = ((TopicSession) jmsSess).createTopic(queueName);
        }

      }
 		}
		return destination;
	}
}

package com.valredor.connectors.JMS;

import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.util.Enumeration;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * <p>
 *  This class is the base implementation to manage a JMS connection.
 *  It has partial implementation without anything provider specific.
 *  It uses JMS exlusively and does not require JMS admin classes. 
 *  </p>
 *  <p>
 *  The assumption in this class is that destinations have been setup
 *  by the JMS administrator and have fully-qualified names that 
 *  allow them to be easily referenced. 
 *  </p>
 */
public abstract class BaseConnectionManager  {
	public static final String COPYRIGHT =
    "(C) Copyright IBM Corp. 1997, 2003."; //$NON-NLS-1$

  /** ID for handler */
  private static final String traceID = "BaseBOHandler";
  
  /** Connection (this is transient) */
  protected Connection conn = null;
  /**
   * Separate connection used for archive sessions; getConnection never returns it.
   */
  protected Connection archiveConn = null;
  
  protected BasePropertyManager propMgr;

  
  /** constructor */
  public BaseConnectionManager(BasePropertyManager propMgr) {
  		this.propMgr = propMgr;
  }
  
  public Connection getConnection(){
  	return conn;
  }
  
  /**
   * Both sessions are transacted, so the acknowledge mode is ignored under JMS rules. Commit or
   * rollback ends each unit of work. The archive flag picks both the connection and the property
   * that holds its message system type.
   */
  public Session createSession(boolean useArchive) throws JMSException{
  	if (useArchive)
  		return createSession(true, Session.AUTO_ACKNOWLEDGE, archiveConn, propMgr.getProperty(ConnectorConstants.INT_PROP_ARC_MSGSYS_TYPE));
  	else
  		return createSession(true, Session.AUTO_ACKNOWLEDGE, conn, propMgr.getProperty(ConnectorConstants.INT_PROP_MSGSYS_TYPE));
  }

  /********************************************************
   ** METHOD: describeConnection
   **
   ** Generates a description of the connection
   ********************************************************/
  public static String describeConnection (Connection connection) {
  	// A null connection yields just "JMS Provider". Metadata errors are appended to the text, not
  	// thrown, so this can always be logged.
  	StringBuffer sb = new StringBuffer();
  	sb.append ("JMS Provider");
  	if (connection!=null) {
			try {
				ConnectionMetaData metaData = connection.getMetaData();
				// JMS lets the provider name be null, in which case the bracketed name is left
				// out.
				String providerName = metaData.getJMSProviderName(); // this is not required!
				if (providerName!=null)
					sb.append (" ("+providerName+")");
			} catch (JMSException ex) {
				CWConnectorUtil.printStackTrace(ex);
				sb.append (" n/a due to an error: "+ex.getMessage()+". "+ex.getLinkedException());
			}
		} 	
  	return sb.toString();
  }
  

  /********************************************************
   ** METHOD: dumpConnection
   **
   ** Generates a description of the connection
   ********************************************************/
  public static String dumpConnection (Connection connection) {
  	// The connection must be non-null; unlike describeConnection there is no null check here. A
  	// null provider name is printed as "null".
  	StringBuffer sb = new StringBuffer();
  	sb.append ("Connected to the following service provider:");
		try {
			ConnectionMetaData metaData = connection.getMetaData();
			sb.append ("\n \"").append(metaData.getJMSProviderName()).append("\" version "); // this is not required!
			sb.append (metaData.getProviderVersion());
			sb.append("\n Supports JMS version ").append(metaData.getJMSVersion()); 
		} catch (JMSException ex) {
			CWConnectorUtil.printStackTrace(ex);
			sb.append ("\n Unable to retrieve information.  Reason: ").append(ex.getMessage()).append(ex.getLinkedException());
		} 	
  	return sb.toString();
  }

  /** Returns a new JMS Session from a JMS Connection; a non-null connection type overrides the type derived from the connection */
  public Session createSession(boolean isTransacted, int acknowledgeMode, Connection connection, String connectionType) throws JMSException {
    // A non-null type overrides the connection's own class. It is matched case-insensitively
    // against "Queues" and "Topics". Any other value falls through to the instanceof test. A type
    // that disagrees with the connection's class fails with ClassCastException.
    if(connectionType != null){
      if(connectionType.equalsIgnoreCase("Queues")){
        QueueConnection conn = (QueueConnection)connection;
        return conn.createQueueSession(isTransacted, acknowledgeMode);
      }else if(connectionType.equalsIgnoreCase("Topics")){
        TopicConnection conn = (TopicConnection)connection;
        return conn.createTopicSession(isTransacted, acknowledgeMode);
      }
    }
       
    // Anything that is not a QueueConnection is treated as a topic connection.
    if((connection instanceof QueueConnection)){
      QueueConnection conn = (QueueConnection)connection;
      return conn.createQueueSession(isTransacted, acknowledgeMode);
    }else{ // must be TopicConnection
      TopicConnection conn = (TopicConnection)connection;
      return conn.createTopicSession(isTransacted, acknowledgeMode);
    }
  }

  /** Returns a new MessageConsumer from a consumer Session and destination name. */
  public MessageConsumer createConsumer(Session session, String consumerDestinationName, String messageSelector, boolean isDurable) throws JMSException, UnrecoverableProcessingException {
    Destination destination = lookupDestination(consumerDestinationName, session);
    // An unknown destination name gives a null consumer, not an exception, so callers must check
    // for null.
    if (destination == null) {
      return null;
    }
    return createConsumer (session, destination, messageSelector, isDurable);
  }
  
  /** Returns a new MessageConsumer from a consumer Session and destination. */
  public MessageConsumer createConsumer(Session session, Destination consumerDestination, String messageSelector, boolean isDurable) throws JMSException {
    TopicSubscriber topicSubscriber = null;
    QueueReceiver queueReceiver = null;
    
    // Queue sessions ignore isDurable; durability only applies to topic subscribers.
    if(session instanceof QueueSession){
      queueReceiver = ((QueueSession)session).createReceiver((Queue)consumerDestination, messageSelector); 
        return queueReceiver;
    } else if(isDurable){
      // The subscription name comes from the destination name, so unsubscribe can rebuild it.
      // noLocal is false.
      topicSubscriber = (messageSelector == null) ? 
          ((TopicSession)session).createDurableSubscriber((Topic)consumerDestination, getDurableSupscriptionID(consumerDestination)) :
          ((TopicSession)session).createDurableSubscriber((Topic)consumerDestination, messageSelector, getDurableSupscriptionID(consumerDestination), false);  
        return topicSubscriber;      
    } else {
      topicSubscriber = (messageSelector == null) ? 
          ((TopicSession)session).createSubscriber((Topic)consumerDestination) :
          ((TopicSession)session).createSubscriber((Topic)consumerDestination, messageSelector, false);
      return topicSubscriber;
    }
  }
  
  /** Returns a new MessageProducer from a producer Session and destination name. */
  public MessageProducer createProducer(Session session, String producerDestinationName) throws JMSException, UnrecoverableProcessingException {
    Destination destination = lookupDestination(producerDestinationName, session);
    // An unknown destination name gives a null producer; callers must check for null.
    if (destination == null) {
      return null;
    }
    return createProducer (session, destination);
  }

  /** Returns a new MessageProducer from a producer Session and destination. */
  public MessageProducer createProducer(Session session, Destination producerDestination) throws JMSException {
    TopicPublisher topicPublisher = null;
    QueueSender queueSender = null;
    
    if(session instanceof QueueSession){
      queueSender = ((QueueSession)session).createSender((Queue)producerDestination);
      return queueSender;
    }else{
      topicPublisher = ((TopicSession)session).createPublisher((Topic)producerDestination);
      return topicPublisher;
    }
  }
  
  /** Returns number of messages in the consumer depot */
  public int getMessageCount (Session session, MessageConsumer consumer) throws JMSException { 
  	int result = 0;
  	// A browser counts messages without consuming them. It is created without a selector, so it
  	// counts the whole queue.
  	if(consumer instanceof QueueReceiver){
  		QueueReceiver receiver = (QueueReceiver)consumer;
      QueueBrowser browser = ((QueueSession)session).createBrowser(receiver.getQueue());
      try {
      Enumeration msgs = browser.getEnumeration();

      while(msgs.hasMoreElements()){
      	result++;
      	msgs.nextElement();
      }
      } finally {
        browser.close();
      }
  		return result; 
  	} else { // this is TopicSubscriber
  	 // Topics cannot be browsed, so every pending message is received and then rolled back. This
  	 // needs a transacted session, and the rollback also undoes any other uncommitted receives in
  	 // that session. The cost grows with the backlog.
  	 for (Message message = consumer.receiveNoWait(); message != null; message = consumer.receiveNoWait())
  	 	result++;
  	 // rollback to undo the receive.
  	 session.rollback();
  	}
  	return result;
  }
  
  /** Sends the message */
  public void send(MessageProducer producer, javax.jms.Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		// Any producer that is not a QueueSender is treated as a TopicPublisher.
		if(producer instanceof QueueSender)
		{
			QueueSender sender = (QueueSender) producer;
			sender.send(message, deliveryMode, priority, timeToLive);
		}
		else
		{
			TopicPublisher publisher =  (TopicPublisher) producer;
			publisher.publish(message, deliveryMode, priority, timeToLive);
		}
	}


  /** This method retrieves the Durable Subscription ID associated with the destination queue name.
   */
  public String getDurableSupscriptionID(Destination consumerDestination) {
  	if (consumerDestination==null) {
  		return null;
  	} else {
  		// ':' is replaced with '_', e.g. "a:b" becomes "a_b". A null name stays null.
  		String name = WrapperUtil.getDestinationName(consumerDestination);
  		if (name!=null) 
  			name = name.replace(':','_'); // not legal.
  		return name;
  	}
  }
  

  /** This release the subscription and hence it will be deleted on the provider (we hope).
   */
  public void unsubscribe(String consumerDestinationName, Session session) throws JMSException, UnrecoverableProcessingException {
  	// Queues have no durable subscriptions, so there is nothing to release.
  	if (session instanceof QueueSession)
  		return; // unsubscribe is not applicable for queues
  	Destination consumerDestination = null;
  	if (consumerDestination==null) {
      consumerDestination = lookupDestination(consumerDestinationName, session);
      if (consumerDestination == null)
        return;
  	} 

  	MessageConsumer consumer = null;
  	// The ID must match the one built in createConsumer, so both go through
  	// getDurableSupscriptionID. Under JMS rules the unsubscribe fails while a consumer on that
  	// subscription is still open.
  	String id = getDurableSupscriptionID(consumerDestination);
  	if (id==null)
  			return;
  	((TopicSession)session).unsubscribe(id);
  }
  

  /** Lookup a destination.
   */
	public abstract Destination lookupDestination(String destinationName, Session session) throws JMSException, UnrecoverableProcessingException;

}

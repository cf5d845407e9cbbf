package com.valredor.connectors.MQSeries;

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
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;

/**
 * The MQSeries Connector Agent class. Sets up the MQSeries queue connection,
 * the feedback code mappings and the MQ report messages.
 *
 * @see com.valredor.connectors.JMS.BaseConnectorAgent
 */
public class ConnectorAgent extends BaseConnectorAgent
{
  /**
   * Default constructor.
   */
  public ConnectorAgent()
  {
  }

  /**
   * Returns the version of the connector.
   */
  public String getVersion()
  {
    return version;
  }
  private String       version        = "1.5.1";
  /**
   * This lock is static, so it is shared by every instance. It serializes message creation and
   * sending on pollSession, because a JMS session must not be used by more than one thread at a
   * time.
   */
  private static final Object sessionLock     = new Object();

  public static final String PROP_MQ_HOSTNAME          = "HostName";
  public static final String PROP_MQ_CHANNEL           = "Channel";
  public static final String PROP_MQ_PORT              = "Port";
  public static final String PROP_APP_USERID           = "ApplicationUserName";
  public static final String PROP_APP_PASSWORD         = "ApplicationPassword";


  /**
   * Creates the custom business object handler.
   */
  protected BaseBOHandler getBOHandler() throws ConfigurationException
  {
    return new BOHandler();
  }

  /**
   * Names the MO whose attributes define custom mappings from feedback codes to return statuses.
   */
  public static final String PROP_FEEDBACK_MO          = "FeedbackCodeMappingMO";
  
  /**
   * Performs initialization required for this connector agent: stores the
   * message format and feedback property names and the feedback code map
   * in the business object handler environment, then calls the super class
   * implementation.
   *
   * @throws ConfigurationException  If the configured feedback MO cannot be
   *                                 read or contains invalid entries.
   * @see    #initQueueConnection
   */
  protected int initializeAgent() throws ConfigurationException
  {
    // set message format property name
    BaseBOHandler.getEnvironment().put("MessageFormatProperty",WrapperUtil.getConfigPropOrDefault("MessageFormatProperty","JMS_IBM_Format"));
    // set feedback code property name
    BaseBOHandler.getEnvironment().put("MessageResponseResultProperty",WrapperUtil.getConfigPropOrDefault("MessageResponseResultProperty","JMS_IBM_Feedback"));

    // Defaults go in first and custom entries are put afterwards, so a custom entry replaces a
    // default one for the same code. For example, MQFB_PAN=FAIL replaces 275->0 with 275->-1.
    Map feedbackMap = getDefaultFeedbackMap();
    addCustomFeedbackMappings(feedbackMap);
    JavaConnectorUtil.traceWrite(5, "Mappings between feedback codes and return status values: " + feedbackMap);
    // Keys and values are Integer objects (feedback code -> return status), so lookups must use
    // Integer keys.
    BaseBOHandler.getEnvironment().put("FeedbackMap", feedbackMap);

    // call super class method
    return super.initializeAgent();
  }
    
  /**
   * The values are the return status codes produced by parseReturnStatus: 0 SUCCESS, -1 FAIL, 1
   * VALCHANGE, 2 VALDUPES, -2 APPRESPONSETIMEOUT, -3 UNABLETOLOGIN, -4 RETRIEVEBYCONTENT_FAILED,
   * -5 MULTIPLE_HITS, -7 BO_DOES_NOT_EXIST. 65536 is MQFB_APPL_FIRST, and the entries above it are
   * offsets 1 to 8. 275 is MQFB_PAN and 276 is MQFB_NAN.
   */
  private Map getDefaultFeedbackMap(){
    // MQ feedback code -> return status
    int defaultCodes[][] = {
         {65536 ,      0}
        ,{65537 ,      -1 }
        ,{65538 ,      1 }
        ,{65539 ,      2 }
        ,{65540 ,      -5 }
        ,{65541 ,      -4}
        ,{65542 ,      -2 }
        ,{65543 ,      -7 }
        ,{65544 ,      -3 }
        ,{275 ,        0}
        ,{276 ,        -1}
    };
    Map feedbackMap = new HashMap();
    for (int i=0; i<defaultCodes.length;i++){
        feedbackMap.put(new Integer(defaultCodes[i][0]), new Integer(defaultCodes[i][1]));
    }
    return feedbackMap;
  }

  private void addCustomFeedbackMappings(Map feedbackMap) throws ConfigurationException
  {
    // Without this property only the default mappings are used.
    String feedbackMOName = WrapperUtil.getConfigPropOrDefault(PROP_FEEDBACK_MO, null);
    if (feedbackMOName == null) {
      return;
    }
    try {
      BusinessObjectInterface mo = JavaConnectorUtil.createBusinessObject(feedbackMOName);
      // The mappings are read from the attribute default values of the MO definition. No instance
      // data is involved.
      mo.setDefaultAttrValues();
      JavaConnectorUtil.traceWrite(5, "Parsing feedback MO:\n "+mo.dump());

      // Every attribute other than ObjectEventId and ObjectType must be a valid mapping. The
      // attribute name is the feedback code and the default value is the return status name. A
      // single bad entry fails the whole initialization.
      for (int i=0; i<mo.getAttrCount(); i++) {
        // ignore ObjectEventId and ObjectType if present
        if (!mo.getAttrDesc(i).isObjectEventIdAttr() && !mo.getAttrDesc(i).isObjectType()) {
          // this is a custom entry mapping a feedback code to a return status
          int feedback = parseFeedbackCode(mo.getAttrName(i));
          // A null default value becomes the string "null", which matches no status name and so
          // raises ConfigurationException.
          int returnStatus = parseReturnStatus(""+mo.getAttrValue(i));
    
          // add this mapping to the map
          feedbackMap.put(new Integer(feedback), new Integer(returnStatus));
        }
      }
    }
    catch (BusObjSpecNameNotFoundException e) {
      // The configured MO name has no business object definition.
      String errorMsg = WrapperUtil.generateAndLogMsg(23023, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{feedbackMOName, PROP_FEEDBACK_MO, e.toString()});
      throw new ConfigurationException(errorMsg);
    }
    catch (CxObjectNoSuchAttributeException e) {
      // An attribute index read during parsing does not exist in the MO.
      String errorMsg = WrapperUtil.generateAndLogMsg(23023, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{feedbackMOName, PROP_FEEDBACK_MO, e.toString()});
      throw new ConfigurationException(errorMsg);
    }
  }

  /**
   * Only these exact, case-sensitive names are accepted. Any other name raises
   * ConfigurationException.
   */
  private int parseFeedbackCode(String feedbackCode) throws ConfigurationException
  {
    int feedback;
    if (feedbackCode.equals("MQFB_APPL_FIRST")) {
      feedback = 65536;
    }
    else if (feedbackCode.startsWith("MQFB_APPL_FIRST_OFFSET_")) {
      // extract offset value from feedback code and add it to MQFB_APPL_FIRST
      feedback = 65536 + parseOffsetValue(feedbackCode);
    }
    else if (feedbackCode.equals("MQFB_NONE")) {
      feedback = 0;
    }
    else if (feedbackCode.equals("MQFB_PAN")) {
      feedback = 275;
    }
    else if (feedbackCode.equals("MQFB_NAN")) {
      feedback = 276;
    }
    else {
      String errorMsg = WrapperUtil.generateAndLogMsg(23020, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{feedbackCode});
      throw new ConfigurationException(errorMsg);
    }
    return feedback;
  }

  private int parseOffsetValue(String feedbackCode) throws ConfigurationException
  {
    try {
      // offset is the text after the last underscore
      String offsetValue = feedbackCode.substring(feedbackCode.lastIndexOf("_")+1);
      return Integer.parseInt(offsetValue);
    }
    catch (Exception e) {
      String errorMsg = WrapperUtil.generateAndLogMsg(23022, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{feedbackCode, e.toString()});
      throw new ConfigurationException(errorMsg);
    }
  }

  /**
   * Status names must match exactly and are case-sensitive. The numbers match those in the default
   * table.
   */
  private int parseReturnStatus(String returnStatus) throws ConfigurationException
  {
    if ("SUCCESS".equals(returnStatus)) {
      return 0;
    }
    else if ("VALDUPES".equals(returnStatus)) {
      return 2;
    }
    else if ("APPRESPONSETIMEOUT".equals(returnStatus)) {
      return -2;
    }
    else if ("BO_DOES_NOT_EXIST".equals(returnStatus)) {
      return -7;
    }
    else if ("FAIL".equals(returnStatus)) {
      return -1;
    }
    else if ("MULTIPLE_HITS".equals(returnStatus)) {
      return -5;
    }
    else if ("RETRIEVEBYCONTENT_FAILED".equals(returnStatus)) {
      return -4;
    }
    else if ("UNABLETOLOGIN".equals(returnStatus)) {
      return -3;
    }
    else if ("VALCHANGE".equals(returnStatus)) {
      return 1;
    }
    else { // invalid value for the return status
      String errorMsg = WrapperUtil.generateAndLogMsg(23021, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{returnStatus});
      throw new ConfigurationException(errorMsg);
    }
  }

  /**
   * Creates a connection to the MQSeries queue manager. After it is created
   * this connection will be started and then returned.
   *
   * @return Connection to the message broker server for queue operations.
   * @throws ConfigurationException If a connection cannot be established to
   *                                the message oriented middleware platform
   *                                being used.
   */
  protected QueueConnection initQueueConnection() throws ConfigurationException
  {
    WrapperUtil.traceEnter(traceID, "initQueueConnection");
    QueueConnection qConn = null;

    try {
      // check for properties and use them
      // this should be done before the factory instance is created
      MQEnvironment.properties.put("transport", "MQSeries");

      // MQEnvironment fields are static and apply to the whole JVM. When a property is not
      // configured, the current MQEnvironment value is kept.
      MQEnvironment.password = WrapperUtil.getConfigPropOrDefault(PROP_APP_PASSWORD, MQEnvironment.password);
      MQEnvironment.userID = WrapperUtil.getConfigPropOrDefault(PROP_APP_USERID, MQEnvironment.userID);

      JavaConnectorUtil.traceWrite(5, traceID + ": Requesting connection factory.");

      /* get the factory for connecting to MQSeries queues */
      MQQueueConnectionFactory  qFactory = new MQQueueConnectionFactory();

      /*
       * set the properties of the factory
       */
      qFactory.setHostName(WrapperUtil.getConfigPropOrDefault(PROP_MQ_HOSTNAME, MQEnvironment.hostname));
      qFactory.setChannel(WrapperUtil.getConfigPropOrDefault(PROP_MQ_CHANNEL, MQEnvironment.channel));

      // The port is read as a string and parsed to an int. The current MQEnvironment port is used
      // when none is configured.
      qFactory.setPort(Integer.parseInt(WrapperUtil.getConfigPropOrDefault(PROP_MQ_PORT, Integer.toString(MQEnvironment.port))));
      // client transport
      qFactory.setTransportType(1);

      JavaConnectorUtil.traceWrite(5, traceID + ": Requesting QueueConnection from MQSeries factory.");

      qConn = (QueueConnection) qFactory.createQueueConnection();  	
      // A JMS connection delivers nothing to consumers until it is started.
      qConn.start();

      JavaConnectorUtil.traceWrite(5, traceID + ": Established connection to MQSeries.");
    } catch(JMSException e) {
      String errorMsg = WrapperUtil.generateAndLogMsg(22003, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{ "MQSeries", e.getMessage()});
      throw new ConfigurationException(errorMsg);
    }

    WrapperUtil.traceExit(traceID, "initQueueConnection", (Object)qConn);
    return qConn;
  }


  protected boolean isSyncProcess(Message msg) throws ConfigurationException{
    try{
      // The request is treated as synchronous only if it asks for a PAN or NAN report and also
      // names a reply-to destination. Either condition alone is not enough.
      boolean isPANSet = msg.propertyExists("JMS_IBM_Report_PAN") || msg.propertyExists("JMS_IBM_Report_NAN");
      return isPANSet && msg.getJMSReplyTo()!=null;
    }catch(JMSException e){
      String errorMsg = WrapperUtil.generateAndLogMsg(21013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{e.getMessage()});
      throw new ConfigurationException(errorMsg);
    }
  }

  /**
   * Sends an MQ report message to the reply-to destination of the original
   * request message. A PAN report is sent when the transaction succeeded and
   * the request asked for a PAN; a NAN report carrying the exception text is
   * sent when the transaction failed and the request asked for a NAN. The
   * report message gets the correlation ID of the original request message.
   *
   * @param originalMessage          message for which the report message is sent
   * @param message                  business object used as the PAN report body
   * @param transactionReturnStatus  value of the return status returned by this connector
   * @param exceptionText            text used as the NAN report body
   * @param returnObject             "false" or empty if the business object is to be
   *                                 written into the PAN report body
   * @throws ConfigurationException        if the data handler cannot be created or
   *                                       a JMS operation fails
   * @throws UnrecoverableProcessingException if the report message cannot be built or sent
   */
  protected void sendReportMessage(Message originalMessage, BusinessObjectInterface message, int transactionReturnStatus, String exceptionText, String returnObject) throws ConfigurationException, UnrecoverableProcessingException
  {
    WrapperUtil.traceEnter(traceID, "sendReportMessage");
    Queue replyQueue = null;
    ConversionProperties convProp  = null;

    Message responseMsg   = null;
    
    try {
      String format = BaseBOHandler.getMessageFormat(originalMessage);

      // A NAN report always gets a text message, because its body is the exception text. Every
      // other case chooses the message class from the conversion properties of the format.
      if ( transactionReturnStatus<0 && originalMessage.propertyExists("JMS_IBM_Report_NAN")) {
        synchronized (sessionLock) {
          responseMsg = super.pollSession.createTextMessage();
        }
      }
      else {
        convProp = getConversionPropertiesByFormat(format);
        if (convProp != null) {
          // Encoded text is written as bytes in the chosen encoding, so it needs a BytesMessage
          // just as binary data does.
          if (convProp.messageType.equalsIgnoreCase("binary")
              || (convProp.messageType.equalsIgnoreCase("text")
                  && convProp.dataEncoding != null)) {
            // Binary or encoded text messages
            synchronized (sessionLock) {
              responseMsg = super.pollSession.createBytesMessage();
            }
          }
          else {
            // All other
            synchronized (sessionLock) {
              responseMsg = super.pollSession.createTextMessage();
            }
          }
        }
        else {
          // convProp is null
          synchronized (sessionLock) {
            responseMsg = super.pollSession.createTextMessage();
          }
        }
      }
      
      replyQueue = (Queue) originalMessage.getJMSReplyTo();
      
      // the report is sent to the reply queue with ?targetClient=1 appended
      // to its name
      String replyQueueName = replyQueue.getQueueName()+"?targetClient=1"; 
      synchronized (sessionLock) {
        replyQueue = super.pollSession.createQueue(replyQueueName);
      }
      
      // MQMT_REPORT
      responseMsg.setIntProperty("JMS_IBM_MsgType", 4);

      // The correlation ID is always taken from the request's correlation ID here. copyMessage
      // instead checks JMS_IBM_Report_Pass_Correl_ID first.
      responseMsg.setJMSCorrelationID(originalMessage.getJMSCorrelationID());
      
      if (format != null) {
        BaseBOHandler.setMessageFormat(responseMsg, format);    
      }
      
      // if PAN is requested on success set the feedback and send out the report message
      // if NAN is requested on failure set the exception text as the body of the message
      if (transactionReturnStatus >= 0 && originalMessage.propertyExists("JMS_IBM_Report_PAN")) {
        responseMsg.setIntProperty("JMS_IBM_Feedback", 275);
        // Any value of returnObject other than "false" or empty sends the PAN report with only its
        // properties set and no body.
        if (returnObject.equalsIgnoreCase("false") || returnObject.equals("")) {
          DataHandler dh = null;
          try {
            dh = BaseConnectorAgent.createDataHandler(convProp);
          }
          catch (Exception e) {
            String errorMsg = WrapperUtil.generateAndLogMsg(23001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                            new String[]{convProp.dataHandlerClassName, 
                                                                              convProp.dataHandlerMimeType, 
                                                                              convProp.dataHandlerConfigMOName, 
                                                                              e.getMessage()});
           throw new ConfigurationException(errorMsg);
         }
       
          if (convProp.messageType.equalsIgnoreCase("binary")) {
            MessageUtil.setMessageBody(responseMsg, dh.getStreamFromBO(message, null));
          }
          else if (convProp.messageType.equalsIgnoreCase("text") && convProp.dataEncoding != null) {
            String tmpStr = dh.getStringFromBO(message, null);
            MessageUtil.setMessageBody(responseMsg, new ByteArrayInputStream(tmpStr.getBytes(convProp.dataEncoding)));
          }
          else {
            MessageUtil.setMessageBody(responseMsg, dh.getStringFromBO(message, null));
          }
        } // end of returnObject flag
        // The arguments are JMS delivery mode 2 (persistent), priority 4 and time-to-live 0,
        // meaning the message never expires.
        sendReport(replyQueue, responseMsg);
      }
      else if (transactionReturnStatus < 0 && originalMessage.propertyExists("JMS_IBM_Report_NAN")) {
        responseMsg.setIntProperty("JMS_IBM_Feedback", 276);
        MessageUtil.setMessageBody(responseMsg, exceptionText);
        // These send parameters are the same as those for the PAN report.
        sendReport(replyQueue, responseMsg);
      }
    }
    catch (MessageProcessingException e) {
      // MessageProcessingException and unexpected exceptions are reported as unrecoverable. JMS
      // and message-class failures are reported as configuration errors.
      String errorMsg = WrapperUtil.generateAndLogMsg(27014, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{e.getMessage()});
      throw new UnrecoverableProcessingException(errorMsg);
    }
    catch (UnsupportedMessageClassException e) {
      String errorMsg = WrapperUtil.generateAndLogMsg(27014, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{e.getMessage()});
      throw new ConfigurationException(errorMsg);
    }
    catch (JMSException e) {
      String errorMsg = WrapperUtil.generateAndLogMsg(27014, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{e.getMessage()});
      throw new ConfigurationException(errorMsg);
    }
    catch (Exception e) {
      String errorMsg = WrapperUtil.generateAndLogMsg(27014, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[]{e.getMessage()});
      throw new UnrecoverableProcessingException(errorMsg);
    }
    WrapperUtil.traceExit(traceID, "sendReportMessage");
  }
  
  /**
   * Sends a report message persistent (2), at priority 4 and without expiry (0), and closes
   * its sender.
   */
  private void sendReport(Queue replyQueue, Message report) throws JMSException
  {
    synchronized (sessionLock) {
      QueueSender sender = super.pollSession.createSender(replyQueue);
      try {
        sender.send(report, 2, 4, 0L);
      }
      finally {
        sender.close();
      }
    }
  }

  /**
   * Copies the original message to the response message, including the
   * MQSeries report properties. If <code>JMS_IBM_Report_Pass_Correl_ID</code>
   * is set in the original message its correlation ID is copied, otherwise
   * its message ID is used as the correlation ID.
   * @param originalMessage  message for which response messages are to be sent
   * @param responseMsg      message object to be sent
   * @throws MessageProcessingException    if a message property cannot be read or set
   * @throws UnrecoverableProcessingException if the super class copy fails
   */
  protected void copyMessage(javax.jms.Message originalMessage, Message responseMsg) throws MessageProcessingException, UnrecoverableProcessingException
  {
    try{
      // The super class copy runs first, so the MQ report properties and the correlation ID set
      // below are the final values.
      super.copyMessage(originalMessage, responseMsg);
      // Added the copy of some MQSeries specific properties
      if (originalMessage.propertyExists("JMS_IBM_Report_PAN")) {
        responseMsg.setIntProperty("JMS_IBM_Report_PAN", 
                                originalMessage.getIntProperty("JMS_IBM_Report_PAN"));        
      }
      
      if (originalMessage.propertyExists("JMS_IBM_Report_NAN")) {
        responseMsg.setIntProperty("JMS_IBM_Report_NAN",
                                originalMessage.getIntProperty("JMS_IBM_Report_NAN"));
      }
      
      if (originalMessage.propertyExists("JMS_IBM_Report_Pass_Correl_ID")) {
        responseMsg.setIntProperty("JMS_IBM_Report_Pass_Correl_ID", 
                                originalMessage.getIntProperty("JMS_IBM_Report_Pass_Correl_ID"));
        responseMsg.setJMSCorrelationID(originalMessage.getJMSCorrelationID());
      }
      else {
        // Without Pass_Correl_ID, the request's message ID becomes the correlation ID of the
        // response.
        responseMsg.setJMSCorrelationID(originalMessage.getJMSMessageID());
      }
    } 
    catch (JMSException e){
      WrapperUtil.generateAndLogMsg(27009, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[]{ MessageUtil.describeConnection(getQueueConnection()), e.getMessage() });
      throw new MessageProcessingException(e.getMessage());
    }
    WrapperUtil.traceExit(traceID, "copyMessage (overridden method) for source " + WrapperUtil.descr(originalMessage) + " and target " + WrapperUtil.descr(responseMsg));
  }
}

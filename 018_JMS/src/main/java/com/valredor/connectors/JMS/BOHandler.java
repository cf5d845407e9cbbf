package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSession;

/**
 * Serializes business objects into request messages and converts the responses back into business objects.
 */
public class BOHandler extends BaseBOHandler
{
  /**
   * These are the values expected in the response result property, and onResponse maps each one to
   * a status code.
   */
  public static final String RESULT_SUCCESS = "SUCCESS";
  public static final String RESULT_FAIL = "FAIL";
  public static final String RESULT_VALCHANGE = "VALCHANGE";
  public static final String RESULT_MULTIPLE_HITS = "MULTIPLE_HITS";
  public static final String RESULT_FAIL_RETRIEVE_BY_CONTENT = "FAIL_RETRIEVE_BY_CONTENT";
  public static final String RESULT_VALDUPES = "VALDUPES";
  public static final String RESULT_BO_DOES_NOT_EXIST = "BO_DOES_NOT_EXIST";
  public static final String RESULT_APP_RESPONSE_TIMEOUT = "APP_RESPONSE_TIMEOUT";
  public static final String RESULT_UNABLE_TO_LOGIN = "UNABLE_TO_LOGIN";

  /**
   * One session is shared by every BOHandler instance, and every use of it must hold sessionLock
   * because a JMS session is single-threaded.
   */
  private static QueueSession session = null;
  private static final Object sessionLock = new Object();

  public BOHandler() throws ConfigurationException
  {
    // Only the first instance to find no session creates one; later instances reuse it.
    synchronized (sessionLock)
    {
    if (session == null)
    {
      try
      {
    	// The session is transacted, so JMS ignores the acknowledge mode given here.
    	session = getQueueConnection().createQueueSession(true, QueueSession.AUTO_ACKNOWLEDGE); // Only need one shared session
    	JavaConnectorUtil.traceWrite(5, "BOHandler: Created new shared session.");
      }
      catch (JMSException ex)
      {
        String errMsg = WrapperUtil.generateAndLogMsg(21014, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                  new String[] {MessageUtil.describeConnection(getQueueConnection()),ex.getMessage()});
        throw new ConfigurationException(errMsg);
      }

    }
    }
  }

  /**
   * Create request message and populate it with a serialized copy of a business object.
   *
   * @param busObj the business object to serialize
   * @param props the conversion properties controlling serialization and reply handling
   * @return a request message containing the serialized copy of the business object
   * @throws MessageProcessingException if the business object cannot be serialized
   * @throws UnrecoverableProcessingException if the data handler cannot be created or the session fails
   */
  protected Message createRequestMessage(BusinessObjectInterface busObj, ConversionProperties props) throws MessageProcessingException, UnrecoverableProcessingException
  {
    WrapperUtil.traceEnter("BOHandler", "createRequestMessage for busObj " + WrapperUtil.descr(busObj));

    Message reqMsg = null;
    DataHandler dataHandler = null;

    try
    {
      synchronized (sessionLock)
      {
        // Message creation goes through the shared session, so it runs under the lock.
        reqMsg = session.createTextMessage();
      }
      try
      {
        dataHandler = BaseConnectorAgent.createDataHandler(props);
        MessageUtil.setMessageBody(reqMsg, dataHandler.getStringFromBO(busObj, null));
      }
      catch (ConfigurationException ex)
      {
        // A failure to create the data handler becomes unrecoverable, while a failure to serialize
        // this one object stays a MessageProcessingException.
        String errMsg = ex.getMessage();  // ConfigurationException is sufficiently detailed
        throw new UnrecoverableProcessingException(errMsg);
      }
      catch (Exception ex)
      {
        String errMsg = WrapperUtil.generateAndLogMsg(25000, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                  new String[] {dataHandler.getClass().getName(),  WrapperUtil.descr(reqMsg), busObj.getName(),ex.getClass().getName() + " " + ex.getMessage()});
        throw new MessageProcessingException(errMsg);
      }
      setMessageFormat(reqMsg, props.outputFormat);

      /* reply-to queue */
      Queue replyQ = (Queue)getEnvironment().get("ReplyToQueue");
      // A reply-to queue is set only when replyTimeout is zero or more and a ReplyToQueue is
      // configured; a negative timeout sends the request without one.
      if (props.replyTimeout >= 0 && replyQ != null)
      {
        ((Message)reqMsg).setJMSReplyTo(replyQ);
      }
    }
    catch (JMSException ex)
    {
      String errMsg = WrapperUtil.generateAndLogMsg(27008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] {MessageUtil.describeConnection(getQueueConnection()),ex.getMessage()});
      throw new UnrecoverableProcessingException(errMsg);
    }

    WrapperUtil.traceExit("BOHandler", "createRequestMessage for busObj " + WrapperUtil.descr(busObj), reqMsg);
    return (reqMsg);
  }

  /**
   * Process a response for a JMS provider.
   *
   * @param responseMsg a text message containing the response from the JMS provider
   * @param busObj the business object to populate
   * @param responseStatus an object for reporting the status to the caller
   * @param props the connector (agent) properties which control the agent's behavior
   * @throws MessageProcessingException if the message cannot be processed
   * @throws UnrecoverableProcessingException if an unrecoverable error occurs while processing the message
   */
  public void onResponse(Message responseMsg, BusinessObjectInterface busObj, ReturnStatusDescriptor responseStatus, ConversionProperties props) throws MessageProcessingException, UnrecoverableProcessingException
  {
    WrapperUtil.traceEnter("BOHandler", "onResponse for response message " + WrapperUtil.descr(responseMsg));

    // The body is read before the result code is checked, so failure codes can report it as their
    // error text.
    String data = MessageUtil.getMessageBody(responseMsg, null);  // get data first, assuming it's there
    if (JavaConnectorUtil.isTraceEnabled(5))
    {
      JavaConnectorUtil.traceWrite(5, "BOHandler: Retrieved response message content:\n" + data);
    }

    // String concatenation turns a missing environment entry into the property name "null", so the
    // lookup below reports the property as absent instead of throwing a NullPointerException.
    String resultPropertyName = "" + (String)getEnvironment().get("MessageResponseResultProperty");  // name of message property expected to contain the result code.
    String resultString = null;
    try
    {
      // A missing result property is a per-message MessageProcessingException, while a
      // JMSException while reading it is unrecoverable.
      if (responseMsg.propertyExists(resultPropertyName))
      {
        resultString = responseMsg.getStringProperty(resultPropertyName);
        JavaConnectorUtil.traceWrite(5, "BOHandler: Retrieved response message result: " + resultString);
      }
      else
      {
        String errMsg = WrapperUtil.generateAndLogMsg(26021, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] {WrapperUtil.descr(responseMsg), "response-result", resultPropertyName});
        throw new MessageProcessingException(errMsg);
      }
    }
    catch (JMSException ex)
    {
      String errMsg = WrapperUtil.generateAndLogMsg(26025, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] {MessageUtil.describeConnection(getQueueConnection()),ex.getMessage()});
      throw new UnrecoverableProcessingException(errMsg);
    }
    /*
     ** convert result string into CrossWorld status
     */
    String crossWorldObjectString = "";
    // Result codes match regardless of case, so "success" equals SUCCESS. Only SUCCESS, VALCHANGE
    // and MULTIPLE_HITS treat the body as serialized data; the other known codes pass it on as the
    // error text. For example, VALCHANGE gives status 1 and fills busObj, while BO_DOES_NOT_EXIST
    // gives -7 and reports the body as the error.
    if (resultString.equalsIgnoreCase(BOHandler.RESULT_SUCCESS))
    {
        crossWorldObjectString = data;
        responseStatus.setStatus(0);
    }
    else if (resultString.equalsIgnoreCase(BOHandler.RESULT_FAIL))
    {
        responseStatus.setStatus(-1);
        responseStatus.setErrorString(data);
    }
    else if (resultString.equalsIgnoreCase(BOHandler.RESULT_VALDUPES))
    {
        responseStatus.setStatus(2);
        responseStatus.setErrorString(data);
    }
    else if (resultString.equalsIgnoreCase(BOHandler.RESULT_VALCHANGE))
    {
        responseStatus.setStatus(1);
        crossWorldObjectString = data;
    }
    else if (resultString.equalsIgnoreCase(BOHandler.RESULT_MULTIPLE_HITS))
    {
        responseStatus.setStatus(-5);
        crossWorldObjectString = data;
    }
    else if (resultString.equalsIgnoreCase(BOHandler.RESULT_FAIL_RETRIEVE_BY_CONTENT))
    {
        responseStatus.setStatus(-4);
        responseStatus.setErrorString(data);
    }
    else if (resultString.equalsIgnoreCase(BOHandler.RESULT_BO_DOES_NOT_EXIST))
    {
        responseStatus.setStatus(-7);
        responseStatus.setErrorString(data);
    }
    else if (resultString.equalsIgnoreCase(BOHandler.RESULT_APP_RESPONSE_TIMEOUT))
    {
        responseStatus.setStatus(-2);
        responseStatus.setErrorString(data);
    }
    else if (resultString.equalsIgnoreCase(BOHandler.RESULT_UNABLE_TO_LOGIN))
    {
        responseStatus.setStatus(-3);
        responseStatus.setErrorString(data);
    }
    else
    {
        // Unexpected response code.
        String errMsg = WrapperUtil.generateAndLogMsg(26024, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                  new String[] {WrapperUtil.descr(responseMsg), resultPropertyName, resultString});
        responseStatus.setErrorString(errMsg);
        // An unknown code counts as a plain failure (-1), and the body is discarded in favour of
        // the generated message.
        responseStatus.setStatus(-1);
    }

    JavaConnectorUtil.traceWrite(5, "BOHandler: Converted result code \""+resultString+"\" to CrossWorld status "+responseStatus.getStatus()+".");

    // The default text replaces only an exactly empty error string on a negative status; a null
    // error string is left as it is.
    if (responseStatus.getStatus() < 0 && "".equals(responseStatus.getErrorString())) {
      responseStatus.setErrorString("Application that issued response provided no explanation.");
    }
    
    // only results that carry serialized data have set crossWorldObjectString
    if (crossWorldObjectString.length() > 0)
    {
      // If the body is empty on SUCCESS, this block is skipped and busObj keeps the values it was
      // sent with.
      JavaConnectorUtil.traceWrite(3, "BOHandler: Populating busObj with serialized data returned in response message.");

      /*
       ** convert message content to CrossWorld object
       */
      DataHandler dataHandler = null;
      try
      {
        dataHandler = BaseConnectorAgent.createDataHandler(props);
        // busObj is stripped before the data handler fills it from the response body.
        stripBusObj(busObj);
        dataHandler.getBO(crossWorldObjectString, busObj, null);
        if (JavaConnectorUtil.isTraceEnabled(5))
        {
          JavaConnectorUtil.traceWrite(5, "BOHandler: Populated busObj with serialized data:\n" + busObj.dump());
        }
      }
      catch (ConfigurationException ex)
      {
        // As with requests, configuration failures are unrecoverable and parse failures are
        // per-message.
        String errMsg = ex.getMessage();  // ConfigurationException is sufficiently detailed
        throw new UnrecoverableProcessingException(errMsg);
      }
      catch (Exception ex)
      {
        String errMsg = WrapperUtil.generateAndLogMsg(25000, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] {dataHandler.getClass().getName(), WrapperUtil.descr(responseMsg), busObj.getName(),ex.getClass().getName() + " " + ex.getMessage()});
        throw new MessageProcessingException(errMsg);
      }
    }

    WrapperUtil.traceExit("BOHandler", "onResponse for response message " + WrapperUtil.descr(responseMsg));
  }
}

package com.valredor.connectors.mqworkflow.resmng;

import com.valredor.connectors.mqworkflow.MQSeriesMessageDriver;
import com.valredor.connectors.mqworkflow.Util;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;
import java.util.Map;

/**
 * Class containing methods to create, test, and manage
 *   <code>com.ibm.mq.MQQueueManager</code> connections to an MQSeries 
 *   infrastructure.
 *
 * @see  com.ibm.mq.MQQueueManager
 */
public class MQQueueManagerResourceFactory
  implements com.valredor.connectors.mqworkflow.resmng.ResourceFactory
{

  /**
   * Notice embedded into the object code.
   */
  public static final String COPYRIGHT =
    "(C) Copyright Sample Vendor 2002.";

  /**
   * CTOR. Create an instance of <code>MQQueueManagerResourceFactory</code>
   *   class.
   */
  public MQQueueManagerResourceFactory ()
  {
    super();
  }
//*--------------------------------------------------------------------------------------------------------**

  /**
   * Open a connection to a queue manager.
   *
   *<p>The <code>pParams</code> parameter contains the queue manager name
   *   under <code>QueueManagerName</code> (blank if missing) and the MQ
   *   environment properties under <code>MQEnvProps</code>.
   *
   *@param   pParams A <code>Map</code> of name/value pairs.
   *
   *@return  An object of type <code>MQQueueManager</code>.
   *
   *@throws  CreateResourceException Thrown by this method if the return
   *           object could not be instantiated.
   */
  public Object createResource (Map pParams)
    throws CreateResourceException
  {
    MQQueueManager qManager = null;
    // A missing name becomes an empty string before it reaches MQQueueManager. A value that is not
    // a String fails the cast.
    String queueManager = (String)pParams.get(QUEUE_MANAGER_NAME);
	if(queueManager == null) {
		queueManager = "";
	}     
    // An absent entry passes null as the environment table. A value that is not a Hashtable throws
    // ClassCastException here, outside the try.
    Hashtable env = (Hashtable)pParams.get(MQ_ENV_PROPS);

    try
    {
      Util.traceInfo(this, "Opening connection to queue manager \"" + queueManager +"\". Environment keys: " + (env == null ? null : env.keySet()), 5);
      qManager = new MQQueueManager (queueManager, env);
      // This traces the manager's own name, which shows which manager was reached when an empty
      // name was requested.
      Util.traceInfo(this, "Opened connection to queue manager \"" + qManager.name +"\".", 5);
    }

    catch( MQException ex )
    {
      // Only MQException is wrapped as CreateResourceException, with the requested name and the MQ
      // details from describeException.
      String msg = Util.generateMsg(40000,  6, new Object[] {queueManager, MQSeriesMessageDriver.describeException(ex)});
       throw new CreateResourceException (msg);
    }

    return qManager;

  }
//*--------------------------------------------------------------------------------------------------------**

  /**
   * Close and destroy an established connection to the MQSeries  
   *   infrastructure.
   *
   *@param   con The connection to be destroyed.
   *@throws  java.lang.Throwable Thrown by this method if the connection
   *           could not be destroyed.
   */
  public void destroyResource(Object con)
    throws Throwable
  {
    ((MQQueueManager)con).close();

   }
//*--------------------------------------------------------------------------------------------------------**

  //**********************************************************
  //MEMBER VARIABLES
  //**********************************************************
    /**
	 * The name of the queue manager name parameter.
	 */
	public static final String QUEUE_MANAGER_NAME = "QueueManagerName";

	/**
	 * Environment properties for MQ connection
	 */
	public static final String MQ_ENV_PROPS = "MQEnvProps";
 //**********************************************************

}

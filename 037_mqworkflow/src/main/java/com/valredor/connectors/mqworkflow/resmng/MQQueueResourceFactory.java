package com.valredor.connectors.mqworkflow.resmng;

import com.valredor.connectors.mqworkflow.MQSeriesMessageDriver;
import com.valredor.connectors.mqworkflow.Util;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.Map;

/**
 * Class containing methods to create, test, and manage
 *   <code>com.ibm.mq.MQQueue</code> connections to an MQSeries 
 *   infrastructure.
 *
 * @see  com.ibm.mq.MQQueue
 */
public class MQQueueResourceFactory
  implements com.valredor.connectors.mqworkflow.resmng.ResourceFactory
{
  /**
   * Notice embedded into the object code.
   */
  public static final String COPYRIGHT =
    "(C) Copyright Sample Vendor 2002.";

  /**
   * CTOR. Creates an instance of<code>MQQueueResourceFactory</code>
   */
  public MQQueueResourceFactory ()
  {
    super();
  }
//*--------------------------------------------------------------------------------------------------------**

  /**
   * Opens a <code>com.ibm.mq.MQQueue</code> on the given queue manager.
   *
   *<p>The <code>pParams</code> parameter contains the queue manager
   *   (<code>FromQueueManager</code>), the queue name
   *   (<code>ToQueueName</code>) and the open options
   *   (<code>OpenOptions</code>).
   *
   *@param   pParams A <code>Map</code> of name/value pairs.
   *@return  An object of type <code>MQQueue</code>.
   *
   *@throws  CreateResourceException Thrown by this method if the return
   *           object could not be instantiated.
   */
  public Object createResource (Map pParams)
    throws CreateResourceException
  {
    // The queue manager comes already open from the caller; this factory never opens one itself.
    MQQueueManager qManager = (MQQueueManager)pParams.get(QUEUE_MANAGER);
    String queue = (String)pParams.get(QUEUE_NAME);
    // OpenOptions is required. A missing entry throws NullPointerException here, before the try,
    // so it is not wrapped as CreateResourceException.
    int openOptions = ((Integer)pParams.get(OPEN_OPTIONS)).intValue();

    MQQueue inqueue = null;

    try
    {
      Util.traceInfo(this, "Opening connection to queue \"" + queue +"\".", 5);

      // The returned queue stays open until destroyResource closes it.
      inqueue = qManager.accessQueue(queue, openOptions);

      Util.traceInfo(this, "Opened connection to queue \"" + inqueue.name +"\".", 5);

    }
    catch( MQException e )
    {
      // Only MQException is converted, with the queue name and the MQ details. A null queue
      // manager raises NullPointerException inside the try and passes through uncaught.
      String msg = Util.generateMsg(40001,  6, new Object[] {queue, MQSeriesMessageDriver.describeException(e)});
       throw new CreateResourceException (msg);
    }

    return inqueue;

  }
//*--------------------------------------------------------------------------------------------------------**

  /**
   * This method closes and de-stroys a given MQSeries 
   *   <code>MQQueue</code> connection.
   *
   *@param   resource The connection to be destroyed.
   *@throws  java.lang.Throwable Thrown by this method if the connection
   *           could not be destroyed.
   */
  public void destroyResource(Object resource)
    throws Throwable
  {
    ((MQQueue)resource).close();
  }

  //**********************************************************
  //MEMBER VARIABLES
  //**********************************************************
    /**
     * The name of the queue manager parameter.
     */
    public static final String QUEUE_MANAGER = "FromQueueManager";

    /**
  	 * The name of the target queue manager name parameter.
	   */
  	public static final String QUEUE_MANAGER_NAME = "ToQueueManagerName";

	/**
	 * The name of the queue name parameter.
	 */
	public static final String QUEUE_NAME = "ToQueueName";

	/**
	 * The name of the open options parameter.
	 */
	public static final String OPEN_OPTIONS = "OpenOptions";
 //**********************************************************

}

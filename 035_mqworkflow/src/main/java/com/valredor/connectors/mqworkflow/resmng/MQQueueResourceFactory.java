/*
 * Opens a queue on an already connected queue manager taken from the argument map, using the queue
 * name and open options also supplied there. destroyResource closes only the queue, so the queue
 * manager stays open and is managed elsewhere.
 */
package com.valredor.connectors.mqworkflow.resmng;

import com.valredor.connectors.mqworkflow.MQSeriesMessageDriver;
import com.valredor.connectors.mqworkflow.Util;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.Map;

/**
 * Factory for {@link MQQueue} resources
 */
public class MQQueueResourceFactory implements ResourceFactory {

	/**
	 * @see #createResource(Map)
	 */
	public static final String QUEUE_MANAGER = "FromQueueManager";

	/**
	 * @see #createResource(Map)
	 */
	public static final String QUEUE_MANAGER_NAME = "ToQueueManagerName";

	/**
	 * @see #createResource(Map)
	 */
	public static final String QUEUE_NAME = "ToQueueName";

	/**
	 * @see #createResource(Map)
	 */
	public static final String OPEN_OPTIONS = "OpenOptions";

	/**
	 * @see com.valredor.connectors.mqworkflow.resmng.ResourceFactory#createResource(Map)
	 */
	public Object createResource(Map args) throws CreateResourceException {
		// The map must supply the queue manager, the queue name and an Integer under OpenOptions.
		// A missing OpenOptions throws NullPointerException here, outside the try block, so it is
		// not wrapped as CreateResourceException.
		MQQueueManager qMgr = (MQQueueManager) args.get(QUEUE_MANAGER);
		String queueName = (String) args.get(QUEUE_NAME);
		int options = ((Integer) args.get(OPEN_OPTIONS)).intValue();

		MQQueue target = null;
		try {
			Util.traceInfo(this, "Opening connection to queue \"" + queueName
					+ "\".",  5);
			// The queue manager is only borrowed: the returned resource is the queue alone, and
			// closing it leaves the manager connected.
			target = qMgr.accessQueue(queueName, options);
			Util.traceInfo(this, "Opened connection to queue \""
					+ target.name + "\".", 5);
			return target;
		} catch (MQException e) {
			// The MQException is rewrapped with the queue name and its description, so callers
			// only have to handle CreateResourceException.
			String msg = Util
					.generateMsg(40001, 6,
							new Object[] { queueName,
									MQSeriesMessageDriver.describeException(e) });
			throw new CreateResourceException(msg);
		}
	}

	/**
	 * @see com.valredor.connectors.mqworkflow.resmng.ResourceFactory#destroyResource(Object)
	 */
	public void destroyResource(Object resource) throws Throwable {
		((MQQueue) resource).close();
	}
}

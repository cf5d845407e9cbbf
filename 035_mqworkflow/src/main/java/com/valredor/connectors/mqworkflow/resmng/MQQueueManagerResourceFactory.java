/*
 * Opens MQ queue manager connections for a resource pool and closes them again. createResource
 * reads the queue manager name and an optional environment Hashtable from the argument map, and
 * destroyResource closes the connection it is handed.
 */
package com.valredor.connectors.mqworkflow.resmng;

import com.valredor.connectors.mqworkflow.MQSeriesMessageDriver;
import com.valredor.connectors.mqworkflow.Util;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;
import java.util.Map;

/**
 * Factory for {@link MQQueueManager} resources
 */
public class MQQueueManagerResourceFactory implements ResourceFactory {

	/**
	 * @see #createResource(Map)
	 */
	public static final String QUEUE_MANAGER_NAME = "QueueManagerName";

	/**
	 * @see #createResource(Map)
	 */
	public static final String MQ_ENV_PROPS = "MQEnvProps";

	/**
	 * @see com.valredor.connectors.mqworkflow.resmng.ResourceFactory#createResource(Map)
	 */
	public Object createResource(Map args) throws CreateResourceException {
		MQQueueManager queueManager = null;
		String name = (String) args.get(QUEUE_MANAGER_NAME);
		// A missing name becomes an empty string, which is passed on to MQQueueManager as the
		// name.
		if (name == null)
			name = "";
		Hashtable env = (Hashtable) args.get(MQ_ENV_PROPS);
		try {
			// Only the environment keys are traced, so the values stored in the table never reach
			// the trace.
			Util.traceInfo(this,
					"Opening connection to queue manager \"" + name
							+ "\". Environment keys: "
							+ (env == null ? null : env.keySet()), 5);
			queueManager = new MQQueueManager(name, env);
			Util
					.traceInfo(this, "Opened connection to queue manager \""
							+ queueManager.name + "\".",
							 5);
			return queueManager;
		} catch (MQException e) {
			// The MQException is rewrapped with the requested name and its description, so callers
			// only have to handle CreateResourceException.
			String msg = Util
					.generateMsg(40000, 6,
							new Object[] { name,
									MQSeriesMessageDriver.describeException(e) });
			throw new CreateResourceException(msg);
		}
	}

	/**
	 * @see com.valredor.connectors.mqworkflow.resmng.ResourceFactory#destroyResource(Object)
	 */
	public void destroyResource(Object resource) throws Throwable {
		((MQQueueManager) resource).close();
	}
}

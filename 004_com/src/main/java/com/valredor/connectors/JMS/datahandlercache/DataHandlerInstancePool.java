package com.valredor.connectors.JMS.datahandlercache;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.WrapperUtil;

public class DataHandlerInstancePool {
	public static final String COPYRIGHT = "(C) Copyright Example Corp. 2005.";
	protected static String traceID = "DataHandlerInstancePool"; // Trace Identifier 

	/**
	 * Used as a stack over slots 1 to currPos. Slot 0 is never filled, so currPos 0 means empty.
	 */
	private Object[] pool = null;
	/**
	 * Static, so each new pool rereads DataHandlerPoolSize and the latest value is shared;
	 * each pool checks against its own array length.
	 */
	public static int maxPoolSize = 0;
	private int currPos = 0;

	public DataHandlerInstancePool() {
		String size =
			JavaConnectorUtil.getConfigProp(
				"DataHandlerPoolSize");
		// A missing or blank property gives 30; a non-numeric one makes parseInt throw.
		if (size == null || size.trim().equals(""))
			maxPoolSize = Integer.parseInt("30");
		else
			maxPoolSize = Integer.parseInt(size);

		JavaConnectorUtil.traceWrite(
			5,
			WrapperUtil.generateMsg(
				35002,
				1,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] { new Integer(maxPoolSize).toString()}));

		pool = new Object[maxPoolSize];
	}

	/**
	 * With maxPoolSize 30, at most 29 instances are held, in slots 1 to 29.
	 */
	public void addInstanceToPool(DataHandler newDataHandler) {

		WrapperUtil.traceEnter(traceID, "addInstanceToPool");
		synchronized (this) {
			// the instance is dropped when the pool is full
			if ((currPos + 1) < pool.length) {
				pool[currPos + 1] = newDataHandler;
				currPos++;
			}
		}
		WrapperUtil.traceExit(traceID, "addInstanceToPool");
	}

	// remove and return an instance from pool
	public DataHandler getInstanceFromPool() {
		WrapperUtil.traceEnter(traceID, "getInstanceFromPool");
		DataHandler objToReturn = null;
		// Returns the most recently added instance first, or null when empty.
		synchronized (this) {
			if (currPos > 0) {
				objToReturn = (DataHandler) pool[currPos];
				currPos--;
			}
		}
		WrapperUtil.traceExit(traceID, "getInstanceFromPool");
		return objToReturn;
	}

}

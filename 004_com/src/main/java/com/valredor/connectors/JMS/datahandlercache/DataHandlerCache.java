/*
 * Keeps reusable DataHandler instances in a static Hashtable that maps a key built from
 * ConversionProperties to a DataHandlerInstancePool. Callers take an instance with get and hand
 * one back with put. Put creates the pool for a key on first use, so get returns null until
 * something has been put under the same key. Both public methods build the key through
 * getFormattedString, so an instance is found only when both sides' properties format alike.
 */
package com.valredor.connectors.JMS.datahandlercache;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.ConversionProperties;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.WrapperUtil;

import java.util.Hashtable;

public class DataHandlerCache {

	public static final String COPYRIGHT = "(C) Copyright Example Corp. 2005.";

	protected static String traceID = "DataHandlerCache"; // Trace Identifier 
	/**
	 * Shared by every caller; values are DataHandlerInstancePool objects, keys are strings from
	 * getFormattedString.
	 */
	static Hashtable cache = new Hashtable();

	/**
	 * Returns null both when no pool exists for the key and when that pool is empty, so callers
	 * cannot tell the two apart.
	 */
	protected static DataHandler get(String key) {
		DataHandlerInstancePool pool = (DataHandlerInstancePool) cache.get(key);
		if (pool == null)
			return null;
		return pool.getInstanceFromPool();

	}

	public static DataHandler get(ConversionProperties conversionProperties)
		throws ConfigurationException {
		return get(getFormattedString(conversionProperties));
	}

	/**
	 * Synchronized so two threads putting under a new key cannot each create a pool and lose one
	 * pool's instances.
	 */
	protected static synchronized void put(String key, DataHandler dataHandler) {

		DataHandlerInstancePool pool =
			(DataHandlerInstancePool) cache.get(key.trim());
		if (pool == null) {
			// Trace that a new pool is added to the cache
			JavaConnectorUtil.traceWrite(
				5,
				WrapperUtil.generateMsg(
					35001,
					1,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { key }));
			pool = new DataHandlerInstancePool();
			cache.put(key, pool);
		}
		// The pool drops the instance when full, so a later get may not return it.
		pool.addInstanceToPool(dataHandler);
	}

	public static void put(
		ConversionProperties conversionProperties,
		DataHandler dataHandler) {
		put(getFormattedString(conversionProperties), dataHandler);
	}

	/**
	 * Example: MO name " cfg ", class name null and mime type "text/xml" give "cfg__text/xml"; the
	 * empty class slot stays between the two underscores.
	 */
	private static String getFormattedString(ConversionProperties cp) {

		StringBuffer formattedString = new StringBuffer();

		WrapperUtil.traceEnter(traceID, "getFormattedString");

		// The key stays empty unless either config MO name and mime type,
		// or the class name, are set
		if ((cp.dataHandlerConfigMOName != null
			&& cp.dataHandlerConfigMOName.trim().length() != 0
			&& cp.dataHandlerMimeType != null
			&& cp.dataHandlerMimeType.trim().length() != 0)
			|| (cp.dataHandlerClassName != null
				&& cp.dataHandlerClassName.trim().length() != 0)) {

			// add DataHandlerConfigMOName
			if (cp.dataHandlerConfigMOName != null) {
				formattedString.append(cp.dataHandlerConfigMOName.trim());
			} else {
				formattedString.append("");
			}

			formattedString.append("_");

			// add DataHandlerClassName
			if (cp.dataHandlerClassName != null) {
				formattedString.append(cp.dataHandlerClassName.trim());
			} else {
				formattedString.append("");
			}

			formattedString.append("_");

			// add DataHandlerMimeType
			if (cp.dataHandlerMimeType != null) {
				formattedString.append(cp.dataHandlerMimeType.trim());
			} else {
				formattedString.append("");
			}
		}

		WrapperUtil.traceExit(
			traceID,
			"getFormattedString returns " + formattedString);
		return formattedString.toString();
	}
}

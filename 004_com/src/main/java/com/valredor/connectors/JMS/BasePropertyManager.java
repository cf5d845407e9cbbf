package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;

import java.util.Hashtable;

/**
 * The BasePropertyManager class is reponsible for managing all of the
 * configuration properties used by the JMS connector.
 * 
 */

public abstract class BasePropertyManager {
	/**
	 * If this stays null, every accessor behaves as if no property is set and setProperty stores
	 * nothing.
	 */
	protected Hashtable properties = null;
	
	/**
	 * Default constructor.  This method calls JavaConnectorUtil.getAllConnectorAgentProperties() to populate the
	 * properties table with all of the connector agent properties.
	 */
	public BasePropertyManager() {
		properties = JavaConnectorUtil.getAllConnectorAgentProperties();
	}
	
	/**
	 * Retrieve a connector property.  If the property does not exist, null is
	 * returned.  If the property exists and is a zero-length string (""), null
	 * is returned.
	 * 
	 * @param propName The name of the property to retrieve.
	 * @return The property value or null if not found.  Zero-length property
	 * 		values are returned as null.
	 */
	public String getProperty(String propName) {
		String myValue = null;
		// A null name or an empty table gives null rather than a lookup error.
		if (propName == null || properties == null || properties.size() < 1) {
			return myValue;
		}
		// Values are cast to String, so only strings may be stored here; setProperty keeps to
		// that.
		String v = (String) properties.get(propName);
		// A blank value counts as unset, so "   " gives null. A non-blank value is returned
		// untrimmed, so " abc " stays " abc ".
		if (v != null && v.trim().length() == 0) {
			v = null;
		}
		myValue = v;
		return myValue;
	}
	
	/**
	 * Retrieve a connector property that must exist.  If the property cannot be
	 * found, a <code>ConfigurationException</code> is thrown.
	 * 
	 * @param propName The name of the property to retrieve.
	 * @return The property value.
	 * @throws ConfigurationException
	 *         Thrown if the property value is missing or is a zero-length
	 *         string.
	 */
	public String getRequiredProperty(String propName) throws ConfigurationException {
		String myValue = getProperty(propName);
		if (myValue == null) {
			String msg = WrapperUtil.generateAndLogMsg(
					21004, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { propName });
			throw new ConfigurationException(msg);
		}
		return myValue;
	}

	/**
	 * Retrieve one of two connector properties. Both can never have values;
	 * null is returned if neither is set.
	 * 
	 * @param propName1
	 *            The name of 1st property of two candidates.
	 * @param propName2
	 *            The name of 2nd property of two candidates.
	 * @return The property value.
	 * @throws ConfigurationException
	 *             Thrown if both are set.
	 */
	public String getEitherProperty(String propName1, String propName2) throws ConfigurationException {
		String myValue = null;
		String value1 = getProperty(propName1);
		String value2 = getProperty(propName2);
		// Blank values count as unset here too, so one set and one blank is accepted. If neither
		// is set the result is null.
		if (value1 == null) {
			myValue = value2;
		} else if (value2 == null) {
			myValue = value1;
		} else {
			String msg = WrapperUtil.generateAndLogMsg(
					21020,
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { propName1, propName2 });
			throw new ConfigurationException(msg);
		}
		return myValue;
	}

	/**
	 * Retrieve a connector property that must exist. One of two candidate
	 * properties must be set; both values are not allowed. If neither are set,
	 * an exception is thrown.
	 * 
	 * @param propName1
	 *            The name of 1st property of two candidates.
	 * @param propName2
	 *            The name of 2nd property of two candidates.
	 * @return The property value.
	 * @throws ConfigurationException
	 *             Thrown if neither is set or both are.
	 */
	public String getEitherRequiredProperty(String propName1, String propName2)
			throws ConfigurationException {
		String myValue = getEitherProperty(propName1, propName2);
		if (myValue == null) {
			// The message names only propName1, though setting either property would satisfy the
			// check.
			String msg = WrapperUtil.generateAndLogMsg(
					21004,
					6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { propName1 });
			throw new ConfigurationException(msg);
		}
		return myValue;
	}
	
	/**
	 * Get a value for a configuration property.  With two possible configuration
	 * parameter names, determine if one or the other property exists and return
	 * it.  If neither exist, return the provided default.  If both exist, throw
	 * an exception.
	 * 
	 * @param propName1 First candidate property name
	 * @param propName2 Second candidate property name
	 * @param defaultValue Default value, returned if neither exists
	 * @return The property value or default value
	 * @throws ConfigurationException Thrown if both candidate values are
	 * 		defined.
	 */
	public String getEitherPropertyOrDefault(String propName1, String propName2,
			String defaultValue) throws ConfigurationException {
		String myValue = getEitherProperty(propName1, propName2);
		if (myValue == null) {
			return defaultValue;
		}
		return myValue;
	}

	/**
	 * Retrieve a connector propery.  If the property doesn't exist or is a
	 * zero-length string (""), then the provided default value is returned.
	 * 
	 * @param propName	The name of the property to retrieve
	 * @param defaultValue	The default value, for cases when the specified
	 * 			property is not defined.
	 * @return The property value or default.
	 */
	public String getPropertyOrDefault(String propName, String defaultValue){
		String myValue = getProperty(propName);
		if (myValue == null) {
			return defaultValue;
		}
		return myValue;
	}

	/**
	 * Sets a property.
	 * 
	 * @param propName 		Property name
	 * @param propValue		Property value
	 */
	public void setProperty(String propName, String propValue) {
		// Null names and values are ignored, so a property cannot be removed this way. Storing ""
		// makes getProperty treat it as unset.
		if (propName == null || propValue == null || properties == null) {
			return;
		}

		properties.put(propName, propValue);
	}

	/**
	 * Validate the connector configuration properties.  This method should be
	 * implemented by sub-classes to check the validity of the properties.
	 * @throws ConfigurationException Thrown if a configuration property is
	 * 			is missing, incorrect, or ambigious.
	 */
	public abstract void validateProperties() throws ConfigurationException;

}

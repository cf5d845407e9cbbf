package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;

import java.util.Hashtable;

/**
 * BasePropertyManager is a BASE abstract class to provide the basic capability to maintain a list
 * of connector properties.  It also provides the following functionality
 * 
 * i) Simpler interface to obtain the connector properties ii) Validating the property values iii)
 * Bidi Logic integration
 * 
 */
public abstract class BasePropertyManager {
	
	/**
	 * The actual property hash-table
	 */
	protected Hashtable properties = null;

	/**
	 * Used to perform BiDi specific data transformations and some BiDi metadata values.
	 */
	private BiDiTransformation bidiTransform = null;

	/**
	 * Instantiates a new BasePropertyManager, with the default properties of the Connector Agent
	 */
	public BasePropertyManager() {
		// load the connector agent properties
		properties = JavaConnectorUtil.getAllConnectorAgentProperties();
		bidiTransform = new BiDiTransformation(properties);
	}

	/**
	 * Gets the value corresponding to the input property.
	 * 
	 * @param name  The property name
	 * @return      The property value. If the property is not found, then null is returned.
	 */
	public String getProperty(String name) {
		String propVal = null;

		// Make sure params are valid
		if (name == null || properties == null || properties.size() < 1)
			return propVal;

		// The table holds every connector agent property. A value that is not a String here throws
		// ClassCastException.
		propVal = (String) properties.get(name);

		// A blank or whitespace-only value counts as unset, so the defaulting and required getters
		// treat it like a missing property. Non-blank values are returned untrimmed.
		if (propVal != null && propVal.trim().length() == 0)
			propVal = null;

		return propVal;
	}	

	/**
	 * Gets the value corresponding to the input required property.
	 * 
	 * @param name  The property name
	 * @return      The property value. If the property is not found, then an exception is thrown. 
	 */
	public String getRequiredProperty(String name) throws ConfigurationException {
		// The thrown message is also logged by generateAndLogMsg.
		String propVal = getProperty(name);

		if (propVal == null) {
			String strMsg = WrapperUtil.generateAndLogMsg(
					21004, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { name });
			throw new ConfigurationException(strMsg);
		}

		return propVal;
	}
	
	/**
	 * Gets the value corresponding to either of the input properties (i.e. if both are set, then an exception is thrown).
	 * 
	 * @param name1  The first property name
	 * @param name2  The second property name
	 * @return      The property value. If neither of the property is set, then null is returned.
	 */	
	public String getEitherProperty(String name1, String name2) throws ConfigurationException {
		// Supports a property and its alias. For example, if only name2 is set, its value is
		// returned. If both are set, a ConfigurationException is thrown even when the two values
		// are equal.
		String propVal1 = getProperty(name1);		
		String propVal2 = getProperty(name2);
		
		if (propVal1 == null) {
			return propVal2;
		} else if (propVal2 == null) {
			return propVal1;
		} else {
			// Only one property can be set.
			String strMsg = WrapperUtil.generateAndLogMsg(21020, 6,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { name1, name2 });
			throw new ConfigurationException(strMsg);
		}
	}

	/**
	 * Gets the value corresponding to either of the input required properties (i.e. if neither is set, then an exception is thrown).
	 * 
	 * @param name1  The first property name
	 * @param name2  The second property name
	 * @return      The property value. If neither the listed properties are set, then an exception is thrown.
	 */		
	public String getEitherRequiredProperty(String name1, String name2) throws ConfigurationException {
		// The error message names only name1.
		String propVal = getEitherProperty(name1, name2);
		
		if (propVal == null) {
			String strMsg = WrapperUtil.generateAndLogMsg(
					21004, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { name1 });
			throw new ConfigurationException(strMsg);
		}
		
		return propVal;
	}

	/**
	 * Gets the value corresponding to either of the input properties. If neither is set, then the default value is returned.
	 * 
	 * @param name1         The first property name
	 * @param name2         The second property name
	 * @param defaultValue   The intended default value
	 * @return              The property value. If neither of the property is set, then the default value is returned.
	 */	
	public String getEitherPropertyOrDefault(String name1, String name2, String defaultValue) throws ConfigurationException {
		// The default applies only when neither name is set; both set still throws.
		String propVal = getEitherProperty(name1, name2);		
		
		if (propVal == null) {
			return defaultValue;
		}  else {
			return propVal;
		}		
	}
	
	/**
	 * Gets the value corresponding to the input property. If no property is set, the default value is returned.
	 * 
	 * @param name           The property name
	 * @param defaultValue   The intended default value
	 * @return               The property value. If the property is not set, then the default value is returned.
	 */		
	public String getPropertyOrDefault(String name, String defaultValue) {
		String propVal = getProperty(name);

		if (propVal == null) {
			return defaultValue;
		}

		return propVal;
	}	
	
	/**
	 * Sets the value corresponding to the input property.
	 * 
	 * @param name   The property name
	 * @param value  The property value.
	 */
	public void setProperty(String name, String value) {
		// make sure params are valid
		if (name == null || value == null || properties == null)
			return;

		properties.put(name, value);
	}

	/**
	 * Validation method, perform validation on the properties of the concrete managers.
	 */
	public abstract void validateProperties()  throws ConfigurationException;

	/**
	 * Helper method to expose BiDiTransformation
	 * @return
	 */
	public BiDiTransformation getBiDi() {
		return bidiTransform;
	}
}

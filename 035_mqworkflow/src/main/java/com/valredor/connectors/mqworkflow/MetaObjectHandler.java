package com.valredor.connectors.mqworkflow;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;

/**
 * This class supports an interface to the attribute values of a meta-object.
 * Constructor of this class accepts the object as a parameter.
 */
public class MetaObjectHandler {

	private BusinessObjectInterface metaObject;
	
	/**
	 * Constructor.
	 * 
	 * @param metaObject The meta-object.
	 */
	public MetaObjectHandler(BusinessObjectInterface metaObject) {
		this.metaObject = metaObject;
	}
	
	/**
	 * Retrieve the value of the specified attribute.
	 * 
	 * @param attrName The name of the attribute.
	 * @param defaultValue A default value to use if the attribute is blank or ignored.
	 * @param required True if the attribute is required.
	 * 
	 * @return The value of the specified attribute, as a String.
	 * @throws InvalidContentException
	 */
	public String getStringValue(String attrName, String defaultValue, boolean required) throws InvalidContentException {
		
		Object[] args = {attrName, defaultValue, new Boolean(required)};
		Util.traceMethodEnter(this, "getStringValue", args);
		String retVal = defaultValue;
		// Blank or ignored attributes fail only when required; otherwise the default is returned,
		// and it may be null. An attribute missing from the object keeps the default even when it
		// is required.
		if (metaObject.isBlank(attrName) || metaObject.isIgnore(attrName)) {
			if (required) {
				String msg = Util.generateMsg(23002, 6, new Object[] {attrName, metaObject.getName()});
				throw new InvalidContentException(msg);
			}
		}
		else {
			try {
				// String.valueOf turns a null value into the text "null".
				retVal = String.valueOf(metaObject.getAttrValue(attrName));
			}
			catch (CxObjectNoSuchAttributeException e) {
				// The default value is kept.
			}
		}
		Util.traceMethodExit(this, "getStringValue", args, retVal);
		return retVal;
	}
	
	/**
	 * Retrieve the value of the specified attribute as an Integer.
	 * 
	 * @param attrName The name of the attribute.
	 * @param defaultValue A default value to use if the attribute is blank or ignored.
	 * @param required True if the attribute is required.
	 * 
	 * @return The value of the specified attribute, as an int.
	 * @throws InvalidContentException
	 */
	public int getIntValue(String attrName, int defaultValue, boolean required) throws InvalidContentException {
		
		String value = getStringValue(attrName, Integer.toString(defaultValue), required);
		int retVal = 0;
		try {
			// Whitespace is not trimmed, so " 42" fails. A blank attribute that is not required
			// reparses the default.
			retVal = Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			String msg = Util.generateMsg(23001, 6, new Object[] {attrName, metaObject.getName()});
			throw new InvalidContentException(msg);
		}
		
		return retVal;
	}
	
	/**
	 * Retrieve the value of the specified attribute as a Boolean.
	 * 
	 * @param attrName The name of the attribute.
	 * @param defaultValue A default value to use if the attribute is blank or ignored.
	 * @param required True if the attribute is required.
	 * 
	 * @return The value of the specified attribute, as a boolean.
	 * @throws InvalidContentException
	 */
	public boolean getBooleanValue(String attrName, boolean defaultValue, boolean required) throws InvalidContentException {
		
		String value = getStringValue(attrName, "" + defaultValue, required);
		// Only "true" in any letter case gives true. "yes" or "1" give false, and bad text never
		// raises an error.
		return (new Boolean(value)).booleanValue();
	}	
}

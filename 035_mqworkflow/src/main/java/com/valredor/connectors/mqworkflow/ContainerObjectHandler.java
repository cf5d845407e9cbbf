package com.valredor.connectors.mqworkflow;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.InterchangeExceptions;

import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * ContainerObjectHandler provides methods for handling the biz objects
 * taken from an MQWF workflow-associated container.
 */
public class ContainerObjectHandler
{
	//-----------
	// Variables
	//-----------
	/** the container info business object */
	private BusinessObjectInterface containerBO;
	/** Maps application tags to meta-object data objects. */
	private Map moMap;
	/** the request container data structure if any */
	private String requestAttrName;
	/** All possible response container data structures. */
	private List responseAttrNameList = new ArrayList();
	
	//--------------
	// Constructors
	//--------------
	/**
	 * Creates an instance of the ContainerObjectHandler for the given
	 * container business object.
	 * Parses the application text to extract the meta object tag to
	 * container attribute mapping.  Of the object attributes not mapped
	 * as meta objects, the first is taken as the request and the rest
	 * as potential responses.
	 *
	 * @param	containerBO		a BusinessObject representing the WF container
	 * @throws	InvalidContentException
	 *
	 * @see	Util#mapNameValuePairs
	 */
	public ContainerObjectHandler(BusinessObjectInterface containerBO) throws InvalidContentException
	{
		// use for attribute type checking and error message building
		this.containerBO = containerBO;

		// extract meta object information from the app text
		moMap = Util.mapNameValuePairs(this.containerBO.getAppText());
		
		// set up the request and response attribute names
		try
		{
			// These are the container attribute names the application text assigns to tags. Any
			// object attribute named here is a meta object, never the request or a response.
			Collection values = moMap.values();
			// iterate the child attrs of the container
			for (int index = 0; index < this.containerBO.getAttrCount(); index++)
			{
				// attribute type 0: business object attribute
				if (this.containerBO.getAttributeType(index) == 0)
				{
					// get the container level attr name
					String containerAttrName = this.containerBO.getAttrName(index);
					
					// attrs referenced in the app text are meta objects and are skipped
					if (!values.contains(containerAttrName))
					{
						// the first one is the request
						if (requestAttrName == null)
						{
							// Attribute order decides roles: the first unmapped object attribute
							// becomes the request, so reordering the container changes which one
							// is the request. If no attribute qualifies, this stays null and
							// setRequestBO throws.
							requestAttrName = containerAttrName;
						}
						// any further ones are possible responses
						else
						{
							// Container order is kept, and getResponseAttrName and setResponseBO
							// both try responses in this order.
							responseAttrNameList.add(containerAttrName);
						}
					}				
				}
			}
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			// Construction fails as a whole, so no handler with a half-built request and response
			// mapping is handed out.
			String log_message =
				Util.generateMsg(
					21100, 
					6, 
					new Object[] {containerBO.getName(), ((InterchangeExceptions) e).getMessage()});
			throw new InvalidContentException(log_message);
		}
	}
	
	//---------------
	// Access methods
	//---------------
	/**
	 * Returns the container info business object
	 */
	public BusinessObjectInterface getContainerBO() { return containerBO; }
	
	//--------------
	// Access methods - names
	//--------------
	/**
	 * Returns the container attribute name containing the request object if any.
	 */
	public String getRequestAttrName() { return requestAttrName; }

	//-----------------------
	// Access methods - values
	//-----------------------
	/**
	 * Returns the request business object held in the request attribute
	 * of the container object, or <code>null</code> if the attribute does
	 * not exist.  The parent container is found with a call to 
	 * <code>getContainerBO</code>.
	 *
	 * @see #getContainerBO
	 */
	public BusinessObjectInterface getRequestBO()
	{
		BusinessObjectInterface containerAttrValue = null;
		try
		{
			// A missing attribute and an empty one both give null. A value that is not a business
			// object is not caught and propagates as ClassCastException.
			containerAttrValue = (BusinessObjectInterface) getContainerBO().getAttrValue(getRequestAttrName());
		}
		catch (CxObjectNoSuchAttributeException e)
		{ }
		
		return containerAttrValue;
	}
	
	/**
	 * Sets the request business object in the request attr
	 * of the container object.
	 *
	 * @param	requestBO	the request BusinessObject to add to the container
	 * @see	#getContainerBO
	 */
	public void setRequestBO( BusinessObjectInterface requestBO ) throws InvalidContentException
	{
		Object[] arguments = new Object[] {requestBO};
		Util.traceMethodEnter(this, "setRequestBO", arguments);
		
		// Precondition: the container must have an unmapped object attribute to hold the request.
		if (getRequestAttrName() == null)
		{
			// no request container
			String log_message =
				Util.generateMsg(
					21101, 
					6, 
					new Object[] {containerBO.getName()});
			throw new InvalidContentException(log_message);
		}

		try
		{
			// The name was taken from this container's own attributes, so a missing-attribute
			// exception is not expected and is dropped. Only a rejected value is reported.
			getContainerBO().setAttrValue(getRequestAttrName(), requestBO);
		}
		catch (CxObjectNoSuchAttributeException e) { }
		catch (CxObjectInvalidAttrException e)
		{
			String log_message =
				Util.generateMsg(
					21102, 
					6, 
					new Object[] {containerBO.getName(), requestBO.getName()});
			throw new InvalidContentException(log_message);
		}
		
		// Reached only on success; the exit trace is skipped when an exception is thrown above.
		Util.traceMethodExit(this, "setRequestBO", arguments, Util.NO_VALUE);
	}

	/**
	 * Lists the potential response container attribute names.
	 *
	 * @return An array of all response container attr names
	 */
	public String[] listPotentialResponseAttrNames()
	{
		// A fresh array is returned each call, so changing it does not affect the stored list.
		String[] returnValue = new String[responseAttrNameList.size()];
		responseAttrNameList.toArray(returnValue);
		return returnValue;
	}

	/**
	 * Returns the name of the first response attr in the container
	 * that is neither blank nor ignore.
	 *
	 * @return	Name of the response attr or null if none
	 */
	public String getResponseAttrName()
	{
		Util.traceMethodEnter(this, "getResponseAttrName", null);
		String returnValue = null;
		
		String[] responseAttrNames = listPotentialResponseAttrNames();
		for (int index = 0; index < responseAttrNames.length; index++)
		{
			// Blank and ignore both mean no response is present. If two response attributes hold
			// values, the earlier one in container order wins.
			if (	(getContainerBO().isBlank(responseAttrNames[index]) == false) && 
					(getContainerBO().isIgnore(responseAttrNames[index]) == false) )
			{
				returnValue = responseAttrNames[index];
				break;
			}
		}
		
		Util.traceMethodExit(this, "getResponseAttrName", null, returnValue);
		return returnValue;
	}

	/**
	 * Returns the response object if any.  If every response attribute
	 * in the container object contains <i>blank</i> or <i>ignore</i> then
	 * <code>null</code> is returned; otherwise the BusinessObject
	 * is returned.  The parent container is found with a call to
	 * <code>getContainerBO</code>.
	 *
	 * @see #getContainerBO
	 */
	public BusinessObjectInterface getResponseBO()
	{
		Util.traceMethodEnter(this, "getResponseBO", null);
		BusinessObjectInterface containerAttrValue = null;
		try
		{
			String responseAttrName = getResponseAttrName();
			if (responseAttrName != null)
			{
				// A non-business-object value here propagates as ClassCastException.
				containerAttrValue = (BusinessObjectInterface) getContainerBO().getAttrValue(responseAttrName);
			}
		}
		catch (CxObjectNoSuchAttributeException e) { }

		Util.traceMethodExit(this, "getResponseBO", null, containerAttrValue);
		return containerAttrValue;
	}
	
	/**
	 * Attempts to set the response business object in one of the
	 * response attrs of the container object, trying each in turn.
	 *
	 * @param	responseBO	a BusinessObject for the response attr representing 
	 * 							the WF server response
	 * @return	Name of the attr that was set, or null if none accepted it
	 * @see	#getContainerBO
	 */
	public String setResponseBO(BusinessObjectInterface responseBO)
	{
		String setRspAttrName = null;
		String[] rspAttrNames = listPotentialResponseAttrNames();
		for (int index = 0; index < rspAttrNames.length; index++)
		{
			try
			{
				// Any exception from an attribute moves on to the next, so the first attribute
				// that accepts responseBO receives it. A null result means every attribute refused
				// it or there were none.
				getContainerBO().setAttrValue(rspAttrNames[index], responseBO);
				setRspAttrName = rspAttrNames[index];
				break;
			}
			catch (Exception e) { }
		}
		return setRspAttrName;
	}
	
	/**
	 * Creates a new empty business object based on the container attr
	 * mapped from the tag name parsed from the app text and returns it.  
	 * A missing container attr is traced as an informational message.
	 * Throws an exception if there is an attr type mismatch for the mapping.
	 *
	 * @param	tagName	Tag name from the app text to determine 
	 * 					BusinessObject to create
	 *
	 * @return	A new, empty business object for the container attr
	 * 			mapped from the tagName, or <code>null</code> if there is
	 * 			no mapping or no such attr
	 * @throws	InvalidContentException
	 *
	 * @see #getMetaObject
	 */
	public BusinessObjectInterface createMetaObject(String tagName) throws InvalidContentException
	{
		Object[] arguments = new Object[] {tagName};
		Util.traceMethodEnter(this, "createMetaObject", arguments);
		
		BusinessObjectInterface moBO = null;
		
        // lookup container attr name for this app tag
        String containerAttrName = (String) moMap.get(tagName);
        // A tag with no mapping gives null without any trace or error.
        if (containerAttrName != null)
        {
			try
			{
				// create meta object
				moBO = (BusinessObjectInterface) getContainerBO().makeNewAttrObject(containerAttrName);
			}
			catch (CxObjectNoSuchAttributeException e)
            {
				// log info message
				String message = 
                	"CxObjectNoSuchAttributeException:\n" +
					((InterchangeExceptions) e).getMessage();
				// A mapped but missing attribute is only traced at level 1 and yields null, like
				// an unmapped tag.
				Util.traceInfo(this, message, 1); 
			}
			catch (ClassCastException e)
            {
                // class cast exception
                String log_message =
                    Util.generateMsg(
                        21103, 
                        6, 
                        new Object[] {
                        	getContainerBO().getName(), 
                        	containerAttrName, tagName});
                // The mapped attribute exists but does not hold a business object, so the mapping
                // itself is wrong and is reported as bad content.
                throw new InvalidContentException(log_message);
            }
		}
		
		Util.traceMethodExit(this, "createMetaObject", arguments, moBO);
		return moBO;
	}

	/**
	 * Returns the meta object referenced from the container object
	 * and mapped from the tag name given.
	 *
	 * @return The specified attr value of the container
	 * or <code>null</code> on error
	 * @throws	InvalidContentException
	 */
	public BusinessObjectInterface getMetaObject(String tagName) throws InvalidContentException
	{
		Object[] arguments = new Object[] {tagName};
		Util.traceMethodEnter(this, "getMetaObject", arguments);
		
		BusinessObjectInterface moBO = null;
		
        // lookup container attr name for this app tag
        String containerAttrName = (String) moMap.get(tagName);
        // Same outcomes as createMetaObject: unmapped tag or missing attribute gives null, and a
        // type mismatch throws.
        if (containerAttrName != null)
        {
			try
			{
				// get referenced meta object
				moBO = (BusinessObjectInterface) getContainerBO().getAttrValue(containerAttrName);
			}
			catch (CxObjectNoSuchAttributeException e)
            {
				// log info message
				String message = 
                	"CxObjectNoSuchAttributeException:\n" +
					((InterchangeExceptions) e).getMessage();
				Util.traceInfo(this, message, 1); 
			}
			catch (ClassCastException e)
            {
                // class cast exception
                String log_message =
                    Util.generateMsg(
                        21103, 
                        6, 
                        new Object[] {
                        	getContainerBO().getName(), 
                        	containerAttrName, tagName});
                throw new InvalidContentException(log_message);
            }
		}
		
		Util.traceMethodExit(this, "getMetaObject", arguments, moBO);
		return moBO;
	}

	/**
	 * Sets the meta object referenced from the container object
	 * and mapped to the tag name given.
	 *
	 * @throws	InvalidContentException
	 */
	public void setMetaObject(String tagName, BusinessObjectInterface moBO) throws InvalidContentException
	{
		Object[] arguments = new Object[] {tagName, moBO};
		Util.traceMethodEnter(this, "setMetaObject", arguments);
		
        // lookup container attr name for this app tag
        String containerAttrName = (String) moMap.get(tagName);
        // An unmapped tag makes this a silent no-op.
        if (containerAttrName != null)
        {
			try
			{
				// set referenced meta object
				getContainerBO().setAttrValue(containerAttrName, moBO);
			}
			catch (Exception e)
            {
                // cannot set container attr ... need to complain
                String log_message =
                    Util.generateMsg(
                        21104, 
                        6, 
                        new Object[] {containerAttrName, tagName, moBO.getName()});
                // Any failure to set the attribute, including a missing attribute, is reported
                // here, unlike setRequestBO, which drops a missing-attribute exception.
                throw new InvalidContentException(log_message);
			}
		}
		
		Util.traceMethodExit(this, "setMetaObject", arguments, Util.NO_VALUE);
	}

	/**
	 * Lists useful info for debugging class contents.
	 */
	public String listDetails()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Request Data Structure: ").append(requestAttrName);
		buffer.append("\nResponse Data Structure(s): ").append(responseAttrNameList);
		buffer.append("\nMeta object tags: " + moMap);
		return buffer.toString();
	}

}

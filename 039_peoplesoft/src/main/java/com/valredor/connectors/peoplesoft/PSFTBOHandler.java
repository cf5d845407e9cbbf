/*
 * Moves data between connector business objects and PeopleSoft components for the Create, Retrieve
 * and Update verbs. doVerbFor checks the verb, takes a session from PSFTConnectorAgent.conxionMgr
 * and dispatches to doCreate, doTopParentRetrieve or doUpdate. Their exceptions become a -1 status
 * plus an error string on the ReturnStatusDescriptor. Each path looks up the object's
 * application-specific info, opens the component named by its CI name, sets three mode flags and
 * the keys, then walks the object-typed attributes: containers map to child collections row by row
 * and single children to item 0, recursing down the hierarchy. Create and Update finish with a
 * save of the component.
 */
package com.valredor.connectors.peoplesoft;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.SetDefaultFailedException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.peoplesoft.exceptions.PSFTASIRetrieverException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTContainerCreateException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTContainerRetrieveException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTContainerUpdateException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTCreateException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTDynMethodInvokerException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTRecursiveRetrieveException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTRetrieveException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTTopParentRetrieveException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTUpdateException;

import psft.pt8.joa.ISession;
import psft.pt8.joa.JOAException;

/**
 * this class represents a generic business object handler interface to specify
 * the contract between the business object and the generic business object
 * handler to manipulate the business object.
 * (0,n) is represented by an object of an instance of CxObjectContainer.
 * (0,1) is represented by a typed attribute in the business object specification.
 */
public class PSFTBOHandler extends BOHandlerBase
{

	/**
	 * The doVerbFor method is invoked by the generic business object handler
	 * to start processing for the particular verb denoted in the operation
	 * attribute of the object.
	 * @param bo -- business object to be processed
	 * @param rsd -- status object to pass status/error messages back to the
	 *        generic business object handler
	 * return the status of the verb processing.
	 */
	public synchronized int doVerbFor(BusinessObjectInterface bo,
			ReturnStatusDescriptor rsd)
	{
		// Dumps the whole incoming object at trace level 5 before any checks, so even rejected
		// requests leave a record of what was received.
		PSFTUtility.trace(5, bo.dump());
		
        // The session is fetched before the verb is checked, so a request with an empty or
        // unsupported verb still calls fetchConnection; the same session is passed to every verb
        // method and is read again for error messages.
        ISession session = PSFTConnectorAgent.conxionMgr.fetchConnection();
		
		// status stays -1 unless a verb method assigns it. The verb methods return 1 on success,
		// but doTopParentRetrieve can also return -1 without throwing, and that value reaches the
		// final return unchanged.
		int status = -1;
		int totRecords = -1;
		String verb = bo.getVerb();
		// A null or empty verb is rejected before any branch runs, with the object name in the log
		// message.
		if ((verb == null) || (verb.equals("")))
		{
			PSFTUtility.logMsg(35920, 6, bo.getName());
			PSFTUtility.trace(5, bo.dump());
			return -1;  
		}
		// Verb matching ignores case, so "create", "Create" and "CREATE" all take this branch.
		if (verb.equalsIgnoreCase("Create"))
		{
			try {	
					// Defaults are applied and attributes validated before anything touches
					// PeopleSoft; both failure kinds log the same message and return -1 without
					// setting an error string.
					JavaConnectorUtil.initAndValidateAttributes(bo);
				}
			catch (SetDefaultFailedException e)
				{
	               PSFTUtility.logMsg(35923, 6);
	               PSFTUtility.trace(5, bo.dump());
	               return -1;
				}
				catch (BusObjSpecNameNotFoundException e)
					{
		               PSFTUtility.logMsg(35923, 6);		               
		               PSFTUtility.trace(5, bo.dump());
		               return -1;
					}
					
			try {		
					// doCreate returns 1 when the component was created, filled and saved; any
					// failure inside it arrives here as PSFTCreateException.
					status = doCreate(bo,session);
				}
			catch (PSFTCreateException e)
				{
				   PSFTUtility.logMsg(35903, 6 ); 
				   PSFTUtility.trace(5, bo.dump());
				   
				   String tempPSFTErrorString = "";
					// The flag is compared with a case-sensitive equals, so only the exact value
					// "true" picks this branch, and the property has to be present for the
					// comparison to run. In this branch the error text comes only from the
					// ErrorMessage config property, with an empty default when that property is
					// unset.
					if((PSFTGlobals.config.getProperty("reconnectSessionOnGetFail")
							.equals("true")))
					{
						tempPSFTErrorString = PSFTGlobals.config.getProperty("ErrorMessage", tempPSFTErrorString);
						PSFTUtility.trace(5, "doVerbFor Create failed. Reconnect=true -  Errors: " + tempPSFTErrorString);
						rsd.setErrorString(tempPSFTErrorString);
						// ErrorMessage is reset after its text has been copied into rsd, so the
						// next failing request does not report this request's message.
						PSFTGlobals.config.setProperty("ErrorMessage","");
						return -1;
					}
					else
					{   
						// Otherwise the text is built from the session's own messages first; the
						// config property serves only as a fallback below.
						tempPSFTErrorString = PSFTUtility.logOrTraceSessionMessageString(session, false);
						PSFTUtility.trace(5, "doVerbFor Create failed. Reconnect=false -  Errors: " + tempPSFTErrorString);
                        // The fallback applies when the session gives no usable text. For example,
                        // a null string or a one-character string such as " " has length of at
                        // most 1, so ErrorMessage from the config is used instead.
                        if (tempPSFTErrorString == null || tempPSFTErrorString.length() <= 1) {
    					    tempPSFTErrorString = PSFTGlobals.config.getProperty("ErrorMessage", tempPSFTErrorString);
                        }
    					rsd.setErrorString(tempPSFTErrorString);
                        PSFTGlobals.config.setProperty("ErrorMessage","");
                        return -1;
					}
				}
		}
		else if (verb.equalsIgnoreCase("Retrieve"))
		{
			try {	
					// Pruning runs before the lookup. doRecursiveRetrieve later fails on any
					// object-typed attribute that still holds a value, so the object must reach
					// that point with its child slots empty.
					PSFTUtility.prune(bo);
		    }
		  catch (CxObjectInvalidAttrException ciae)
			{
				PSFTUtility.logMsg(35914, 
					6, bo.getName());
				PSFTUtility.trace(5, bo.dump());
      	    	return -1;
			}
	      catch (CxObjectNoSuchAttributeException e)
			{
			    PSFTUtility.logMsg(35914, 
					6, bo.getName());
				PSFTUtility.trace(5, bo.dump());
			    return -1;
			}
		  catch (BusObjSpecNameNotFoundException e)
			{
			    PSFTUtility.logMsg(90001, 
					6, bo.getName());
				PSFTUtility.trace(5, bo.dump());
			    return -1;
			}
			try
			{
				// Success yields doTopParentRetrieve's status. A failed info lookup inside it
				// returns -1 without throwing, so that case skips this catch and sets no error
				// string.
				status = doTopParentRetrieve(bo,session);
			}
			catch (PSFTTopParentRetrieveException e)
			{
				PSFTUtility.logMsg(35915, 
					6, bo.getName());
				PSFTUtility.trace(5, bo.dump());
				// The error string follows the same two-way rule as the Create branch: config-only
				// when reconnectSessionOnGetFail is "true", session messages with config fallback
				// otherwise.
				String tempPSFTErrorString = "";
				if((PSFTGlobals.config.getProperty("reconnectSessionOnGetFail")
						.equals("true")))
				{
					tempPSFTErrorString = PSFTGlobals.config.getProperty("ErrorMessage", tempPSFTErrorString);
					PSFTUtility.trace(5, "doVerbFor Retrieve failed. Reconnect=true -  Errors: " + tempPSFTErrorString);
					rsd.setErrorString(tempPSFTErrorString);
					PSFTGlobals.config.setProperty("ErrorMessage","");
					return -1;
				}
				else
				{        
					tempPSFTErrorString = PSFTUtility.logOrTraceSessionMessageString(session, false);
					PSFTUtility.trace(5, "doVerbFor Retrieve failed. Reconnect=false -  Errors: " + tempPSFTErrorString);
                    if (tempPSFTErrorString == null || tempPSFTErrorString.length() <= 1) {
                        tempPSFTErrorString = PSFTGlobals.config.getProperty("ErrorMessage", tempPSFTErrorString);
                    }
					rsd.setErrorString(tempPSFTErrorString);
					PSFTGlobals.config.setProperty("ErrorMessage","");
				    return -1;
				}
			}
		}
		else if (verb.equalsIgnoreCase("Update"))
		{
			try
			{
				// Update runs no attribute validation or pruning first; doUpdate and update check
				// the keys themselves.
				status = doUpdate(bo,session);
			}

			catch (PSFTUpdateException e)
			{
				PSFTUtility.trace(5, bo.dump());
				PSFTUtility.logMsg(35904, 
					6);
				// Error text is chosen exactly as for Create and Retrieve, and ErrorMessage is
				// cleared afterwards in both branches.
				String tempPSFTErrorString = "";
				if((PSFTGlobals.config.getProperty("reconnectSessionOnGetFail")
						.equals("true")))
				{
					tempPSFTErrorString = PSFTGlobals.config.getProperty("ErrorMessage", tempPSFTErrorString);
					PSFTUtility.trace(5, "doVerbFor Update failed. Reconnect=true -  Errors: " + tempPSFTErrorString);
					rsd.setErrorString(tempPSFTErrorString);
					PSFTGlobals.config.setProperty("ErrorMessage","");
					return -1;
				}
				else
				{
					tempPSFTErrorString = PSFTUtility.logOrTraceSessionMessageString(session, false);
					PSFTUtility.trace(5, "doVerbFor Update failed. Reconnect=false -  Errors: " + tempPSFTErrorString);
                    if (tempPSFTErrorString == null || tempPSFTErrorString.length() <= 1) {
                        tempPSFTErrorString = PSFTGlobals.config.getProperty("ErrorMessage", tempPSFTErrorString);
                    }
					rsd.setErrorString(tempPSFTErrorString);
                    PSFTGlobals.config.setProperty("ErrorMessage", "");
                    return -1;
				}
			}
		}
		else if (verb.equalsIgnoreCase("Delete"))
		{
			// Delete is recognised but not carried out; it is logged and always fails with -1.
			PSFTUtility.logMsg(35943, 
				6);
			PSFTUtility.trace(5, bo.dump());
			return -1;
		}
		else
		{
			// Any verb other than the four named ones is logged with its value and returns -1.
			PSFTUtility.trace(5, bo.dump());
			PSFTUtility.logMsg(35935, 6,
								verb);
			return -1;
		}
		// Reached only by a Create, Retrieve or Update that did not throw; the object is dumped
		// again so the trace shows what the verb filled in.
		PSFTUtility.trace(5, bo.dump());
		PSFTUtility.trace(4, 35001);
		return status;
	}

	/**
	 * doTopParentRetrieve method retrieves the top level parent component 
	 * and calls doRetrieve.
	 */
	private int doTopParentRetrieve(BusinessObjectInterface bo, ISession session)
			throws PSFTTopParentRetrieveException
	{
		// Entry trace is written at level 1, while the other methods trace entry at level 4.
		PSFTUtility.trace(1,
			35932, "doTopParentRetrieve");
		boolean interactiveMode = false;
		boolean getHistoryItems = false;
		boolean setEditHistoryItems = false;
		boolean bStatus = true;
		Object component = null;
		String CIName = null;
		int status = -1;
        
		PSFTASIRetriever asiRetriever = new PSFTASIRetriever();
        PSFTAppSpecInfo asi= null;
		try {

			 // The lookup uses the business object's name. On failure this method returns -1
			 // instead of throwing, so doVerbFor treats it as a completed call with status -1.
			 asi = asiRetriever.retrieve(bo.getName());
		}
		catch (PSFTASIRetrieverException e)
		{
			PSFTUtility.logMsg(e.getMessage());
			return status;
		}
		CIName = asi.getCIName();
		try
		{
			// The component is opened by the CI name from the info; both a JOA error and a null
			// result end the retrieve.
			component = session.getComponent(CIName);
		}
		catch (JOAException e)
		{
			PSFTUtility.logMsg(e.getMessage());
			PSFTUtility.logMsg(90009, 6, CIName);
			throw new PSFTTopParentRetrieveException();
		}
		if (component == null)
		{
			PSFTUtility.logMsg(90014, 
				6, CIName);
			throw new PSFTTopParentRetrieveException();
		}
		/*Set the 3 PSFT properties on this component
		 * 1. Interactive Mode
		 * 2. Get History Items
		 * 3. Edit History Items
		 */
		interactiveMode = asi.getSetInteractiveMode();
		getHistoryItems = asi.getGetHistoryItems();
		setEditHistoryItems = asi.getSetEditHistoryItems();
		// The three flags are applied before any keys are set or data is fetched, so the get below
		// runs with the configured modes.
		PSFTDynMethodInvoker.set(component, "setInteractiveMode", interactiveMode);
		PSFTDynMethodInvoker.set(component, "setGetHistoryItems", getHistoryItems);
		PSFTDynMethodInvoker.set(component, "setEditHistoryItems", setEditHistoryItems);

		try {
			// Every get key must hold a value before anything is written to the component; a
			// missing one fails with 35942 and the object name.
			if (!PSFTUtility.hasAllGetKeys(bo))
			{
				PSFTUtility.logMsg(35942, 
					6, bo.getName());
				throw new PSFTTopParentRetrieveException();
			}
		}
		catch (PSFTASIRetrieverException e)
		{
			PSFTUtility.logMsg(90007,
				6);
			throw new PSFTTopParentRetrieveException();
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.logMsg(90000,
				6,Integer.toString(0),
				bo.getName());
			throw new PSFTTopParentRetrieveException();
		}
		try
		{
			// Copies the get keys from the object onto the component; a returned -1 is treated as
			// a failure just like an exception.
			status = PSFTUtility.setComponentGetKeys(bo, component);
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.logMsg(90000,
				6,Integer.toString(0),
				bo.getName());
			throw new PSFTTopParentRetrieveException();
		}
		catch (PSFTASIRetrieverException e)
		{
			PSFTUtility.logMsg(90007,
				6);
			throw new PSFTTopParentRetrieveException();
		}
		catch (PSFTDynMethodInvokerException e)
		{
			throw new PSFTTopParentRetrieveException();
		}
		if (status == -1)
		{
			PSFTUtility.logMsg(31005, 
				6);
			throw new PSFTTopParentRetrieveException();
		}
		try
		{
			// get loads the component for the keys just set, so it must follow
			// setComponentGetKeys. A false result means nothing was loaded and is logged with the
			// CI name.
			bStatus = PSFTDynMethodInvoker.get(component);
		}
		catch (PSFTDynMethodInvokerException e)
		{
			throw new PSFTTopParentRetrieveException();
		}
		if (!bStatus)
		{
			PSFTUtility.logMsg(90011, 
				6, CIName);
			throw new PSFTTopParentRetrieveException();
		}
		
		try
		{
			// Only a successful load reaches the copy; doRetrieve returns 1, which becomes this
			// method's result.
			status = doRetrieve(bo, component);
		}
		catch (PSFTRetrieveException e)
		{
			PSFTUtility.logMsg(35931, 6,
							"doRetrieve" );
			throw new PSFTTopParentRetrieveException();
		}
		return status;
	}

	/**
	 * doRetrieve method begins the process of recursively filling the biz obj
	 * from the specified PeopleSoft component.
	 */
	private int doRetrieve(BusinessObjectInterface bo, Object component)
		throws PSFTRetrieveException
	{
		PSFTUtility.trace(4,
			35932,"doRetrieve");
		Object row = null;
		// depth is never changed here and only fills the position argument of log message 90000.
		int depth = 0;
		int attrNum;
		try
		{
			// Top-level values are copied from the component into the object first; a -1 count
			// means the copy failed even without an exception.
			attrNum = PSFTUtility.copyComponentValues2Bo(component,bo);
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.logMsg(90000,
				6,Integer.toString(depth),bo.getName());
			throw new PSFTRetrieveException();
		}
		catch (CxObjectInvalidAttrException e)
		{
			PSFTUtility.logMsg(35914, 
					6, bo.getName());
			throw new PSFTRetrieveException();
		}
		catch (PSFTDynMethodInvokerException e)
		{
			throw new PSFTRetrieveException();
		}
		
		if (attrNum == -1)
		{
			PSFTUtility.logMsg(35944, 
					6);
			throw new PSFTRetrieveException();
		}
		try
		{
			// Children are filled only after the parent's own values are in place.
			doRecursiveRetrieve(bo,component);
		}
		catch (PSFTRecursiveRetrieveException e)
		{
			PSFTUtility.logMsg(35931, 6,
							"RecursiveRetrieve" );
			throw new PSFTRetrieveException();
		}
		PSFTUtility.trace(4,
			35933,"doRetrieve");
		return 1;
	}

	/**
	 * doRecursiveRetrieve method recursively fills the biz obj from the
	 * specified PeopleSoft component.
	 */
	private int doRecursiveRetrieve(BusinessObjectInterface bo,Object component)
		throws PSFTRecursiveRetrieveException
	{
		PSFTUtility.trace(4,
			35932, "doRecursiveRetrieve");
		int i = 0;
		Object row = null;
		int attrNum;
		int depth = 0;
		// The loop stops one short of getAttrCount(), so the last attribute is never visited. For
		// example, with 5 attributes only indexes 0 to 3 are examined.
		for (i = 0; i < bo.getAttrCount()-1; i++)
		{
			try
			{
				// Only object-typed attributes are handled; simple attributes were already copied
				// by copyComponentValues2Bo.
				if (PSFTUtility.isObjectType(bo, i))
				{
					try
					{
						// Any object-typed attribute that already holds a value fails the retrieve
						// with 35921, so children are never merged into existing data.
						if (bo.getAttrValue(i) != null)
						{
							PSFTUtility.logMsg(35921, 
								6, bo.getName());
							throw new PSFTRecursiveRetrieveException();
						}
					}
					catch (CxObjectNoSuchAttributeException e)
					{
						PSFTUtility.logMsg(90000,
							6,Integer.toString(depth),
							bo.getName());
						throw new PSFTRecursiveRetrieveException();
					}
					// Containers go to doContainerRetrieve; single children are handled inline
					// below.
					if (PSFTUtility.isContainerType(bo, i))
					{
						try
						{
							doContainerRetrieve(bo, component, i);
						}
						catch (PSFTContainerRetrieveException e)
						{
							PSFTUtility.logMsg(
								35931, 
								6, "doContainerRetrieve");
							throw new PSFTRecursiveRetrieveException();
						}
					}
					else
					{
						BusinessObjectInterface bo1 = null;
						try
						{
							// A new empty child of the attribute's type is created for each single
							// child and filled from the component.
							bo1 = JavaConnectorUtil.
								createBusinessObject(PSFTUtility.
									getName(bo, i));
						}
						catch (BusObjSpecNameNotFoundException e)
						{
							PSFTUtility.logMsg(99999,
								99999, "", "");
							throw new PSFTRecursiveRetrieveException();
						}
						PSFTASIRetriever as = null;
						PSFTAttributeInfo ai = null;
						try
						{
							as = new PSFTASIRetriever();
							PSFTAppSpecInfo asi= null;
							// The info is fetched by the parent's name and the attribute info by
							// the same index i, so the info's attribute order has to line up with
							// the object's attribute indexes.
							asi = as.retrieve(bo.getName());
                            ai = asi.getAttributeInfo(i);

						}
						catch (PSFTASIRetrieverException e)
						{
							PSFTUtility.logMsg(e.getMessage());
							throw new PSFTRecursiveRetrieveException();
						}
						String methodName =
							 ai.getGetMethodName();
						// Without a get method name there is no way to reach the child rows, so
						// the retrieve stops here.
						if (methodName == null) 
						{
							PSFTUtility.logMsg(35916, 
								6, methodName);
							throw new PSFTRecursiveRetrieveException();
						}
						Object rowset = null;
						try
						{
							rowset = PSFTDynMethodInvoker.
								getCollection(component, methodName);
							// A single child is read from item 0 of a collection obtained through
							// getCollection, not getChildCollection.
							row = PSFTDynMethodInvoker.
								getItem(rowset,0L);
						}
						catch (PSFTDynMethodInvokerException e)
						{
							throw new PSFTRecursiveRetrieveException();
						}
						try
						{
							// Only the child's own values are copied here; doRecursiveRetrieve is
							// not called on bo1, so a single child's own object-typed attributes
							// stay empty.
							attrNum =
								PSFTUtility.copyComponentValues2Bo(row, bo1);
						}
						catch (CxObjectInvalidAttrException e)
						{
							PSFTUtility.logMsg(35936,
								6, bo1.getName());
							throw new PSFTRecursiveRetrieveException();
						}
						catch (CxObjectNoSuchAttributeException e)
						{
							PSFTUtility.logMsg(35937,
								6);
							throw new PSFTRecursiveRetrieveException();
						}
						catch (PSFTDynMethodInvokerException e)
						{
							throw new PSFTRecursiveRetrieveException();
						}

						try
						{
							// The filled child is attached to the parent only after its values
							// were copied without error.
							bo.setAttrValue(i,bo1);
						}
						catch (CxObjectInvalidAttrException e)
						{
							PSFTUtility.logMsg(35938, 6,
								bo.getName());
							throw new PSFTRecursiveRetrieveException();
						}
						catch (CxObjectNoSuchAttributeException e)
						{
							PSFTUtility.logMsg(35939, 6);
							throw new PSFTRecursiveRetrieveException();
						}

					}

				}

			}
			catch (CxObjectNoSuchAttributeException e)
			{
				// Reached when isObjectType or isContainerType reports an unknown attribute index;
				// depth is always 0 in this message.
				PSFTUtility.logMsg(90000,
					6,Integer.toString(depth),bo.getName());
				throw new PSFTRecursiveRetrieveException();
			}
		}
		PSFTUtility.trace(4,
			35933, "doRecursiveRetrieve");
		return 1;

	}

	/**
	 * doContainerRetrieve method retrieves the contained business objects
	 * representing child rowsets in the component hierarchy. There
	 * are two types of containers:
	 *  -- effectively-dated containers that always contain at most one
	 *      contained business object
	 *  -- regular containers that can either be empty or contain one or more
	 *      business objects.
	 */

	private int doContainerRetrieve(BusinessObjectInterface bo,
		Object component, int i) throws PSFTContainerRetrieveException
	{
		PSFTUtility.trace(4,
			35932, "doContainerRetrieve");
		Object row = null;
		Object rowset = null;
		Object methodName = null;
		String childBoType = null;
		int chrts;
		PSFTASIRetriever asiRetriever = new PSFTASIRetriever();
		PSFTAppSpecInfo asi= null;
		PSFTAttributeInfo ai = null;
		try
		{
			// The child type name is used only in the log messages below.
			childBoType = bo.getAttrDesc(i).getTypeName();
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.logMsg(90000, 6,
				Integer.toString(i));
			throw new PSFTContainerRetrieveException();
		}
		try
		{
			// Info is looked up by the parent's name, and the attribute info by the container's
			// index i.
			asi = asiRetriever.retrieve(bo.getName());
		}
		catch (PSFTASIRetrieverException e)
		{
			PSFTUtility.logMsg(e.getMessage());
			throw new PSFTContainerRetrieveException();
		}
		ai = asi.getAttributeInfo(i);
		methodName =	ai.getGetMethodName();
		if (methodName == null)
		{
			PSFTUtility.logMsg(35916, 
				6, childBoType);
			throw new PSFTContainerRetrieveException();
		}
		boolean effDate = false;
		// The effective-dated flag comes from the attribute info of the parent and decides between
		// the single-row and the all-rows branch.
		effDate = ai.getEffectiveDated();
		BusinessObjectInterface cbo = null;

		try
		{
			// The child rowset is reached by name through getChildCollection; a null rowset fails
			// with 35917 and the child type.
			rowset = PSFTDynMethodInvoker.getChildCollection(component,
				(String)methodName);
		}
		catch (PSFTDynMethodInvokerException e)
		{
			throw new PSFTContainerRetrieveException();
		}
		if (rowset == null) 
		{
			PSFTUtility.logMsg(35917, 
				6, childBoType );
			throw new PSFTContainerRetrieveException();
		}
		
		// Effective-dated containers receive exactly one child, built from the rowset's current
		// item rather than from a fixed index.
		if (effDate)
		{
			try
			{
				cbo = JavaConnectorUtil.createBusinessObject(PSFTUtility.
					getName(bo, i));
			}
			catch (BusObjSpecNameNotFoundException e)
			{
				PSFTUtility.logMsg(90003,
					6,bo.getName());
				throw new PSFTContainerRetrieveException();
			}
			catch (CxObjectNoSuchAttributeException e)
			{
				PSFTUtility.logMsg(90000,
					6,Integer.toString(i),bo.getName());
				throw new PSFTContainerRetrieveException();
			}
			try
			{
				// A failed getCurrentItem logs the attribute index and the parent name; a null row
				// is handled separately below.
				row = PSFTDynMethodInvoker.getCurrentItem(rowset);
			}
			catch (PSFTDynMethodInvokerException e)
			{
				PSFTUtility.logMsg(35946, 
					6, Integer.toString(i), bo.getName());
				throw new PSFTContainerRetrieveException();
			}
			if (row == null)
			{
				PSFTUtility.logMsg(35931, 
					6,"getItem");
				throw new PSFTContainerRetrieveException();
			}
			try
			{
				chrts = PSFTUtility.copyComponentValues2Bo(row,cbo);
			}
			catch (CxObjectInvalidAttrException e)
			{
				PSFTUtility.logMsg(35936,
					6, cbo.getName());
				throw new PSFTContainerRetrieveException();
			}
			catch (CxObjectNoSuchAttributeException e)
			{
				PSFTUtility.logMsg(35937,
					6);
				throw new PSFTContainerRetrieveException();
			}
			catch (PSFTDynMethodInvokerException e)
			{
				throw new PSFTContainerRetrieveException();
			}
			// A -1 result from the copy counts as a failure even though no exception was thrown.
			if (chrts == -1)
			{
				PSFTUtility.logMsg(35944, 
					6);
				throw new PSFTContainerRetrieveException();
			}
			try
			{
				// The single child is stored in the container attribute at index i.
				bo.setAttrValue(i,cbo);
			}
			catch (CxObjectInvalidAttrException e)
			{
				PSFTUtility.logMsg(35938,
					6, cbo.getName());
				throw new PSFTContainerRetrieveException();
			}
			catch (CxObjectNoSuchAttributeException e)
			{
				PSFTUtility.logMsg(35939,
					6);
				throw new PSFTContainerRetrieveException();
			}

		}
		else
		{
			if (!effDate)
			{
				long itemCount = -1;
				try
				{
					// The row count is read once and bounds the loop. For example, itemCount = 3
					// gives three new child objects filled from items 0, 1 and 2 in that order.
					itemCount = PSFTDynMethodInvoker.getItemCount(rowset);
				}
				catch (PSFTDynMethodInvokerException e)
				{
					throw new PSFTContainerRetrieveException();
				}
				for (long index = 0; index < itemCount; 
					index++)
				{
					try
					{
						// A fresh child object is created for every row, so no row's values leak
						// into another child.
						cbo = JavaConnectorUtil.
							createBusinessObject(PSFTUtility.
								getName(bo, i));
					}
					catch (BusObjSpecNameNotFoundException e)
					{
						PSFTUtility.logMsg(90003,
							6,bo.getName());
						throw new PSFTContainerRetrieveException();
					}
					catch (CxObjectNoSuchAttributeException e)
					{
						PSFTUtility.logMsg(90000,
							6,Integer.toString(i),bo.getName());
						throw new PSFTContainerRetrieveException();
					}
					try
					{
						row = PSFTDynMethodInvoker.getItem(rowset,index);
					}
					catch (PSFTDynMethodInvokerException e)
					{
						throw new PSFTContainerRetrieveException();
					}
					if (row == null)
					{
						PSFTUtility.logMsg(35931, 
							6, "getItem");
						throw new PSFTContainerRetrieveException();
					}
					try
					{
						chrts = PSFTUtility.copyComponentValues2Bo(row,cbo);
					}
					catch (CxObjectInvalidAttrException e)
					{
						PSFTUtility.logMsg(35936,6,
							cbo.getName());
						throw new PSFTContainerRetrieveException();
					}
					catch (CxObjectNoSuchAttributeException e)
					{
						PSFTUtility.logMsg(35937,
							6);
						throw new PSFTContainerRetrieveException();
					}
					catch (PSFTDynMethodInvokerException e)
					{
						throw new PSFTContainerRetrieveException();
					}
					if (chrts == -1)
					{
						PSFTUtility.logMsg(35944, 
							6);
						throw new PSFTContainerRetrieveException();
					}
					try
					{
						// Each filled child is passed to setAttrValue on the same container index,
						// once per row.
						bo.setAttrValue(i,cbo);
					}
					catch (CxObjectInvalidAttrException e)
					{
						PSFTUtility.logMsg(35938,
							6, cbo.getName());
						throw new PSFTContainerRetrieveException();
					}
					catch (CxObjectNoSuchAttributeException e)
					{
						PSFTUtility.logMsg(35939,
							6);
						throw new PSFTContainerRetrieveException();
					}

				}
			}
		}
		
		CxObjectContainerInterface daughters = null;
		try
		{
			// The container is read back so each child can be descended into after all rows were
			// copied.
			daughters = (CxObjectContainerInterface) bo.getAttrValue(i);
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.logMsg(35940, 
				6);
			throw new PSFTContainerRetrieveException();
		}
		Object currentRow = null;
		// A null container skips the loop. The daughter at position index is paired with rowset
		// item index, so daughter order is taken to match row order.
		for (int index = 0; daughters != null && index < daughters.getObjectCount(); index++)
		{
			try
			{
				cbo = PSFTUtility.getObject(daughters,index);

			}
			catch (CxObjectNoSuchAttributeException e)
			{
				PSFTUtility.logMsg(35941, 
					6 );
				throw new PSFTContainerRetrieveException();
			}
			try
			{
				// Any exception from getItem is caught here and logged with the index, not only
				// the invoker's own exception.
				currentRow = PSFTDynMethodInvoker.getItem(rowset, index);
			}
			catch (Exception e)
			{
				PSFTUtility.logMsg(35945, 
					6, index);
				throw new PSFTContainerRetrieveException();
			}
			try
			{
				// Recursing with the daughter and its row fills that daughter's own children, one
				// level deeper per call.
				doRecursiveRetrieve(cbo,currentRow);
			}
			catch (PSFTRecursiveRetrieveException e)
			{
				PSFTUtility.logMsg(35902, 
					6);
				throw new PSFTContainerRetrieveException();
			}
		}
		
		PSFTUtility.trace(4,
			35007);
		return 1;

	}
     
	/**
	 * doCreate method sets a new component business object. If the object is
	 * created, continue with the subobjects.
	 */
	private int doCreate(BusinessObjectInterface bo, ISession session) throws PSFTCreateException
	{
		PSFTASIRetriever asiRetriever = new PSFTASIRetriever();
		PSFTAppSpecInfo asi= null;
		try {
			 // The info lookup must succeed before the component is opened; its failure logs 90007
			 // and aborts the create.
			 asi = asiRetriever.retrieve(bo.getName());
		}
		catch (PSFTASIRetrieverException e)
		{
			PSFTUtility.logMsg(90007, 6);
			throw new PSFTCreateException();
		}
		boolean bStatus = true;
		Object methodName = null;
		String CIName = new String();
		Object component = null;
		int retStatus = -1;
		CIName = asi.getCIName();
		try
		{
			// The component is opened by the CI name from the info; a JOA error or a null result
			// aborts.
			component = session.getComponent(CIName);
		}
		catch (JOAException e)
		{
			PSFTUtility.logMsg(e.getMessage());
			throw new PSFTCreateException();
		}
		if (component == null)
		{
			PSFTUtility.logMsg(90014, 
				6, CIName);
			throw new PSFTCreateException();
		}
		/*Set the 3 PSFT properties on this component
		 * 1. Interactive Mode
		 * 2. Get History Items
		 * 3. Edit History Items
		 */
		boolean interactiveMode = asi.getSetInteractiveMode();
		boolean getHistoryItems = asi.getGetHistoryItems();
		boolean setEditHistoryItems = asi.getSetEditHistoryItems();
		// The three flags are applied before the keys are set and before the component is created.
		PSFTDynMethodInvoker.set(component, "setInteractiveMode", interactiveMode);
		PSFTDynMethodInvoker.set(component, "setGetHistoryItems", getHistoryItems);
		PSFTDynMethodInvoker.set(component, "setEditHistoryItems", setEditHistoryItems);

		try
		{
			// Keys are placed on the component before create is invoked, so the new instance is
			// made for these key values.
			PSFTUtility.setComponentKeys(bo, component);
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.logMsg(90000, 
				6,Integer.toString(0),bo.getName());
			throw new PSFTCreateException();
		}
		catch (PSFTASIRetrieverException e)
		{
			PSFTUtility.logMsg(90007, 6);
			throw new PSFTCreateException();
		}
		catch (PSFTException e)
		{
			PSFTUtility.logMsg(99999, 6,"");
			throw new PSFTCreateException();
		}
		
		try
		{
			// Makes the new component instance; false means it could not be made and is logged
			// with 35904.
			bStatus = PSFTDynMethodInvoker.create(component);
		}
		catch (PSFTDynMethodInvokerException e)
		{
		  throw new PSFTCreateException();	
		}

		if (!bStatus)
		{
			PSFTUtility.logMsg(35904, 6);
			throw new PSFTCreateException();
		}

		try
		{
			// Values and children are written only after the component instance exists; any
			// failure there is logged with the object name.
			retStatus = create(bo, component);
		}
		catch (PSFTCreateException e)
		{
			PSFTUtility.logMsg(35905,
				 6, bo.getName());
			throw new PSFTCreateException();
		}
		try
		{
			// Save runs only after the whole hierarchy was filled, so a failure anywhere above
			// leaves nothing saved by this method.
			bStatus = PSFTDynMethodInvoker.save(component);
		}
		catch (PSFTDynMethodInvokerException e)
		{
			throw new PSFTCreateException();
		}
		if (!bStatus)
		{
			PSFTUtility.logMsg(35906, 6);
			throw new PSFTCreateException();
		}
		PSFTUtility.trace(5,
			"Save succeeded on the Component.");
		//Setting Cross Referencing Ids on the created business object.
		String disableCrossReferencing = PSFTGlobals.config.
			getProperty("disableCrossReferencing");
		// The comparison ignores case, so "TRUE" also turns it off, and the property has to be
		// present for the call to run.
		if (disableCrossReferencing.equalsIgnoreCase("true"))
		{
			PSFTUtility.trace(5,
			"Info! CrossReferencing is turned OFF in this version.");
		}
		else
		{
			try
			{
				// Cross-reference ids are set only after a successful save, and any failure here
				// still fails the whole create even though the save already took place.
				PSFTUtility.setCrossReferencingIds(bo, component);
			}
			catch (CxObjectNoSuchAttributeException e)
			{
				PSFTUtility.logMsg(90000, 6,Integer.toString(0),bo.getName());
				throw new PSFTCreateException();
			}
			catch (PSFTASIRetrieverException e)
			{
				PSFTUtility.logMsg(90007, 6);
				throw new PSFTCreateException();
			}
			catch (CxObjectInvalidAttrException e)
			{
				PSFTUtility.logMsg(35914, 6,bo.getName());
				throw new PSFTCreateException();
			}
			catch (PSFTDynMethodInvokerException e)
			{				
			  throw new PSFTCreateException();
			}
		}
	 
	 return 1; //Everything went fine.
	}

	/**
	 * create method fills a brand new component object. If this method was
	 * called, the component object was created and set, regardless of what
	 * came before.
	 */
	private int create(BusinessObjectInterface bo, Object component)
		throws PSFTCreateException
	{
		// One retriever serves every object-typed attribute of this level.
		PSFTASIRetriever asiRetriever = new PSFTASIRetriever();
		Object methodName = null;
		Object rowset  = null;
		int depth = 0;
		int retStatus;
		Object row = null;

		try
		{
			// The object's simple values are copied into the component or row first; -1 means the
			// copy failed.
			retStatus = PSFTUtility.copyBoValues2Component(component,bo);
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.logMsg(90000, 
				6, Integer.toString(depth), bo.getName());
			throw new PSFTCreateException();
		}
		catch (CxObjectInvalidAttrException e)
		{
			PSFTUtility.logMsg(35914, 6, bo.getName());
			throw new PSFTCreateException();
		}

		if (retStatus == -1)
			throw new PSFTCreateException();
		BusinessObjectInterface cbo = null;
		// As in retrieve, the last attribute is skipped: indexes 0 to getAttrCount()-2 are
		// visited.
		for (int i = 0; i < bo.getAttrCount()-1; i++)
		{
			try
			{
				if (PSFTUtility.isObjectType(bo, i))
				{	
					// Attributes marked as ignored are left out of the create entirely, including
					// their child rowsets.
					if (!PSFTUtility.isIgnore(bo, i))
				{
					String childBoName = null;
					
					try
					{
					// Any exception while reading the type name is mapped to 90000 with the
					// attribute index.
					childBoName = bo.getAttrDesc(i).getTypeName();
					}
					catch (Exception e)
					{
					PSFTUtility.logMsg(90000, 6,Integer.toString(i),bo.getName());
					throw new PSFTCreateException();	
					}
					
					PSFTAppSpecInfo asi= null;
					try
					{
						// The parent's info is fetched again for each object-typed attribute, and
						// the attribute info by index i gives the get method name.
						asi = asiRetriever.
							retrieve(bo.getName());
					}
					catch (PSFTASIRetrieverException e)
					{
						PSFTUtility.logMsg(35010,
							6, e.getMessage());
						throw new PSFTCreateException();
					}
					methodName = 
							 asi.getAttributeInfo(i).getGetMethodName();
					if (methodName == null)
					{
						PSFTUtility.logMsg(35916, 
							6, childBoName);
						throw new PSFTCreateException();
					}
					try
					{
						// Both containers and single children are reached through
						// getChildCollection on the current component or row.
						rowset = PSFTDynMethodInvoker.
							getChildCollection(component,
							(String)methodName);
					}
					catch (PSFTDynMethodInvokerException e)
					{
						throw new PSFTCreateException();
					}
					if (rowset == null) 
					{
						PSFTUtility.logMsg(35917, 
							6, childBoName );
						throw new PSFTCreateException();
					}
					// isIgnore is already known to be false at this point, so only the container
					// test decides the branch.
					if (PSFTUtility.isContainerType(bo, i) && !PSFTUtility.isIgnore(bo, i))
					{
						try
						{
							// The container value is handed over as is; a null container makes
							// doContainerCreate do nothing.
							doContainerCreate(((CxObjectContainerInterface)(bo.getAttrValue(i))), rowset);
						}
						catch (PSFTContainerCreateException e)
						{
							PSFTUtility.
								logMsg(35907, 6, bo.getAttrName(i), bo.getName());
							throw new PSFTCreateException();
						}
						catch (CxObjectNoSuchAttributeException e)
						{
							PSFTUtility.
								logMsg(90000, 6,Integer.toString(depth),bo.getName());
							throw new PSFTCreateException();	
						}
					}
					else
					{
						try
						{
							// A single child is written into item 0 of its rowset; a null row
							// fails with 35940.
							row = PSFTDynMethodInvoker.getItem(rowset, 0L);
						}
						catch (PSFTDynMethodInvokerException e)
						{
							throw new PSFTCreateException();	
						}
						if (row == null)
						{
							PSFTUtility.logMsg(35940, 6);
							throw new PSFTCreateException();	
						}
						try
						{
							cbo = (BusinessObjectInterface) (bo.getAttrValue(i));
						}
						catch (CxObjectNoSuchAttributeException e)
						{
							throw new PSFTCreateException();
							
						}
						// A single child that is not ignored must be present in the object;
						// leaving it null fails the whole create with 35908.
						if (cbo == null) 
						{
							PSFTUtility.logMsg(35908, 6);
							throw new PSFTCreateException();
						}
						try
						{
							// The child's keys go onto the row before its values, the same order
							// used at the top level.
							PSFTUtility.setComponentKeys(cbo,row);
						}
						catch (CxObjectNoSuchAttributeException e)
						{
							PSFTUtility.logMsg(90000,6, Integer.toString(0), cbo.getName());
							throw new PSFTCreateException();	
						}
						catch (PSFTASIRetrieverException e)
						{
							PSFTUtility.logMsg(90007,6);
							throw new PSFTCreateException();
						}
						catch (PSFTException e)
						{
							PSFTUtility.logMsg(99999,6, "");
							throw new PSFTCreateException();
						}
						try
						{
							// The recursion fills the child and its own children; a failure there
							// surfaces as 35903 and ends this level too.
							retStatus = create(cbo, row);
						}
						catch (PSFTCreateException e)
						{
							PSFTUtility.logMsg(35903, 6);
							throw new PSFTCreateException();	
						}

					}

				}
				}
			}
			catch (CxObjectNoSuchAttributeException e)
			{
				PSFTUtility.logMsg(90000, 6,Integer.toString(depth),bo.getName());
				throw new PSFTCreateException();
			}
		}

		return 1;

	}
        
	/**
	 * doContainerCreate method iterates through the container and fills a
	 * new component object through the create method.
	 */
	private int doContainerCreate(CxObjectContainerInterface daughters, Object rowset)
		throws PSFTContainerCreateException
	{
		BusinessObjectInterface cbo = null;
		Object row = null;
		// A null container creates nothing and still returns 1.
		if (daughters != null)
		{
			for (int index = 0; index < daughters.getObjectCount(); index++)
			{
				try
				{
					// The first daughter reuses the existing item 0; each later one gets a row
					// from insertItem at position 0. For example, three daughters use item 0, then
					// two inserted rows.
					if (index == 0)
						row = PSFTDynMethodInvoker.getItem(rowset, 0L);
					else 
 						row = PSFTDynMethodInvoker.insertItem(rowset, 0L);
				}
				catch (PSFTDynMethodInvokerException e)
				{
					throw new PSFTContainerCreateException();	
				}
				if (row == null)
				{
					PSFTUtility.logMsg(35940, 6);
					throw new PSFTContainerCreateException();	
				}
				try
				{
					// The daughter at position index is fetched; a null entry fails with 35908.
					cbo = PSFTUtility.getObject(daughters,index);
				}
				catch (CxObjectNoSuchAttributeException e)
				{
					throw new PSFTContainerCreateException();
			    }
				if (cbo == null) 
				{
					PSFTUtility.logMsg(35908, 6);
					throw new PSFTContainerCreateException();
				}
				int status = -1;
				try
				{
					// Keys are set on the row before its values are written, as in create.
					PSFTUtility.setComponentKeys(cbo,row);
				}
				catch (CxObjectNoSuchAttributeException e)
				{
					PSFTUtility.logMsg(90000,6, Integer.toString(0), cbo.getName());
					throw new PSFTContainerCreateException();	
				}
				catch (PSFTASIRetrieverException e)
				{
					PSFTUtility.logMsg(90007,6);
					throw new PSFTContainerCreateException();
				}
				catch (PSFTException e)
				{
					PSFTUtility.logMsg(99999,6, "");
					throw new PSFTContainerCreateException();
				}
				try
				{
					// create fills the row and any grandchildren of this daughter.
					status = create(cbo, row);
				}
				catch (PSFTCreateException e)
				{
					PSFTUtility.logMsg(35903, 6);
					throw new PSFTContainerCreateException();	
				}

			}

		}
		// Traced only when every daughter was created, or when the container was null.
		PSFTUtility.trace(4, 35933,"doContainerCreate");
		return 1;

	}

	/**
	 * doUpdate method retrieves the current component business object and feeds
	 * the business object data to update.
	 */
	private int doUpdate(BusinessObjectInterface bo, ISession session) throws PSFTUpdateException
	{
		Object component = null;
		Object methodName = null;
		boolean bStatus = false;
		boolean interactiveMode = false;   
		boolean getHistoryItems = false;
		boolean setEditHistoryItems = false;
		PSFTASIRetriever asiRetriever = new PSFTASIRetriever();
		PSFTAppSpecInfo asi= null;
		try
		{
			// The info lookup comes first; without it neither the CI name nor the flags are known.
			asi = asiRetriever.retrieve(bo.getName());
		}
		catch (PSFTASIRetrieverException e)
		{
			PSFTUtility.logMsg(90007, 6);
			throw new PSFTUpdateException();
		}
		String CIName = asi.getCIName();
		try
		{
			// The component is opened by CI name; a JOA error or a null result aborts the update.
			component = session.getComponent(CIName);
		}
		catch (JOAException e)
		{
			PSFTUtility.logMsg(e.getMessage());
			throw new PSFTUpdateException();
		}
		if (component == null)
		{
			PSFTUtility.logMsg(90014, 6,CIName );
			throw new PSFTUpdateException();
		}

		try
		{
			// All get keys must be present before the component is touched; this failure throws
			// without logging a message.
			if (!PSFTUtility.hasAllGetKeys(bo))
			{
				throw new PSFTUpdateException();
			}
		}
		catch (PSFTASIRetrieverException e)
		{
			PSFTUtility.logMsg(90007, 6);
			throw new PSFTUpdateException();
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.
				logMsg(90000,6, Integer.toString(0), bo.getName());
			throw new PSFTUpdateException();
		}			  

		/*Set the 3 PSFT properties on this component
		 * 1. Interactive Mode
		 * 2. Get History Items
		 * 3. Edit History Items
		 */
		interactiveMode = asi.getSetInteractiveMode();
		getHistoryItems = asi.getGetHistoryItems();
		setEditHistoryItems = asi.getSetEditHistoryItems();
		// Flags are applied after the key check but before the keys are set and the data is
		// loaded.
		PSFTDynMethodInvoker.set(component, "setInteractiveMode", interactiveMode);
		PSFTDynMethodInvoker.set(component, "setGetHistoryItems", getHistoryItems);
		PSFTDynMethodInvoker.set(component, "setEditHistoryItems", setEditHistoryItems);

		try
		{
			// Keys are placed on the component so that get loads the existing record to be
			// changed.
			PSFTUtility.setComponentKeys(bo, component);
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.logMsg(90000,6, Integer.toString(0), bo.getName());
			throw new PSFTUpdateException();
		}
		catch (PSFTASIRetrieverException e)
		{
			PSFTUtility.logMsg(90007,6);
			throw new PSFTUpdateException();
		}
		catch (PSFTDynMethodInvokerException e)
		{
			throw new PSFTUpdateException();
		}
		try
		{
			// A false result means the record could not be loaded, logged with the CI name.
			bStatus = PSFTDynMethodInvoker.get(component);
		}
		catch (PSFTDynMethodInvokerException e)
		{
			throw new PSFTUpdateException();
		}
		if (!bStatus)
		{
			PSFTUtility.logMsg(90011, 6, CIName);
			throw new PSFTUpdateException();
		}
		int retStatus = -1;
		// Values and children are applied to the loaded component before save; a -1 result is
		// logged with the object name.
		if ((retStatus = update(bo,component)) == -1)
		{
			PSFTUtility.
				logMsg(35909, 6, bo.getName() );
			throw new PSFTUpdateException();
		}
		try
		{
			// Save runs last, so no change is saved by this method unless the whole hierarchy was
			// applied.
			bStatus = PSFTDynMethodInvoker.save(component);
		}
		catch (PSFTDynMethodInvokerException e)
		{
		   throw new PSFTUpdateException();	
		}
		if (!bStatus)
		{
			PSFTUtility.logMsg(35906, 6);
			throw new PSFTUpdateException();
		}
		return 1;
	}

	/**
	 * update method fills the retrieved component.
	 */
	private int update(BusinessObjectInterface bo, Object component) throws PSFTUpdateException
	{
		CxObjectAttr objAttr = null;
		// A -1 from hasActiveKeys rejects the object with 35018 before any value is written.
		if ((PSFTUtility.hasActiveKeys(bo)) == -1)
		{
			PSFTUtility.logMsg(35018, 6, bo.getName());
			throw new PSFTUpdateException();
		}
		try
		{
			// Every key attribute, including the last one, must hold a value; the first null key
			// fails with its name in message 35040.
			for (int temp =0;temp < bo.getAttrCount();temp++)
			{
				objAttr = bo.getAttrDesc(temp);
				if ((objAttr.isKeyAttr()) &&  (bo.getAttrValue(temp) == null))
				{   
					PSFTUtility.logMsg(35040, 6,bo.getName(),bo.getAttrName(temp));
					throw new PSFTUpdateException();    
				}
			}
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			throw new PSFTUpdateException();
		}
		int retStatus = -1;
		try
		{
			// Simple values are copied into the component or row before any children are visited.
			retStatus = PSFTUtility.copyBoValues2Component(component, bo);
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			PSFTUtility.logMsg(90000, 6, Integer.toString(0), bo.getName());
			throw new PSFTUpdateException();
		}
		catch (CxObjectInvalidAttrException e)
		{
			PSFTUtility.logMsg(35914, 6, bo.getName());
			throw new PSFTUpdateException();
		}

		if (retStatus == -1)
			throw new PSFTUpdateException();

		try
		{

		    BusinessObjectInterface cbo = null;
		    CxObjectContainerInterface daughters = null;
			String methodName = null;
			Object rowset = null;
			// Children are visited for indexes 0 to getAttrCount()-2, matching the bounds used in
			// create and retrieve.
			for (int index = 0; index < bo.getAttrCount()-1; index++)
			{
				CxObjectAttr caObjAttr = bo.getAttrDesc(index);
				daughters = null;
				if (PSFTUtility.isObjectType(bo, index))
				{
					PSFTASIRetriever asiRetriever = new PSFTASIRetriever();
					// Info retrieval errors here are caught by the outer handler and logged as
					// 90007.
					PSFTAppSpecInfo asi= asiRetriever.retrieve(bo.getName());
							 
					PSFTAttributeInfo ai =  asi.getAttributeInfo(index);
					methodName = 
								ai.getGetMethodName();
					rowset = null;
					try
					{
						// The child rowset is fetched by the attribute's get method name and used
						// by both branches below.
						rowset = PSFTDynMethodInvoker.
								getChildCollection(component,methodName);
					}
					catch (PSFTDynMethodInvokerException e)
					{
						throw new PSFTUpdateException();
					}
					// Multi-cardinality object attributes are handed to doContainerUpdate with the
					// attribute's keepRelationship flag, and the single-child handling is skipped.
					if ((caObjAttr.isMultipleCard()) && (caObjAttr.isObjectType()))
					{
						doContainerUpdate((CxObjectContainerInterface)(bo.getAttrValue(index)), 
						rowset,ai.getKeepRelationship());
						continue;
					}
					
					Object currentRow = null;
					boolean keepRelationship = ai.getKeepRelationship();
					try
					{
						// For a single child, cbo is reassigned here on every pass, so a value
						// from an earlier attribute never carries over.
						cbo = (BusinessObjectInterface)(bo.getAttrValue(index));
					}
					catch (CxObjectNoSuchAttributeException e)
					{
						throw new PSFTContainerUpdateException();
					}
					if (cbo != null)
					{
					  //Verifying if the bo already exists in the component, decide if the child
					  //already exists
					  boolean doesExist;
					  try
					  {
						  currentRow = PSFTDynMethodInvoker.getItem(rowset, 0L);
						  // Only item 0 is compared with the child to decide whether the row
						  // already holds it.
						  doesExist = PSFTUtility.compareItemWithBo(cbo, currentRow);
					  }
					  catch (PSFTDynMethodInvokerException e)
					  {
						  throw new PSFTContainerUpdateException();
					  }
					  // A matching row is updated recursively; otherwise a new row is inserted,
					  // keyed and filled through create.
					  if (doesExist)	
					  {
						  try
						  {
							  update(cbo, currentRow);
						  }
						  catch (PSFTUpdateException e)
						  {
							  throw new PSFTContainerUpdateException();
						  }
					  }
					  else
					  {
						  try
						  {
							  currentRow =
								  PSFTDynMethodInvoker.insertItem(rowset, 0L);
						  }
						  catch (PSFTDynMethodInvokerException e)
						  {
							  throw new PSFTContainerUpdateException();
						  }
						  try
						  {
							  PSFTUtility.setComponentKeys(cbo, currentRow);
						  }
						  catch (CxObjectNoSuchAttributeException e)
						  {
							  PSFTUtility.logMsg(90000, 6, Integer.toString(0), cbo.getName());
							  throw new PSFTContainerUpdateException();
						  }
						  catch (PSFTASIRetrieverException e)
						  {
							  PSFTUtility.logMsg(90007, 6);
							  throw new PSFTContainerUpdateException();
						  }
						  catch (PSFTException e)
						  {
							  PSFTUtility.logMsg(99999, 6, "");
							  throw new PSFTContainerUpdateException();
						  }
						  try
						  {
							  create(cbo,currentRow);
						  }
						  catch (PSFTCreateException e)
						  {
							  PSFTUtility.logMsg(35903, 6);
							  throw new PSFTContainerUpdateException();
						  }
					  }
					}
					// A missing child removes item 0 unless keepRelationship is set, in which case
					// the existing row stays as it was.
					if ((cbo == null) && (!keepRelationship))
					{
						try
						{
							PSFTDynMethodInvoker.deleteItem(rowset,0L);
						}
						catch (PSFTDynMethodInvokerException e)
						{
							throw new PSFTContainerUpdateException();
						}
					}
				}
			}
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			// Failures in both the container and the single-child branches arrive as
			// PSFTContainerUpdateException and are logged below with the same "doContainerUpdate"
			// text.
			PSFTUtility.logMsg(90000, 6, Integer.toString(0), bo.getName());
			throw new PSFTUpdateException();
		}
		
     	catch (PSFTASIRetrieverException e) 
		{
			PSFTUtility.logMsg(90007, 6);
			throw new PSFTUpdateException();
		}
		catch (PSFTContainerUpdateException e)
		{
			PSFTUtility.logMsg(35931, 6,"doContainerUpdate" );
			throw new PSFTUpdateException();
		}
		return 1;
	}
	
    private int doContainerUpdate(CxObjectContainerInterface daughters,Object rowset, boolean keepRelationship) throws PSFTContainerUpdateException
	{
	    BusinessObjectInterface cbo = null;
	    Object currentRow = null;
		int iStatus=-1;

		long numOfItems = -1;
		try
		{
			// The row count is taken once, before any insertion, and bounds both the matching
			// search and the closing sweep.
			numOfItems = PSFTDynMethodInvoker.getItemCount(rowset);
		}
		catch (PSFTDynMethodInvokerException e)
		{
			throw new PSFTContainerUpdateException();
		}
		
		if (daughters != null)		  
		{
			// Each daughter in the container is either matched to an existing row and updated, or
			// added as a new row.
			for (int i = 0; i < daughters.getObjectCount(); i++)
			{
				try
				{
					cbo = PSFTUtility.getObject(daughters,i);
				}
				catch (CxObjectNoSuchAttributeException e)
				{
					throw new PSFTContainerUpdateException();
				}
				// A null entry in the container fails the update with 35908.
				if (cbo == null)
				{
					PSFTUtility.logMsg(35908, 6);
					throw new PSFTContainerUpdateException();
				}
				Object dr = null;
				try
				{
					// findCollItem searches within the first numOfItems rows for a row matching
					// this daughter.
					dr = PSFTUtility.findCollItem(cbo, rowset, numOfItems);
				}
				catch (PSFTDynMethodInvokerException e)
				{
							throw new PSFTContainerUpdateException(); 
				}
                
				if (dr != null)
				{
					try
					{
						// A matched row is updated recursively, which also handles that daughter's
						// own children.
						update(cbo,dr);
			        }
					catch (PSFTUpdateException e)
					{
						throw new PSFTContainerUpdateException();
					}
				}
				else
				{  
					PSFTASIRetriever asiRetriever = new PSFTASIRetriever();
					PSFTAppSpecInfo asi= null;
					try
					{
						 // For new rows, the effective-dated flag comes from the daughter's own
						 // info, looked up by its name, not from the parent's attribute info.
						 asi = asiRetriever.retrieve(cbo.getName());
					}
					catch (PSFTASIRetrieverException e)
					{
						PSFTUtility.logMsg(e.getMessage());
						throw new PSFTContainerUpdateException();
					}
					boolean effDate = asi.getEffectiveDated();
					try
					{
					   if (effDate) // if effectively-dated
					   {
						  String effDateValue = null;
						  try
						  {
							  // Effective-dated daughters must carry a date value; a missing
							  // attribute or a null value fails the update.
							  effDateValue =PSFTUtility.getEffDateFromBO(cbo);
						  }
						  catch(CxObjectNoSuchAttributeException e)
						  {
							  PSFTUtility.trace(5,"No Effective Dated attribute found in the Eff Dated Child on an Update ==>" + cbo.getName());
							  throw new PSFTContainerUpdateException();
						  }
						  catch(PSFTASIRetrieverException e)
						  {
							  PSFTUtility.trace(5,"ASI retrieval Failed for " + cbo.getName());
							  throw new PSFTContainerUpdateException();
						  }

						  // validate eff date value
						  if (effDateValue == null)
						  {
							  PSFTUtility.trace(5,"No Effective Dated Value found in the Eff Dated Child on an Update ==>" + cbo.getName());
							  throw new PSFTContainerUpdateException();
						  }
						  long dIndex = 0L;
						  long tempDIndex = 0L;
						  // The insertion position is computed from the date value, starting at 0;
						  // -1 means no valid position and fails the update.
						  dIndex = PSFTDynMethodInvoker.getEffectiveItemNum(rowset,effDateValue,tempDIndex);
						  PSFTUtility.trace(5,"EffItem Position for "+ effDateValue + " = " +  dIndex);
						  if (dIndex == -1 )
						  {
							  PSFTUtility.trace(5,"Invalid insertion of effDate at index -1 for " + cbo.getName());
 							  throw new PSFTContainerUpdateException();
						  }
						  else
						  {
							  PSFTUtility.trace(5,"Creating a Effective Dated Child on an Update ==>" + cbo.getName());
							  currentRow = PSFTDynMethodInvoker.insertItem(rowset,dIndex);
						  }
					   }
					   else
					   {
						   PSFTUtility.trace(5,"Creating a Non Effective Dated Child on an Update ==>" + cbo.getName());
					   	   // Non effective-dated daughters go in at numOfItems-1. For example,
					   	   // with 4 original rows the insert position is 3.
					   	   currentRow = PSFTDynMethodInvoker.insertItem(rowset, numOfItems-1);    
					   }
					}
					catch (PSFTDynMethodInvokerException e)
					{
						throw new PSFTContainerUpdateException();
					}
					try
					{
						// As in create, keys go onto the new row before create fills its values
						// and children.
						PSFTUtility.setComponentKeys(cbo ,currentRow);
					}
					catch (CxObjectNoSuchAttributeException e)
					{
						PSFTUtility.logMsg(90000,6, Integer.toString(0), cbo.getName());
						throw new PSFTContainerUpdateException();  
					}
					catch (PSFTASIRetrieverException e)
					{
						   PSFTUtility.logMsg(90007,6);
						   throw new PSFTContainerUpdateException();
					}
					catch (PSFTException e)
					{
						   PSFTUtility.logMsg(99999,6, "");
						   throw new PSFTContainerUpdateException();
					}
					try
					{
						create(cbo,currentRow);
			        }
					catch (PSFTCreateException e)
					{
						PSFTUtility.logMsg(35903, 6);
						throw new PSFTContainerUpdateException();  
					}
				}
			}
		}		
			
		// The closing sweep covers only the original rows. A row that matches no daughter is
		// removed unless keepRelationship is set. When daughters is null, every row counts as
		// unmatched. It runs from the last row down, so a removal shifts no row still to be checked.
		for (long j = numOfItems - 1; j >= 0; j--)
			{
				try
				{
					currentRow = PSFTDynMethodInvoker.getItem(rowset,j);
				}
				catch (PSFTDynMethodInvokerException e)
				{
					throw new PSFTContainerUpdateException();
				}
				cbo = null;
				if (daughters != null)
				{
					try
					{
						// The row is matched back to a daughter; a null result marks it as
						// unmatched for the removal check below.
						cbo = PSFTUtility.findContainerObject(daughters, currentRow);
					}
					catch (PSFTDynMethodInvokerException e)
					{
						throw new PSFTContainerUpdateException();
					}
				}
				if (cbo == null)
				{
					if (!keepRelationship)
					{
						try
						{
							PSFTDynMethodInvoker.deleteItem(rowset, j);
						}
						catch (PSFTDynMethodInvokerException e)
						{
							throw new PSFTContainerUpdateException(); 
						}
					}	
				}
			}


		// Returns 1 once every daughter was applied and the sweep completed.
		return 1;

	}
	

}

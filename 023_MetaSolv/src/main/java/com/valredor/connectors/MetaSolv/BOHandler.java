package com.valredor.connectors.MetaSolv;

import AppSide_Connector.BOHandlerBase;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.MetaSolv.Exception.APIConnectionLostException;
import com.valredor.connectors.MetaSolv.Exception.AbstractException;
import com.valredor.connectors.MetaSolv.Exception.BONotFoundException;
import com.valredor.connectors.MetaSolv.Exception.GeneralException;
import com.valredor.connectors.MetaSolv.Exception.VerbNotSupportedException;
import com.valredor.connectors.MetaSolv.Log.ObjectInspector;

/**
    BOHandler. Provides the necessary DoVerb function to run the appropriate MetaSolv API's

    @see AppSide_Connector.BOHandlerBase
    
 */

public class BOHandler extends BOHandlerBase
{
	private FunctInvoker m_MetaSolvFunctInvoker;
	private static final String CLASSNAME = "BOHandler";
	String dummyKeyStr;
	private static final String SERVICEREQ = "ServiceReq";
	private static final String CHILDSERVREQ = "ServReq";
	private static final String SERVLOC = "SvcLocation";
	private static final String LR4 = "LR4";
	private static final String WDIINEVENT = "WDIInEvent";

	BOHandler(FunctInvoker aMetaSolvFunctInvoker)
	{
		LogAndTrace.traceMethodEntrance();
		setName(CLASSNAME);
		m_MetaSolvFunctInvoker = aMetaSolvFunctInvoker;
		LogAndTrace.traceMethodExit();
	}

	/**
	   	Dispatches the business object to Create, Retrieve or Update.
	   	Any other verb is rejected.
	 */
	public synchronized int doVerbFor(BusinessObjectInterface boi, ReturnStatusDescriptor RSDesc)
	{
		LogAndTrace.traceMethodEntrance();
		LogAndTrace.trace(5, boi.dump());
		// Returns 1 on success, -7 when the object is not found, -2 when the API connection is
		// lost, and -1 for every other failure. The error text goes into RSDesc.
		int rc = 1;

		// The method is synchronized, so the instance field dummyKeyStr holds this request's key
		// for the whole call.
		try
		{
			// Key string used in the error messages of this request
			dummyKeyStr = new String(MetaSolvConnector.getKeyStr(boi));
			LogAndTrace.trace(3, 600038, boi.getName(), boi.getVerb());

			// Verb names are compared ignoring case.
			if (boi.getVerb().equalsIgnoreCase("Create"))
			{
				doCreate(boi);
			}
			else if (boi.getVerb().equalsIgnoreCase("Retrieve"))
			{
				doRetrieve(boi);
			}
			else if (boi.getVerb().equalsIgnoreCase("Update"))
			{
				doUpdate(boi);
			}
			else
			{
				throw new VerbNotSupportedException(boi.getVerb(), boi.getName());
			}
		}
		catch (BONotFoundException exc)
		{
			// If BONotFoundException or APIConnectionLostException derives from AbstractException,
			// its catch must stay above that one, or it is never reached.
			LogAndTrace.logError(600009, boi.getName(), boi.getVerb(), exc.getMessage());
			RSDesc.setErrorString(exc.getMessage());
			rc = -7;
		}
		catch (APIConnectionLostException ex)
		{
			// Lost connection gets its own return code
			LogAndTrace.logError(600009, boi.getName(), boi.getVerb(), ex.getMessage());
			RSDesc.setErrorString(ex.getMessage());
			rc = -2;
		}
		catch (AbstractException ex)
		{
			// Failures while logging or recording the message are swallowed, so the return code is
			// still set.
			try
			{
				LogAndTrace.logError(600009, boi.getName(), boi.getVerb(), dummyKeyStr, ex.getMessage());
				RSDesc.setErrorString(ex.getMessage());
			}
			catch (Exception exc)
			{
				LogAndTrace.traceMethodExit();
			}
			rc = -1;
		}
		catch (Exception aVagueException)
		{
			// log original error
			LogAndTrace.logError(600009, boi.getName(), boi.getVerb(), dummyKeyStr, aVagueException.getMessage());
			RSDesc.setErrorString(aVagueException.getMessage());

			rc = -1;
		}
		catch (Throwable t)
		{
			// catch unexpected throwables
			new GeneralException(t);
			// Errors, such as the NoClassDefFoundError from AttrMetaData.classForName, and other
			// non-Exception throwables end here.
			LogAndTrace.logError(600009, boi.getName(), boi.getVerb(), t.getMessage());
			RSDesc.setErrorString(t.getMessage());

			rc = -1;
		}

		LogAndTrace.traceMethodExit();
		return rc;
	}

	private void doRetrieve(BusinessObjectInterface boi) throws Throwable
	{
		LogAndTrace.traceMethodEntrance();
		Object returnObject = m_MetaSolvFunctInvoker.invokeMethod(boi);
		LogAndTrace.trace(5, ObjectInspector.dumpObject(returnObject));

		ObjConverter oConverter = new ObjConverter();
		oConverter.populateValreDorObj(boi, returnObject, 0);
		LogAndTrace.traceMethodExit();
	}

	private void doCreate(BusinessObjectInterface boi) throws Throwable
	{
		LogAndTrace.traceMethodEntrance();
		Object returnObject = new Object();

		// Fill required blanks with defaults and truncate overlong values
		correctAttrs(boi, true, true);

		// Attributes are corrected before this call, so defaults and truncation reach the API. The
		// result is stored in the attribute named by the object's app text.
		returnObject	= m_MetaSolvFunctInvoker.invokeMethod(boi);

		// We now have return object, copy contents into boi...
		boi.setAttrValue(boi.getAppText(), returnObject);

		// Service location and LR4 objects are not retrieved after a create
		if (
			(boi.getName().endsWith(SERVLOC))
				|| (boi.getName().endsWith(LR4)))
		{
			// do nothing
		}
		else
		{
			// now retrieve new Object
			retrieveNewObject(boi);
		}

		LogAndTrace.traceMethodExit();
	}

	private void doUpdate(BusinessObjectInterface boi) throws Throwable
	{
		LogAndTrace.traceMethodEntrance();
		Object returnObject = new Object();

		// Fill required blanks with defaults and truncate overlong values
		correctAttrs(boi, true, true);

		// On update the returned object is not copied into boi; only the later Retrieve refreshes
		// it.
		returnObject = m_MetaSolvFunctInvoker.invokeMethod(boi);

		// Service location and WDIInEvent objects are not retrieved after an update
		if ((boi.getName().endsWith(SERVLOC)) || (boi.getName().endsWith(WDIINEVENT)))
		{
			// do nothing
		}
		else
		{
			retrieveNewObject(boi);
		}

		LogAndTrace.traceMethodExit();
	}

	private BusinessObjectInterface retrieveNewObject(BusinessObjectInterface boi) throws Throwable
	{
		// Called by doUpdate() and doCreate() to refresh the business object with a Retrieve.
		// An AbstractException from doRetrieve() is passed on; other exceptions are only logged.

		LogAndTrace.traceMethodEntrance();

		String origVerb = boi.getVerb();
		try
		{

			// doRetrieve passes the whole object to the invoker, so the verb is switched to
			// Retrieve for that call and restored afterwards.
			boi.setVerb("Retrieve");
			doRetrieve(boi);

		}
		catch (AbstractException e)
		{
			LogAndTrace.logMsg(e.getMessage(), 6);
			throw e;
		}
		catch (Exception be)
		{
			// Swallowing here lets a create or update that already went through return success
			// even when the refresh fails.
			be.printStackTrace();
			LogAndTrace.logMsg(be.getMessage(), 6);
		}
		finally
		{
			boi.setVerb(origVerb);
		}

		LogAndTrace.traceMethodExit();
		return boi;
	}

	/**
	   This routine will check each attribute in recursive manner to verify if it should
	   be corrected for processing.  The situations to have corrections are:
	   	1. Required attributes that are blank or ignored get the attribute's default value, if any.
	   	2. Length checks will be made based on the items being sent to the provider and
	   		will truncate to these lengths.
	 */
	private void correctAttrs(BusinessObjectInterface aBoi, boolean provideDefaults, boolean checkLength)
		throws CxObjectNoSuchAttributeException, CxObjectInvalidAttrException
	{
		// first check to see if we should have a default value inserted in the attribute..
		CxObjectAttr objAttr = null;
		// Corrections are made in place on aBoi and on every child object, at any depth.
		for (int i = 0; i < aBoi.getAttrCount(); i++)
		{
			objAttr = aBoi.getAttrDesc(i);
			if (objAttr.isObjectType() == false)
			{
				if (provideDefaults == true)
				{
					if (objAttr.isRequiredAttr() == true)
					{
						// A default is applied only when it is non-null and non-empty; otherwise
						// the blank or ignored value is left as it is.
						if ((aBoi.isIgnore(i) == true) || (aBoi.isBlank(i) == true))
						{
							String defaultValue = objAttr.getDefault();
							if ((defaultValue != null) && (defaultValue.length() > 0))
							{
								aBoi.setAttrValue(i, defaultValue);
							}
						}
					}
				}

				// Check length of the component.  Adjust when required..
				if ((checkLength == true) && (aBoi.isIgnore(i) == false) && (aBoi.isBlank(i) == false))
				{
					// Non-object attributes are expected to hold String values; any other value
					// fails this cast. The check runs after the default step, so a long default is
					// truncated too. Example: with maxLength 10, a 14-character value keeps its
					// first 10 characters and logs 600054.
					String aString = (String)aBoi.getAttrValue(i);
					int maxLength = objAttr.getMaxLength();
					if (aString.length() > maxLength)
					{
						aBoi.setAttrValue(i, aString.substring(0, maxLength));
						LogAndTrace.logMsg(600054, objAttr.getName());
					}
				}
			}
			else // Object type
			{
				if (objAttr.isMultipleCard())
				{
					// A null container or null child object is skipped.
					CxObjectContainerInterface containerObj = (CxObjectContainerInterface)aBoi.getAttrValue(i);

					// excecute for each element of container
					if (containerObj != null)
					{
						BusinessObjectInterface innerBusObj;
						for (int iterRep = 0; iterRep < containerObj.getObjectCount(); iterRep++)
						{
							innerBusObj = containerObj.getBusinessObject(iterRep);
							correctAttrs(innerBusObj, provideDefaults, checkLength);
						}
					}
				}
				else // Single cardinality.. One object to process...
				{
					BusinessObjectInterface innerBusObj = (BusinessObjectInterface)aBoi.getAttrValue(i);

					// excecute for object
					if (innerBusObj != null)
					{
						correctAttrs(innerBusObj, provideDefaults, checkLength);
					}
				}
			}
		}
	} // End of correctAttrs() routine

} // end of class

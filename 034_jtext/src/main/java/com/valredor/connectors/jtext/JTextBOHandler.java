package com.valredor.connectors.jtext;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.SetDefaultFailedException;
import CxCommon.ReturnStatusDescriptor;

public class JTextBOHandler extends BOHandlerBase
{
	public static final String COPYRIGHT =
	"(C) Copyright IBM Corporation 2003.";
	
	public final String newline = System.getProperty("line.separator");

	/**
	 * Sets the name (case sensitive) that the Connector dispatcher
	 * uses to identify this BOHandler instance.
	 */
	public JTextBOHandler()
	{
		setName("JTextBOHandler");
	}

	/**
	 * This method will be called by the Connector Framework to perform
	 * the complete action this BOHandler wishes to implement.
	 *
	 * @param inBO	       The business object to process.
	 * @param rsd          Receives the error text when processing fails.
	 *
	 * @return		0 on success, 1 if the BO value was changed,
	 *			a negative value on failure.
	 *
	 * @pre			inBO is not null.
	 * @pre			inBO has at least one attribute.
	 */
	public synchronized int doVerbFor(BusinessObjectInterface inBO, ReturnStatusDescriptor rsd)
	{
		if((inBO == null) ||(rsd == null))
		throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
		else
		{
			try
			{
				// A NullPointerException from the attribute count is reported as the same
				// IllegalArgumentException, so callers see one failure type for bad input.
				if(inBO.getAttrCount() == 0)
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
			}
			catch(NullPointerException npe)
			{
				throw new IllegalArgumentException("INTERNAL ERROR : Invalid Inputs");
			}
		}

		String errorMessage = new String("");
		String bodyOfMsg = new String("");
		int status = 0;
		int rc;
		
		if(JavaConnectorUtil.isTraceEnabled(3))
		{
			JavaConnectorUtil.traceWrite(3, "JTextBOHandler:: entering doVerbFor with BO = " + inBO.getName() + "." + inBO.getVerb());
		}
		
		/*
		 * Initialize all attributes with default value if any.
		 */
		try
		{
			if(JavaConnectorUtil.isTraceEnabled(5))
			{
				JavaConnectorUtil.traceWrite(5, inBO.getName() + " *before* filling in Default values" + newline + inBO.dump());
			}
			JavaConnectorUtil.initAndValidateAttributes(inBO);
		}
		catch(SetDefaultFailedException sdfe)
		{
			status = -1;
			errorMessage = sdfe.toString() + newline + "\t";
			bodyOfMsg = Workbin2.generateMsg(105001,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{errorMessage,newline+"\t"});
		}
		catch(BusObjSpecNameNotFoundException bosnnfe)
		{
			status = -7;
			errorMessage = bosnnfe.toString();
			bodyOfMsg = Workbin2.generateMsg(105003,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{inBO.getName(),errorMessage});
		}
		finally
		{
			// This trace also runs after a failure, showing whatever defaults were set.
			if(JavaConnectorUtil.isTraceEnabled(5))
			{
				JavaConnectorUtil.traceWrite(5, inBO.getName() + " *after* filling in Default values" + newline + inBO.dump());
			}
			if(status != 0)
			{
				Workbin2.generateAndLogMsg(105002,4,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{inBO.getName(),bodyOfMsg});
				rsd.setErrorString(bodyOfMsg);
				// Returning from the finally block ends processing before dispatch when default
				// filling failed, with -1 for a failed default or -7 for an unknown spec name.
				return status;
					
			}
		}

		// The MO's data processing mode selects binary or string handling
		String strDataProcessing = MOManager.getMOConfigValue(inBO.getName(), MOManager.PROP_DATA_PROCESSING_MODE); 
		
		// A missing mode, or any value other than "Binary" in any letter case, falls through to
		// string handling.
		if(strDataProcessing!=null && strDataProcessing.equalsIgnoreCase("Binary"))
		{
			// Both handlers need the concrete BusinessObject, so any other implementation fails
			// here with a ClassCastException.
			rc = JTextBOBinaryHandler.getJTextBOBinaryHandler().handleBOEvent((BusinessObject) inBO, rsd);
		}
		else
		{
			rc = JTextBOStringHandler.getJTextBOStringHandler().handleBOEvent((BusinessObject) inBO, rsd);
		}
		      
		if(rc == 0)
		{
			if(JavaConnectorUtil.isTraceEnabled(3))
			{
				JavaConnectorUtil.traceWrite(3, "JTExtBOHandler::doVerbFor() : Processing successful for BO = {" + inBO.getName() + "." + inBO.getVerb() + "}");
			}
		}
		else if(rc == 1)
		{
			if(JavaConnectorUtil.isTraceEnabled(3))
			{
				JavaConnectorUtil.traceWrite(3, "JTExtBOHandler::doVerbFor() : BO value changed = {" + inBO.getName() + "." + inBO.getVerb() + "}");
			}
			if(JavaConnectorUtil.isTraceEnabled(5))
			{
				JavaConnectorUtil.traceWrite(5,"BO dump = " + inBO.dump());
			}
		}
		else if(rc == -1)
		{
			// On -1 the handler has already written the error text into rsd, which is only logged
			// here.
			bodyOfMsg = rsd.getErrorString();
			Workbin2.generateAndLogMsg(105002,6,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[]{inBO.getName(),bodyOfMsg});
		}
		
		// Other codes, including negative ones other than -1, are returned unchanged and are not
		// logged here.
		return rc;
	}
}

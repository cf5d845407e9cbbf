package com.valredor.connectors.sap.sapextensionmodule;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.SetDefaultFailedException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionBOHandlerInterface;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.Hashtable;

/*
 *  Description :  This class contains methods to handle the business objects
 *		   coming in from the support functions.
 *
 *  Functions :
 *            +  doVerbForVision
 *            +  doRFCtoBusObj
 *            +  doBusObjtoRFC
 *            +  addRowToTable
 *
 */
public class VSapBOHandler implements VisionBOHandlerInterface
{
	public static final String copyrights = "Licensed Material - Property of Example Vendor. All Rights Reserved.";

	/**
	 * Key under which the shared row cursor is kept in the Hashtable passed through doRFCtoBusObj.
	 */
	private static final String currPos = "currPos";

	/**
	 * Read once when the class loads and set to false below unless it is true, so later changes to
	 * the property are not seen.
	 */
	static private String sNamespace = SapConnectorUtil.getConfigProp("Namespace");
	static private boolean sResetFlag = VisionConnectorAgent.getRefreshLogonCycle();
	static private VisionConnectorAgent vc = VisionConnectorAgent.getCWSapConnManager();


  /*-----------------------------------------------------------------------------/
  *	doVerbForVision()
  *
  *	Description : Sends the business object to the SAP "do verb" function
  *		      and rebuilds the business object from the returned table.
  *
  *	Parameters :
  *		bo, returnStatus
  *
  *	Return codes:
  *	       -2 (function or connection not available)
  *	       -1 (request failed)
  *	        0 (ABAP function returned code 21)
  *	        1 (otherwise)
  *
  /-----------------------------------------------------------------------------*/
  public  int  doVerbForVision(
	BusinessObjectInterface bo,
	ReturnStatusDescriptor returnStatus)
  {
	SapConnectorUtil.traceMessage(5, 29055,
      	1, "VSapBOHandler", "doVerbForVision",
       	null, null);

	JCO.Client mc = null;
    	JCO.Record exportParam = null;
	JCO.Table topTableParam = null;
	String rcVal = null;
	int doBusObjtoRFCrc = 0;
    	int doRFCtoBusObjrc = 0;
	int abapReturnCodeVal = 0;
	boolean poll_retrieve = false;

  	try
	{

	IFunctionTemplate ft = null;
	JCO.Function function = null;
	String functionName = null;
   	String logMsg = null;

	SapConnectorUtil.traceMessage(4, 23031,
        	2, bo.getName(), bo.getVerb(), null, null);
    
      	// Instantiating a JCO.Function object.

        try
        {
        	String s = null;
		// Only the value true, in any case, selects the namespaced function; null or any other
		// value selects the Y_XR name.
		if ( (sNamespace != null) && ( (sNamespace.equalsIgnoreCase("true")) ) )
		{
	        	s = "/CWLD/RFC_DO_VERB_NEXTGEN";
		}
		else
		{
			s = "Y_XR_RFC_DO_VERB_NEXTGEN";
		}
        	functionName = s;	
        	ft = VisionConnectorAgent.getJCORepository().getFunctionTemplate(s);
	        if(ft==null)
            	{
        		String msg = SapConnectorUtil.generateMessage(20064,
                	6, functionName, null, null, null);
        		SapConnectorUtil.logMessage(msg);
            	
            	 	returnStatus.setErrorString(msg);
            	 	return -2;
        	}
        	
        	
        	// A new function object per call gives each request its own RFC_STRUCTURE table and
        	// export list.
        	function = new JCO.Function(ft);
		
		//Initializing the rfc_do_verb function’s export parameter.
        	exportParam = function.getExportParameterList();
        
		topTableParam = function.getTableParameterList().getTable("RFC_STRUCTURE");
        
        }
        catch(JCO.Exception e)
        {
        	// if FU_NOT_FOUND exception is thrown then fail to execute the function.
        	if(e.getKey().equalsIgnoreCase("FU_NOT_FOUND"))
            	{
        		String msg = SapConnectorUtil.generateMessage(20064,
                	6, functionName, null, null, null);
                	SapConnectorUtil.logMessage(msg);
            	
            	 	returnStatus.setErrorString(msg);
            	 	return -2;
        	}
        	else
        	{
            	// else if other exception is thrown then reply that the request failed while at the same time set the
            	//ReturnStatusDescriptor object to the exception that was thrown.
        		SapConnectorUtil.logMessage(23002, 
                	8, null, null, null, null);
            	
            	 	// Other JCo errors also return -2, with the exception text as the error
            	 	// string.
            	 	returnStatus.setErrorString(e.toString());
            	 	return -2;
        	}
        }
        catch(Exception ex)
        {
        	returnStatus.setErrorString(SapConnectorUtil.generateMessage(
                	20064,
                	6, ex.toString(), null, null, null));

        	return -2;
        }


	// Normalize the namespace flag.
        if ( (sNamespace != null) && ( (sNamespace.equalsIgnoreCase("true")) ) )
		;
	else 
        	sNamespace = "false";
     

    	// Initialize attributes if verb is Create or Update
    	if (bo.getVerb().equals("Create") ||
    	bo.getVerb().equals("Update"))
    	{
      		try
      		{
         		// Create and Update get defaults and validation before flattening. A failure
         		// returns -1 before any row is written.
         		JavaConnectorUtil.initAndValidateAttributes(bo);
			SapConnectorUtil.traceMessage(4, 20051,
		        	2, bo.getName(), bo.getVerb(), null, null);
         	}
	 	catch (SetDefaultFailedException e)
	 	{
            		SapConnectorUtil.logMessage(20059,
                	6, bo.getName(), null, null, null);
	    		returnStatus.setErrorString("Error executing initAndValidateAttributes().");
	    		return -1;
	 	}
	 	catch (BusObjSpecNameNotFoundException e)
	 	{
            		SapConnectorUtil.logMessage(20060,
                	6, bo.getName(), null, null, null);
	    		returnStatus.setErrorString("Error executing initAndValidateAttributes().");
	    		return -1;
	 	}
    	}

      	SapConnectorUtil.traceMessage(4, 23030,
        	2, null, null, null, null);
      	try
       	{	
		// The top object gets PEERS 1. An exception escaping here is only logged and leaves the
		// return code 0.
		doBusObjtoRFCrc = doBusObjtoRFC(bo, "1", topTableParam);
      	}
      	catch (CxObjectNoSuchAttributeException x)
      	{
	 	SapConnectorUtil.logMessage(20061,
                		6, null, null, null, null);
   	}

      	// A nonzero result, -1 or -2, is passed through as this method's return code.
      	if (doBusObjtoRFCrc != 0)
      	{
      		topTableParam.deleteAllRows();
		returnStatus.setErrorString("Error returned from doBusObjtoRFC().");
         	return doBusObjtoRFCrc;
      	}

      	// OK, all set to call ABAP function now.
      	SapConnectorUtil.traceMessage(4, 23001,
        	2, null, null, null, null);

      	try
      	{
	 	if (sResetFlag)
	 	{
			// When sResetFlag is set, a logon precedes every call. Any result other than 0 returns
			// -2 and leaves returnStatus unchanged.
			rcVal = (String.valueOf(VSapConnectorAgent.rfc_logon()).trim());
			if (rcVal.equals("0"))
				;
			else
			{
		 		return -2;
			}
			 SapConnectorUtil.traceMessage(4, 23012,
				2, null, null, null, null);
	 	}
	 	// A null error string is replaced by a blank so the compareTo below cannot throw. A poll
	 	// retrieval is recognised only by pollRetrieve already being in the error string on entry.
	 	if (returnStatus.getErrorString() == null)
			returnStatus.setErrorString(" ");
		// Poll retrievals use the poll pool only when more than one connection is configured;
		// everything else uses the regular pool.
		if(returnStatus.getErrorString().compareTo("pollRetrieve") != 0 || VisionConnectorAgent.getMaxNumberOfConnections() == 1) //not a pollRetrieve request, or only one connection
	 	{
			mc = vc.getClient(poll_retrieve);
		        // ABAP debugging is switched on only around the execute call and switched off
		        // again on every path, including the catch blocks.
		        vc.setABAPDebugIfConfigured(mc, true);
			mc.execute(function);
			vc.setABAPDebugIfConfigured(mc, false);
			vc.releaseClient(mc);

	 	}
	 	else
	 	{	
			mc = vc.getPollClient(poll_retrieve);
			vc.setABAPDebugIfConfigured(mc, true);
			mc.execute(function);
			vc.setABAPDebugIfConfigured(mc, false);
			vc.releasePollClient(mc);
		}
      	}
      	catch(JCO.Exception x)
	{
		if (mc == null)
		{
			topTableParam.deleteAllRows();
			returnStatus.setErrorString(x.getKey() + "  " + x.toString());
			SapConnectorUtil.logMessage(20018,
						8, VisionConnectorAgent.getConnectorName(), null, null, null);
			return -2;
		}
		vc.setABAPDebugIfConfigured(mc,false);
		topTableParam.deleteAllRows();

	   	returnStatus.setErrorString(x.getKey() + "  " + x.toString());
	    	vc.releaseClient(mc);
	    	//Check if the connection is alive even though there was an exception
	    	if (mc == null || !mc.isAlive())
			{
				// A dead connection maps to -2, like an unavailable function; a live one maps to
				// -1, a failed request.
				SapConnectorUtil.logMessage(20018,
							8, VisionConnectorAgent.getConnectorName(), null, null, null);
				return -2;
			}
			else
	    	{
				SapConnectorUtil.logMessage(23002,
							6, null, null, null, null);
				return -1;
			}
      	}
	catch(Exception ex)
	{
		vc.setABAPDebugIfConfigured(mc,false);
		SapConnectorUtil.logMessage(23046,
					6, "Extension Module", ex.toString(), null, null);
		vc.releaseClient(mc);
		return -1;
	}
	catch(Throwable te)
	{
		vc.setABAPDebugIfConfigured(mc,false);
		SapConnectorUtil.logMessage(23046,
					6, "Extension Module", te.toString(), null, null);
		vc.releaseClient(mc);
		return -1;
	}
      	SapConnectorUtil.traceMessage(4, 23003,
        	2, null, null, null, null);

      	// We will only get here on success (!!!)
      	// test for errors
      	try
	{
		// RFCRC arrives as text; anything that does not parse as an integer fails with -1.
		rcVal = exportParam.getValue("RFCRC").toString().trim();
		abapReturnCodeVal = (new Integer(rcVal)).intValue();
         	
      	} 
	catch (Exception x)
      	{
		topTableParam.deleteAllRows();
		SapConnectorUtil.logMessage(23035,
				6, exportParam.getValue("RFCRC").toString().trim(), null, null, null);
		returnStatus.setErrorString(x.toString() + "  " + x.toString());
		return -1;
      	}
      	SapConnectorUtil.traceMessage(4, 23004,
         	2, null, null, null, null);

      	// The ABAP return text and code are stored in returnStatus for every outcome below,
      	// including success and code 21.
      	logMsg = SapConnectorUtil.generateMessage(23005, 2,
	         (exportParam.getValue("RETURN_TEXT").toString().trim()),
		 (exportParam.getValue("RFCRC").toString().trim()), 
		 null, null );
      	SapConnectorUtil.traceMessage(1, 23005,
         	2,
		 (exportParam.getValue("RETURN_TEXT").toString().trim()),
         	 (exportParam.getValue("RFCRC").toString().trim()), null, null);
	if (returnStatus != null)
        	returnStatus.setErrorString(logMsg);
	

	SapConnectorUtil.traceMessage(1, 23056, 2, null, null, null, null);

      	
      	// ABAP code 0 rebuilds bo from the table and ends with 1. Code 21 returns 0 and leaves bo
      	// as it was sent. Any other code returns -1.
      	switch(abapReturnCodeVal)
      	{
		case 0:
		{
	    		// need to audit the return verb's BO vs. the tableParam
	    		int a = bo.getAttrCount();
	    		SapConnectorUtil.traceMessage(4, 23024,
				2, null, null, null, null);
	    		// Wipe out the business object that was passed in
	    		for (int z=0; z < a; z++)
	    		{
		 		try
		 		{
					// Every attribute is cleared first, so any that the returned table does not
					// fill end up null instead of keeping the values that were sent.
					bo.setAttrValue(z, null);
				     }
				  catch (CxObjectInvalidAttrException e)
				  {
					SapConnectorUtil.logMessage(e.toString());
				  }
				  catch (CxObjectNoSuchAttributeException e)
				  {
					SapConnectorUtil.logMessage(20061,
							6, null, null, null, null);
				  }
	    			}
	    			SapConnectorUtil.traceMessage(4, 23025,
				2, null, null, null, null);
				//Build a Hashtable and insert currPos set to 0
				Hashtable<String, Object> p = new Hashtable<String, Object>();
				p.put(currPos, new Integer(0));
				// Build a CxBase BO based on the tableParam 
	    			doRFCtoBusObjrc = doRFCtoBusObj(bo, topTableParam, p);
				if (doRFCtoBusObjrc != 0)
				{
					topTableParam.deleteAllRows();
					returnStatus.setErrorString("Error returned from doRFCtoBusObj().");
					return doRFCtoBusObjrc;
				}
				if (doRFCtoBusObjrc == 0)
				{
					Integer q;
					//Let's see if there are any rows left over in table
					q = (Integer) (p.get(currPos));
					// Every returned row must be consumed. Example: 10 rows with currPos 8 logs
					// row 8 and fails with -1.
					if (q.intValue() != topTableParam.getNumRows())
					{
						String s = null; 
						String s1 = null; 
						String s2 = null; 
						logMsg = SapConnectorUtil.generateMessage(23006, 6, null, null, null, null);
						topTableParam.setRow(q);
						s = ((topTableParam.getValue("ATTR_NAME").toString().trim()));
						s1 = ((topTableParam.getValue("ATTR_VALUE").toString().trim()));
						s2 = ((topTableParam.getValue("APPTEXT").toString().trim()));
						logMsg += SapConnectorUtil.generateMessage(23007, 6,
						s ,
						s1 ,
						s2 , 
						null);
						logMsg += "\r\n";
						logMsg +=  SapConnectorUtil.generateMessage(23008, 6, null, null, null, null);
						JavaConnectorUtil.logMsg(logMsg, JavaConnectorUtil.XRD_ERROR);
						doRFCtoBusObjrc = -1;
					}
				}
		
				// If we have successfully inserted the tableParam info back into the bo
		   		if( doRFCtoBusObjrc == 0 )
		    			SapConnectorUtil.traceMessage(4, 23026,
						2, null, null, null, null);
				else
		    		{
		    			SapConnectorUtil.logMessage(23029,
                                		6, null, null, null, null);
		    			topTableParam.deleteAllRows();
		    			return doRFCtoBusObjrc;
		    		}
				topTableParam.deleteAllRows();
					// Now that we have a valid CxBase BO, get out of here
	    		break;
		}
		
	    	case 21:
	    	{
	    		topTableParam.deleteAllRows();
	    		SapConnectorUtil.traceMessage(4, 23034, 2, null, null, null, null);
	    		return 0;
	    	}
	    	default:
		{
		    	//Let's log the return values
			if (returnStatus == null)
			{
				JavaConnectorUtil.logMsg(logMsg, JavaConnectorUtil.XRD_ERROR);
			}
			topTableParam.deleteAllRows();
		    	return -1;
		}
      	}
	}

	catch (Exception E)
	{
		E.printStackTrace();
		return -1;
	}
	catch (OutOfMemoryError e) 
	{
		// Memory and stack exhaustion map to -2, as in the two helpers.
		SapConnectorUtil.logMessage(23060,
				6, "Extension Module", e.toString(), null, null);
		return -2;
	}
	catch (StackOverflowError e)
	{
		SapConnectorUtil.logMessage(23060,
                6, "Extension Module", e.toString(), null, null);
		return -2;
	}
	catch (Throwable e)
	{
		e.printStackTrace();
		return -1;
	}

	SapConnectorUtil.traceMessage(5, 29056,
	    	1, "VSapBOHandler", "doVerbForVision",	null, null);

	// Reached only after case 0 completes.
	return 1;
  } // end doVerbForVision

  /*-----------------------------------------------------------------------------/
  *	doBusObjtoRFC()
  *
  *	Description : Iterates through the system and application specific text
  *		      key value pairs within a cxBase business object and
  *		      converts them into rows of the JCO table.
  *
  /-----------------------------------------------------------------------------*/

  private  int doBusObjtoRFC(BusinessObjectInterface bo,
			  String peers,
			  JCO.Table topTableParam	)
	throws CxObjectNoSuchAttributeException
  {
	SapConnectorUtil.traceMessage(5, 29055,
      		1, "VSapBOHandler", "doBusObjtoRFC",
       		null, null);

	int returnCode = 0;
	Object attrVal = null;
	String key = null;
	String isNew = null;
	int firstBOAttr = 0;
	boolean doSetFlag = false;
	CxObjectAttr attr = null;
	int numAttrs = bo.getAttrCount();

   	int i;

   	try
	{
		// Update the RFC Structure with the business objects name and appText
		key = "0";
		isNew = "1";
		// Each object starts with a BoName row, the only row written with ISNEW 1. The BoVerb row
		// and all attribute rows carry 0.
		addRowToTable("BoName", bo.getName(), key, isNew, peers, bo.getAppText(), topTableParam);

		// Update the RFC Structure with the business objects verb and appText
		isNew = "0";
		String verbText = bo.getVerbAppText(bo.getVerb());
		if(verbText != null)
			verbText = verbText.substring((verbText.lastIndexOf(",")+1) , verbText.length());
		else
			verbText = "";
		addRowToTable("BoVerb", bo.getVerb(), key, isNew, peers, verbText, topTableParam);

		// Add rows for all non-object attributes
		for (i = 0 ; i < numAttrs; i++)
		{
	    		attr = bo.getAttrDesc(i);
	    		attrVal = bo.getAttrValue(i);
	    		key = "0";
	    		if( attr.isKeyAttr())
				key = "1";
	    		if ( attr.isObjectType() == false)
	    		{
				SapConnectorUtil.traceMessage(5, 25009,
                         		2, attr.getName(), (attrVal == null ? null : attrVal.toString()), attr.getAppText(), null);
				// Blank attributes go out as an empty value and ignored ones as the literal
				// CxIgnore, which doRFCtoBusObj checks for ObjectEventId.
				if(bo.isBlank(i))
		    			addRowToTable(attr.getName(), "", key, isNew, peers, attr.getAppText(), topTableParam);
			    	else if(bo.isIgnore(i))
					addRowToTable(attr.getName(), "CxIgnore", key, isNew, peers, attr.getAppText(), topTableParam);
		    		else
		    			addRowToTable(attr.getName(), attrVal.toString(), key, isNew, peers, attr.getAppText(),topTableParam);
			}
	    
			// Remember the index where we reached attribute of type object to proceed from for 2nd iteration
			else if(doSetFlag == false)
			{
		    	firstBOAttr = i;
		    	doSetFlag = true;
			}
		}
	    
		if(doSetFlag == false)
	    		return 0;

        	// Recurse into all object attributes
       		for (i = firstBOAttr; i < numAttrs; i++)
	    	{
	    		attr = bo.getAttrDesc(i);
	    		attrVal = bo.getAttrValue(i);
	        	if( attr.isObjectType() == true)
	        	{
		    		if(attr.isMultipleCard())
		    		{
		    			CxObjectContainerInterface boc = (CxObjectContainerInterface)(attrVal);
		    			if(attrVal != null)
		    			{
		    				for(int index = 0; index < boc.getObjectCount(); index++)
		    				{
		    					SapConnectorUtil.traceMessage(5, 23057,
		                         		1, "doBusObjtoRFC", null, null, null);

		    					// Each child of a container carries the container's object count
		    					// as PEERS, e.g. 3 children put 3 on all their rows. Single
		    					// children and the top object get 1.
		    					returnCode = doBusObjtoRFC(boc.getBusinessObject(index), String.valueOf(boc.getObjectCount()), topTableParam);
		    					SapConnectorUtil.traceMessage(5, 23058,
				                     1, "doBusObjtoRFC", null, null, null);
		    					if (returnCode != 0)
		    						return returnCode;
		    				}
		    			}
		    		}
		    		else if(attrVal != null)
					returnCode = doBusObjtoRFC((BusinessObjectInterface)attrVal, "1", topTableParam);
		    		if (returnCode != 0)
		    			return returnCode;
		    	}
	    	}
    	}
    	catch (OutOfMemoryError e) 
    	{
    		SapConnectorUtil.logMessage(23060,
				6, "Extension Module", e.toString(), null, null);
    		// Rows appended before a failure stay in the table; doVerbForVision clears it on a
    		// nonzero result.
    		return -2;
    	}
    	catch (StackOverflowError e)
    	{
    		SapConnectorUtil.logMessage(23060,
                6, "Extension Module", e.toString(), null, null);
    		return -2;
    	}
    	catch (Throwable e)
    	{
    		SapConnectorUtil.logMessage(23046,
                         6, "Extension Module", e.toString(), null, null);
    		return -1;
    	}

    	SapConnectorUtil.traceMessage(5, 29056,
                	1, "VSapBOHandler", "doBusObjtoRFC",
                		null, null);

    	return returnCode ;
  } // End doBusObjtoRFC (function 1)


  /*-----------------------------------------------------------------------------/
  *	doRFCtoBusObj()
  *
  *	Description :  This function receives a JCO structure in the form of a JCO
  *		       Table object and creates a Business Object from this return.
  *
  *  Arguments  :  bo - The business object you want generated.
  *		 topTableParam - The JCO table that you want used to create a valid BO.
  *		 h - The Hashtable holding the currPos key and its value
  *
  *	Returns   :  0 (Success)
  *		     -1 (Failure)
  *		     -2 (Out of memory or stack overflow)
  *
  /-----------------------------------------------------------------------------*/
  private  int doRFCtoBusObj(BusinessObjectInterface bo,
		JCO.Table topTableParam,
		Hashtable<String, Object> h)
	throws Exception,
	Throwable
  {
	SapConnectorUtil.traceMessage(5, 29055,
      		1, "VSapBOHandler", "doRFCtoBusObj",
       		null, null);	
	// The row cursor is kept in h under currPos so that recursive calls for child objects advance
	// one shared position. Every successful return leaves h holding the index of the next unread
	// row, so the caller continues after the child's rows.
	int sapIndex = ((Integer)(h.get(currPos))).intValue();
	int numAttrs = bo.getAttrCount();
	int i = 0;
	int firstBOAttr = 0;
	boolean attrNameMatch = true;
	boolean doBOSetFlag = false;
	CxObjectAttr attr = null;
	String attrVal = null;
	String appText = null;
	String attrAppText = null;
	String BOAppTextForPeers = null;

  	try
	{
		for ( i = 0; i < numAttrs; i++ )
		{
			try
			{
				attr = bo.getAttrDesc(i);
			}
			catch (CxObjectNoSuchAttributeException x)
			{
				SapConnectorUtil.logMessage(20061,
                                        6, null, null, null, null);
			}

			// attrNameMatch true means the last row was consumed, or none was read yet, so the
			// next row is loaded. False keeps the current row pending and offers it to the
			// following attribute.
			if (attrNameMatch)
			{
				// Table exhausted: the remaining attributes of this object keep their current
				// values and the call succeeds.
				if( sapIndex == topTableParam.getNumRows() ) // no rows left for this object
				{
					h.put(currPos, new Integer(sapIndex));
					return 0;
				}
				else
				{
					topTableParam.setRow(sapIndex);
					appText = topTableParam.getValue("APPTEXT").toString();
					String rowValue = topTableParam.getValue("ATTR_VALUE").toString();
					if (rowValue != null )
					{
						// Round-trip the attribute's value through the partner charset
						byte[] valueBytes = rowValue.getBytes(VisionConnectorAgent.getPartnerCharset());
						String decoded = new String(valueBytes, VisionConnectorAgent.getPartnerCharset());
						// Trim trailing whitespace and control characters
						int end = decoded.length() - 1;
						while ((end >= 0) && (decoded.charAt(end) <= ' '))
							end--;
						attrVal = decoded.substring(0, end + 1);
					}
					else
					{
						attrVal =  "";
					}
					if (appText == null)
						appText =  "";
					SapConnectorUtil.traceMessage(5, 25012,
				        	2, appText.trim(), attrVal, null, null);
					attrNameMatch = false;
				}
			}

			if( attr.isObjectType() == false)
			{
			  	try
				{
					attrAppText = bo.getAttrDesc(i).getAppText();
					if(attrAppText == null) attrAppText = "";
					SapConnectorUtil.traceMessage(5, 25013,
					2, attrAppText, bo.getAttrName(i), null, null);
				}
				catch (CxObjectNoSuchAttributeException x)
				{
					SapConnectorUtil.logMessage(20061,
	                                        6, null, null, null, null);
				}

				// Rows are matched to attributes by APPTEXT alone; ATTR_NAME is never read back.
				// An attribute without app text takes only a row whose app text is also empty.
				// Otherwise the attribute stays unset and the row waits for the next attribute.
				if( attrAppText.trim().equals("")) //This attribute is not mapped in the BOSpec
				{
					 if( appText.trim().equals(""))
					 {
						 try //to use this value
						 {
						 	bo.setAttrValue(i, attrVal);
						 	attrNameMatch = true;
						 	attrVal = null;
						 	sapIndex++;
						 }
						 catch (CxObjectNoSuchAttributeException x)
						 {
							SapConnectorUtil.logMessage(20061,
		                                        	6, null, null, null, null);
						 }
						 catch(CxObjectInvalidAttrException x)
						 {
							SapConnectorUtil.logMessage(x.toString());
						 }
					}
					else
					{
						attrNameMatch = false;
					}
				}
				else
				{
					// The attribute's app text is compared untrimmed against the row's trimmed
					// one. Example: attributes with app text x and y and a row with y leave the x
					// attribute unset, and the y attribute takes the value.
					if(!attrAppText.equals(appText.trim())) //attribute's app text does not match the row
						attrNameMatch = false;
					else
					{
						try
						{
							// For ObjectEventId a CxIgnore row still advances the cursor; only the
							// assignment is skipped.
							if(attr.getName().equalsIgnoreCase("ObjectEventId") && attrVal.equalsIgnoreCase("CxIgnore"))
							{
								// Do nothing. We don't want to put CxIgnore into ObjectEventId.
							}
							else
							{
								bo.setAttrValue(i,attrVal);
							}
							attrNameMatch = true;
							attrVal = null;
							sapIndex++;
						}
						catch (CxObjectNoSuchAttributeException x)
						{
							SapConnectorUtil.logMessage(20061,
	                                        	6, null, null, null, null);
						}
						catch(CxObjectInvalidAttrException x)
						{
							SapConnectorUtil.logMessage(x.toString());
						}
					}
				}
			}
			else if(doBOSetFlag == false)
			{
				doBOSetFlag = true;
				firstBOAttr = i;
			}
		}

		h.put(currPos, new Integer(sapIndex));

		if( sapIndex == topTableParam.getNumRows() ) //out of rows in SAP structure
			return 0;

		if(doBOSetFlag)
		{
			// If the last row is still pending, the prefix stays null and the loop below reads no
			// child object.
			if(attrNameMatch) //the last row was consumed, so read the peer prefix of the current row
			{
				topTableParam.setRow(sapIndex);
				BOAppTextForPeers = topTableParam.getValue("APPTEXT").toString();
				if(BOAppTextForPeers == null) BOAppTextForPeers = "";
				// The peer prefix is the app text up to the first colon, e.g. ABC:X gives ABC. A
				// row without a colon makes substring throw, and the outer handler returns -1.
				BOAppTextForPeers = BOAppTextForPeers.substring(0, BOAppTextForPeers.indexOf(":") );
			}

			for ( i = firstBOAttr; i < numAttrs; i++ )
			{
				try
				{
					attr = bo.getAttrDesc(i);
				}
				catch (CxObjectNoSuchAttributeException x)
				{
					SapConnectorUtil.logMessage(20061,
                                        	6, null, null, null, null);
				}
		
				if( attr.isObjectType() == true)
				{
					BusinessObjectInterface myBo = null;
					try
					{
						myBo = JavaConnectorUtil.createBusinessObject(bo.getAttrDesc(i).getTypeName());
					}
					catch (CxObjectNoSuchAttributeException x)
					{
						SapConnectorUtil.logMessage(x.toString());
					}
					catch (BusObjSpecNameNotFoundException x)
					{
				    		SapConnectorUtil.logMessage(20060,
                                        		6, bo.getName(), null, null, null);
					}
					String toBoAppText = myBo.getAppText();
					// Children are built while the current row's prefix equals the object app text
					// of the child's type. Each pass recurses with the shared cursor.
					while(toBoAppText.equals(BOAppTextForPeers))
					{
						try
						{
					    		SapConnectorUtil.traceMessage(4, 20054,
                         					2, bo.getName(), myBo.getName(), null, null);

							int returnCode = doRFCtoBusObj(myBo, topTableParam, h);
							
							if(returnCode != 0)
							{			
								return returnCode;
							}
							bo.setAttrValue(i, myBo);
							// Resume after the rows the child consumed.
							sapIndex = ((Integer)(h.get(currPos))).intValue();
							if( sapIndex == topTableParam.getNumRows() )
							{
								return 0;
							}
							else
							{
								topTableParam.setRow(sapIndex);
								String rowAppText = topTableParam.getValue("APPTEXT").toString();
								
								if(rowAppText == null)
									rowAppText = "";
								
								BOAppTextForPeers = rowAppText.substring(0, rowAppText.indexOf(":") );
								
								// Another row for the same child type: a single-cardinality
								// attribute fails with -1, while a multiple one starts a fresh
								// object for the next pass.
								if(toBoAppText.equals(BOAppTextForPeers))
								{
									if(attr.isMultipleCard() == false)
									{
										SapConnectorUtil.logMessage(23055,
											6, attr.getName(), null, null, null);	
										return -1;
									}

									myBo = JavaConnectorUtil.createBusinessObject(bo.getAttrDesc(i).getTypeName());
								}
							}
						}
						catch (CxObjectNoSuchAttributeException x)
						{
							SapConnectorUtil.logMessage(20061,
                                        			6, null, null, null, null);
						}
						catch (CxObjectInvalidAttrException x)
						{
							SapConnectorUtil.logMessage(x.toString());
						}
						catch (BusObjSpecNameNotFoundException x)
						{
							SapConnectorUtil.logMessage(20060,
                                        			6, bo.getName(), null, null, null);
						}
					}
				}
			}
		}
  	}
  	catch (OutOfMemoryError e)
  	{
  		SapConnectorUtil.logMessage(23060,
				6, "Extension Module", e.toString(), null, null);
  		return -2;
  	}
  	catch (StackOverflowError e)
  	{
  		SapConnectorUtil.logMessage(23060,
                6, "Extension Module", e.toString(), null, null);
  		return -2;
  	}
  	catch (Throwable e)
  	{
  		SapConnectorUtil.logMessage(23046,
                         6, "Extension Module", e.toString(), null, null);
  		return -1;
  	}

  	SapConnectorUtil.traceMessage(5, 29056,
                	1, "VSapBOHandler", "doRFCObjtoBus",
                		null, null);

  	return 0;
  } // End doRFCtoBusObj (function 2)

  /*-----------------------------------------------------------------------------/
  *	addRowToTable(String key, String value, String isKey, String isNew, String peers, String appText, JCO.Table topTableParam)
  *
  *	Description :  Adds a row to the input JCO Table object containing the
  *		       values passed in.
  *
  *  Arguments  :  key - The attributes name from application.
  *		 value - The attributes value from application.
  *		 isKey, isNew, peers, appText - The remaining column values.
  *		 topTableParam - The JCO table that you want to add this row to.
  *
  /-----------------------------------------------------------------------------*/
  private  void addRowToTable(
	String key,
	String value,
	String isKey,
	String isNew,
	String peers,
	String appText,
	JCO.Table topTableParam )
  {
  	SapConnectorUtil.traceMessage(5, 29055,
       		1, "VSapBOHandler", "addRowToTable",
         		null, null);
	try
	{
		// appendRow makes the new row current, so the setValue calls below fill it. JCo takes the
		// value first and the field name second.
		topTableParam.appendRow();
		topTableParam.setValue(key, "ATTR_NAME");
		topTableParam.setValue(value, "ATTR_VALUE");
		topTableParam.setValue(isKey, "ISKEY");
		topTableParam.setValue(isNew, "ISNEW");
		topTableParam.setValue(peers, "PEERS");
		topTableParam.setValue(appText, "APPTEXT");
	}
	catch (Exception E)
	{
		// Memory and stack exhaustion are rethrown for the caller's handlers. Other errors are
		// printed only, so the caller sees no failure and the row may be left partly filled.
		E.printStackTrace();
	}
	catch (OutOfMemoryError e)
	{
		SapConnectorUtil.logMessage(23060,
				6, "Extension Module", e.toString(), null, null);
		throw e;
	}
	catch (StackOverflowError e)
	{
		SapConnectorUtil.logMessage(23060,
                6, "Extension Module", e.toString(), null, null);
		throw e;
	}
	catch (Throwable e)
	{
		e.printStackTrace();
	}
	SapConnectorUtil.traceMessage(5, 29056,
                	1, "VSapBOHandler", "addRowToTable",
                		null, null);
  } //End addRowToTable
} //End VSapBOHandler

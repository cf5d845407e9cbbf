package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.SetDefaultFailedException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.sap.jms.MQClientSessionManager;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionBOHandlerInterface;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

/*********************************************************************************************

This class handles the verbs on the top level ALE business object.
It walks the top level business object and its child objects, fills the IDoc control
and data tables of the inbound IDoc function and executes that function in SAP,
optionally under a transaction id (TID) that is tracked through the MQ client session.

For the "Create" and "Update" verbs the attributes are first initialized and validated
with "initAndValidateAttributes".

**********************************************************************************************/

public class VSapALEBOHandler implements VisionBOHandlerInterface{

	//---------------------------------------------------------------------------------------
	// Static configuration variables
	//---------------------------------------------------------------------------------------
	private static boolean sResetFlag = VisionConnectorAgent.getRefreshLogonCycle();
	private static VisionConnectorAgent vc = VisionConnectorAgent.getCWSapConnManager();

	// BO attribute names as declared in the connector def
	private String sControlRecord = new String ("Control_record");
	private String sDataRecord = new String ("Data_record");

	public static final String copyrights =
		"Licensed Material - Property of Acme " +
		"Acme(R) WebSphere(R) Business Integration Adapters, 5724-D17. " +
		"(C) Copyright Acme Corp. 1997, 2002 - All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Acme Corp.";


	//---------------------------------------------------------------------------------------
	// Global Variables
	//---------------------------------------------------------------------------------------
	private JCO.Client mClient = null; 							// Load once
	private String mAttrForTID = "TransactionId";						// Load once

	/**
	 * Replaced along with the function whenever a message starts with a new IDoc version lookup.
	 */
	private JCO.Table mRFCControlTable = null;					// Load once
	private JCO.Table mRFCDataTable = null;
	private JCO.Function mRFCFunction = null;
	
	private IFunctionTemplate mTemplate; 						// Freed in doParentObject once the function is built
    private IRepository mRepository = VisionConnectorAgent.getJCORepository(); 						// Load once

	private String sIDocVersion = null;							// Load once
	private String sClient = null;								// Load once
	private int cDocNumLength = 16;							// Load once
	private int cSegmentLength = 6;								// Load once

	/**
	 * Reset to 0 for each message, so IDoc numbers restart at 1 every time.
	 */
	private int mIDocNumber = 0;								// Increment each time
	private String sIDocNo = new String();						// Set for each message
	private int mSegmentNumber = 0;
	private int mLength = 0;
	private String mTID = null;
	private String gNoDataAttr = new String();


  /****************************************************************************************
		This function processes the input Business Object, builds the IDoc tables
    from it and sends them to SAP.
		Parameters:
		  boi - Business Object reference
		  retStat - receives the error text on failure
  ****************************************************************************************/
	public int doVerbForVision( BusinessObjectInterface boi,  ReturnStatusDescriptor retStat ) {

		final int SUCCESS = 0;
		final int GENERROR = -1;
		final int FATALERROR = -2;

		String Sub = "doVerbForVision";
		String Cls = "VSapALEBOHandler";

		SapConnectorUtil.traceMessage(4,29055,1,Cls,Sub,null,null);
		
		int iRet = SUCCESS;
		int iRet1 = 0;
    	CxObjectContainerInterface coci;
		BusinessObjectInterface boiTemp;
		String tid = null;
		boolean success = false;
		CxObjectAttr attribute;
		// Per-message state is reset here. With sIDocVersion null, the first doParentObject call
		// reads the version and builds a new function and tables. Because this state lives in
		// fields, one handler instance must process one business object at a time.
		mIDocNumber = 0;
		sIDocVersion = null;
		sClient = null;
		IFunctionTemplate mTemplate = null;
		// Without a TransactionId, mTID stays null and the function runs without a TID.
		mTID = null;
		int tableIndex = 0;

		try {
			int attrCount = boi.getAttrCount();

	      	if ( boi.getVerb().equals("Create") || boi.getVerb().equals("Update") ) {
				try {
					// Initialize and validate the attributes
					JavaConnectorUtil.initAndValidateAttributes(boi);
					SapConnectorUtil.traceMessage(4,20051,2,boi.getName(),boi.getVerb(),null,null);
				}
				catch(SetDefaultFailedException e) {
					SapConnectorUtil.logMessage(20059,6,boi.getName(),null,null,null);
					retStat.setErrorString("Error executing initAndValidateAttributes().");
					return GENERROR;
				}
				catch(BusObjSpecNameNotFoundException e) {
					SapConnectorUtil.logMessage(20060,6,boi.getName(),null,null,null);
					retStat.setErrorString("Error executing initAndValidateAttributes().");
					return GENERROR;
				}
			} // end if

			try {
				tid = (String)boi.getAttrValue(mAttrForTID);
				if ( tid != null && !tid.equals("") ) {
					// The TID must be resolved before any table is built. A non-zero result is
					// returned as is and the message is not sent.
					if ((iRet = checkTID(tid, retStat)) != SUCCESS  ) {
						return iRet;
					}
				} // end if TID
			} // end try
			catch(CxObjectNoSuchAttributeException e){

				tid = null;
			}
/*
 * Get the Value for AleNoDataValue 
 */

			CxObjectAttr attrTemp = null;
			gNoDataAttr = "";
			try{
				gNoDataAttr =(String) boi.getAttrValue("AleNoDataValue");
				attrTemp = boi.getAttrDesc("AleNoDataValue");
				// The no-data value is used only when the attribute's app text matches this
				// marker, ignoring case. Otherwise, and when the attribute is missing or null,
				// ignored fields are written as nothing.
				if(!(attrTemp.getAppText()).equalsIgnoreCase("ValreDor ALE No Data")) {
					gNoDataAttr = "";
				}
				if (gNoDataAttr == null) gNoDataAttr = ""; 			
			}

			catch(CxObjectNoSuchAttributeException ex)
			{
				gNoDataAttr=""; 
			}
			for ( int ii = 0; ii < attrCount; ++ii ) {

				CxObjectAttr attribut = null;
				Object oValue = null;
				String key = "Key Not Set";

				// Get the value of the attribute
				try {
					attribut = boi.getAttrDesc(ii);
					oValue = boi.getAttrValue(ii);
					key = boi.getAttrName(ii);
				}
				catch(CxObjectNoSuchAttributeException e) {
					SapConnectorUtil.logMessage(23029,6,null,null,null,null);
					cleanUpTables();
					retStat.setErrorString("Error in evaluating the Top Level Object.");
					return GENERROR;
				}

				// When the top-level object itself holds the control and data records, it is one
				// IDoc. doParentObject runs once, and the loop stops at once. Otherwise each
				// object-typed attribute, and each element of a multi-card one, is a separate
				// parent. Each such parent adds its own IDoc, with the next number, to the same
				// tables.
				if (key.equals(sControlRecord) || key.equals(sDataRecord)) {
					// process these with doParentObject
	             	try {
						iRet = doParentObject(boi);
					}
					catch(CxObjectNoSuchAttributeException e) {
						SapConnectorUtil.logMessage(23029,6,null,null,null,null);
						cleanUpTables();
						retStat.setErrorString("Error executing doParentObject().");
						return GENERROR;
					}
					catch(java.lang.NullPointerException e) {
						SapConnectorUtil.logMessage(23029,6,null,null,null,null);
						cleanUpTables();
						retStat.setErrorString("Error executing doParentObject().");
						return GENERROR;
					}
					if ( iRet != SUCCESS ) {
						SapConnectorUtil.logMessage(23029,6,null,null,null,null);
						cleanUpTables();
						retStat.setErrorString("Error executing doParentObject().");
						return GENERROR;
					}
					// Ending the loop here means any attributes after the record attributes are
					// not walked.
					ii = attrCount; // now that we have both tables, go execute
				}
				else {
					// If the value is complex, continue, else, ignore the attribute
					if ( attribut.isObjectType() && oValue != null) {
						// deal with a cardinality of *
						if (attribut.isMultipleCard()) {
							coci = (CxObjectContainerInterface)oValue;
							for (int jj=0; jj < coci.getObjectCount(); ++jj) {
						    	boiTemp = coci.getBusinessObject(jj);
					            try {
									iRet = doParentObject(boiTemp);
								}
								catch(CxObjectNoSuchAttributeException e) {
									SapConnectorUtil.logMessage(23029,6,null,null,null,null);
									cleanUpTables();
									retStat.setErrorString("Error executing doParentObject().");
									return GENERROR;
								}
								catch(java.lang.NullPointerException e) {
									SapConnectorUtil.logMessage(23029,6,null,null,null,null);
									cleanUpTables();
									retStat.setErrorString("Error executing doParentObject().");
									return GENERROR;
								}
								if ( iRet != SUCCESS ) {
									SapConnectorUtil.logMessage(23029,6,null,null,null,null);
									cleanUpTables();
									retStat.setErrorString("Error executing doParentObject().");
									return GENERROR;
								}
							}	// for
						}		// if container
						else {
				            boiTemp = (BusinessObjectInterface)oValue;
				            try {
								iRet = doParentObject(boiTemp);
							}
							catch(CxObjectNoSuchAttributeException e) {
								SapConnectorUtil.logMessage(23029,6,null,null,null,null);
								cleanUpTables();
								retStat.setErrorString("Error executing doParentObject().");
								return GENERROR;
							}
							catch(java.lang.NullPointerException e) {
								SapConnectorUtil.logMessage(23029,6,null,null,null,null);
								cleanUpTables();
								retStat.setErrorString("Error executing doParentObject().");
								return GENERROR;
							}
							if ( iRet != SUCCESS ) {
								SapConnectorUtil.logMessage(23029,6,null,null,null,null);
								cleanUpTables();
								retStat.setErrorString("Error executing doParentObject().");
								return GENERROR;
							}
						}
					} // if object
				} // else
			} // for each

			if( iRet == SUCCESS ) {

				// Send the prepared rfc to the backend
				JCO.Client client = null;
				SapConnectorUtil.traceMessage(4,23001,2,null,null,null,null);
				try {
					// A client is taken from the pool for each call and handed back on success and
					// on a JCO error.
					client = vc.getClient(VisionConnectorAgent.getRefreshLogonCycle());
					// Either do the IDOC Execute or the TID Execute
					if ( mTID != null && !mTID.equalsIgnoreCase("") ) {
						client.execute(mRFCFunction, mTID);
					}
					else {
						client.execute(mRFCFunction);
					}
					vc.releaseClient(client);
				} // try RFC
				catch (JCO.Exception ex) {
					SapConnectorUtil.logMessage(23033,6,ex.toString(),null,null,null);
					cleanUpTables();
					vc.releaseClient(client);
					// check to see what happened with SAP
					if (client == null || !client.isAlive()) {
						SapConnectorUtil.logMessage(20018,8,VisionConnectorAgent.getConnectorName(),null,null,null);
						retStat.setErrorString("Connection to SAP lost.");
						return FATALERROR;
					} else {
						SapConnectorUtil.logMessage(23002,6,null,null,null,null);
						retStat.setErrorString(ex.getKey() + "  " + ex.toString());
						return GENERROR;
					}
				}
				// clean up the tables
				cleanUpTables();
				SapConnectorUtil.traceMessage(1,26005,2,boi.getName(),null,null,null);
		 	} // if iRet
			else { // !iRet
				cleanUpTables();
				return iRet;
			}
			// The TID is confirmed only after a successful execute. Every failure path above
			// returns before this point.
			if (tid != null && !tid.equals("")) {
				if ((iRet1 = confirmTID(tid, iRet, retStat)) != SUCCESS  ) {
					return iRet1;
				}
			} // end if TID
	    } // try
		catch(OutOfMemoryError me) {
			SapConnectorUtil.logMessage(23060,6,"VSapALEBOHandler:doVerbForVision()",me.toString(),null,null);
			return FATALERROR;
		}
		catch(StackOverflowError me) {
			SapConnectorUtil.logMessage(23060,6,"VSapALEBOHandler:doVerbForVision()",me.toString(),null,null);
			return FATALERROR;
		}
		catch(Exception e){
			if (mClient != null && !mClient.isAlive()) {
				SapConnectorUtil.logMessage(20018,8,VisionConnectorAgent.getConnectorName(),null,null,null);
				retStat.setErrorString("Connection to SAP lost.");
				return FATALERROR;
			} else {
				SapConnectorUtil.logMessage(23046,6,"VSapALEBOHandler:doVerbForVision()",e.toString(),null,null);
				return GENERROR;
			}
		}
		catch(Throwable th){
			if (mClient != null && !mClient.isAlive()) {
				SapConnectorUtil.logMessage(20018,8,VisionConnectorAgent.getConnectorName(),null,null,null);
				retStat.setErrorString("Connection to SAP lost.");
				return FATALERROR;
			} else {
				SapConnectorUtil.logMessage(23046,6,"VSapALEBOHandler:doVerbForVision()",th.toString(),null,null);
				return GENERROR;
			}
		}

		SapConnectorUtil.traceMessage(4,29056,1,Cls, Sub, null,null);

	return SUCCESS;

	} // doVerbForVision

	/**
	 * Maps the message's TransactionId to an SAP TID in mTID, using the status stored in the MQ
	 * client session. No entry: a new TID is created in SAP and recorded as CREATED. CREATED or
	 * EXECUTED: the stored TID is reused. ROLLBACK: the stored TID is reused and set back to
	 * CREATED.
	 */
	private int checkTID (String tid,  ReturnStatusDescriptor retStat) {

		final int SUCCESS = 0;
		final int GENERROR = -1;
		final int FATALERROR = -2;
    	String Cls = "VisionBOHandler";
    	String Sub = "checkTID";
    	int iRet = GENERROR;
    	JCO.Client client = null;
    	String status = null;

    	SapConnectorUtil.traceMessage(4, 29055, 1, Cls, Sub, null, null);
    	MQClientSessionManager MQClientSession = vc.getMQClientSession();
    	if(MQClientSession == null) {
    		SapConnectorUtil.logMessage(30010,8,"VisionBOHandler.checkTID()",null,null,null);
			return FATALERROR;
    	}
    	try {
    		status = MQClientSession.getStatus(tid);
    		if(status == null) {
    			try {
					client = vc.getClient(VisionConnectorAgent.getRefreshLogonCycle());
					SapConnectorUtil.traceMessage(4,26094,1,null,null,null,null); // Creating TID
					mTID = client.createTID();
					SapConnectorUtil.traceMessage(4,26095,1,mTID,null,null,null); // TID Created
					vc.releaseClient(client);
				} // try CreateTID
				catch (JCO.Exception ex) {
					SapConnectorUtil.logMessage(23033,6,ex.toString(),null,null,null);
					vc.releaseClient(client);
					// check to see what happened with SAP
					if (client == null || !client.isAlive()) {
						SapConnectorUtil.logMessage(20018,8,VisionConnectorAgent.getConnectorName(),null,null,null);
						retStat.setErrorString("Connection to SAP lost.");
						return FATALERROR;
					} else {
						SapConnectorUtil.logMessage(23002,6,null,null,null,null);
						retStat.setErrorString(ex.getKey() + "  " + ex.toString());
						return GENERROR;
					}
				}
				catch(Exception e){
					SapConnectorUtil.logMessage(24020,6,e.getMessage(),null,null,null);
					retStat.setErrorString(e.toString());
					return GENERROR;
				}
				MQClientSession.createMesage(tid,mTID,"CREATED");
				status = "CREATED";
    		}

			else if(status.equals("EXECUTED")) {
				// The entry is already marked EXECUTED. The stored TID is reused so that
				// confirmTID later confirms it again, not a new one.
				SapConnectorUtil.logMessage(26089,4,"VisionBOHandler.checkTID()",tid,null,null);
				mTID = MQClientSession.getTID(tid);

			}

    		else if(status.equals("CREATED")) {
				mTID = MQClientSession.getTID(tid);

			}

			// reuse the TID of a rolled back entry and set it back to CREATED
			else if(status.equals("ROLLBACK")) {
				SapConnectorUtil.traceMessage(2,26090,1,"VisionBOHandler.checkTID()",tid,null,null);
				mTID = MQClientSession.getTID(tid);
				MQClientSession.updateStatus(tid,"CREATED");
				status = "CREATED";
			}
    	} catch(Exception ex) {

			SapConnectorUtil.logMessage(30000,6,"VisionBOHandler.checkTID()",ex.toString(),null,null);
			// An exception message containing "Fatal" returns FATALERROR and leaves the stored
			// status as it is. Any other error marks the entry ROLLBACK, so the next attempt
			// reuses the TID.
			if(ex.getMessage() != null && ex.getMessage().indexOf("Fatal") > -1) { // if it is a fatal error, no status update required
				return FATALERROR;
			} else {			// non fatal error, mark the tid entry for rollback
				retStat.setErrorString(ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString());
				try {
					MQClientSession.updateStatus(tid,"ROLLBACK");
				} catch (Exception e) {
					SapConnectorUtil.logMessage(30000,6,"VisionBOHandler.checkTID()",e.toString(),null,null);
					return FATALERROR;
				}
			}
			return GENERROR;
		}
        SapConnectorUtil.traceMessage(4,29056,1,"VSapALEBOHandler","checkTID",null,null);
		return SUCCESS;
	}		// checkTID


	/**
	 * Rows accumulate across every IDoc of a message, so the tables are emptied after each send
	 * and on every failure. Before doParentObject has built the function they do not exist yet
	 * and are skipped.
	 */
	private void cleanUpTables() {

		SapConnectorUtil.traceMessage(4,29055,1,"VSapALEBOHandler","cleanUpTables",null,null);

        if (mRFCControlTable != null) mRFCControlTable.deleteAllRows();
        if (mRFCDataTable != null) mRFCDataTable.deleteAllRows();

 		SapConnectorUtil.traceMessage(4,29056,1,"VSapALEBOHandler","cleanUpTables",null,null);

}

	/**
	 * Updates the session entry after the execute. CREATED with result 0 or 1 removes the entry as
	 * EXECUTED and falls through to confirm the TID in SAP. CREATED with any other result marks it
	 * ROLLBACK. An entry already EXECUTED is confirmed directly. Other statuses return retVal
	 * unchanged.
	 */
	private int confirmTID(String tid, int retVal, ReturnStatusDescriptor retStat) {

		final int SUCCESS = 0;
		final int GENERROR = -1;
		final int FATALERROR = -2;
		String Sub = "confirmTID";
		String Cls = "VSapALEBOHandler";
		JCO.Client client =  null;
		SapConnectorUtil.traceMessage(4,29055,1,Cls,Sub,null,null);

		String status = null;
		MQClientSessionManager MQClientSession = vc.getMQClientSession();
		try{
			status = MQClientSession.getStatusForTIDConfirm(tid);

		}catch(Exception e) {
			SapConnectorUtil.logMessage(26091,6,"VSapALEBOHandler.confirmTID()",e.toString(),null,null);
			retStat.setErrorString(e.toString());
			return GENERROR;
		}

		if(status.equals("CREATED")) {
			if(retVal == SUCCESS || retVal == 1) {
				status = "EXECUTED";
				try {
					// The session entry is removed before SAP confirms the TID.
					MQClientSession.removeTidEntry(tid,status);
				} catch(Exception ex) {
					SapConnectorUtil.logMessage(26091,6,"VSapALEBOHandler.confirmTID()",ex.toString(),null,null);
					retStat.setErrorString(ex.getMessage());
					return GENERROR;
				}

			} else {
				retVal = GENERROR;
				try {
					MQClientSession.updateStatus(tid,"ROLLBACK");
				} catch(Exception ex) {
					SapConnectorUtil.logMessage(30000,6,"VSapALEBOHandler.confirmTID()",ex.toString(),null,null);
					retStat.setErrorString(ex.getMessage());
					try {
						MQClientSession.updateStatus(tid,"ROLLBACK");
					} catch (Exception e) {
						SapConnectorUtil.logMessage(30000,6,"VSapALEBOHandler.confirmTID()",ex.toString(),null,null);
						return FATALERROR;
					}
					return GENERROR;
				}
			}
		}
		if(status.equals("EXECUTED")) {
			try {
				client = vc.getClient(VisionConnectorAgent.getRefreshLogonCycle());
				SapConnectorUtil.traceMessage(4,26096,1,mTID,null,null,null);
				// Confirms mTID, the SAP TID, not the TransactionId read from the business object.
				client.confirmTID(mTID);
				SapConnectorUtil.traceMessage(4,26097,1,mTID,null,null,null);
				vc.releaseClient(client);
				retVal = SUCCESS;
			} catch (JCO.Exception ex) {
				SapConnectorUtil.logMessage(23033,6,ex.toString(),null,null,null);
				vc.releaseClient(client);
				if (client == null || !client.isAlive()) {
					SapConnectorUtil.logMessage(20018,8,VisionConnectorAgent.getConnectorName(),null,null,null);
					retStat.setErrorString("Connection to SAP lost.");
					return FATALERROR;
				} else {
					SapConnectorUtil.logMessage(23002,6,null,null,null,null);
					retStat.setErrorString(ex.getKey() + "  " + ex.toString());
					return GENERROR;
				}
			}
			catch(Exception e) {
				SapConnectorUtil.logMessage(24020,6,e.toString(),null,null,null);
				retStat.setErrorString(e.getLocalizedMessage());
				return GENERROR;
			}
		}
		SapConnectorUtil.traceMessage(4,29056,1,Cls,"confirmTID()",null,null);
		return retVal;
	}

    /****************************************************************************************
		This function takes the control record business object and loads it
		into the control table of the function.
		Parameters:
			boi - Control record business object reference
	****************************************************************************************/
		private int doBusObjtoIDocControl(BusinessObjectInterface boi)
		throws CxObjectNoSuchAttributeException {

		final int SUCCESS = 0;
		final int GENERROR = -1;
		String Sub = "doBusObjtoIDocControl";
		String Cls = "VSapALEBOHandler";

		SapConnectorUtil.traceMessage(4,29055,1,Cls,Sub,null,null);

		int iRet = SUCCESS;
		BusinessObjectInterface boiTemp = null;
		int numAttrs = boi.getAttrCount();
		int elemType = 0;
		int length = 0;
		String attrVal = null;
    	int iReturn = SUCCESS;
    	int len1 = 0;
		CxObjectAttr attrTemp = null;


        // Append a row to the table
        mRFCControlTable.appendRow();

		// The last attribute is never copied into the control table. App text up to the first '+'
		// names the SAP field. Blank or ignored attributes keep the new row's initial value. After the
		// loop, DOCNUM is always overwritten with the generated IDoc number, so the business
		// object's value for it has no effect.
		for (int ii=0; ii < numAttrs - 1; ++ii) {
			Object objVal = null;
			try {
				attrTemp = boi.getAttrDesc(ii);
				objVal = boi.getAttrValue(ii);
			} catch(CxObjectNoSuchAttributeException ex) {
				throw ex;
			}

			if (attrTemp.isObjectType()) {
				SapConnectorUtil.logMessage(26004,4,boi.getAttrName(ii),boi.getName(),null,null);
				continue;
			}
			// Get the field name from the annotation (parse up to the first +).
			StringTokenizer st1 = new StringTokenizer(attrTemp.getAppText(),"+");
			String fieldName = st1.hasMoreTokens() ? st1.nextToken() : null; 						// Predicated upon the + sign;
			if (fieldName == null) {
				SapConnectorUtil.logMessage(26000,6,boi.getAttrName(ii),boi.getName(),null,null);
				return GENERROR;
			}

       		// DOCTYP is left unset for EDI_DC40 control records, even when the business object
       		// carries a value.
       		if ( fieldName.equalsIgnoreCase("DOCTYP") && 
                    sIDocVersion.equalsIgnoreCase("EDI_DC40")) {

                continue; //skip setting DOCTYP for EDI_DC40
       		}
       		
			// Blank or ignored attributes keep the field's initial value in the appended row
			if (boi.isBlank(ii) || boi.isIgnore(ii)) {
				continue;
			}

			mLength = mRFCControlTable.getField(fieldName).getLength();
			try {
				attrVal = objVal.toString();
				len1 = attrVal.length();
				// Keeps the longest prefix whose encoding in the partner charset fits the field's
				// byte length. Example: a 12-character single-byte value in a 10-byte field keeps
				// the first 10 characters and logs a warning. If no prefix fits, an empty string
				// is set.
				int lencmp;
				String subtest;
				byte [] bytetest = null;

				// Find the index at which we can substring attrVal s.t. it will fit into mLength bytes
				for (lencmp = len1 ; lencmp > 0 ; lencmp--) {
					subtest  = attrVal.substring(0, lencmp);
					bytetest = subtest.getBytes(VisionConnectorAgent.getPartnerCharset());
					if (bytetest.length > mLength) {
						continue;
					}
					else {
						break;
					}
				}	// for

				if (lencmp < len1)
					SapConnectorUtil.logMessage(26001,4,boi.getName(),boi.getAttrName(ii),attrVal,attrVal.substring(0,lencmp));

				mRFCControlTable.setValue(attrVal.substring(0, lencmp), fieldName);
			}
			catch (UnsupportedEncodingException e) {
				SapConnectorUtil.logMessage(26020,6,"doBusObjtoIDocData",e.toString(),null,null);
				return GENERROR;
			}
		}	// for
		mRFCControlTable.setValue(sIDocNo,"DOCNUM");	// Overwrite the number in the Business Object

		SapConnectorUtil.traceMessage(4,29056,1,Cls, Sub, null,null);

		return iReturn;

	}	// doBusObjtoIDocControl

    /****************************************************************************************
		This function takes the input business object and loads the data record
		in the data table of the function, then recurses into its child segments.
		Parameters:
			boi - Business object reference
			parentsn - Parent Serial Number
			level - Hierarchy level
			flag - true if boi is only a container whose children are the segments
	****************************************************************************************/
		private int doBusObjtoIDocData(BusinessObjectInterface boi, String parentsn, String level, boolean flag)
		throws CxObjectNoSuchAttributeException {

		final int SUCCESS = 0;
		final int GENERROR = -1;
		String Sub = "doBusObjtoIDocData";
		String Cls = "VSapALEBOHandler";

		SapConnectorUtil.traceMessage(4,29055,1,Cls,Sub,null,null);

		int iRet = SUCCESS;
		BusinessObjectInterface boiTemp = null;
		BusinessObjectInterface seventSegmentBO = null;
		int numAttrs = boi.getAttrCount();
		String sdata = null;
		String attrVal = null;
		int len1 = 0;
		int len2 = 0;
		int length = 0;
		int endPoint1 = 0;
		int endPoint2 = 0;
		CxObjectAttr attrTemp = null;
		int level_int = 0;
		int length1 = 0;
       	String holdValue = null;
        String tempValue = null;
 		String blankcol = " ";
		Object objVal = null;
		StringBuffer tStr = null;

		// Buffer for the segment data, pre-filled with blanks
		byte[ ] idocBuf = new byte[1000];
		Arrays.fill(idocBuf, (byte) 32 ); // fill with blanks
		byte[] sdata_b = null; 
		int segLength = 0;
		String segNum = "000000";
		// end
		
		
		String noDataStr = gNoDataAttr;

		length1 = 0;
		tStr = new StringBuffer(cSegmentLength);


		// If we're dealing with the IDOC data record BO...
		if (! flag) {

			for (int ii=0; ii < numAttrs - 1; ++ii) {

				try {
					attrTemp = boi.getAttrDesc(ii);
					objVal = boi.getAttrValue(ii);
				} 
				catch(CxObjectNoSuchAttributeException ex) {
					throw ex;
				}
				if (attrTemp.isObjectType()) {
					continue;
				}
				length1 = attrTemp.getMaxLength();
				String strField = attrTemp.getAppText();
				if ( strField == null ) {
					SapConnectorUtil.logMessage(26000,6,boi.getAttrName(ii),boi.getName(),null,null);
					return GENERROR;
				}
				int iPos = strField.indexOf("+");
				if ( iPos == -1 ) {
					SapConnectorUtil.logMessage(26092,6,boi.getAttrName(ii),boi.getName(),null,null);
					return GENERROR;
				}

				Integer offSet;
				try {
					offSet = Integer.valueOf( strField.substring(0,iPos) );
				}
				catch( java.lang.NumberFormatException e ) {
					SapConnectorUtil.logMessage(26093,6,boi.getAttrName(ii),boi.getName(),null,null);
					return GENERROR;
				}

				try
				{
					if (!boi.isBlank(ii)) 							// blank attributes leave the buffer untouched
					{
						if (!boi.isIgnore(ii))
							{						// if not ignore, append value
								attrVal = objVal.toString();
								byte[] tst = new byte[0];
								// Shortens the value one character at a time until its encoding in
								// the partner charset fits length1 bytes. Example: width 5 and
								// three 2-byte characters keeps two characters, 4 bytes. If not
								// even one character fits, len1 reaches 0 and nothing is copied.
								len1 = attrVal.length();

								// Find the index at which we can substring attrVal s.t. it will fit into length1 bytes
								while ( len1 > 0 ) {

									tst = (attrVal.substring(0,len1)).getBytes(VisionConnectorAgent.getPartnerCharset());
									if (tst.length > length1) {
										len1--;
									}
									else {
										break;
									}
								}	// while
								if (len1 == 0) tst = new byte[0];

								if (len1 < attrVal.length())
									SapConnectorUtil.logMessage(26001,4,boi.getName(),boi.getAttrName(ii),attrVal,attrVal.substring(0,len1));

								// Offset comes from the app text and width from getMaxLength.
								// Offset plus encoded length must stay within the 1000-byte
								// buffer, or an IndexOutOfBoundsException reaches the outer
								// handler in doVerbForVision.
								System.arraycopy(tst, 0, idocBuf, offSet.intValue(), tst.length);

								// segLength becomes the furthest end of any written field's
								// declared width, not of its value. Example: fields at offset 0
								// width 10 and at offset 10 width 3 give 13, even if the second
								// value is one byte. Ignored fields never extend it.
								segLength = segLength > offSet.intValue() + length1 ? segLength : offSet.intValue() + length1;
								
							} // if ignore
						else
							{	// if ignore, set with special char

								// Ignored fields get the AleNoDataValue bytes at their offset,
								// without the width limit used for real values. When that value is
								// empty, nothing is written and the field stays blank.
								sdata_b = noDataStr.getBytes(VisionConnectorAgent.getPartnerCharset());

								System.arraycopy(sdata_b, 0, idocBuf, offSet.intValue(), sdata_b.length);
					
								
							} // else if ignore
					} // end if not blank
				} // try
				catch (UnsupportedEncodingException e) {
					SapConnectorUtil.logMessage(26020,6,"doBusObjtoIDocData",e.toString(),null,null);
					return GENERROR;
				}
			} // for number of attributes

			// Encode the used part of the buffer to a String 
			try
			{
				sdata = new String ( idocBuf, 0, segLength, VisionConnectorAgent.getPartnerCharset());		
			}
			catch (UnsupportedEncodingException e)
			{
				// SDATA holds only the first segLength bytes, decoded back with the same charset.
				// If every field was blank or ignored, segLength stays 0 and SDATA is empty.
				SapConnectorUtil.logMessage(26020,6,"doBusObjtoIDocData",e.toString(),null,null);
				return GENERROR;
			}

			// Segment numbers run in pre-order across the whole IDoc: a parent is numbered before
			// its children. The counter is reset only in doParentObject. Example: the 7th row gets
			// "000007", padded to cSegmentLength.
			mSegmentNumber++;
			segNum = Integer.toString(mSegmentNumber);				// calc segment number
			tStr.delete(0, cSegmentLength);
			tStr.append(segNum);
			for  (int ii = 0; ii < cSegmentLength - segNum.length(); ++ii) {
				tStr.insert(0, "0");
			}
			segNum = tStr.toString();


			mRFCDataTable.appendRow();
			mRFCDataTable.setValue(sClient,"MANDT");			// Client
			mRFCDataTable.setValue(sIDocNo,"DOCNUM");		// IDoc number
			mRFCDataTable.setValue(segNum,"SEGNUM");			// Segment Number
			mRFCDataTable.setValue(boi.getAppText(),"SEGNAM"); 	// Segment Name
			mRFCDataTable.setValue(parentsn,"PSGNUM");		// ParentSegment Number
			mRFCDataTable.setValue(level,"HLEVEL");			// Hierarchy Level

			mRFCDataTable.setValue(sdata,"SDATA");			// Segment Data

            // The EDI_DC data table also needs TABNAM, set to the segment name, and DTINT2, set to
            // two blanks.
            if ( sIDocVersion.equalsIgnoreCase("EDI_DC")) {
                    mRFCDataTable.setValue(boi.getAppText(),"TABNAM");
                    mRFCDataTable.setValue("  ","DTINT2");
            }

		} // if not flag

		// Now, let's deal with the "*" (which will now be the parent of the IDocSegments)
		for (int ii=0; ii < numAttrs; ++ii) {
					// Unlike the field loop above, this walks every attribute. Each non-null child
					// object becomes a segment whose PSGNUM is this segment's number. For a
					// _CWDATA container no row was written, so its children get parent "000000".
					attrTemp = boi.getAttrDesc(ii);
					objVal = boi.getAttrValue(ii);

					if (objVal == null || (! attrTemp.isObjectType())) {
						continue;
					}


					// With a non-empty level, a child's HLEVEL is the first comma-separated token
					// of the child attribute's app text. With an empty level, every descendant
					// inherits the empty level.
					if (! level.equalsIgnoreCase("")) {
						StringTokenizer st2 = new StringTokenizer(attrTemp.getAppText(),",");
		             	tempValue = st2.nextToken();
					}
					else {
						tempValue = level;
					}



				if (attrTemp.isMultipleCard()) {

					CxObjectContainerInterface coci = (CxObjectContainerInterface)objVal;

					for (int jj=0; jj < coci.getObjectCount(); ++jj) {

						try {
							iRet = doBusObjtoIDocData(coci.getBusinessObject(jj), segNum, tempValue, false);
						}
						catch(CxObjectNoSuchAttributeException ex) {
							SapConnectorUtil.logMessage(26002,6,sDataRecord,null,null,null);
							throw ex;
						}
						if ( iRet != SUCCESS ) {
							return iRet;
						}
					}
				}
				else {			// not multiple-card
					try {
						boiTemp = (BusinessObjectInterface)objVal;
						iRet = doBusObjtoIDocData(boiTemp,segNum, tempValue, false);
					}
					catch(CxObjectNoSuchAttributeException ex) {
						SapConnectorUtil.logMessage(26002,6,sDataRecord,null,null,null);
						throw ex;
					}
					if ( iRet != SUCCESS ) {
						return iRet;
					}
				}
		} // for remaining attributes

 		SapConnectorUtil.traceMessage(4,29056,1,Cls,Sub,null,null);
		return SUCCESS;
	} // doBusObjtoIDocData

    /****************************************************************************************
		This function is passed the parent (top-level business object) and calls the
		doBusObjtoIDocControl and doBusObjtoIDocData functions to build the input params.
		Parameters:
			boi - Business Object reference
	****************************************************************************************/
		private int doParentObject(BusinessObjectInterface boi)
		throws CxObjectNoSuchAttributeException, java.lang.NullPointerException {

			final int SUCCESS = 0;
			final int GENERROR = -1;
			String Sub = "doParentObject";
			String Cls = "VSapALEBOHandler";

			SapConnectorUtil.traceMessage(4,29055,1,Cls,Sub,null,null);


		int iRet = SUCCESS;
		BusinessObjectInterface boiTemp = null;
		BusinessObjectInterface dataRecordBoi = null;
        JCO.Table table = null;
 		CxObjectContainerInterface coci = null;
        CxObjectAttr oAttr = null;
        StringBuffer tStr = new StringBuffer(cDocNumLength);		// Used to build the idoc number
        int ii = 0;

		// First, do control record
		try {
			// For a multi-card attribute, only the first contained control record is used. The
			// same holds for the data record below.
			oAttr = boi.getAttrDesc(sControlRecord);
			if (oAttr.isMultipleCard()) {
				coci = (CxObjectContainerInterface)boi.getAttrValue(sControlRecord);
				boiTemp = coci.getBusinessObject(0);
			}
			else {
				boiTemp = (BusinessObjectInterface)boi.getAttrValue(sControlRecord);
			}
			if (boiTemp == null) {
				SapConnectorUtil.logMessage(26003,6,sControlRecord,null,null,null);
				return GENERROR;
			}
			// Check the IDOC version on the first control record
			if (sIDocVersion == null) {
				// Only the first parent object of a message sets the version, the client and the
				// function. Attribute 0 of its control record is the version and attribute 1 the
				// client. Later parents reuse all three, whatever their own control records say.
				sIDocVersion = (String)boiTemp.getAttrValue(0);
				sClient = (String)boiTemp.getAttrValue(1);
				if (sIDocVersion == null) {
					SapConnectorUtil.logMessage(26999,6,null,null,null,null);
					return GENERROR;
				}
				// Only EDI_DC, with INBOUND_IDOC_PROCESS, and EDI_DC40, with
				// IDOC_INBOUND_ASYNCHRONOUS, are accepted. The version also selects the table
				// names below.
				if (!(sIDocVersion.equalsIgnoreCase("EDI_DC")) && !(sIDocVersion.equalsIgnoreCase("EDI_DC40"))) {
					// IDOC version is invalid
					SapConnectorUtil.logMessage(26999,6,null,null,null,null);
					return GENERROR;
				}
				// Get the repository /template for the function
				// Based on the IDoc version.
				if (sIDocVersion.equalsIgnoreCase("EDI_DC")) {
					mTemplate = mRepository.getFunctionTemplate("INBOUND_IDOC_PROCESS");
					if  (mTemplate == null) {
						SapConnectorUtil.logMessage(20064,6,"INBOUND_IDOC_PROCESS",null,null,null);
						return GENERROR;
					}

					mRFCFunction = new JCO.Function(mTemplate);
					mRFCControlTable = mRFCFunction.getTableParameterList().getTable("IDOC_CONTROL");
					mRFCDataTable = mRFCFunction.getTableParameterList().getTable("IDOC_DATA");
				}
				else {	// EDI_DC40
					mTemplate = mRepository.getFunctionTemplate("IDOC_INBOUND_ASYNCHRONOUS");
					if  (mTemplate == null) {
						SapConnectorUtil.logMessage(20064,6,"IDOC_INBOUND_ASYNCHRONOUS",null,null,null);
						return GENERROR;
					}

					mRFCFunction = new JCO.Function(mTemplate);
					mRFCControlTable = mRFCFunction.getTableParameterList().getTable("IDOC_CONTROL_REC_40");
					mRFCDataTable = mRFCFunction.getTableParameterList().getTable("IDOC_DATA_REC_40");
				}
				mTemplate = null;
		   		// Replaces the initial 16 with the real DOCNUM width of the chosen control table.
		   		cDocNumLength = mRFCControlTable.getField("DOCNUM").getLength();
			}
		} // try
		catch (CxObjectNoSuchAttributeException e) { 			// Throw the record not found error
			SapConnectorUtil.logMessage(26002,6,sControlRecord,null,null,null);
			throw e;
		}
        catch(JCO.Exception ex) {
           	SapConnectorUtil.logMessage(23041,6,"VSapALEBOHandler.doParentObject",ex.getKey(),ex.toString(),null);
			return GENERROR;
        }	

		// Next, gen docnum for the idoc and do data records
		try {
			oAttr = boi.getAttrDesc(sDataRecord);
			if (oAttr.isMultipleCard()) {
				coci = (CxObjectContainerInterface)boi.getAttrValue(sDataRecord);
				dataRecordBoi = coci.getBusinessObject(0);
			}
			else {
				dataRecordBoi = (BusinessObjectInterface)boi.getAttrValue(sDataRecord);
			}
		}
		catch (CxObjectNoSuchAttributeException e) { 			// Throw the record not found error
			SapConnectorUtil.logMessage(26002,6,sDataRecord,null,null,null);
			throw e;
		}
		if (dataRecordBoi == null) {
			SapConnectorUtil.logMessage(26003,6,sDataRecord,null,null,null);
			return GENERROR;
		}

		// Increment the IDoc number and zero-pad it to the DOCNUM field length
		++mIDocNumber;
		// Numbers IDocs 1, 2, ... within one message, left-padded with zeros to the DOCNUM width.
		// Example: the third IDoc with width 16 gives "0000000000000003". A number longer than the
		// width is not cut. This must run before doBusObjtoIDocControl, which writes sIDocNo into
		// DOCNUM.
		sIDocNo = Integer.toString(mIDocNumber);
		tStr.delete(0,cDocNumLength);
		tStr.append(sIDocNo);
		for (ii=0; ii < cDocNumLength - sIDocNo.length(); ++ii) {
			tStr.insert(0,"0");
		}
		sIDocNo = tStr.toString();							// End idoc number

		// Call the method that will populate the control table
		try
		{
			iRet = doBusObjtoIDocControl(boiTemp);
		}
		catch (CxObjectNoSuchAttributeException e) {
			SapConnectorUtil.logMessage(26002,6,sControlRecord,null,null,null);
			throw e;
		}
		if ( iRet != SUCCESS ) {
			return iRet;
		}
		// and now call the method to populate the data table
		try
		{
			// Segment numbering restarts for each IDoc, while rows from earlier IDocs of the same
			// message stay in the tables.
			mSegmentNumber = 0;
            String segmentname = dataRecordBoi.getAppText();					// Ex. : E1EDP20_CWDATA
			boolean flag = false;
            String str = new String();
			// A data record whose app text ends in _CWDATA is only a wrapper. No row is written
			// for it, and its children start at level "00".
			if (segmentname.endsWith("_CWDATA")) {
				flag = true;
				str = "00";
			}

            iRet = doBusObjtoIDocData(dataRecordBoi, "000000", str, flag);
		}
		catch (CxObjectNoSuchAttributeException e) {
			SapConnectorUtil.logMessage(26002,6,sDataRecord,null,null,null);
			throw e;
		}
		if ( iRet != SUCCESS ) {
			return iRet;
		}

		SapConnectorUtil.traceMessage(4,29056,1,Cls, Sub, null,null);
		return SUCCESS;

	}

	/**
	 Builds an id for the business object from its name, the given name, the values of its
	 simple key attributes and a time stamp.
	 @param busObj The business Object
	 @param boName Name part of the id
	 @return String The id
	 */

	private String getBusinessObjectID (BusinessObjectInterface busObj,String boName) {
		SapConnectorUtil.traceMessage(4,29055,1,"VisionBOHandler","getBusinessObjectID",null,null);

		String busName=null;
		String dateStamp=null;


		dateStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
		String keyValues = new String();
		String value=null;



		for ( int attrIndex=0; attrIndex < busObj.getAttrCount(); attrIndex++ ) {
			try {
				CxObjectAttr  cxattr =  busObj.getAttrDesc(attrIndex);
				if ( cxattr.isObjectType() )
							continue;
				if ( cxattr.isKeyAttr() ) {
					Object aVal = busObj.getAttrValue(attrIndex);
						if (aVal != null && !((String)aVal).equals("") ) {
							value = (String)aVal;
							keyValues = keyValues + value;
						}
				}
			}
			catch ( CxObjectNoSuchAttributeException e) {
				SapConnectorUtil.logMessage(23024,6,busObj.getName(),null,null,null);
			}
			catch ( Exception e ) {
				SapConnectorUtil.logMessage(23046,6,"VisionBOHandler.getBusinessObjectID()",e.toString(),null,null);
			}
		}
		if ( keyValues != null && !keyValues.equals("") ) {
			busName = busObj.getName()+'_'+boName+'_'+keyValues+'_'+dateStamp;
		} else {
			busName = busObj.getName()+'_'+boName+'_'+dateStamp;
		}



		SapConnectorUtil.traceMessage(4,29056,1,"VisionBOHandler","getBusinessObjectID",null,null);

		return busName;
	}

}

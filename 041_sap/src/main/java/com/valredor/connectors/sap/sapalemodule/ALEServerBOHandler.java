package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.rfcservermodule.RfcServerFunction;
import com.valredor.connectors.sap.rfcservermodule.SapRfcServerConnectorAgent;
import com.valredor.connectors.sap.sapalemodule.exception.CW_NoDataException;
import com.valredor.connectors.sap.sapalemodule.exception.CW_SubscriptionException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.sap.mw.jco.JCO;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

// Class that contains details to do ALE Server based Business Object parsing
public class ALEServerBOHandler implements RfcServerFunction {
	
	public static final String copyrights = "Licensed Material - Property of Acme " + "Acme(R) WebSphere(R) Business Integration Adapters, 5724-D17. "
	+ "(C) Copyright Acme Corp. 1997, 2003 - All Rights Reserved. " + "US Government Users Restricted Rights - Use, duplication or disclosure "
	+ "restricted by GSA ADP Schedule Contract with Acme Corp.";

	// platform specific line separator
	private final static String NEW_LINE = System.getProperty("line.separator");
	
	String BoHandlerName = this.getClass().getName();
	
	// Handle to Sap connector agent
    private static VisionConnectorAgent vc = VisionConnectorAgent.getCWSapConnManager();
    private String docNum=new String();    //IDOC number
    
public String getRfcFunctionName() {
	return null;
}    

public JCO.Repository getBORepository() {
	return null;
}    

/**
 * Without an MQ session there is nowhere to store records, so this reports 0 and does nothing.
 */
public int process(JCO.Function function, String rfcFuncName) {
	return 0;  // when invoked with no MQ info, just return without doing anything
}

public int process(JCO.Function function, String rfcFuncName, MQServerSessionManager mqSession, String filemode) throws CW_NoDataException, CW_SubscriptionException {
    // rfcFuncName - used in log and trace messages
	int	errcode = 0;
	
	// get table parameters
	JCO.ParameterList tables = function.getTableParameterList();
    int controlRecordIndex=0;
    int dataRecordIndex=0;
    String controlFieldValue = null;
    String dataFieldValue = null;
    String childDocnum = new String();
	String docnum=  new String();       // IDoc document number
    String psgnum = new String();       // parent segment number
	String parentBO = new String();
    String parentAL = new String();
    String firstSeg = new String();
    String childSegNum = new String();
    String segnam = new String();
    String boId = new String();
    String sdata = new String();        // data portion of 1 segment
    int firstChar = 0;
    int lastChar = 0;
    StringBuffer sb = new StringBuffer();
    String AttributeName = new String();
    String strTokenDate;
    String fieldStringValue;
	
	Hashtable segNumToSegName = new Hashtable();
	
	// If no table name matches, the index stays 0. If several match, the last one wins.
	for (int i = 0; i < tables.getFieldCount(); i++){
		if (tables.getName(i).indexOf("IDOC_CONTROL") >= 0 ) {
			controlRecordIndex = i;
		}
		if (tables.getName(i).indexOf("IDOC_DATA") >= 0 ) {
			dataRecordIndex = i;
		}
	}
	
	JCO.Table controlTable = tables.getTable(controlRecordIndex);
	JCO.Table dataTable = tables.getTable(dataRecordIndex);
	
	docNum = (controlTable.getNumRows() > 0) ? controlTable.getField("DOCNUM").getString() : "";

	// No IDOC Data Record
	if (dataTable.getNumRows() == 0){
		SapConnectorUtil.logMessage(26099, 6, docNum, null, null, null);
		throw new CW_NoDataException("IDOC number: " + docNum + "contains no data record.");
	}
	
	//	Check for missing control record
	if (controlTable.getNumRows() == 0){
		SapConnectorUtil.logMessage(26099, 6, docNum, null, null, null);
		throw new CW_NoDataException("IDOC number: " + docNum + "contains no control_record.");
	}
	
	// Process the IDOCs which contain more than one control record i.e.multi document IDOCs
	for (int currentControlRecord = 0; currentControlRecord < controlTable.getNumRows(); ++currentControlRecord){  
		
		// set when a dummy start record is written for this IDOC
		boolean bNoSeg = false;
			
		// set table cursor to appropriate row and get key fields
		controlTable.setRow(currentControlRecord);
			
		// Determine the IDOC type
		String idocType = controlTable.getField("IDOCTYP").getString();
		String mesType = controlTable.getField("MESTYP").getString ();
		String mesCode = controlTable.getField("MESCOD").getString ();
		String mesFct = controlTable.getField("MESFCT").getString ();
		
		// An empty IDOCTYP or MESTYP in any control record aborts the whole call with an
		// exception, and nothing is written.
		if(idocType.equals("") || mesType.equals("")) {
			SapConnectorUtil.logMessage(26099, 6, docNum, null, null, null);
			throw new CW_NoDataException("IDOC number: " + docNum + "contains no control_record.");
		}
		
		// EDI_DC control records carry the IDOC type in DOCTYP
		String bapiStatus = controlTable.getField("TABNAM").getString();
		String docType = "";
		if (bapiStatus.equalsIgnoreCase("EDI_DC")){
			docType = controlTable.getField("DOCTYP").getString();
		}
		// A DOCTYP from an EDI_DC record replaces IDOCTYP. Only when there is none is CIMTYP
		// appended, e.g. "ABC" + "X" gives "ABCX".
		if (!docType.equalsIgnoreCase("")) {
			idocType = docType;
		}
		else {			
			// CIMTYPE influences the idocType
			// Get the cimType
			String cimType = controlTable.getField("CIMTYP").getString();
			// Add cimType if present
			if (cimType != null && !cimType.equalsIgnoreCase("")) {
				idocType += cimType;
			}
		}
		
		// the receiver partner information is part of the full object key
		String rcvPrn = controlTable.getField("RCVPRN").getString();
		String rcvPrt = controlTable.getField("RCVPRT").getString();
		String rcvPfc = controlTable.getField("RCVPFC").getString();
				
		// search for full object key first
		String key = idocType + rcvPrn + rcvPrt + rcvPfc + mesType + mesCode + mesFct;			
		// Key parts are concatenated with no separators, so the map keys must be built the same
		// way.
		String actualBoName = (String)SapRfcServerConnectorAgent.getObjectKey2ParentBO().get(key);
		
		// fall back to the key without receiver partner information
		if ( actualBoName == null ) {
			key = idocType + mesType + mesCode + mesFct;
			actualBoName =(String)SapRfcServerConnectorAgent.getObjectKey2ParentBO().get(key);
			if (actualBoName == null){
				SapConnectorUtil.logMessage(26079, 6, rfcFuncName, key, null, null);
				// Returning -1 drops every BO already built in sb for earlier control records of
				// this call.
				return -1;
			}
		}
		
		// The verb is looked up with whichever key matched, so the full key needs a verb entry
		// when it matched, and the short key otherwise.
		String actualVerb = (String)SapRfcServerConnectorAgent.getVerbKey2Verb().get(key);
			
		if (actualVerb == null) {
			SapConnectorUtil.logMessage(26080, 6, rfcFuncName, actualBoName, key, null);
			return -1;
		}
		else {
			// This check is outside the try, so CW_SubscriptionException reaches the caller
			// instead of being logged as 26083.
			if (((ConnectorBase)vc).isSubscribed(actualBoName, actualVerb) == false) {
				SapConnectorUtil.logMessage(26029, 6, actualBoName, actualVerb, null, null);
				throw new CW_SubscriptionException ("Business Object: " + actualBoName + " is not subscribed");
			}
				
		}

		// traverse the IDOC structure in table
		try {
			
			// sb is never reset between control records, so the BOs of all IDocs in this call
			// build up in one buffer. That buffer is written to the WIP message once, after the
			// loop.
			sb.append("<BusinessObject>");
			sb.append(actualBoName);
			sb.append("</BusinessObject>");
			sb.append(NEW_LINE);
			sb.append(NEW_LINE);

            // the verb of the BO
            sb.append("<Verb>");
            sb.append(actualVerb);
            sb.append("</Verb>");
            sb.append(NEW_LINE);
            sb.append(NEW_LINE);

			sb.append("<ControlRecord>");
			sb.append(NEW_LINE);
			
			// retrieve ALL fields
            JCO.FieldIterator fit = controlTable.fields();
            JCO.Field field;
            while(fit.hasMoreElements()) {
                field = fit.nextField();

                // Get the docnum from the controlTable
                if (field.getName().equalsIgnoreCase("DOCNUM")){
                	// docnum is taken from the current control row before the blank check, so the
                	// data rows are matched against this value.
                	docnum = field.getString();
                }
                
                // Fields with null or blank values are left out of the control record.
                if ((field.getString() != null) && (!field.getString().trim().equalsIgnoreCase(""))) {            	
                    
            		/***
                	 *  Date, time fields have "-" and ":"  in the value. That
                	 *  should not be put in the incoming business object. 
                	 ***/
                	
    				if (field.getTypeAsString().equalsIgnoreCase("DATE")) { 
    					StringTokenizer stringTokenizer;
    					// Dashes are dropped, e.g. "2003-01-15" becomes "20030115".
    					stringTokenizer = new StringTokenizer(field.getString(), "-");// Date value has '-' in it.

    					fieldStringValue = "";
    					while (stringTokenizer.hasMoreTokens()) {
    						strTokenDate = stringTokenizer.nextToken().toString();
    						// we need to remove only the "-" and not the time stamps.
    						fieldStringValue = fieldStringValue.concat(strTokenDate);   				
    					}
    				} else if (field.getTypeAsString().equalsIgnoreCase("TIME")) { 
    					StringTokenizer stringTokenizer;
    					// Colons are dropped, e.g. "12:30:00" becomes "123000".
    					stringTokenizer = new StringTokenizer(field.getString(), ":");// Time value has ':' in it.

    					fieldStringValue = "";
    					while (stringTokenizer.hasMoreTokens()) {
    						strTokenDate = stringTokenizer.nextToken().toString();
    						// we are removing ":"
    						fieldStringValue = fieldStringValue.concat(strTokenDate);
    					}
                	} else { byte[] unconvertedData = field.getString().getBytes(VisionConnectorAgent.getPartnerCharset());
                        String raw = new String(unconvertedData, VisionConnectorAgent.getPartnerCharset());
                        lastChar = raw.length() - 1;
                        // This trims trailing characters at or below space, e.g. "ABC  " becomes
                        // "ABC". Leading blanks are kept.
                        while (lastChar >= 0)
                        {
                            char ch = raw.charAt(lastChar);
                            if (ch > ' ') {
                            	break;
                            }
                            lastChar--;
                        }
                        fieldStringValue = raw.substring(0, lastChar+1);
                	}               
                    
                    sb.append("    <CRField>" + field.getName() + "=" + fieldStringValue + "</CRField>");
                    sb.append(NEW_LINE);
                }
            }  // End of while(fit...)
            
			sb.append("</ControlRecord>");
			sb.append(NEW_LINE);
			sb.append(NEW_LINE);
			
			/////////////////////////////////////////////////////////////
			// We now figure out how the segment data maps to BOs in the
			//   connector and fill in the appropriate records
			/////////////////////////////////////////////////////////////		
			
			boolean foundIDocStart = false;
			segNumToSegName.clear();
			
			sb.append("<DataRecord>");
			sb.append(NEW_LINE);
			sb.append(NEW_LINE);
			
			// Business object creation failures land in the catch below, which logs 26083 and
			// returns -1.
			String RecordName = JavaConnectorUtil.createBusinessObject(actualBoName).getAttrDesc("Data_record").getTypeName(); 
			String StartAL = JavaConnectorUtil.createBusinessObject(RecordName).getAppText();
			// The first data row carrying this IDoc's DOCNUM is tested, or row 0 if none does.
			int firstDocRow = 0;
			for (int r = 0; r < dataTable.getNumRows(); r++) {
				dataTable.setRow(r);
				if (dataTable.getField("DOCNUM").getString().equalsIgnoreCase(docnum)) {
					firstDocRow = r;
					break;
				}
			}
			dataTable.setRow(firstDocRow);
			String segName = "";
			segName = dataTable.getField("SEGNAM").getString();
			
			// first segment is not the data record's own segment, so write an empty start record
			if (segName.compareTo(StartAL) != 0) {
				bNoSeg=true;
				segNumToSegName.put("000000", StartAL);
				sb.append("   <StartRecord>");
				sb.append(RecordName);
				sb.append("</StartRecord>");
				sb.append(NEW_LINE);
				
				sb.append("      <SData>");
				sb.append("");
				sb.append("</SData>");
				sb.append(NEW_LINE);
				
				sb.append("      <ParentBO>");
				sb.append("null");
				sb.append("</ParentBO>");
				sb.append(NEW_LINE);
			
				sb.append("   <EndRecord>");
				sb.append(RecordName);
				sb.append("</EndRecord>");
				sb.append(NEW_LINE);
				sb.append(NEW_LINE);
			}
						
			/* Process through the segments of the IDOC doc num  */
			
			for (int currentDataRecord = 0; currentDataRecord < dataTable.getNumRows(); ++currentDataRecord){
				
				dataTable.setRow(currentDataRecord);
				
				// Only rows whose DOCNUM equals this control record's docnum are emitted. Earlier
				// rows are skipped, and the first non-matching row after a match ends the scan, so
				// each IDoc's segments must be contiguous in the data table.
				if (foundIDocStart == true) {
					if ((dataTable.getField("DOCNUM").getString()).equalsIgnoreCase(docnum)) {
						// process data segment if we haven't hit end of this IDOC
					}
					else {
						// end-of-IDOC reached, so break out of loop
						break;
					}
				}
				else {
					// didn't find beginning of this IDOC yet so keep looking
					if ((dataTable.getField("DOCNUM").getString()).equalsIgnoreCase(docnum)) {
						foundIDocStart = true;
					}
					else { 
						continue;
					}
				}
				
				/* Retrieve the value of segment name */
				segnam  = dataTable.getField("SEGNAM").getString();
				
				if (segnam == null || segnam.equalsIgnoreCase("")) {
					// SEGNAM == NULL indicates a serious parsing problem, so exit with a major error
					SapConnectorUtil.logMessage(26084, 6, rfcFuncName, idocType, null, null);
					return -1;
					
				}
				
				// We do a reverse lookup in this table of key,value pairs:
				// key=objectName+SegName; value=SegmentBO
				
				String tmpsegnam = (String)SapRfcServerConnectorAgent.getSegment2BOName().get(actualBoName+segnam);
				String segnameBO = "";
						
				if (tmpsegnam == null || tmpsegnam.equalsIgnoreCase("")) {
					// no segment BO is mapped for this segment
					SapConnectorUtil.logMessage(26085, 6, rfcFuncName, segnam, actualBoName, null);
					return -1;

				}	else{
					segnameBO = tmpsegnam;
				}
				/* retrieve the segment data */
				sb.append("   <StartRecord>");
				sb.append(segnameBO);
				sb.append("</StartRecord>");
				sb.append(NEW_LINE);
				
				/* Retrieve the Segment Number and parent segment number */
				childSegNum  = dataTable.getField("SEGNUM").getString(); 
				psgnum = dataTable.getField("PSGNUM").getString();
				
				// Extracted this out of the key, value pair, which is SegmentNumber, SegmentName
				segNumToSegName.put(childSegNum, segnam);

                SapConnectorUtil.traceMessage(5, 26086, 2, rfcFuncName, dataTable.getField("SEGNAM").getString(), childSegNum, psgnum);  // Programmer's Trace
                // Without a dummy start record, a segment other than "000001" whose parent is
                // "000000" is re-parented to segment "000001", which is taken as the root.
                if (!bNoSeg && (childSegNum.compareTo("000001")!=0) && (psgnum.compareTo("000000")==0)){
                                psgnum="000001";
                   SapConnectorUtil.traceMessage(5, 26087, 2, rfcFuncName, dataTable.getField("PSGNUM").getString(), psgnum, null);
                }           //Programmer's trace
                
                // trying to get the parent name for this segment
                // we try to get the parentSegmentNumber and see if exists in the segmentNameTable (hashTable)
                // if it does, we get the segment number and say that as parent name, else, we say that the 
                // segment doesn't have a parent, and make the parent value to be null in that case
                try 
                {
                	// A null psgnum makes Hashtable.get throw, and that is treated as having no
                	// parent.
                	parentAL = (String)segNumToSegName.get(psgnum);
                	if(parentAL == null)
                	{
                		parentBO = "null";
                	}
                }
                catch(NullPointerException npe)
                {
                	parentBO = "null";
                }
                if (parentAL != null){
                	try {
						// We do a reverse lookup in this table of key,value pairs:  key=objectName+segname; value=SegmentBO
						parentBO = (String)SapRfcServerConnectorAgent.getSegment2BOName().get(actualBoName+parentAL);
						
						// A parent segment with no mapped segment BO fails the whole call.
						if (parentBO == null) {
							// no segment BO is mapped for the parent segment
							SapConnectorUtil.logMessage(26081, 6, rfcFuncName, parentAL, actualBoName, null);
							return -1;
						}
					}
					catch(NullPointerException npe) {
						SapConnectorUtil.logMessage(26081, 6, rfcFuncName, parentAL, actualBoName, null);
						return -1;
					}
				}
				
				sdata = dataTable.getField("SDATA").getString(); 
				// This assigns the whole accumulated buffer to sdata, not the single segment, and
				// sb has already received the SData element by this point.
				sdata=sb.append("      <SData>").append(sdata).append("</SData>").append(NEW_LINE).toString();
				sb.append("      <ParentBO>");
				sb.append(parentBO);
				sb.append("</ParentBO>");
				sb.append(NEW_LINE);
				sb.append("   <EndRecord>");
				sb.append(segnameBO);
				sb.append("</EndRecord>");
				sb.append(NEW_LINE);
				sb.append(NEW_LINE);
				
				
			}  // end for (segments of iDoc)

			sb.append("</DataRecord>");
			sb.append(NEW_LINE);
			sb.append(NEW_LINE);
			sb.append("<EndBO>");
			sb.append(actualBoName);
			sb.append("</EndBO>");
			sb.append(NEW_LINE);

           
		}
		catch (Exception e) {		
			SapConnectorUtil.logMessage(26083, 6, rfcFuncName, e.getMessage(), e.toString(), null);
			return -1;
		}
	  
	}  // end for( multiple idocs in execute method)
	
	SapConnectorUtil.traceMessage(4, 29056, 1, "ALEServerBOHandler", "process", null, null);
	
	// store the records in the WIP message and commit
	try
	{
		// Return codes: 0 when the buffer is stored and committed, -1 for lookup or parsing
		// failures, -2 when the WIP update or commit fails.
		mqSession.updateWipMessage(filemode, sb.toString());
		mqSession.commit();
	}
	catch(Exception e)
	{
		SapConnectorUtil.logMessage(30009, 6, "ALEServerBOHandler.process()", e.getMessage(), null, null);
		errcode = -2;
		return errcode;
	}
	
	return errcode;  //successfully processed all BO records in the IDocs
}  // end (handleIDoc)

/**
 * A failing close is only logged, not rethrown.
 */
private void closeOutFile(BufferedWriter out, String rfcFuncName) {
	try {
		out.close();
	} catch (IOException ex) {
		SapConnectorUtil.logMessage(26082, 6, rfcFuncName, ex.getMessage(), ex.toString(), null);
    }
}

/**
 * This returns the DOCNUM read by the most recent process call on this instance.
 */
public String getDOCNUM () {
	return docNum;
}
	
}

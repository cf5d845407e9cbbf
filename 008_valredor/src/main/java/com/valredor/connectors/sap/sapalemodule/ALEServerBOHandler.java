package com.valredor.connectors.sap.sapalemodule;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.sap.rfcservermodule.RfcServerFunction;
import com.valredor.connectors.sap.rfcservermodule.SapRfcServerConnectorAgent;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.sap.mw.jco.JCO;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Turns an IDoc table set into text sections (BusinessObject, Verb, ControlRecord, DataRecord,
 * EndBO), one set per control row.
 */
public class ALEServerBOHandler implements RfcServerFunction {
	String BoHandlerName = this.getClass().getName();
	private static VisionConnectorAgent vc =
		VisionConnectorAgent.getCWSapConnManager();


	/**
	 * This variant does no work and always reports 0.
	 */
	public int process(JCO.Function function, String eisPollingDirectory) {
		return 0;
	}

	/**
	 * Returns 0 after closing the writer once every control row is written. On any lookup failure
	 * or exception it logs, closes the writer and returns -1, so the writer is always closed when
	 * this returns.
	 */
	public int process(JCO.Function function, String eisPollingDirectory,
			BufferedWriter writer) {

		JCO.Record  currentTableData = null;
		int itemN = -1;
		JCO.ParameterList iDocDataSet = function.getTableParameterList();

		JCO.Field item=null;

		int  iDocControlRecordIndex=0;
		int iDocDataRecordIndex=0;
		JCO.Table iDocDataRecord = null;
        JCO.Table iDocControlRecord =null;

		String fuaName = new String();
		String businessObject = new String();
		String dataRecord = new String();
		String endBO = new String();
		String verb = new String();
		String lookupKey = new String();

		String controlRecord = new String();
		String dataRecordVal = new String();

		String docNumber = new String();
		String iDocType = new String();
		String messageType = new String();
		String messageVariant = new String();
		String messageFunction = new String();
		String iDocTypeExt = new String();

		String lRCVPRN  = new String();
		String lRCVPRT	= new String();
		String lRCVPFC = new String();

		String segmentName  = new String();
		String endSegment = new String();
		String sdata	= new String();
		String lastParentID = new String();
		String parentBO = new String();
		String uniqueBOName = new String();
		String lastSegmentNum = new String();
		int IDOCConnect = 0;
		int IDOCDocument = 0;
		Hashtable ocddocSegNumBONameHmap = new Hashtable();

		// If several names match, the last match wins. If none match, index 0 is used for that
		// table.
		for (int i = 0; i < iDocDataSet.getFieldCount(); i++){
			// If iDocDataSet field name contains string "IDOC_CONTROL" store
			//this index
			if (iDocDataSet.getName(i).indexOf("IDOC_CONTROL") >= 0) {
				iDocControlRecordIndex = i;
			}
			// If iDocDataSet field name contains string "IDOC_DATA" store
			//this index
			if (iDocDataSet.getName(i).indexOf("IDOC_DATA") >= 0) {
				iDocDataRecordIndex = i;
		    }
		}
		iDocControlRecord = ((JCO.Record)iDocDataSet).getTable(iDocControlRecordIndex);
		iDocDataRecord =  ((JCO.Record)iDocDataSet).getTable(iDocDataRecordIndex);

		int rows = iDocControlRecord.getNumRows();
			for (int num = 0; num < rows; num++)
			{
				//Extract sapRfcRecordFields
				//set once the connection record has been written for this IDoc
				int cntSegment= 0;
				iDocControlRecord.setRow(num);
				iDocType = ((JCO.Record)iDocControlRecord).getField("IDOCTYP").getString();
				messageType = ((JCO.Record)iDocControlRecord).getField("MESTYP").getString();
				messageVariant = ((JCO.Record)iDocControlRecord).getField("MESCOD").getString();
				messageFunction = ((JCO.Record)iDocControlRecord).getField("MESFCT").getString();

				//extract idocTypeext
				String iDocExtension = "";
				String tableName = ((JCO.Record)iDocControlRecord).getField("TABNAM").getString();
				// DOCTYP is only read for EDI_DC control tables; otherwise the extension stays
				// blank.
				if(tableName.equalsIgnoreCase("EDI_DC")){
					iDocExtension = ((JCO.Record)iDocControlRecord).getField("DOCTYP").getString();
				}

				// A non-blank extension replaces the IDoc type. Otherwise a non-blank CIMTYP is
				// appended, e.g. "ORDERS05" + "ZEXT" gives "ORDERS05ZEXT".
				if(iDocExtension.equalsIgnoreCase(""))
				{
					//extract cimtype in case the extension is blank
					String cimType = ((JCO.Record)iDocControlRecord).getField("CIMTYP").getString();
					if(cimType != null && !cimType.equalsIgnoreCase("")){
						iDocType = iDocType.concat(cimType);
					}
				}else
				{
					iDocType = iDocExtension;
				}

				lRCVPRN  = ((JCO.Record)iDocControlRecord).getField("RCVPRN").getString();
				lRCVPRT	= ((JCO.Record)iDocControlRecord).getField("RCVPRT").getString();
				lRCVPFC = ((JCO.Record)iDocControlRecord).getField("RCVPFC").getString();
				//IDoc type, receiver fields and message fields form the key for the BO and verb maps
				lookupKey = iDocType + lRCVPRN + lRCVPRT + lRCVPFC + messageType + messageVariant + messageFunction;

				// The receiver-specific key wins. The verb below is looked up with whichever key
				// matched here.
				businessObject= (String)SapRfcServerConnectorAgent.getObjectKey2ParentBO().get(lookupKey);
				if (businessObject == null) {
					//the receiver specific lookup failed, rebuild the key without the receiver fields
					lookupKey = iDocType + messageType + messageVariant + messageFunction;

					businessObject = (String)SapRfcServerConnectorAgent.getObjectKey2ParentBO().get(lookupKey);
					if (businessObject == null) {
						SapConnectorUtil.logMessage(26079, 6, eisPollingDirectory, lookupKey ,null, null );
						closeOutFile(writer, eisPollingDirectory);
						return -1;
					}
				}

				try {
					//Write out the Business Object
					writer.write("<BusinessObject>");
					writer.write(businessObject);
					writer.write("</BusinessObject>");
					writer.newLine();
					writer.newLine();

					// Both maps must hold the same key, since a found BO without a verb still ends
					// the call.
					verb = (String)SapRfcServerConnectorAgent.getVerbKey2Verb().get(lookupKey);
					if (verb == null) {
						SapConnectorUtil.logMessage(26080, 6, eisPollingDirectory, businessObject, lookupKey, null );
						closeOutFile(writer, eisPollingDirectory);
						return -1;
					}

					//Write out the Verb
					writer.write("<Verb>");
					writer.write(verb);
					writer.write("</Verb>");
					writer.newLine();
					writer.newLine();

					//Write out the Control_Record
					writer.write("<ControlRecord>");
					writer.newLine();

					// DOCNUM is captured here so data rows can be matched to this IDoc. Blank
					// fields are not written.
					JCO.FieldIterator iter = ((JCO.Record)iDocControlRecord).fields();
					while (iter.hasMoreElements()) {
						item =  iter.nextField();
						//Extract
						if (item.getName().equalsIgnoreCase("DOCNUM")) {
							docNumber = item.getString();
						}

						if(item.getString() != null && !item.getString().trim().equalsIgnoreCase(""))
						{
							//Handle Date fields
							String val = "";
							// Separators are stripped, e.g. "2004-01-31" becomes "20040131" and
							// "12:30:00" becomes "123000".
							if ((item.getTypeAsString()).equalsIgnoreCase("DATE")){
							   StringTokenizer st = new StringTokenizer(item.getString(),"-");
								while (st.hasMoreTokens()){
									val = val.concat(st.nextToken());
								}
							 }
							 //Handle Time fields
							 else if ((item.getTypeAsString()).equalsIgnoreCase("TIME")){
								StringTokenizer st = new StringTokenizer(item.getString(),":");
								while (st.hasMoreTokens()){
									val = val.concat(st.nextToken());
								}
							 }
							 else {
								val = item.getString().trim();
							 }

							writer.write("    <CRField>" + item.getName() + " = " + val + "</CRField>");
							writer.newLine();
						}
				}
				writer.write("</ControlRecord>");
				writer.newLine();
				writer.newLine();
				boolean isDocumentFound = false;
				// Cleared per IDoc so segment numbers from the previous IDoc cannot resolve as
				// parents.
				ocddocSegNumBONameHmap.clear();
				//Write the Data_Record start tag
				writer.write("<DataRecord>");
				writer.newLine();
				writer.newLine();

				//Since this is the start of the IDOC, and the hierarchy goes
				//Connection ->Document->Segments, write out the connection object and document objects
				//found here.

				//Fetch type name created for the Data_Record BO
				dataRecord = JavaConnectorUtil.createBusinessObject(businessObject).getAttrDesc("Data_record").getTypeName();
				// The app text of the Data_record type names the connection segment expected
				// first.
				endBO = JavaConnectorUtil.createBusinessObject(dataRecord).getAppText();
				segmentName = "";

				// The first data row carrying this IDoc's DOCNUM is tested, or row 0 if none does.
				int firstDocRow = 0;
				for (int r = 0; r < iDocDataRecord.getNumRows(); r++) {
					iDocDataRecord.setRow(r);
					if (((JCO.Record)iDocDataRecord).getField("DOCNUM").getString().equalsIgnoreCase(docNumber)) {
						firstDocRow = r;
						break;
					}
				}
				iDocDataRecord.setRow(firstDocRow);
				segmentName = ((JCO.Record)iDocDataRecord).getField("SEGNAM").getString();
				// When the first segment is not the connection segment, a connection record is
				// written and registered as segment 000000. Top-level segments with PSGNUM 000000
				// then resolve to it as parent.
				if (segmentName.compareTo(endBO) != 0) {
					cntSegment = 1;
					//Store the 'Connection' segment number
					String segNumber =  "000000";
					ocddocSegNumBONameHmap.put(segNumber, endBO);
					String sealHeaderName = endBO;
					//Write out the seal header
					//Fetch type name created for the Data_Record BO
					String sealHeaderBOName = dataRecord;

					//Write out the Seal header
					//Write the start record delimter
					writer.write("   <StartRecord>");
					writer.write(sealHeaderBOName);
					writer.write("</StartRecord>");
					writer.newLine();

					//Write out seals data value ... it is going to be ''
					sdata = "";
					writer.write("      <SData>");
					writer.write(sdata);
					writer.write("</SData>");
					writer.newLine();
					//Write out seals parent BO ... it is going to be null
					parentBO = "null";

					writer.write("      <ParentBO>");
					writer.write(parentBO);
					writer.write("</ParentBO>");

					writer.newLine();

					//Write out the end of the seal EndRecord tag
					writer.write("   <EndRecord>");
					writer.write(sealHeaderBOName);
					writer.write("</EndRecord>");
					writer.newLine();
					writer.newLine();
				}
				// Rows before the matching DOCNUM are skipped, and the first non-matching row
				// after them ends the scan. Rows of one document must therefore be contiguous.
				for (int index = 0; index < iDocDataRecord.getNumRows(); index++)
				{
					//Extract sapRfcRecordFields
					iDocDataRecord.setRow(index);
					if (isDocumentFound)
					{
						if (!((JCO.Record)iDocDataRecord).getField("DOCNUM").getString().equalsIgnoreCase(docNumber))
						{
							//There are no more records for the current Document we are processing
							break;
						}
					} else
					{
						if (!((JCO.Record)iDocDataRecord).getField("DOCNUM").getString().equalsIgnoreCase(docNumber))
						{
						  continue;
						}
						else
						{
						  isDocumentFound = true;
						}
					}

					//Get the SegmentName
					segmentName = ((JCO.Record)iDocDataRecord).getField("SEGNAM").getString();

					if (segmentName == null || segmentName.equalsIgnoreCase("")) {
						SapConnectorUtil.logMessage(26084, 6, eisPollingDirectory, iDocType, null, null );
						closeOutFile(writer, eisPollingDirectory);
						return -1;
					}

					//Lookup the BO that this idoc maps to. Utilizing the unique EndBO\BO key

					uniqueBOName = businessObject + segmentName;
					dataRecord = (String)SapRfcServerConnectorAgent.getSegment2BOName().get(uniqueBOName);
					if (dataRecord == null || dataRecord.equalsIgnoreCase(""))
					{
						SapConnectorUtil.logMessage(26085, 6, eisPollingDirectory, segmentName, businessObject, null );
						closeOutFile(writer, eisPollingDirectory);
						return -1;
					}

					// Write the start record delimter
					writer.write("   <StartRecord>");
					writer.write(dataRecord);
					writer.write("</StartRecord>");
					writer.newLine();

					SapConnectorUtil.traceMessage(5, 26086, 5,eisPollingDirectory,((JCO.Record)iDocDataRecord).getField("SEGNAM").getString(), ((JCO.Record)iDocDataRecord).getField("SEGNUM").getString(),((JCO.Record)iDocDataRecord).getField("PSGNUM").getString() );

					// Records segment number to name, so later rows whose PSGNUM equals this
					// number find their parent.
					String tmpCurrentSegNum =  ((JCO.Record)iDocDataRecord).getField("SEGNUM").getString();
					ocddocSegNumBONameHmap.put(tmpCurrentSegNum, segmentName);
					String lastParentName = ((JCO.Record)iDocDataRecord).getField("PSGNUM").getString();
					//IF there has been no connection here, the lastParentName should be '1'. if it is 0, overwrite it to 1.
					if (cntSegment == 0) {
						//if tmpCurrentSeg is 1 there are no child segments processed.
						if (tmpCurrentSegNum.compareTo("000001") != 0) {
							// Without a written connection record, a top-level segment other than
							// 000001 is attached to segment 000001.
							if (lastParentName.compareTo("000000") == 0) {
								lastParentName = "000001";
								SapConnectorUtil.traceMessage(5, 26087, 5,
										eisPollingDirectory,((JCO.Record)iDocDataRecord).getField("PSGNUM").getString(), lastParentName, null );
							}
						}
					}

					try {
						// Hashtable.get throws NullPointerException for a null key. That case is
						// treated as having no parent.
						lastParentID = (String)ocddocSegNumBONameHmap.get(lastParentName);
						if (lastParentID == null)
								parentBO = "null";
					}
					catch (NullPointerException e) {
						parentBO = "null";
					}

					if (lastParentID != null) {
					//Look up its parent, if the segment is a child segment
						try {
							// The parent BO is resolved with the same BO-plus-segment-name key as
							// the child.
							uniqueBOName = businessObject + lastParentID;
							parentBO = (String)SapRfcServerConnectorAgent.getSegment2BOName().get(uniqueBOName);
							if (parentBO == null) {
									SapConnectorUtil.logMessage(26081, 6, eisPollingDirectory, lastParentID, businessObject, null );
									closeOutFile(writer, eisPollingDirectory);
									return -1;
							}
						}
						catch (NullPointerException e){
							SapConnectorUtil.logMessage(26081, 6, eisPollingDirectory, lastParentID, businessObject, null );
							closeOutFile(writer, eisPollingDirectory);
							return -1;
						}
					}

					// Get sdata and write it
					sdata = ((JCO.Record)iDocDataRecord).getField("SDATA").getString();
					writer.write("      <SData>");
					writer.write(sdata);
					writer.write("</SData>");
					writer.newLine();

					//Write the Parent BO record
					writer.write("      <ParentBO>");
					writer.write(parentBO);
					writer.write("</ParentBO>");
					writer.newLine();

					//Write out the end of the segment tag
					writer.write("   <EndRecord>");
					writer.write(dataRecord);
					writer.write("</EndRecord>");
					writer.newLine();
					writer.newLine();
				}
				//Write out the end of the Data_Record tag
				writer.write("</DataRecord>");
				writer.newLine();
				writer.newLine();
				//Write out IDOCDocument EndBO
				writer.write("<EndBO>");
				// Holds the last segment's BO name, or the Data_record type name if no data row
				// matched.
				writer.write(dataRecord);
				writer.write("</EndBO>");
				writer.newLine();
				}
				catch(IOException e )
				{
					SapConnectorUtil.logMessage(26082, 6, eisPollingDirectory, e.getMessage(), e.toString(), null );
					closeOutFile(writer, eisPollingDirectory);
					return -1;

				}
				catch (Exception e)
				{

					// Any other failure within this IDoc ends the whole call with -1.
					SapConnectorUtil.logMessage(26083, 6, eisPollingDirectory, e.getMessage(), e.toString(), null );
					closeOutFile(writer, eisPollingDirectory);
					return -1;
				}
			}
		try {
			// Closing here makes this method the owner of the caller's writer on every path.
			writer.close();
			return 0;
		}catch(IOException e)
		{
			SapConnectorUtil.logMessage(26082, 6, eisPollingDirectory, e.getMessage(), e.toString(), null );
			return -1;
		}
}

	public JCO.Repository getBORepository() {
		return null;
	}

	public String getRfcFunctionName() {
		return null;
	}

	/**
	 * Close failures are only logged, so the caller still gets the -1 set by its own path.
	 */
	private void closeOutFile(BufferedWriter writer, String eisPollingDir){
		try {
			writer.close();
		}
		catch (IOException e){
			SapConnectorUtil.logMessage(26082, 6, eisPollingDir,e.getMessage(),  e.toString(), null);
		}
	}
}

/*
 * Converts data in both directions between connector business objects and SAP JCo function
 * parameters, and wraps pooled client access and BAPI execution. doBusObjtoRfcData and
 * doRfcDatatoBusObj walk a business object's attributes, find each SAP name in the attribute or
 * child-spec app text, and recurse into structures and table rows. callBapi runs a filled function
 * and, on JCo failures, resets it and returns its client through cleanup. Every message helper
 * shares the static msgParams Vector, and all client calls go through the static connector agent.
 * Each instance fixes its date/time output format and level-4 trace flag when it is constructed.
 */
package com.valredor.connectors.sap.codegen;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.sap.bapimodule.VBapiAgent;
import com.valredor.connectors.sap.codegen.exception.CwBoHandlerAppResponseTimeout;
import com.valredor.connectors.sap.codegen.exception.CwBoHandlerProcessingFailed;
import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Vector;

/**
 * <code>BapiBOHandlerBase</code> is a base class with utility methods to
 * help transform data between sap rfc data structures and business objects.
 * 
 */

public abstract class BapiBOHandlerBase {

    public final static String copyrights = "Licensed Material - Property of Example Vendor. Example Connector Suite. (C) Copyright Example Vendor 1997, 2003 - All Rights Reserved.";

    /**
     * Shared argument list for traceMessage, logMessage and buildmsgParams; each call clears it
     * and refills it, so its contents only hold until the next message call from any instance.
     */
    static Vector msgParams = new Vector();
    /**
     * Never filled; passed with a count of 0 when a message has no arguments.
     */
    static Vector nomsgParams = new Vector();

    /**
     * Connector agent fetched once at class load; every client checkout, release and ABAP debug
     * toggle in this class goes through it.
     */
    static VisionConnectorAgent vc = VisionConnectorAgent.getCWSapConnManager();

    //Format used to represent Date/Time when converting between strings and formatted date/time objects
    private static final int DateTimeFormat_Null = 0; // No format configured
    private static final int DateTimeFormat_Legacy = 1; // Legacy format
    private static final int DateTimeFormat_Other = 2; // Any other format

    /**
     * Only the Legacy value changes behaviour, in doRfcDatatoBusObj; Null and Other both strip
     * date dashes and time colons.
     */
    private int iDateTimeFormat = DateTimeFormat_Null; // Specifies format used to represent Date/Time (none by default)
    /**
     * Snapshot of level-4 tracing taken at construction, so later trace-level changes do not
     * affect the checks that use this flag.
     */
    private boolean traceLevel4Enabled = false;

    public BapiBOHandlerBase () {

        // Reads the DateTimeFormat connector property once per handler instance.
        String strDateTimeFormat = SapConnectorUtil.getConfigProp("DateTimeFormat");
        if (strDateTimeFormat != null && strDateTimeFormat.length() > 0) {
            // For example "legacy" or "LEGACY" selects Legacy, "ISO" selects Other, and a missing
            // or empty property leaves Null.
            if (strDateTimeFormat.equalsIgnoreCase("Legacy"))
                iDateTimeFormat = DateTimeFormat_Legacy;
            else
                iDateTimeFormat = DateTimeFormat_Other;
        }
        else {
            iDateTimeFormat = DateTimeFormat_Null;
        }

        traceLevel4Enabled = JavaConnectorUtil.isTraceEnabled(4);
    }

    /**
     * Process method is used to process incoming request from a bo handler. The strDirection
     * param is used to differentiate such requests, "I" for input data.
     * Child java classes should implement this method depending upon type of data that needs
     * to be transformed and the direction of that data that dictates which input/output
     * structures will be used. This base implementation returns -100.
     * 
     */

    public int process(JCO.Function function_bo, String strDirection,MQServerSessionManager mq_man, String sapOperation) {

        // Subclasses override this; the base result is always -100, whatever the arguments.
        return -100;
    }

    /**
     * This static method parses parents appText to retrieve the next input/output structure
     * to be used by child handler for transformation.
     * 
     * @param strAppText
     *            : Application specific information of format (I|E)innername:(I|E)outername
     * @param strDirection
     *            : Param to indicate whether child to be processed is input or output.
     * 
     * @return String innername or outername.
     *  
     */

    public static String parseAppText(String strAppText, String strDirection) {
        // Splits app text such as "IABC:EXYZ" at the first colon: direction "I" returns "ABC", any
        // other direction returns "XYZ". It returns null when there is no colon or the chosen half
        // lacks the expected prefix. A null strAppText is not handled, so callers check it first.
        int colon_index = -1;
        int output_index = 0;
        String result = new String();
        colon_index = strAppText.indexOf(':');
        if (colon_index >= 0) {
            // The direction test ignores case, but the 'I' and 'E' prefix tests are
            // case-sensitive, so "iABC:EXYZ" with "I" yields null.
            if (strDirection.equalsIgnoreCase("I")) {
                result = strAppText.substring(0, colon_index);
                if (result != null && result.startsWith("I")) {
                    // startsWith just confirmed 'I' at position 0, so this drops exactly one
                    // character before trimming, e.g. "I BAPI_IN " gives "BAPI_IN".
                    output_index = result.indexOf('I');
                    String output_params = result.substring(output_index + 1);
                    return output_params.trim();
                } else {
                    return null;
                }
            } else {
                // Everything after the first colon is used, so "IA:EB:C" with an output direction
                // returns "B:C".
                result = strAppText.substring(colon_index + 1);
                if (result != null && result.startsWith("E")) {
                    output_index = result.indexOf('E');
                    String output_params = result.substring(output_index + 1);
                    return output_params.trim();
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * This method parses parents appText to retrieve the next input/output structure
     * to be used by child handler for transformation. This method is used when we are injecting
     * error data into thin out data structures.
     * 
     * @param strAppText
     *            : Application specific information of format (I|E)innername:(I|E)outername
     * 
     * @return String outername.
     *  
     */

    private String parseAppTextE(String strAppText) {
        // Reads only the part after the first colon and ignores the input half: "IABC:EXYZ" gives
        // "XYZ", "IABC:IXYZ" gives null, and ":E" gives an empty string.
        int colon_index = -1;
        colon_index = strAppText.indexOf(':');
        if (colon_index < 0)
            return null;

        // The length check lets app text ending in a colon, such as "IABC:", return null instead
        // of reading past the end.
        if (strAppText.length() > colon_index + 1
            && strAppText.charAt(colon_index + 1) == 'E') {
            String output_params = strAppText.substring(colon_index + 2);
            return output_params.trim();
        } else {
            return null;
        }
    }

    private String removeCharFromString(String aString, char charToRemove)
    {
        // Copies every character except charToRemove into a same-sized buffer and keeps only the
        // filled prefix, e.g. "2003-01-31" with '-' gives "20030131".
        char[] newCharArray = new char[aString.length()];
        int i;
        int count = 0;

        for (i = 0; i < aString.length(); i++)
        {
            if (aString.charAt(i) != charToRemove)
            {
                newCharArray[count++] = aString.charAt(i);
            }
        }
        return new String(newCharArray, 0, count);
    }

    private String removeTrailingSpaces(String strData) {

        // Walks back over trailing characters at or below the space code, which includes tabs and
        // other control characters. "AB \t" gives "AB", and an all-blank string gives "".
        int i = strData.length() - 1;
        while (i >= 0 && strData.charAt(i) <= ' ')
            i--;

        // When nothing trails, the same String instance is returned instead of a copy.
        if (i == strData.length() - 1)
            return strData;
        return strData.substring(0, i+1);
    }

    /**
     * This method is called by Input bo handlers to transform bo's 
     * attributes into corresponding thin sap structures. 
     * 
     * @param business_object
     *            : The data bo for which SAP rfc needs to be called.
     * @param function
     *            : The input Function object into which data would be transformed.
     * @param rec
     *            : JCo.Record object that holds next input/output structure to be used. This could be function itself
     *              or it could be importParam/exportParam/tableParam.  
     * @param strDirection
     *            : Param to indicate whether child to be processed is input or output.
     * 
     * @return integer, 0 if successfull or -2 on out of memory or stack overflow. 
     * 
     * @throws CwBoHandlerProcessingFailed If business object transformation fails. 
     *  
     */

    public int doBusObjtoRfcData(BusinessObjectInterface business_object, JCO.Function function,
                                 JCO.Record rec, String strDirection, boolean bTxn) throws CwBoHandlerProcessingFailed {

        Object temp_object = null;
        CxObjectAttr cx = null;
        Object attrValue = null;
        Object BOvalue = null;
        int iResult = -1;
        String strSAPName = new String();
        String msg = null;
        int iPart = 1;
        try {

            // Start Loop for all BO attributes
            traceMessage(3, 27026, 2, business_object.getName(), null, null, null);

            // Visits attributes 0 to getAttrCount()-2, so the final attribute is never copied.
            // Each visited value is written to a field, structure or table named by the input or
            // output half of its own app text. bTxn is only handed on unchanged to the recursive
            // calls.
            for (int i = 0; i < business_object.getAttrCount() - 1; i++) {

                cx = business_object.getAttrDesc(i);
                String strAppText = cx.getAppText();
                temp_object = business_object.getAttrValue(i);
                // Ignored or blank attributes and those whose app text is "Dummy_key" in any case
                // are skipped before any app text is parsed.
                if (business_object.isIgnore(i) || business_object.isBlank(i)
                    || "Dummy_key".equalsIgnoreCase(strAppText))
                    continue;
                if (strAppText != null) {
                    // An attribute with app text but no part for this direction, e.g. "IABC" while
                    // filling outputs, is traced and left out rather than failing.
                    strSAPName = parseAppText(strAppText, strDirection);
                    if (strSAPName == null) // If AppText is defined but it does not contain info related to current direction then skip this field.
                    {
                        traceMessage(4, 27005, 2, business_object.getName(), cx.getName(), strDirection, null);
                        continue;
                    }
                } else {
                    traceMessage(4, 27004, 2, cx.getName(), null, null, null);
                    continue;
                }

                if (!cx.isObjectType()) // If String

                {
                	traceMessage(4, 25009, 2, cx.getName(), temp_object.toString(), cx.getAppText(), null);
                    // For CHAR fields the value is cut by encoded byte length in the partner
                    // charset, not by character count, so multibyte text fits the attribute's
                    // maximum length.
                    if (rec.getField(strSAPName).getType() == JCO.TYPE_CHAR)
                    {
                    	// if character type, trim to correct length if necessary, but do not remove or pad spaces.

                    	int iFieldLen = cx.getMaxLength();
                    	String strValueFull = temp_object.toString();
                    	String strValueTrunc = new String();
                    	byte[] bArray = new byte[0];
                    	int iNewLength;
                    	
                    	// Drops one character at a time until the encoded bytes fit. With maximum
                    	// length 4 and a UTF-8 partner charset, "ÄBCD" is 5 bytes and "ÄBC" is 4,
                    	// so iNewLength stops at 3.
                    	for (iNewLength=strValueFull.length(); iNewLength > 0;  iNewLength--)
                    	{
                    	    strValueTrunc = strValueFull.substring(0, iNewLength);
                    		bArray = strValueTrunc.getBytes(VisionConnectorAgent.getPartnerCharset());
                    		if (bArray.length <= iFieldLen)
                        		break;
                    	}
                   		// A shortened value is logged with both the full and the cut text. If even
                   		// one character is too long, the loop ends at 0 and an empty string is
                   		// written.
                   		if (iNewLength < strValueFull.length())
                		{
                			String strArg = strValueFull.substring(0, iNewLength);
	                		SapConnectorUtil.logMessage(26001, 4, business_object.getName(), business_object.getAttrName(i), strValueFull, strArg);
                		}
                        // An empty source value skips the loop with iNewLength 0 and writes an
                        // empty string without logging.
                        rec.getField(strSAPName).setValue(strValueFull.substring(0, iNewLength));
                	}
                    else
                        rec.getField(strSAPName).setValue((temp_object.toString()));
                } else {

                    if (!cx.isMultipleCard()) {

                        try {
                            JCO.Structure structure = null;
                            try {
                            	// Single child objects map to a structure looked up in the current
                            	// record, so nested structures are resolved relative to their
                            	// parent.
                            	structure = rec.getStructure(strSAPName);
                            }
                            catch (JCO.Exception ex)
                            {
                                msg = logMessage(27002, 6, cx.getName(), cx.getAppText(), null, null);
                                throw new CwBoHandlerProcessingFailed(msg);
                            }

                            traceMessage(4, 27027, 2, strSAPName, null, null, null);
                            // Any non-zero child result, including -2 from memory or stack
                            // exhaustion, is turned into a processing failure at this level.
                            iResult = doBusObjtoRfcData(((BusinessObjectInterface) temp_object),
                                                        function, structure, strDirection, bTxn);
                            if (iResult != 0) {
                                msg = logMessage(27007, 6, business_object.getName(), cx.getName(), temp_object.toString(),
                                                 cx.getAppText());
                                throw new CwBoHandlerProcessingFailed(msg);
                            }

                        } catch (JCO.Exception ex) {
                            msg = logMessage(27007, 6, business_object.getName(), cx.getName(), temp_object.toString(),
                                             cx.getAppText());
                            throw new CwBoHandlerProcessingFailed(msg);
                        }
                    } else {
                        // The cast comes before the null test, which is fine because casting null
                        // succeeds; a null container leaves the table untouched.
                        CxObjectContainerInterface cx_obj = (CxObjectContainerInterface) temp_object;
                        if (temp_object != null) {
                            JCO.Table table = null;
                            traceMessage(4, 27027, 2, strSAPName, null, null, null);
                            try {
                                // Tables are always taken from the function's top-level table
                                // list, not from rec, so a list attribute maps to a function table
                                // however deep it is nested.
                                table = function.getTableParameterList().getTable(strSAPName);
                            } catch (Exception ex) {

                                msg = logMessage(27003, 6, cx.getName(), cx.getAppText(), null, null);
                                throw new CwBoHandlerProcessingFailed(msg);
                            }

                            for (int j = 0; j < cx_obj.getObjectCount(); j++) {
                                // appendRow adds a row and moves the table cursor onto it, so the
                                // recursive call, with the table as its record, fills that new
                                // row.
                                table.appendRow();
                                iResult = doBusObjtoRfcData(cx_obj.getBusinessObject(j),
                                                            function, table, strDirection, bTxn);
                                if (iResult != 0) {
                                    msg = logMessage(27007, 6, business_object.getName(), cx.getName(), temp_object.toString(),
                                                     cx.getAppText());
                                    throw new CwBoHandlerProcessingFailed(msg);

                                }
                            }
                        }
                    }
                }
            }
        } catch (CxObjectNoSuchAttributeException se) {
            // All checked failures while walking the attributes are reported with the same message
            // and the current attribute's name, value and app text.
            msg = logMessage(27007, 6, business_object.getName(), cx.getName(), temp_object.toString(),
                             cx.getAppText());
            throw new CwBoHandlerProcessingFailed(msg);
        } catch (JCO.Exception cx_exp) {
            msg = logMessage(27007, 6, business_object.getName(), cx.getName(), temp_object.toString(),
                             cx.getAppText());
            throw new CwBoHandlerProcessingFailed(msg);
        } catch (Exception e) {
            msg = logMessage(27007, 6, business_object.getName(), cx.getName(), temp_object.toString(),
                             cx.getAppText());
            throw new CwBoHandlerProcessingFailed(msg);
        } catch (OutOfMemoryError me) {
            // Memory and stack exhaustion are logged and reported as -2 instead of thrown; callers
            // in this class treat any non-zero result as failure.
            SapConnectorUtil.logMessage(23060, 6, "BapiBOHandlerBase.doBusObjtoRfcData",
                                        me.toString(), null, null);
            return -2;
        } catch (StackOverflowError se) {
            SapConnectorUtil.logMessage(23060, 6, "BapiBOHandlerBase.doBusObjtoRfcData",
                                        se.toString(), null, null);
            return -2;
        } catch (Throwable t) {
            msg = logMessage(27017, 6, "BapiBOHandlerBase.doBusObjtoRfcData", t.getMessage(), null, null);
            throw new CwBoHandlerProcessingFailed(msg);
        }

        return 0;
    }

    /**
     * This method is called by output bo handlers to transform return values
     * into corresponding data bo attributes.
     * 
     * @param business_object
     *            : The data bo into which SAP rfc data is to be transformed.
     * @param function
     *            : The Function object that encapsulates rfc data.
     * @param rec
     *            : JCo.Record object that holds next input/output structure to be used. This could be function itself
     *              or it could be importParam/exportParam/tableParam.  
     * @param strDirection
     *            : Param to indicate whether child to be processed is input or output.
     * 
     * @return integer, -1 if a child transformation fails, -2 on out of memory or stack overflow,
     *         or 0 if successfull. 
     * 
     * @throws CwBoHandlerProcessingFailed If business object transformation fails. 
    *  
     */

    public int doRfcDatatoBusObj(BusinessObjectInterface business_object, JCO.Function function, JCO.Record rec,
                                 String strDirection) throws CwBoHandlerProcessingFailed {
        Object temp_object = null;
        CxObjectAttr cx = null;
        Object attrValue = null;
        Object BOvalue = null;
        int i = 0;
        BusinessObjectInterface newchild = null;
        JCO.Structure new_structure = null;
        String msg = "";
        // Only an exact, case-sensitive "E" switches the lookups to parseAppTextE; other values go
        // through parseAppText, where anything but "I" reads the output half.
        boolean bError = strDirection.equals("E");
    
        try {

            // Start loop for length of BO
            traceMessage(3, 27028, 2, business_object.getName(), null, null, null);
            
            // With the Legacy format, one trace line marks that date and time values will keep
            // their ABAP separators.
            if (iDateTimeFormat == DateTimeFormat_Legacy)
                SapConnectorUtil.traceMessage(3, 28075, 2, null, null, null, null);

            // Like the outbound walk, this stops before the final attribute. Object attributes are
            // resolved through the child type's app text, simple attributes through their own.
            for (i = 0; i < business_object.getAttrCount() - 1; i++) {

                cx = business_object.getAttrDesc(i);
                String strAppText = cx.getAppText();
                temp_object = business_object.getAttrValue(i);
                if (cx.isObjectType()) {
                    if (!cx.isMultipleCard()) { //If not List

                        String strChildName = new String();
                        // A throwaway child of the attribute's type is created only to read the
                        // app text of its business object spec; an unknown type name ends in the
                        // BusObjSpecNameNotFoundException handler.
                        BusinessObjectInterface child_object = JavaConnectorUtil.createBusinessObject(
                                                                                                     business_object.getAttrDesc(
                                                                                                                                 i).getTypeName());
                        strAppText = child_object.getAppText();
                        if (strAppText != null) {
                            if(bError)
	                    	{
	                    	 	strChildName = parseAppTextE(strAppText);
	                    	}
	                    	else
	                    	{
	                    		strChildName = parseAppText(strAppText, strDirection);
	                    	}
                            if (strChildName == null) // If AppText is defined but it does not contain info related to current direction then skip this field.
                            {
                                traceMessage(4, 27006, 2, business_object.getName(), cx.getName(), strDirection, null);
                                continue;
                            }
                        } else {
                            traceMessage(4, 27004, 2, cx.getName(), null, null, null);
                            continue;
                        }

                        JCO.Structure structure = null;
                        try {
                        	// ConversionException is caught first because it is a more specific
                        	// JCo exception and gets its own message.
                        	structure = rec.getStructure(strChildName);
                        } catch (com.sap.mw.jco.JCO.ConversionException cEx) {

                            msg = logMessage(27047, 6, business_object.getName(), cx.getName(), cx.getAppText(), null);
                            throw new CwBoHandlerProcessingFailed(msg);
                        } catch (JCO.Exception ex1) {

                            msg = logMessage(27002, 6, business_object.getName(), cx.getAppText(), null, null);
                            throw new CwBoHandlerProcessingFailed(msg);
                        }

                        if (traceLevel4Enabled)
                            traceMessage(4, 27000, 2, cx.getName(), cx.getAppText(), null, null);

                        // An existing child object is filled in place and then stored back on the
                        // parent attribute.
                        if (temp_object != null) {
                            if (doRfcDatatoBusObj((BusinessObjectInterface) temp_object, function, structure, strDirection) != 0)
                                return -1;
                            business_object.setAttrValue(i, (BusinessObjectInterface) temp_object);
                        } else {
                            // Without an existing child, one is created only when some field of
                            // the structure has a non-null string, so a fully null structure
                            // leaves the attribute unset.
                            if (checkRowisempty(structure) == false) { //Creating bo
                                BusinessObjectInterface childBO = JavaConnectorUtil.createBusinessObject(business_object.getAttrDesc(
                                                                                                                                    i).getTypeName());
                                if (doRfcDatatoBusObj(childBO, function, structure, strDirection) != 0)
                                    return -1;
                                business_object.setAttrValue(i, childBO);
                            }
                        }
                    } else {
                        JCO.Table table = null;
                        // cx_obj may be null when the list attribute has no value yet; the branch
                        // below then builds children from the table rows.
                        CxObjectContainerInterface cx_obj = (CxObjectContainerInterface) temp_object;
                        String strChildName = new String();
                        BusinessObjectInterface child_object = JavaConnectorUtil.createBusinessObject(cx.getTypeName());
                        strAppText = child_object.getAppText();
                        if (strAppText != null) {
                        	if(bError)
                        	{
                        	 	strChildName = parseAppTextE(strAppText);
                        	}
                        	else
                        	{
                        		strChildName = parseAppText(strAppText, strDirection);
                        	}
                            if (strChildName == null) {
                                traceMessage(4, 27006, 2, business_object.getName(), cx.getName(), strDirection, null);
                                continue;
                            }
                            try {
                                // As on the outbound side, the table comes from the function's
                                // table list, not from rec.
                                table = (function.getTableParameterList()).getTable(strChildName);
                            } catch (JCO.Exception ex) {

                                msg = logMessage(27003, 6, business_object.getName(), cx.getAppText(), null, null);
                                throw new CwBoHandlerProcessingFailed(msg);
                            }
                            if (traceLevel4Enabled)
                                traceMessage(4, 27001, 2, cx.getName(), cx.getAppText(), null, null);

                            if (cx_obj != null) {
                                // Having fewer existing child objects than table rows is logged as
                                // a warning, and the extra rows are not read.
                                if (cx_obj.getObjectCount() < table.getNumRows())
                                    logMessage(27037, 4, table.getName(), "> " + String.valueOf(cx_obj.getObjectCount()),
                                               null, null);
                                // Only as many rows as there are existing objects are read; row j
                                // is selected on the table so the recursive call reads that row's
                                // fields.
                                for (int j = 0; j < cx_obj.getObjectCount(); j++) {
                                    table.setRow(j);
                                    if (doRfcDatatoBusObj((cx_obj.getBusinessObject(j)), function, table, strDirection) != 0) {
                                        msg = logMessage(27011, 6, business_object.getName(), cx.getName(), cx.getAppText(),
                                                         null);

                                        throw new CwBoHandlerProcessingFailed(msg);

                                    }
                                }
                            } else {
                                // With no existing container, one fresh child is built per table
                                // row, filled from that row and passed to setAttrValue for this
                                // attribute index.
                                for (int j = 0; j < table.getNumRows(); j++) {
                                    BusinessObjectInterface childBO = JavaConnectorUtil.createBusinessObject(
                                                                                                            business_object.getAttrDesc(
                                                                                                                                        i).getTypeName());
                                    table.setRow(j);
                                    if (doRfcDatatoBusObj(childBO, function, table, strDirection) != 0)
                                        return -1;
                                    business_object.setAttrValue(i, childBO);
                                }
                            }

                        } else {
                            traceMessage(4, 27004, 2, cx.getName(), null, null, null);
                            continue;
                        }
                    }
                } else //If not Object
                {
                	// A simple attribute with no app text is only traced; it keeps whatever value
                	// it already had.
                	if (strAppText != null) {
                        String strChildName = null;
                        if(bError)
                    	{
                    	 	strChildName = parseAppTextE(strAppText);
                    	}
                    	else
                    	{
                    		strChildName = parseAppText(strAppText, strDirection);
                    	}
                        if (strChildName == null) {
                            traceMessage(4, 27006, 2, business_object.getName(), cx.getName(), strDirection, null);
                            continue;
                        }

                        try {
                        	   
                        	JCO.Field jcofield = rec.getField(strChildName);
                            // A null string from the field means no value; that case is stored as
                            // "CxIgnore" below instead of an empty string.
                            String strTempValue = jcofield.getString();

                            if (strTempValue != null)
                            {                            	
                            	String strFinalValue = null;
                            	
                            	// Legacy output keeps the value exactly as JCo formats it, e.g.
                            	// "2003-01-31", and only trims trailing whitespace.
                            	if (iDateTimeFormat == DateTimeFormat_Legacy) // keep default ABAP format for all date/time values, ie. preserve dashes and colons
                            		strFinalValue = removeTrailingSpaces(strTempValue);
                            	else {
		                            	String strNoDash = null;
		                            	
		                            	// Return date values as YYYYMMDD and time values as HHMMSS

		                            	if (jcofield.getType() == JCO.TYPE_DATE)
		                            		strNoDash = removeCharFromString(strTempValue, '-');
		                            	else if (jcofield.getType() == JCO.TYPE_TIME)
		                            		strNoDash = removeCharFromString(strTempValue, ':');
		                            	else
		                            		strNoDash = strTempValue;

		                            	strFinalValue = removeTrailingSpaces(strNoDash);
		                            }
                            	
                            	// Level-4 tracing fills the shared msgParams through
                            	// buildmsgParams, so any null value shows up as "NULL" instead of
                            	// being dropped.
                            	if (traceLevel4Enabled) {
	                            	buildmsgParams(cx.getName(), strFinalValue, strChildName);
	                                JavaConnectorUtil.traceWrite(4,
	                                                             JavaConnectorUtil.generateMsg(25009, 2,
	                                                                                           0,
	                                                                                           msgParams.size(),
	                                                                                           msgParams));
	                            	}

                                business_object.setAttrValue(i, strFinalValue);
                            } else
                            {
                            	if (traceLevel4Enabled)
                                    traceMessage(4, 27029, 2, cx.getName(), "CxIgnore", null, null);
                                // Fields whose string is null are stored as the literal
                                // "CxIgnore".
                                business_object.setAttrValue(i, "CxIgnore");
                            }
                        } catch (JCO.Exception jex) {
                            // Field read failures combine the attribute message with a second
                            // message carrying the JCo or exception detail.
                            msg = logMessage(27007, 6, business_object.getName(), cx.getAppText(), null, null);
                            String msgDetail = logMessage(28016, 6, jex.getMessage(), null, null, null);
                            throw new CwBoHandlerProcessingFailed(msg + " " + msgDetail);

                        } catch (Exception ex) {
                            msg = logMessage(27007, 6, business_object.getName(), cx.getAppText(), null, null);
                            String msgDetail = logMessage(28016, 6, ex.getMessage(), null, null, null);
                            throw new CwBoHandlerProcessingFailed(msg + " " + msgDetail);

                        }
                    } else {
                        traceMessage(4, 27004, 2, cx.getName(), null, null, null);
                    }
                }
            }
        } catch (CxObjectNoSuchAttributeException se) {
            // Each business object exception type maps to its own message; a missing spec is
            // reported by the current attribute's type name.
            msg = logMessage(27013, 6, business_object.getName(), cx.getName(), temp_object.toString(),
                             cx.getAppText());
            throw new CwBoHandlerProcessingFailed(msg);
        } catch (CxObjectInvalidAttrException inex) {
            msg = logMessage(27012, 6, business_object.getName(), cx.getName(), temp_object.toString(),
                             cx.getAppText());
            throw new CwBoHandlerProcessingFailed(msg);
        } catch (BusObjSpecNameNotFoundException ex) {
            msg = logMessage(27014, 6, cx.getTypeName(), null, null, null);
            throw new CwBoHandlerProcessingFailed(msg);
        } catch (Exception e) {
            msg = logMessage(27010, 6, business_object.getName(), cx.getName(), temp_object.toString(),
                             cx.getAppText());
            throw new CwBoHandlerProcessingFailed(msg);

        } catch (OutOfMemoryError me) {
            // As in doBusObjtoRfcData, memory or stack exhaustion returns -2; a parent call that
            // sees a non-zero child result returns -1 or throws.
            SapConnectorUtil.logMessage(23060, 6, "BapiBOHandlerBase.doRfcDatatoBusObj",
                                        me.toString(), null, null);
            return -2;
        } catch (StackOverflowError se) {
            SapConnectorUtil.logMessage(23060, 6, "BapiBOHandlerBase.doRfcDatatoBusObj",
                                        se.toString(), null, null);
            return -2;
        } catch (Throwable t) {
            msg = logMessage(27017, 6, "BapiBOHandlerBase.doRfcDatatoBusObj", t.toString(), null, null);
            throw new CwBoHandlerProcessingFailed(msg);
        }
        return 0;
    }

    /**
     * Always puts exactly three entries into the shared msgParams, using "NULL" for null arguments
     * so each keeps its position.
     */
    private void buildmsgParams(String argCxName, Object argCxValue, String argAppText) {
        msgParams.clear();
        if (argCxName != null)
            msgParams.addElement(argCxName);
        else
            msgParams.addElement("NULL");
        if (argCxValue != null)
            msgParams.addElement(argCxValue);
        else
            msgParams.addElement("NULL");
        if (argAppText != null)
            msgParams.addElement(argAppText);
        else
            msgParams.addElement("NULL");
    }

    /**
     * Checks the trace level at call time, unlike the cached traceLevel4Enabled. Up to four
     * arguments go into msgParams, and the message is generated from the connector message file.
     */
    public void traceMessage(int iTraceLevel, int iMsgID, int iCat, String arg1, String arg2, String arg3, String arg4) {

        if (JavaConnectorUtil.isTraceEnabled(iTraceLevel)) {
            msgParams.clear();
            // Null arguments are left out and later ones shift forward, so ("A", null, "C", null)
            // yields the two parameters "A" and "C".
            if (arg1 != null)
                msgParams.add(arg1);
            if (arg2 != null)
                msgParams.add(arg2);
            if (arg3 != null)
                msgParams.add(arg3);
            if (arg4 != null)
                msgParams.add(arg4);

            // With every argument null, the empty nomsgParams is passed with a count of 0.
            if (msgParams.size() <= 0)
                JavaConnectorUtil.traceWrite(iTraceLevel,
                                             JavaConnectorUtil.generateMsg(iMsgID, iCat,
                                                                           JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                                           0, nomsgParams));
            else
                JavaConnectorUtil.traceWrite(iTraceLevel,
                                             JavaConnectorUtil.generateMsg(iMsgID, iCat,
                                                                           JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                                           msgParams.size(), msgParams));
        }
    }

    /**
     * Builds the message with the same null-skipping argument packing as traceMessage, then logs
     * it and returns the text. Callers use the returned text for the exceptions they throw.
     */
    public static String logMessage(int iMsgID, int iCat, String arg1, String arg2, String arg3, String arg4) {

        String strMessage = new String();
        msgParams.clear();
        if (arg1 != null)
            msgParams.add(arg1);
        if (arg2 != null)
            msgParams.add(arg2);
        if (arg3 != null)
            msgParams.add(arg3);
        if (arg4 != null)
            msgParams.add(arg4);

        if (msgParams.size() <= 0)
            strMessage = JavaConnectorUtil.generateMsg(iMsgID, iCat, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                       0, nomsgParams);
        else
            strMessage = JavaConnectorUtil.generateMsg(iMsgID, iCat, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                       msgParams.size(), msgParams);

        // Logging always happens here, before any caller throws, so each failure is logged once
        // when its message is built.
        JavaConnectorUtil.logMsg(strMessage, iCat);
        return strMessage;

    }

    /**
     * Returns true only if every field's string is null; a structure with no fields also counts as
     * empty.
     */
    private boolean checkRowisempty(JCO.Structure structure) {
        int ifieldcount = (structure).getFieldCount();
        for (int i = 0; i < ifieldcount; i++) {
            if ((structure).getString(i) != null) {
                return false;
            }

        }
        return true;
    }

    /**
     * This static method is called by various helper objects to do cleanup operations. 
     *  
     */

    public static void cleanup(JCO.Function function, JCO.Client mw) {
        // Resets the function's parameters before the client goes back to the pool; a null client
        // skips only the release.
        refreshFunctionParams(function);
        if (mw != null)
            vc.releaseClient(mw);
    }

    /**
     * This static method is called by cleanup to reset function's data structures 
     *  
     */

    public static void refreshFunctionParams(JCO.Function function) {
        // Clears every table parameter's rows so the function can be reused without leftover table
        // data.
        if (function.getTableParameterList() != null) {
            for (JCO.FieldIterator fi = function.getTableParameterList().fields(); fi.hasMoreElements();)
                fi.nextField().getTable().deleteAllRows();
        }
        if (function.getImportParameterList() != null) {
            // Import and export lists are replaced by new lists built from the same metadata,
            // which discards all values set earlier while keeping the same layout.
            function.setImportParameterList((com.sap.mw.jco.JCO.createParameterList(((function.getImportParameterList()).getMetaData()))));
        }
        if (function.getExportParameterList() != null) {
            function.setExportParameterList((com.sap.mw.jco.JCO.createParameterList(((function.getExportParameterList()).getMetaData()))));
        }
    }

    /**
     * This static method gets mw connection from pool 
     *  
     */
    
    public static JCO.Client getClient() throws CwBoHandlerAppResponseTimeout, CwBoHandlerProcessingFailed {
        // The client comes from the agent's pool, with the configured logon refresh cycle. Any
        // failure is logged and reported as a response timeout, not a processing failure.
        JCO.Client mw = null;
         try {
            mw = vc.getClient(VisionConnectorAgent.getRefreshLogonCycle());
        } catch (Exception ex) {

            String strMessage = SapConnectorUtil.logMessage(20018, 8, VBapiAgent.getConnectorName(), null, null, null);
            throw new CwBoHandlerAppResponseTimeout(strMessage);
        }
        return mw;
    }

    /**
     * Returns a connection to the pool it came from.
     */
    public static void releaseClient(JCO.Client mw) {
        // There is no null check here; cleanup is the variant that accepts a null client.
        vc.releaseClient(mw);
    }

    /**
    * Pickup the repository reference from the Vision Connector Agent
    */

    public static IRepository getRepository() {

        // Delegates to the connector agent's shared JCo repository.
        return VisionConnectorAgent.getJCORepository();
    }

    /**
    * Execute the bapi on a sap server
    */

    public static void callBapi (JCO.Client client, JCO.Function function) throws CwBoHandlerProcessingFailed, CwBoHandlerAppResponseTimeout
    {
        String msg = null;
        
        try {
            // On success the function's results stay in place and the client is not released, so
            // the caller still owns it.
            logMessage(27030, 2, null, null, null, null);
            // ABAP debugging is switched on, if configured, just for this execute and switched off
            // again right after it.
            vc.setABAPDebugIfConfigured(client, true);
            client.execute(function);
            vc.setABAPDebugIfConfigured(client, false);
            return;
        } catch (JCO.AbapException ex) {
            // abapException thrown if BAPI function module throws exception message

            vc.setABAPDebugIfConfigured(client, false);
            // AbapException is a JCo exception subclass, so it must be caught before
            // JCO.Exception. Cleanup here also returns the client to the pool, so callers must not
            // release it again after this throw.
            cleanup(function, client);
            msg = BapiBOHandlerBase.logMessage(27040, 6, function.getName(), ex.getKey(), ex.getMessage(), null);
            throw new CwBoHandlerProcessingFailed(msg);

        } catch (JCO.Exception cx_exp) {

            vc.setABAPDebugIfConfigured(client, false);

    		// if connection is gone, report a response timeout instead of a processing failure
	        boolean timeout = !client.isAlive();
	        // A dead connection after a JCo failure is reported as a response timeout rather than
	        // a processing failure.
	        if (timeout) {
	            cleanup(function, client);
	            String message = BapiBOHandlerBase.logMessage(27041, 6, function.getName(), cx_exp.getKey(), cx_exp.getMessage(), null);
	            throw new CwBoHandlerAppResponseTimeout(message);
            }
            // For a live connection the function is still reset and the client released before the
            // processing failure is thrown.
            cleanup(function, client);
            msg = logMessage(27042, 6, cx_exp.getKey(), cx_exp.getMessage(), null, null);
            throw new CwBoHandlerProcessingFailed(msg);

        } catch (Throwable t) {

            // This last branch neither resets debugging nor runs cleanup, so the function and
            // client are left as they are.
            msg = logMessage(27017, 6, "BapiBOHandlerBase.callBapi", t.getMessage(), null, null);
            throw new CwBoHandlerProcessingFailed(msg);
        }
	}

}

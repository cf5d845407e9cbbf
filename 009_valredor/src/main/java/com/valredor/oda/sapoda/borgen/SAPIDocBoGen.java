/*
 * Builds business object definitions for an IDoc type from segment and field metadata read over
 * JCo. generateBO copies its arguments into static fields and, for IDoc type 2, first resolves the
 * linked basic type from table EDCIM. It then calls IDOCTYPE_READ_COMPLETE and takes two paths: in
 * extension mode it builds a parent from segment row 0 and adds handler verbs; otherwise it builds
 * a _cwdata object over the root segments plus a wrapper object. It then builds one child
 * definition per segment. Every definition goes into the caller's Vector, and the constructor must
 * run first because it sets the utility, connection manager and repository that the static methods
 * use.
 */
package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidDefException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.borgen.exceptions.CwBogenIOException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Hashtable;
import java.util.Vector;

/**
 * All generation state lives in static fields, so each generateBO call overwrites the values the
 * private builders read. The builders take those values from the fields instead of from
 * parameters, and two generations cannot interleave without mixing names.
 */
public class SAPIDocBoGen {
    public static final String copyrights =
        "Licensed Material - Property of IBM IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17. " +
        "(C) Copyright IBM Corp. 1997, 2002 - All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static String gIDocBoAppInfo = new String();
    /**
     * Holds the IDoc type or extension name passed to generateBO; it appears in every object and
     * attribute name built here.
     */
    private static String gIDocBoName = new String();
    /**
     * Set only when gIDocType is 2, from lookForLinkedBasicIdoc; the builders read it in their
     * branches for types other than 1.
     */
    private static String gLinkedIDoc = new String();
    /**
     * 1 treats gIDocBoName as the IDoc type itself; 2 treats it as an extension whose basic type
     * is looked up first. Every builder branches on this value to choose names and app info.
     */
    private static int gIDocType = 0;
    /**
     * Compared case-insensitively with "Yes"; on a match, field names are used as attribute names
     * even where SAP gives a description.
     */
    private static String gUseFieldNames = "No";

    /**
     * Formatter shared by all builders; every object and attribute name passes through
     * formatAttributeName before use.
     */
    private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();
    /**
     * Assigned by the constructor; all static methods trace and build error messages through it,
     * so it must be set before generateBO runs.
     */
    public static com.valredor.ODK.ODKUtility odkUtil = null;

    /**
     * Supplies both the repository and the JCo clients; each client it hands out is returned
     * through releaseClient.
     */
    private static SAPConnectionManager mConnMgr = null;
    private static JCO.Client mClient = null;
    private static IRepository mRepository = null;
    /**
     * mTemplate and mFunction are shared by generateBO and lookForLinkedBasicIdoc; the lookup
     * overwrites both. For that reason generateBO fetches IDOCTYPE_READ_COMPLETE only after the
     * lookup has run.
     */
    private static IFunctionTemplate mTemplate;
    private static JCO.Function mFunction = null;
    /**
     * Caller's result Vector. In the non-extension path the order is wrapper, _cwdata object, then
     * one object per segment. In extension mode it is the parent, then one object per segment from
     * row 1.
     */
    private static Vector gBoReturnList = null;

    /**
     * Sets the static utility, connection manager and repository that the static generateBO and
     * its helpers depend on.
     */
    public SAPIDocBoGen(SAPConnectionManager prmConnMgr) {
        odkUtil = com.valredor.ODK.ODKUtility.getODKUtility();
        mConnMgr = prmConnMgr;
        mRepository = mConnMgr.getRepository();
    }

    /**
     * Returns 1 on success; every failure is thrown as an Exception whose message comes from
     * odkUtil.getMsg. prmRetSapRetHashTable supplies per-verb text and is read only in extension
     * mode. prmAleOrExt equal to "Extension" (ignoring case) selects extension mode.
     */
    public static int generateBO(
        String prmIDocBoName,
        String prmPrefix,
        String prmRelease,
        Vector prmBoReturnList,
        int prmIDocType,
        String prmAleOrExt,
        Hashtable prmRetSapRetHashTable,
        String prmUseFieldNames)
        throws Exception {
        odkUtil.trace(1, 9000, 4, "generateBO in SAPIDocBoGen");
        // The builders read these statics instead of parameters, so they are assigned before any
        // builder is called.
        gUseFieldNames = prmUseFieldNames;
        JCO.Table sFieldsTable = null;
        JCO.Table sSegmentsTable = null;
        JCO.Table sStructuresTable = null;
        BusObjDef sIDocBoDef = null;
        gBoReturnList = prmBoReturnList;
        gIDocBoName = prmIDocBoName;
        gIDocType = prmIDocType;
        // For an extension, the basic type must be known before the function call because it fills
        // PI_IDOCTYP. Any failure in the lookup is replaced by one message naming the extension.
        if (gIDocType == 2) {
            try {
                gLinkedIDoc = lookForLinkedBasicIdoc();
            }
            catch (Exception e) {
                throw new Exception(
                    odkUtil.getMsg(4233, 6, gIDocBoName));
            }
        }
        // A null template is thrown inside the try and then caught below, so both a missing
        // template and a repository exception end in the same message.
        try {
            mTemplate =
                mRepository.getFunctionTemplate("IDOCTYPE_READ_COMPLETE");
            if (mTemplate == null) {
                throw new Exception(
                    odkUtil.getMsg(
                        4200,
                        6,
                        "IDOCTYPE_READ_COMPLETE",
                        "generateBO"));
            }
        }
        catch (Exception e) {
            throw new Exception(
                odkUtil.getMsg(
                    4200,
                    6,
                    "IDOCTYPE_READ_COMPLETE",
                    "generateBO"));
        }
        try {
            // Import parameters depend on gIDocType; for any value other than 1 or 2 no parameters
            // are set before the call.
            mFunction = new JCO.Function(mTemplate);
            JCO.Record importParamRecord =
                mFunction.getImportParameterList();
            if (gIDocType == 1) {
                importParamRecord.setValue(gIDocBoName, "PI_IDOCTYP");
                importParamRecord.setValue(prmRelease, "PI_RELEASE");
            }
            else if (gIDocType == 2) {
                importParamRecord.setValue(gLinkedIDoc, "PI_IDOCTYP");
                importParamRecord.setValue(gIDocBoName, "PI_CIMTYP");
                importParamRecord.setValue(prmRelease, "PI_RELEASE");
            }
            // The client is released in finally, so it goes back to the manager even when execute
            // throws; the result tables stay readable on mFunction after release.
            mClient = mConnMgr.getClient();
            try {
                mClient.execute(mFunction);
            }
            finally {
                mConnMgr.releaseClient(mClient);
            }

            // PT_SEGMENTS has one row per segment, with PARSEG naming the parent segment type
            // (empty for root segments); without rows there is nothing to build.
            JCO.Record sTablesRecord = mFunction.getTableParameterList();
            sSegmentsTable = sTablesRecord.getTable("PT_SEGMENTS");
            if (sSegmentsTable.getNumRows() == 0) {
                throw new Exception(odkUtil.getMsg(4234, 6, gIDocBoName));
            }
            // PT_FIELDS lists the fields of all segments together; the builders pick each
            // segment's fields by matching SEGMENTTYP.
            sFieldsTable = sTablesRecord.getTable("PT_FIELDS");
            if (sFieldsTable.getNumRows() == 0
                || sSegmentsTable.getNumRows() == 0) {
                throw new Exception(odkUtil.getMsg(4232, 6, gIDocBoName));
            }
            if ((prmAleOrExt).equalsIgnoreCase("Extension")) {
                // Build top level object
                sSegmentsTable.setRow(0);
                sIDocBoDef =
                    buildExtensionParent(
                        sSegmentsTable,
                        sSegmentsTable.getString("SEGMENTTYP"),
                        sSegmentsTable.getString("SEGMENTDEF"),
                        sFieldsTable,
                        prmPrefix);
                // Choose the IDoc handler depending on whether /CWLD/RFC_LOGON exists
                String className = null;
                try {
                    IFunctionTemplate mTemplate = mRepository.getFunctionTemplate("/CWLD/RFC_LOGON");
                    if (mTemplate == null) {
                        className = "Y_XR_IDOC_HANDLER";    
                    } else {
                        className = "/CWLD/IDOC_HANDLER";
                    }
                } catch (Exception e) {
                    className = "Y_XR_IDOC_HANDLER"; 
                }
                // The verb app info is the handler class between colons followed by the caller's
                // entry for that verb, for example ":/CWLD/IDOC_HANDLER:" plus the Create value. A
                // missing entry is concatenated as the text "null".
                String ambClass = ":" + className + ":";
                
                sIDocBoDef.insertVerb(
                    "Create",
                    ambClass + prmRetSapRetHashTable.get("Create"));
                sIDocBoDef.insertVerb(
                    "Update",
                    ambClass + prmRetSapRetHashTable.get("Update"));
                sIDocBoDef.insertVerb(
                    "Delete",
                    ambClass + prmRetSapRetHashTable.get("Delete"));
                sIDocBoDef.insertVerb(
                    "Retrieve",
                    ambClass + prmRetSapRetHashTable.get("Retrieve"));
            }
            else {
                // Build top level object with al wrapper
                sIDocBoDef =
                    buildTopLevelObject(sSegmentsTable, prmPrefix);
                // createParentWrapper appends the wrapper to gBoReturnList itself, so in this path
                // it comes before the _cwdata object added next.
                createParentWrapper(prmPrefix, false, "");
            }
            // In extension mode this is the parent with its four verbs; otherwise it is the
            // _cwdata object.
            gBoReturnList.add(sIDocBoDef);
        }
        catch (Exception e) {
            // Wraps every failure above, including the specific messages thrown earlier, once more
            // with the IDoc name.
            throw new Exception(
                odkUtil.getMsg(4000, 6, gIDocBoName, e.getMessage()));
        }
        // In extension mode row 0 has already become the parent, so it is skipped. Otherwise every
        // segment gets its own definition, root segments included.
        int sChildBogenStartPosition = 0;
        try {
            // Build all child objects
            // Store them in return Vector
            if ((prmAleOrExt).equalsIgnoreCase("Extension")) {
                sChildBogenStartPosition = 1;
            }
            String sSegmentType;
            String sSegmentDef;
            for (int i = sChildBogenStartPosition;
                i < sSegmentsTable.getNumRows();
                i++) {
                // The row is set again on each pass because buildChildObjects scans the same table
                // and leaves its cursor on the last row.
                sSegmentsTable.setRow(i);
                sSegmentType =
                    sSegmentsTable.getString("SEGMENTTYP");
                sSegmentDef =
                    sSegmentsTable.getString("SEGMENTDEF");
                buildChildObjects(
                    sSegmentsTable,
                    sSegmentType,
                    sSegmentDef,
                    sFieldsTable,
                    prmPrefix,
                    prmAleOrExt);
            }
        }
        catch (CwBogenIOException e1) {
            throw new Exception(
                odkUtil.getMsg(4228, 6, e1.getMessage()));
        }
        catch (Exception e2) {
            throw new Exception(
                odkUtil.getMsg(4229, 6, e2.getMessage()));
        }
        odkUtil.trace(1, 9001, 4, "generateBO in SAPIDocBoGen");
        // Success always returns 1; no other value is returned.
        return 1;
    }

    /**
     * Builds the _cwdata object holding one containment attribute per root segment, meaning a
     * segment whose PARSEG is blank after trimming. It returns that object with default verbs,
     * after marking its first attribute as key.
     */
    private static BusObjDef buildTopLevelObject(
        JCO.Table prmSegmentsTable,
        String prmPrefix)
        throws Exception {
        odkUtil.trace(1, 9000, 4, "buildTopLevelObject");
        BusObjDef sIDocBoDef = null;
        BusObjAttr sAttribute = null;
        String sTLObjName = new String();
        if (gIDocType == 1) {
            sTLObjName = gIDocBoName;
        }
        else {
            // For an extension the object name combines the basic type and the extension, for
            // example basic type "B" and extension "E" give "B_E".
            sTLObjName = gLinkedIDoc + "_" + gIDocBoName;
        }
        // Create top level object
        String sFormattedTLObjName = new String((prmPrefix + sTLObjName).toLowerCase());
        sFormattedTLObjName = formatAttr.formatAttributeName(sFormattedTLObjName);
        String sNewTLObjName = sFormattedTLObjName + "_cwdata";
        odkUtil.trace(3, 4230, 4, sNewTLObjName);
        sIDocBoDef = new BusObjDef(sNewTLObjName);
        sIDocBoDef.setAppInfo(sTLObjName + "_CWDATA");
        BusObjAttr cwdataChild;
        long sCwOccmax = 0;
        long sGroup_OCCMAX = 0;
        String sParsgeType = new String();
        for (int rowCount = 0;
            rowCount < prmSegmentsTable.getNumRows();
            rowCount++) {
            prmSegmentsTable.setRow(rowCount);
            sParsgeType =
                prmSegmentsTable.getString("PARSEG");
            // At header level only top level SEGMENTTYP are to be stored
            if (sParsgeType.trim().equalsIgnoreCase("")) {
                String sSegmentType =
                    prmSegmentsTable.getString("SEGMENTTYP");
                String sSegmentDef =
                    prmSegmentsTable.getString("SEGMENTDEF");
                String sHlevel =
                    prmSegmentsTable.getString("HLEVEL");
                // The occurrence columns are parsed with Long.parseLong, so a non-numeric value
                // throws NumberFormatException, which generateBO wraps.
                long sOccmin =
                    Long.parseLong(
                        prmSegmentsTable.getString("OCCMIN"));
                sCwOccmax =
                    Long.parseLong(
                        prmSegmentsTable.getString("OCCMAX"));
                sGroup_OCCMAX =
                    Long.parseLong(
                        prmSegmentsTable.getString("GRP_OCCMAX"));
                String sCardinality = "";
                long sOccmax = 0;
                // A nonzero group maximum overrides the segment's own OCCMAX. For example, OCCMAX
                // 1 with GRP_OCCMAX 99 gives 99 and cardinality n, while OCCMAX 1 with GRP_OCCMAX
                // 0 gives 1.
                if (sGroup_OCCMAX == 0) {
                    sOccmax = sCwOccmax;
                }
                else {
                    sOccmax = sGroup_OCCMAX;
                }
                if (sOccmax > 1) {
                    sCardinality = "n";
                }
                else {
                    sCardinality = "1";
                }
                // App text is "HLEVEL,OCCMIN,OCCMAX" using the resolved maximum, for example
                // "1,1,99". The attribute's name and type are derived from this object's formatted
                // name plus the segment definition.
                cwdataChild =
                    createChildAttribute(
                        sFormattedTLObjName,
                        sSegmentDef,
                        sHlevel.trim()
                            + ","
                            + Long.toString(sOccmin).trim()
                            + ","
                            + Long.toString(sOccmax).trim(),
                        sCardinality);
                // When a group maximum is present, the group's mandatory flag decides the
                // required-key flag; otherwise the segment's own MUSTFL does. Only "X", ignoring
                // case, counts as required.
                if (sGroup_OCCMAX > 0) {
                    if (prmSegmentsTable
                        .getString("GRP_MUSTFL")
                        .equalsIgnoreCase("X")) {
                        cwdataChild.setIsRequiredKey(true);
                    }
                    else {
                        cwdataChild.setIsRequiredKey(false);
                    }
                }
                else {
                    if (prmSegmentsTable
                        .getString("MUSTFL")
                        .equalsIgnoreCase("X")) {
                        cwdataChild.setIsRequiredKey(true);
                    }
                    else {
                        cwdataChild.setIsRequiredKey(false);
                    }
                }
                sIDocBoDef.insertAttribute(cwdataChild);
            }
        }
        // first attribute is the key
        ((BusObjAttr) sIDocBoDef.getAttributeList().get(0)).setIsKey(
            true);
        // Default verbs are added only after the first attribute is marked as key. An object with
        // no root segments therefore fails at get(0) and never reaches this line.
        sIDocBoDef.addDefaultVerbs();
        return sIDocBoDef;
    }

    /**
     * Builds a containment attribute whose name and type name are both the lowercased, formatted
     * "parent_child" string. For example, parent "p_x" and child "SEG" give "p_x_seg" before
     * formatting. Cardinality and app text are passed through, and any constructor failure is
     * rethrown with the attribute name.
     */
    private static BusObjAttr createChildAttribute(
        String prmParentObjBoName,
        String prmChildName,
        String prmAppTxt,
        String prmCardinality)
        throws Exception {
        String sChildObjName =
            new String(
                prmParentObjBoName + "_" + prmChildName).toLowerCase();
        sChildObjName =
            formatAttr.formatAttributeName(sChildObjName);
        String sReason = null;

        try {
            BusObjAttr pAttr =
                new BusObjAttr(
                    sChildObjName,
                    0,
                    sChildObjName,
                    false,
                    false,
                    false, // Required key
                    prmAppTxt,
                    255,
                    "",
                    "1.0.0",
                    prmCardinality,
                    "Containment",
                    false,
                    "");
            return pAttr;
        }
        catch (Exception e) {
            throw new Exception(
                odkUtil.getMsg(
                    4106,
                    6,
                    sChildObjName,
                    "createChildAttribute",
                    e.getMessage()));
        }
    }

    /**
     * Builds a plain attribute with the given type code, maximum length and app text; every caller
     * in this class passes type code 5.
     */
    private static BusObjAttr createSimpleAttribute(
        int prmDataType,
        String prmName,
        int prmLength,
        String prmAppTxt)
        throws Exception {
        BusObjAttr pAttr = null;
        try {
            pAttr = new BusObjAttr(prmName, prmDataType);
            pAttr.setMaxLength(prmLength);
            pAttr.setAppText(prmAppTxt);
        }
        catch (Exception e) {
            throw new Exception(
                odkUtil.getMsg(
                    4106,
                    6,
                    prmName,
                    "createSimpleAttribute",
                    e.getMessage()));
        }
        return pAttr;
    }

    /**
     * Builds one definition per segment. First, the matching rows of PT_FIELDS become simple
     * attributes, and the first of them becomes the key. Then every segment whose PARSEG equals
     * this segment type becomes a containment attribute. The definition is appended to
     * gBoReturnList instead of being returned.
     */
    private static void buildChildObjects(
        JCO.Table prmSegmentsTable,
        String prmSegmentType,
        String prmSegmentDef,
        JCO.Table prmFieldsTable,
        String prmPrefix,
        String prmAleOrExt)
        throws Exception {
        BusObjAttr sBusAttr = null;
        Hashtable sRetHashTable = new Hashtable();
        String sObjName = new String();
        String sChildAttrName = new String();
        String sAttrName = new String();
        int sCurrentPosition = 0;
        int sPreviousLength = 0;
        String sKey = null;
        if (gIDocType == 1) {
            sChildAttrName =
                prmPrefix + gIDocBoName + "_" + prmSegmentDef;
        }
        else {
            sChildAttrName =
                prmPrefix
                    + gLinkedIDoc
                    + "_"
                    + gIDocBoName
                    + "_"
                    + prmSegmentDef;
        }
        // The name is prefix, IDoc name or names, and segment definition, formatted first and
        // lowercased afterwards.
        sObjName =
            formatAttr.formatAttributeName(sChildAttrName).toLowerCase();
        odkUtil.trace(3, 4230, 4, sObjName);
        BusObjDef sTempBod = new BusObjDef(sObjName);
        // Extensions use the segment type as app info, others the segment definition
        if ((prmAleOrExt).equalsIgnoreCase("Extension")) {
            sTempBod.setAppInfo(prmSegmentType);
        }
        else {
            sTempBod.setAppInfo(prmSegmentDef);
        }
        String sTempSegmentDef = new String();
        // Every row of PT_FIELDS is visited and only rows whose SEGMENTTYP matches are used; the
        // loop index still counts the skipped rows.
        for (int FiledsCount = 0;
            FiledsCount < prmFieldsTable.getNumRows();
            FiledsCount++) {
            prmFieldsTable.setRow(FiledsCount);
            sTempSegmentDef =
                prmFieldsTable.getString("SEGMENTTYP");
            if (sTempSegmentDef.equalsIgnoreCase(prmSegmentType)) {
                sAttrName =
                    prmFieldsTable.getString("FIELDNAME");
                sAttrName = formatAttr.formatAttributeName(sAttrName);
                String sDescription =
                    prmFieldsTable.getString("DESCRP");
                // The description becomes the attribute name. It falls back to the formatted field
                // name when it is null or empty, or when gUseFieldNames is "Yes".
                if (sDescription == null || sDescription.equalsIgnoreCase("") || gUseFieldNames.equalsIgnoreCase("Yes")) {
                    sDescription = sAttrName;
                }
                else {
                    sDescription = formatAttr.formatAttributeName(sDescription);
                }
                // Extension keys are "SEGMENTTYP:field"; other keys are "offset+field", where the
                // offset is the field's position inside the segment data.
                if ((prmAleOrExt).equalsIgnoreCase("Extension")) {
                    sKey = prmSegmentType.trim() + ":" + sAttrName;
                }
                else {
                    // The offset is the running sum of the EXTLEN values of earlier matching
                    // fields. Both counters start at 0 in each call, so the first matching field
                    // gets 0. For lengths 35 and 10, the keys are "0+A" and "35+B", and a third
                    // field starts at 45.
                    if (FiledsCount == 0) {
                        sCurrentPosition = 0;
                    }
                    else {
                        sCurrentPosition =
                            sCurrentPosition + sPreviousLength;
                    }
                    // Key is the field offset followed by the field name
                    sKey = Integer.toString(sCurrentPosition);
                    sKey = sKey + "+" + sAttrName;
                }
                // The length is kept so that the next matching field's offset can add it.
                sPreviousLength =
                    prmFieldsTable.getInt("EXTLEN");
                // sRetHashTable is created fresh for each segment, so repeated names are numbered
                // only within this object.
                sBusAttr =
                    prepareAttribute(
                        sDescription,
                        sPreviousLength,
                        sRetHashTable,
                        sKey);
                sTempBod.insertAttribute(sBusAttr);
            }
        }
        // Add sapField as key
        sTempBod.getAttribute(0).setIsKey(true);
        sBusAttr = null;
        String sTempParentObjBoName;
        // The parent part of each child attribute's name; createChildAttribute appends the child
        // segment definition to it.
        if (gIDocType == 1) {
            sTempParentObjBoName = prmPrefix + gIDocBoName;
        }
        else {
            sTempParentObjBoName =
                prmPrefix + gLinkedIDoc + "_" + gIDocBoName;
        }
        String sChildSegmentType = new String();
        String sChildSegmentDef = new String();
        long sCwOccmax = 0;
        long sGroup_OCCMAX = 0;
        // Scans the whole segment table for direct children of this segment type, which moves the
        // table's row cursor; generateBO resets the cursor after this returns.
        for (int SegmentCount = 0;
            SegmentCount < prmSegmentsTable.getNumRows();
            SegmentCount++) {
            sChildSegmentType = "";
            prmSegmentsTable.setRow(SegmentCount);
            if (prmSegmentsTable
                .getString("PARSEG")
                .equalsIgnoreCase(prmSegmentType)) {
                sChildSegmentDef =
                    prmSegmentsTable.getString("SEGMENTDEF");
String sHlevel =
    prmSegmentsTable.getString("HLEVEL");
long sOccmin =
    Long.parseLong(
        prmSegmentsTable.getString("OCCMIN"));
sCwOccmax =
    Long.parseLong(
        prmSegmentsTable.getString("OCCMAX"));
sGroup_OCCMAX =
    Long.parseLong(
        prmSegmentsTable.getString("GRP_OCCMAX"));
String sCardinality = "";
long sOccmax = 0;

                // Resolves the maximum in the same way as buildTopLevelObject: a nonzero group
                // maximum wins, and any value above 1 means cardinality n.
                if (sGroup_OCCMAX == 0) {
                    sOccmax = sCwOccmax;
                }
                else {
                    sOccmax = sGroup_OCCMAX;
                }
                if (sOccmax > 1) {
                    sCardinality = "n";
                }
                else {
                    sCardinality = "1";
                }

                String sVstring = "";
                // Extension children get empty app text; others get "HLEVEL,OCCMIN,OCCMAX" with
                // the resolved maximum, for example "2,0,99".
                if (!prmAleOrExt.equalsIgnoreCase("Extension")) {
                    sVstring =
                        sHlevel.trim()
                            + ","
                            + sOccmin
                            + ","
                            + sOccmax;
                }
                BusObjAttr sChildBusAttr =
                    createChildAttribute(
                        sTempParentObjBoName,
                        sChildSegmentDef,
                        sVstring,
                        sCardinality);
                // The required-key flag comes from the group's flag when a group maximum is
                // present and otherwise from the segment's MUSTFL; only "X" sets it.
                if (sGroup_OCCMAX > 0) {
                    if (prmSegmentsTable
                        .getString("GRP_MUSTFL")
                        .equalsIgnoreCase("X")) {
                        sChildBusAttr.setIsRequiredKey(true);
                    }
                    else {
                        sChildBusAttr.setIsRequiredKey(false);
                    }
                }
                else {
                    if (prmSegmentsTable
                        .getString("MUSTFL")
                        .equalsIgnoreCase("X")) {
                        sChildBusAttr.setIsRequiredKey(true);
                    }
                    else {
                        sChildBusAttr.setIsRequiredKey(false);
                    }
                }
                sTempBod.insertAttribute(sChildBusAttr);
            }
        }
        // add default verb to object
        sTempBod.addDefaultVerbs();
        // This object is added after the caller's earlier objects, in segment-table order.
        gBoReturnList.add(sTempBod);
        return;
    }

    /**
     * Builds the extension-mode parent from segment row 0. Its fields become simple attributes
     * keyed "SEGMENTTYP:field", and the first one is marked as key. Each later segment that is a
     * root or a child of row 0's type becomes a containment attribute with empty app text. Unlike
     * buildChildObjects, it returns the definition and adds no verbs, because generateBO inserts
     * them.
     */
    private static BusObjDef buildExtensionParent(
        JCO.Table prmSegmentsTable,
        String prmSegmentType,
        String prmSegmentDef,
        JCO.Table prmFieldsTable,
        String prmPrefix)
        throws Exception {
        BusObjAttr sBusAttr = null;
        Hashtable sRetHashTable = new Hashtable();
        String sObjName = new String();
        String sChildAttrName = new String();
        String sAttrName = new String();
        String sKey = "";
        if (gIDocType == 1) {
            sChildAttrName = prmPrefix + gIDocBoName;
        }
        else {
            sChildAttrName =
                prmPrefix + gLinkedIDoc + "_" + gIDocBoName;
        }
        sObjName =
            formatAttr.formatAttributeName(sChildAttrName).toLowerCase();
        odkUtil.trace(3, 4230, 4, sObjName);
        BusObjDef sTempBod = new BusObjDef(sObjName);
        // App info is the IDoc name for type 1; otherwise it is "BASIC,Ext=EXTENSION", for example
        // "B,Ext=E".
        if (gIDocType == 1) {
            sTempBod.setAppInfo(gIDocBoName);
        }
        else {
            sTempBod.setAppInfo(
                gLinkedIDoc + ",Ext=" + gIDocBoName);
        }
        String sTempSegmentDef = new String();
        for (int FiledsCount = 0;
            FiledsCount < prmFieldsTable.getNumRows();
            FiledsCount++) {
            prmFieldsTable.setRow(FiledsCount);
            sTempSegmentDef =
                prmFieldsTable.getString("SEGMENTTYP");
            // Only fields belonging to row 0's segment type become the parent's own attributes.
            if (sTempSegmentDef.equalsIgnoreCase(prmSegmentType)) {
                sAttrName =
                    prmFieldsTable.getString("FIELDNAME");
                sAttrName = formatAttr.formatAttributeName(sAttrName);
                String sDescription =
                    prmFieldsTable.getString("DESCRP");
                if (sDescription == null || sDescription.equalsIgnoreCase("") || gUseFieldNames.equalsIgnoreCase("Yes")) {
                    sDescription = sAttrName;
                }
                else {
                    sDescription = formatAttr.formatAttributeName(sDescription);
                }
                // Use the SAP field name as key
                sKey = prmSegmentType.trim() + ":" + sAttrName;
                sBusAttr =
                    prepareAttribute(
                        sDescription,
                        prmFieldsTable.getInt("EXTLEN"),
                        sRetHashTable,
                        sKey);
                sTempBod.insertAttribute(sBusAttr);
            }
        }
        // Add sapField as key
        sTempBod.getAttribute(0).setIsKey(true);
        sBusAttr = null;
        String sTempParentObjBoName;
        if (gIDocType == 1) {
            sTempParentObjBoName = prmPrefix + gIDocBoName;
        }
        else {
            sTempParentObjBoName =
                prmPrefix + gLinkedIDoc + "_" + gIDocBoName;
        }
        String sChildSegmentType = new String();
        String sChildSegmentDef = new String();
        long sCwOccmax = 0;
        long sGroup_OCCMAX = 0;
        // Starts at 1 because row 0 is this parent. A row is attached when PARSEG is empty or
        // equals the parent's type, so every root segment after row 0 is included.
        for (int SegmentCount = 1;
            SegmentCount < prmSegmentsTable.getNumRows();
            SegmentCount++) {
            sChildSegmentType = "";
            prmSegmentsTable.setRow(SegmentCount);
            if (prmSegmentsTable
                .getString("PARSEG")
                .equalsIgnoreCase("")
                || prmSegmentsTable
                    .getString("PARSEG")
                    .equalsIgnoreCase(prmSegmentType)) {
                sChildSegmentDef =
                    prmSegmentsTable.getString("SEGMENTDEF");
                String sHlevel =
                    prmSegmentsTable.getString("HLEVEL");
                long sOccmin =
                    Long.parseLong(
                        prmSegmentsTable.getString("OCCMIN"));
                sCwOccmax =
                    Long.parseLong(
                        prmSegmentsTable.getString("OCCMAX"));
                sGroup_OCCMAX =
                    Long.parseLong(
                        prmSegmentsTable.getString("GRP_OCCMAX"));
                String sCardinality = "";
                long sOccmax = 0;
                if (sGroup_OCCMAX == 0) {
                    sOccmax = sCwOccmax;
                }
                else {
                    sOccmax = sGroup_OCCMAX;
                }
                if (sOccmax > 1) {
                    sCardinality = "n";
                }
                else {
                    sCardinality = "1";
                }
                BusObjAttr sChildBusAttr =
                    createChildAttribute(
                        sTempParentObjBoName,
                        sChildSegmentDef,
                        "",
                        sCardinality);
                // The same rule as elsewhere decides the required-key flag: the group flag when a
                // group maximum exists, otherwise MUSTFL.
                if (sGroup_OCCMAX > 0) {
                    if (prmSegmentsTable
                        .getString("GRP_MUSTFL")
                        .equalsIgnoreCase("X")) {
                        sChildBusAttr.setIsRequiredKey(true);
                    }
                    else {
                        sChildBusAttr.setIsRequiredKey(false);
                    }
                }
                else {
                    if (prmSegmentsTable
                        .getString("MUSTFL")
                        .equalsIgnoreCase("X")) {
                        sChildBusAttr.setIsRequiredKey(true);
                    }
                    else {
                        sChildBusAttr.setIsRequiredKey(false);
                    }
                }
                sTempBod.insertAttribute(sChildBusAttr);
            }
        }
        // Returned without verbs; the caller adds Create, Update, Delete and Retrieve with
        // handler-specific app info.
        return sTempBod;
    }

    /**
     * Makes attribute names unique within one object. The lowercased name maps to how many repeats
     * have been seen. The first "Date" stores date→0. The second finds 0, becomes "Date1", sets
     * date→1 and also stores date1→0. The third becomes "Date2". A later field literally named
     * "Date1" would then become "Date11".
     */
    private static BusObjAttr prepareAttribute(
        String prmDescription,
        int prmLength,
        Hashtable prmRetHashTable,
        String prmSapField)
        throws Exception {
        odkUtil.trace(1, 9000, 4, "prepareAttribute");
        Integer sNum = new Integer(0);
        BusObjAttr sReturnBusAttr = null;
        String sCheckAttrName = prmDescription.toLowerCase();
        if (prmRetHashTable.containsKey(sCheckAttrName)) {
            Object sObj = prmRetHashTable.get(sCheckAttrName);
            Integer rObj = (Integer) sObj;
            int rNum = (rObj.intValue() + 1);
            prmRetHashTable.remove(sCheckAttrName);
            Integer sNewCount = new Integer(rNum);
            prmRetHashTable.put(sCheckAttrName, sNewCount);
            prmDescription = prmDescription + String.valueOf(rNum);
        }
        // The caller's key becomes the attribute's app text, while the possibly numbered
        // description becomes its name.
        sReturnBusAttr =
            createSimpleAttribute(
                5,
                prmDescription,
                prmLength,
                prmSapField);
        // The final name is also registered, so a later field whose description equals a numbered
        // name gets its own suffix.
        prmRetHashTable.put(prmDescription.toLowerCase(), new Integer(0));
        return sReturnBusAttr;
    }

    /**
     * Reads table EDCIM through RFC_READ_TABLE, filtered to rows whose CIMTYP equals the extension
     * name. It then cuts the IDOCTYP column out of the returned WA text, using the offset and
     * length that FIELDS reports for that column.
     */
    private static String lookForLinkedBasicIdoc() throws Exception {
        odkUtil.trace(1, 9000, 4, "look For Linked Basic Idoc");
        try {
            // Overwrites the shared mTemplate; generateBO fetches its own template after this
            // returns.
            mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
            if (mTemplate == null) {
                throw new Exception(
                    odkUtil.getMsg(4200,
                        6,
                        "RFC_READ_TABLE",
                        "lookForLinkedBasicIdoc"));
            }
        }
        catch (Exception e) {
            throw new Exception(
                odkUtil.getMsg(4200,
                    6,
                    "RFC_READ_TABLE",
                    "lookForLinkedBasicIdoc"));
        }
        mFunction = new JCO.Function(mTemplate);
        JCO.Record importParamRecord =
            mFunction.getImportParameterList();
        importParamRecord.setValue("EDCIM", "QUERY_TABLE");
        JCO.Table optionsTable = mFunction.getTableParameterList()
                .getTable("OPTIONS");
        // RFC_READ_TABLE takes its WHERE clause as rows of OPTIONS; a single row carries the
        // CIMTYP condition.
        optionsTable.appendRow();
        JCO.Record rec = optionsTable;
        // quotes are doubled so the name cannot break out of the literal
        rec.setValue("CIMTYP = '" + String.valueOf(gIDocBoName).replace("'", "''") + "'", "TEXT");
        // The client is released in finally, so it goes back to the manager even when execute
        // throws.
        mClient = mConnMgr.getClient();
        try {
            mClient.execute(mFunction);
        }
        finally {
            mConnMgr.releaseClient(mClient);
        }
        JCO.Table sFieldsTable = mFunction.getTableParameterList()
                .getTable("FIELDS");
        // An empty FIELDS table means the table read returned no column layout, and the lookup
        // fails with a message naming the extension.
        if (sFieldsTable.getNumRows() == 0) {
            throw new Exception(
                odkUtil.getMsg(4237, 6, gIDocBoName));
        }
        int sOffset = 0;
        int sLength = 0;
        String sFieldName = new String();
        // If no column is named IDOCTYP, both bounds stay 0 and the method returns an empty
        // string.
        for (int FiledsCount = 0;
            FiledsCount < sFieldsTable.getNumRows();
            FiledsCount++) {
            sFieldsTable.setRow(FiledsCount);
            sFieldName = sFieldsTable.getString("FIELDNAME");
            if (sFieldName.equalsIgnoreCase("IDOCTYP")) {
                sOffset = sFieldsTable.getInt("OFFSET");
                // sLength holds the end index, offset plus length; for example, offset 10 and
                // length 30 select characters 10 to 39.
                sLength = (sFieldsTable.getInt("LENGTH")) + sOffset;
                break;
            }
        }
        JCO.Table sDataTable = mFunction.getTableParameterList()
                .getTable("DATA");
        String sWa = sDataTable.getString("WA");
        // Both bounds are clamped to the WA length, so a short row gives a shorter or empty result
        // instead of an index exception; surrounding blanks are trimmed.
        return sWa.substring(
            Math.min(sOffset, sWa.length()),
            Math.min(sLength, sWa.length())).trim();
    }

    // Create an al(wrapper) top level object         
    private static void createParentWrapper(
        String prmPrefix,
        boolean prmRequiredKey,
        String prmLavelRef)
        throws Exception {
        // Builds the wrapper object for the non-extension path. It holds a key attribute, a
        // transaction id, a control record, and a data record pointing at the _cwdata object, plus
        // five verbs. The wrapper is appended to gBoReturnList rather than returned.
        odkUtil.trace(1, 9000, 4, "createParentWrapper");
        BusObjDef sIDocBoDef = null;
        BusObjAttr sAttribute = null;
        Vector listOfVerbs = null;
        String sTLObjName = null;
        try {
            String sIDocBoAppInfo = "";
            // App info is uppercased, for example "B,Ext=E" for an extension, while the object
            // name is lowercased before formatting.
            if (gIDocType == 2) {
                sIDocBoAppInfo = gLinkedIDoc.toUpperCase() + ",Ext=" + gIDocBoName.toUpperCase();
                sTLObjName =
                    (prmPrefix + gLinkedIDoc + "_" + gIDocBoName).toLowerCase();
            }
            else {
                sIDocBoAppInfo = gIDocBoName.toUpperCase();
                sTLObjName = (prmPrefix + gIDocBoName).toLowerCase();
            }
            odkUtil.trace(3, 4230, 4, sTLObjName);
            sTLObjName = formatAttr.formatAttributeName(sTLObjName);
            sIDocBoDef = new BusObjDef(sTLObjName);
            sIDocBoDef.setAppInfo(sIDocBoAppInfo);
        }
        catch (BusObjInvalidDefException e1) {
            throw new Exception(
                odkUtil.getMsg(
                    4105,
                    6,
                    sTLObjName,
                    "createParentWrapper",
                    e1.getMessage()));
        }
        String sAttrname = null;
        // sAttrname is updated before each attribute so that a failure message names the attribute
        // being built.
        try {
            sAttrname = "Dummy_key";
            BusObjAttr sDummyKeyAttr =
                createSimpleAttribute(5, sAttrname, 255, "DummyKey");
            // The dummy attribute is the wrapper's key and is inserted first.
            sDummyKeyAttr.setIsKey(true);
            sIDocBoDef.insertAttribute(sDummyKeyAttr);
            sAttrname = "TransactionId";
            // The transaction id attribute is limited to 24 characters.
            BusObjAttr sTIDAttr = createSimpleAttribute(5, sAttrname, 24, "ValreDor TID");
            sIDocBoDef.insertAttribute(sTIDAttr);
            String sChildAppInfo;
            String sChildObjName;
            BusObjAttr pAttr;
            sChildAppInfo = "sap_idoccontrol";
            sAttrname = "Control_record";
            // The control record's type name is the fixed "sap_idoccontrol"; its required flag
            // comes from prmRequiredKey, which generateBO passes as false.
            pAttr = new BusObjAttr(
                        sAttrname,
                        0,
                        sChildAppInfo,
                        false,
                        false,
                        prmRequiredKey, // Required key
                        "",
                        255,
                        "",
                        "1.0.0",
                        "1",
                        "Containment",
                        false,
                        "");
            sIDocBoDef.insertAttribute(pAttr);
            // The data record's type is the formatted wrapper name plus "_cwdata", the suffix that
            // buildTopLevelObject gives its object.
            sChildObjName = sTLObjName + "_cwdata";
            sAttrname = "Data_record";
            // prmLavelRef becomes the data record's app text; generateBO passes an empty string.
            pAttr = new BusObjAttr(
                        sAttrname,
                        0,
                        sChildObjName,
                        false,
                        false,
                        prmRequiredKey, // Required key
                        prmLavelRef,
                        255,
                        "",
                        "1.0.0",
                        "1",
                        "Containment",
                        false,
                        "");
            sIDocBoDef.insertAttribute(pAttr);            
        }
        catch (Exception e1) {
            throw new Exception(
                odkUtil.getMsg(
                    4106,
                    6,
                    sAttrname,
                    "createParentWrapper",
                    e1.getMessage()));
        }        
        //------------Verbs-----------------//
        String sVerb = null;
        try {
            listOfVerbs = new Vector();
            // Create, Update, Delete and Retrieve share one app info string in which MsgType,
            // MsgCode and MsgFunction are empty.
            String sAppInfo = "sap.sapalemodule.VSapALEBOHandler,MsgType="
                + ";MsgCode=" + ";MsgFunction=";
            sVerb = "Create";
            listOfVerbs.add(new BusObjVerb(sVerb, sAppInfo));
            sVerb = "Update";
            listOfVerbs.add(new BusObjVerb(sVerb, sAppInfo));
            sVerb = "Delete";
            listOfVerbs.add(new BusObjVerb(sVerb, sAppInfo));
            sVerb = "Retrieve";
            listOfVerbs.add(new BusObjVerb(sVerb, sAppInfo));
            // This entry lists the other four verb names as its app info rather than naming a
            // handler.
            sVerb = "AleOutboundVerbs";
            listOfVerbs.add(
                new BusObjVerb(sVerb, "Create,Update,Delete,Retrieve"));
            // The wrapper's verb list is replaced with these five verbs, in this order.
            sIDocBoDef.setVerbList(listOfVerbs);
        }
        catch (BusObjInvalidVerbException e2) {
            throw new Exception(
                odkUtil.getMsg(
                    4107,
                    6,
                    sVerb,
                    "createParentWrapper",
                    e2.getMessage()));
        }
        try {
            // Appending happens here, which puts the wrapper ahead of the _cwdata object that
            // generateBO adds after this returns.
            gBoReturnList.add(sIDocBoDef);
        }
        catch (Exception e3) {
            throw new Exception(
                odkUtil.getMsg(
                    4102,
                    6,
                    "createParentWrapper",
                    e3.getMessage()));
        }
    }
}

package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjNoSuchVerbException;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.borgen.exceptions.CwBogenIOException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * This is the SAPBapiBoGen class. This class provides methods for generating the business
 * objects from the BAPI/RFC functions. The main method is <code>generateBO()</code>, which
 * composes the other methods.
 *
 */
public class SAPBapiBoGen {
    public static final String copyrights = "Licensed Material - Property of IBM IBM(R) "
            + "WebSphere(R) Business Integration Adapters, 5724-D17. (C) Copyright IBM Corp. "
            + "1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with "
            + "IBM Corp.";

    /**
     * generateBO sets fname and verbname before buildTopLevelObject reads them. Every field here
     * is static, so all instances and calls share this state.
     */
    private static String fname = null; //name of the selected function
    private static String verbname = null; //verb name
    private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();

    //tells us whether the business object is generated for the server support or not
    private static boolean serversupport = false;
    public static ODKUtility odkUtil = null;
    private static SAPConnectionManager mConnMgr = null;
    private static JCO.Client mClient = null;

    private static IRepository mRepository = null;
    private static IFunctionTemplate mTemplate; //used to retrieve metadata
    /**
     * Keyed by lower-case object name. Entries persist across generateBO calls.
     */
    private static Hashtable gBoList = new Hashtable(); //generated BOs by name
    /**
     * Refers to the caller's Vector, so objects are added to it directly. The top-level object
     * comes first, then the children.
     */
    private static Vector gBoReturnList = null; //this list is used to return the generated BO.

    /**
     * generateBO depends on odkUtil, mConnMgr and mRepository set here, so an instance must be
     * constructed first. Each new instance rebinds them for all callers.
     */
    public SAPBapiBoGen(SAPConnectionManager connMgr) {
    	odkUtil = ODKUtility.getODKUtility();
        mConnMgr = connMgr;
        mRepository = mConnMgr.getRepository();
    }

    /**
     * This is the main method to generate the BO from a BAPI/RFC function.
     *
     * @param bapiName - Name of the BAPI/RFC
     * @param verbName - Name of the verb
     * @param funcPrefix - Prefix of the business object names
     * @param bo - List the generated business objects are added to
     * @param filterBySpecificProperty - Boolean value to help keep track of whether
     * the BO is being created with the BO specific property tag or not.
     * @param agentProperties - List of agent properties for filtering.
     * @param serverSupport - "Yes" if the business object is generated for the server support.
     * @param idocFlag - "Yes" to name the attributes after the field names instead of their descriptions
     * @return Integer - 1 for success
     * @throws Exception
     */
    public static int generateBO(String bapiName, String verbName, String funcPrefix,
        Vector bo, boolean filterBySpecificProperty, AgentProperty[] agentProperties,
        String serverSupport, String idocFlag) throws Exception {
        odkUtil.trace(1, 9000, 4, "generateBO in bapi/rfc");
        gBoReturnList = bo;
        IFunctionTemplate mFuncTemplate = null;
        fname = bapiName;
        verbname = verbName;
        Hashtable idocParamStructureTypeList = new Hashtable();

        // Look up the interface of the function to map each parameter to its structure type
        mTemplate = mRepository.getFunctionTemplate("RFC_GET_FUNCTION_INTERFACE");
        // mTemplate is shared, and getInternalLength replaces it later.
        JCO.Function rfcMetaData = new JCO.Function(mTemplate);

        // Fill the import params of the function
        JCO.ParameterList importParams = new JCO.ParameterList();
        // Function names are passed as a 30-character field.
        importParams.appendValue("FUNCNAME", JCO.TYPE_CHAR, 30, fname);
        rfcMetaData.setImportParameterList(importParams);

        // Call the function
        mClient = null;
        try {
        	mClient = mConnMgr.getClient();
        	mClient.execute(rfcMetaData);
        } catch (Exception e) {
            // The remote failure is reported through message 4000 with the function name and the
            // cause's text.
            throw new Exception(odkUtil.getMsg(4000, 6, fname, e.getMessage()));
        } finally {
            if (mClient != null) {
                mConnMgr.releaseClient(mClient);
            }
        }

        // Get the tabparams for retrieving the values later
        JCO.Record exportParams = rfcMetaData.getTableParameterList();
        // Each PARAMS row maps a parameter name to its dictionary structure type. prepareAttribute
        // uses this map to look up packed-decimal lengths. If a parameter name repeats, the later
        // row wins.
        JCO.Table table = exportParams.getTable("PARAMS");
        String param;

        for (int row = 0; row < table.getNumRows(); row++) {
            table.setRow(row);
            param = ((JCO.Record) table).getString("TABNAME");

            idocParamStructureTypeList.put(((JCO.Record) table).getString("PARAMETER"), param);
        }

        // This is case-insensitive, and a null serverSupport throws here. It must be set before
        // buildTopLevelObject, which reads serversupport to choose the verb.
        if (serverSupport.equalsIgnoreCase("Yes")) {
            serversupport = true;
        } else {
            serversupport = false;
        }

        try {
            // The lookup is always by the upper-case name. A null template and a lookup failure
            // both end in message 4200, which carries only the function name.
            mFuncTemplate = mRepository.getFunctionTemplate(fname.toUpperCase());

            if (mFuncTemplate == null) {
                //the name of the function is incorrect!
                throw new Exception(odkUtil.getMsg(4200, 6, fname, "generateBO"));
            }
        } catch (Exception e) {
            throw new Exception(odkUtil.getMsg(4200, 6, fname, "generateBO"));
        }

        //conver the function into a business object
        if ((mFuncTemplate.getImportParameterList() == null) && (mFuncTemplate.getExportParameterList() == null) &&
                (mFuncTemplate.getTableParameterList() == null)) {
            //this function has no import and export params and table params
            //it cannot be converted into a business object
            throw new Exception(odkUtil.getMsg(4201, 6, fname));
        }

        BusObjDef boDef = null;

        //build top level business object
        try {
            // The top-level object is built first so it is the first entry in the returned list.
            // Its containment attributes are typed funcPrefix plus the formatted parameter name in
            // lower case, while child objects are named funcPrefix plus the raw parameter name in
            // lower case.
            boDef = buildTopLevelObject(mFuncTemplate, funcPrefix, filterBySpecificProperty,
                    agentProperties, idocFlag, idocParamStructureTypeList);

            //here we have a top level business object
            gBoList.put(boDef.getName(), boDef);
            gBoReturnList.add(boDef);
        } catch (Exception e) {
            throw new Exception(odkUtil.getMsg(4202, 6, e.getMessage()));
        }

        try {
            // CwBogenIOException maps to 4228 and anything else to 4229. The specific catch must
            // stay first.
            buildChildObjects(mFuncTemplate, boDef, funcPrefix, filterBySpecificProperty,
                    agentProperties, idocFlag, idocParamStructureTypeList);
        } catch (CwBogenIOException e) {
            throw new Exception(odkUtil.getMsg(4228, 6, e.getMessage()));
        } catch (Exception e) {
            throw new Exception(odkUtil.getMsg(4229, 6, e.getMessage()));
        }

	odkUtil.trace(1, 9001, 4, "generateBO in bapi/rfc");

        // Always 1. Every failure is reported as an exception.
        return (1);
    }

    /**
     * Builds one child object for each structure import parameter, each structure export parameter
     * and every table parameter, in that order. Within each object, the first field is the key.
     */
    private static void buildChildObjects(IFunctionTemplate mFuncTemplate, BusObjDef boDef,
        String funcPrefix, boolean filterBySpecificProperty, AgentProperty[] agentProperties,
        String idocFlag, Hashtable idocParamStructureTypeList) throws Exception {
        BusObjDef childObject;
        BusObjAttr attr;

        // This hash table will be used as the key for the attributes list in the
        // child business object.Just the attribute name is stored as a key
        Hashtable attrList = new Hashtable();
        String param = "";

        //build the child objects from the import parameter list
        if (mFuncTemplate.getImportParameterList() != null) {
            for (int pLcntr = 0; pLcntr < mFuncTemplate.getImportParameterList().getFieldCount();
                    pLcntr++) {
                if (mFuncTemplate.getImportParameterList().isStructure(pLcntr)) {
                    // The filter reads the first value of the parameter's property and must equal
                    // "Yes", in any case.
                    if (filterBySpecificProperty) {
                        //skip this field unless its boSpecificProperty is "Yes"
                        if (!odkUtil.getBOSpecificProperty(mFuncTemplate.getImportParameterList()
                                                                                .getName(pLcntr))
                                .allValues[0].toString().equalsIgnoreCase("Yes")) {
                            continue;
                        }
                    }

                    String param1 = SAPBapiBoGen.formatAppText(mFuncTemplate.getImportParameterList()
                                                                            .getName(pLcntr),
                            mFuncTemplate.getImportParameterList(), pLcntr);

                    // For example, prefix "sap_" and parameter "ADDRESS" give "sap_address".
                    String strBOname = new StringBuffer().append(funcPrefix)
                                                         .append(mFuncTemplate.getImportParameterList()
                                                                              .getName(pLcntr))
                                                         .toString().toLowerCase();
                    odkUtil.trace(3, 4230, 4, strBOname);
                    childObject = new BusObjDef(strBOname);
                    childObject.setAppInfo(param1);
                    childObject.addDefaultVerbs();

                    // The raw parameter name is the key into the PARAMS map for dictionary length
                    // lookups.
                    param = mFuncTemplate.getImportParameterList().getName(pLcntr);

                    for (int pLcntr1 = 0;
                            pLcntr1 < (mFuncTemplate.getImportParameterList().getMetaData(pLcntr))
                                .getFieldCount(); pLcntr1++) {
                        //prepare object for attribute
                        attr = prepareAttribute(mFuncTemplate.getImportParameterList().getMetaData(
                                    pLcntr), pLcntr1, attrList, "I", idocFlag,
                                idocParamStructureTypeList, param);

                        //insert attribute into hash table
                        attrList.put(attr.getName().toLowerCase(), new Integer(0));

                        // The first field of each structure becomes the child object's key.
                        if (pLcntr1 == 0) {
                            attr.setIsKey(true);
                        }

                        //prepare Attribute List
                        childObject.insertAttribute(attr);
                    }

                    // A later object with the same name replaces this entry in gBoList, but both
                    // are still appended to the returned list.
                    gBoList.put(strBOname, childObject);
                    gBoReturnList.add(childObject);
                    // Clearing restarts the duplicate counters, so a suffix is only added for a
                    // name repeated within the same child object.
                    attrList.clear();
                }
            }
        }

        //build the child objects from the export parameter list
        if (mFuncTemplate.getExportParameterList() != null) {
            for (int pLcntr = 0; pLcntr < mFuncTemplate.getExportParameterList().getFieldCount();
                    pLcntr++) {
                if (mFuncTemplate.getExportParameterList().isStructure(pLcntr)) {
                    if (filterBySpecificProperty) {
                        //skip this field unless its boSpecificProperty is "Yes"
                        //Export Parameters are looked up with a trailing blank
                        if (!odkUtil.getBOSpecificProperty(mFuncTemplate.getExportParameterList()
                                                                                .getName(pLcntr) +
                                " ").allValues[0].toString().equalsIgnoreCase("Yes")) {
                            continue;
                        }
                    }

                    String appTxtExportStructure = SAPBapiBoGen.formatAppText(mFuncTemplate.getExportParameterList()
                                                                                           .getName(pLcntr),
                            mFuncTemplate.getExportParameterList(), pLcntr);

                    String strBOname = new StringBuffer().append(funcPrefix)
                                                         .append(mFuncTemplate.getExportParameterList()
                                                                              .getName(pLcntr))
                                                         .toString().toLowerCase();
                    odkUtil.trace(3, 4230, 4, strBOname);
                    childObject = new BusObjDef(strBOname);
                    childObject.setAppInfo(appTxtExportStructure);
                    childObject.addDefaultVerbs();

                    param = mFuncTemplate.getExportParameterList().getName(pLcntr);

                    for (int pLcntr1 = 0;
                            pLcntr1 < (mFuncTemplate.getExportParameterList().getMetaData(pLcntr))
                                .getFieldCount(); pLcntr1++) {
                        //prepare object for attribute
                        attr = prepareAttribute(mFuncTemplate.getExportParameterList().getMetaData(
                                    pLcntr), pLcntr1, attrList, "E", idocFlag,
                                idocParamStructureTypeList, param);

                        //insert attribute into hash table
                        attrList.put(attr.getName().toLowerCase(), new Integer(0));

                        if (pLcntr1 == 0) {
                            attr.setIsKey(true);
                        }

                        //prepare Attribute List
                        childObject.insertAttribute(attr);
                    }

                    gBoList.put(strBOname, childObject);
                    gBoReturnList.add(childObject);
                    attrList.clear();
                }
            }
        }

        //build the child objects from the table parameter list
        if (mFuncTemplate.getTableParameterList() != null) {
            // Table parameters are not checked with isStructure, so every table parameter that
            // passes the filter becomes a child object.
            for (int pLcntr = 0; pLcntr < mFuncTemplate.getTableParameterList().getFieldCount();
                    pLcntr++) {
                // Unlike export parameters, table parameters are looked up without a trailing
                // blank.
                if (filterBySpecificProperty) {
                    //skip this field unless its boSpecificProperty is "Yes"
                    if (!odkUtil.getBOSpecificProperty(mFuncTemplate.getTableParameterList()
                                                                            .getName(pLcntr))
                            .allValues[0].toString().equalsIgnoreCase("Yes")) {
                        continue;
                    }
                }

                String appTxt = SAPBapiBoGen.formatAppText(mFuncTemplate.getTableParameterList()
                                                                        .getName(pLcntr),
                        mFuncTemplate.getTableParameterList(), pLcntr);
                String strBOname = new StringBuffer().append(funcPrefix)
                                                     .append(mFuncTemplate.getTableParameterList()
                                                                          .getName(pLcntr))
                                                     .toString().toLowerCase();
                odkUtil.trace(3, 4230, 4, strBOname);
                childObject = new BusObjDef(strBOname);
                childObject.setAppInfo(appTxt);
                childObject.addDefaultVerbs();

                param = mFuncTemplate.getTableParameterList().getName(pLcntr);

                for (int pLcntr1 = 0;
                        pLcntr1 < (mFuncTemplate.getTableParameterList().getMetaData(pLcntr))
                            .getFieldCount(); pLcntr1++) {
                    //prepare object for attribute
                    attr = prepareAttribute(mFuncTemplate.getTableParameterList().getMetaData(
                                pLcntr), pLcntr1, attrList, "T", idocFlag,
                            idocParamStructureTypeList, param);

                    //insert attribute name into hash table
                    attrList.put(attr.getName().toLowerCase(), new Integer(0));

                    if (pLcntr1 == 0) {
                        attr.setIsKey(true);
                    }

                    //prepare Attribute List
                    childObject.insertAttribute(attr);
                }

                gBoList.put(strBOname, childObject);
                gBoReturnList.add(childObject);
                attrList.clear();
            }
        }
    }

    /**
     * Builds a simple attribute for one field. It is named after the field name when idocFlag is
     * "Yes", otherwise after the description, with the name used when the description is null or
     * empty. A name that repeats within attrList gets a numeric suffix.
     */
    private static BusObjAttr prepareAttribute(IMetaData fieldsMetaData,
        int pLcntr1, Hashtable attrList, String idocAppTxt, String idocFlag,
        Hashtable idocParamStructureTypeList, String param) throws Exception {
        int internalLength = 0;
        String attrName = "";
        String appText = "";

        if (idocFlag.equalsIgnoreCase("Yes")) {
            attrName = formatAttr.formatAttributeName(fieldsMetaData.getName(pLcntr1));
        } else {
            // use the description of the field as attribute
            String tempStr = fieldsMetaData.getDescription(pLcntr1);

            if ((tempStr == null) || tempStr.equalsIgnoreCase("")) {
                //just in case something goes wrong...
                tempStr = fieldsMetaData.getName(pLcntr1);
                odkUtil.trace(5, 4244, 1, tempStr);
            }

            attrName = formatAttr.formatAttributeName(tempStr);
        }

        // Duplicates are detected case-insensitively through lower-case keys, but the suffix is
        // appended to the name in its original case.
        String cAttrName = attrName.toLowerCase();

        //check whether this attribute occurs before - if so change its name
        if (attrList.containsKey(cAttrName)) {
            //get the count
            int cnt = ((Integer)attrList.get(cAttrName)).intValue();
            cnt++;
            attrList.remove(cAttrName);
            attrList.put(cAttrName, new Integer(cnt));
            attrName = new StringBuffer().append(attrName).append(String.valueOf(cnt)).toString();
        }

        //find maxLength
        if (fieldsMetaData.getLength(pLcntr1) <= 0) {
            internalLength = 255;
        } else {
            internalLength = fieldsMetaData.getLength(pLcntr1);
        }

        String tabname = "";

        // Null when the parameter was not among the PARAMS rows, and then the dictionary lookup
        // below is skipped.
        tabname = (String)idocParamStructureTypeList.get(param);

        // If it's a packed decimal, the display length can be more than its internal length.
        // Get the internal length from the ABAP dictionary.
        if (fieldsMetaData.getTypeAsString(pLcntr1).equalsIgnoreCase("BCD")) {
            if (tabname != null) {
                internalLength = getInternalLength(fieldsMetaData, pLcntr1, tabname);
            }
        }

        //BCD -> the length is set to twice the field length minus one
        if (fieldsMetaData.getTypeAsString(pLcntr1).equalsIgnoreCase("BCD")) {
            int tempLength;

            if (fieldsMetaData.getLength(pLcntr1) <= 0) {
                tempLength = 255;
            } else {
                tempLength = fieldsMetaData.getLength(pLcntr1);
            }

            // This replaces any length found above. For example, a field length of 8 gives 2 * 8 -
            // 1 = 15, and a length of zero or less gives 2 * 255 - 1 = 509.
            internalLength = 2 * tempLength - 1;
        }

        // Set AppText
        appText = formatAppText(fieldsMetaData.getName(pLcntr1), idocAppTxt);

        return createSimpleAttribute(5, attrName, internalLength,
            appText, fieldsMetaData.getName(pLcntr1));
    }

    /**
     * Builds the containment attribute that links the top-level object to a child object.
     * Cardinality is "1" for a structure and "n" for a table, and the max length is 255.
     */
    private static BusObjAttr prepareChildAttribute(IMetaData fieldsMetaData,
        int pLcntr1, String funcPrefix) throws Exception {
        int internalLength = 255;
        BusObjAttr attr = null;
        String attrName = "";
        String attrAppText = "";
        String attrDataType = null;


        attrName = formatAttr.formatAttributeName(fieldsMetaData.getName(pLcntr1));

        String strBOname = new StringBuffer().append(funcPrefix).append(attrName).toString()
                                             .toLowerCase();

        attrAppText = SAPBapiBoGen.formatAppText(fieldsMetaData.getName(pLcntr1), fieldsMetaData,
                pLcntr1);

        if (fieldsMetaData.isStructure(pLcntr1)) {
            attrDataType = "1";
        }

        // Checked after isStructure, so a field reporting both is treated as a table.
        if (fieldsMetaData.isTable(pLcntr1)) {
            attrDataType = "n";
        }

        try {
            // The attribute's name and type are both the child object name.
            attr = new BusObjAttr(strBOname, 0, strBOname, false, // keys etc.
                    false, false, attrAppText, internalLength, "", // default values....
                    "1.0.0", attrDataType, "Containment", false, "");
        } catch (Exception e) {
            throw new Exception(odkUtil.getMsg(4106, 6, strBOname, "prepareChildAttribute", e.getMessage()));
        }

        return attr;
    }

    /**
     * For a parameter "ADDRESS", export gives ":EADDRESS", import gives "IADDRESS:" and table
     * gives "IADDRESS:EADDRESS". Later checks override earlier ones, so table wins over import and
     * import over export. If none match, the result is "".
     */
    private static String formatAppText(String param, IMetaData paramMetaData,
        int paramIndex) {
        String appText = new String("");
        String paramNameTemp = new String();
        paramNameTemp = param;
        paramNameTemp.trim();

        if (paramMetaData.isExport(paramIndex)) {
            appText = new StringBuffer().append(":E").append(paramNameTemp).toString();
        }

        if (paramMetaData.isImport(paramIndex)) {
            appText = new StringBuffer().append("I").append(paramNameTemp).append(":").toString();
        }

        //table parameters are both import and export
        if (paramMetaData.isTable(paramIndex)) {
            appText = new StringBuffer().append("I").append(paramNameTemp).append(":").append("E")
                                        .append(paramNameTemp).toString();
        }

        return appText;
    }

    /**
     * Same format as the overload above, chosen by the marker instead of metadata. Callers in this
     * class pass the literals "I", "E" and "T", and any other value gives "".
     */
    private static String formatAppText(String param, String idocAppTxt) {
        String appText = new String("");
        String paramNameTemp = new String();
        paramNameTemp = param;
        paramNameTemp.trim();

        if (idocAppTxt == "E") {
            //export parameter
            appText = new StringBuffer().append(":E").append(paramNameTemp).toString();
        }

        if (idocAppTxt == "I") {
            //import parameter
            appText = new StringBuffer().append("I").append(paramNameTemp).append(":").toString();
        }

        // table parameter
        if (idocAppTxt == "T") {
            appText = new StringBuffer().append("I").append(paramNameTemp).append(":").append("E")
                                        .append(paramNameTemp).toString();
        }

        return appText;
    }


    /**
     * This function builds the top level business object. The function call itself is
     * converted into a BusObj with the same name as the function name. A function will
     * have the default verbs plus the given verb.
     *
     * @param mFuncTemplate
     * @param funcPrefix
     * @param filterBySpecificProperty
     * @param agentProperties
     * @param idocFlag
     * @param structureTypes
     * @return BusObjDef
     * @throws Exception
     */
    private static BusObjDef buildTopLevelObject(IFunctionTemplate mFuncTemplate,
        String funcPrefix, boolean filterBySpecificProperty, AgentProperty[] agentProperties,
        String idocFlag, Hashtable structureTypes) throws Exception {
        odkUtil.trace(1, 9000, 4, "buildTopLevelObject");

        BusObjDef boDef = null;

        // This hash table will be used as the key for the attributes list in the
        // top BO.Just the attribute name is stored as a key
        Hashtable attrList = new Hashtable();
        BusObjAttr attr = null;
        String strBOname = "";
        boolean hasAtleastOneAttr = false;
        // Works on a copy so that the name trimming below does not change the static fname.
        String fName = new String(fname);

        //Remove leading / from function name when trying to create bo name
        if (fName.indexOf("/") == 0) { //means / in first position
            fName = fName.replace('/', '_');

            if (fName.startsWith("_")) {
                fName = fName.substring(1, fName.length());
            }
        }

        strBOname = new StringBuffer().append(funcPrefix).append(fName).toString().toLowerCase();

        odkUtil.trace(3, 4230, 4, strBOname);

        boDef = new BusObjDef(strBOname);

        //here we have the top level object to handle the top level function
        //the top level object will have the simple import and export parameters
        //as attributes, plus child attributes for the structures and tables
        //now for the simple attributes from the import parameter list
        String param = "";

        // Simple import attributes come first, then simple export attributes, then containment
        // attributes for import structures, export structures and tables.
        if (mFuncTemplate.getImportParameterList() != null) {
            for (int pLcntr = 0; pLcntr < mFuncTemplate.getImportParameterList().getFieldCount();
                    pLcntr++) {
                param = mFuncTemplate.getImportParameterList().getName(pLcntr);

                if (!(mFuncTemplate.getImportParameterList().isStructure(pLcntr))) {
                    if (filterBySpecificProperty) {
                        //skip this field unless its boSpecificProperty is "Yes"
                        if (!odkUtil.getBOSpecificProperty(mFuncTemplate.getImportParameterList()
                                                                                .getName(pLcntr))
                                .allValues[0].toString().equalsIgnoreCase("Yes")) {
                            continue;
                        }
                    }

                    hasAtleastOneAttr = true;
                    attr = prepareAttribute(mFuncTemplate.getImportParameterList(), pLcntr,
                            attrList, "I", idocFlag, structureTypes, param);
                    // The counters span both import and export simple attributes, so an export
                    // field with the same name as an import field gets a suffix.
                    attrList.put(attr.getName().toLowerCase(), new Integer(0));

                    boDef.insertAttribute(attr);
                }
            }
        }

        //now for the simple attributes from the export parameter list
        if (mFuncTemplate.getExportParameterList() != null) {
            for (int pLcntr = 0; pLcntr < mFuncTemplate.getExportParameterList().getFieldCount();
                    pLcntr++) {
                param = mFuncTemplate.getExportParameterList().getName(pLcntr);

                if (!(mFuncTemplate.getExportParameterList().isStructure(pLcntr))) {
                    if (filterBySpecificProperty) {
                        //skip this field unless its boSpecificProperty is "Yes"
                        if (!odkUtil.getBOSpecificProperty(mFuncTemplate.getExportParameterList()
                                                                                .getName(pLcntr) +
                                " ").allValues[0].toString().equalsIgnoreCase("Yes")) {
                            continue;
                        }
                    }

                    hasAtleastOneAttr = true;
                    attr = prepareAttribute(mFuncTemplate.getExportParameterList(), pLcntr,
                            attrList, "E", idocFlag, structureTypes, param);
                    attrList.put(attr.getName().toLowerCase(), new Integer(0));

                    boDef.insertAttribute(attr);
                }
            }
        }

        // now for the child attribute from the import parameter list
        if (mFuncTemplate.getImportParameterList() != null) {
            for (int pLcntr = 0; pLcntr < mFuncTemplate.getImportParameterList().getFieldCount();
                    pLcntr++) {
                if (mFuncTemplate.getImportParameterList().isStructure(pLcntr)) {
                    if (filterBySpecificProperty) {
                        //skip this field unless its boSpecificProperty is "Yes"
                        if (!odkUtil.getBOSpecificProperty(mFuncTemplate.getImportParameterList()
                                                                                .getName(pLcntr))
                                .allValues[0].toString().equalsIgnoreCase("Yes")) {
                            continue;
                        }
                    }

                    attr = prepareChildAttribute(mFuncTemplate.getImportParameterList(), pLcntr,
                            funcPrefix);
                    boDef.insertAttribute(attr);
                }
            }
        }

        // now for the child attribute from the export parameter list
        if (mFuncTemplate.getExportParameterList() != null) {
            for (int pLcntr = 0; pLcntr < mFuncTemplate.getExportParameterList().getFieldCount();
                    pLcntr++) {
                if (mFuncTemplate.getExportParameterList().isStructure(pLcntr)) {
                    if (filterBySpecificProperty) {
                        //skip this field unless its boSpecificProperty is "Yes"
                        if (!odkUtil.getBOSpecificProperty(mFuncTemplate.getExportParameterList()
                                                                                .getName(pLcntr) +
                                " ").allValues[0].toString().equalsIgnoreCase("Yes")) {
                            continue;
                        }
                    }

                    attr = prepareChildAttribute(mFuncTemplate.getExportParameterList(), pLcntr,
                            funcPrefix);
                    boDef.insertAttribute(attr);
                }
            }
        }

        // now for the child attribute from the table parameter list
        if (mFuncTemplate.getTableParameterList() != null) {
            for (int pLcntr = 0; pLcntr < mFuncTemplate.getTableParameterList().getFieldCount();
                    pLcntr++) {
                if (filterBySpecificProperty) {
                    //skip this field unless its boSpecificProperty is "Yes"
                    if (!odkUtil.getBOSpecificProperty(mFuncTemplate.getTableParameterList()
                                                                            .getName(pLcntr))
                            .allValues[0].toString().equalsIgnoreCase("Yes")) {
                        continue;
                    }
                }

                attr = prepareChildAttribute(mFuncTemplate.getTableParameterList(), pLcntr,
                        funcPrefix);
                boDef.insertAttribute(attr);
            }
        }

        // If no simple attributes found insert dummy attribute
        if (hasAtleastOneAttr == false) {
            try {
                attr = new BusObjAttr("Dummy_key", 5);
            } catch (Exception e) {
                throw new Exception(odkUtil.getMsg(4106, 6, "Dummy_key", "buildTopLevelObject", e.getMessage()));
            }

            attr.setMaxLength(255);
            attr.setAppText("Dummy_key");
            // Inserted at index 0, so Dummy_key becomes the key below, and the list is never empty
            // when the first attribute is read.
            boDef.insertAttribute(attr, 0);
        }

        ((BusObjAttr) boDef.getAttributeList().get(0)).setIsKey(true);

        // For example, "ABC_FUNC" gives "bapi.client.Abc_func".
        String appInfoClient = new StringBuffer().append("bapi.client.")
                                                 .append(convertUpperLowerCases(fName)).toString();

        // Default verbs are added first so that the lookup below can find the given verb among
        // them.
        boDef.addDefaultVerbs();

        //all the business object have the default verbs plus the given verb
        if (serversupport) {
            // For example, "bapi.server.Abc_func;Collab=". In this branch the verbName argument is
            // not used.
            String appInfoServer = new StringBuffer().append("bapi.server.")
                                                     .append(convertUpperLowerCases(fName))
                                                     .append(";Collab=").toString();
            boDef.insertVerb("Server", appInfoServer);
        } else {
            try {
                // For example, "create" is looked up as "Create". An empty verbname throws
                // StringIndexOutOfBoundsException, which is not caught here.
                String initialLetterUC = verbname.substring(0, 1).toUpperCase();
                String remainderLC = verbname.substring(1).toLowerCase();
                boDef.getVerb(new StringBuffer().append(initialLetterUC).append(remainderLC)
                                                .toString()).setAppInfo(appInfoClient);
            } catch (BusObjNoSuchVerbException e) {
                // When no default verb matches, the verb is inserted under the name as given, not
                // the capitalised one.
                boDef.insertVerb(verbname, appInfoClient);
            }
        }

        return boDef;
    }


    /**
     * For example, "ABC_FUNC" gives "Abc_func" and "123_FUNC" gives "Rfm_123_func". An empty
     * string throws ArrayIndexOutOfBoundsException.
     */
    private static String convertUpperLowerCases(String str) {
        str = str.toLowerCase();
        char[] chArray = str.toCharArray();
        chArray[0] = Character.toUpperCase(chArray[0]);
        str = String.copyValueOf(chArray);

        // If the name starts with some number, then append the string with "Rfm_"
        if (Character.isDigit(str.charAt(0))) {
            str = new StringBuffer().append("Rfm_").append(str).toString();
        }

        return str;
    }


    /**
     * Creates a simple attribute with the given type, name, maximum length
     * and application text.
     */
    private static BusObjAttr createSimpleAttribute(int type, String name,
        int maxLength, String appText, String originalParamName)
        throws Exception {
        BusObjAttr attr = null;

        try {
            attr = new BusObjAttr(name, type);
            attr.setMaxLength(maxLength);
            attr.setAppText(appText);
        } catch (Exception e) {
            throw new Exception(odkUtil.getMsg(4106, 6, name, "createSimpleAttribute", e.getMessage()));
        }

        return attr;
    }

    /**
     * Asks the ABAP dictionary for the length of a field within the structure type. If the call
     * fails, it returns 255.
     */
    public static int getInternalLength(IMetaData iRecordMetaData, int i, String structType)
        throws Exception {
        int internalLength = 0;
        String fieldName = iRecordMetaData.getName(i);
        String fieldType = "";

        String tabName = structType;

        // This overwrites the shared mTemplate that generateBO also uses.
        mTemplate = mRepository.getFunctionTemplate("DDIF_FIELDINFO_GET"); //field info from the ABAP dictionary

        JCO.Function func1 = new JCO.Function(mTemplate);

        // Fill the import params of the function
        JCO.ParameterList importParams = new JCO.ParameterList();
        importParams.appendValue("TABNAME", JCO.TYPE_CHAR, 30, tabName);
        importParams.appendValue("FIELDNAME", JCO.TYPE_CHAR, 30, fieldName);
        func1.setImportParameterList(importParams);


        // Call the function
        mClient = null;
        try {
        	mClient = mConnMgr.getClient();
        	mClient.execute(func1);
        } catch (Exception e) {
        	//the field info could not be fetched:
        	//set the internal Length to maximum
			internalLength = 255;
			return internalLength;
        } finally {
            if (mClient != null) {
                mConnMgr.releaseClient(mClient);
            }
        }

        JCO.Record exportParamStructure = func1.getTableParameterList();
        JCO.Table table = exportParamStructure.getTable("DFIES_TAB");
        // Reads LENG from the row the table is currently positioned on.
        fieldType = ((JCO.Record) table).getString("LENG");


        // LENG must be plain digits, and leading zeros parse fine, so "000008" gives 8. Any other
        // text throws NumberFormatException to the caller.
        internalLength = new Integer(fieldType).intValue();


        return internalLength;
    }
}

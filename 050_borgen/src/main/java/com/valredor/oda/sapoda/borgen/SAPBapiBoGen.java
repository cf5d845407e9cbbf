/*
 * Builds business object definitions for one SAP remote function. It reads the function's
 * interface and its parameter-to-DDIC-table mapping through RFC calls, then builds a top-level
 * definition from the scalar parameters plus one reference attribute per structure or table
 * parameter. After that it builds one child definition for each of those parameters. All working
 * state is held in static fields: the constructor sets the repository, connection manager and
 * utility, and generateBO sets the function name, verb, object type and record-set keys, so the
 * constructor must run before generateBO and every call overwrites the state left by the previous
 * one. Definitions go into gBoList and the caller's Vector, and the record-set key ASI built along
 * the way can be read afterwards through getASI4ResultBO.
 */
package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjNoSuchVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.borgen.exceptions.CwBogenIOException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Hashtable;
import java.util.Vector;

public class SAPBapiBoGen
{
    public static final String copyrights =
        "Licensed Material - Property of Acme " +
        "Acme(R) WebSphere(R) Business Integration Adapters, 5724-D17. " +
        "(C) Copyright Acme Corp. 1997, 2003 - All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or " +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    /**
     * Function name of the current generateBO call; buildTopLevelObject uses it for the BO name
     * and the verb ASI, and the record-set checks compare the keys against it.
     */
    private static String                   fname       = null;
    /**
     * Verb of the current call; buildTopLevelObject gives this verb the upper-cased function name
     * as its app info unless server or record-set support is on.
     */
    private static String                   verbname    = null;
    /**
     * Shared formatter that turns a field name or description into the attribute name used by
     * prepareAttribute.
     */
    private static SAPFormatAttribute       formatAttr  = new SAPFormatAttribute();
    /**
     * Set from the "Yes"/other flag in generateBO; when true the top-level definition gets a
     * "Server" verb instead of the function-name verb info.
     */
    private static boolean                  serversupport = false;
    /**
     * Assigned only by the constructor, and generateBO traces through it before anything else, so
     * a SAPBapiBoGen must be constructed before generateBO is called.
     */
    public static ODKUtility                odkUtil = null;
    /**
     * Connection manager that hands out and takes back the JCO client for each RFC execution.
     */
    private static SAPConnectionManager     mConnMgr = null;
    /**
     * Last client borrowed from the connection manager; it is released in a finally block right
     * after each execute.
     */
    private static JCO.Client               mClient = null;
    /**
     * Repository taken once from the connection manager in the constructor and used for every
     * function template lookup.
     */
    private static IRepository              mRepository = null;
    /**
     * Holds the template of the target function after generateBO's lookup; buildChildObjects takes
     * it as a parameter of the same name.
     */
    private static IFunctionTemplate        mTemplate;
    /**
     * Definitions keyed by BO name; only put is called, so entries from earlier calls stay and a
     * later definition with the same name replaces the earlier one.
     */
    private static Hashtable                gBoList = new Hashtable();
    /**
     * Field name to output-length string for one DDIC table; buildDDIFHash replaces it before each
     * child parameter's fields are prepared.
     */
    private static Hashtable                ddifHash = new Hashtable();

    private static Vector                   gBoReturnList    = null;
    /**
     * True only for object type 2; every record-set branch in the builders tests this before
     * touching queryKey or resultKey.
     */
    private static boolean                  rsSupport=false;
    /**
     * Record-set key strings from the caller; they are matched against function, DDIC table and
     * field names with startsWith, indexOf and endsWith.
     */
    private static String                   queryKey=null;
    private static String                   resultKey=null;
    /**
     * Built as "FK=BAPI_Query:" plus an attribute or child name, with ":" and the name of each
     * matched query field appended afterwards.
     */
    private static String                   asi4FKeyAttr=null; // holds FK=BAPI_Query:attrName1:attrName2...for results
                                                               // when the results are the same as the query FK
    
    private static String                   asi4ResultBO=null; // holds the key ASI of the result BO
    
    /**
     * 0, 1 or 2; picks the BO name suffix (none, "_txn" or "_rs") used for the top-level name, the
     * child names and the child reference attributes alike.
     */
    private static int                      currentTLOtype=0;
    
    /**
     * Fetches the repository once and stores the connection manager and utility in the static
     * fields that all static methods depend on.
     */
    public SAPBapiBoGen (SAPConnectionManager connMgr) 
    {
        odkUtil = ODKUtility.getODKUtility();
        mConnMgr = connMgr;
        mRepository = mConnMgr.getRepository();
        return;
    }


    //===================================================================
    //  public static int generateBO (String, String, String, Vector, boolean, AgentProperty[],
    //                                String, String, String, String, int);
    //
    //  Description: Generates a Business Object Definition
    //  Returns:     1 if successful
    //  Throws:      Exceptions are thrown back to the calling function
    //===================================================================
    //

    public static int generateBO(String   functionName, 
                                 String   verb, 
                                 String   busObjName, 
                                 Vector   gBoReturnList, 
                                 boolean  filterByProperty, 
                                 AgentProperty[] propertys,
                                 String   serverSupportFlag,
                                 String   rawNameFlag,
                                 String   queryKey,
                                 String   resultKey,
                                 int      tlotype) 
            throws Exception
    {
        odkUtil.trace(1, 9000, 4, "generateBO in bapi/rfc");
        // The parameter shadows the static field, so the caller's Vector is stored there;
        // buildChildObjects appends each child definition to this same Vector.
        SAPBapiBoGen.gBoReturnList = gBoReturnList;

        BusObjDef topLevelBusObjDef = null;
        BusObjDef childBusObjDef    = null;

        fname = functionName;
        verbname = verb;
        JCO.Function mFunction = null;
        Hashtable    paramTabNames = new Hashtable();
        String       tabName = "";
        String       paramName = "";
        
        //
        // Retrieve the names of structures and tables being
        // passed (IMPORT, EXPORT or TABLE parameters)
        //
        mTemplate = mRepository.getFunctionTemplate("RFC_GET_FUNCTION_INTERFACE");
        // The template of RFC_GET_FUNCTION_INTERFACE goes into the shared mTemplate, which is
        // overwritten further down by the target function's own template.
        mFunction = new JCO.Function(mTemplate);
        // The function name is passed as given here, while the template lookup further down
        // upper-cases it.
        mFunction.getImportParameterList().setValue(fname, "FUNCNAME");

        // Execute RFC

        try
        {
            // The client is released in finally so it goes back even if execute throws; any
            // failure, including getting the client, becomes message 4000 with the function name.
            mClient = mConnMgr.getClient();
            try
            {
                mClient.execute(mFunction);
            }
            finally
            {
                mConnMgr.releaseClient(mClient);
            }
        }
        catch (Exception e)
        {
            throw new Exception(odkUtil.getMsg(4000, 6, fname, e.getMessage()));
        }

        // Each PARAMS row names a parameter and either one of its fields or, with a blank
        // FIELDNAME, the parameter itself. Only the blank rows are kept, so a row with PARAMETER
        // P, TABNAME T and no field name gives P -> T. A repeated parameter keeps the last table
        // seen.
        JCO.Table mParams = mFunction.getTableParameterList().getTable("PARAMS");
        for (int ix = 0; ix < mParams.getNumRows(); ix++) 
        {
            mParams.setRow (ix);
            tabName    = mParams.getString("TABNAME");
            paramName  = mParams.getString("PARAMETER");
            String fieldName = mParams.getString("FIELDNAME");
            
            // Trimming first makes a FIELDNAME of only spaces count as blank.
            fieldName = fieldName.trim();
            if (fieldName.length() == 0) 
            {
                paramTabNames.put(paramName, tabName);
            }
        }

        //
        // Set local serversupport flag
        //
        if (serverSupportFlag.equalsIgnoreCase("Yes"))
            serversupport = true;
        else
            serversupport = false;
        
        // Set TransactionLevelObject type flag: 0 = plain, 1 = transaction (_txn), 2 = record set (_rs)
        
        if (tlotype==1)
            currentTLOtype = 1;
        else if (tlotype==2)
            currentTLOtype = 2;
        else
            currentTLOtype = 0;
        
        // Record set support is enabled for the record set type only
        
        if (tlotype==2)
        {
            // The keys are taken only for record sets. In the other branch both keys and both ASI
            // strings are cleared, so getASI4ResultBO returns null after a non-record-set call,
            // while a record-set call keeps the old ASI strings until the builders overwrite them.
            SAPBapiBoGen.resultKey = resultKey;
            SAPBapiBoGen.queryKey = queryKey;
            rsSupport = true;
        }
        else
        {
            rsSupport = false;
            SAPBapiBoGen.queryKey = null;
            SAPBapiBoGen.resultKey=null;
            asi4FKeyAttr=null;
            asi4ResultBO=null;
        }

        try
        {
            // A null template and any exception from the lookup both end as message 4200, so the
            // cause of a failed lookup is not passed on.
            mTemplate = mRepository.getFunctionTemplate(fname.toUpperCase());
            if (mTemplate == null)
                throw new Exception(odkUtil.getMsg(4200, 6, fname, "generateBO"));
        }
        catch (Exception e)
        {
            throw new Exception(odkUtil.getMsg(4200, 6, fname, "generateBO"));
        }

        // A function with no import, export or table list has nothing to map and is rejected with
        // message 4201.
        if (mTemplate.getImportParameterList() == null &&
            mTemplate.getExportParameterList() == null &&
            mTemplate.getTableParameterList() == null)
            throw new Exception(odkUtil.getMsg(4201, 6, fname));

        //
        // First Level Object
        //

        try
        {
            // The top level is built first because buildChildObjects looks up its child reference
            // attributes to find structures whose ASI was merged to "I...:E...".
            topLevelBusObjDef = buildTopLevelObject(mTemplate, busObjName, filterByProperty, propertys, rawNameFlag, paramTabNames);
            
            //
            // Insert the Business Object Definition into two data structures for easy access while we're
            // building the child structures and for returning it to the caller.
            //
            gBoList.put(topLevelBusObjDef.getName(),topLevelBusObjDef);
            // The top-level definition is the first entry the caller sees; children follow in
            // import, export and table order.
            SAPBapiBoGen.gBoReturnList.add(topLevelBusObjDef);
        }
        catch (Exception e)
        {
            throw new Exception(odkUtil.getMsg(4202, 6, e.getMessage()));
        }

        // Note, BO appinfo is added in buildTopLevelObject()
        // Generate child business object definitions
            try
            {
                // The more specific CwBogenIOException is caught first and reported as 4228; every
                // other failure while building children becomes 4229.
                buildChildObjects(mTemplate, topLevelBusObjDef, busObjName, filterByProperty, propertys, rawNameFlag, paramTabNames);
            }
            catch (CwBogenIOException cwge)
            {
                String errorString=cwge.getMessage();
                throw new Exception(odkUtil.getMsg(4228, 6, errorString));
            }
            catch (Exception e)
            {
                throw new Exception(odkUtil.getMsg(4229, 6, e.getMessage()));
            }
        odkUtil.trace(1, 9001, 4, "generateBO in bapi/rfc");

        // Success is always 1; every failure leaves as an exception.
        return 1;
    }


    //===================================================================
    //  private static void buildChildObjects
    //                                (IFunctionTemplate, BusObjDef, String, boolean,
    //                                 AgentProperty[], String, Hashtable)
    //
    //  Description: Generates the child Business Object Definitions
    //  Returns:     nothing
    //  Throws:      Exceptions are thrown back to the calling function
    //===================================================================
    //

    private static void buildChildObjects(IFunctionTemplate mTemplate, 
                                          BusObjDef topLevelBusObjDef, 
                                          String busObjName, 
                                          boolean filterByProperty, 
                                          AgentProperty[] propertys,
                                          String rawNameFlag,
                                          Hashtable tabNames)
            throws Exception
    {
        BusObjAttr  attr = null;
        BusObjDef   childBusObjDef = null;
        // Lower-cased attribute names already used in the current child, with their duplicate
        // counts; prepareAttribute reads it and it is cleared after each child.
        Hashtable   allFields = new Hashtable();
        String      attrName = "";
        // Set to 1 when an export or table parameter's DDIC type name occurs in queryKey. It stays
        // set across parameters until a field of a matching structure becomes the required key.
        int         keyFound=0;
        int         index = 0;
        int         isAStructureRef=0;
        //
        // Second Level Objects (structures) - process IMPORT parameters first and then EXPORT
        // then TABLES. The ASIs carry an "I" (import) or "E" (export) prefix.
        //
        //Support for RecordSets

        String      structureName=null;
        
        // Import structures are handled first, so when a structure is both imported and exported
        // its child is built here with both ASIs and the export pass skips it.
        if (mTemplate.getImportParameterList() != null)
        {
            for (index=0; index<mTemplate.getImportParameterList().getFieldCount(); index++)
            {
                //===================================================================
                // A structure whose top level attribute has an "Ixxxx:Exxxxx" ASI is
                // both imported and exported; its ASIs get the export part appended here.
                //===================================================================

                boolean usesExportTableMechanism = false;
                // Scalar imports already became top-level attributes; only structures produce
                // children here.
                if (mTemplate.getImportParameterList().isStructure(index))
                {
                    structureName = mTemplate.getImportParameterList().getName(index);
                    // With filtering on, the property named by the raw parameter name must have
                    // "Yes" as its first value; the export pass looks the name up with a trailing
                    // space instead.
                    if (filterByProperty==false || (odkUtil.getBOSpecificProperty(structureName).allValues[0].toString().equalsIgnoreCase("Yes")))
                    {
                        // For an import parameter this is normally "I<name>:" (see formatAppText);
                        // it is computed from the raw name before the name is prefixed.
                        String childBOappinfo = formatAppText(mTemplate.getImportParameterList().getName(index),mTemplate.getImportParameterList(), index);
                        structureName=mTemplate.getImportParameterList().getName(index);
                        // name the child after the prefix and the TLO type
                        if (currentTLOtype == 0)
                        {
                            // Example: prefix "Pre", structure "ABC" and type 2 give "Preabc_rs",
                            // the same name prepareChildAttribute gave the top-level reference
                            // attribute.
                            structureName=busObjName + structureName.toLowerCase();
                        }
                        else if (currentTLOtype == 1)
                        {
                            structureName=busObjName + structureName.toLowerCase() + "_txn";
                        }
                        else if (currentTLOtype == 2)
                        {
                            structureName=busObjName + structureName.toLowerCase() + "_rs";
                        }

                        odkUtil.trace(3, 4230, 4, structureName);
                        childBusObjDef = new BusObjDef(structureName);
                        childBusObjDef.setAppInfo(childBOappinfo);
                        childBusObjDef.addDefaultVerbs();

                        // Child reference attributes come after the scalar attributes or
                        // Dummy_key, which hold position 0, so an index above 0 means the
                        // reference exists.
                        if (topLevelBusObjDef.getAttributeIndex(structureName) > 0)
                        {
                            BusObjAttr exportTable = topLevelBusObjDef.getAttribute(structureName);
                            // handleDuplicateStructures turned the reference ASI into "I<P>:E<P>"
                            // when the same structure is also an export parameter.
                            if (exportTable.getAppText().startsWith("I") && exportTable.getAppText().indexOf(":E") > 0)
                            {
                                usesExportTableMechanism = true;
                            }
                            else
                                usesExportTableMechanism = false;
                        }
                        
                        String paramName = mTemplate.getImportParameterList().getName(index);
                        
                        // The DDIC table mapped to this parameter supplies the output lengths that
                        // prepareAttribute uses for its fields.
                        buildDDIFHash((String)tabNames.get(paramName));

                        for (int ix = 0; ix < mTemplate.getImportParameterList().getMetaData(index).getFieldCount(); ix++)
                        {
                            // Direction "I" gives each field the ASI "I<field>:".
                            attr = prepareAttribute(mTemplate.getImportParameterList().getMetaData(index), ix, allFields, "I", rawNameFlag, tabNames, paramName);
                            
                            // if the structure (table) output from the query is also the input to the query
                            // then we need to add this attribute to the results
                            if (rsSupport==true && resultKey.indexOf(mTemplate.getImportParameterList().getMetaData(index).getName())>0 && 
                                resultKey.endsWith(mTemplate.getImportParameterList().getMetaData(index).getName(ix)))
                            {
                                // A field is a record-set result when resultKey contains the
                                // structure name past its first character and ends with the field
                                // name. Its ASI gets the current foreign-key string in front, e.g.
                                // "FK=BAPI_Query:Q:A" and "IF:" give "FK=BAPI_Query:Q:A;IF:".
                                attr.setAppText(asi4FKeyAttr + ";" + attr.getAppText());
                                // Child result keys record both the child name and the attribute,
                                // e.g. "key=Preabc_rs:Field;".
                                asi4ResultBO="key=" + structureName + ":" + attr.getName() + ";";
                            }

                            if (usesExportTableMechanism)
                            {
                                // The export part is rebuilt from the import ASI: for "IP:",
                                // substring(1, lastIndexOf(":")) is "P", giving "IP:EP"; a field
                                // ASI "IF:" likewise becomes "IF:EF".
                                childBusObjDef.setAppInfo(childBOappinfo +
                                                         "E" + childBOappinfo.substring(1, childBOappinfo.lastIndexOf(":")));
                                attr.setAppText(attr.getAppText() +
                                                "E" + attr.getAppText().substring(1, attr.getAppText().lastIndexOf(":")));
                            }
                            // Storing the final name with count 0 lets prepareAttribute number any
                            // later field of this structure whose name matches.
                            allFields.put(attr.getName().toLowerCase(),new Integer(0));
                            // The first field of every child is its key.
                            if (ix==0)
                            {
                                attr.setIsKey(true);
                            }
                            childBusObjDef.insertAttribute(attr);
                        }

                        // Reset the exported table process
                        
                        usesExportTableMechanism = false;
                        // add the new bo definition
                        gBoList.put(structureName, childBusObjDef);
                        // allFields is cleared after each child, so name numbering restarts in
                        // every structure.
                        gBoReturnList.add(childBusObjDef);
                        
                        // Clear attributes for the next structure
                        allFields.clear();
                    }
                }
            }
        }


        //----------------------------------------------------------------------------
        if  (mTemplate.getExportParameterList() != null)    // check Export Table as well
        {
            // Export structures produce children only if the import pass did not already build
            // them.
            for (index=0; index<mTemplate.getExportParameterList().getFieldCount(); index++)
            {
                if (mTemplate.getExportParameterList().isStructure(index))
                {
                    structureName = mTemplate.getExportParameterList().getName(index);
                    // The property is looked up with a trailing space after the parameter name,
                    // the same lookup buildTopLevelObject uses for exports.
                    if (filterByProperty==false || (odkUtil.getBOSpecificProperty(structureName + " ").allValues[0].toString().equalsIgnoreCase("Yes")))
                    {
                        String childBOappinfo = formatAppText(mTemplate.getExportParameterList().getName(index),mTemplate.getExportParameterList(), index);
                        structureName=mTemplate.getExportParameterList().getName(index);
                        // name the child after the prefix and the TLO type
                        if (currentTLOtype == 0)
                        {
                            structureName=busObjName + structureName.toLowerCase();
                        }
                        else if (currentTLOtype == 1)
                        {
                            structureName=busObjName + structureName.toLowerCase() + "_txn";
                        }
                        else if (currentTLOtype == 2)
                        {
                            structureName=busObjName + structureName.toLowerCase() + "_rs";
                        }
                        
                        // Record-set matching here applies only when queryKey starts with the
                        // current function name; getTabName gives the parameter's DDIC type name,
                        // which must occur past the first character of a key.
                        if (rsSupport==true && queryKey.startsWith(fname))
                        {
                            if (queryKey.indexOf(mTemplate.getExportParameterList().getTabName(index))>0)
                            {
                                // at this point we need to grab the structure that matched on the query key string
                                // since there may be a set of multiple keys
                                keyFound=1;
                                // Starts a new foreign-key string naming this child; the matching
                                // field's name is appended below.
                                asi4FKeyAttr = "FK=BAPI_Query:" + structureName;
                            }
                            else if (resultKey.indexOf(mTemplate.getExportParameterList().getTabName(index))>0)
                            {
                                isAStructureRef=1;
                            }
                        }

                        odkUtil.trace(3, 4230, 4, structureName);
                        // A reference attribute with the merged "I...:E..." ASI means the import
                        // pass already built this child.
                        if (topLevelBusObjDef.getAttributeIndex(structureName) > 0)
                        {
                            BusObjAttr exportTable = topLevelBusObjDef.getAttribute(structureName);
                            // structures passed both ways were built with the import parameters
                            if (exportTable.getAppText().startsWith("I") && exportTable.getAppText().indexOf(":E") > 0)
                            {
                                // Building it again would add a second definition with the same
                                // name to the caller's Vector.
                                continue;
                            }
                            childBusObjDef = new BusObjDef(structureName);
                            //
                            // Use the ASI of the parameter
                            //
                            childBusObjDef.setAppInfo(childBOappinfo);

                            // Add default Verbs to this canonical
                            childBusObjDef.addDefaultVerbs();
                        }
                        String paramName = mTemplate.getExportParameterList().getName(index);

                        // Replaces the length table with the one for this parameter's DDIC table
                        // before its fields are prepared.
                        buildDDIFHash((String)tabNames.get(paramName));
                        for (int ix = 0; ix < mTemplate.getExportParameterList().getMetaData(index).getFieldCount(); ix++)
                        {
                            // Direction "E" gives each field the ASI ":E<field>".
                            attr = prepareAttribute(mTemplate.getExportParameterList().getMetaData(index), ix, allFields, "E", rawNameFlag, tabNames, paramName);

                            // if the structure (table) output from the query is also the input to the query
                            // then we need to add this attribute to the results
                            if (rsSupport==true)
                            {
                                if (keyFound==1)
                                {
                                    if (queryKey.indexOf(mTemplate.getExportParameterList().getMetaData(index).getName())>0 && 
                                        queryKey.endsWith(mTemplate.getExportParameterList().getMetaData(index).getName(ix)))
                                    {
                                        // Only the first field matching the end of queryKey
                                        // becomes the required key; resetting keyFound stops later
                                        // fields from matching. Example: "FK=BAPI_Query:Prex"
                                        // becomes "FK=BAPI_Query:Prex:Field".
                                        attr.setIsRequiredKey(true);
                                        asi4FKeyAttr += ":" + attr.getName();
                                        keyFound=0;
                                    }
                                }
                                else if (resultKey.indexOf(mTemplate.getExportParameterList().getMetaData(index).getName())>0 && 
                                         resultKey.endsWith(mTemplate.getExportParameterList().getMetaData(index).getName(ix)))
                                {
                                    // The result field is checked only while no query field is
                                    // pending, and it takes the foreign-key string built so far as
                                    // the prefix of its ASI.
                                    attr.setAppText(asi4FKeyAttr + ";" + attr.getAppText());
                                    asi4ResultBO="key=" + structureName + ":" + attr.getName() + ";";
                                    isAStructureRef=0;
                                }
                            }
                            
                            allFields.put(attr.getName().toLowerCase(),new Integer(0));
                            // As with imports, the first field is the key.
                            if (ix==0) attr.setIsKey(true);
                            childBusObjDef.insertAttribute(attr);
                        }

                        // Each finished export child is registered and returned, and the name
                        // table is cleared for the next one.
                        gBoList.put(structureName, childBusObjDef);
                        gBoReturnList.add(childBusObjDef);

                        allFields.clear();
                    }
                }
            } // end of one export child definition

        }

        //----------------------------------------------------------------------------
        // process the table parameters
        if  (mTemplate.getTableParameterList() != null)
        {
            // Every table parameter gets a child whether or not it is a structure, and no
            // duplicate check is made against the other passes.
            for (index=0; index<mTemplate.getTableParameterList().getFieldCount(); index++)
            {
                // Table parameters are filtered by their raw name, with no trailing space.
                if (filterByProperty==false || (odkUtil.getBOSpecificProperty(mTemplate.getTableParameterList().getName(index)).allValues[0].toString().equalsIgnoreCase("Yes")))
                {
                    // Table metadata yields "I<T>:E<T>", since the table check in formatAppText
                    // overrides the others.
                    String childBOappinfo = formatAppText(mTemplate.getTableParameterList().getName(index),mTemplate.getTableParameterList(), index);
                    structureName=mTemplate.getTableParameterList().getName(index);
                    // name the child after the prefix and the TLO type
                    if (currentTLOtype == 0)
                    {
                        structureName=busObjName + structureName.toLowerCase();
                    }
                    else if (currentTLOtype == 1)
                    {
                        structureName=busObjName + structureName.toLowerCase() + "_txn";
                    }
                    else if (currentTLOtype == 2)
                    {
                        structureName=busObjName + structureName.toLowerCase() + "_rs";
                    }

                    // Same record-set rules as for export structures: the function must lead
                    // queryKey and the DDIC type name must occur in queryKey or resultKey.
                    if (rsSupport==true && queryKey.startsWith(fname))
                    {
                        if (queryKey.indexOf(mTemplate.getTableParameterList().getTabName(index))>0)
                        {
                            // at this point we need to grab the structure that matched on the query key string
                            // since there may be a set of multiple keys
                            keyFound=1;
                            // Replaces any foreign-key string started earlier; later query fields
                            // are appended to this one.
                            asi4FKeyAttr="FK=BAPI_Query:" + structureName;
                        }
                        else if (resultKey.indexOf(mTemplate.getTableParameterList().getTabName(index))>0)
                        {
                            isAStructureRef=1;
                        }
                    }

                    odkUtil.trace(3, 4230, 4, structureName);
                    // A new definition is created for every table parameter that passes the
                    // filter.
                    childBusObjDef = new BusObjDef(structureName);
                    // Use the ASI of the parameter
                    String childASIstring = childBOappinfo;
                    childBusObjDef.setAppInfo(childASIstring);

                    // Add default Verbs to this canonical
                    childBusObjDef.addDefaultVerbs();                            
                    
                    String paramName = mTemplate.getTableParameterList().getName(index);
                    
                    // Output lengths for the table's fields come from its DDIC table.
                    buildDDIFHash((String)tabNames.get(paramName));
                    for (int ix = 0; ix < mTemplate.getTableParameterList().getMetaData(index).getFieldCount(); ix++)
                    {
                        // Direction "T" gives each field the ASI "I<field>:E<field>".
                        attr = prepareAttribute(mTemplate.getTableParameterList().getMetaData(index), ix, allFields, "T", rawNameFlag, tabNames, paramName);

                        // if the structure (table) output from the query is also the input to the query
                        // then we need to add this attribute to the results
                        if (rsSupport==true)
                        {
                            if (keyFound==1)
                            {
                                if (queryKey.indexOf(mTemplate.getTableParameterList().getMetaData(index).getName())>0 && 
                                    queryKey.endsWith(mTemplate.getTableParameterList().getMetaData(index).getName(ix)))
                                {
                                    // The first field matching the end of queryKey becomes the
                                    // required key and is appended to the foreign-key string; only
                                    // one field per match.
                                    attr.setIsRequiredKey(true);
                                    asi4FKeyAttr+= ":" + attr.getName();
                                    keyFound=0;
                                }
                            }
                            else if (resultKey.indexOf(mTemplate.getTableParameterList().getMetaData(index).getName())>0 && 
                                     resultKey.endsWith(mTemplate.getTableParameterList().getMetaData(index).getName(ix)))
                            {
                                // A result field takes the foreign-key string in front of its ASI
                                // and records "key=<child>:<attr>;" as the result BO key.
                                attr.setAppText(asi4FKeyAttr + ";" + attr.getAppText());
                                asi4ResultBO="key=" + structureName + ":" + attr.getName() + ";";
                                isAStructureRef=0;
                            }
                        }
                        allFields.put(attr.getName().toLowerCase(),new Integer(0));
                        // The first field of each table child is its key.
                        if (ix==0) attr.setIsKey(true);
                        childBusObjDef.insertAttribute(attr);
                    }

                    // Each table child is registered, returned to the caller, and its name table
                    // cleared.
                    gBoList.put(structureName, childBusObjDef);
                    gBoReturnList.add(childBusObjDef);

                    allFields.clear();
                }
            }
        }


    }


    //===================================================================
    //  private static BusObjAttr prepareAttribute
    //                                (IMetaData, int, Hashtable, String, String, Hashtable, String)
    //
    //  Description: Prepare a single primitive attribute
    //  Returns:     BusObjAttr
    //  Throws:      Exceptions are thrown back to the calling function
    //===================================================================
    //

    private static BusObjAttr prepareAttribute(IMetaData          fObjMetaData,    // Parameter metadata
                                               int                index,           // Field index
                                               Hashtable          allFields,       // Hash table containing a list of primitive attributes under one business object
                                               String             direction,       // Parameter direction, "I", "E" or "T"
                                               String             rawNameFlag,     // DDIC name or Raw name?
                                               Hashtable          tabNames,
                                               String             paramName)
            throws Exception
    {
        BusObjAttr          attr = null;
        String              attrName = null;
        Integer             duplicateCount = new Integer(0);
        int                 itemp = 0;
        String              ddicName = null;

        // "Yes" names the attribute after the field name. Otherwise the field description is used,
        // falling back to the field name (trace 4244) when the description is null or empty.
        if (rawNameFlag.equalsIgnoreCase("Yes"))
        {
            attrName = formatAttr.formatAttributeName(fObjMetaData.getName(index));
        }
        else
        {
            // The description may be blank. If so, use the field name.
            //
            String workAttrName = fObjMetaData.getDescription(index);
            if (workAttrName == null || workAttrName.equalsIgnoreCase(""))
            {
                workAttrName = fObjMetaData.getName(index);
                odkUtil.trace(5, 4244, 1, workAttrName);
            }

            // Attribute name. Names are defined using an alias.
            attrName = formatAttr.formatAttributeName(workAttrName); 
        }

        // Duplicates are detected case-insensitively because allFields holds lower-cased names.
        String lcAttrName = attrName.toLowerCase();

        // The stored count says how many copies were already numbered. Example: "Name" stored with
        // 0 is stored again with 1 and this attribute becomes "Name1"; the next copy becomes
        // "Name2".
        if (allFields.containsKey(lcAttrName))
        {
            // Add unique attribute name.
            // 
            itemp = ((Integer)allFields.get(lcAttrName)).intValue();
            allFields.remove(lcAttrName);
            allFields.put(lcAttrName,new Integer(itemp+1));
            attrName += String.valueOf(itemp+1);
        }

        // A metadata length of zero or less falls back to 255.
        int maxLength = fObjMetaData.getLength(index);
            
        // Default max field length is 255
        
        if (maxLength <= 0)
            maxLength = 255;

        // The DDIC table's output length overrides the metadata length. A field missing from
        // ddifHash gets 255, and a non-numeric OUTPUTLEN makes new Integer throw
        // NumberFormatException. Top-level attributes pass an empty table, so they always keep the
        // metadata length.
        String maxLenXml = "";
                 
        // For parameters with a DDIC table, take the output length from DDIF_FIELDINFO_GET
        if ((String)tabNames.get(paramName) != null) 
        {
            maxLenXml = (String)ddifHash.get(fObjMetaData.getName(index));
            if (maxLenXml == null )
                maxLength=255;
            else
                maxLength = new Integer(maxLenXml).intValue();
        }
        
        // The ASI is built from the raw field name and the direction, not from the formatted
        // attribute name.
        return createSimpleAttribute(5,
                                     attrName, 
                                     maxLength, 
                                     formatAppText(fObjMetaData.getName(index), direction), 
                                     fObjMetaData.getName(index));
    }


    //===================================================================
    //  private static BusObjAttr prepareChildAttribute
    //                                (IMetaData, int, String)
    //
    //  Description: Prepare a single non-primitive attribute
    //  Returns:     BusObjAttr
    //  Throws:      Exceptions are thrown back to the calling function
    //===================================================================
    //

    private static BusObjAttr prepareChildAttribute(IMetaData fObjMetaData,   // Parameter list
                                                    int       index,          // Parameter index
                                                    String    busObjName)       // BO name prefix
                  throws Exception
    {
        BusObjAttr          attr = null;
        String              attrName = null;
        String              dataType = null;
        int                 maxLength = 255;

        // Attribute name. Names are defined using an alias.
        attrName = fObjMetaData.getName(index);
        // Same prefix, lower-casing and suffix as buildChildObjects uses for child names, so the
        // reference attribute and the child definition share a name and getAttributeIndex can find
        // it.
        if (currentTLOtype == 0)
        {
            attrName = busObjName + attrName.toLowerCase();
        }
        else if (currentTLOtype == 1)
        {
            attrName = busObjName + attrName.toLowerCase() + "_txn";
        }
        else if (currentTLOtype == 2)
        {
            attrName = busObjName + attrName.toLowerCase() + "_rs";
        }

        // Get ASI for a bapi
        String asi = formatAppText(fObjMetaData.getName(index), fObjMetaData, index);

        // A structure gets cardinality "1" and a table "n"; the table check runs last, so it
        // decides when both hold, and neither leaves the cardinality null.
        if (fObjMetaData.isStructure(index))
        {
            dataType = "1";
        }
        if (fObjMetaData.isTable(index))
        {
            dataType = "n";
        }

        try
        {
            BusObjAttr battr=null;
            // The attribute refers to the child definition by name, with containment and the
            // parameter's ASI; it is never a key.
            return  new BusObjAttr(attrName,             // Name
                                   0,                    // Type
                                   attrName,             // Alias Name 
                                   false,                // Key
                                   false,                // Foreign key
                                   false,                // Required 
                                   asi,                  // Application Text
                                   maxLength,            // Maximum length
                                   "",                   // Default Value
                                   "1.0.0",              // Version 
                                   dataType,             // Cardinality
                                   "Containment",        // Relationship
                                   false,                // Required Key
                                   "");
        }
        catch (Exception e)
        {
            // Construction failures are reported as 4106 with the attribute name.
            throw new Exception(odkUtil.getMsg(4106, 6, attrName, "prepareChildAttribute", e.getMessage()));
        }
    }


    //===================================================================
    //  private static String formatAppText
    //                                (String, IMetaData, int)
    //
    //  Description: Return ASI String
    //===================================================================
    //

    private static String formatAppText(String functionName, IMetaData fObjMetaData, int index)
    {
        // The checks run in the order export, import, table, and a later match replaces an earlier
        // one. So "P" gives ":EP" for an export only, "IP:" for an import, and "IP:EP" for a
        // table; if none match the result is empty.
        String appText = new String("");
        new String();
        // Parameter Name
        String fName = functionName;
        fName.trim();

        if (fObjMetaData.isExport(index))
        {
            appText = new StringBuffer()
                            .append(":E")
                            .append(fName)
                            .toString();
        }
        if (fObjMetaData.isImport(index))
        {
            appText = new StringBuffer()
                            .append("I")
                            .append(fName)
                            .append(":")
                            .toString();
        }

        if (fObjMetaData.isTable(index))
        {
            appText = new StringBuffer()
                            .append("I")
                            .append(fName)
                            .append(":")
                            .append("E")
                            .append(fName)
                            .toString();
        }

        return appText;
    }


    //===================================================================
    //  private static String formatAppText
    //                                (String, String)
    //
    //  Description: Return ASI String
    //===================================================================
    //

    private static String formatAppText(String functionName, String direction)
    {
        // Same ASI shapes keyed by a direction letter: "E" with field F gives ":EF", "I" gives
        // "IF:", "T" gives "IF:EF". Callers pass the literals "I", "E" and "T", which compare
        // equal by reference because string literals are interned.
        String appText = new String("");
        new String();
        // Field Name
        String fName = functionName;
        fName.trim();

        if (direction == "E")
        {
            appText = new StringBuffer()
                            .append(":E")
                            .append(fName)
                            .toString();
        }
        if (direction == "I")
        {
            appText = new StringBuffer()
                            .append("I")
                            .append(fName)
                            .append(":")
                            .toString();
        }

        if (direction == "T")
        {
            appText = new StringBuffer()
                            .append("I")
                            .append(fName)
                            .append(":")
                            .append("E")
                            .append(fName)
                            .toString();
        }

        return appText;
    }


    //===================================================================
    //  private static BusObjDef buildTopLevelObject
    //                                (IFunctionTemplate, String, boolean,
    //                                 AgentProperty[], String, Hashtable)
    //
    //  Description: Generates Top Level Business Object Definitions
    //  Returns:     Business Object definition
    //  Throws:      Exceptions are thrown back to the calling function
    //===================================================================
    //

    private  static BusObjDef buildTopLevelObject(IFunctionTemplate    fObject,    // Function object
                                                  String               rootName, 
                                                  boolean              filterByProperty, 
                                                  AgentProperty[]      propertys,
                                                  String               rawNameFlag,
                                                  Hashtable            tabNames)
               throws Exception
    {
        // The BO name is derived from fname and the type suffix, then attributes are added in a
        // fixed order: scalar imports, scalar exports, import structures, export structures,
        // tables.
        odkUtil.trace(1, 9000, 4, "buildTopLevelObject");

        BusObjDef     busObjDef = null;
        BusObjAttr    attr = null;
        String        attrName = null;
        String        keyName = null;
        Hashtable     allFields = new Hashtable();
        Integer       duplicateCount = new Integer(0);
        int           itemp=0;
        boolean       hasScalarParam=false;
        boolean       keyFound=false;
        boolean       keyResultFound=false;

        // The BO name is the prefix plus the function name
        String canonicalName = new String(fname);

        // A name starting with "/" has every "/" replaced by "_" and one leading "_" removed, e.g.
        // "/NS/FUNC" becomes "NS_FUNC"; other names are kept as is.
        if (fname.indexOf("/")==0)
        {
            canonicalName=canonicalName.replace('/', '_');
            if (canonicalName.startsWith("_"))
            {
                canonicalName=canonicalName.substring(1,canonicalName.length());
            }
        }

        String boName = canonicalName;
        // Example: prefix "Pre", name "NS_FUNC" and type 1 give "Prens_func_txn".
        if (currentTLOtype == 0)
        {
            boName = rootName + boName.toLowerCase();

        }
        else if (currentTLOtype == 1)
        {
            boName = rootName + boName.toLowerCase() + "_txn";

        }
        else if (currentTLOtype == 2)
        {
            boName = rootName + boName.toLowerCase() + "_rs";
        }
        
        odkUtil.trace(3, 4230, 4, boName);

        busObjDef = new BusObjDef(boName);

        // Is there and Input Parameter list?
        if (fObject.getImportParameterList() != null)
        {
            // Scalar imports come first, so when one exists it is the first attribute and becomes
            // the key.
            for (int ix = 0; ix < fObject.getImportParameterList().getFieldCount(); ix++)
            {
                String fieldName = fObject.getImportParameterList().getName(ix);
                if (!fObject.getImportParameterList().isStructure(ix))
                {
                    // With filtering on, the property named by the parameter must have "Yes" as
                    // its first value.
                    if (filterByProperty==false || (odkUtil.getBOSpecificProperty(fObject.getImportParameterList().getName(ix)).allValues[0].toString().equalsIgnoreCase("Yes")))
                    {
                        // There is a non-structure parameter.
                        hasScalarParam=true;
                        if (rsSupport==true)
                        {
                            // A scalar import is the query key when queryKey ends with
                            // "<function>.<field>", and the result key when resultKey ends with it
                            // instead; the query check wins if both do.
                            if (queryKey.endsWith(fname + "." + fieldName))
                            {
                                keyFound=true;
                                keyResultFound=false;
                            }
                            else if (resultKey.endsWith(fname + "." + fieldName))
                            {
                                keyFound=false;
                                keyResultFound=true;
                            }
                        }
                        // An empty tab-name table makes prepareAttribute keep the metadata length
                        // for scalars.
                        attr = prepareAttribute(fObject.getImportParameterList(), ix, allFields, "I", rawNameFlag, new Hashtable(), fieldName);
                        if (rsSupport==true)
                        {
                            if (keyFound)
                            {
                                // The query field becomes a required key and restarts the
                                // foreign-key string as "FK=BAPI_Query:<attr>"; a later query
                                // match on an export or table in buildChildObjects replaces it.
                                attr.setIsRequiredKey(true);
                                asi4FKeyAttr="FK=BAPI_Query:" + attr.getName();
                                keyFound=false;
                            }
                            else if (keyResultFound)
                            {
                                // The result field's ASI gets the foreign-key string as built so
                                // far in front; at top level asi4ResultBO holds only the attribute
                                // name, e.g. "key=Field;".
                                attr.setAppText(asi4FKeyAttr + ";" + attr.getAppText());
                                asi4ResultBO="key=" + attr.getName() + ";";
                                keyResultFound=false;
                            }
                        }
                        allFields.put(attr.getName().toLowerCase(),new Integer(0));
                        busObjDef.insertAttribute(attr);
                    }
                }
            }
        }

        // Read Export parameters
        if  (fObject.getExportParameterList() != null)
        {
            // Scalar exports are added without any record-set matching.
            for (int ix = 0; ix < fObject.getExportParameterList().getFieldCount(); ix++)
            {
                String fieldName = fObject.getExportParameterList().getName(ix);
                if (!fObject.getExportParameterList().isStructure(ix))
                {
                    // The property name carries a trailing space, matching the lookup used for
                    // export structures in buildChildObjects.
                    if (filterByProperty==false || (odkUtil.getBOSpecificProperty(fObject.getExportParameterList().getName(ix) + " ").allValues[0].toString().equalsIgnoreCase("Yes")))
                    {
                        // There is a non-structure parameter.
                        hasScalarParam=true;
                        attr = prepareAttribute(fObject.getExportParameterList(), ix, allFields, "E", rawNameFlag, new Hashtable(), fieldName);
                        allFields.put(attr.getName().toLowerCase(),new Integer(0));
                        busObjDef.insertAttribute(attr);
                    }
                }
            }
        }


        // Read Input parameters whose types are structures
        if  (fObject.getImportParameterList() != null)
        {
            // Import structures become reference attributes after all scalar attributes.
            for (int ix = 0; ix < fObject.getImportParameterList().getFieldCount(); ix++)
            {
                if (fObject.getImportParameterList().isStructure(ix))
                {
                    if (filterByProperty==false || (odkUtil.getBOSpecificProperty(fObject.getImportParameterList().getName(ix)).allValues[0].toString().equalsIgnoreCase("Yes")))
                    {
                        // We found a structure, it becomes a child business object
                        busObjDef.insertAttribute(prepareChildAttribute(fObject.getImportParameterList(), ix, rootName));
                    }
                }
            }
        }

        // Read Export parameters whose types are structures
        if  (fObject.getExportParameterList() != null)
        {
            // An export structure that is also an import finds its reference already present.
            // handleDuplicateStructures then appends "E<P>" to that reference's "I<P>:", giving
            // the "I<P>:E<P>" that buildChildObjects looks for, and no second reference is added.
            for (int ix = 0; ix < fObject.getExportParameterList().getFieldCount(); ix++)
            {
                if (fObject.getExportParameterList().isStructure(ix))
                {
                    if (filterByProperty==false || (odkUtil.getBOSpecificProperty(fObject.getExportParameterList().getName(ix) + " ").allValues[0].toString().equalsIgnoreCase("Yes")))
                    {
                        // We found a structure, it becomes a child business object;
                        // a structure already added as import gets its export ASI merged
                        BusObjAttr attribute = prepareChildAttribute(fObject.getExportParameterList(), ix, rootName);
                        if ( handleDuplicateStructures(busObjDef, attribute.getName(), attribute.getAppText()) == false)
                            busObjDef.insertAttribute(attribute);
                    }
                }
            }
        }


        // Read Export tables
        if  (fObject.getTableParameterList() != null)
        {
            // Every table parameter that passes the filter becomes a reference attribute with
            // cardinality "n".
            for (int ix = 0; ix < fObject.getTableParameterList().getFieldCount(); ix++)
            {
                // Every table parameter becomes a child attribute
                if (filterByProperty==false || (odkUtil.getBOSpecificProperty(fObject.getTableParameterList().getName(ix)).allValues[0].toString().equalsIgnoreCase("Yes")))
                {
                    // Create a dependent business object
                    busObjDef.insertAttribute(prepareChildAttribute(fObject.getTableParameterList(), ix, rootName));
                }
            }
        }

        //
        // Without a non-structure parameter, add a dummy key
        //
        if (hasScalarParam==false)
        {
            // Without a scalar attribute the definition would have no key field, so Dummy_key is
            // put at position 0 with length 255 and ASI "Dummy_key".
            try
            {
                attr = new BusObjAttr("Dummy_key",5);
            }
            catch (Exception e)
            {
                throw new Exception(odkUtil.getMsg(4106, 6, "Dummy_key", "buildTopLevelObject", e.getMessage()));
            }
            attr.setMaxLength(255);
            attr.setAppText("Dummy_key");
            busObjDef.insertAttribute(attr, 0);
        }

        // Position 0 always holds either the first scalar attribute or Dummy_key, so get(0) has an
        // element and a scalar or dummy becomes the key.
        BusObjAttr firstAttribute = (BusObjAttr)busObjDef.getAttributeList().get(0);
        firstAttribute.setIsKey(true);
            
        // Add default Verbs to this canonical
        String appText = null;

        // Default verbs are added first so that the named verb can be found and given its app
        // info.
        busObjDef.addDefaultVerbs();

        // With server support the function name is converted by convertUpperLowerCases, e.g.
        // "NS_FUNC" gives "bapi.server.Ns_func;Collab=". For record sets without server support no
        // verb info is set.
        if (serversupport)
        {
            busObjDef.insertVerb("Server", "bapi.server." + convertUpperLowerCases(canonicalName) + ";Collab=");
        }
        else if (rsSupport==false)
        {
            try
            {
                appText = fname.toUpperCase();
                // The verb is looked up capitalised, e.g. "create" as "Create". An empty verb
                // makes substring throw, and that exception is not caught here.
                String convertCamelToUpper = verbname.substring(0, 1).toUpperCase();
                String convertCamelToLower = verbname.substring(1).toLowerCase();
                BusObjVerb busobjverb = busObjDef.getVerb(convertCamelToUpper + convertCamelToLower);

                busobjverb.setAppInfo(appText);
            }
            catch (BusObjNoSuchVerbException e)
            {
                // If no default verb has that name, the verb is added under its original spelling
                // with the upper-cased function name as app info.
                busObjDef.insertVerb(verbname, appText);
            }
        }

        // Mark the BO as a BAPI object.
        busObjDef.setAppInfo("type=bapi");
        
        // The returned definition has not yet been added to gBoList; generateBO does that.
        return busObjDef;
    } // End of buildTopLevelObject


    //===================================================================
    //  private static String convertUpperLowerCases
    //                                (String)
    //
    //  Description: Capitalize the name, prefixing "Rfm_" if it starts with a digit
    //  Returns:     String
    //===================================================================
    //

    private static String convertUpperLowerCases(String str)
    {
        // Everything is lower-cased and the first character upper-cased; a leading digit adds
        // "Rfm_", e.g. "2ABC" gives "Rfm_2abc". An empty string makes strCList[0] throw
        // ArrayIndexOutOfBoundsException.
        char[] strCList = str.toLowerCase().toCharArray();
        // Convert first character in uppercase
        strCList[0] = Character.toUpperCase(strCList[0]);
        String newStr = String.copyValueOf(strCList);
        if (Character.isDigit(newStr.charAt(0)))
            newStr = new StringBuffer()
                            .append("Rfm_")
                            .append(newStr)
                            .toString();
        return newStr;
    }


    //===================================================================
    //  private static BusObjAttr createSimpleAttribute
    //                                (int, String, int, String, String)
    //
    //  Description: Prepare attribute object
    //  Returns:     BusObjAttr
    //===================================================================
    //

    private static BusObjAttr createSimpleAttribute(int dataType, String attrName, int maxLength, String appText, String ddicName)
            throws Exception
    {
        BusObjAttr attr = null;
        try
        {
            // Any failure while constructing or setting the attribute becomes message 4106 with
            // the attribute name.
            attr = new BusObjAttr(attrName, dataType);

            attr.setMaxLength(maxLength);
            attr.setAppText(appText);
        }
        catch (Exception e)
        {
            throw new Exception(odkUtil.getMsg(4106, 6, attrName, "createSimpleAttribute", e.getMessage()));
        }
        return attr;
    }


    //===================================================================
    //  public static void buildDDIFHash(String)
    //
    //  Description: Fill ddifHash with the output length of each field
    //               of the given DDIC table
    //===================================================================
    //

    public static void buildDDIFHash(String tabName)
            throws Exception
    {
        try {
            // The table is replaced before the RFC runs, so after any failure it stays empty and
            // prepareAttribute gives every field of a mapped parameter length 255.
            ddifHash = new Hashtable();
            
            //
            // Set import parameters
            //
            IFunctionTemplate mTemplate = mRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
            JCO.Function mFunction = new JCO.Function(mTemplate);

            // The DDIC table name is the one RFC_GET_FUNCTION_INTERFACE reported for the
            // parameter.
            mFunction.getImportParameterList().setValue(tabName, "TABNAME");

            // Execute RFC
            mClient = mConnMgr.getClient();
            // The client is released in finally even when execute throws.
            try
            {
                mClient.execute(mFunction);
            }
            finally
            {
                mConnMgr.releaseClient(mClient);
            }
            // Each DFIES_TAB row maps a field name to its output length, kept as a string and
            // parsed later in prepareAttribute.
            JCO.Table mTab = mFunction.getTableParameterList().getTable("DFIES_TAB");
            for (int ix = 0; ix < mTab.getNumRows(); ix++) 
            {
                mTab.setRow (ix);
                String fieldName = mTab.getString("FIELDNAME");
                String maxLength = mTab.getString("OUTPUTLEN");

                ddifHash.put(fieldName, maxLength);
            }

        }
        catch (Exception e)
        {
            // Failures are printed and not rethrown, so the caller carries on with the empty
            // table.
            e.printStackTrace();
        }

    }

    /**
     * Returns the result key ASI left by the last generateBO call: "key=<attr>;" from the top
     * level or "key=<child>:<attr>;" from a child, null after a non-record-set call.
     */
    public static String getASI4ResultBO()
    {
        return SAPBapiBoGen.asi4ResultBO;
    }
    
    /**
     * Names are matched case-insensitively and only the first match is merged. appText loses its
     * first character before being appended: an existing "IP:" plus ":EP" gives "IP:EP". The
     * attribute is then removed and inserted again. The return value tells the caller whether to
     * insert the new attribute itself; an exception is printed and the flag is returned as far as
     * it was set.
     */
    public static boolean handleDuplicateStructures(BusObjDef bo, String name, String appText)
    {
        boolean duplicateFound = false;
        try 
        {
            // Loop through the Bo definition looking for any attribute with the same name  
            for (int i = 0; i < bo.getAttrCount(); i++)
            {
                // if the name exists in the bo def
                if (bo.getAttribute(i).getName().compareToIgnoreCase(name) ==0)
                {
                    // merge the ASI, move the attribute to the end and report the duplicate
                    BusObjAttr tempAttr = bo.getAttribute(i);
                    tempAttr.setAppText(tempAttr.getAppText() + appText.substring(1));
                    bo.removeAttribute(i);
                    bo.insertAttribute(tempAttr);      
                    duplicateFound = true;
                    break;
                }
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return duplicateFound;
    }
} // End class

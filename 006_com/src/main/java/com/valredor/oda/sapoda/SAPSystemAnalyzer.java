/*
 * Reads object metadata from an SAP system over JCo remote function calls: it builds and walks the
 * Business Object Repository (BOR) tree, and searches IDoc types, remote-enabled function modules,
 * transparent tables and custom change, display and text tables through RFC_READ_TABLE.
 * setVersionAndTemplate has to run before analyzeBORNode and checkExpand. It picks the 4.x or the
 * 3.x tree function, sets the static newSAPVersion flag, and fills mNodeInfo, plus mPath2Id on the
 * 4.x path, which those two methods read. The calls follow one pattern: look up a template in the
 * shared repository, build a JCO.Function, borrow a client from the connection manager, execute,
 * release it, then read the parameter lists. Each JCO.Exception handler releases the client once
 * more before rethrowing. The repository, the current template and the version flag are static, so
 * every instance of the class shares them.
 */
package com.valredor.oda.sapoda;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException;
import com.valredor.oda.sapoda.exceptions.SAPSystemAnalyzerException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class for analyzing SAP nodes
 */
public class SAPSystemAnalyzer{
    public static final String copyrights =
        "Licensed Material - Property of Example Vendor " +
        "Example Vendor(R) WebSphere(R) Business Integration Adapters, 5724-D17. " +
        "(C) Copyright Example Vendor 1997, 2003 - All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or " +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    /**
    Utility shared with SAPOda.
    */
    private static ODKUtility odkUtil = SAPOda.odkUtil;
    /**
    Reference to SAPConnectionManagerClass;
    */
    private SAPConnectionManager mConnMgr = null;
    /**
    The flag for verifying the SAP system depending on which querying of the system is done.
    If true then verifies for 4X version.
    */
    private static boolean newSAPVersion = false;
    /**
    A Instance of the class used to get the JCO.Function in SAP system
    */
    private static IRepository mRepository = null;
    /**
    An object to encapsulate all information about a Function in an RFC-enabled backend system.
    */
    private static IFunctionTemplate mTemplate;
    /**
     * mClient represents an instance of JCo.Client within JCo runtime.
     */    
    private JCO.Client mClient = null;    
    /**
     * The function currently being executed.
     */    
    private JCO.Function mFunction = null;
    private boolean isTrue = true;
    private boolean isFalse = false;    
    
    /**
     * name space indicator for the change table (YXR_CHANGE).
     */  
    public int isNameSpace = 1;
    
    /**
     * name space indicator for the display table (YXR_DISPLY).
     */      
    public int isNameSpace2 = 1;
    /**
     * name space indicator for the text table (YXR_TEXT).
     */      
    public int isNameSpace3 = 1;
    /**
     * object names found by analyzeDYNNode.
     */      
    public Vector objVector;
    /**
     * start of OBJ_NAME in the change table rows.
     */      
    public int nameOffset = 0;
    /**
     * end of OBJ_NAME in the change table rows.
     */      
    public int nameLen = 0;
    /**
     * start of SOURCEFLD in the change table rows.
     */      
    public int srcOffset = 0;
    /**
     * end of SOURCEFLD in the change table rows.
     */      
    public int srcLen = 0;
    /**
     * start of LENGTH in the change table rows.
     */      
    public int lenOffset = 0;
    /**
     * end of LENGTH in the change table rows.
     */      
    public int lenLen = 0;
    /**
     * start of OBJ_NAME in the display table rows.
     */  
    public int nameOffset2= 0;
    /**
     * end of OBJ_NAME in the display table rows.
     */  
    public int nameLen2 = 0;
    /**
     * start of SOURCEFLD in the display table rows.
     */  
    public int srcOffset2 = 0;
    /**
     * end of SOURCEFLD in the display table rows.
     */  
    public int srcLen2 = 0;
    /**
     * start of LENGTH in the display table rows.
     */  
    public int lenOffset2 = 0;
    /**
     * end of LENGTH in the display table rows.
     */  
    public int lenLen2 = 0;
    /**
     * start of OBJ_NAME in the text table rows.
     */  
    public int nameOffset3 = 0;
    /**
     * end of OBJ_NAME in the text table rows.
     */  
    public int nameLen3 = 0;
    /**
     * start of SOURCEFLD in the text table rows.
     */  
    public int srcOffset3 = 0;
    /**
     * end of SOURCEFLD in the text table rows.
     */  
    public int srcLen3 = 0;
    /**
     * a hash table for storing the node information.
     */  
    private Hashtable mNodeInfo = new Hashtable();
    /**
     * layout of the node information vectors for 4.x and 3.x systems.
     */     
    private static final int    SIZE_4X                 = 7;
    /**
     * Slot indexes of the seven-element node vectors that setObjectInfo4X builds, in the order it
     * adds them: CHILD id, NEXT id, INT_ID, display name, EXT_NAME, full path and a methods flag.
     * analyzeBORNode treats a CHILD or NEXT value of 0 as no first child or as the end of the
     * sibling chain.
     */
    private static final int    CHILD_ID_4X             = 0;
    private static final int    NEXT_ID_4X              = 1;
    /**
     * INT_ID of the node, passed to SWO_QUERY_API_METHODS as the object type by analyzeBORNode and
     * checkForObjectsV4X.
     */
    private static final int    TYPE_ID_4X              = 2;
    /**
     * The last path segment, which is the name analyzeBORNode lists and matches against the search
     * pattern.
     */
    private static final int    TYPE_NAME_4X            = 3;
    private static final int    TYPE_DESC_4X            = 4;
    /**
     * Full path of the node, such as the root key BOR or a child path built from its parent's path
     * plus SAPOda.separator plus its name; setVersionAndTemplate reads it back to build the paths
     * of later rows.
     */
    private static final int    PATH_NAME_4X            = 5;
    /**
     * Starts as an empty string and becomes X once checkForObjectsV4X finds API methods for the
     * node's type; analyzeBORNode then lists methods for that node instead of children.
     */
    private static final int    HAS_METHODS_4X          = 6;
    
    /**
     * Slot indexes of the four-element 3.x node vectors: OBJTYPE and OBJKEY, which identify the
     * node to SWO_TREE_GET_CHILDREN, then the folder flag and the methods flag.
     */
    private static final int    SIZE_3X                 = 4;
    private static final int    OBJ_TYPE_3X             = 0;
    private static final int    OBJ_KEY_3X              = 1;
    /**
     * analyzeBORNode and checkExpand read this slot as the literal index 2, so its position has to
     * stay in step with those reads.
     */
    private static final int    IS_FOLDER_3X            = 2;
    /**
     * X when checkForObjects3X found at least one non-dialog function method for the node's type;
     * the root stored by setVersionAndTemplate3x starts with an empty value.
     */
    private static final int    HAS_METHODS_3X          = 3;
    
    /**
     * 3.x only: maps a node path to the object type id whose methods checkForObjects3X found, so
     * analyzeBORNode can query SWO_QUERY_METHODS again when that path is opened.
     */
    private Hashtable mNodesWithApis = new Hashtable();
    /**
     * 4.x only: maps each path string built by setVersionAndTemplate to the Integer node ID used
     * as the key of mNodeInfo; the root is stored under BOR.
     */
    private Hashtable mPath2Id = new Hashtable();

    /**
     * A constructor for the class SAPSystemAnalyzer.
     * @param mConnMgr the connection manager
     */
    public SAPSystemAnalyzer(SAPConnectionManager mConnMgr){
        this.mConnMgr = mConnMgr;
        // The repository is a static field, so the repository of the most recently built analyzer
        // is the one every instance uses from then on.
        mRepository = this.mConnMgr.getRepository();
    }

    /**
     * Doubles single quotes so that a value can be placed inside a quoted literal of a query option.
     */
    private static String escapeLiteral(String value){
        // Null comes back unchanged, so string concatenation at the call site writes the text null
        // into the clause.
        if (value == null)
            return value;
        // Each single quote is doubled, so a value a'b becomes a''b and stays inside the quoted
        // literal of the WHERE text.
        return value.replace("'", "''");
    }

    /**
     * Determines the SAP release and loads the BOR tree information.
     *
     */
    public void setVersionAndTemplate() throws SAPSystemAnalyzerException{
    	
        String name;
        Vector info;
        // Holds every SHORT_TEXT already used anywhere in the tree, not just under one parent, so
        // that later duplicates can be renamed and their paths stay unique keys in mPath2Id.
        Hashtable names = new Hashtable();
        
        odkUtil.trace(1,9000,4, "setVersionAndTemplate");
        
        try{         	
            /**
             * mTemplate,  represents a Function in an RFC-enabled backend system.
             */  
            mTemplate = mRepository.getFunctionTemplate("RPY_BOR_TREE_INIT");
            
            // A null template means RPY_BOR_TREE_INIT is absent, so the 3.x root lookup is used; a
            // JCO.Exception with key FU_NOT_FOUND below leads to the same fallback.
            if (mTemplate == null){
                setVersionAndTemplate3x();
            }else{
                // A fresh JCO.Function is built from the template on every call, so its parameter
                // lists hold only this call's inputs and results.
                mFunction = new JCO.Function(mTemplate);
                // Both filter structures must be filled before execute, because the remote
                // function reads its import parameters only at call time.
                mFunction.getImportParameterList().getStructure("FILTER_OBJECT_TYPES").setValue("X", "ALLOBJTYPS");
                mFunction.getImportParameterList().getStructure("FILTER_MISCELLANEOUS").setValue("X", "COMPHIER");                
                // The client is returned as soon as execute completes; the results stay in
                // mFunction's parameter lists, so BOR_TREE can still be read after the release.
                mClient = mConnMgr.getClient();
                /** execute the SAP JCo RFC*/  
                mClient.execute(mFunction);
                /** release the client*/  
                mConnMgr.releaseClient(mClient);
                /** set the version to true*/              
                newSAPVersion = true;
                /** Read the BOR tree table*/              
                JCO.Table exportTree = mFunction.getTableParameterList().getTable("BOR_TREE");
                // The first row of BOR_TREE is taken as the root, and its PARENT value seeds
                // rootParent for the comparison in the loop.
                exportTree.setRow(0);
                /** the root path name*/  
                String rootName = "BOR";
                // The root's ID becomes its mNodeInfo key and is stored under the fixed path BOR,
                // the same root key the 3.x path uses.
                Integer rootId = new Integer(exportTree.getInt("ID"));
                Integer rootParent = new Integer(exportTree.getInt("PARENT"));
                mPath2Id.put(rootName, rootId);
                /** store each node in a vector */  
                info = setObjectInfo4X(exportTree, rootName);
                // mNodeInfo is keyed by Integer IDs on this path, while the 3.x path keys it by
                // path strings.
                mNodeInfo.put(rootId, info);
                int numRows = exportTree.getNumRows();
                // The walk starts at row 1 and assumes that a parent row always comes before the
                // rows of its children, because a parent's path is looked up in mNodeInfo when its
                // first child is reached. A missing parent makes the lookup return null and fails
                // the whole load through the generic handler.
                for(int i = 1;i < numRows; i++){
                    exportTree.setRow(i);
                    Integer nodeParent = new Integer(exportTree.getInt("PARENT"));
                    // rootName is recomputed only when PARENT changes, so consecutive siblings
                    // reuse the cached parent path without another lookup.
                    if(!rootParent.equals(nodeParent)){
                        rootParent = nodeParent;
                        // The parent's stored path, taken from its PATH_NAME slot and trimmed, is
                        // the prefix for every child that follows until PARENT changes again.
                        rootName = (String) ((Vector)(mNodeInfo.get(rootParent))).get(PATH_NAME_4X);
                        rootName = rootName.trim();
                    }
                    Integer nodeId = new Integer(exportTree.getInt("ID"));
                    // SHORT_TEXT is the default display name; it is checked for duplicates before
                    // the empty-name substitution below.
                    name = exportTree.getString("SHORT_TEXT");
                    /*
                     * Handling multiple items with the same name:
                     * if the name was already seen, the row index is appended
                     * to make it unique.
                     * 
                     * Assumed that there are no items having a name that is the same as
                     * such a generated name.
                     */
                    if(names.containsKey(name)){
                		// The row index is appended to a name that was already used: a second
                		// Sales found at row 7 becomes Sales7. This is checked against the whole
                		// tree, so the same text under a different parent is renamed too.
                		Integer intv = new Integer (i);            			
                		name = name.concat(intv.toString());
                    }
                    // A node with an empty SHORT_TEXT is named by its EXT_NAME instead, and that
                    // substituted name is what gets recorded in names.
                    if (name.equalsIgnoreCase(""))
                        name = exportTree.getString("EXT_NAME");
                    // Only whether a key is present matters later; the row index stored as its
                    // value is not read.
                    names.put(name, new Integer(i));
                    name = name.trim();
                    /** A nodes path is constructed by parent's path + separator + name*/  
                    String newPath = rootName + SAPOda.separator + name;
                    mPath2Id.put(newPath, nodeId);
                    /** store the node info*/  
                    info = setObjectInfo4X(exportTree, newPath);
                    mNodeInfo.put(nodeId, info);
                }
            }
        }catch(SAPConnectionManagerException se){
            // getClient or releaseClient failed; the connection manager's message is passed
            // through unchanged.
            odkUtil.trace(0, 3001, 6,se.getMessage());
            throw new SAPSystemAnalyzerException(se.getMessage());
        }catch(JCO.Exception je){
            // The client is released once more here because execute may have thrown while the
            // client was still borrowed.
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3001, 6,cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            // FU_NOT_FOUND switches to the 3.x tree function. That call runs inside this catch
            // block, so its own exceptions pass straight to the caller.
            if (je.getKey().equalsIgnoreCase("FU_NOT_FOUND")){
                setVersionAndTemplate3x();
            }else{
                odkUtil.trace(0, 3000, 6,"RPY_BOR_TREE_INIT", je.getMessage());
                throw new SAPSystemAnalyzerException(je.getMessage());
            }
        }catch(Exception e){
            // Any other failure, such as a null parent lookup during the walk, is traced and
            // rewrapped with the method name and the original message.
            odkUtil.trace(1, 3002, 6, "setVersionAndTemplate",e.getMessage());
            throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(3002, 6, "setVersionAndTemplate",e.getMessage()));
        }
        odkUtil.trace(1,9001,4, "setVersionAndTemplate");
    }
    
    /**
     * Loads only the root of the 3.x object tree through SWO_TREE_GET_ROOT and stores it under the
     * key BOR. Children are fetched later by analyzeBORNode, one path at a time, each time a
     * folder is opened.
     */
    public void setVersionAndTemplate3x() throws SAPSystemAnalyzerException{
        odkUtil.trace(1,9000,4, "setVersionAndTemplate3X");
        
        // The vector is filled in the *_3X slot order: OBJTYPE, OBJKEY, folder flag, methods flag.
        Vector info = new Vector(SIZE_3X);
        
        try{
            mTemplate = mRepository.getFunctionTemplate("SWO_TREE_GET_ROOT");
            // Without SWO_TREE_GET_ROOT there is no way left to read the tree, so this throws
            // instead of falling back further.
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(
                    odkUtil.getMsg(4200, 
                        6, "SWO_TREE_GET_ROOT", "setVersionAndTemplate3x"));
            mFunction = new JCO.Function(mTemplate);              
            mClient = mConnMgr.getClient();
            mClient.execute(mFunction);
            mConnMgr.releaseClient(mClient);

            // With the flag false, analyzeBORNode and checkExpand look nodes up in mNodeInfo by
            // path string instead of by Integer ID.
            newSAPVersion = false;
            JCO.Structure exportStructure = mFunction.getExportParameterList().getStructure("ROOT");
            info.add(exportStructure.getString("OBJTYPE"));
            info.add (exportStructure.getString("OBJKEY"));
            // The root is always flagged as a folder with no methods, so opening BOR on 3.x goes
            // straight to SWO_TREE_GET_CHILDREN.
            info.add("X");
            info.add("");
            // Stored under the same BOR key that the 4.x path uses as its root path.
            mNodeInfo.put("BOR", info);            
        }catch(SAPConnectionManagerException se){
            odkUtil.trace(0, 3001, 6,se.getMessage());
            throw new SAPSystemAnalyzerException(se.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3001, 6,cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3000, 6,"SWO_TREE_GET_ROOT", je.getMessage());
            // FU_NOT_FOUND here means neither tree function exists on the system, which is
            // reported with its own message rather than the raw JCo text.
            if (je.getKey().equalsIgnoreCase("FU_NOT_FOUND")){
                odkUtil.trace(1,3007,6);
                throw new SAPSystemAnalyzerException(
                    odkUtil.getMsg(3007, 6));
            }else
                throw new SAPSystemAnalyzerException(je.getMessage());
        }catch(Exception e){
            odkUtil.trace(1, 3002, 6, "setVersionAndTemplate3X",e.getMessage());
            throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(3002, 6, "setVersionAndTemplate3X",e.getMessage()));
        }
        odkUtil.trace(1,9001,4, "setVersionAndTemplate3X");
    }
    
    /**
     * Builds the node vector for the current row of exportTree in the *_4X slot order, with the
     * methods flag left empty for checkForObjectsV4X to fill in later.
     */
    private Vector setObjectInfo4X(JCO.Table exportTree, String path){
        Vector obInfo = new Vector(SIZE_4X);
        obInfo.add(new Integer(exportTree.getInt("CHILD")));
        obInfo.add(new Integer(exportTree.getInt("NEXT")));
        obInfo.add(exportTree.getString("INT_ID"));
        // Child paths take the text after the last separator as their name: for BOR S Sales7 that
        // is Sales7. A separator at index 0 counts as no separator at all.
        if (path.indexOf(SAPOda.separator) > 0)
            obInfo.add(path.substring(path.lastIndexOf(SAPOda.separator) + 1).trim());
        else{
            // The root path BOR has no separator, so its name comes from the row itself:
            // SHORT_TEXT, or EXT_NAME when SHORT_TEXT is empty.
            if (exportTree.getString("SHORT_TEXT").equalsIgnoreCase(""))
                obInfo.add(exportTree.getString("EXT_NAME"));
            else
                obInfo.add(exportTree.getString("SHORT_TEXT"));
        }
        obInfo.add(exportTree.getString("EXT_NAME"));
        obInfo.add(path);
        // Empty methods flag; checkForObjectsV4X replaces it with X once API methods are found for
        // the node's type.
        obInfo.add("");
        return obInfo;
    }

     /**
     * A method to analyze the IDOC nodes in SAP system
     * @param type The type of node that we want to analyze
     * @param nodeName
     * @param soFar The portion of the name that we've already told the user about
     * @param searchType The search option, based on idoc name, description
     * @param language The language in which the query will be run
     * @return nodes The Vector contaning relevant IDOC information
     * @throws SAPSystemAnalyzerException
     */
    public Vector analyzeIDOCNode4x(int type, String nodeName, 
                            String soFar, int searchType, String language) 
                            throws SAPSystemAnalyzerException{
        odkUtil.trace(1,9000,4, "analyzeIDOCNode4x");
        Vector toReturn = null;
        String[] arrToReturn = null;
        String[] arrToReturn1 = null;
        Vector nodes = new Vector();
        Vector desc = new Vector();
        int iSearchOffset = 0;
        int iSearchLength = 0;
        int iDescOffset = 0;
        String queryTable = null;
        // The user's * wildcard becomes the SQL % wildcard for LIKE, so ORDERS* turns into
        // ORDERS%.
        String searchPattern = soFar.replace('*', '%');
        String query = null;
        // An empty pattern matches every row.
        if(searchPattern.equalsIgnoreCase("")) searchPattern = "%";
        try{
        	/**
        	 * mTemplate,  represents a Function in an RFC-enabled backend system.
        	 */
            mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
            // Any failure of the template lookup is reported with the same message as a missing
            // template.
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "analyzeIDOCNode4x"));

        }catch(Exception re){
            throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "analyzeIDOCNode4x"));
        }

        try{
            mFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = mFunction.getImportParameterList();
            Integer maxlimit=null;
            // MaximumHits set to All means no row limit. Any other value is parsed as an integer
            // and sent as ROWCOUNT, so 100 limits the read to 100 rows; a value that is not a
            // number fails through the generic handler.
            String userlimit = odkUtil.getAgentProperty("MaximumHits").allValues[0].toString();
            if(!userlimit.equalsIgnoreCase("All")){
                 maxlimit=new Integer(userlimit); 
                 input.setValue(maxlimit.intValue(),"ROWCOUNT");
             }
            // Type 1 reads EDBAST and matches IDOCTYP, and type 2 reads EDCIMT and matches CIMTYP.
            // For any other type nothing is executed before the DATA table is read.
            if (type == 1){
                queryTable = "EDBAST";
                input.setValue(queryTable, "QUERY_TABLE");
                JCO.Table inputOptions = mFunction.getTableParameterList().getTable("OPTIONS");
                // A name search upper-cases the pattern, while a description search keeps the case
                // as typed.
                if (searchType == 1){
                    searchPattern = searchPattern.toUpperCase();
                    inputOptions.appendRow();
                    query = "IDOCTYP LIKE '" + escapeLiteral(searchPattern) + "'";
                    inputOptions.setValue(query, "TEXT");
                }else if (searchType == 2){
                    inputOptions.appendRow();
                    query = "DESCRP LIKE '" + escapeLiteral(searchPattern) + "'";
                    inputOptions.setValue(query, "TEXT");
                }
                // RFC_READ_TABLE joins the OPTIONS rows into one WHERE clause, so this row starts
                // with AND, giving for example IDOCTYP LIKE 'ORDERS%' AND LANGUA ='E'.
                inputOptions.appendRow();
                query = "AND LANGUA ='" + escapeLiteral(language) + "'";
                inputOptions.setValue(query, "TEXT");
                mClient = mConnMgr.getClient();
                mClient.execute(mFunction);
                mConnMgr.releaseClient(mClient);
                JCO.Table fields = mFunction.getTableParameterList().getTable("FIELDS");

                // An empty FIELDS table means the table could not be described; the user gets a
                // message naming the table and null is returned.
                if (fields.getNumRows() == 0){
                    odkUtil.trace(0, 3005, 6, queryTable);
                    String errorMsg = odkUtil.getMsg(3005, 5, queryTable);
                    odkUtil.sendMsg(errorMsg,0L);
                    return toReturn;
                }
                // FIELDS gives each column's OFFSET and LENGTH within the fixed-width WA string.
                // The end index is their sum, so OFFSET 3 with LENGTH 30 selects substring(3, 33).
                for(int i = 0; i < fields.getNumRows(); i++){
                    fields.setRow(i);
                    if (fields.getString("FIELDNAME").equalsIgnoreCase("IDOCTYP")){
                        iSearchOffset = fields.getInt("OFFSET");
                        iSearchLength = iSearchOffset + fields.getInt("LENGTH");
                    }
                    // The description is read from its offset to the end of the row, so no end
                    // index is kept for it.
                    if (fields.getString("FIELDNAME").equalsIgnoreCase("DESCRP"))
                        iDescOffset = fields.getInt("OFFSET");
                }
            }else if (type == 2){
                queryTable = "EDCIMT";
                input.setValue(queryTable, "QUERY_TABLE");
                JCO.Table inputOptions = mFunction.getTableParameterList().getTable("OPTIONS");
                if (searchType == 1){
                    searchPattern = searchPattern.toUpperCase();
                    inputOptions.appendRow();
                    query = "CIMTYP LIKE '" + escapeLiteral(searchPattern) + "'";
                    inputOptions.setValue(query, "TEXT");
                }else if (searchType == 2){
                    inputOptions.appendRow();
                    query = "DESCRP LIKE '" + escapeLiteral(searchPattern) + "'";
                    inputOptions.setValue(query, "TEXT");
                }
                inputOptions.appendRow();
                query = "AND LANGUA ='" + escapeLiteral(language) + "'";
                inputOptions.setValue(query, "TEXT");
                mClient = mConnMgr.getClient();
                mClient.execute(mFunction);
                mConnMgr.releaseClient(mClient);
                JCO.Table fields = mFunction.getTableParameterList().getTable("FIELDS");

                if (fields.getNumRows() == 0){
                    odkUtil.trace(0, 3005, 6, queryTable);
                    String errorMsg = odkUtil.getMsg(3005, 5, queryTable);
                    odkUtil.sendMsg(errorMsg,0L);
                    return toReturn;
                }
                for(int i = 0; i < fields.getNumRows(); i++){
                    fields.setRow(i);
                    if (fields.getString("FIELDNAME").equalsIgnoreCase("CIMTYP")){
                        iSearchOffset = fields.getInt("OFFSET");
                        iSearchLength = iSearchOffset + fields.getInt("LENGTH");
                    }
                    if (fields.getString("FIELDNAME").equalsIgnoreCase("DESCRP"))
                        iDescOffset = fields.getInt("OFFSET");
                }
            }
            // DATA holds one fixed-width WA string per matching row, laid out as described by
            // FIELDS.
            JCO.Table data = mFunction.getTableParameterList().getTable("DATA");
            int dataSize = data.getNumRows();
            // No matching rows: the user is told and null is returned instead of empty arrays.
            if (dataSize == 0){
                String errorMsg = odkUtil.getMsg(3004, 5);
                odkUtil.sendMsg(errorMsg,0L);
                odkUtil.trace(0, 3004, 5);
                return toReturn;
            }else{
                // When the row count equals the limit, more rows may exist than were returned, so
                // a warning naming the limit is sent; the rows that were read are still returned.
                if((!userlimit.equalsIgnoreCase("All"))&& (maxlimit.intValue()==dataSize)){
                    odkUtil.trace(0, 3006, 5,userlimit);
                    String errorMsg = odkUtil.getMsg(3006,5,userlimit);
                    odkUtil.sendMsg(errorMsg,0L);
                }
            }
            for(int i = 0; i < dataSize; i++){
                data.setRow(i);
                // Each row is trimmed and then cut at the offsets found in FIELDS.
                String myString = data.getString("WA").trim();
                String temp = myString.substring(iSearchOffset, iSearchLength);
                String temp1 = data.getString("WA").trim().substring(iDescOffset);
                String tempName = new String(temp);
                String tempDesc = new String(temp1);
                nodes.add(tempName);
                desc.add(tempDesc);
            }
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "analyzeIDOCNode", ce.getMessage());
            throw new SAPSystemAnalyzerException(ce.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003 , 6, "analyzeIDOCNode", cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3000 , 6, "RFC_READ_TABLE", je.getMessage());
            throw new SAPSystemAnalyzerException(je.getMessage());
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeIDOCNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        try{
            // The result holds two parallel arrays of the same length: element 0 the IDoc type
            // names and element 1 their descriptions.
            toReturn = new Vector(2);
            arrToReturn = new String[nodes.size()];
            nodes.copyInto(arrToReturn);
            toReturn.add(arrToReturn);
            arrToReturn1 = new String[desc.size()];
            desc.copyInto(arrToReturn1);
            toReturn.add(arrToReturn1);
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeIDOCNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        odkUtil.trace(1,9001,4, "analyzeIDOCNode");
        return toReturn;
    }
    /**
     * A method to analyze the IDOC nodes in SAP system on SAP system of 3x
     * @param nodeName
     * @param soFar The portion of the name that we've already told the user about
     * @param searchType The search option, based on idoc name, description
     * @param language The language in which the query will be run
     * @return nodes The Vector contaning relevant IDOC information
     * @throws SAPSystemAnalyzerException
     */    
    public Vector analyzeIDOCNode3x(String nodeName, String soFar, int searchType, String language)
            throws SAPSystemAnalyzerException{
        odkUtil.trace(1,9000,4, "analyzeIDOCNode");
        Vector toReturn = null;
        String[] arrToReturn = null;
        String[] arrToReturn1 = null;
        Vector nodes = new Vector();
        Vector desc = new Vector();
        int iSearchOffset = 0;
        int iSearchLength = 0;
        int iDescOffset = 0;
        int dataSize = 0;
        String queryTable = null;
        // Same pattern rules as the 4.x search: * becomes % and an empty pattern becomes %.
        String searchPattern = soFar.replace('*', '%');
        String query = null;
        if(searchPattern.equalsIgnoreCase("")) searchPattern = "%";
        try{
            mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
            if (mTemplate == null)            
                throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "analyzeIDOCNode3x"));
        }catch(Exception re){
            throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "analyzeIDOCNode3x"));
        }

        try{
            mFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = mFunction.getImportParameterList();
            Integer maxlimit=null;
            String userlimit = odkUtil.getAgentProperty("MaximumHits").allValues[0].toString();
            if(!userlimit.equalsIgnoreCase("All")){
                 maxlimit=new Integer(userlimit); 
                 input.setValue(maxlimit.intValue(),"ROWCOUNT");
             }
            // The 3.x search reads only EDIDOT and matches on DOCTYP, so there is no type switch
            // as in analyzeIDOCNode4x.
            queryTable = "EDIDOT";
            input.setValue(queryTable, "QUERY_TABLE");
            JCO.Table inputOptions = mFunction.getTableParameterList().getTable("OPTIONS");
            // The name search upper-cases the pattern; the description search leaves it as typed.
            if (searchType == 1){
                searchPattern = searchPattern.toUpperCase();
                inputOptions.appendRow();
                query = "DOCTYP LIKE '" + escapeLiteral(searchPattern) + "'";
                inputOptions.setValue(query, "TEXT");
            }else if (searchType == 2){
                inputOptions.appendRow();
                query = "DESCRP LIKE '" + escapeLiteral(searchPattern) + "'";
                inputOptions.setValue(query, "TEXT");
            }
            inputOptions.appendRow();
            // The language row starts with AND because RFC_READ_TABLE concatenates the OPTIONS
            // rows into a single WHERE clause.
            query = "AND LANGUA ='" + escapeLiteral(language) + "'";
            inputOptions.setValue(query, "TEXT");
            mClient = mConnMgr.getClient();
            mClient.execute(mFunction);
            mConnMgr.releaseClient(mClient);
            JCO.Table fields = mFunction.getTableParameterList().getTable("FIELDS");

            // No column metadata for EDIDOT: the user gets a message and null is returned.
            if (fields.getNumRows() == 0){
                odkUtil.trace(0, 3005, 6, queryTable);
                String errorMsg = odkUtil.getMsg(3005, 5, queryTable);
                odkUtil.sendMsg(errorMsg,0L);
                return toReturn;
            }
            for(int i = 0; i < fields.getNumRows(); i++){
                fields.setRow(i);
                if (fields.getString("FIELDNAME").equalsIgnoreCase("DOCTYP")){
                    iSearchOffset = fields.getInt("OFFSET");
                    iSearchLength = iSearchOffset + fields.getInt("LENGTH");
                }
                if (fields.getString("FIELDNAME").equalsIgnoreCase("DESCRP"))
                    iDescOffset = fields.getInt("OFFSET");
            }
            // One WA string per row; DOCTYP is cut from it with the offset and end index read from
            // FIELDS.
            JCO.Table data = mFunction.getTableParameterList().getTable("DATA");
            dataSize = data.getNumRows();

            if (dataSize == 0){
                String errorMsg = odkUtil.getMsg(3004, 5);
                odkUtil.sendMsg(errorMsg,0L);
                odkUtil.trace(0, 3004, 5);
                return toReturn;
            }else{
                // Rows equal to the MaximumHits limit may mean the result was cut short, so the
                // user is warned and the rows are still returned.
                if((!userlimit.equalsIgnoreCase("All"))&& (maxlimit.intValue()==dataSize)){
                    odkUtil.trace(0, 3006, 5,userlimit);
                    String errorMsg = odkUtil.getMsg(3006,5,userlimit);
                    odkUtil.sendMsg(errorMsg,0L);
                }
            }
            

            for(int i = 0; i < dataSize; i++){
                data.setRow(i);
                String myString = data.getString("WA").trim();
                // Example: with DOCTYP at OFFSET 0 and LENGTH 30, each name is substring(0, 30) of
                // the trimmed row.
                String temp = myString.substring(iSearchOffset, iSearchLength);
                String temp1 = data.getString("WA").trim().substring(iDescOffset);
                String tempName = new String(temp);
                String tempDesc = new String(temp1);
                nodes.add(tempName);
                desc.add(tempDesc);
            }
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "analyzeIDOCNode", ce.getMessage());
            throw new SAPSystemAnalyzerException(ce.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003 , 6, "analyzeIDOCNode", cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3000 , 6, "RFC_READ_TABLE", je.getMessage());
            throw new SAPSystemAnalyzerException(je.getMessage());
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeIDOCNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        try{
            // Element 0 holds the IDoc type names and element 1 the matching descriptions, in the
            // same order.
            toReturn = new Vector(2);
            arrToReturn = new String[nodes.size()];
            nodes.copyInto(arrToReturn);
            toReturn.add(arrToReturn);
            arrToReturn1 = new String[desc.size()];
            desc.copyInto(arrToReturn1);
            toReturn.add(arrToReturn1);
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeIDOCNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        odkUtil.trace(1,9001,4, "analyzeIDOCNode");
        return toReturn;
    }    

    /**
     * Lists what lies under one BOR tree path as four parallel String arrays: names, descriptions,
     * a column that is X for function methods, and a column that marks entries that can be opened
     * further. On 4.x a node lists either its API methods or its children, based on its cached
     * methods flag. On 3.x a node can list both its methods and, when it is a folder, its
     * children.
     */
    public Vector analyzeBORNode(String path, String soFar, String language) throws SAPSystemAnalyzerException{
        odkUtil.trace(1,9000,4, "analyzeBORNode");
        Vector allInfo = null;
        String[] funcNameArr = null;
        String[] descArr = null;
        String[] funcFlagArr = null;
        String[] expandFlagArr = null;
        Vector functionNames = new Vector();
        Vector descriptions = new Vector();
        Vector functionFlags = new Vector();
        Vector expandFlags = new Vector();
        
        // The 4.x tree was loaded in full by setVersionAndTemplate, so this branch only reads the
        // cached node vectors and calls the backend for method data.
        if(newSAPVersion){
            // ID 0 is the sentinel for no first child and for the end of the sibling chain.
            Integer childId = new Integer(0);
            // The path must be one built by setVersionAndTemplate; it is turned into the Integer
            // key of mNodeInfo.
            Integer id = (Integer)mPath2Id.get(path);
            String hasMethods;
            
            Vector tempInfo = (Vector)mNodeInfo.get(id);
            // The flag is X only if an earlier listing of this node's parent ran
            // checkForObjectsV4X for it; otherwise it is the empty value set at load time.
            hasMethods = (String)tempInfo.get(HAS_METHODS_4X);
            // A node whose type has API methods lists those methods as leaf entries instead of
            // walking its children.
            if (hasMethods.equalsIgnoreCase("X")){
                String name = null;
                String desc = null;
                String expandFlag = null;
                String functionFlag = null;
                JCO.Table table = null;
                try{
                    // The node's INT_ID is the object type passed to SWO_QUERY_API_METHODS.
                    table = getTableInfo4X((String)tempInfo.get(TYPE_ID_4X), language);
                    int numRows = table.getNumRows();
                    for(int i = 0; i < numRows; i++){
                        table.setRow(i);
                        // Methods are matched by their FUNCTION value against soFar through
                        // SAPOda.checkSearchPattern.
                        if(SAPOda.checkSearchPattern(table.getString("FUNCTION"), soFar)){
                            // Each matching method costs one more remote call, to
                            // SWO_QUERY_METHOD, to read its release state.
                            boolean released = checkForReleased4X(table.getString("METHOD"), table.getString("OBJTYPE"),language);
                            // Example: METHODNAME Create and DESCRIPT New order give Create - New
                            // order, or (Not Released) Create - New order when the method is not
                            // released.
                            desc = table.getString("METHODNAME") + " - " + table.getString("DESCRIPT");
                            if(!released)
                                desc = "(Not Released) " + desc;                                
                            name = new String(table.getString("FUNCTION"));
                            desc = new String(desc);
                            functionFlag = new String("X");;
                            expandFlag = new String("");
                            // Method entries get X in the third result column and an empty fourth
                            // column, which marks them as functions rather than expandable nodes.
                            functionNames.add(name);
                            descriptions.add(desc);
                            functionFlags.add(functionFlag);
                            expandFlags.add(expandFlag);
                        }
                    }

                }catch(SAPConnectionManagerException ce){
                    throw new SAPSystemAnalyzerException(
                        odkUtil.getMsg(3001,6,ce.getMessage()));
                }catch(JCO.Exception je){
                    try{
                        mConnMgr.releaseClient(mClient);
                    }catch(SAPConnectionManagerException cse){
                        odkUtil.trace(0, 3001, 6,cse.getMessage());
                        throw new SAPSystemAnalyzerException(cse.getMessage());
                    }
                    odkUtil.trace(0, 3002 , 6, "analyzeRFCNode", je.getMessage());
                    throw new SAPSystemAnalyzerException(je.getMessage());
                }catch(Exception e){
                    odkUtil.trace(0, 3003 , 6, "analyzeRFCNode", e.getMessage());
                    throw new SAPSystemAnalyzerException(e.getMessage());
                }
            }else{
                try{
                    Integer nextId = null;
                    // The walk starts at this node's first child and then follows the NEXT IDs
                    // through its siblings.
                    nextId = (Integer)tempInfo.get(CHILD_ID_4X);
                    tempInfo = (Vector)mNodeInfo.get(nextId);
                    // The do-while reads the first child before it tests anything, so it relies on
                    // this node having a CHILD value other than 0.
                    do{
                        String name = null;
                        String desc = null;
                        String expandFlag = null;
                        String functionFlag = null;
                        if(SAPOda.checkSearchPattern((String)tempInfo.get(TYPE_NAME_4X), soFar)){
                            // a node with children is always shown, a leaf only if its type has API methods
                            if(!(((Integer)tempInfo.get(CHILD_ID_4X)).equals(childId)))
                                hasMethods = new String("X");
                            else
                                hasMethods = checkForObjectsV4X(nextId, language);
                            // Children with their own children are always listed. A leaf is listed
                            // only when checkForObjectsV4X found API methods for its type; that
                            // call also stores X in the leaf's vector, so opening the leaf later
                            // takes the method branch. Leaves without methods are left out.
                            if(hasMethods.equalsIgnoreCase("X")){
                                name = new String((String)tempInfo.get(TYPE_NAME_4X));
                                desc = new String((String)tempInfo.get(TYPE_DESC_4X));
                                expandFlag = new String("");
                                functionFlag = new String(hasMethods);
                                functionNames.add(name);
                                descriptions.add(desc);
                                functionFlags.add(expandFlag);
                                expandFlags.add(functionFlag);
                            }
                        }
                        // The loop ends after the sibling whose NEXT is 0 has been processed.
                        nextId = (Integer)tempInfo.get(NEXT_ID_4X);
                        if (!nextId.equals(childId))
                            tempInfo = (Vector)mNodeInfo.get(nextId);
                    }while (!nextId.equals(childId));
                }catch(Exception e){
                    odkUtil.trace(0, 3003 , 6, "analyzeRFCNode", e.getMessage());
                    throw new SAPSystemAnalyzerException(e.getMessage());
                }
            }
        }else{
            // On 3.x, mNodeInfo is keyed by path string and grows as folders are opened, because
            // only the root is loaded up front.
            String hasMethods = null;
            Vector tempInfo = null;
            try{
                // The path must have been stored before, either as the root by
                // setVersionAndTemplate3x or as a child by an earlier call on its parent; an
                // unknown path gives null and fails through the handler.
                tempInfo = (Vector)mNodeInfo.get(path);
                hasMethods = (String)tempInfo.get(HAS_METHODS_3X);
            }catch(Exception e){
                odkUtil.trace(0, 3003 , 6, "analyzeRFCNode", e.getMessage());
                throw new SAPSystemAnalyzerException(e.getMessage());
            }
            JCO.Table table = null;
            // On 3.x the methods are listed first, and a folder's children are appended below in
            // the same result.
            if (hasMethods.equalsIgnoreCase("X")){
                try{
                    // mNodesWithApis gives the object type id recorded by checkForObjects3X when
                    // this node was listed as a child.
                    table = getTableInfo3X((String)mNodesWithApis.get(path), language);
                    int numRows = table.getNumRows();
                    for(int i = 0; i < numRows; i++){
                        String desc = null;
                        String name = null;
                        String expandFlag = null;
                        String functionFlag = null;
                        table.setRow(i);
                        if(SAPOda.checkSearchPattern(table.getString("ABAPNAME"), soFar)){
                            // The same filter as in checkForObjects3X: only type F entries that
                            // are not dialog methods are listed.
                            if(table.getString("ABAPTYPE").equalsIgnoreCase("F")){
                                if(!table.getString("DIALOG").equalsIgnoreCase("X")){
                                    name = new String(table.getString("ABAPNAME"));
                                    desc = new String(table.getString("SHORTTEXT"));
                                    expandFlag = new String("");
                                    functionFlag = new String("X");
                                    functionNames.add(name);
                                    descriptions.add(desc);
                                    functionFlags.add(functionFlag);
                                    expandFlags.add(expandFlag);
                                }
                            }
                        }
                    }
                }catch(SAPConnectionManagerException ce){
                    odkUtil.trace(0, 3001, 6,ce.getMessage());
                    throw new SAPSystemAnalyzerException(ce.getMessage());
                }catch(JCO.Exception je){
                    try{
                        mConnMgr.releaseClient(mClient);
                    }catch(SAPConnectionManagerException cse){
                        odkUtil.trace(0, 3001, 6,cse.getMessage());
                        throw new SAPSystemAnalyzerException(cse.getMessage());
                    }
                    odkUtil.trace(0, 3002 , 6, "analyzeBORNode", je.getMessage());
                    throw new SAPSystemAnalyzerException(je.getMessage());
                }catch(Exception e){
                    odkUtil.trace(0, 3003 , 6, "analyzeBORNode", e.getMessage());
                    throw new SAPSystemAnalyzerException(e.getMessage());
                }
            }
            String flag = null;
            try{
                // Slot 2 is the folder flag, X for the root and ISFOLDER, or X, for children
                // stored below.
                flag = (String)tempInfo.get(2);
            }catch(Exception e){
                odkUtil.trace(0, 3003 , 6, "analyzeBORNode", e.getMessage());
                throw new SAPSystemAnalyzerException(e.getMessage());
            }
        
            String temp = null, temp1 = null;
            // Only folders are asked for their children; a node with methods alone stops after the
            // method list.
            if (flag.equalsIgnoreCase("X")){
                try{
                    mTemplate = mRepository.getFunctionTemplate("SWO_TREE_GET_CHILDREN");
                    if (mTemplate == null)
                        throw new SAPSystemAnalyzerException(
                            odkUtil.getMsg(4200, 
                                6, "SWO_TREE_GET_CHILDREN", "analyzeBORNode"));
                }catch(Exception re){
                    throw new SAPSystemAnalyzerException(
                        odkUtil.getMsg(4200,
                                6, "SWO_TREE_GET_CHILDREN", "analyzeBORNode"));
                }
                try{
                    mFunction = new JCO.Function(mTemplate);
                    JCO.ParameterList input = mFunction.getImportParameterList();
                    // OBJTYPE and OBJKEY stored for this path identify the node to
                    // SWO_TREE_GET_CHILDREN.
                    temp = (String)tempInfo.get(0);
                    temp1 = (String)tempInfo.get(1);
                    input.setValue(temp, "OBJTYPE");
                    input.setValue(temp1, "OBJKEY");
                    input.setValue("X", "ALLOBJECTS");
                    mClient = mConnMgr.getClient();
                    mClient.execute(mFunction);
                    mConnMgr.releaseClient(mClient);
                    /**
                     * NUMBER_OF_CHILDREN holds the number of child nodes of the BOR object.
                     */
                    int childCount = mFunction.getExportParameterList().getField("NUMBER_OF_CHILDREN").getInt();
                    String name = null;
                    String desc = null;
                    String expandFlag = null;
                    String functionFlag = null;
                    // NUMBER_OF_CHILDREN gives the row count used to walk the CHILDREN table.
                    if(childCount > 0){
                        table = mFunction.getTableParameterList().getTable("CHILDREN");
                        for(int i = 0; i < childCount; i++){
                            table.setRow(i);
                            // Children are matched on SHORTTEXT, which becomes their name; OBJNAME
                            // is shown as the description.
                            if(SAPOda.checkSearchPattern(table.getString("SHORTTEXT"), soFar)){
                                name = new String(table.getString("SHORTTEXT"));
                                desc = new String(table.getString("OBJNAME"));
                                expandFlag = new String("");
                                // The child path is built in the same way as on 4.x: parent path,
                                // SAPOda.separator, child name.
                                temp = path + SAPOda.separator + name;
                                functionFlag = new String(table.getString("ISFOLDER"));
                                // Costs one SWO_QUERY_METHODS call per matching child, and may
                                // record the child's path in mNodesWithApis.
                                temp1 = checkForObjects3X(table.getString("OBJTYPEID"), temp, language);
                                // A child whose type has non-dialog function methods is marked as
                                // expandable even if it is not a folder, so it can be opened to
                                // list those methods.
                                if (temp1.equalsIgnoreCase("X"))
                                    functionFlag = new String("X");
                                functionNames.add(name);
                                descriptions.add(desc);
                                functionFlags.add(expandFlag);
                                expandFlags.add(functionFlag);
                                // tempInfo can be reused here because the parent's OBJTYPE and
                                // OBJKEY were already passed to the function before this loop.
                                tempInfo = new Vector(SIZE_3X);
                                tempInfo.add(table.getString("OBJTYPE"));
                                tempInfo.add(table.getString("OBJKEY"));
                                tempInfo.add(functionFlag);
                                tempInfo.add(temp1);
                                // Only children that matched soFar are stored, so a child that was
                                // filtered out cannot be opened until a listing of its parent
                                // includes it.
                                mNodeInfo.put(temp, tempInfo);
                            }
                        }
                    }
                }catch(SAPConnectionManagerException ce){
                    odkUtil.trace(0, 3001, 6,ce.getMessage());
                    throw new SAPSystemAnalyzerException(ce.getMessage());
                }catch(JCO.Exception je){
                    try{
                        mConnMgr.releaseClient(mClient);
                    }catch(SAPConnectionManagerException cse){
                        odkUtil.trace(0, 3001, 6,cse.getMessage());
                        throw new SAPSystemAnalyzerException(cse.getMessage());
                    }
                    odkUtil.trace(0, 3002 , 6, "analyzeBORNode", je.getMessage());
                    throw new SAPSystemAnalyzerException(je.getMessage());
                }catch(Exception e){
                    odkUtil.trace(0, 3003 , 6, "analyzeBORNode", e.getMessage());
                    throw new SAPSystemAnalyzerException(e.getMessage());
                }
            }
        }
        try{
            // Result layout: names, descriptions, function-method flags, expand flags, as four
            // arrays of equal length.
            allInfo = new Vector(4);
            funcNameArr = new String[functionNames.size()];
            functionNames.copyInto(funcNameArr);
            allInfo.add(funcNameArr);
            descArr = new String[descriptions.size()];
            descriptions.copyInto(descArr);
            allInfo.add(descArr);
            funcFlagArr = new String[functionFlags.size()];
            functionFlags.copyInto(funcFlagArr);
            allInfo.add(funcFlagArr);
            expandFlagArr = new String[expandFlags.size()];
            expandFlags.copyInto(expandFlagArr);
            allInfo.add(expandFlagArr);
            
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeBORNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        odkUtil.trace(1,9001,4, "analyzeBORNode");
        return allInfo;
    }

    /**
     * A method to analyze the RFC in SAP system
     * @param path The node path
     * @param soFar The search pattern
     * @param searchType 1 to search by function name, 2 by description
     * @param language The language in which the query will be run
     * @return VectorWithRFC Vector contaning relevant RFC tables/ Functions  information
     * @throws SAPSystemAnalyzerException
     */

    public Vector analyzeRFCNode(String path, String soFar, int searchType, String language) throws SAPSystemAnalyzerException{
        odkUtil.trace(1,9000,4, "analyzeRFCNode");
        Vector toReturn = null;
        Vector nodes = new Vector();
        Vector desc = new Vector();
        String queryTable = "";
        int dataSize = 0;
        String query = null;
        String searchPattern = soFar.replace('*', '%');
        String[] arrToReturn = null, arrToReturn1 = null;
        // * becomes %, and an empty pattern matches every function module.
        if(searchPattern.equalsIgnoreCase("")) searchPattern = "%";
        try{
            mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "analyzeRFCNode"));
        }catch(Exception re){
            throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(4200,6,"RFC_READ_TABLE","analyzeRFCNode"));
        }
        try{
            mFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = mFunction.getImportParameterList();
            Integer maxlimit=null;
            String userlimit = odkUtil.getAgentProperty("MaximumHits").allValues[0].toString();
            // As in the other searches, All sends no ROWCOUNT and any other value must parse as an
            // integer.
            if(!userlimit.equalsIgnoreCase("All")){
                 maxlimit=new Integer(userlimit); 
                 input.setValue(maxlimit.intValue(),"ROWCOUNT");
             }
             JCO.Table inputOptions = mFunction.getTableParameterList().getTable("OPTIONS");
            // A name search reads TFDIR on upper-cased FUNCNAME; a description search reads
            // V_FDIRT on STEXT with the pattern as typed.
            if (searchType == 1){
                queryTable = "TFDIR";
                input.setValue(queryTable, "QUERY_TABLE");
                searchPattern = searchPattern.toUpperCase();
                inputOptions.appendRow();
                query = "FUNCNAME LIKE '" + escapeLiteral(searchPattern) + "'";
                inputOptions.setValue(query, "TEXT");
                inputOptions.appendRow();
                // Only function modules with FMODE R are returned.
                query = "AND FMODE = 'R'";
                inputOptions.setValue(query, "TEXT");
            }else if (searchType == 2){
                queryTable = "V_FDIRT";
                input.setValue(queryTable, "QUERY_TABLE");
                inputOptions.appendRow();
                query = "STEXT LIKE '" + escapeLiteral(searchPattern) + "'";
                inputOptions.setValue(query, "TEXT");
                inputOptions.appendRow();
                // The description search also filters by SPRAS, so only texts in the requested
                // language match.
                query = "AND FMODE = 'R'" + "AND SPRAS = '" + escapeLiteral(language) + "'";
                inputOptions.setValue(query, "TEXT");
            }
            mClient = mConnMgr.getClient();
            mClient.execute(mFunction);
            mConnMgr.releaseClient(mClient);
            JCO.Table fields = mFunction.getTableParameterList().getTable("FIELDS");

            // No column metadata: the table named in the message could not be described, and null
            // is returned.
            if (fields.getNumRows() == 0){
                odkUtil.trace(0, 3005, 6, queryTable);
                String errorMsg = odkUtil.getMsg(3005, 5, queryTable);
                odkUtil.sendMsg(errorMsg,0L);
                return toReturn;
            }
            int iSearchOffset = 0;
            int iSearchLength = 0;
            int iDescOffset = 0;
            

            // For a name search the loop stops at FUNCNAME, because descriptions are fetched
            // separately. For a description search it keeps going, since STEXT's offset is needed
            // too.
            for(int i = 0; i < fields.getNumRows(); i++){
                fields.setRow(i);
                if (fields.getString("FIELDNAME").equalsIgnoreCase("FUNCNAME")){
                    iSearchOffset = fields.getInt("OFFSET");
                    iSearchLength = iSearchOffset + fields.getInt("LENGTH");
                    if (searchType == 1)
                        break;
                }
                if (searchType == 2 && fields.getString("FIELDNAME").equalsIgnoreCase("STEXT"))
                    iDescOffset = fields.getInt("OFFSET");
            }
            JCO.Table data = mFunction.getTableParameterList().getTable("DATA");
            dataSize = data.getNumRows();
            if (dataSize == 0){
                String errorMsg = odkUtil.getMsg(3004, 5);
                odkUtil.sendMsg(errorMsg,0L);
                odkUtil.trace(0, 3004, 5);
                return toReturn;
            }
            else{
                // A full page at the MaximumHits limit triggers a warning that more matches may
                // exist.
                if((!userlimit.equalsIgnoreCase("All"))&& (maxlimit.intValue()==dataSize)){
                    odkUtil.trace(0, 3006, 5,userlimit);
                    String errorMsg = odkUtil.getMsg(3006,5,userlimit);
                    odkUtil.sendMsg(errorMsg,0L);
                }
            }
            for(int i = 0; i < dataSize; i++){
                data.setRow(i);
                String myString = data.getString("WA").trim();
                // Example: FUNCNAME at OFFSET 0 with LENGTH 30 gives substring(0, 30) of the
                // trimmed row.
                String temp = myString.substring(iSearchOffset, iSearchLength);
                String temp1 = " ";
                // A description search takes the text from the same row. A name search calls
                // getFunctionDesc, one extra RFC_READ_TABLE call per function, so a limit of 100
                // can mean 100 more calls.
                if(searchType == 2)
                    temp1 = data.getString("WA").trim().substring(iDescOffset);
                else
                    temp1 = getFunctionDesc(temp, language);
                String tempName = new String(temp);
                String tempDesc = new String(temp1);
                nodes.add(tempName);
                desc.add(tempDesc);
            }
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "analyzeRFCNode", ce.getMessage());
            throw new SAPSystemAnalyzerException(ce.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003 , 6, "analyzeRFCNode", cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3000, 6, "RFC_READ_TABLE", je.getMessage());
            throw new SAPSystemAnalyzerException(je.getMessage());
        }catch(Exception e){
            // toString is used so that the exception class still shows up when getMessage returns
            // null.
            odkUtil.trace(0, 3003 , 6, "analyzeRFCNode", e.toString());
            throw new SAPSystemAnalyzerException(e.toString());
        }
        try{
            // Element 0 holds the function module names and element 1 their descriptions, index
            // for index.
            toReturn = new Vector(2);
            arrToReturn = new String[nodes.size()];
            nodes.copyInto(arrToReturn);
            toReturn.add(arrToReturn);
            arrToReturn1 = new String[desc.size()];
            desc.copyInto(arrToReturn1);
            toReturn.add(arrToReturn1);
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeRFCNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        odkUtil.trace(1,9001,4, "analyzeRFCNode");
        return toReturn;
    }

    /**
     * A method to analyze the HDR in SAP system
     * @param nodeName The node name
     * @param soFar The search pattern
     * @param searchType 1 to search by table name, 2 by description
     * @param language The language in which the query will be run
     * @return VectorWithDetails Vector contaning relevant HDR tables  information
     * @throws SAPSystemAnalyzerException
     */

    public Vector analyzeHDRNode(String nodeName, String soFar, int searchType, String language) throws SAPSystemAnalyzerException{
        odkUtil.trace(1,9000,4, "analyzeHDRNode");
        Vector toReturn = null;
        Vector vectorArray = new Vector();
        Vector descArray = new Vector();
        String queryTable = "";
        int dataSize = 0;
        String query = null;
        String searchPattern = soFar.replace('*', '%');
        String[] arrayAnalysis = null, arrayDescription = null;
        // An empty pattern becomes % and matches every table.
        if(searchPattern.equalsIgnoreCase("")) searchPattern = "%";
        try{
            mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "analyzeHDRNode"));
        }catch(Exception re){
            throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "analyzeHDRNode"));
        }
        try{
            mFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = mFunction.getImportParameterList();
             Integer maxlimit=null;
             String userlimit = odkUtil.getAgentProperty("MaximumHits").allValues[0].toString();
             if(!userlimit.equalsIgnoreCase("All")){
                  maxlimit=new Integer(userlimit); 
                  input.setValue(maxlimit.intValue(),"ROWCOUNT");
              }
            JCO.Table inputOptions = mFunction.getTableParameterList().getTable("OPTIONS");
            // A name search reads DD02L on upper-cased TABNAME; a description search reads DD02V
            // on DDTEXT with the pattern as typed.
            if (searchType == 1){
                queryTable = "DD02L";
                input.setValue(queryTable, "QUERY_TABLE");
                searchPattern = searchPattern.toUpperCase();
                inputOptions.appendRow();
                query = "TABNAME LIKE '" + escapeLiteral(searchPattern) + "'";
                inputOptions.setValue(query, "TEXT");
                inputOptions.appendRow();
                // Only transparent tables, TABCLASS TRANSP, are returned.
                query = "AND TABCLASS = 'TRANSP'";
                inputOptions.setValue(query, "TEXT");
            }else if (searchType == 2){
                queryTable = "DD02V";
                input.setValue(queryTable, "QUERY_TABLE");
                inputOptions.appendRow();
                query = "DDTEXT LIKE '" + escapeLiteral(searchPattern) + "'";
                inputOptions.setValue(query, "TEXT");
                inputOptions.appendRow();
                // The description search adds the language filter and the same TRANSP restriction
                // in one OPTIONS row.
                query = "AND DDLANGUAGE ='" + escapeLiteral(language) + "'" + "AND TABCLASS = 'TRANSP'";
                inputOptions.setValue(query, "TEXT");
            }
            mClient = mConnMgr.getClient();
            mClient.execute(mFunction);
            mConnMgr.releaseClient(mClient);
            JCO.Table fields = mFunction.getTableParameterList().getTable("FIELDS");

            if (fields.getNumRows() == 0){
                odkUtil.trace(0, 3005, 6, queryTable);
                String errorMsg = odkUtil.getMsg(3005, 5, queryTable);
                odkUtil.sendMsg(errorMsg,0L);
                return toReturn;
            }
            int iSearchOffset = 0;
            int iSearchLength = 0;
            int iDescOffset = 0;
            

            for(int i = 0; i < fields.getNumRows(); i++){
                fields.setRow(i);
                if (fields.getString("FIELDNAME").equalsIgnoreCase("TABNAME")){
                    iSearchOffset = fields.getInt("OFFSET");
                    iSearchLength = iSearchOffset + fields.getInt("LENGTH");
                    // A name search needs only TABNAME's position, since descriptions come from
                    // getTableDesc.
                    if (searchType == 1)
                        break;
                }
                // A description search also records where DDTEXT starts, and reads the text from
                // there to the end of the row.
                if (searchType == 2 && fields.getString("FIELDNAME").equalsIgnoreCase("DDTEXT"))
                    iDescOffset = fields.getInt("OFFSET");
            }
            JCO.Table data = mFunction.getTableParameterList().getTable("DATA");
            dataSize = data.getNumRows();
            if (dataSize == 0){
                String errorMsg = odkUtil.getMsg(3004, 5);
                odkUtil.sendMsg(errorMsg,0L);
                odkUtil.trace(0, 3004, 5);
                return toReturn;
            }else{
                if((!userlimit.equalsIgnoreCase("All"))&& (maxlimit.intValue()==dataSize)){
                    odkUtil.trace(0, 3006, 5,userlimit);
                    String errorMsg = odkUtil.getMsg(3006,5,userlimit);
                    odkUtil.sendMsg(errorMsg,0L);
                }
            }
            for(int i = 0; i < dataSize; i++){
                data.setRow(i);
                String myString = data.getString("WA").trim();
                String temp2 = myString.substring(iSearchOffset, iSearchLength);
                String temp3 = " ";
                // A name search calls getTableDesc once per table found, which is one extra
                // RFC_READ_TABLE call per row.
                if(searchType == 2)
                    temp3 = data.getString("WA").trim().substring(iDescOffset);
                else
                    temp3 = getTableDesc(temp2, language);
                String tempName = new String(temp2);
                String tempDesc = new String(temp3);
                vectorArray.add(tempName);
                descArray.add(tempDesc);
            }
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "analyzeHDRNode", ce.getMessage());
            throw new SAPSystemAnalyzerException(ce.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003 , 6, "analyzezHDRNode", cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3000, 6, "RFC_READ_TABLE", je.getMessage());
            throw new SAPSystemAnalyzerException(je.getMessage());
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeHDRNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        try{
            // Element 0 holds the table names and element 1 their descriptions.
            toReturn = new Vector(2);
            arrayAnalysis = new String[vectorArray.size()];
            vectorArray.copyInto(arrayAnalysis);
            toReturn.add(arrayAnalysis);
            arrayDescription = new String[descArray.size()];
            descArray.copyInto(arrayDescription);
            toReturn.add(arrayDescription);
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeHDRNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        odkUtil.trace(1,9001,4, "analyzeHDRNode");       
        return toReturn;
    }
    
    /**
     * Reads the change, display and text tables through RFC_READ_TABLE, matching OBJ_NAME against
     * the pattern, and returns the distinct trimmed object names as a single String array. It also
     * appends layout data and DATA tables to the caller's returnVector: seven Integers and the
     * change DATA, then seven Integers and the display DATA, then five Integers and the text DATA,
     * 22 entries in all. An early return leaves the entries added up to that point.
     */
    public Vector analyzeDYNNode(String nodeName, String soFar, String language,Vector returnVector) throws SAPSystemAnalyzerException{
        odkUtil.trace(1,9000,4, "analyzeDYNNode");
        Vector vectorArray=new Vector();
        Vector toReturn1 = null;
        String temp = "";
        int dataSize = 0;
        JCO.Table outData=null;
        JCO.Table inData=null;

        // A fresh SAPOda instance supplies the version number that chooses between the namespaced
        // and the unnamespaced tables.
        SAPOda sapoda=new SAPOda();
        String searchPattern = soFar.replace('*', '%');
        String[] arrayAnalysis = null;
        if(searchPattern.equalsIgnoreCase("")) searchPattern = "%";
        try{
            mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "analyzeDYNNode"));
        }catch(Exception re){
            throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "analyzeDYNNode"));
        }
        try{
            /*Get information from the change table */
            
            mFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = mFunction.getImportParameterList();
            JCO.Table inputOptions = mFunction.getTableParameterList().getTable("OPTIONS");
              
            int sapVersion=sapoda.getSapVersion();
            String table;
            //query based on sap version;
            if (sapVersion>=4){
                //use the namespaced change table if SAP version is 4 or greater
                table="/CWLD/WIZ_OUT";
                // Version 4 or higher tries the namespaced change table first and sets isNameSpace
                // to 1.
                input.setValue(table, "QUERY_TABLE");
                inputOptions.appendRow();
                // Only OBJ_NAME is filtered here; there is no language or row-count option.
                inputOptions.setValue("OBJ_NAME LIKE'"+escapeLiteral(searchPattern)+"'","TEXT");
                isNameSpace=1;
            }else{
                //use YXR_CHANGE if SAP version is 3.
                table="YXR_CHANGE";
                input.setValue(table, "QUERY_TABLE");
                inputOptions.appendRow();
                inputOptions.setValue("OBJ_NAME LIKE'"+escapeLiteral(searchPattern)+"'","TEXT");
                // Below version 4, YXR_CHANGE is queried directly and isNameSpace is 0, so the
                // retry loop below cannot repeat the query.
                isNameSpace=0;
            }
            
            mClient = mConnMgr.getClient();
            mClient.execute(mFunction);
            mConnMgr.releaseClient(mClient);
            JCO.Table fields = mFunction.getTableParameterList().getTable("FIELDS");
            // The loop runs at most twice. If the namespaced table returns no fields, the query is
            // repeated on YXR_CHANGE with isNameSpace set to 0. If that is empty too, the user is
            // told and null is returned.
            while(fields.getNumRows()==0){
                if(isNameSpace==1){ //the namespaced table returned no fields, retry without namespace
                    table="YXR_CHANGE";
                    input.setValue(table, "QUERY_TABLE");
                    // setRow(0) overwrites the existing option row instead of appending, so the
                    // WHERE clause keeps a single condition.
                    inputOptions.setRow(0);
                    inputOptions.setValue("OBJ_NAME LIKE'"+escapeLiteral(searchPattern)+"'","TEXT");
                    mClient = mConnMgr.getClient();
                    mClient.execute(mFunction);
                    mConnMgr.releaseClient(mClient);
                    fields = mFunction.getTableParameterList().getTable("FIELDS");
                    isNameSpace=0;
               }else{
                   odkUtil.trace(0, 3005, 6, table);
                   String errorMsg = odkUtil.getMsg(3005, 5, table);
                   odkUtil.sendMsg(errorMsg,0L);
                   return toReturn1;
               }
            }
            // Three passes over FIELDS find OBJ_NAME, SOURCEFLD and LENGTH. A field that is
            // missing leaves its instance field at its previous value, which is 0 for a new
            // analyzer.
            for(int i = 0; i < fields.getNumRows(); i++){
                fields.setRow(i);
                if (fields.getString("FIELDNAME").equalsIgnoreCase("OBJ_NAME")){
                    // Each end index is offset plus length: OFFSET 10 with LENGTH 40 gives nameLen
                    // 50.
                    nameOffset= fields.getInt("OFFSET");
                    nameLen= nameOffset + fields.getInt("LENGTH");
                }
            }
            for(int i = 0; i < fields.getNumRows(); i++){
                fields.setRow(i);
                if (fields.getString("FIELDNAME").equalsIgnoreCase("SOURCEFLD")){
                    srcOffset= fields.getInt("OFFSET");
                    srcLen=  srcOffset + fields.getInt("LENGTH");
                }
            }
            for(int i = 0; i < fields.getNumRows(); i++){
                fields.setRow(i);
                if (fields.getString("FIELDNAME").equalsIgnoreCase("LENGTH")){
                    lenOffset= fields.getInt("OFFSET");
                    lenLen=  lenOffset + fields.getInt("LENGTH");
                }
            }
            // The order of these appends is the layout the caller reads back by position, starting
            // with the namespace flag.
            returnVector.add(new Integer(isNameSpace));
            returnVector.add(new Integer(nameOffset));
            returnVector.add(new Integer(nameLen));
            returnVector.add(new Integer(srcOffset));
            returnVector.add(new Integer(srcLen));
            returnVector.add(new Integer(lenOffset));
            returnVector.add(new Integer(lenLen));
           
            outData = mFunction.getTableParameterList().getTable("DATA");
            returnVector.add(outData);
            dataSize = outData.getNumRows();
            // An empty change table ends the method with null. returnVector then holds its first
            // eight entries, and the display and text tables are never read.
            if (dataSize == 0){
                String errorMsg="The sap version is "+sapVersion;
                odkUtil.sendMsg(errorMsg,0L);
                odkUtil.trace(0, 3004, 5);
                return toReturn1;
            }
            
            
            objVector=new Vector();
                for(int i = 0; i < outData.getNumRows(); i++){
                    
                    outData.setRow(i);
                    // The name is cut from the untrimmed WA string here, unlike in the other
                    // searches, and is then trimmed.
                    temp = outData.getString("WA").substring(nameOffset,nameLen);
                    String objName=new String(temp.trim());
                    // Names already collected are skipped, so an object that appears in several
                    // rows, or in several tables, is listed once.
                    if(!(vectorArray.contains(temp.trim()))){
                        String tempName =objName;
                        vectorArray.add(tempName);
                        objVector=vectorArray;
                    }
                }
                
                /*Get information from the display table */
                mFunction = new JCO.Function(mTemplate);
                JCO.ParameterList input2 = mFunction.getImportParameterList();
                JCO.Table inputOptions2 = mFunction.getTableParameterList().getTable("OPTIONS");
                  
                String table2;
                //query based on sap version;
                if (sapVersion>=4){
                    //use the namespaced display table if SAP version is 4 or greater
                    table2="/CWLD/WIZ_IN";
                    input2.setValue(table2, "QUERY_TABLE");
                    inputOptions2.appendRow();
                    inputOptions2.setValue("OBJ_NAME LIKE'"+escapeLiteral(searchPattern)+"'","TEXT");
                    isNameSpace2=1;
                }else{
                    //use YXR_DISPLY if SAP version is 3.
                    table2="YXR_DISPLY";
                    input2.setValue(table2, "QUERY_TABLE");
                    inputOptions2.appendRow();
                    inputOptions2.setValue("OBJ_NAME LIKE'"+escapeLiteral(searchPattern)+"'","TEXT");
                    isNameSpace2=0;
                }
                mClient = mConnMgr.getClient();
                mClient.execute(mFunction);
                mConnMgr.releaseClient(mClient);

                JCO.Table fields2 = mFunction.getTableParameterList().getTable("FIELDS");
                // The same retry rule as for the change table: the namespaced display table first,
                // then YXR_DISPLY once, then null.
                while(fields2.getNumRows()==0){
                    if(isNameSpace2==1){ //the namespaced table returned no fields, retry without namespace
                        table2="YXR_DISPLY";
                        input2.setValue(table2, "QUERY_TABLE");
                        inputOptions2.setRow(0);
                        inputOptions2.setValue("OBJ_NAME LIKE'"+escapeLiteral(searchPattern)+"'","TEXT");
                        mClient = mConnMgr.getClient();
                        mClient.execute(mFunction);
                        mConnMgr.releaseClient(mClient);
                        fields2 = mFunction.getTableParameterList().getTable("FIELDS");
                        isNameSpace2=0;
                   }else{
                       odkUtil.trace(0, 3005, 6, table2);
                       String errorMsg = odkUtil.getMsg(3005, 5, table2);
                       odkUtil.sendMsg(errorMsg,0L);
                       return toReturn1;
                   }
                }
                // The display-table namespace flag comes before its six offsets in returnVector.
                returnVector.add(new Integer(isNameSpace2));
                for(int i = 0; i < fields2.getNumRows(); i++){
                    fields2.setRow(i);
                    if (fields2.getString("FIELDNAME").equalsIgnoreCase("OBJ_NAME")){
                        nameOffset2= fields2.getInt("OFFSET");
                        nameLen2= nameOffset2 + fields2.getInt("LENGTH");
                    }
                }
                for(int i = 0; i < fields2.getNumRows(); i++){
                    fields2.setRow(i);
                    if (fields2.getString("FIELDNAME").equalsIgnoreCase("SOURCEFLD")){
                        srcOffset2= fields2.getInt("OFFSET");
                        srcLen2=  srcOffset2 + fields2.getInt("LENGTH");
                    }
                }
                for(int i = 0; i < fields2.getNumRows(); i++){
                    fields2.setRow(i);
                    if (fields2.getString("FIELDNAME").equalsIgnoreCase("LENGTH")){
                        lenOffset2= fields2.getInt("OFFSET");
                        lenLen2=  lenOffset2 + fields2.getInt("LENGTH");
                    }
                }
                returnVector.add(new Integer(nameOffset2));
                returnVector.add(new Integer(nameLen2));
                returnVector.add(new Integer(srcOffset2));
                returnVector.add(new Integer(srcLen2));
                returnVector.add(new Integer(lenOffset2));
                returnVector.add(new Integer(lenLen2));
                
               // The display DATA table is handed to the caller through returnVector, as the
               // change table was.
               inData = mFunction.getTableParameterList().getTable("DATA");
               returnVector.add(inData);
               dataSize = inData.getNumRows();
               // An empty display table returns null after sixteen entries have been appended to
               // returnVector.
               if (dataSize == 0){
                   String errorMsg = odkUtil.getMsg(3004, 5);
                   odkUtil.sendMsg(errorMsg,0L);
                   odkUtil.trace(0, 3004, 5);
                   return toReturn1;
               }
               
               // Names from the display table are added only if the change table did not already
               // supply them.
               for(int i = 0; i < inData.getNumRows(); i++){
                   inData.setRow(i);
                   temp = inData.getString("WA").substring(nameOffset2,nameLen2);
                   String objName=new String(temp.trim());
                    if(!(vectorArray.contains(temp.trim()))){
                        String tempName =objName;
                        vectorArray.add(tempName);
                        objVector=vectorArray;
                    }
               }      
               
              /*Get information from the text table */
              mFunction = new JCO.Function(mTemplate);
              JCO.ParameterList input3 = mFunction.getImportParameterList();
              JCO.Table inputOptions3 = mFunction.getTableParameterList().getTable("OPTIONS");
                
              // The version is read again for the text table; the choice follows the same rule of
              // 4 or higher meaning namespaced.
              int sapVersion3=sapoda.getSapVersion();
              String table3;
              //query based on sap version;
              if (sapVersion3>=4){
                  //use the namespaced text table if SAP version is 4 or greater
                  table3="/CWLD/WIZ_OUT_TX";
                  input3.setValue(table3, "QUERY_TABLE");
                  inputOptions3.appendRow();
                  inputOptions3.setValue("OBJ_NAME LIKE'"+escapeLiteral(searchPattern)+"'","TEXT");
                  isNameSpace3=1;
              }else{
                  //use YXR_TEXT if SAP version is 3.
                  table3="YXR_TEXT";
                  input3.setValue(table3, "QUERY_TABLE");
                  inputOptions3.appendRow();
                  inputOptions3.setValue("OBJ_NAME LIKE'"+escapeLiteral(searchPattern)+"'","TEXT");
                  isNameSpace3=0;
              }
              mClient = mConnMgr.getClient();
              mClient.execute(mFunction);
              mConnMgr.releaseClient(mClient);
              
              JCO.Table fields3 = mFunction.getTableParameterList().getTable("FIELDS");
              // The same retry rule: the namespaced text table first, then YXR_TEXT once, then
              // null.
              while(fields3.getNumRows()==0){
                  if(isNameSpace3==1){ //the namespaced table returned no fields, retry without namespace
                      table3="YXR_TEXT";
                      input3.setValue(table3, "QUERY_TABLE");
                      inputOptions3.setRow(0);
                      inputOptions3.setValue("OBJ_NAME LIKE'"+escapeLiteral(searchPattern)+"'","TEXT");
                      mClient = mConnMgr.getClient();
                      mClient.execute(mFunction);
                      mConnMgr.releaseClient(mClient);
                      fields3 = mFunction.getTableParameterList().getTable("FIELDS");
                      isNameSpace3=0;
                 }else{
                     odkUtil.trace(0, 3005, 6, table3);
                     String errorMsg = odkUtil.getMsg(3005, 5, table3);
                     odkUtil.sendMsg(errorMsg,0L);
                     return toReturn1;
                 }
              }
              returnVector.add(new Integer(isNameSpace3));
              for(int i = 0; i < fields3.getNumRows(); i++){
                 fields3.setRow(i);
                 if (fields3.getString("FIELDNAME").equalsIgnoreCase("OBJ_NAME")){
                     nameOffset3= fields3.getInt("OFFSET");
                     nameLen3= nameOffset3 + fields3.getInt("LENGTH");
                 }
              }
              for(int i = 0; i < fields3.getNumRows(); i++){
                 fields3.setRow(i);
                 if (fields3.getString("FIELDNAME").equalsIgnoreCase("SOURCEFLD")){
                     srcOffset3= fields3.getInt("OFFSET");
                     srcLen3=  srcOffset3 + fields3.getInt("LENGTH");
                 }
              }
              // Only OBJ_NAME and SOURCEFLD positions are recorded for the text table, so its part
              // of returnVector has four offsets instead of six.
              returnVector.add(new Integer(nameOffset3));
              returnVector.add(new Integer(nameLen3));
              returnVector.add(new Integer(srcOffset3));
              returnVector.add(new Integer(srcLen3));
              
              JCO.Table txtData = mFunction.getTableParameterList().getTable("DATA");
              returnVector.add(txtData);
              dataSize = txtData.getNumRows();
              // An empty text table returns null even though names from the other two tables were
              // collected; returnVector already holds 22 entries at this point.
              if (dataSize == 0){
                  String errorMsg="The sap version is "+sapVersion3;
                  odkUtil.sendMsg(errorMsg,0L);
                  odkUtil.trace(0, 3004, 5);
                  return toReturn1;
              }
              
                    objVector=new Vector();
                        // The last pass adds text-table names that are not yet in vectorArray.
                        for(int i = 0; i < txtData.getNumRows(); i++){
                            
                            txtData.setRow(i);
                            temp = txtData.getString("WA").substring(nameOffset3,nameLen3);
                            String objName=new String(temp.trim());
                            if(!(vectorArray.contains(temp.trim()))){
                                String tempName =objName;
                                vectorArray.add(tempName);
                                objVector=vectorArray;
                            }
                        }
                
                
            
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "analyzeDYNNode", ce.getMessage());
            throw new SAPSystemAnalyzerException(ce.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003 , 6, "analyzeDYNNode", cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3000, 6, "RFC_READ_TABLE", je.getMessage());
            throw new SAPSystemAnalyzerException(je.getMessage());
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeDYNNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        try{
            // The array keeps the order in which names were first seen: change table, then display
            // table, then text table.
            arrayAnalysis = new String[vectorArray.size()];
            vectorArray.copyInto(arrayAnalysis);
            
            // Only one element, the name array, is added although the Vector is created with
            // capacity 2.
            toReturn1 = new Vector(2);
            toReturn1.add(arrayAnalysis);
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "analyzeDYNNode", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        odkUtil.trace(1,9001,4, "analyzeDYNNode");       
        return toReturn1;
    }

    /**
     * A method to check whether we can expand the node in the system
     * @param nodeType the node path
     * @return flag
     * @throws Exception
     */

    public boolean checkExpand(String nodeType) throws Exception{
        boolean flag = false;
        // On 4.x every node is reported as expandable; analyzeBORNode decides later whether it
        // lists methods or children.
        if(newSAPVersion)
            flag = true;
        else{
            try{
                // On 3.x, nodeType is a path key. Slot 2 of its vector is the folder flag, or X
                // set by analyzeBORNode for a child with methods.
                Vector info = (Vector)mNodeInfo.get(nodeType);
                String flagStr = (String)info.get(2);
                if(flagStr.equalsIgnoreCase("X"))
                    flag = true;
            }catch(Exception e){
                odkUtil.trace(0, 3003 , 6, "checkExpand", e.getMessage());
                // An unknown path gives a null vector; the failure is traced and rethrown as a
                // plain Exception carrying the message.
                throw new Exception(e.getMessage());
            }
        }
        return flag;
    }

    /**
     * Returns X when the object type has at least one function method (ABAPTYPE F) that is not a
     * dialog method, and then records path to type id in mNodesWithApis for analyzeBORNode.
     * Otherwise it returns an empty string.
     */
    private String checkForObjects3X(String objTypeId, String path, String language)
            throws SAPSystemAnalyzerException{
        odkUtil.trace(1,9000,4, "checkForObjects3X");

        String hasMethods = "";
        try{
            JCO.Table table = getTableInfo3X(objTypeId, language);
            // A null table, or one with no rows, leaves the result empty.
            if(table != null){
                int numRows = table.getNumRows();
                if (numRows > 0){
                    for(int i = 0; i < numRows; i++){
                        table.setRow(i);
                        if(table.getString("ABAPTYPE").equalsIgnoreCase("F"))
                            if(!table.getString("DIALOG").equalsIgnoreCase("X")){
                                // The loop does not stop at the first hit; a later match just
                                // stores the same path and type again.
                                mNodesWithApis.put(path, objTypeId);
                                hasMethods = "X";
                            }
                    }
                }
            }
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "checkForObjects3X", ce.getMessage());
            throw new SAPSystemAnalyzerException(ce.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3001, 6,cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3002 , 6, "checkForObjects3X", je.getMessage());
            throw new SAPSystemAnalyzerException(je.getMessage());
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "checkForObjects3X", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        odkUtil.trace(1,9001,4, "checkForObjects3X");
        return hasMethods;
    }

    /**
     * Calls SWO_QUERY_METHODS for one object type and returns its INFO table. Errors are traced
     * and rethrown as they came, so callers can tell connection-manager failures apart from JCo
     * failures.
     */
    private JCO.Table getTableInfo3X(String objTypeId, String language)
            throws SAPConnectionManagerException, JCO.Exception, Exception{

        JCO.Table table = null;
        try{
            mTemplate = mRepository.getFunctionTemplate("SWO_QUERY_METHODS");
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(
                    odkUtil.getMsg(4200, 6, "SWO_QUERY_METHODS", "getTableInfo3X"));
        }catch(Exception re){
            throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(4200,6,"SWO_QUERY_METHODS","getTableInfo3X"));
        }
        try{
            mFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = mFunction.getImportParameterList();
            // TEXT is set to X together with LANGUAGE, so short texts come back in the requested
            // language.
            input.setValue(language, "LANGUAGE");
            input.setValue(objTypeId, "OBJTYPE");
            input.setValue("X", "TEXT");
            mClient = mConnMgr.getClient();
            mClient.execute(mFunction);
            mConnMgr.releaseClient(mClient);
            // The table belongs to mFunction. A later call that replaces mFunction does not affect
            // a table reference that has already been returned.
            table = mFunction.getTableParameterList().getTable("INFO");

        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "getTableInfo3X", ce.getMessage());
            throw ce;
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003 , 6, "getTableInfo3X", cse.getMessage());
                throw cse;
            }
            odkUtil.trace(0, 3000, 6, "SWO_QUERY_METHODS", je.getMessage());
            throw je;
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "getTableInfo3X", e.getMessage());
            throw e;
        }
        return table;
    }

    /**
     * Looks up a 4.x node by its Integer ID, asks for the API methods of its type, and if any rows
     * come back caches X in the node's methods slot and returns X; otherwise it returns an empty
     * string.
     */
    private String checkForObjectsV4X(Integer nodeIndex, String language)
            throws SAPSystemAnalyzerException{
        odkUtil.trace(1,9000,4, "checkForObjectsV4X");

        String hasMethods = "";
        try{
            // The ID must be a key of mNodeInfo. A missing key gives null and fails through the
            // generic handler.
            Vector info = (Vector)mNodeInfo.get(nodeIndex);
            JCO.Table table = getTableInfo4X((String)info.get(TYPE_ID_4X), language);
            if(table != null && table.getNumRows() > 0){
                // Removing slot 6 and adding X at 6 replaces the last value while keeping seven
                // elements; the same Vector object is then stored back under the ID.
                mNodeInfo.remove(nodeIndex);
                info.remove(HAS_METHODS_4X);
                info.add(HAS_METHODS_4X, "X");
                mNodeInfo.put(nodeIndex, info);
                hasMethods = "X";
            }
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "checkForObjectsV4X", ce.getMessage());
            throw new SAPSystemAnalyzerException(ce.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3001, 6,cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3002 , 6, "checkForObjectsV4X", je.getMessage());
            throw new SAPSystemAnalyzerException(je.getMessage());
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "checkForObjectsV4X", e.getMessage());
            throw new SAPSystemAnalyzerException(e.getMessage());
        }
        odkUtil.trace(1,9001,4, "checkForObjectsV4X");
        return hasMethods;
    }

    private JCO.Table getTableInfo4X(String objTypeId, String language)
            throws SAPConnectionManagerException, JCO.Exception, Exception{

        JCO.Table table = null;
        try{
            // Any failure to find SWO_QUERY_API_METHODS is reported with the same message as a
            // null template.
            mTemplate = mRepository.getFunctionTemplate("SWO_QUERY_API_METHODS");
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(
                    odkUtil.getMsg(4200, 6,
                                                "SWO_QUERY_API_METHODS", "getTableInfo4X"));
        }catch(Exception re){
            throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(4200,6,"SWO_QUERY_API_METHODS","getTableInfo4X"));
        }
        try{
            mFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = mFunction.getImportParameterList();
            try{
                input.setValue("X","WITH_INTERNAL_API_METHODS");
            } catch(JCO.Exception jco){
                // the parameter does not exist on every release
            }
            // These parameters are set without a guard, so a release that lacks any of them fails
            // the call with a JCO.Exception.
            input.setValue(objTypeId, "OBJTYPE");
            input.setValue("X", "WITH_IMPL_METHODS");
            input.setValue("X", "WITH_TEXTS");
            input.setValue("X", "WITH_OBJECT_NAMES");
            input.setValue(language, "LANGUAGE");
            mClient = mConnMgr.getClient();
            mClient.execute(mFunction);
            mConnMgr.releaseClient(mClient);
            // API_METHODS rows supply the FUNCTION, METHOD, OBJTYPE, METHODNAME and DESCRIPT
            // columns read by analyzeBORNode.
            table = mFunction.getTableParameterList().getTable("API_METHODS");
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "getTableInfo4X", ce.getMessage());
            throw ce;
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003 , 6, "getTableInfo4X", cse.getMessage());
                throw cse;
            }
            odkUtil.trace(0, 3000, 6, "SWO_QUERY_API_METHODS", je.getMessage());
            throw je;
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "getTableInfo4X", e.getMessage());
            throw e;
        }
        return table;
    }

    /**
     * Asks SWO_QUERY_METHOD about a single method of an object type and reports whether it is
     * released.
     */
    private boolean checkForReleased4X(String method, String objType, String language)
            throws SAPConnectionManagerException, JCO.Exception, Exception{
        boolean flag = false;
        try{
            mTemplate = mRepository.getFunctionTemplate("SWO_QUERY_METHOD");
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(
                    odkUtil.getMsg(4200, 6, "SWO_QUERY_METHOD", "checkForReleased4X"));
        }catch(Exception re){
            throw new SAPSystemAnalyzerException(
                odkUtil.getMsg(4200,6,"SWO_QUERY_METHOD","checkForReleased4X"));
        }
        try{
            mFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = mFunction.getImportParameterList();
            input.setValue(language, "LANGUAGE");
            input.setValue(method, "METHOD");
            input.setValue(objType, "OBJTYPE");
            mClient = mConnMgr.getClient();
            mClient.execute(mFunction);
            mConnMgr.releaseClient(mClient);
            JCO.Structure struct = mFunction.getExportParameterList().getStructure("INFO");
            String flagStr = struct.getString("MODELONLY");
            // True only when MODELONLY is R, compared ignoring case; any other value, including
            // blank, gives false.
            if(flagStr.equalsIgnoreCase("R"))
                flag = true;
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003 , 6, "checkForReleased4X", ce.getMessage());
            throw ce;
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003 , 6, "checkForReleased4X", cse.getMessage());
                throw cse;
            }
            odkUtil.trace(0, 3000, 6, "SWO_QUERY_METHOD", je.getMessage());
            throw je;
        }catch(Exception e){
            odkUtil.trace(0, 3003 , 6, "checkForReleased4X", e.getMessage());
            throw e;
        }
        return flag;
    }

    /**
     * Fetches the short text of one function module from TFTIT in the given language, or a single
     * space when nothing is found.
     */
    private String getFunctionDesc(String funcName, String language) throws SAPSystemAnalyzerException{
        // A local function is used so that mFunction, whose DATA table analyzeRFCNode is iterating
        // while it calls this method, is left as it is.
        JCO.Function tempFunction = null;
        String query = null;
        int offset = 0, length = 0;

        try{
            mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "getFunctionDesc"));
        }catch(Exception re){
            throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "getFunctionDesc"));
        }

        try{
            tempFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = tempFunction.getImportParameterList();
            input.setValue("TFTIT", "QUERY_TABLE");
            JCO.Table inputOptions = tempFunction.getTableParameterList().getTable("OPTIONS");
            inputOptions.appendRow();
            // Two OPTIONS rows give a WHERE clause of the form SPRAS = 'E' AND FUNCNAME =
            // 'Z_FUNC'.
            inputOptions.setValue("SPRAS = '" + escapeLiteral(language) + "'", "TEXT");

            inputOptions.appendRow();
            query = "AND FUNCNAME = '" + escapeLiteral(funcName) + "'";
            inputOptions.setValue(query, "TEXT");
            mClient = mConnMgr.getClient();
            mClient.execute(tempFunction);
            mConnMgr.releaseClient(mClient);
            JCO.Table fields = tempFunction.getTableParameterList().getTable("FIELDS");
            // A single space, rather than null or an empty string, is what callers get when the
            // table cannot be described or has no row.
            if (fields.getNumRows() == 0)
                return " ";
            for(int i = 0; i < fields.getNumRows(); i++){
                fields.setRow(i);
                if (fields.getString("FIELDNAME").equalsIgnoreCase("STEXT")){
                    offset = fields.getInt("OFFSET");
                    length = offset + fields.getInt("LENGTH");
                    // Only the first STEXT entry in FIELDS is used; the loop stops there.
                    break;
                }
            }
            JCO.Table table = tempFunction.getTableParameterList().getTable("DATA");
            // Only the first matching row is read.
            if(table.getNumRows() == 0) return " ";
            table.setRow(0);
            String temp = null;
            // Bounds guard. If WA is 40 characters long, offset 30 with end index 104 returns
            // substring(30); an offset of 40 or more returns a single space.
            if (offset < table.getString("WA").length()){
                if (length > table.getString("WA").length())
                    temp = table.getString("WA").substring(offset);
                else
                    temp = table.getString("WA").substring(offset, length);
            }else
                temp = " ";
            return temp;
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003, 6, "getFunctionDesc", ce.getMessage());
            throw new SAPSystemAnalyzerException(ce.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003, 6, "getFunctionDesc", cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3000, 6, "RFC_READ_TABLE", je.getMessage());
            throw new SAPSystemAnalyzerException(
                    odkUtil.getMsg(3000, 6, "RFC_READ_TABLE", je.getMessage()));
        }catch(Exception e){
            // query is still null if the failure happened before the FUNCNAME condition was built,
            // and it is passed to the trace as is.
            odkUtil.trace(0, 3000, 6, query, e.getMessage());
            throw new SAPSystemAnalyzerException(
                    odkUtil.getMsg(3000, 6, query, e.getMessage()));
        }
    }

    /**
     * Fetches the DD02T short text of one table in the given language, with the same fallbacks and
     * bounds guard as getFunctionDesc.
     */
    private String getTableDesc(String tableName, String language) throws SAPSystemAnalyzerException{
        JCO.Function tempFunction = null;
        String query = null;
        int offset = 0, length = 0;

        try{
            mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
            if (mTemplate == null)
                throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "getTableDesc"));
        }catch(Exception re){
            throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "getTableDesc"));
        }

        try{
            // A local function keeps mFunction, whose DATA table analyzeHDRNode is iterating, as
            // it is.
            tempFunction = new JCO.Function(mTemplate);
            JCO.ParameterList input = tempFunction.getImportParameterList();
            // DD02T is filtered on DDLANGUAGE and TABNAME, and the text is read from its DDTEXT
            // column.
            input.setValue("DD02T", "QUERY_TABLE");
            JCO.Table inputOptions = tempFunction.getTableParameterList().getTable("OPTIONS");
            inputOptions.appendRow();
            inputOptions.setValue("DDLANGUAGE = '" + escapeLiteral(language) + "'", "TEXT");

            inputOptions.appendRow();
            query = "AND TABNAME = '" + escapeLiteral(tableName) + "'";
            inputOptions.setValue(query, "TEXT");
            mClient = mConnMgr.getClient();
            mClient.execute(tempFunction);
            mConnMgr.releaseClient(mClient);
            JCO.Table fields = tempFunction.getTableParameterList().getTable("FIELDS");
            // With no column metadata, or with no data row, the method returns a single space.
            if (fields.getNumRows() == 0) return " ";
            for(int i = 0; i < fields.getNumRows(); i++){
                fields.setRow(i);
                if (fields.getString("FIELDNAME").equalsIgnoreCase("DDTEXT")){
                    offset = fields.getInt("OFFSET");
                    length = offset + fields.getInt("LENGTH");
                    break;
                }
            }
            JCO.Table table = tempFunction.getTableParameterList().getTable("DATA");
            if(table.getNumRows() == 0) return " ";
            table.setRow(0);
            String temp = null;
            // The text is cut from the first row with the same checks: an offset past the end
            // gives a single space, and an end index past the end is cut to the end of the row.
            if (offset < table.getString("WA").length()){
                if (length > table.getString("WA").length())
                    temp = table.getString("WA").substring(offset);
                else
                    temp = table.getString("WA").substring(offset, length);
            }else
                temp = " ";
            return temp;
        }catch(SAPConnectionManagerException ce){
            odkUtil.trace(0, 3003, 6, "getTableDesc", ce.getMessage());
            throw new SAPSystemAnalyzerException(ce.getMessage());
        }catch(JCO.Exception je){
            try{
                mConnMgr.releaseClient(mClient);
            }catch(SAPConnectionManagerException cse){
                odkUtil.trace(0, 3003, 6, "getTableDesc", cse.getMessage());
                throw new SAPSystemAnalyzerException(cse.getMessage());
            }
            odkUtil.trace(0, 3000, 6, "RFC_READ_TABLE", je.getMessage());
            throw new SAPSystemAnalyzerException(
                    odkUtil.getMsg(3000, 6, "RFC_READ_TABLE", je.getMessage()));
        }catch(Exception e){
            // The trace and the thrown message carry the TABNAME condition, or null if the failure
            // came before it was built.
            odkUtil.trace(0, 3000, 6, query, e.getMessage());
            throw new SAPSystemAnalyzerException(
                    odkUtil.getMsg(3000, 6, query, e.getMessage()));
        }
    }
}

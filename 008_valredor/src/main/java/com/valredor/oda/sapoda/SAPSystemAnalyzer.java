/*
 * Builds a browsable tree of business object types and their callable functions from an SAP
 * system, and searches function names, all through JCo remote calls. setVersionAndTemplate must
 * run first: it tries RPY_BOR_TREE_INIT and, if that works, caches the whole tree up front, keyed
 * by integer id, with colon-joined paths mapped to ids. If that function is missing,
 * setVersionAndTemplate3X stores only the root under "BOR", and analyzeBORNode then fetches
 * children on demand, keyed by path. The static newSAPVersion flag tells analyzeBORNode and
 * checkExpand which layout to read. Each remote call borrows a client from the connection manager,
 * runs it and releases it, and results come back as Vectors of parallel String arrays.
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

public class SAPSystemAnalyzer {

	/**
	 * Shared utility from SAPOda, used for tracing, building messages, sending messages and
	 * reading agent properties such as Language and MaximumHits.
	 */
	private static ODKUtility odkUtil = SAPOda.odkUtil;
	private SAPConnectionManager mConnMgr = null;
	/**
	 * Static, so one setVersionAndTemplate call sets the layout for every instance. true selects
	 * the integer-id layout; false selects the path-keyed layout.
	 */
	private static boolean newSAPVersion = false;
	/**
	 * Static, and each constructor overwrites it, so all instances use the repository of the most
	 * recently built analyzer.
	 */
	private static IRepository mRepository = null;
	/**
	 * Reassigned before every remote call, so it only ever holds the template looked up last.
	 */
	private static IFunctionTemplate mTemplate;
	/**
	 * The client borrowed most recently; the JCo error handlers release this same reference.
	 */
	private JCO.Client mClient = null;
	private JCO.Function mFunction = null;

	private boolean isTrue = true;
	private boolean isFalse = false;

	/**
	 * Node cache. In the integer-id layout the keys are Integer ids. In the path-keyed layout the
	 * keys are colon paths such as "BOR:Sales". Values are Vectors laid out by the index constants
	 * below.
	 */
	private Hashtable mNodeInfo = new Hashtable();
	/**
	 * Integer-id layout has seven slots: first child id, next sibling id, type id, display name,
	 * external name, full path and methods flag. The methods flag starts as "" and
	 * checkForObjectsV4X sets it to "X".
	 */
	private static final int SIZE_4X = 7;
	private static final int CHILD_ID_4X = 0;
	private static final int NEXT_ID_4X = 1;
	private static final int TYPE_ID_4X = 2;
	private static final int TYPE_NAME_4X = 3;
	private static final int TYPE_DESC_4X = 4;
	private static final int PATH_NAME_4X = 5;
	private static final int HAS_METHODS_4X = 6;
	/**
	 * Path-keyed layout has four slots: object type, object key, folder flag and API flag. Both
	 * flags are "X" or "".
	 */
	private static final int SIZE_3X = 4;
	private static final int OBJ_TYPE_3X = 0;
	private static final int OBJ_KEY_3X = 1;
	private static final int IS_FOLDER_3X = 2;
	private static final int HAS_METHODS_3X = 3;
	/**
	 * Maps a node path to the object type whose methods include at least one non-dialog function.
	 * checkForObjects3X fills it, and analyzeBORNode reads it when that node is opened.
	 */
	private Hashtable mNodesWithApis = new Hashtable();
	/**
	 * Maps each colon path, for example "BOR:Finance", to its integer node id. Used only in the
	 * integer-id layout.
	 */
	private Hashtable mPath2Id = new Hashtable();


	/**
	 * Stores the manager for later client borrowing and copies its repository into the shared
	 * static field.
	 */
	public SAPSystemAnalyzer (SAPConnectionManager connMgr) {

		mConnMgr = connMgr;
		mRepository = mConnMgr.getRepository();
	}

	/**
	 * Picks the layout and loads the root data. If RPY_BOR_TREE_INIT exists and runs, the full
	 * BOR_TREE table is cached. If it has no template, or JCo reports FU_NOT_FOUND, the work falls
	 * to setVersionAndTemplate3X.
	 */
	public void setVersionAndTemplate () throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4, "setVersionAndTemplate");
		try {
			mTemplate = mRepository.getFunctionTemplate("RPY_BOR_TREE_INIT");
			if(mTemplate != null) {
				mFunction = new JCO.Function(mTemplate);
				mClient = mConnMgr.getClient();
				mClient.execute(mFunction);
				mConnMgr.releaseClient(mClient);
				// The flag is set only after execute returned, so a failed call never leaves the
				// integer-id layout selected.
				newSAPVersion = true;

				JCO.Record tableParams = (JCO.Record) mFunction.getTableParameterList();

				JCO.Table rootTable = (JCO.Table) tableParams.getTable("BOR_TREE");
				// Row 0 is taken as the root and gets the fixed path "BOR". curParent starts from
				// the root's own PARENT value, so the first later row whose parent differs loads
				// the root's path.
				rootTable.setRow(0);
				String rootPath = "BOR";
				Integer rootId = new Integer( ((JCO.Record) rootTable).getInt("ID") );
				Integer curParent = new Integer( ((JCO.Record) rootTable).getInt("PARENT") );
				mPath2Id.put(rootPath,rootId);
				Vector rootInfo = setObjectInfo4X(rootTable, rootPath);
				mNodeInfo.put(rootId, rootInfo);
				int rows = rootTable.getNumRows();
				// Rows must come grouped by parent, with each parent stored before its children.
				// When the parent changes, the prefix becomes the parent's stored path. Example:
				// root id 1 is "BOR", and a row with parent 1 and short text "Finance" becomes
				// "BOR:Finance". A later row whose parent is Finance's id, with no short text and
				// external name "FI01", becomes "BOR:Finance:FI01".
				for (int i=1; i<rows; i++) {
					rootTable.setRow(i);
					Integer rowParent = new Integer( ((JCO.Record) rootTable).getInt("PARENT") );
					if (!curParent.equals(rowParent)) {
						curParent = rowParent;
						Vector pathData = (Vector) mNodeInfo.get(curParent);
						rootPath = (String) pathData.get(PATH_NAME_4X);
					}
					Integer rowId = new Integer((((JCO.Record) rootTable).getInt("ID")));
					String rowText = (String)((JCO.Record) rootTable).getString("SHORT_TEXT");
					// An empty short text falls back to the external name. setObjectInfo4X applies
					// the same rule, so the path segment and the display-name slot always match.
					if (rowText.equalsIgnoreCase("")) rowText = (String)((JCO.Record) rootTable).getString("EXT_NAME");
					String rowPath = new StringBuffer().append(rootPath).append(":").append(rowText).toString();
					// Two rows with the same path keep only the last id in mPath2Id, though both
					// ids remain in mNodeInfo.
					mPath2Id.put(rowPath,rowId);
					Vector rowInfo = setObjectInfo4X(rootTable, rowPath);
					mNodeInfo.put(rowId, rowInfo);
				}
			}
			else {
				setVersionAndTemplate3X();
			}
		}
		catch (SAPConnectionManagerException se) {
			odkUtil.trace(0, 3001, 6, se.getMessage());
			throw new SAPSystemAnalyzerException(se.getMessage());
		}
		catch (JCO.Exception jcoe) {
			// execute may throw while a client is still borrowed, so the client is released here
			// before the error key is examined.
			try {
				mConnMgr.releaseClient(mClient);
			}
			catch (SAPConnectionManagerException se) {
				odkUtil.trace(0, 3001, 6, se.getMessage());
				throw new SAPSystemAnalyzerException(se.getMessage());
			}

			String jcoKey = jcoe.getKey();
			// A missing function module is not an error here; it selects the path-keyed layout
			// instead.
			if (jcoKey.equalsIgnoreCase("FU_NOT_FOUND")) {
				setVersionAndTemplate3X();
			}
			else {
				odkUtil.trace(0, 3000, 6, "RPY_BOR_TREE_INIT", jcoe.getMessage());
				throw new SAPSystemAnalyzerException(jcoe.getMessage());
			}
		}
		odkUtil.trace(1, 9001, 4, "setVersionAndTemplate");
	}
	/**
	 * Path-keyed setup. SWO_TREE_GET_ROOT returns the root object's type and key, which are stored
	 * under "BOR" with folder flag "X" and API flag "". That way the first analyzeBORNode("BOR")
	 * call asks the system for its children. A missing template raises an exception.
	 */
	public void setVersionAndTemplate3X () throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4, "setVersionAndTemplate3X");
		try {

			mTemplate = mRepository.getFunctionTemplate("SWO_TREE_GET_ROOT");
			if(mTemplate != null) {
				mFunction = new JCO.Function(mTemplate);
				mClient = mConnMgr.getClient();
				mClient.execute(mFunction);
				mConnMgr.releaseClient(mClient);
				newSAPVersion = false;

				JCO.Record exportParams = (JCO.Record) mFunction.getExportParameterList();
				JCO.Record rootNode = (JCO.Record) ((JCO.Record) exportParams).getStructure ("ROOT");
				Vector data = new Vector(SIZE_3X);
				data.add( ((JCO.Record) rootNode).getString("OBJTYPE") );
				data.add( ((JCO.Record) rootNode).getString("OBJKEY") );
				data.add("X");
				data.add("");
				mNodeInfo.put("BOR", data);
			}
			else {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "SWO_TREE_GET_ROOT"));
			}
		}
		catch (SAPConnectionManagerException se) {
			odkUtil.trace(0, 3001, 6, se.getMessage());
			throw new SAPSystemAnalyzerException(se.getMessage());
		}
		catch (JCO.Exception jcoe) {
			try {
				mConnMgr.releaseClient(mClient);
			}
			catch (SAPConnectionManagerException se) {
				odkUtil.trace(0, 3001, 6, se.getMessage());
				throw new SAPSystemAnalyzerException(se.getMessage());
			}

			odkUtil.trace(0, 3000, 6, "SWO_TREE_GET_ROOT", jcoe.getMessage());
			throw new SAPSystemAnalyzerException(jcoe.getMessage());
		}
		odkUtil.trace(1, 9001, 4, "setVersionAndTemplate3X");
	}
	/**
	 * Copies the table's current row into a seven-slot Vector. The add order must follow the index
	 * constants. The methods flag starts empty because method presence is only checked later, by
	 * checkForObjectsV4X.
	 */
	private Vector setObjectInfo4X(JCO.Table rootTable, String rowPath) {

		Vector data = new Vector(SIZE_4X);
		data.add( new Integer(((JCO.Record) rootTable).getInt("CHILD")) );
		data.add( new Integer(((JCO.Record) rootTable).getInt("NEXT")) );
		data.add( ((JCO.Record) rootTable).getString("INT_ID") );
		if ( ((JCO.Record) rootTable).getString("SHORT_TEXT").equalsIgnoreCase("") )
			data.add( ((JCO.Record) rootTable).getString("EXT_NAME") );
		else
			data.add( ((JCO.Record) rootTable).getString("SHORT_TEXT") );
		data.add( ((JCO.Record) rootTable).getString("EXT_NAME") );
		data.add(rowPath);
		data.add("");

		return data;
	}
	/**
	 * Lists the entries under one tree node that match pattern. It returns four parallel arrays:
	 * names, descriptions, type flags ("X" for a function entry, "" for a folder entry) and expand
	 * flags. In the path-keyed layout it also adds the listed children to the node cache, so they
	 * can be opened later.
	 */
	public Vector analyzeBORNode(String selectedNode, String pattern) throws SAPSystemAnalyzerException
	{
		odkUtil.trace(1, 9000, 4, "analyzeBORNode");
		Vector displayData = null;
		String[] nodeNames = null;
		String[] nodeDescs = null;
		String[] nodeTypes = null;
		String[] nodeApis = null;
		Vector tmpNode = new Vector();
		Vector tmpDescs = new Vector();
		Vector tmpTypes = new Vector();
		Vector tmpApis = new Vector();
		String newNodeKey = null;
		String nodeName = null;
		String nodeDesc = null;
		String nodeType = null;
		String hasMethods = null;
		String hasApis = null;
		String hasChild = null;
		int nodeCnt = 0;
		if (newSAPVersion) {
			Integer zero = new Integer(0);
			Integer node = null;
			Vector nodeData = null;
			int rows;

			// selectedNode must be a path already in mPath2Id. This lookup sits outside any try
			// block.
			node = (Integer) mPath2Id.get(selectedNode);
			nodeData = (Vector) mNodeInfo.get(node);
			// A node whose methods flag is set lists its API methods instead of child nodes. Only
			// methods whose FUNCTION name matches pattern are kept.
			if ( ((String) nodeData.get(HAS_METHODS_4X)).equalsIgnoreCase("X") ) {

				JCO.Table methodsTable = null;

				try {
					methodsTable = getTableInfo4X((String)nodeData.get(TYPE_ID_4X));
					rows = methodsTable.getNumRows();
					for (int i=0;(i < rows); i++) {
						methodsTable.setRow(i);
						if (SAPOda.checkSearchPattern( ((JCO.Record) methodsTable).getString("FUNCTION"), pattern))
						{
							// Costs one extra SWO_QUERY_METHOD call for each matching method row.
							boolean released = checkForReleased4X( (((JCO.Record) methodsTable).getString("METHOD")),(((JCO.Record) methodsTable).getString("OBJTYPE")));
							// Example: METHODNAME "Create" with DESCRIPT "Create order" gives
							// "Create - Create order". If the method is not released, it becomes
							// "(Not Released) Create - Create order".
							String desc = new StringBuffer().append( ((JCO.Record) methodsTable).getString("METHODNAME")).append(" - ").append( ((JCO.Record) methodsTable).getString("DESCRIPT")).toString();
							if (!released) {
								desc = new StringBuffer().append("(Not Released) ").append(desc).toString();
							}
							nodeName = new String ( ((JCO.Record) methodsTable).getString("FUNCTION") );
							nodeDesc = new String ( desc );
							nodeType = new String ( "X" );
							hasMethods = new String ( "" );
							tmpNode.add( nodeName );
							tmpDescs.add( nodeDesc );
							tmpTypes.add( nodeType );
							tmpApis.add( hasMethods );
						}
					}
				}
				catch (SAPConnectionManagerException se) {
					throw new SAPSystemAnalyzerException(odkUtil.getMsg(3001, 6, se.getMessage()));
				}
				catch (JCO.Exception jcoe) {
					try {
						mConnMgr.releaseClient(mClient);
					}
					catch (SAPConnectionManagerException se) {
						odkUtil.trace(0, 3001, 6, se.getMessage());
						throw new SAPSystemAnalyzerException(se.getMessage());
					}
					odkUtil.trace(0, 3002, 6, "analyzeRFCNode", jcoe.getMessage());
					throw new SAPSystemAnalyzerException(jcoe.getMessage());
				}
				catch (Exception e) {
					odkUtil.trace(0, 3003, 6, "analyzeRFCNode", e.getMessage());
					throw new SAPSystemAnalyzerException(e.getMessage());
				}
			}
			else {
				try {
					// walk the sibling chain of the node's first child
					Integer nextChild = (Integer) nodeData.get(CHILD_ID_4X);
					// child tracks the id that matches childData, because checkForObjectsV4X needs
					// the current sibling's id. A node whose CHILD is 0 looks up key 0, and the
					// exception that follows is wrapped by the catch below.
					Integer child = nextChild;
					Vector childData = (Vector) mNodeInfo.get(nextChild);
					do {
						if ( SAPOda.checkSearchPattern((String)childData.get(TYPE_NAME_4X), pattern) ) {
							hasChild = "";
							// A sibling that has children is shown as expandable without a remote
							// call. A leaf costs one SWO_QUERY_API_METHODS call, which also sets
							// its methods flag so that opening it lists methods. Leaves without
							// methods are left out.
							if (!((Integer)childData.get(CHILD_ID_4X)).equals(zero)) {
								hasApis = "X";
							}
							else {
								hasApis = checkForObjectsV4X(child);
							}
							if (hasApis.equalsIgnoreCase("X")) {
								nodeName = new String ( (String) childData.get(TYPE_NAME_4X) );
								nodeDesc = new String ( (String) childData.get(TYPE_DESC_4X) );
								nodeType = new String ( "" );
								hasMethods = new String ( hasApis );
								tmpNode.add( nodeName );
								tmpDescs.add( nodeDesc );
								tmpTypes.add( nodeType );
								tmpApis.add( hasMethods );
							}
						}
						// Both variables move to the NEXT id, and a NEXT of 0 ends the chain after
						// the current sibling has been handled.
						child = (Integer)childData.get(NEXT_ID_4X);
						nextChild = (Integer)childData.get(NEXT_ID_4X);
						if (!nextChild.equals(zero)) {
							childData = (Vector) mNodeInfo.get(nextChild);
						}
					} while (!nextChild.equals(zero));
				}
				catch (Exception e) {
					odkUtil.trace(0, 3003, 6, "analyzeRFCNode", e.getMessage());
					throw new SAPSystemAnalyzerException(e.getMessage());
				}
			}
		}
		else {

			Vector nodeData = null;
			String methodsFlag = null;
			try {
				// In this layout nodes exist only as the root or as children added by an earlier
				// call, so an unknown path fails here and is wrapped.
				nodeData = (Vector) mNodeInfo.get(selectedNode);
				methodsFlag = (String) nodeData.get(HAS_METHODS_3X);
			}
			catch (Exception e) {
				odkUtil.trace(0, 3003, 6, "analyzeRFCNode", e.getMessage());
				throw new SAPSystemAnalyzerException(e.getMessage());
			}

			// The API flag was set by checkForObjects3X when this node was listed as a child. The
			// object type to query is read from mNodesWithApis for the same path.
			if ( methodsFlag.equalsIgnoreCase("X") ) {

				JCO.Table methodsTable = null;

				try {
					methodsTable = getTableInfo3X((String)mNodesWithApis.get(selectedNode));
					int rows = methodsTable.getNumRows();
					for (int i=0;(i < rows); i++) {
						methodsTable.setRow(i);
						if ( SAPOda.checkSearchPattern(((JCO.Record) methodsTable).getString("ABAPNAME"), pattern) ) {
							// Only entries of ABAPTYPE "F" whose DIALOG flag is not "X" are
							// listed. The empty branch drops dialog functions. checkForObjects3X
							// uses the same test to set the flag.
							if ( ((JCO.Record) methodsTable).getString("ABAPTYPE").equalsIgnoreCase("F") ) {
								if ( ((JCO.Record) methodsTable).getString("DIALOG").equalsIgnoreCase("X") ) {
								}
								else {
									nodeName = new String ( ((JCO.Record) methodsTable).getString("ABAPNAME") );
									nodeDesc = new String ( ((JCO.Record) methodsTable).getString("SHORTTEXT") );
									nodeType = new String( "X" );
									hasMethods = new String ( "" );
									tmpNode.add( nodeName );
									tmpDescs.add( nodeDesc );
									tmpTypes.add( nodeType );
									tmpApis.add( hasMethods );
								}
							}
						}
					}
				}
				catch (SAPConnectionManagerException se) {
					odkUtil.trace(0, 3001, 6, se.getMessage());
					throw new SAPSystemAnalyzerException(se.getMessage());
				}
				catch (JCO.Exception jcoe) {
					try {
						mConnMgr.releaseClient(mClient);
					}
					catch (SAPConnectionManagerException se) {
						odkUtil.trace(0, 3001, 6, se.getMessage());
						throw new SAPSystemAnalyzerException(se.getMessage());
					}
					odkUtil.trace(0, 3002, 6, "analyzeBORNode", jcoe.getMessage());
					throw new SAPSystemAnalyzerException(jcoe.getMessage());
				}
				catch (Exception e) {
					odkUtil.trace(0, 3003, 6, "analyzeBORNode", e.getMessage());
					throw new SAPSystemAnalyzerException(e.getMessage());
				}
			}

			// This check runs even after the method listing, so a node that is both a folder and
			// has APIs returns methods followed by child nodes.
			String hasSubNodes = null;
			try {
				hasSubNodes = (String) nodeData.get(IS_FOLDER_3X);
			}
			catch (Exception e) {
				odkUtil.trace(0, 3003, 6, "analyzeBORNode", e.getMessage());
				throw new SAPSystemAnalyzerException(e.getMessage());
			}

			if ( hasSubNodes.equalsIgnoreCase("X")) {
				JCO.Table children;
				try {
					// ALLOBJECTS "X" is passed with the node's stored object type and key to fetch
					// its children.
					mTemplate = mRepository.getFunctionTemplate("SWO_TREE_GET_CHILDREN");
					if(mTemplate != null) {
						mFunction = new JCO.Function(mTemplate);
						JCO.Record importParams = (JCO.Record)mFunction.getImportParameterList();
						String objType = (String) nodeData.get(OBJ_TYPE_3X);
						String objKey = (String) nodeData.get(OBJ_KEY_3X);
						importParams.setValue(objType, "OBJTYPE");
						importParams.setValue(objKey, "OBJKEY");
						importParams.setValue("X", "ALLOBJECTS");
						mClient = mConnMgr.getClient();
						mClient.execute(mFunction);
						mConnMgr.releaseClient(mClient);
						JCO.Record exportParams = (JCO.Record)mFunction.getExportParameterList();
						JCO.Field numOfChildren = (JCO.Field)exportParams.getField("NUMBER_OF_CHILDREN");
						int numChildren = numOfChildren.getInt();
						if (numChildren > 0) {
							JCO.Record tableParams = (JCO.Record)mFunction.getTableParameterList();
							children = (JCO.Table) tableParams.getTable("CHILDREN");

							// NUMBER_OF_CHILDREN is used as the row count of CHILDREN; zero skips
							// the table entirely.
							for (int i=0; i < numChildren; i++) {
								children.setRow(i);
								if ( SAPOda.checkSearchPattern( ((JCO.Record) children).getString("SHORTTEXT"), pattern) ) {
									nodeName = new String ( ((JCO.Record) children).getString("SHORTTEXT") );
									nodeDesc = new String ( ((JCO.Record) children).getString("OBJNAME") );
									nodeType = new String( "" );
									// A child key is the parent path plus ":" plus SHORTTEXT. For
									// example, "BOR" and "Sales" give "BOR:Sales". Opening a node
									// again rebuilds and overwrites the same keys.
									newNodeKey = new StringBuffer().append(selectedNode).append(":").append(nodeName).toString();
									hasChild = new String ( ((JCO.Record) children).getString("ISFOLDER"));
									// Each listed child costs one SWO_QUERY_METHODS call. A child
									// with usable functions is marked expandable even when it is
									// not a folder, because hasChild is forced to "X".
									hasApis = checkForObjects3X(((JCO.Record) children).getString("OBJTYPEID"), newNodeKey);
									if ( hasApis.equalsIgnoreCase("X")) hasChild = new String("X");
									hasMethods = new String ( hasChild );
									tmpNode.add( nodeName );
									tmpDescs.add( nodeDesc );
									tmpTypes.add( nodeType );
									tmpApis.add( hasMethods );
									// Stored in the four-slot layout, so that checkExpand and a
									// later analyzeBORNode call on this child can read its folder
									// and API flags.
									Vector newNodeData = new Vector(SIZE_3X);
									newNodeData.add( ((JCO.Record) children).getString("OBJTYPE") );
									newNodeData.add( ((JCO.Record) children).getString("OBJKEY") );
									newNodeData.add(hasChild);
									newNodeData.add(hasApis);
									mNodeInfo.put(newNodeKey, newNodeData);
								}
							}
						}
					}
					else {
						throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "SWO_TREE_GET_CHILDREN"));
					}
				}
				catch (SAPConnectionManagerException se) {
					odkUtil.trace(0, 3001, 6, se.getMessage());
					throw new SAPSystemAnalyzerException(se.getMessage());
				}
				catch (JCO.Exception jcoe) {
					try {
						mConnMgr.releaseClient(mClient);
					}
					catch (SAPConnectionManagerException se) {
						odkUtil.trace(0, 3001, 6, se.getMessage());
						throw new SAPSystemAnalyzerException(se.getMessage());
					}
					odkUtil.trace(0, 3002, 6, "analyzeBORNode", jcoe.getMessage());
					throw new SAPSystemAnalyzerException(jcoe.getMessage());
				}
				catch (Exception e) {
					odkUtil.trace(0, 3003, 6, "analyzeBORNode", e.getMessage());
					throw new SAPSystemAnalyzerException(e.getMessage());
				}
			}
		}

		try {
			// Empty lists give zero-length arrays, so callers always receive four arrays of equal
			// length.
			displayData = new Vector(4);
			nodeNames = new String[tmpNode.size()];
			tmpNode.copyInto(nodeNames);
			displayData.add(nodeNames);
			nodeDescs = new String[tmpDescs.size()];
			tmpDescs.copyInto(nodeDescs);
			displayData.add(nodeDescs);
			nodeTypes = new String[tmpTypes.size()];
			tmpTypes.copyInto(nodeTypes);
			displayData.add(nodeTypes);
			nodeApis = new String[tmpApis.size()];
			tmpApis.copyInto(nodeApis);
			displayData.add(nodeApis);
		}
		catch (Exception e) {
			odkUtil.trace(0, 3003, 6, "analyzeBORNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4, "analyzeBORNode");
		return displayData;
	}

	/**
	 * Searches function names in TFDIR through RFC_READ_TABLE and returns two parallel arrays:
	 * names and descriptions. It returns null when the system reports no field layout or no
	 * matching rows; in those cases a message is sent instead.
	 */
	public Vector analyzeRFCNode(String selectedNode, String pattern) throws SAPSystemAnalyzerException
	{
		odkUtil.trace(1, 9000, 4, "analyzeRFCNode");
		Vector displayData = null;
		String[] nodeNames = null;
		String[] nodeDescs = null;
		Vector tmpNode = new Vector();
		Vector tmpDescs = new Vector();
		String nodeName = null;
		String nodeDesc = null;
		int nodeCnt = 0;
		// Example: "bapi*" becomes "BAPI%" for the LIKE clause, and an empty pattern becomes "%",
		// which matches every name.
		String funcPattern = pattern.replace('*', '%');
		if(funcPattern.equalsIgnoreCase(""))
		{
			funcPattern = "%";
		}
		funcPattern = funcPattern.toUpperCase();
		// quotes are doubled so the pattern stays inside the SQL literal
		funcPattern = funcPattern.replace("'", "''");
		try 
		{
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if(mTemplate != null) 
			{
				mFunction = new JCO.Function(mTemplate);
				JCO.Record importParams = mFunction.getImportParameterList();

				// MaximumHits "All" leaves ROWCOUNT unset. Any other value is parsed as an
				// integer, and a non-numeric value fails in the generic catch. rows stays null for
				// "All", which the hit-limit check below relies on by testing "All" first.
				String newfuncname = odkUtil.getAgentProperty("MaximumHits").allValues[0].toString();
				Integer rows = null;
				if ( !newfuncname.equalsIgnoreCase("All") ) {
					rows = new Integer(newfuncname);
					importParams.setValue(rows.intValue(), "ROWCOUNT");
				}

				importParams.setValue("TFDIR", "QUERY_TABLE");
				JCO.Table optionsTable = (JCO.Table)((JCO.Record) mFunction.getTableParameterList()).getTable("OPTIONS");
				// The two OPTIONS rows are joined into one condition: FUNCNAME LIKE the pattern
				// AND FMODE = 'R'.
				optionsTable.appendRow();
				((JCO.Record)optionsTable).setValue(new StringBuffer().append("FUNCNAME LIKE '").append(funcPattern).append("'").toString(), "TEXT");
				optionsTable.appendRow();
				((JCO.Record)optionsTable).setValue("AND FMODE = 'R'", "TEXT");

				mClient = mConnMgr.getClient();
				mClient.execute(mFunction);
				mConnMgr.releaseClient(mClient);

				JCO.Table tableFields = ((JCO.Record)mFunction.getTableParameterList()).getTable("FIELDS");
				if ( tableFields.getNumRows() == 0) {
					odkUtil.trace(0, 3005, 6, "TFDIR");
					String msg = odkUtil.getMsg(3005, 64, "TFDIR");
					odkUtil.sendMsg(msg, 0L);
					return displayData;
				}
				// locate the FUNCNAME column within each DATA row
				int offSet = 0;
				int length = 0;
				int fields = tableFields.getNumRows();
				for (int i = 0; i < fields; i++) {
					tableFields.setRow(i);
					if ( ((JCO.Record)tableFields).getString("FIELDNAME").equalsIgnoreCase("FUNCNAME") ) {
						offSet = ((JCO.Record)tableFields).getInt("OFFSET");
						// length holds the end index, not the width. For example, OFFSET 0 and
						// LENGTH 30 slice WA from 0 to 30.
						length = offSet + ((JCO.Record)tableFields).getInt("LENGTH");
						break;
					}
				}

				JCO.Table dataTable = ((JCO.Record)mFunction.getTableParameterList()).getTable("DATA");
				int tableRows = dataTable.getNumRows();

				if (tableRows == 0)
				{
					String msg = odkUtil.getMsg(3004, 64);
					odkUtil.sendMsg(msg, 0L);
					odkUtil.trace(0, 3004, 5);
					return displayData;
				}

				// Getting exactly the configured number of rows means more matches may exist, so a
				// message is sent before the rows are processed.
				if(!newfuncname.equalsIgnoreCase("All") && (rows.intValue() == tableRows))
				{
					odkUtil.trace(0, 3006, 5, newfuncname);
					String msg = odkUtil.getMsg(3006, 64,newfuncname);
					odkUtil.sendMsg(msg, 0L);
				}
				for (int k = 0; k < tableRows;k++) {
					dataTable.setRow(k);
					// WA is trimmed before slicing, so the slice end must fit within the trimmed
					// text. Any index error is wrapped by the generic catch.
					String entry = ( (JCO.Record) dataTable).getString("WA").trim();
					nodeName = new String ( entry.substring(offSet, length) );
					// Each hit makes a separate RFC_READ_TABLE call for its description.
					nodeDesc = new String ( getFunctionDesc(nodeName) );
					tmpNode.add( nodeName );
					tmpDescs.add( nodeDesc );
				}
			}
			else {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE"));
			}
		}
		catch (SAPConnectionManagerException sapExcep) { 
			odkUtil.trace(0, 3003, 6, "analyzeRFCNode", sapExcep.getMessage());
			throw new SAPSystemAnalyzerException(sapExcep.getMessage());
		}
		catch (JCO.Exception jcoExcep) { 
			try {
				mConnMgr.releaseClient(mClient);
			}
			catch (SAPConnectionManagerException se) { 
				odkUtil.trace(0, 3003, 6, "analyzeRFCNode", se.getMessage());
				throw new SAPSystemAnalyzerException(se.getMessage());
			}

			odkUtil.trace(0, 3000, 6, "RFC_READ_TABLE", jcoExcep.getMessage());
			throw new SAPSystemAnalyzerException(jcoExcep.getMessage());
			
		}
		catch (Exception e) {
			odkUtil.trace(0, 3003, 6, "analyzeRFCNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}

		try {
			displayData = new Vector(2);
			nodeNames = new String[tmpNode.size()];
			tmpNode.copyInto(nodeNames);
			displayData.add(nodeNames);
			nodeDescs = new String[tmpDescs.size()];
			tmpDescs.copyInto(nodeDescs);
			displayData.add(nodeDescs);
		}
		catch (Exception e) {
			odkUtil.trace(0, 3003, 6, "analyzeRFCNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4, "analyzeRFCNode");
		return displayData;
	}

	/**
	 * The integer-id layout always reports an expandable node. The path-keyed layout reads the
	 * stored folder flag, so the node must already be cached, and an unknown path is rethrown as a
	 * plain Exception.
	 */
	public boolean checkExpand(String selectedNode) throws Exception {
		boolean havePlus = false;

		if (newSAPVersion) {
			havePlus = true;
		}
		else {
			try {
				Vector nodeData = (Vector) mNodeInfo.get(selectedNode);
				String expandFlag = (String) nodeData.get(IS_FOLDER_3X);
				if ( expandFlag.equalsIgnoreCase("X")) havePlus = true;
			}
			catch (Exception e) {
				odkUtil.trace(0, 3003, 6, "checkExpand", e.getMessage());
				throw new Exception(e.getMessage());
			}
		}

		return havePlus;
	}
	/**
	 * Returns "X" when the object type has at least one non-dialog function (ABAPTYPE "F"), and
	 * records nodeKey to obj in mNodesWithApis. Returns "" when the table is empty or null. The
	 * loop does not stop at the first match; later matches repeat the same put.
	 */
	private String checkForObjects3X(String obj, String nodeKey) throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4, "checkForObjects3X");
		JCO.Table methodsTable = null;
		String hasApis = "";
		try
		{
			methodsTable = getTableInfo3X(obj);
			if (methodsTable != null)
			{	
				int rows = methodsTable.getNumRows();
				if (rows > 0)
				{
					for (int i=0;(i < rows); i++)
					{
						methodsTable.setRow(i);
						if ( ((JCO.Record) methodsTable).getString("ABAPTYPE").equalsIgnoreCase("F") )
						{
							if ( ((JCO.Record) methodsTable).getString("DIALOG").equalsIgnoreCase("X") )
							{
							}
							else
							{
								mNodesWithApis.put(nodeKey, obj);
								hasApis = "X";
							}
						}
					}
				}
			}
		}
		catch (SAPConnectionManagerException se)
		{
			odkUtil.trace(0, 3003, 6, "checkForObjects3X", se.getMessage());
			throw new SAPSystemAnalyzerException(se.getMessage());
		}
		catch (JCO.Exception jcoe)
		{
			try {
				mConnMgr.releaseClient(mClient);
			}
			catch (SAPConnectionManagerException se) {
				odkUtil.trace(0, 3001, 6, se.getMessage());
				throw new SAPSystemAnalyzerException(se.getMessage());
			}

			odkUtil.trace(0, 3002, 6, "checkForObjects3X", jcoe.getMessage());
			throw new SAPSystemAnalyzerException(jcoe.getMessage());
		}
		catch (Exception e)
		{
			odkUtil.trace(0, 3003, 6, "checkForObjects3X", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4, "checkForObjects3X");
		return hasApis;
	}
	/**
	 * Calls SWO_QUERY_METHODS for objType in the agent's Language, with TEXT "X", and returns the
	 * INFO table. Errors are traced and rethrown unwrapped, so callers wrap them in their own
	 * messages.
	 */
	private JCO.Table getTableInfo3X(String objType) throws SAPConnectionManagerException, JCO.Exception, Exception {

		JCO.Table methodsTable = null;

		try
		{
			mTemplate = mRepository.getFunctionTemplate("SWO_QUERY_METHODS");
			if(mTemplate != null) {
				mFunction = new JCO.Function(mTemplate);
				JCO.Record importParams = (JCO.Record)mFunction.getImportParameterList();
				String language = (String)odkUtil.getAgentProperty("Language").allValues[0].toString();
				importParams.setValue(language, "LANGUAGE");
				importParams.setValue(objType, "OBJTYPE");
				importParams.setValue("X", "TEXT");
				mClient = mConnMgr.getClient();
				mClient.execute(mFunction);
				mConnMgr.releaseClient(mClient);
				JCO.Record exportParams = (JCO.Record)mFunction.getTableParameterList();
				methodsTable = (JCO.Table)exportParams.getTable("INFO");
			}
			else {
				throw new Exception(odkUtil.getMsg(4200, 6, "SWO_QUERY_METHODS"));
			}
		}
		catch (SAPConnectionManagerException exp){ 
			odkUtil.trace(0, 3003, 6, "getTableInfo3X", exp.getMessage());
			throw exp;
		}
		catch (JCO.Exception jcoe) {
				try {
					mConnMgr.releaseClient(mClient);
				}
				catch (SAPConnectionManagerException se) {
					odkUtil.trace(0, 3003, 6, "getTableInfo3X", se.getMessage());
					throw se;
				}

				odkUtil.trace(0, 3000, 6, "SWO_QUERY_METHODS", jcoe.getMessage());
				throw jcoe;
		}
		catch (Exception e) {
			odkUtil.trace(0, 3003, 6, "getTableInfo3X", e.getMessage());
			throw e;
		}
		return methodsTable;
	}
	/**
	 * Queries the API methods of the node's type id. If any row is returned, the node's methods
	 * flag is set to "X", so that a later analyzeBORNode on that node lists its methods. Returns
	 * "X" in that case and "" otherwise.
	 */
	private String checkForObjectsV4X(Integer key) throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4, "checkForObjectsV4X");
		JCO.Table methodsTable = null;
		String hasApis = "";
		try
		{
			Integer hashKey = (Integer) key;
			Vector data = (Vector) mNodeInfo.get(hashKey);
			methodsTable = getTableInfo4X((String)data.get(TYPE_ID_4X));
			if ((methodsTable != null) && (methodsTable.getNumRows() > 0)) {
				mNodeInfo.remove(hashKey);
				// Slot 6 is the last slot, so removing it and inserting at 6 replaces the flag
				// while keeping the seven-slot order. The same Vector object is then stored back
				// under its key.
				data.remove(HAS_METHODS_4X);
				data.add(HAS_METHODS_4X, "X");
				mNodeInfo.put(hashKey, data);
				hasApis = "X";
			}
		}
		catch (SAPConnectionManagerException se)
		{
			odkUtil.trace(0, 3003, 6, "checkForObjectsV4X", se.getMessage());
			throw new SAPSystemAnalyzerException(se.getMessage());
		}
		catch (JCO.Exception jcoe)
		{
			try {
				mConnMgr.releaseClient(mClient);
			}
			catch (SAPConnectionManagerException se) {
				odkUtil.trace(0, 3001, 6, se.getMessage());
				throw new SAPSystemAnalyzerException(se.getMessage());
			}

			odkUtil.trace(0, 3002, 6, "checkForObjectsV4X", jcoe.getMessage());
			throw new SAPSystemAnalyzerException(jcoe.getMessage());
		}
		catch (Exception e)
		{
			odkUtil.trace(0, 3003, 6, "checkForObjectsV4X", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4, "checkForObjectsV4X");
		return hasApis;
	}
	/**
	 * Calls SWO_QUERY_API_METHODS for objType with internal, implementation, text and object-name
	 * flags all set, and returns the API_METHODS table. Like getTableInfo3X, it rethrows errors
	 * unwrapped after tracing them.
	 */
	private JCO.Table getTableInfo4X(String objType) throws SAPConnectionManagerException, JCO.Exception, Exception {

		JCO.Table methodsTable = null;

		try
		{
			mTemplate = mRepository.getFunctionTemplate("SWO_QUERY_API_METHODS");
			if(mTemplate != null)
			{
				mFunction = new JCO.Function(mTemplate);
				JCO.Record importParams = (JCO.Record)mFunction.getImportParameterList();
				String language = (String)odkUtil.getAgentProperty("Language").allValues[0].toString();
				importParams.setValue(objType, "OBJTYPE");
				importParams.setValue("X", "WITH_INTERNAL_API_METHODS");
				importParams.setValue("X", "WITH_IMPL_METHODS");
				importParams.setValue("X", "WITH_TEXTS");
				importParams.setValue("X", "WITH_OBJECT_NAMES");
				importParams.setValue(language, "LANGUAGE");

				mClient = mConnMgr.getClient();
				mClient.execute(mFunction);
				mConnMgr.releaseClient(mClient);
				JCO.Record exportParams = (JCO.Record)mFunction.getTableParameterList();
				methodsTable = (JCO.Table)exportParams.getTable("API_METHODS");
			}
			else {
				throw new Exception(odkUtil.getMsg(4200, 6, "SWO_QUERY_API_METHODS"));
			}
		}
		catch(SAPConnectionManagerException exp){ 
			odkUtil.trace(0, 3003, 6, "getTableInfo4X", exp.getMessage());
			throw exp;
		}
		catch (JCO.Exception jcoe) {
				try {
					mConnMgr.releaseClient(mClient);
				}
				catch (SAPConnectionManagerException se) {
					odkUtil.trace(0, 3003, 6, "getTableInfo4X", se.getMessage());
					throw se;
				}
				odkUtil.trace(0, 3000, 6, "SWO_QUERY_API_METHODS", jcoe.getMessage());
				throw jcoe;
		}
		catch (Exception e) {
			odkUtil.trace(0, 3003, 6, "getTableInfo4X", e.getMessage());
			throw e;
		}
		return methodsTable;
	}
	/**
	 * Returns true only when the INFO structure from SWO_QUERY_METHOD has MODELONLY "R" for the
	 * given method and object type. Any other value gives false.
	 */
	private boolean checkForReleased4X(String method, String obj) throws SAPConnectionManagerException, JCO.Exception, Exception {

		boolean isReleased = false;
		try
		{
			mTemplate = mRepository.getFunctionTemplate("SWO_QUERY_METHOD");
			if(mTemplate != null)
			{
				mFunction = new JCO.Function(mTemplate);
				JCO.Record importParams = (JCO.Record)mFunction.getImportParameterList();
				String language = (String)odkUtil.getAgentProperty("Language").allValues[0].toString();
				importParams.setValue(language, "LANGUAGE");
				importParams.setValue(method, "METHOD");
				importParams.setValue(obj, "OBJTYPE");

				mClient = mConnMgr.getClient();
				mClient.execute(mFunction);
				mConnMgr.releaseClient(mClient);

				JCO.Record exportParams = (JCO.Record)mFunction.getExportParameterList();
				JCO.Record info = (JCO.Record)((JCO.Record)exportParams).getStructure("INFO");
				if ( info.getString("MODELONLY").equalsIgnoreCase("R") ) isReleased = true;
			}
			else {
				throw new Exception(odkUtil.getMsg(4200, 6, "SWO_QUERY_METHOD"));
			}
		}
		catch(SAPConnectionManagerException exp){ 
			odkUtil.trace(0, 3003, 6, "checkForReleased4X", exp.getMessage());
			throw exp;
		}
		catch (JCO.Exception jcoe) {
				try {
					mConnMgr.releaseClient(mClient);
				}
				catch (SAPConnectionManagerException se) {
					odkUtil.trace(0, 3003, 6, "checkForReleased4X", se.getMessage());
					throw se;
				}
				odkUtil.trace(0, 3000, 6, "SWO_QUERY_METHOD", jcoe.getMessage());
				throw jcoe;
		}
		catch (Exception e) {
			odkUtil.trace(0, 3003, 6, "checkForReleased4X", e.getMessage());
			throw e;
		}
		return isReleased;
	}
	/**
	 * Reads one function's short text from TFTIT in the agent's Language. It uses a local
	 * JCO.Function, so mFunction is left untouched. When the field layout is missing, no row
	 * matches, or STEXT starts past the end of the row, it returns a single space rather than
	 * null.
	 */
	private String getFunctionDesc(String functionName) throws SAPSystemAnalyzerException
	{
		JCO.Table dataTable = null;
		JCO.Table tableFields = null;
		String textline = null;
		try
		{
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if(mTemplate != null)
			{
				JCO.Function function = new JCO.Function(mTemplate);
				JCO.Record importParams = (JCO.Record)function.getImportParameterList();
				String language = (String)odkUtil.getAgentProperty("Language").allValues[0].toString();
				importParams.setValue("TFTIT", "QUERY_TABLE");
				JCO.Table optionsTable = (JCO.Table)((JCO.Record) function.getTableParameterList()).getTable("OPTIONS");
				optionsTable.appendRow();
				((JCO.Record)optionsTable).setValue(new StringBuffer().append("SPRAS = '").append(language).append("'").toString(), "TEXT");
				optionsTable.appendRow();
				textline = new StringBuffer().append("AND FUNCNAME = '").append(functionName).append("'").toString();
				((JCO.Record)optionsTable).setValue(textline, "TEXT");

				mClient = mConnMgr.getClient();
				mClient.execute(function);
				mConnMgr.releaseClient(mClient);

				tableFields = (JCO.Table)(JCO.Table) ((JCO.Record)function.getTableParameterList()).getTable("FIELDS");
				// The single space keeps callers, which copy the result into a new String, from
				// receiving null.
				if ( tableFields.getNumRows() == 0) return " ";
				int offSet = 0;
				int length = 0;
				int fields = tableFields.getNumRows();
				for (int i = 0; i < fields; i++) {
					tableFields.setRow(i);
					if ( ((JCO.Record)tableFields).getString("FIELDNAME").equalsIgnoreCase("STEXT") ) {
						offSet = ((JCO.Record)tableFields).getInt("OFFSET");
						length = offSet + ((JCO.Record)tableFields).getInt("LENGTH");
						break;
					}
				}

				dataTable = (JCO.Table) ((JCO.Record)function.getTableParameterList()).getTable("DATA");
				int tableRows = dataTable.getNumRows();
				if (tableRows == 0) return " ";

				dataTable.setRow(0);
				String entry = ( (JCO.Record) dataTable).getString("WA");
				if (offSet >= entry.length()) return " ";
				// The slice is clipped to the row. For example, offset 31 and LENGTH 74 give end
				// index 105; if WA is only 80 characters long, substring(31) returns everything
				// from 31 onward.
				if (length > entry.length()) textline = ( (JCO.Record) dataTable).getString("WA").substring(offSet);
				else textline = ( (JCO.Record) dataTable).getString("WA").substring(offSet, length);
			}
			else {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE"));
			}
		}
		catch (SAPConnectionManagerException se) {
			odkUtil.trace(0, 3003, 6, "getFunctionDesc", se.getMessage());
			throw new SAPSystemAnalyzerException(se.getMessage());
		}
		catch (JCO.Exception jcoe) {
			try {
				mConnMgr.releaseClient(mClient);
			}
			catch (SAPConnectionManagerException se) {
				odkUtil.trace(0, 3003, 6, "getFunctionDesc", se.getMessage());
				throw new SAPSystemAnalyzerException(se.getMessage());
			}

			odkUtil.trace(0, 3000, 6, "RFC_READ_TABLE", jcoe.getMessage());
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(3000, 6, "RFC_READ_TABLE", jcoe.getMessage()));
		}
		catch (Exception e) {
			// textline holds the last WHERE line built, or the description if slicing had already
			// finished, and it is used as context in the trace and in the message.
			odkUtil.trace(0, 3000, 6, textline, e.getMessage());
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(3000, 6, textline, e.getMessage()));			
		}

		return textline;
	}
}

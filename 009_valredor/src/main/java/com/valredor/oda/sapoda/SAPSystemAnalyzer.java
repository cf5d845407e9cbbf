/*
 * Browses the metadata of an SAP system over JCo remote calls so that a tree explorer can list BOR
 * objects, RFC function modules, transparent tables, IDoc types and dynamic wizard tables.
 * setVersionAndTemplate must run before analyzeBORNode or checkExpand: it chooses the newer BOR
 * tree path (RPY_BOR_TREE_INIT) or the older SWO_TREE_* path, and it fills the node caches
 * mNodeInfo and mPath2Id. Most other queries build WHERE rows for RFC_READ_TABLE and slice the
 * fixed-width WA rows by the offsets returned in FIELDS. Each remote call takes a client from the
 * connection manager, executes and releases it. mTemplate, mFunction and mClient are scratch
 * fields that each call overwrites.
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
 * Each instance holds its own node caches, but newSAPVersion, mRepository and mTemplate are static
 * and so shared by every instance. Constructing another analyzer replaces the repository that all
 * instances use.
 */
public class SAPSystemAnalyzer {

	public static final String copyrights = "Licensed Material - Property of Example Corp. Example(R) Adapters, 0000-000."
			+ " (C) Copyright Example Corp. 1997, 2002"
			+ " - All Rights Reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	/**
	 * Shared helper taken from SAPOda; used here for tracing, for building and sending numbered
	 * messages, and for reading the MaximumHits agent property.
	 */
	private static ODKUtility odkUtil = SAPOda.odkUtil;

	/**
	 * Supplies the repository in the constructor and a client for every remote call; each
	 * getClient in this class is paired with a releaseClient.
	 */
	private SAPConnectionManager mConnMgr = null;
	/**
	 * Set true once RPY_BOR_TREE_INIT runs and false once the SWO_TREE_GET_ROOT fallback runs. It
	 * chooses between the id-keyed 4x branches and the path-keyed 3x branches in analyzeBORNode
	 * and checkExpand.
	 */
	private static boolean newSAPVersion = false;
	/**
	 * Static, so the constructor of each new instance reassigns it for all instances; every method
	 * looks its function templates up here.
	 */
	private static IRepository mRepository = null;
	/**
	 * Scratch slot: each method stores the template it needs here just before building its
	 * function, so no value carries over from one call to the next.
	 */
	private static IFunctionTemplate mTemplate;
	/**
	 * Holds the client most recently taken from the connection manager; the JCO.Exception handlers
	 * release it a second time in case execute failed before the normal release ran.
	 */
	private JCO.Client mClient = null;
	/**
	 * The function last executed by a 3x/4x helper or an analyze method; export and table results
	 * are read from it after the client has already been released.
	 */
	private JCO.Function mFunction = null;
	private boolean isTrue = true;
	private boolean isFalse = false;

	/**
	 * Set by analyzeDYNNode to 1 when the first read used the namespaced /CWLD/ table and to 0
	 * when it used the YXR_ table; the value is also passed to the caller through the results
	 * vector.
	 */
	public int isNameSpace = 1;
	/**
	 * Same flag for the second read in analyzeDYNNode (/CWLD/WIZ_IN against YXR_DISPLY).
	 */
	public int isNameSpace2 = 1;
	/**
	 * After analyzeDYNNode runs, this refers to the same Vector as its local list of distinct
	 * object names, not to a copy.
	 */
	public Vector objVector;

	/**
	 * Column positions for the first analyzeDYNNode read. Each *Len field holds an end index
	 * (offset plus length), not a length: OFFSET 10 with LENGTH 30 gives nameLen 40, and
	 * substring(10, 40) extracts the field. These are instance fields, so a column missing from
	 * FIELDS keeps the value left by the previous call.
	 */
	public int nameOffset = 0;
	public int nameLen = 0;
	public int srcOffset = 0;
	public int srcLen = 0;
	public int lenOffset = 0;
	public int lenLen = 0;

	/**
	 * Column positions for the second analyzeDYNNode read, also stored as offset and end index.
	 */
	public int nameOffset2 = 0;
	public int nameLen2 = 0;
	public int srcOffset2 = 0;
	public int srcLen2 = 0;
	public int lenOffset2 = 0;
	public int lenLen2 = 0;

	/**
	 * Node cache. In 4x mode the keys are Integer node ids and the values are SIZE_4X vectors. In
	 * 3x mode the keys are colon-joined path strings and the values are SIZE_3X vectors. Vector
	 * slots are read by the index constants below, so any change to an add order must match those
	 * constants.
	 */
	private Hashtable mNodeInfo = new Hashtable();

	/**
	 * the number of values stored per node for 4x versions
	 */
	private static final int SIZE_4X = 7;

	/**
	 * index for child column data for 4x objects
	 */
	private static final int CHILD_ID_4X = 0;

	/**
	 * index for next object ID column data for 4x objects
	 */
	private static final int NEXT_ID_4X = 1;

	/**
	 * index for type ID column data for 4x objects
	 */
	private static final int TYPE_ID_4X = 2;

	/**
	 * index for type name column data for 4x objects
	 */
	private static final int TYPE_NAME_4X = 3;

	/**
	 * Index for the EXT_NAME column of a 4x node; it is shown as the description of folder rows.
	 */
	private static final int TYPE_DESC_4X = 4;

	/**
	 * Index for the colon-joined path of a 4x node, such as "BOR:Sales"; child paths are built
	 * from it.
	 */
	private static final int PATH_NAME_4X = 5;

	/**
	 * Index for the API-methods flag of a 4x node: "" when the node is loaded, set to "X" by
	 * checkForObjectsV4X once methods are found.
	 */
	private static final int HAS_METHODS_4X = 6;

	/**
	 * the number of values stored per node for 3x versions
	 */
	private static final int SIZE_3X = 4;

	/**
	 * index for object type column data for 3x objects
	 */
	private static final int OBJ_TYPE_3X = 0;

	/**
	 * index for object key column data for 3x objects
	 */
	private static final int OBJ_KEY_3X = 1;

	/**
	 * index for folder flag column data for 3x objects
	 */
	private static final int IS_FOLDER_3X = 2;

	/**
	 * index for methods flag column data for 3x objects
	 */
	private static final int HAS_METHODS_3X = 3;

	/**
	 * 3x only: maps a node path to the object type whose methods passed the checkForObjects3X
	 * filter, so that analyzeBORNode can fetch that type's methods again when the node is opened.
	 */
	private Hashtable mNodesWithApis = new Hashtable();

	/**
	 * 4x only: maps each colon-joined path to its node id; analyzeBORNode resolves its path
	 * argument through it.
	 */
	private Hashtable mPath2Id = new Hashtable();

	/**
	 * the constructor for the SAPSystemAnalyzer
	 */
	public SAPSystemAnalyzer(SAPConnectionManager cm) {
		// The manager is kept for every later getClient and releaseClient pair.
		mConnMgr = cm;
		// Overwrites the static repository, so the most recent constructor decides which system
		// every instance queries.
		mRepository = mConnMgr.getRepository();
	}

	/**
	 * sets the version for the current repository and initializes the BOR_TREE
	 * 
	 * @throws SAPSystemAnalyzerException
	 */
	public void setVersionAndTemplate() throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4,
				"setVersionAndTemplate");

		// The 4x attempt runs first; if RPY_BOR_TREE_INIT is absent, either by a null template or
		// a FU_NOT_FOUND error, the 3x path is tried instead.
		try {
			mTemplate = mRepository.getFunctionTemplate("RPY_BOR_TREE_INIT");
			if (mTemplate != null) {
				mFunction = new JCO.Function(mTemplate);
				mClient = mConnMgr.getClient();
				// The whole BOR tree arrives in one table from this single call; the client is
				// released right after, because every later read comes from mFunction.
				mClient.execute(mFunction);
				mConnMgr.releaseClient(mClient);
				newSAPVersion = true;
				JCO.ParameterList tableParams = mFunction
						.getTableParameterList();
				JCO.Table borTree;
				borTree = tableParams.getTable("BOR_TREE");
				// Row 0 is taken as the root and is registered under the fixed path "BOR", which
				// callers pass to open the top of the tree.
				borTree.setRow(0);
				String key = "BOR";
				Integer child = new Integer(borTree.getInt("ID"));
				// parent tracks the parent id of the previous row. The path prefix is only
				// recomputed when it changes, so rows must come grouped by parent, with each
				// parent row before its children. Otherwise mNodeInfo.get returns null and reading
				// the path fails.
				Integer parent = new Integer(borTree.getInt("PARENT"));
				mPath2Id.put(key, child);
				Vector info = setObjectInfo4X(borTree, key);
				mNodeInfo.put(child, info);
				int numRows = borTree.getNumRows();
				// Starts at 1 because row 0 has already been stored as the root.
				for (int i = 1; i < numRows; i++) {
					borTree.setRow(i);
					Integer thisParent = new Integer(borTree.getInt("PARENT"));
					if (!parent.equals(thisParent)) {
						parent = thisParent;
						Vector parentInfo = (Vector) mNodeInfo.get(parent);
						// The parent's stored path becomes the prefix for all of its children that
						// follow.
						key = ((String) parentInfo.get(PATH_NAME_4X)).trim();
					}
					Integer next = new Integer(borTree.getInt("ID"));
					// The label falls back to EXT_NAME when SHORT_TEXT is empty, the same choice
					// setObjectInfo4X makes for TYPE_NAME, so paths and displayed names agree.
					String nodeKey = borTree.getString("SHORT_TEXT");
					if (nodeKey.equalsIgnoreCase("")) {
						nodeKey = borTree.getString("EXT_NAME");
					}
					nodeKey = nodeKey.trim();
					// Example: parent path "BOR:Sales" and label "Order" give "BOR:Sales:Order".
					// Two siblings with the same label produce the same path, so the later id
					// replaces the earlier one in mPath2Id, while mNodeInfo keeps both because it
					// is keyed by id.
					String idKey = key + ":" + nodeKey;
					mPath2Id.put(idKey, next);
					Vector objInfo = setObjectInfo4X(borTree, idKey);
					mNodeInfo.put(next, objInfo);
				}
			} else {
				// A null template means the function is unknown to the repository; the older tree
				// functions are used instead.
				setVersionAndTemplate3x();
			}
		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3001, 6, sapcmE
					.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcomE) {
			// Releases the client again, since execute may have thrown while it was still held; a
			// failure here is reported instead of the original error.
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3001, 6, sapcmE
						.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			String key = jcomE.getKey();
			// FU_NOT_FOUND means the function module does not exist on the server, which is
			// treated as an older system rather than an error.
			if (key.equalsIgnoreCase("FU_NOT_FOUND")) {
				setVersionAndTemplate3x();
			} else {// real error
				odkUtil.trace(0, 3000, 6,
						"RPY_BOR_TREE_INIT", jcomE.getMessage());
				throw new SAPSystemAnalyzerException(jcomE.getMessage());
			}
		} catch (Exception e) {
			odkUtil.trace(1, 3002, 6,
					"setVersionAndTemplate", e.getMessage());
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					3002, 6, "setVersionAndTemplate", e
							.getMessage()));
		}
		odkUtil.trace(1, 9001, 4,
				"setVersionAndTemplate");
	}

	/**
	 * 3x setup: SWO_TREE_GET_ROOT returns only the root object, stored under "BOR". Children are
	 * loaded later, one level at a time, by analyzeBORNode. It is public, so calling it directly
	 * also switches the static flag to 3x mode.
	 */
	public void setVersionAndTemplate3x() throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4,
				"setVersionAndTemplate3X");

		try {
			mTemplate = mRepository.getFunctionTemplate("SWO_TREE_GET_ROOT");
			if (mTemplate == null) {
				// A missing template is reported with message 4200 naming the function and this
				// method.
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "SWO_TREE_GET_ROOT",
						"setVersionAndTemplate3x"));
			}

			mFunction = new JCO.Function(mTemplate);
			mClient = mConnMgr.getClient();
			mClient.execute(mFunction);
			// Released before reading exports; the ROOT structure stays readable on mFunction.
			mConnMgr.releaseClient(mClient);
			newSAPVersion = false;
			JCO.Record exportParameters = mFunction.getExportParameterList();
			JCO.Record rootObj = exportParameters.getStructure("ROOT");
			// Adds must follow the *_3X index order: object type, object key, folder flag, methods
			// flag. The root gets folder "X" so that checkExpand and analyzeBORNode treat it as
			// expandable, and an empty methods flag.
			Vector info = new Vector(SIZE_3X);
			info.add(rootObj.getString("OBJTYPE"));
			info.add(rootObj.getString("OBJKEY"));
			info.add("X");
			info.add("");
			mNodeInfo.put("BOR", info);

		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3001, 6, sapcmE
					.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcomE) {
			// Same double release as in the 4x method, so a client held at the time of failure is
			// returned to the manager.
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3001, 6, sapcmE
						.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			String key = jcomE.getKey();
			odkUtil.trace(0, 3000, 6,
					"SWO_TREE_GET_ROOT", jcomE.getMessage());
			// FU_NOT_FOUND here means neither tree function exists, which is reported with message
			// 3007 rather than the raw JCo text.
			if (key.equalsIgnoreCase("FU_NOT_FOUND")) {// not 4x and not 3x
				odkUtil.trace(1, 3007, 6);
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						3007, 6));
			} else {// real error
				throw new SAPSystemAnalyzerException(jcomE.getMessage());
			}
		} catch (Exception e) {
			odkUtil.trace(1, 3002, 6,
					"setVersionAndTemplate3X", e.getMessage());
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					3002, 6, "setVersionAndTemplate3X", e
							.getMessage()));
		}
		odkUtil.trace(1, 9001, 4,
				"setVersionAndTemplate3X");
	}

	/**
	 * Builds the seven-slot 4x node vector in *_4X index order: CHILD id, NEXT id, INT_ID type,
	 * display name, EXT_NAME, full path, and an empty methods flag. A CHILD or NEXT of 0 means no
	 * child or no further sibling, which the walk in analyzeBORNode relies on.
	 */
	private Vector setObjectInfo4X(JCO.Table borTree, String extName2) {
		Vector info = new Vector(SIZE_4X);
		info.add(new Integer(borTree.getInt("CHILD")));
		info.add(new Integer(borTree.getInt("NEXT")));
		info.add(borTree.getString("INT_ID"));
		// The display name prefers SHORT_TEXT, while TYPE_DESC below always takes EXT_NAME, so a
		// node without short text shows the same string in both columns.
		if (borTree.getString("SHORT_TEXT").equalsIgnoreCase("")) {
			info.add(borTree.getString("EXT_NAME"));
		} else {
			info.add(borTree.getString("SHORT_TEXT"));
		}
		info.add(borTree.getString("EXT_NAME"));
		info.add(extName2);
		info.add("");
		return info;
	}

	/**
	 * analyzes the given IDOC node
	 * 
	 * @param kind
	 *            the kind of information about IDOCs
	 * @param objectName
	 *            the type of IDOC to look for
	 * @param string
	 *            the search string to use
	 * @param searchBy
	 *            1 searching for type, 2 searching for description
	 * @param language
	 *            the language abbreviation to use
	 * 
	 * @return a Vector of two String arrays, ID and Description
	 * 
	 * @throws SAPSystemAnalyzerException
	 */
	public Vector analyzeIDOCNode4x(int kind /*1-IDOC,2-EXT*/, String objectName, String string,
			int searchBy, String language)
			throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4,
				"analyzeIDOCNode4x");

		Vector resultVec = null;
		String[] resultArray1 = null;
		String[] resultArray2 = null;
		Vector types = new Vector();
		Vector descs = new Vector();
		String queryTable = "";
		int type_offset = 0;
		int type_len = 0;
		int desc_offset = 0;
		String query = null;

		// Converts the user's '*' wildcard into the SQL '%' used by LIKE; an empty pattern becomes
		// '%' so every row matches. Quotes are doubled last: "ORD*" becomes "ORD%", and "it's"
		// becomes "it''s" inside the literal.
		String userSearchPattern = string.replace('*', '%');

		if (userSearchPattern.equalsIgnoreCase("")) {
			userSearchPattern = "%";
		}
		userSearchPattern = escapeQuotes(userSearchPattern);

		try {
			// The template is looked up fresh because other methods leave a different one in
			// mTemplate; any failure in the lookup is reported as message 4200.
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "RFC_READ_TABLE",
						"analyzeIDOCNode4x"));
			}
		} catch (Exception e) {
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "RFC_READ_TABLE",
					"analyzeIDOCNode4x"));
		}

		try {
			mFunction = new JCO.Function(mTemplate);
			JCO.Record funcImport = mFunction.getImportParameterList();

			// MaximumHits is either "All" or a number. "All" leaves ROWCOUNT unset so the read has
			// no limit; a number such as "500" caps the rows returned. A non-numeric value fails
			// in the Integer constructor and reaches the generic catch.
			String rowsToReturn = odkUtil.getAgentProperty("MaximumHits").allValues[0]
					.toString();
			// User requested for all the records, does not
			// want to limit or filter out the records
			Integer rows = null;
			if (!rowsToReturn.equalsIgnoreCase("All")) {
				rows = new Integer(rowsToReturn);
				funcImport.setValue(rows.intValue(), "ROWCOUNT");
			}

			// selecting all the data in EDBAST or EDCIMT based on the option
			// selected by the user

			if (kind == 1) {
				// kind 1 reads the IDoc basic type table EDBAST.
				queryTable = "EDBAST";
				funcImport.setValue(queryTable, "QUERY_TABLE");
				JCO.ParameterList tableParams = mFunction
						.getTableParameterList();
				JCO.Table options = tableParams.getTable("OPTIONS");
				// A type search matches IDOCTYP against the upper-cased pattern; a description
				// search matches DESCRP with the case kept as typed.
				if (searchBy == 1) {
					String stringUpperCase = userSearchPattern.toUpperCase();
					options.appendRow();
					options.setValue("IDOCTYP LIKE '" + stringUpperCase + "'",
							"TEXT");
				} else if (searchBy == 2) {
					options.appendRow();
					options.setValue("DESCRP LIKE '" + userSearchPattern + "'",
							"TEXT");
				}

				options.appendRow();
				// The language restriction is sent as its own OPTIONS row; RFC_READ_TABLE joins
				// the rows into one WHERE clause, which is why this row begins with AND.
				options.setValue("AND LANGUA ='" + escapeQuotes(language) + "'", "TEXT");
				mClient = mConnMgr.getClient();
				mClient.execute(mFunction);
				mConnMgr.releaseClient(mClient);
				JCO.ParameterList fTable = mFunction.getTableParameterList();
				JCO.Table fields = fTable.getTable("FIELDS");

				// An empty FIELDS table means the read returned no column layout; message 3005 is
				// sent naming the table, and null is returned instead of a result vector.
				if (fields.getNumRows() == 0) {
					/* There is no information about this node so send message */
					odkUtil.trace(0,
							3005, 6, queryTable);
					String emsg = odkUtil.getMsg(3005,
							64, queryTable);
					odkUtil.sendMsg(emsg, 0L);
					return resultVec;
				}
				// Finds the column positions inside the WA line. type_len is an end index: OFFSET
				// 0 with LENGTH 30 gives substring(0, 30). The description keeps only its start,
				// so it runs to the end of the row.
				for (int i = 0; i < fields.getNumRows(); i++) {
					fields.setRow(i);
					if (fields.getString("FIELDNAME").equalsIgnoreCase(
							"IDOCTYP")) {
						type_offset = fields.getInt("OFFSET");
						type_len = type_offset + fields.getInt("LENGTH");
					}
					if (fields.getString("FIELDNAME").equalsIgnoreCase(
							"DESCRP")) {
						desc_offset = fields.getInt("OFFSET");
					}
				}

			} else if (kind == 2) { // For EXT option

				// kind 2 reads EDCIMT, the IDoc extension table, with the same options layout as
				// kind 1 but matching on CIMTYP.
				queryTable = "EDCIMT";
				funcImport.setValue(queryTable, "QUERY_TABLE");
				JCO.ParameterList tableParams = mFunction
						.getTableParameterList();
				JCO.Table options = tableParams.getTable("OPTIONS");
				if (searchBy == 1) {
					options.appendRow();
					options.setValue("CIMTYP LIKE '" + userSearchPattern.toUpperCase() + "'",
							"TEXT");
				} else if (searchBy == 2) {
					options.appendRow();
					options.setValue("DESCRP LIKE '" + userSearchPattern + "'",
							"TEXT");
				}

				options.appendRow();
				options.setValue("AND LANGUA ='" + escapeQuotes(language) + "'", "TEXT");
				mClient = mConnMgr.getClient();
				mClient.execute(mFunction);
				mConnMgr.releaseClient(mClient);
				JCO.ParameterList fTable = mFunction.getTableParameterList();
				JCO.Table fields = fTable.getTable("FIELDS");

				if (fields.getNumRows() == 0) {
					/* There is no information about this node so send message */
					odkUtil.trace(0,
							3005, 6, queryTable);
					String emsg = odkUtil.getMsg(3005,
							64, queryTable);
					odkUtil.sendMsg(emsg, 0L);
					return resultVec;
				}

				// Same offset scan as in the basic-type branch, but for the CIMTYP column.
				for (int i = 0; i < fields.getNumRows(); i++) {
					fields.setRow(i);
					if (fields.getString("FIELDNAME").equalsIgnoreCase(
							"CIMTYP")) {
						type_offset = fields.getInt("OFFSET");
						type_len = type_offset + fields.getInt("LENGTH");
					}
					if (fields.getString("FIELDNAME").equalsIgnoreCase(
							"DESCRP")) {
						desc_offset = fields.getInt("OFFSET");
					}
				}
			}

			JCO.ParameterList tableParams = mFunction.getTableParameterList();
			JCO.Table data = tableParams.getTable("DATA");
			int numRows = data.getNumRows();
			// No matching rows: message 3004 is sent and null is returned, so callers must handle
			// null as well as empty arrays.
			if (numRows == 0) {
				/*
				 * There is no IDOC available so send message
				 */
				String emsg = odkUtil.getMsg(3004, 64);
				odkUtil.sendMsg(emsg, 0L);
				odkUtil.trace(0, 3004, 5);
				return resultVec;
			}

			// When the row count equals the ROWCOUNT limit, more rows may exist than were
			// returned, so message 3006 reports the cap. With a limit of 500 and exactly 500 rows,
			// the warning is sent and the 500 rows are still returned.
			if (!rowsToReturn.equalsIgnoreCase("All")) {
				if (rows.intValue() == numRows) {
					odkUtil.trace(0, 3006,
							5, rowsToReturn);
					String emsg = odkUtil.getMsg(3006,
							64, rowsToReturn);
					odkUtil.sendMsg(emsg, 0L);
				}
			}

			for (int i = 0; i < numRows; i++) {
				data.setRow(i);
				// The trimmed WA line is sliced by the FIELDS offsets; everything from the
				// description offset to the end of the line becomes the description.
				String rowData = data.getString("WA").trim();
				String type = rowData.substring(type_offset, type_len);
				String desc = rowData.substring(desc_offset);
				String t = new String(type);
				String s = new String(desc);
				types.add(t);
				descs.add(s);
			}

		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"analyzeIDOCNode", sapcmE.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcoE) {
			// Returns a client that may still be held when execute failed, then reports the JCo
			// error against RFC_READ_TABLE.
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"analyzeIDOCNode", sapcmE.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			odkUtil.trace(0, 3000, 6,
					"RFC_READ_TABLE", jcoE.getMessage());
			throw new SAPSystemAnalyzerException(jcoE.getMessage());
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeIDOCNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		try {
			// Two parallel arrays in the same row order, so index i of the type array and of the
			// description array describe the same IDoc.
			resultVec = new Vector(2);
			resultArray1 = new String[types.size()];
			types.copyInto(resultArray1);
			resultVec.add(resultArray1);
			resultArray2 = new String[descs.size()];
			descs.copyInto(resultArray2);
			resultVec.add(resultArray2);
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeIDOCNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4,
				"analyzeIDOCNode");
		return resultVec;
	}


	/**
	 * analyzes the given IDOC node
	 * 
	 * @param objectName
	 *            the type of IDOC to look for
	 * @param string
	 *            the search string to use
	 * @param searchBy
	 *            1 searching for type, 2 searching for description
	 * @param language
	 *            the language abbreviation to use
	 *            
	 * @return a Vector of two String arrays, ID and Description
	 * 
	 * @throws SAPSystemAnalyzerException
	 */
	public Vector analyzeIDOCNode3x(String objectName, String string,
			int searchBy, String language)
			throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4,
				"analyzeIDOCNode");

		Vector resultVec = null;
		String[] resultArray1 = null;
		String[] resultArray2 = null;
		Vector types = new Vector();
		Vector descs = new Vector();
		String queryTable = "";
		int type_offset = 0;
		int type_len = 0;
		int desc_offset = 0;
		String query = null;

		// Same wildcard conversion as the 4x variant: '*' becomes '%', empty becomes '%', and
		// quotes are doubled for the literal.
		String userSearchPattern = string.replace('*', '%');

		if (userSearchPattern.equalsIgnoreCase("")) {
			userSearchPattern = "%";
		}
		userSearchPattern = escapeQuotes(userSearchPattern);

		try {
			// Looks up RFC_READ_TABLE again, since mTemplate may hold another function's template
			// from an earlier call.
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "RFC_READ_TABLE",
						"analyzeIDOCNode3x"));
			}
		} catch (Exception e) {
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "RFC_READ_TABLE",
					"analyzeIDOCNode3x"));
		}

		try {
			mFunction = new JCO.Function(mTemplate);
			JCO.Record funcImport = mFunction.getImportParameterList();

			// Same MaximumHits handling: "All" means no ROWCOUNT, any number caps the rows read.
			String rowsToReturn = odkUtil.getAgentProperty("MaximumHits").allValues[0]
					.toString();
			// User requested for all the records, does not
			// want to limit or filter out the records
			Integer rows = null;
			if (!rowsToReturn.equalsIgnoreCase("All")) {
				rows = new Integer(rowsToReturn);
				funcImport.setValue(rows.intValue(), "ROWCOUNT");
			}

			// selecting the data in EDIDOT based on the option
			// selected by the user

			queryTable = "EDIDOT";
			// Older systems keep IDoc types in EDIDOT, so this variant reads one table and ignores
			// any kind selector.
			funcImport.setValue(queryTable, "QUERY_TABLE");
			JCO.ParameterList tableParams = mFunction
					.getTableParameterList();
			JCO.Table options = tableParams.getTable("OPTIONS");
			// DOCTYP is matched against the upper-cased pattern; DESCRP keeps the user's case.
			if (searchBy == 1) {
				String stringUpperCase = userSearchPattern.toUpperCase();
				options.appendRow();
				options
						.setValue("DOCTYP LIKE '" + stringUpperCase + "'",
								"TEXT");
			} else if (searchBy == 2) {
				options.appendRow();
				options
						.setValue("DESCRP LIKE '" + userSearchPattern
								+ "'", "TEXT");
			}

			options.appendRow();
			// Language filter row joined to the search row by RFC_READ_TABLE, hence the leading
			// AND.
			options.setValue("AND LANGUA ='" + escapeQuotes(language) + "'", "TEXT");
			mClient = mConnMgr.getClient();
			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);
			JCO.ParameterList fTable = mFunction
					.getTableParameterList();
			JCO.Table fields = fTable.getTable("FIELDS");

			// No column layout for EDIDOT: message 3005 is sent and null returned.
			if (fields.getNumRows() == 0) {
				/* There is no information about this node so send message */
				odkUtil.trace(0, 3005,
						6, queryTable);
				String emsg = odkUtil.getMsg(3005, 64,
						queryTable);
				odkUtil.sendMsg(emsg, 0L);
				return resultVec;
			}

			// Records where DOCTYP starts and ends and where DESCRP starts in each fixed-width WA
			// line.
			for (int i = 0; i < fields.getNumRows(); i++) {
				fields.setRow(i);
				if (fields.getString("FIELDNAME").equalsIgnoreCase("DOCTYP")) {
					type_offset = fields.getInt("OFFSET");
					type_len = type_offset + fields.getInt("LENGTH");
				}
				if (fields.getString("FIELDNAME").equalsIgnoreCase("DESCRP")) {
					desc_offset = fields.getInt("OFFSET");
				}
			}

			JCO.ParameterList tableParams2 = mFunction
					.getTableParameterList();
			JCO.Table data = tableParams2.getTable("DATA");
			int numRows = data.getNumRows();
			// No IDoc types matched: message 3004 is sent and null returned.
			if (numRows == 0) {
				/*
				 * There is no IDOC available so send message
				 */
				String emsg = odkUtil.getMsg(3004, 64);
				odkUtil.sendMsg(emsg, 0L);
				odkUtil.trace(0, 3004, 5);
				return resultVec;
			}

			// Same truncation warning as the 4x variant when the hits reach the ROWCOUNT limit.
			if (!rowsToReturn.equalsIgnoreCase("All")) {
				if (rows.intValue() == numRows) {
					odkUtil.trace(0, 3006,
							5, rowsToReturn);
					String emsg = odkUtil.getMsg(3006,
							64, rowsToReturn);
					odkUtil.sendMsg(emsg, 0L);
				}
			}

			// Slices each trimmed row into a type and a trailing description, as in
			// analyzeIDOCNode4x.
			for (int i = 0; i < numRows; i++) {
				data.setRow(i);
				String rowData = data.getString("WA").trim();
				String type = rowData.substring(type_offset, type_len);
				String desc = rowData.substring(desc_offset);
				String t = new String(type);
				String s = new String(desc);
				types.add(t);
				descs.add(s);
			}

		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"analyzeIDOCNode", sapcmE.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcoE) {
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"analyzeIDOCNode", sapcmE.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			odkUtil.trace(0, 3000, 6,
					"RFC_READ_TABLE", jcoE.getMessage());
			throw new SAPSystemAnalyzerException(jcoE.getMessage());
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeIDOCNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		try {
			// Packs the parallel lists as two arrays of equal length, types first.
			resultVec = new Vector(2);
			resultArray1 = new String[types.size()];
			types.copyInto(resultArray1);
			resultVec.add(resultArray1);
			resultArray2 = new String[descs.size()];
			descs.copyInto(resultArray2);
			resultVec.add(resultArray2);
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeIDOCNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4,
				"analyzeIDOCNode");
		return resultVec;
	}

	/**
	 * analyzes the given BOR node
	 * 
	 * @param path
	 *            the name of the BOR node to look under
	 * @param string
	 *            the pattern to filter nodes by
	 * @param language
	 *            the language abbreviation to use
	 * 
	 * @return Vector of four String arrays with the list of Bor Nodes, their
	 *         description and their flags
	 * @throws SAPSystemAnalyzerException
	 */
	public Vector analyzeBORNode(String path, String string, String language)
			throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4,
				"analyzeBORNode");

		String[] resultArray1 = null;
		String[] resultArray2 = null;
		String[] resultArray3 = null;
		String[] resultArray4 = null;
		String query = null;
		Vector apiMethods = new Vector();
		Vector descriptions = new Vector();
		Vector isApiInFolder = new Vector();
		Vector isValue = new Vector();
		Vector resultVec = null;
		JCO.Record exportParameters = null;
		JCO.ParameterList tableParams = null;
		JCO.Table table = null;

		// get the list of all child elements of current BOR object
		// if child is a folder ISFOLDER field is set to "X"
		if (newSAPVersion) {

			// Id 0 is the sentinel compared against CHILD and NEXT ids to detect a missing child
			// or the end of a sibling chain.
			Integer parent = new Integer(0);// id 0 marks the end of the list
			int level = 0;
			// The path must be a key of mPath2Id, such as "BOR" or a colon-joined path built when
			// the tree was loaded.
			Integer child = (Integer) mPath2Id.get(path);
			Vector info = (Vector) mNodeInfo.get(child);
			// A node already flagged with methods is a leaf in the browser: its API methods are
			// listed instead of child nodes.
			if (((String) info.get(HAS_METHODS_4X)).equalsIgnoreCase("X")) {
				// object is flagged as having methods,
				// just go and fetch them.
				JCO.Table api;
				try {
					api = (JCO.Table) getTableInfo4X((String) info
							.get(TYPE_ID_4X), language);

					int totalNumOfAPIs = api.getNumRows();
					for (int i = 0; i < totalNumOfAPIs; i++) {
						api.setRow(i);
						// Methods are filtered on their function-module name using the same
						// pattern matcher the rest of the adapter uses.
						if (SAPOda.checkSearchPattern(api.getString("FUNCTION"),
								string)) {

							// Makes one extra SWO_QUERY_METHOD call for each matching method, so
							// the cost grows with the number of matches.
							boolean releasedStatus = checkForReleased4X((String) api
									.getString("METHOD"), (String) api
									.getString("OBJTYPE"), language);

							String releasedStatus2 = api.getString("METHODNAME")
									+ " - " + api.getString("DESCRIPT");

							// Unreleased methods stay in the list but are labelled, e.g. "(Not
							// Released) Create - Create order".
							if (!releasedStatus) {
								releasedStatus2 = "(Not Released) "
										+ releasedStatus2;
							}

							String apiMeth = new String(api
									.getString("FUNCTION"));
							String descrip = new String(releasedStatus2);
							String hasApi = new String("X");
							String hasNoApi = new String("");
							apiMethods.add(apiMeth);
							descriptions.add(descrip);
							// Row flags: the third column "X" marks an API method and the fourth
							// column "" means the row cannot be expanded.
							isApiInFolder.add(hasApi);
							isValue.add(hasNoApi);
						}
					}
				} catch (SAPConnectionManagerException sapcmE) {
					throw new SAPSystemAnalyzerException(odkUtil.getMsg(
							3001, 6, sapcmE.getMessage()));
				} catch (JCO.Exception jcomE) {
					try {
						mConnMgr.releaseClient(mClient);
					} catch (SAPConnectionManagerException sapcmE) {
						odkUtil.trace(0, 3001, 6, sapcmE
								.getMessage());
						throw new SAPSystemAnalyzerException(sapcmE.getMessage());
					}
					odkUtil.trace(0, 3002, 6,
							"analyzeRFCNode", jcomE.getMessage());
					throw new SAPSystemAnalyzerException(jcomE.getMessage());
				} catch (Exception e) {
					odkUtil.trace(0, 3003, 6,
							"analyzeRFCNode", e.getMessage());
					throw new SAPSystemAnalyzerException(e.getMessage());
				}
			} else {
				// otherwise walk the child nodes and check whether they
				// have API methods
				try {
					// Walks the sibling chain: starts at the node's first child and follows NEXT
					// ids until the 0 sentinel.
					Integer currChild = (Integer) info.get(CHILD_ID_4X);
					Vector currInfo = (Vector) mNodeInfo.get(currChild);
					Integer currId = new Integer(currChild.intValue());
					boolean looping = true;
					while (looping) {
						if (SAPOda.checkSearchPattern((String) currInfo
								.get(TYPE_NAME_4X), string)) {
							String hasMeths = "";
							// A child that has its own children is shown as expandable without a
							// remote call; only a leaf costs a SWO_QUERY_API_METHODS call, which
							// also caches the result in its node info.
							if (!((Integer) currInfo.get(CHILD_ID_4X))
									.equals(parent)) {
								hasMeths = "X";
							} else {// leaf node, check for API methods
								hasMeths = checkForObjectsV4X(currId, language);
							}
							if (hasMeths.equalsIgnoreCase("X")) {
								String nameInBor = new String((String) currInfo
										.get(TYPE_NAME_4X));
								String nameLong = new String((String) currInfo
										.get(TYPE_DESC_4X));
								String apiMeth = new String("");
								String descrip = new String(nameLong);
								String hasApi = new String(hasMeths);
								// Folder rows carry the type name and EXT_NAME description, an
								// empty API column, and "X" in the expandable column; leaves
								// without methods are left out.
								apiMethods.add(nameInBor);
								descriptions.add(descrip);
								isApiInFolder.add(apiMeth);
								isValue.add(hasApi);
							}
						}
						// Example: the first child is 12 with NEXT 15, and node 15 has NEXT 0. The
						// walk visits 12 and then 15, and stops when currId becomes 0, without
						// looking up an info vector for id 0.
						currId = (Integer) currInfo.get(NEXT_ID_4X);

						if (!currId.equals(parent)) {
							currInfo = (Vector) mNodeInfo.get(currId);
						}
						if (currId.equals(parent)) {
							looping = false;
						}
					}
				} catch (Exception e) {
					odkUtil.trace(0, 3003, 6,
							"analyzeRFCNode", e.getMessage());
					throw new SAPSystemAnalyzerException(e.getMessage());
				}
			}
		} else {

			JCO.Table api;
			Vector info = null;
			String key = null;
			try {
				// In 3x mode nodes are cached by path only after their parent was listed, so the
				// tree has to be opened top-down from "BOR"; an unknown path fails here and is
				// reported as message 3003.
				info = (Vector) mNodeInfo.get(path);
				key = (String) info.get(HAS_METHODS_3X);
			} catch (Exception e) {
				odkUtil.trace(0, 3003, 6,
						"analyzeRFCNode", e.getMessage());
				throw new SAPSystemAnalyzerException(e.getMessage());
			}
			// A node with methods lists the methods of the object type recorded in mNodesWithApis
			// when its parent was listed.
			if (key.equalsIgnoreCase("X")) {
				// get list of API functions that belong to the currentNode
				try {
					String nodeInfo = (String) mNodesWithApis.get(path);
					api = (JCO.Table) getTableInfo3X(nodeInfo, language);
					int totalNumOfAPIs = api.getNumRows();
					for (int i = 0; i < totalNumOfAPIs; i++) {
						api.setRow(i);
						// Keeps rows with ABAPTYPE "F" whose names match the pattern, and drops
						// those with DIALOG "X". This is the same filter checkForObjects3X used to
						// set the flag, so a flagged node lists the methods that earned the flag.
						if (SAPOda.checkSearchPattern(api
								.getString("ABAPNAME"), string)
								&& api.getString("ABAPTYPE")
										.equalsIgnoreCase("F")) {

							if (!api.getString("DIALOG").equalsIgnoreCase("X")) {

								String abapName = new String(api
										.getString("ABAPNAME"));
								String shortText = new String(api
										.getString("SHORTTEXT"));
								String hasApi = new String("X");
								String hasNoApi = new String("");
								apiMethods.add(abapName);
								descriptions.add(shortText);
								isApiInFolder.add(hasApi);
								isValue.add(hasNoApi);
							}
						}
					}
				} catch (SAPConnectionManagerException sapcmE) {
					odkUtil.trace(0, 3001, 6, sapcmE
							.getMessage());
					throw new SAPSystemAnalyzerException(sapcmE.getMessage());
				} catch (JCO.Exception jcomE) {
					try {
						mConnMgr.releaseClient(mClient);
					} catch (SAPConnectionManagerException sapcmE) {
						odkUtil.trace(0, 3001, 6, sapcmE
								.getMessage());
						throw new SAPSystemAnalyzerException(sapcmE.getMessage());
					}
					odkUtil.trace(0, 3002, 6,
							"analyzeBORNode", jcomE.getMessage());
					throw new SAPSystemAnalyzerException(jcomE.getMessage());
				} catch (Exception e) {
					odkUtil.trace(0, 3003, 6,
							"analyzeBORNode", e.getMessage());
					throw new SAPSystemAnalyzerException(e.getMessage());
				}
			}
			// The folder check runs even after methods were added, so a node that is both a folder
			// and an object returns its methods followed by its children in one result.
			String isFolder;
			try {
				isFolder = (String) info.get(IS_FOLDER_3X);
			} catch (Exception e) {
				odkUtil.trace(0, 3003, 6,
						"analyzeBORNode", e.getMessage());
				throw new SAPSystemAnalyzerException(e.getMessage());
			}

			if (isFolder.equalsIgnoreCase("X")) {// folder object
				try {
					mTemplate = mRepository
							.getFunctionTemplate("SWO_TREE_GET_CHILDREN");
					if (mTemplate == null) {
						throw new SAPSystemAnalyzerException(odkUtil.getMsg(
								4200, 6,
								"SWO_TREE_GET_CHILDREN", "analyzeBORNode"));
					}
				} catch (Exception e) {
					throw new SAPSystemAnalyzerException(odkUtil.getMsg(
							4200, 6,
							"SWO_TREE_GET_CHILDREN", "analyzeBORNode"));
				}

				try {
					mFunction = new JCO.Function(mTemplate);
					JCO.Record funcImport = mFunction.getImportParameterList();
					String objType = (String) info.get(OBJ_TYPE_3X);
					String objKey = (String) info.get(OBJ_KEY_3X);
					funcImport.setValue(objType, "OBJTYPE");

					funcImport.setValue(objKey, "OBJKEY");
					// ALLOBJECTS "X" is passed along with the parent's object type and key for
					// SWO_TREE_GET_CHILDREN.
					funcImport.setValue("X", "ALLOBJECTS");
					mClient = mConnMgr.getClient();
					mClient.execute(mFunction);
					mConnMgr.releaseClient(mClient);
					JCO.Record funcExport = mFunction.getExportParameterList();

					// The loop count comes from the NUMBER_OF_CHILDREN export rather than the
					// CHILDREN row count; when it is zero no children are read.
					int children = ((JCO.Field) funcExport
							.getField("NUMBER_OF_CHILDREN")).getInt();
					if (children > 0) {
						JCO.ParameterList tblParams = mFunction
								.getTableParameterList();
						JCO.Table childTbl = tblParams.getTable("CHILDREN");
						for (int i = 0; i < children; i++) {
							childTbl.setRow(i);

							// check if the BOR label matches search
							// specification
							if (SAPOda.checkSearchPattern(childTbl
									.getString("SHORTTEXT"), string)) {
								String nameInBor = new String(childTbl
										.getString("SHORTTEXT"));
								String description = new String(childTbl
										.getString("OBJNAME"));
								String nameLong = new String("");

								// construct new path
								String newPath = path + ":" + nameInBor;

								String isFolderNew = new String(childTbl.getString("ISFOLDER"));
								// One SWO_QUERY_METHODS call per matching child, which also
								// records the child's object type in mNodesWithApis when
								// qualifying methods exist.
								String keyLocal = checkForObjects3X(childTbl
										.getString("OBJTYPEID"), newPath,
										language);

								// A child with API methods is marked expandable even when it is
								// not a folder, so the browser lets the user open it to see the
								// methods.
								if (keyLocal.equalsIgnoreCase("X"))
									isFolderNew = new String("X");

								apiMethods.add(nameInBor);
								descriptions.add(description);
								isApiInFolder.add(nameLong);
								isValue.add(isFolderNew);

								// Caches the child in *_3X index order so that a later
								// analyzeBORNode or checkExpand on newPath can read its type, key,
								// folder flag and methods flag.
								Vector info3x = new Vector(SIZE_3X);
								info3x.add(childTbl.getString("OBJTYPE"));
								info3x.add(childTbl.getString("OBJKEY"));
								info3x.add(isFolderNew);
								info3x.add(keyLocal);
								mNodeInfo.put(newPath, info3x);

							}
						}
					}
				} catch (SAPConnectionManagerException sapcmE) {
					odkUtil.trace(0, 3001, 6, sapcmE
							.getMessage());
					throw new SAPSystemAnalyzerException(sapcmE.getMessage());
				} catch (JCO.Exception jcomE) {
					try {
						mConnMgr.releaseClient(mClient);
					} catch (SAPConnectionManagerException sapcmE) {
						odkUtil.trace(0, 3001, 6, sapcmE
								.getMessage());
						throw new SAPSystemAnalyzerException(sapcmE.getMessage());
					}
					odkUtil.trace(0, 3002, 6,
							"analyzeBORNode", jcomE.getMessage());
					throw new SAPSystemAnalyzerException(jcomE.getMessage());
				} catch (Exception e) {
					odkUtil.trace(0, 3003, 6,
							"analyzeBORNode", e.getMessage());
					throw new SAPSystemAnalyzerException(e.getMessage());
				}
			}
		}

		try {
			// Four parallel arrays in row order: names, descriptions, the API-method flag and the
			// expandable flag.
			resultVec = new Vector(4);
			resultArray1 = new String[apiMethods.size()];
			apiMethods.copyInto(resultArray1);
			resultVec.add(resultArray1);
			resultArray2 = new String[descriptions.size()];
			descriptions.copyInto(resultArray2);
			resultVec.add(resultArray2);
			resultArray3 = new String[isApiInFolder.size()];
			isApiInFolder.copyInto(resultArray3);
			resultVec.add(resultArray3);
			resultArray4 = new String[isValue.size()];
			isValue.copyInto(resultArray4);
			resultVec.add(resultArray4);
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeBORNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4,
				"analyzeBORNode");
		return resultVec;
	}

	/**
	 * analyzes the given RFC node
	 * 
	 * @param string
	 *            the pattern that a function must match to be in the list
	 * @param searchType
	 *            1 means filtering by name, 2 means filtering by description
	 * @param language
	 *            the language abbreviation to use
	 * 
	 * @return Vector with list of function names and their description
	 * @throws SAPSystemAnalyzerException
	 */
	public Vector analyzeRFCNode(String path, String string, int searchType, String language)

			throws SAPSystemAnalyzerException {
		odkUtil.trace(1, 9000, 4, "analyzeRFCNode");
		Vector resultVec = null;
		String[] resultArray1 = null;
		String[] resultArray2 = null;
		Vector functionName = new Vector();
		Vector description = new Vector();
		String queryTable = "";
		int name_offset = 0;
		int name_len = 0;
		String query = null;

		// '*' becomes '%', an empty pattern becomes '%', and quotes are doubled, as in the IDoc
		// searches.
		String userSearchPattern = string.replace('*', '%');
		
		if (userSearchPattern.equalsIgnoreCase(""))
			userSearchPattern = "%";
		userSearchPattern = escapeQuotes(userSearchPattern);

		try {
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "RFC_READ_TABLE",
						"analyzeRFCNode"));
			}
		} catch (Exception e) {
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "RFC_READ_TABLE",
					"analyzeRFCNode"));
		}

		try {

			mFunction = new JCO.Function(mTemplate);
			JCO.Record funcImport = mFunction.getImportParameterList();
			String rowsToReturn = odkUtil.getAgentProperty("MaximumHits").allValues[0].toString();
			// User requested for all the records, does not
			// want to limit or filter out the records

			Integer rows = null;
			// MaximumHits caps the rows read unless it is "All".
			if (!rowsToReturn.equalsIgnoreCase("All")) {
				rows = new Integer(rowsToReturn);
				funcImport.setValue(rows.intValue(), "ROWCOUNT");
			}

			// Choose the correct table based on the user
			// search type
			JCO.ParameterList tableParams = mFunction.getTableParameterList();
			JCO.Table options = tableParams.getTable("OPTIONS");
			if (searchType == 1) {
				// Name search reads TFDIR: FUNCNAME is matched with the upper-cased pattern, and
				// FMODE 'R' keeps only remote-enabled function modules.
				queryTable = "TFDIR";
				funcImport.setValue(queryTable, "QUERY_TABLE");

				String userSearchPatternUpperCase = userSearchPattern
						.toUpperCase();

				options.appendRow();
				options.setValue("FUNCNAME LIKE '" + userSearchPatternUpperCase
						+ "'", "TEXT");
				options.appendRow();
				options.setValue("AND FMODE = 'R'", "TEXT");

			} else if (searchType == 2) {
				// Description search reads the V_FDIRT view, matching STEXT in the requested
				// language; it is still limited to FMODE 'R'.
				queryTable = "V_FDIRT";

				funcImport.setValue(queryTable, "QUERY_TABLE");

				options.appendRow();
				options.setValue("STEXT LIKE '" + userSearchPattern + "'",
						"TEXT");

				options.appendRow();
				options.setValue("AND FMODE = 'R'AND SPRAS = '" + escapeQuotes(language)
						+ "'", "TEXT");

			}

			mClient = mConnMgr.getClient();
			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);

			JCO.ParameterList fTable = mFunction.getTableParameterList();
			JCO.Table fields = fTable.getTable("FIELDS");

			// No column layout for the table read: message 3005 is sent and null returned.
			if (fields.getNumRows() == 0) {
				/* There is no information about this node so send message */
				odkUtil.trace(0, 3005, 6, queryTable);
				String emsg = odkUtil.getMsg(3005, 64, queryTable);
				odkUtil.sendMsg(emsg, 0L);
				return resultVec;
			}

			int name_offset_desc = 0;

			// For a name search the scan stops once FUNCNAME is found; for a description search it
			// continues so the STEXT offset is also captured.
			for (int i = 0; i < fields.getNumRows(); i++) {
				fields.setRow(i);
				if (fields.getString("FIELDNAME").equalsIgnoreCase("FUNCNAME")) {
					name_offset = fields.getInt("OFFSET");
					name_len = name_offset + fields.getInt("LENGTH");
					if (searchType == 1)
						break;
				}
				if (searchType == 2) {
					if (fields.getString("FIELDNAME").equalsIgnoreCase("STEXT"))
						name_offset_desc = fields.getInt("OFFSET");
				}
			}

			JCO.Table data = tableParams.getTable("DATA");
			int numRows = data.getNumRows();
			// No functions matched: message 3004 is sent and null returned.
			if (numRows == 0) {
				/*
				 * There is no RFC available so send message
				 */
				String emsg = odkUtil.getMsg(3004, 64);
				odkUtil.sendMsg(emsg, 0L);
				odkUtil.trace(0, 3004, 5);
				return resultVec;
			}
			// Check if max hit exceeds
			if (!rowsToReturn.equalsIgnoreCase("All")) {
				if (rows.intValue() == numRows) {
					odkUtil.trace(0, 3006,
							5, rowsToReturn);
					String emsg = odkUtil.getMsg(3006,
							64, rowsToReturn);
					odkUtil.sendMsg(emsg, 0L);
				}
			}

			// The name is sliced from each trimmed row. A description search slices its text from
			// the same row, while a name search makes one more RFC_READ_TABLE call per function to
			// fetch its TFTIT text.
			for (int i = 0; i < numRows; i++) {
				data.setRow(i);
				String row = data.getString("WA").trim();

				String abapName = row.substring(name_offset, name_len);
				String nameLong = " ";

				if (searchType == 2) {
					nameLong = data.getString("WA").trim().substring(
							name_offset_desc);
				} else {
					nameLong = getFunctionDesc(abapName, language);
				}

				String functionname = new String(abapName);
				String functionDescrip = new String(nameLong);
				functionName.add(functionname);
				description.add(functionDescrip);
			}
		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"analyzeRFCNode", sapcmE.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcoE) {
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"analyzeRFCNode", sapcmE.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			odkUtil.trace(0, 3000, 6,
					"RFC_READ_TABLE", jcoE.getMessage());
			throw new SAPSystemAnalyzerException(jcoE.getMessage());
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeRFCNode", e.toString());
			throw new SAPSystemAnalyzerException(e.toString());
		}
		try {
			// Two parallel arrays: function names and their descriptions, in row order.
			resultVec = new Vector(2);
			resultArray1 = new String[functionName.size()];
			functionName.copyInto(resultArray1);
			resultVec.add(resultArray1);
			resultArray2 = new String[description.size()];
			description.copyInto(resultArray2);
			resultVec.add(resultArray2);
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeRFCNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4,
				"analyzeRFCNode");
		return resultVec;
	}

	/**
	 * analyzes the given Hierarchical Metadata Node node
	 * 
	 * @param string
	 *            the pattern that a table must match to be in the list
	 * @param searchType
	 *            1 means filtering by name, 2 means filtering by description
	 * @param language
	 *            the language abbreviation to use
	 * 
	 * @return Vector with list of hierarchical metadata and their description
	 * @throws SAPSystemAnalyzerException
	 */
	public Vector analyzeHDRNode(String path, String string, int searchType,
			String language)
			throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4,
				"analyzeHDRNode");
		Vector resultVec = null;
		String[] resultArray1 = null;
		String[] resultArray2 = null;
		Vector tables = new Vector();
		Vector description = new Vector();
		String queryTable = "";
		int name_offset = 0;
		int name_len = 0;
		String query = null;

		// Wildcard conversion and quote doubling are the same as in the other RFC_READ_TABLE
		// searches.
		String userSearchPattern = string.replace('*', '%');

		if (userSearchPattern.equalsIgnoreCase("")) {
			userSearchPattern = "%";
		}
		userSearchPattern = escapeQuotes(userSearchPattern);

		try {
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "RFC_READ_TABLE",
						"analyzeHDRNode"));
			}
		} catch (Exception e) {
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "RFC_READ_TABLE",
					"analyzeHDRNode"));
		}

		try {
			mFunction = new JCO.Function(mTemplate);
			JCO.Record funcImport = mFunction.getImportParameterList();

			String rowsToReturn = odkUtil.getAgentProperty("MaximumHits").allValues[0]
					.toString();
			// User requested for all the records, does not
			// want to limit or filter out the records
			Integer rows = null;
			// A numeric MaximumHits sets ROWCOUNT; "All" leaves the read unlimited.
			if (!rowsToReturn.equalsIgnoreCase("All")) {
				rows = new Integer(rowsToReturn);
				funcImport.setValue(rows.intValue(), "ROWCOUNT");
			}

			// Choose the correct table based on the user
			// search type
			JCO.ParameterList tableParams = mFunction
					.getTableParameterList();
			JCO.Table options = tableParams.getTable("OPTIONS");
			if (searchType == 1) {
				// Name search reads DD02L; TABCLASS 'TRANSP' limits the list to transparent
				// tables.
				queryTable = "DD02L";
				funcImport.setValue(queryTable, "QUERY_TABLE");

				String userSearchPatternUpperCase = userSearchPattern
						.toUpperCase();

				options.appendRow();
				options.setValue("TABNAME LIKE '" + userSearchPatternUpperCase
						+ "'", "TEXT");
				options.appendRow();
				options.setValue("AND TABCLASS = 'TRANSP'", "TEXT");
			} else if (searchType == 2) {
				// Description search reads the DD02V view, filtering by DDTEXT, DDLANGUAGE and the
				// same TRANSP class.
				queryTable = "DD02V";

				funcImport.setValue(queryTable, "QUERY_TABLE");

				options.appendRow();
				options.setValue("DDTEXT LIKE '" + userSearchPattern + "'",
						"TEXT");

				options.appendRow();
				options.setValue("AND DDLANGUAGE ='" + escapeQuotes(language) + "'"
						+ "AND TABCLASS = 'TRANSP'", "TEXT");

			}
			mClient = mConnMgr.getClient();
			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);
			JCO.ParameterList fTable = mFunction
					.getTableParameterList();
			JCO.Table fields = fTable.getTable("FIELDS");

			// No column layout: message 3005 is sent and null returned.
			if (fields.getNumRows() == 0) {
				/* There is no information about this node so send message */
				odkUtil.trace(0, 3005,
						6, queryTable);
				String emsg = odkUtil.getMsg(3005, 64,
						queryTable);
				odkUtil.sendMsg(emsg, 0L);
				return resultVec;
			}

			int name_offset_desc = 0;

			// Captures the TABNAME bounds, and for a description search also the DDTEXT start,
			// inside each WA line.
			for (int i = 0; i < fields.getNumRows(); i++) {
				fields.setRow(i);
				if (fields.getString("FIELDNAME").equalsIgnoreCase("TABNAME")) {
					name_offset = fields.getInt("OFFSET");
					name_len = name_offset + fields.getInt("LENGTH");
					if (searchType == 1)
						break;
				}
				if (searchType == 2) {
					if (fields.getString("FIELDNAME").equalsIgnoreCase("DDTEXT"))
						name_offset_desc = fields.getInt("OFFSET");
				}
			}

			JCO.Table data = tableParams.getTable("DATA");

			int numRows = data.getNumRows();
			// No tables matched: message 3004 is sent and null returned.
			if (numRows == 0) {
				/*
				 * There is no table available so send message
				 */
				String emsg = odkUtil.getMsg(3004, 64);
				odkUtil.sendMsg(emsg, 0L);
				odkUtil.trace(0, 3004, 5);
				return resultVec;
			}
			// Check if max hit exceeds
			if (!rowsToReturn.equalsIgnoreCase("All")) {
				if (rows.intValue() == numRows) {
					odkUtil.trace(0, 3006,
							5, rowsToReturn);
					String emsg = odkUtil.getMsg(3006,
							64, rowsToReturn);
					odkUtil.sendMsg(emsg, 0L);
				}
			}

			// A name search fetches each description with one DD02T read per table; a description
			// search takes it from the current row.
			for (int i = 0; i < numRows; i++) {
				data.setRow(i);
				String row = data.getString("WA").trim();

				String abapName = row.substring(name_offset, name_len);
				String nameLong = " ";

				if (searchType == 2) {
					nameLong = data.getString("WA").trim().substring(
							name_offset_desc);
				} else {
					nameLong = getTableDesc(abapName, language);
				}

				String tableName = new String(abapName);
				String tableDescrip = new String(nameLong);
				tables.add(tableName);
				description.add(tableDescrip);
			}
		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"analyzeHDRNode", sapcmE.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcoE) {
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"analyzezHDRNode", sapcmE.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			odkUtil.trace(0, 3000, 6,
					"RFC_READ_TABLE", jcoE.getMessage());
			throw new SAPSystemAnalyzerException(jcoE.getMessage());
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeHDRNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		try {
			// Table names and descriptions as two parallel arrays.
			resultVec = new Vector(2);
			resultArray1 = new String[tables.size()];
			tables.copyInto(resultArray1);
			resultVec.add(resultArray1);
			resultArray2 = new String[description.size()];
			description.copyInto(resultArray2);
			resultVec.add(resultArray2);
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeHDRNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4,
				"analyzeHDRNode");
		return resultVec;
	}

	/**
	 * determine if the current path has any children that can be expanded
	 * 
	 * @param path
	 *            the path to check for children under
	 * 
	 * @return true if there are children
	 * 
	 * @throws Exception
	 */
	public boolean checkExpand(String path) throws Exception {

		// 4x nodes are always reported as expandable; 3x nodes report their cached folder flag,
		// which analyzeBORNode also sets to "X" for nodes with API methods.
		boolean result = false;
		if (newSAPVersion) {
			result = true;
		} else {
			try {
				// The path must already be cached by setVersionAndTemplate3x or by the parent's
				// analyzeBORNode call; a missing entry is traced as message 3003 and rethrown.
				Vector info = (Vector) mNodeInfo.get(path);
				String foldOrNot = (String) info.get(IS_FOLDER_3X);
				if (foldOrNot.equalsIgnoreCase("X")) {
					result = true;
				}
			} catch (Exception e) {
				odkUtil.trace(0, 3003, 6,
						"checkExpand", e.getMessage());
				throw new Exception(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Returns "X" when the object type has at least one method with ABAPTYPE "F" and a DIALOG flag
	 * other than "X", and "" otherwise. In the "X" case it also records key to type in
	 * mNodesWithApis so that analyzeBORNode can list those methods when the node is opened.
	 */
	private String checkForObjects3X(String type, String key, String language)
			throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4,
				"checkForObjects3X");

		String result = "";
		try {
			JCO.Table table = (JCO.Table) getTableInfo3X(type, language);
			// A null or empty INFO table leaves the result "", so the node is not flagged.
			if (table != null) {
				int numRows = table.getNumRows();
				if (numRows > 0) { // check if table has any entries to Business
									// Object API Methods
					for (int i = 0; i < numRows; i++) {
						table.setRow(i);
						if (table.getString("ABAPTYPE")
								.equalsIgnoreCase("F")) {
							if (!table.getString("DIALOG").equalsIgnoreCase(
									"X")) {

								mNodesWithApis.put(key, type);
								result = "X";
							}
						}
					}
				}
			}
		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"checkForObjects3X", sapcmE.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcomE) {
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3001, 6, sapcmE
						.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			odkUtil.trace(0, 3002, 6,
					"checkForObjects3X", jcomE.getMessage());
			throw new SAPSystemAnalyzerException(jcomE.getMessage());
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"checkForObjects3X", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}

		odkUtil.trace(1, 9001, 4,
				"checkForObjects3X");

		return result;
	}

	/**
	 * get a list of "API functions" (Bor objects)
	 * 
	 * @param type
	 *            the type of object to search for
	 * @param language
	 *            the language abbreviation to use
	 * 
	 * @return a Table with the function names and short text descriptions
	 * @throws SAPConnectionManagerException
	 *             if the rfc breaks
	 * @throws JCO.Exception
	 *             if severe
	 * @throws Exception
	 *             if anything else occurs
	 */
	private JCO.Table getTableInfo3X(String type, String language)
			throws SAPConnectionManagerException, JCO.Exception, Exception {
		// Runs SWO_QUERY_METHODS for one object type, with texts in the given language, and
		// returns its INFO table. Errors are traced but rethrown as they are, so each caller
		// applies its own wrapping and message.
		String query = null;
		JCO.Table result = null;

		try {
			mTemplate = mRepository.getFunctionTemplate("SWO_QUERY_METHODS");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "SWO_QUERY_METHODS",
						"getTableInfo3X"));
			}
		} catch (Exception e) {
			// Any lookup failure, including the null-template case, becomes message 4200 for
			// SWO_QUERY_METHODS.
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "SWO_QUERY_METHODS",
					"getTableInfo3X"));
		}

		try {
			mFunction = new JCO.Function(mTemplate);
			JCO.Record funcImport = mFunction.getImportParameterList();
			funcImport.setValue(language, "LANGUAGE");
			funcImport.setValue(type, "OBJTYPE");
			funcImport.setValue("X", "TEXT");

			mClient = mConnMgr.getClient();
			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);

			JCO.ParameterList tables = mFunction.getTableParameterList();
			result = tables.getTable("INFO");
		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"getTableInfo3X", sapcmE.getMessage());
			throw sapcmE;
		} catch (JCO.Exception jcomE) {
			// The held client is released before the JCo error is passed on unchanged.
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"getTableInfo3X", sapcmE.getMessage());
				throw sapcmE;
			}
			query = "SWO_QUERY_METHODS";
			odkUtil.trace(0, 3000, 6,
					query, jcomE.getMessage());
			throw jcomE;
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"getTableInfo3X", e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * 4x leaf check: returns "X" when SWO_QUERY_API_METHODS lists any rows for the node's type,
	 * and then stores "X" in the node's methods slot. A later analyzeBORNode on that node lists
	 * its methods directly.
	 */
	private String checkForObjectsV4X(Integer id, String language)
			throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4,
				"checkForObjectsV4X");

		String result = "";
		try {
			// The id must already be in mNodeInfo; a missing entry fails on the get and is
			// reported as message 3003.
			Vector info = (Vector) mNodeInfo.get(id);
			JCO.Table api = (JCO.Table) getTableInfo4X((String) info
					.get(TYPE_ID_4X), language);
			if (api != null) {
				int numRows = api.getNumRows();
				if (numRows > 0) { // check if table has any entries to Business
									// Object API Methods
					mNodeInfo.remove(id);
					// Replaces the value at index HAS_METHODS_4X in place, so the vector keeps its
					// seven slots in the same order; the same vector object is put back under the
					// same id.
					info.remove(HAS_METHODS_4X);
					info.add(HAS_METHODS_4X, "X");
					mNodeInfo.put(id, info);
					result = "X";
				}
			}
		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"checkForObjectsV4X", sapcmE.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcomE) {
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3001, 6, sapcmE
						.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			odkUtil.trace(0, 3002, 6,
					"checkForObjectsV4X", jcomE.getMessage());
			throw new SAPSystemAnalyzerException(jcomE.getMessage());
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"checkForObjectsV4X", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}

		odkUtil.trace(1, 9001, 4,
				"checkForObjectsV4X");

		return result;
	}

	/**
	 * get a list of "API functions" (BOR objects)
	 * 
	 * @param type
	 *            the type of object to search for
	 * @param language
	 *            the language abbreviation to use
	 * 
	 * @return a Table with the function names and short text descriptions
	 * @throws SAPConnectionManagerException
	 *             if the rfc breaks
	 * @throws JCO.Exception
	 *             if severe
	 * @throws Exception
	 *             if anything else occurs
	 */
	private JCO.Table getTableInfo4X(String type, String language)
			throws SAPConnectionManagerException, JCO.Exception, Exception {
		// Runs SWO_QUERY_API_METHODS for one object type and returns its API_METHODS table.
		// Exceptions are traced and rethrown as they are.
		JCO.Table result = null;
		String query = null;
		try {
			mTemplate = mRepository.getFunctionTemplate("SWO_QUERY_API_METHODS");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6,
						"SWO_QUERY_API_METHODS", "getTableInfo4X"));
			}
		} catch (Exception e) {
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "SWO_QUERY_API_METHODS",
					"getTableInfo4X"));
		}

		try {
			mFunction = new JCO.Function(mTemplate);
			JCO.Record funcImport = mFunction.getImportParameterList();

			// Set in its own try because some systems lack this import parameter; the JCo error
			// that missing parameter raises is ignored, and the call goes on without it.
			try {
				funcImport.setValue("X", "WITH_INTERNAL_API_METHODS");
			} catch (JCO.Exception jcoE) {
				// the parameter may not exist, ignore it then
			}
			funcImport.setValue(type, "OBJTYPE");

			// Asks for implemented methods, texts and object names in the requested language; the
			// analyze code reads FUNCTION, METHOD, METHODNAME, DESCRIPT and OBJTYPE from the
			// returned rows.
			funcImport.setValue("X", "WITH_IMPL_METHODS");

			funcImport.setValue("X", "WITH_TEXTS");
			funcImport.setValue("X", "WITH_OBJECT_NAMES");
			funcImport.setValue(language, "LANGUAGE");

			mClient = mConnMgr.getClient();
			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);

			JCO.ParameterList tables = mFunction
					.getTableParameterList();
			result = tables.getTable("API_METHODS");

		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"getTableInfo4X", sapcmE.getMessage());
			throw sapcmE;
		} catch (JCO.Exception jcomE) {
			// Releases a client that may still be held before the JCo error is rethrown.
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"getTableInfo4X", sapcmE.getMessage());
				throw sapcmE;
			}
			query = "SWO_QUERY_API_METHODS";
			odkUtil.trace(0, 3000, 6,
					query, jcomE.getMessage());
			throw jcomE;
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"getTableInfo4X", e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * checks whether the given BOR method is released
	 * 
	 * @param meth
	 *            the method to check
	 * @param type
	 *            the object type the method belongs to
	 * @param language
	 *            the language abbreviation to use
	 * 
	 * @return true if the method is released
	 * @throws SAPConnectionManagerException
	 *             if the rfc breaks
	 * @throws JCO.Exception
	 *             if severe
	 * @throws Exception
	 *             if anything else occurs
	 */
	private boolean checkForReleased4X(String meth, String type, String language)
			throws SAPConnectionManagerException, JCO.Exception, Exception {

		// Runs SWO_QUERY_METHOD for one method of one object type and reports whether the
		// MODELONLY field of the INFO export equals "R". Any other value, including an empty one,
		// counts as not released.
		String query = null;
		boolean result = false;
		try {
			mTemplate = mRepository.getFunctionTemplate("SWO_QUERY_METHOD");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "SWO_QUERY_METHOD",
						"checkForReleased4X"));
			}
		} catch (Exception e) {
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "SWO_QUERY_METHOD",
					"checkForReleased4X"));
		}

		try {
			mFunction = new JCO.Function(mTemplate);
			JCO.Record funcImport = mFunction.getImportParameterList();
			funcImport.setValue(language, "LANGUAGE");
			funcImport.setValue(meth, "METHOD");
			funcImport.setValue(type, "OBJTYPE");

			mClient = mConnMgr.getClient();
			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);

			JCO.Record exportPara = mFunction.getExportParameterList();
			JCO.Structure structure = (JCO.Structure) exportPara
					.getStructure("INFO");

			String relStatus = ((JCO.Field) structure.getField("MODELONLY"))
					.getString();
			// Only "R", ignoring case, counts as released.
			if (relStatus.equalsIgnoreCase("R")) {
				result = true;
			}

		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"checkForReleased4X", sapcmE.getMessage());
			throw sapcmE;
		} catch (JCO.Exception jcomE) {
			// Client released before the original JCo exception is passed on.
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"checkForReleased4X", sapcmE.getMessage());
				throw sapcmE;
			}
			query = "SWO_QUERY_METHOD";
			odkUtil.trace(0, 3000, 6,
					query, jcomE.getMessage());
			throw jcomE;
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"checkForReleased4X", e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * get a function description using the RFC_READ_TABLE bapi
	 * 
	 * @param functionName
	 *            the name of the function in question
	 * @param language
	 *            the language abbreviation to use
	 * 
	 * @return the description of the function
	 * @throws SAPSystemAnalyzerException
	 *             otherwise
	 */
	private String getFunctionDesc(String functionName, String language)
			throws SAPSystemAnalyzerException {

		// Reads the TFTIT text of one function in one language. A missing description yields a
		// single space rather than null, so callers can always build a description string.
		String desc = null;
		String query = null;

		try {
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "RFC_READ_TABLE",
						"getFunctionDesc"));
			}
		} catch (Exception e) {
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "RFC_READ_TABLE",
					"getFunctionDesc"));
		}
		try {
			// Uses a local JCO.Function rather than mFunction, so the function object held by a
			// caller such as analyzeRFCNode is left as it was; mTemplate and mClient are still
			// overwritten.
			JCO.Function function = new JCO.Function(mTemplate);

			JCO.Record funcImport = function.getImportParameterList();
			funcImport.setValue("TFTIT", "QUERY_TABLE");
			JCO.ParameterList tableParams = function
					.getTableParameterList();
			JCO.Table options = tableParams.getTable("OPTIONS");
			options.appendRow();
			options.setValue("SPRAS = '" + escapeQuotes(language) + "'", "TEXT");
			options.appendRow();
			query = "AND FUNCNAME = '" + escapeQuotes(functionName) + "'";
			options.setValue(query, "TEXT");
			mClient = mConnMgr.getClient();
			mClient.execute(function);
			mConnMgr.releaseClient(mClient);
			JCO.ParameterList fTable = function
					.getTableParameterList();
			JCO.Table fields = fTable.getTable("FIELDS");

			// No FIELDS rows means no column layout came back; a single space is returned.
			if (fields.getNumRows() == 0) {
				// the function does not have a description in the TFTIT table,
				// send a space for the function description instead
				desc = " ";
				return desc;
			}

			int desc_offset = 0;
			int desc_len = 0;
			// Stops at the first STEXT column and keeps its start and end index within the WA
			// line.
			for (int i = 0; i < fields.getNumRows(); i++) {
				fields.setRow(i);
				if (fields.getString("FIELDNAME").equalsIgnoreCase("STEXT")) {
					desc_offset = fields.getInt("OFFSET");
					desc_len = desc_offset + fields.getInt("LENGTH");
					break;
				}
			}

			JCO.Table data = tableParams.getTable("DATA");
			int numRows = data.getNumRows();
			if (numRows == 0) {
				// the function does not have a description in the TFTIT table,
				// send a space for the function description instead
				desc = " ";
				return desc;
			}

			// Only the first matching row is used; the WA line is not trimmed here, so the offsets
			// from FIELDS apply directly.
			data.setRow(0);
			String rowData = data.getString("WA");

			// Guards against short lines. If the text starts beyond the line, a space is returned;
			// if it ends beyond the line, the rest of the line is returned. Example: a
			// 50-character line with STEXT at offset 30 and length 74 gives end 104, so
			// substring(30) is returned.
			if (desc_offset >= rowData.length()) {
				return " ";
			}
			if (desc_len > rowData.length()) {
				return data.getString("WA").substring(desc_offset);
			}
			desc = data.getString("WA").substring(desc_offset, desc_len);
		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"getFunctionDesc", sapcmE.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcomE) {
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"getFunctionDesc", sapcmE.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			odkUtil.trace(0, 3000, 6,
					"RFC_READ_TABLE", jcomE.getMessage());
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					3000, 6, "RFC_READ_TABLE", jcomE
							.getMessage()));
		} catch (Exception e) {
			// Other failures are reported with the last WHERE condition built; it stays null if
			// the failure came before that condition was set.
			odkUtil.trace(0, 3000, 6,
					query, e.getMessage());
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					3000, 6, query, e.getMessage()));
		}
		return desc;

	}

	/**
	 * Reads the DD02T text of one table in one language, with the same fallbacks as
	 * getFunctionDesc: a single space when no layout, no row or no text within the line is found.
	 */
	private String getTableDesc(String tableName, String language)
			throws SAPSystemAnalyzerException {

		String desc = null;
		String query = null;

		try {
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "RFC_READ_TABLE",
						"getTableDesc"));
			}
		} catch (Exception e) {
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "RFC_READ_TABLE",
					"getTableDesc"));
		}
		try {
			// A local function object again, so the caller's mFunction stays as it was.
			JCO.Function function = new JCO.Function(mTemplate);

			JCO.Record funcImport = function.getImportParameterList();
			funcImport.setValue("DD02T", "QUERY_TABLE");
			JCO.ParameterList tableParams = function
					.getTableParameterList();
			JCO.Table options = tableParams.getTable("OPTIONS");
			options.appendRow();
			options.setValue("DDLANGUAGE = '" + escapeQuotes(language) + "'", "TEXT");
			options.appendRow();
			query = "AND TABNAME = '" + escapeQuotes(tableName) + "'";
			options.setValue(query, "TEXT");
			mClient = mConnMgr.getClient();
			mClient.execute(function);
			mConnMgr.releaseClient(mClient);
			JCO.ParameterList fTable = function
					.getTableParameterList();
			JCO.Table fields = fTable.getTable("FIELDS");

			// No column layout from DD02T: a single space stands in for the description.
			if (fields.getNumRows() == 0) {
				// the table does not have a description in the DD02T table,
				// send a space for the table description instead
				desc = " ";
				return desc;
			}

			int desc_offset = 0;
			int desc_len = 0;
			// Takes the first DDTEXT column's start and end index.
			for (int i = 0; i < fields.getNumRows(); i++) {
				fields.setRow(i);
				if (fields.getString("FIELDNAME")
						.equalsIgnoreCase("DDTEXT")) {
					desc_offset = fields.getInt("OFFSET");
					desc_len = desc_offset + fields.getInt("LENGTH");
					break;
				}
			}

			JCO.Table data = tableParams.getTable("DATA");
			int numRows = data.getNumRows();
			if (numRows == 0) {
				// the table does not have a description in the DD02T table,
				// send a space for the table description instead
				desc = " ";
				return desc;
			}

			// The first row decides; lines shorter than the DDTEXT end return the remainder, and
			// lines ending before its start return a space.
			data.setRow(0);
			String rowData = data.getString("WA");
			if (desc_offset >= rowData.length()) {
				return " ";
			}
			if (desc_len > rowData.length()) {
				return data.getString("WA").substring(desc_offset);
			}
			desc = data.getString("WA").substring(desc_offset, desc_len);
		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"getTableDesc", sapcmE.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcomE) {
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"getTableDesc", sapcmE.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			odkUtil.trace(0, 3000, 6,
					"RFC_READ_TABLE", jcomE.getMessage());
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					3000, 6, "RFC_READ_TABLE", jcomE
							.getMessage()));
		} catch (Exception e) {
			// Fallback errors carry the last WHERE condition, as in getFunctionDesc.
			odkUtil.trace(0, 3000, 6,
					query, e.getMessage());
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					3000, 6, query, e.getMessage()));
		}
		return desc;
	}

	/**
	 * analyzes the given dynamic node
	 * 
	 * @param string
	 *            the pattern to search for
	 * @param language
	 *            the language we are using
	 * @param results
	 *            receives the name space flags, field offsets and data tables
	 *            read by this method
	 * 
	 * @return the list of object names
	 * @throws SAPSystemAnalyzerException
	 */

	public Vector analyzeDYNNode(String path, String string, String language,
			Vector results)
			throws SAPSystemAnalyzerException {

		odkUtil.trace(1, 9000, 4,
				"analyzeDYNNode");

		Vector tables = new Vector();
		String[] result = null;
		Vector resDYNAnalzer = null;
		JCO.Table data = null;
		JCO.Table options = null;
		String queryTable = "";
		String tempQueryTable = "";
		String query;
		String tableName;
		String tableDescription;

		new String();
		new String();
		new String();
		new String();

		int counter;
		int j;

		// A fresh SAPOda instance supplies the SAP release number that decides which table names
		// are tried first.
		SAPOda sapversion = new SAPOda();

		// Same pattern preparation as the other searches: '*' to '%', empty to '%', and quotes
		// doubled.
		String userSearchPattern = string.replace('*', '%');

		if (userSearchPattern.equalsIgnoreCase("")) {
			userSearchPattern = "%";
		}
		userSearchPattern = escapeQuotes(userSearchPattern);

		/*
		 * This is a 2 step process - 1) Get WIZ_OUT and create WIZ VIEW NODES
		 * 2) Get WIZ_IN and create WIZ EDIT nodes
		 */

		try {
			mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
			if (mTemplate == null) {
				throw new SAPSystemAnalyzerException(odkUtil.getMsg(
						4200, 6, "RFC_READ_TABLE",
						"analyzeDYNNode"));
			}
		} catch (Exception e) {
			throw new SAPSystemAnalyzerException(odkUtil.getMsg(
					4200, 6, "RFC_READ_TABLE",
					"analyzeDYNNode"));
		}

		// Firstly get WIZ_OUT Table

		try {

			mFunction = new JCO.Function(mTemplate);
			JCO.Record funcImport = mFunction.getImportParameterList();
			JCO.ParameterList tableParams = mFunction
					.getTableParameterList();

			options = tableParams.getTable("OPTIONS");

			int sapVersion = sapversion.getSapVersion();

			// Release 4 and above first tries the namespaced /CWLD/ table; older releases go
			// straight to YXR_CHANGE.
			if (sapVersion >= 4) {
				queryTable = "/CWLD/WIZ_OUT";
				funcImport.setValue(queryTable, "QUERY_TABLE");
				options.appendRow();
				options.setValue("OBJ_NAME LIKE'" + userSearchPattern + "'",
						"TEXT");
				isNameSpace = 1;
			} else {
				queryTable = "YXR_CHANGE";
				funcImport.setValue(queryTable, "QUERY_TABLE");
				options.appendRow();
				options.setValue("OBJ_NAME LIKE'" + userSearchPattern + "'",
						"TEXT");
				isNameSpace = 0;
			}

			mClient = mConnMgr.getClient();
			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);

			JCO.ParameterList fieldParams = mFunction
					.getTableParameterList();
			JCO.Table fields = fieldParams.getTable("FIELDS");

			// Runs at most twice. An empty FIELDS after the namespaced read clears OPTIONS and
			// retries with YXR_CHANGE, setting isNameSpace to 0. A second empty FIELDS then sends
			// message 3005 and returns null.
			while (fields.getNumRows() == 0) {

				if (isNameSpace == 1) {
					queryTable = "YXR_CHANGE";
					funcImport.setValue(queryTable, "QUERY_TABLE");
					options.deleteAllRows();
					options.appendRow();
					options.setValue("OBJ_NAME LIKE'" + userSearchPattern
							+ "'", "TEXT");

					mClient = mConnMgr.getClient();
					mClient.execute(mFunction);
					mConnMgr.releaseClient(mClient);

					fieldParams = mFunction.getTableParameterList();
					fields = fieldParams.getTable("FIELDS");
					isNameSpace = 0;
				} else {
					/*
					 * There is no information about this table so send message
					 */
					odkUtil.trace(0,
							3005, 6, queryTable);
					String emsg = odkUtil.getMsg(3005,
							64, queryTable);
					odkUtil.sendMsg(emsg, 0L);
					return resDYNAnalzer;
				}
			}

			// Fills results in a fixed order that the caller reads by position: namespace flag,
			// the three offset and end pairs, then the DATA table. The same eight items follow for
			// the second read, giving 16 entries when both reads finish; an early return leaves 8
			// or fewer.
			results.add(new Integer(isNameSpace));

			// get the offset & length from WIZ_OUT table

			for (int i = 0; i < fields.getNumRows(); i++) {
				fields.setRow(i);
				if (fields.getString("FIELDNAME").equalsIgnoreCase("OBJ_NAME")) {
					nameOffset = fields.getInt("OFFSET");
					nameLen = nameOffset + fields.getInt("LENGTH");
				}
			}

			for (int i = 0; i < fields.getNumRows(); i++) {
				fields.setRow(i);
				if (fields.getString("FIELDNAME")
						.equalsIgnoreCase("SOURCEFLD")) {
					srcOffset = fields.getInt("OFFSET");
					srcLen = srcOffset + fields.getInt("LENGTH");
				}
			}

			for (int i = 0; i < fields.getNumRows(); i++) {
				fields.setRow(i);
				if (fields.getString("FIELDNAME").equalsIgnoreCase("LENGTH")) {
					lenOffset = fields.getInt("OFFSET");
					lenLen = lenOffset + fields.getInt("LENGTH");
				}
			}

			results.add(new Integer(nameOffset));
			results.add(new Integer(nameLen));
			results.add(new Integer(srcOffset));
			results.add(new Integer(srcLen));
			results.add(new Integer(lenOffset));
			results.add(new Integer(lenLen));

			// The DATA table is added to results before the empty check, so the caller gets it
			// even when it has no rows.
			data = tableParams.getTable("DATA");
			results.add(data);

			// No rows in the first table: a message reporting the SAP version is sent, and null is
			// returned after results already holds the first eight entries.
			if (data.getNumRows() == 0) {
				/*
				 * There is no data available so send message
				 */
				String s = new StringBuffer().append(
						"The sap version is ").append(sapVersion).toString();
				odkUtil.sendMsg(s, 0L);
				odkUtil.trace(0, 3004, 5);
				return resDYNAnalzer;
			}

			objVector = new Vector();
			// Collects distinct trimmed object names in order of first appearance; objVector is
			// pointed at the same list.
			for (int m = 0; m < data.getNumRows(); m++) {
				data.setRow(m);
				String tableName1 = data.getString("WA").substring(nameOffset,
						nameLen).trim();
				String tableName2 = new String(tableName1);
				if (!tables.contains(tableName1)) {
					tables.add(tableName2);
					objVector = tables;
				}
			}

			// -------------------Now, get WIZ_IN --------------------//

			mFunction = new JCO.Function(mTemplate);
			funcImport = mFunction.getImportParameterList();
			tableParams = mFunction.getTableParameterList();

			options = tableParams.getTable("OPTIONS");

			// Second step: release 4 and above tries /CWLD/WIZ_IN first, older releases
			// YXR_DISPLY, with the same fallback rules as the first step.
			if (sapVersion >= 4) {
				queryTable = "/CWLD/WIZ_IN";
				funcImport.setValue(queryTable, "QUERY_TABLE");
				options.appendRow();
				options.setValue("OBJ_NAME LIKE'" + userSearchPattern + "'",
						"TEXT");
				isNameSpace2 = 1;
			} else {
				queryTable = "YXR_DISPLY";
				funcImport.setValue(queryTable, "QUERY_TABLE");
				options.appendRow();
				options.setValue("OBJ_NAME LIKE'" + userSearchPattern + "'",
						"TEXT");
				isNameSpace2 = 0;
			}

			mClient = mConnMgr.getClient();
			mClient.execute(mFunction);
			mConnMgr.releaseClient(mClient);

			fieldParams = mFunction.getTableParameterList();
			fields = fieldParams.getTable("FIELDS");

			// Same fallback loop as the first step: one retry against YXR_DISPLY, then message
			// 3005 and null.
			while (fields.getNumRows() == 0) {

				if (isNameSpace2 == 1) {
					queryTable = "YXR_DISPLY";
					funcImport.setValue(queryTable, "QUERY_TABLE");
					options.deleteAllRows();
					options.appendRow();
					options.setValue("OBJ_NAME LIKE'" + userSearchPattern
							+ "'", "TEXT");

					mClient = mConnMgr.getClient();
					mClient.execute(mFunction);
					mConnMgr.releaseClient(mClient);

					fieldParams = mFunction.getTableParameterList();
					fields = fieldParams.getTable("FIELDS");
					isNameSpace2 = 0;
				} else {
					/*
					 * There is no information about this table so send message
					 */
					odkUtil.trace(0,
							3005, 6, queryTable);
					String emsg = odkUtil.getMsg(3005,
							64, queryTable);
					odkUtil.sendMsg(emsg, 0L);
					return resDYNAnalzer;
				}
			}

			// Second block of results, in the same order as the first: namespace flag, three
			// offset and end pairs, then the DATA table.
			results.add(new Integer(isNameSpace2));

			// get the offset & length from WIZ_IN_table

			for (int m = 0; m < fields.getNumRows(); m++) {
				fields.setRow(m);
				if (fields.getString("FIELDNAME").equalsIgnoreCase("OBJ_NAME")) {
					nameOffset2 = fields.getInt("OFFSET");
					nameLen2 = nameOffset2 + fields.getInt("LENGTH");
				}
			}

			for (int n = 0; n < fields.getNumRows(); n++) {
				fields.setRow(n);
				if (fields.getString("FIELDNAME")
						.equalsIgnoreCase("SOURCEFLD")) {
					srcOffset2 = fields.getInt("OFFSET");
					srcLen2 = srcOffset2 + fields.getInt("LENGTH");
				}
			}

			for (int i = 0; i < fields.getNumRows(); i++) {
				fields.setRow(i);
				if (fields.getString("FIELDNAME").equalsIgnoreCase("LENGTH")) {
					lenOffset2 = fields.getInt("OFFSET");
					lenLen2 = lenOffset2 + fields.getInt("LENGTH");
				}
			}

			results.add(new Integer(nameOffset2));
			results.add(new Integer(nameLen2));
			results.add(new Integer(srcOffset2));
			results.add(new Integer(srcLen2));
			results.add(new Integer(lenOffset2));
			results.add(new Integer(lenLen2));

			data = tableParams.getTable("DATA");
			results.add(data);

			// No rows in the second table: message 3004 is sent and null returned, even though
			// names from the first table were already collected.
			if (data.getNumRows() == 0) {
				/*
				 * There is no information about this table so send message
				 */
				String emsg = odkUtil.getMsg(3004, 64);
				odkUtil.sendMsg(emsg, 0L);
				odkUtil.trace(0, 3004, 5);
				return resDYNAnalzer;
			}

			// Appends only names not already listed, so the result is the union of both tables
			// with the first table's names first.
			for (int j1 = 0; j1 < data.getNumRows(); j1++) {
				data.setRow(j1);
				String tableName3 = data.getString("WA").substring(nameOffset2,
						nameLen2).trim();
				String tableName4 = new String(tableName3);
				if (!tables.contains(tableName3)) {
					tables.add(tableName4);
					objVector = tables;
				}
			}
		} catch (SAPConnectionManagerException sapcmE) {
			odkUtil.trace(0, 3003, 6,
					"analyzeDYNNode", sapcmE.getMessage());
			throw new SAPSystemAnalyzerException(sapcmE.getMessage());
		} catch (JCO.Exception jcomE) {
			try {
				mConnMgr.releaseClient(mClient);
			} catch (SAPConnectionManagerException sapcmE) {
				odkUtil.trace(0, 3003, 6,
						"analyzeDYNNode", sapcmE.getMessage());
				throw new SAPSystemAnalyzerException(sapcmE.getMessage());
			}
			odkUtil.trace(0, 3000, 6,
					"RFC_READ_TABLE", jcomE.getMessage());
			throw new SAPSystemAnalyzerException(jcomE.getMessage());
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeDYNNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		try {
			// The returned vector holds a single array of object names; the offsets and tables
			// reach the caller only through results.
			resDYNAnalzer = new Vector(2);
			result = new String[tables.size()];
			tables.copyInto(result);
			resDYNAnalzer.add(result);
		} catch (Exception e) {
			odkUtil.trace(0, 3003, 6,
					"analyzeDYNNode", e.getMessage());
			throw new SAPSystemAnalyzerException(e.getMessage());
		}
		odkUtil.trace(1, 9001, 4,
				"analyzeDYNNode");

		return resDYNAnalzer;
	}

	/**
	 * doubles single quotes so a value can be placed inside a quoted literal
	 * of an RFC_READ_TABLE where clause
	 */
	private static String escapeQuotes(String value) {
		// null passes through unchanged rather than failing.
		if (value == null) {
			return null;
		}
		// Each quote becomes two, so "it's" is sent as it''s and stays inside the quoted literal
		// of the WHERE row.
		return value.replace("'", "''");
	}

}

/*
 * Implements the agent callbacks that expose a JDBC database: it declares the connection
 * properties, opens a JDBCDBManager from their values, builds a browse tree of schemas and object
 * categories, and passes the chosen entities to a JDBCBoSpecBuilder to produce business object
 * definitions. The static odkUtil and dbMgr fields are shared by all instances; the constructor
 * sets odkUtil, and init sets dbMgr, which getTreeNodes and terminate then use. init also reads
 * the BiDi style. getTreeNodes uses it to convert names between the configured and default styles,
 * and generateDefs hands it to the builder, so both depend on init having run first.
 */
package com.valredor.oda.jdbcoda;

import AppSide_Connector.CwBiDiEngine;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ODKAgentBase;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;
import com.valredor.ODK.TreeNode;
import com.valredor.oda.jdbcoda.exceptions.JDBCBoSpecBuilderException;
import com.valredor.oda.jdbcoda.exceptions.JDBCDBAnalyzerException;
import com.valredor.oda.jdbcoda.exceptions.JDBCDBManagerException;

import java.util.Vector;

/**
 * This class extends com.valredor.ODK.ODKAgentBase
 * and implements the agent callbacks for JDBC databases.
 */
public class JDBCOda extends ODKAgentBase {

	public final static String COPYRIGHT =
		"\n\nLicensed Materials - Property of Sample Vendor\n " +
		"5724-C11, 5724-D17,5724-H05,5724-H39,5724-G97," +
		"5724-H15,5724-H12,5724-H13,5724-H34,5724-H35," +
		"5724-H16,5724-H24,5724-H14,5724-H28 (C) Copyright " +
		"Sample Vendor 2000, 2003, 2004. All Rights Reserved.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

	/**
	 * Static and reassigned by every constructor call, so all instances share the most recently
	 * fetched utility.
	 */
	public static ODKUtility odkUtil = null;
	/**
	 * Holds exactly the six property slots that getAgentProperties fills at indices 0 to 5.
	 */
	AgentProperty[] agtProperties = null;
	/**
	 * Static and replaced by each init call; getTreeNodes wraps it in a JDBCDBAnalyzer, and
	 * terminate releases its connections.
	 */
	public static JDBCDBManager dbMgr = null;
	// default BiDi style, also the default value of the BiDi.ExtApplicationMetaData property
	private static final String bidiDefaultStyle = "ILYNN";
	/**
	 * Stays null until init runs, and generateDefs passes it to the builder unchanged.
	 */
	private String bidiStyle ;
	/**
	 * Set by init; true only when the configured style's first character differs from the
	 * default's.
	 */
	private boolean isBidiTransform = false;
	
	/**
	 * Constructor - obtains the ODKUtility object.
	 */
	public JDBCOda() {
		odkUtil = ODKUtility.getODKUtility();
		// The size must match the number of properties built in getAgentProperties; adding a
		// seventh without resizing throws ArrayIndexOutOfBoundsException.
		agtProperties = new AgentProperty[6];
	}

	/**
	 * Returns an array agent properties.
	 * 
	 * @return An array of AgentProperty objects.
	 */
	public AgentProperty[] getAgentProperties() throws ODKException {
		AgentProperty ap = null;
		AgentProperty ap1 = null;
		// Every call rebuilds all six properties into the same array and returns that array
		// instance.
		ap = new AgentProperty(
			"UserName",
			5,
			odkUtil.getMsg(9912, 5),
			true,
			false,
			"1",
			null,
			null);
		agtProperties[0] = ap;
		ap1 = new AgentProperty(
			"Password",
			5,
			odkUtil.getMsg(9913, 5),
			true,
			false,
			"1",
			null,
			null);
		// Only the password property is marked hidden.
		ap1.isHidden = true;
		agtProperties[1] = ap1;
		
		ap = new AgentProperty(
			"DatabaseUrl",
			5,
			odkUtil.getMsg(9914, 5),
			true,
			false,
			"1",
			null,
			null);
		agtProperties[2] = ap;
		ap = new AgentProperty(
			"DatabaseDriver",
			5,
			odkUtil.getMsg(9915, 5),
			true,
			false,
			"1",
			null,
			null);
		agtProperties[3] = ap;
		ap = new AgentProperty(
			"DefaultBOPrefix",
			5,
			odkUtil.getMsg(9916, 5),
			false,
			false,
			"1",
			null,
			null);
		agtProperties[4] = ap;
		// Unlike the other five, this property uses type code 12 and carries a default value array
		// holding the default BiDi style.
		ap = new AgentProperty(
			"BiDi.ExtApplicationMetaData",
			12,
			odkUtil.getMsg(9918, 5),
			false,
			true,
			"1",
			null,
			new Object[] { bidiDefaultStyle });
		agtProperties[5] = ap;

		return agtProperties;
	}

	/**
	 * Initializes the JDBC connection.
	 */
	public void init() throws ODKException {
		odkUtil.trace(1, 9000, 4, "init");
		odkUtil.trace(1, 1000, 4, getJDBCODAVersion());
		String Username = null;
		String Password = null;
		String URL = null;
		String Driver = null;

		// Assumes each property has at least one value; an empty allValues array throws
		// ArrayIndexOutOfBoundsException here.
		Username = odkUtil.getAgentProperty("UserName").allValues[0].toString();

		Password = odkUtil.getAgentProperty("Password").allValues[0].toString();

		URL = odkUtil.getAgentProperty("DatabaseUrl").allValues[0].toString();
		
		// BiDi transformation of the part of the database URL after the first '='
		// into the configured BiDi style.
		bidiStyle = odkUtil.getAgentProperty("BiDi.ExtApplicationMetaData").allValues[0].toString();
		// An empty configured style falls back to the default, which turns transformation off.
		if (bidiStyle.length() == 0)
			bidiStyle = bidiDefaultStyle;
		// Only the first character is compared, so any style starting with the same letter as
		// "ILYNN" counts as default and skips all BiDi conversion.
		isBidiTransform = (bidiStyle.charAt(0) != bidiDefaultStyle.charAt(0)) ? true : false;

		if (isBidiTransform) {
			// For "jdbc:x:db;name=abc", index points just past the first '=', so only "abc" is
			// converted. With no '=', indexOf gives -1, index becomes 0, and the URL is left as
			// is. The conversion runs from the default to the configured style, the reverse of the
			// direction used in getTreeNodes.
			int index = URL.indexOf('=')+1;
			if (index>0) {
				String str = URL.substring(index);
				URL = URL.substring(0, index) + CwBiDiEngine.BiDiStringTransformation(str, bidiDefaultStyle, bidiStyle);
			}
		}
		
		Driver = odkUtil.getAgentProperty("DatabaseDriver").allValues[0].toString();
		try {
			// A connection failure is traced and rethrown as an ODKException carrying the same
			// message, and dbMgr keeps its previous value.
			dbMgr = new JDBCDBManager(Username, Password, URL, Driver);
		} catch (JDBCDBManagerException jdme) {
			odkUtil.trace(0,1001,6,jdme.getMessage());
			throw new ODKException(jdme.getMessage());
		}
		odkUtil.trace(1, 9001, 4, "init");
	}

	/**
	 * Provides a tree of node elements.
	 * This level of depth on the DB side is:
	 *   Tables
	 *   Views
	 *   Stored Procedures
	 *   Synonyms/Nicknames
	 * @return an array of nodes.
	 */
	public TreeNode[] getTreeNodes(String str) throws ODKException {

		odkUtil.trace(1, 9000, 4, "getTreeNodes");

		TreeNode[] listNodes = null;
		TreeNode childNode = null;
		TreeNode tableNode = null;
		TreeNode viewNode = null;
		TreeNode sprocNode = null;
		TreeNode synonymNode = null;

		JDBCDBAnalyzer dbAnalyzer = null;
		String[] lables = null;
		// Shared by every branch below, and each branch copies whatever it collected into
		// listNodes.
		Vector allrecords = new Vector();
		boolean isLeaf = true;
		boolean isnotLeaf = false;
		// A null or empty path means the root level, which lists schemas.
		if ((str == null) || (str.equals(""))) {
			try {
				dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
				lables = dbAnalyzer.getSchemas(null, 0);
				// With no schemas, str becomes "NoSchema". The second block then prefixes it to
				// "%:NoSchema", which matches no category suffix, so the four category nodes are
				// returned instead of schema nodes.
				if (null == lables) {
					str = "NoSchema";
				} else {
					for (int i = 0; i < lables.length; i++) {
						if (isBidiTransform) lables[i] = CwBiDiEngine.BiDiStringTransformation(lables[i], bidiStyle, bidiDefaultStyle);
						childNode = null;
						childNode =						
							new TreeNode(
								lables[i],
								"Schema",
								isnotLeaf,
								isLeaf);
						allrecords.addElement(childNode);
					}
					// This pseudo-schema is appended after the real ones, and each category branch
					// maps it back to a null schema name.
					allrecords.addElement(
						new TreeNode(
							"ALL SCHEMAS",
							"Schema",
							isnotLeaf,
							isLeaf));
					listNodes = new TreeNode[allrecords.size()];
					allrecords.copyInto(listNodes);
				}
			} catch (JDBCDBAnalyzerException jdae) {
				odkUtil.trace(0,6,1003);
				throw new ODKException(odkUtil.getMsg(1003,6,jdae.getMessage()));
			} 
		}
		// When the root call has found schemas, str is still empty, so this block is skipped and
		// the schema list is returned.
		if ((str != null) && (!str.equals(""))) {
			// A path without a colon is treated as a bare name. For example, "Tables" becomes
			// "%:Tables", which queries schema "%", and "HR" becomes "%:HR", which returns the
			// category nodes.
			if (str.indexOf(":") == -1)
				str = "%:" + str;
			if (str.endsWith("Tables")) {
				String schemaName = null;
				lables = null;

				//str is here <schemaName>:Tables
				// ndx is the position of the first ":"
				//- that will cause schemaname to be str up to that point
				int ndx = str.indexOf(":", 0);
				schemaName = str.substring(0, ndx);
				// The name is converted back from the configured style before it is compared with
				// "ALL SCHEMAS" and sent to the analyzer.
				if (null != schemaName && isBidiTransform)
					schemaName = CwBiDiEngine.BiDiStringTransformation(schemaName, bidiStyle, bidiDefaultStyle);
				if (schemaName.equals("ALL SCHEMAS")) {
					schemaName = null;
				}
				try {
					dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
					lables = dbAnalyzer.getTables(schemaName, 0);
					// Unlike getSchemas, a null result is not checked here and would throw
					// NullPointerException.
					for (int i = 0; i < lables.length; i++) {
						if (isBidiTransform) lables[i] = CwBiDiEngine.BiDiStringTransformation(lables[i], bidiStyle, bidiDefaultStyle);
						// Passes isLeaf and isnotLeaf in the reverse order from the schema and
						// category nodes.
						childNode =
							new TreeNode(
								lables[i],
								"Table",
								isLeaf,
								isnotLeaf);
						allrecords.addElement(childNode);
					}
					listNodes = new TreeNode[allrecords.size()];
					allrecords.copyInto(listNodes);
				} catch (JDBCDBAnalyzerException jdae) {
					odkUtil.trace(0,6,1003);
					throw new ODKException(odkUtil.getMsg(1003,6,jdae.getMessage()));
				}
			} else if (str.endsWith("Views")) {
				String schemaName = null;
				lables = null;
				int ndx = str.indexOf(":", 0);
				schemaName = str.substring(0, ndx);
				if (null != schemaName && isBidiTransform)
					schemaName = CwBiDiEngine.BiDiStringTransformation(schemaName, bidiStyle, bidiDefaultStyle);
				if (schemaName.equals("ALL SCHEMAS")) {
					schemaName = null;
				}
				try {
					dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
					lables = dbAnalyzer.getViews(schemaName, 0);
					for (int i = 0; i < lables.length; i++) {
						if (isBidiTransform) lables[i] = CwBiDiEngine.BiDiStringTransformation(lables[i], bidiStyle, bidiDefaultStyle);
						childNode =
							new TreeNode(
								lables[i],
								"View",
								isLeaf,
								isnotLeaf);
						allrecords.addElement(childNode);
					}
					listNodes = new TreeNode[allrecords.size()];
					allrecords.copyInto(listNodes);
				} catch (JDBCDBAnalyzerException jdae) {
					odkUtil.trace(0,1003,6, jdae.getMessage());
					throw new ODKException(odkUtil.getMsg(1003,6));
				}
			} else if (str.endsWith("Stored Procedures")) {
				String schemaName = null;
				lables = null;
				int ndx = str.indexOf(":", 0);
				schemaName = str.substring(0, ndx);
				if (null != schemaName && isBidiTransform)
					schemaName = CwBiDiEngine.BiDiStringTransformation(schemaName, bidiStyle, bidiDefaultStyle);
				if (schemaName.equals("ALL SCHEMAS")) {
					schemaName = null;
				}
				try {
					dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
					lables = dbAnalyzer.getStoredProcedures(schemaName, 0);
					for (int i = 0; i < lables.length; i++) {
						if (isBidiTransform) lables[i] = CwBiDiEngine.BiDiStringTransformation(lables[i], bidiStyle, bidiDefaultStyle);
						childNode =
							new TreeNode(
								lables[i],
								"Stored Procedure",
								isLeaf,
								isnotLeaf);
						allrecords.addElement(childNode);
					}
					listNodes = new TreeNode[allrecords.size()];
					allrecords.copyInto(listNodes);
				} catch (JDBCDBAnalyzerException jdae) {
					odkUtil.trace(0,1003,6,jdae.getMessage());
					throw new ODKException(odkUtil.getMsg(1003,6));
				}
			} else if (str.endsWith("Synonyms/Nicknames")) {
				String schemaName = null;
				lables = null;
				int ndx = str.indexOf(":", 0);
				schemaName = str.substring(0, ndx);
				if (null != schemaName && isBidiTransform)
					schemaName = CwBiDiEngine.BiDiStringTransformation(schemaName, bidiStyle, bidiDefaultStyle);
				if (schemaName.equals("ALL SCHEMAS")) {
					schemaName = null;
				}
				try {
					dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
					lables = dbAnalyzer.getSynonymsAndNicknames(schemaName, 0);
					for (int i = 0; i < lables.length; i++) {
						if (isBidiTransform) lables[i] = CwBiDiEngine.BiDiStringTransformation(lables[i], bidiStyle, bidiDefaultStyle);
						childNode =
							new TreeNode(
								lables[i],
								"Synonym/NickName",
								isLeaf,
								isnotLeaf);
						allrecords.addElement(childNode);
					}
					listNodes = new TreeNode[allrecords.size()];
					allrecords.copyInto(listNodes);
				} catch (JDBCDBAnalyzerException jdae) {
					odkUtil.trace(0,1003,6,jdae.getMessage());
					throw new ODKException(odkUtil.getMsg(1003,6));
				}
			}
			else {
				// If we get here, then we've likely got a schemaName,
				// so return the category nodes for that schema:
				listNodes = new TreeNode[4];
				tableNode =
					new TreeNode(
						"Tables",
						"Table",
						isnotLeaf,
						isLeaf);
				listNodes[0] = tableNode;

				viewNode =
					new TreeNode("Views", "View", isnotLeaf, isLeaf);
				listNodes[1] = viewNode;

				sprocNode =
					new TreeNode(
						"Stored Procedures",
						"Stored Procedure",
						isnotLeaf,
						isLeaf);

				listNodes[2] = sprocNode;
				
				// The label and type both use "Synonyms/Nicknames", while the leaf nodes from that
				// branch use the type "Synonym/NickName".
				synonymNode = 
					new TreeNode(
						"Synonyms/Nicknames",
						"Synonyms/Nicknames",
						isnotLeaf,
						isLeaf);

				listNodes[3] = synonymNode;
			}
		}
		odkUtil.trace(1, 9001, 4, "getTreeNodes");
		return listNodes;
	}

	/**
	 * Generates business object definitions for the given metadata entities
	 * using a JDBCBoSpecBuilder.
	 * 
	 * @param str
	 *            List of metadata entities that are included with the request
	 *            to generate business objects.
	 * @return the business object definitions
	 */
	public BusObjDef[] generateDefs(String[] str) throws ODKException {
		odkUtil.trace(1, 9000, 4, "generate Defs");
		JDBCBoSpecBuilder boSpecBuilder = null;
		BusObjDef[] bodArray = null;
		try {
			// A new builder is created for each call, so no builder state carries over between
			// requests.
			boSpecBuilder = new JDBCBoSpecBuilder();
		} catch (JDBCBoSpecBuilderException jbsbe) {
			odkUtil.trace(0,6,1004);
			throw new ODKException(odkUtil.getMsg(1004,6));
		}
		
		try {
			// The style must be set before createSpecs runs.
			boSpecBuilder.setBidiStyle(bidiStyle);
			bodArray = boSpecBuilder.createSpecs(str);
		} catch (JDBCBoSpecBuilderException jse) {
			odkUtil.trace(0,1004,6, jse.getMessage());
			throw new ODKException(odkUtil.getMsg(1004,6,jse.getMessage()));
		}
		odkUtil.trace(1, 9001, 4, "generate Defs");
		return bodArray;
	}

	/**
	 * Provides a version number of this agent
	 * @return JDBCODA version number
	 */
	public String getJDBCODAVersion() {
		// A fixed string, which init also writes to the trace.
		return ("2.6.1");
	}

	/**
	 * Releases all database connections held by the manager.
	 */
	public void terminate() {
		odkUtil.trace(1, 9000, 4, "terminate");
		try {
			// Guards against terminate running before init has set the manager. A release failure
			// is only traced and is not rethrown.
			if (dbMgr != null) {
				dbMgr.releaseAllConnections();
			}
		} catch (JDBCDBManagerException jme) {
			odkUtil.trace(0,6,1004);
		}
		odkUtil.trace(1, 9001, 4, "terminate");
	}
}

/*
 * Connects a JDBC database to an ODKAgentBase agent framework. It declares six connection and BiDi
 * properties, opens a shared JDBCDBManager from their values, browses database objects as a tree,
 * and turns the chosen names into business object definitions. init must run before getTreeNodes
 * and generateDefs, because it sets the static dbMgr and the bidiStyle and isBidiTransform fields
 * those methods read; terminate then releases the manager's connections. getTreeNodes works in
 * levels keyed by a filter of the form schema:category. Names read from the database are converted
 * from the configured BiDi style to the default one, while the database URL is converted the other
 * way.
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

import java.lang.reflect.Field;
import java.util.Vector;

public class JDBCOda extends ODKAgentBase {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n (C) Copyright Example Corp. All Rights Reserved.\n\n";
	/**
	 * Static, so every instance shares it, and each constructor call reassigns it from
	 * ODKUtility.getODKUtility().
	 */
	public static ODKUtility odkUtil = null;
	/**
	 * Sized in the constructor to exactly six slots, matching indexes 0 to 5 filled by
	 * getAgentProperties.
	 */
	AgentProperty[] agtProperties = null;
	/**
	 * Static and created only by init, so getTreeNodes fails if init has not run, and terminate
	 * checks it for null.
	 */
	public static JDBCDBManager dbMgr = null;
	private static final String bidiDefaultStyle = "ILYNN";
	private String bidiStyle;
	/**
	 * True only when the configured style's first character differs from the default's. It gates
	 * every BiDi conversion in this class.
	 */
	private boolean isBidiTransform = false;

	public JDBCOda() {
		odkUtil = ODKUtility.getODKUtility();
		agtProperties = new AgentProperty[6];
	}

	/**
	 * Rebuilds all six properties on each call into the same array. Indexes 0 to 3 are passed true
	 * in the fourth argument and indexes 4 and 5 are passed false, and only the password is marked
	 * hidden.
	 */
	public AgentProperty[] getAgentProperties() throws ODKException {
		AgentProperty agentproperty = null;
		agentproperty = new AgentProperty("UserName", 5, odkUtil.getMsg(9912, 5), true, false, "1", null, null);
		agtProperties[0] = agentproperty;
		agentproperty = new AgentProperty("Password", 5, odkUtil.getMsg(9913, 5), true, false, "1", null, null);
		agentproperty.isHidden = true;
		agtProperties[1] = agentproperty;
		agentproperty = new AgentProperty("DatabaseUrl", 5, odkUtil.getMsg(9914, 5), true, false, "1", null, null);
		agtProperties[2] = agentproperty;
		agentproperty = new AgentProperty("DatabaseDriver", 5, odkUtil.getMsg(9915, 5), true, false, "1", null, null);
		agtProperties[3] = agentproperty;
		// Declared here but never read by init.
		agentproperty = new AgentProperty("DefaultBOPrefix", 5, odkUtil.getMsg(9916, 5), false, false, "1", null, null);
		agtProperties[4] = agentproperty;
		// Passed as the last constructor argument of the BiDi property in both branches, holding
		// the default style string.
		Object[] bidiDefaultStyles ={bidiDefaultStyle};
		// 12 is the BiDi string type, only available when the ODK supports it
		if (isodkbidi()) {
			agentproperty = new AgentProperty("BiDi.ExtApplicationMetaData", 12, odkUtil.getMsg(9918, 5), false, true, "1", null, bidiDefaultStyles);
		}
		else {
			agentproperty = new AgentProperty("BiDi.ExtApplicationMetaData", 5, odkUtil.getMsg(9918, 5), false, true, "1", null, bidiDefaultStyles);
		}
		agtProperties[5] = agentproperty;

		return agtProperties;
	}

	/**
	 * Reads the properties from getAgentProperties by name and dereferences allValues[0] for each
	 * one; only the BiDi property has a fallback for a null or empty value.
	 */
	public void init() throws ODKException {
		odkUtil.trace(1, 9000, 4, "init");
		odkUtil.trace(1, 1000, 4, getJDBCODAVersion());

		AgentProperty dbmProp = null;
		String userName = null;
		String pwd = null;
		String dbUrl = null;
	
		dbmProp = odkUtil.getAgentProperty("UserName");
		userName = (dbmProp.allValues[0]).toString();

		dbmProp = odkUtil.getAgentProperty("Password");
		pwd = (dbmProp.allValues[0]).toString();
		
		dbmProp = odkUtil.getAgentProperty("DatabaseUrl");
		dbUrl = (dbmProp.allValues[0]).toString();
		
		dbmProp = odkUtil.getAgentProperty("BiDi.ExtApplicationMetaData");
		// A null or empty BiDi value falls back to the default style, so charAt(0) below always
		// has a character to read.
		if (dbmProp.allValues[0] == null || (dbmProp.allValues[0]).toString().length() == 0) {
			bidiStyle = bidiDefaultStyle;
		} else {
			bidiStyle = (dbmProp.allValues[0]).toString();
		}
		
		// Only the first character is compared. For example, a style "VLYNN" against the default
		// "ILYNN" gives 'V' != 'I', so the transform is on, while "IRYNN" leaves it off.
		isBidiTransform = ((bidiStyle.charAt(0)) != bidiDefaultStyle.charAt(0));
		
		if (isBidiTransform) {
			
			// If the URL has no '=', indexOf returns -1, so index is 0 and the URL is left
			// unchanged. Otherwise only the text after the first '=' is converted, from the
			// default style to the configured one.
			int index = dbUrl.indexOf('=') + 1;
			if (index > 0) {
				String _tmpString = dbUrl.substring(index);
				_tmpString = CwBiDiEngine.BiDiStringTransformation(_tmpString, bidiDefaultStyle, bidiStyle);
				dbUrl = dbUrl.substring(0, index) + _tmpString;
			}
		}

		dbmProp = odkUtil.getAgentProperty("DatabaseDriver");
		String dbDriver = (dbmProp.allValues[0]).toString();
		
		try {
			// The manager is built with the possibly converted URL. A failure is traced and
			// rethrown as ODKException carrying the same message.
			dbMgr = new JDBCDBManager(userName, pwd, dbUrl, dbDriver);
		} catch (JDBCDBManagerException ex) {
			odkUtil.trace(0, 1001, 6, ex.getMessage());
			throw new ODKException(ex.getMessage());
		}
		
		odkUtil.trace(1, 9001, 4, "init");
	}

	/**
	 * An empty or null filter returns one node per schema plus a virtual "ALL SCHEMAS" node. If
	 * getSchemas returns null, the filter becomes "NoSchema", which the second block turns into
	 * "%:NoSchema"; that matches no category suffix, so the four category nodes come back instead.
	 */
	public TreeNode[] getTreeNodes(String filter) throws ODKException {
		odkUtil.trace(1, 9000, 4, "getTreeNodes");
		TreeNode[] treeNodes = null;
		JDBCDBAnalyzer dbAnalyzer = null;
		String[] schemaNames = null;
		String[] tableNames = null;
		String[] viewNames = null;
		String[] spNames = null;
		String[] synNames = null;
		
		boolean isNewNode; 
		boolean isNodeEnable;
		// Raw Vector shared by all branches; each branch copies it into a fresh array of exactly
		// its size.
		Vector vector = new Vector();
		if (filter == null || filter.equals("")) {
			try{
				dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
				schemaNames = dbAnalyzer.getSchemas(null, 0);
				if(schemaNames == null)
					filter = "NoSchema";
				else {
					//Create one TreeNode per schema
					for (int t=0; t<schemaNames.length; t++) {
						if (isBidiTransform) {
							schemaNames[t] = CwBiDiEngine.BiDiStringTransformation(schemaNames[t], bidiStyle, bidiDefaultStyle);
						}
						vector.addElement(new TreeNode(schemaNames[t], "Schema", false, true));
					}
					//add a virtual node "All schemas" to handle the case we need to generate Bos from tables or
					// stored procedures etc.. of all schemas.
					vector.addElement(new TreeNode("ALL SCHEMAS", "Schema", false, true));
					treeNodes = new TreeNode[vector.size()];
					vector.copyInto(treeNodes); 
				}
			} catch (JDBCDBAnalyzerException ex) {
				odkUtil.trace(0, 6, 1003);
				throw new ODKException(odkUtil.getMsg(1003, 6,ex.getMessage())); 
			}
		}
		// This block is skipped after a successful schema listing, because the filter is still
		// null or empty there.
		if (filter != null && !filter.equals("")) {
			if (filter.indexOf(":") == -1)
				filter = "%:" + filter;//we add a "%:" prefix to look up the tables from all the schemas
			if (filter.endsWith("Tables")) {
				String schemaName = null;
				int i=0;
				int schemaIndex = filter.indexOf(":", 0);
				// Everything before the first colon is the schema. For example, "SALES:Tables"
				// gives "SALES".
				schemaName = filter.substring(0,schemaIndex);
				// The schema name is converted back to the default style before the "ALL SCHEMAS"
				// comparison, so the virtual node is still recognised when BiDi conversion is on.
				if (isBidiTransform) {
					schemaName = CwBiDiEngine.BiDiStringTransformation(schemaName, bidiStyle, bidiDefaultStyle);
				}
				if (schemaName.equals("ALL SCHEMAS")) {
					// A null schema is what the analyzer receives for the virtual "ALL SCHEMAS"
					// node.
					schemaName = null;
				}
				try {
					dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
					tableNames = dbAnalyzer.getTables(schemaName, 0);
					// Object nodes use enable true and new false, the reverse of the schema and
					// category nodes.
					isNewNode=false; 
					isNodeEnable=true;
					//Create one TreeNode per table
					for (i=0; i<tableNames.length; i++) {
						if (isBidiTransform) {
							tableNames[i] = CwBiDiEngine.BiDiStringTransformation(tableNames[i], bidiStyle, bidiDefaultStyle);
						}
						vector.addElement(new TreeNode(tableNames[i], "Table", isNodeEnable,isNewNode));
					}
					treeNodes = new TreeNode[vector.size()];
					vector.copyInto(treeNodes); 
					
				} catch (JDBCDBAnalyzerException ex) {
					odkUtil.trace(0, 6, 1003);
					throw new ODKException(odkUtil.getMsg(1003, 6, ex.getMessage())); 
				}
			}
			else if (filter.endsWith("Views")) {
				//first part of filter is the schemaname, determine its end by looking for ":"
				String schemaName = null;
				int i=0;
				int schemaIndex = filter.indexOf(":", 0);
				schemaName = filter.substring(0,schemaIndex);
				if (isBidiTransform) {
					schemaName = CwBiDiEngine.BiDiStringTransformation(schemaName, bidiStyle, bidiDefaultStyle);
				}
				if (schemaName.equals("ALL SCHEMAS")) {
					schemaName = null;
				}
				try {
					dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
					viewNames = dbAnalyzer.getViews(schemaName, 0);
					isNewNode=false;
					isNodeEnable=true;
					//Create one TreeNode per view
					for (; i<viewNames.length; i++) {
						if (isBidiTransform) {
							viewNames[i] = CwBiDiEngine.BiDiStringTransformation(viewNames[i], bidiStyle, bidiDefaultStyle);
						}
						vector.addElement(new TreeNode(viewNames[i], "View",isNodeEnable,isNewNode));
					}	
					treeNodes = new TreeNode[vector.size()];
					vector.copyInto(treeNodes); 
				
				} catch (JDBCDBAnalyzerException ex) {
					odkUtil.trace(0, 1003, 6, ex.getMessage());
					throw new ODKException(odkUtil.getMsg(1003, 6)); 
				} 
			}
			else if (filter.endsWith("Stored Procedures")) {
				//first part of filter is the schemaname, determine its end by looking for ":"
				String schemaName = null;
				int i=0;
				int schemaIndex = filter.indexOf(":", 0);
				schemaName = filter.substring(0,schemaIndex);
				if (isBidiTransform) {
					schemaName = CwBiDiEngine.BiDiStringTransformation(schemaName, bidiStyle, bidiDefaultStyle);
				}
				if (schemaName.equals("ALL SCHEMAS")) {
					schemaName = null;
				}
				try {
					dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
					spNames = dbAnalyzer.getStoredProcedures(schemaName, 0);
					isNewNode=false;
					isNodeEnable=true;
					//Create one TreeNode per databaseobject
					for (; i<spNames.length; i++) {
						if (isBidiTransform) {
							spNames[i] = CwBiDiEngine.BiDiStringTransformation(spNames[i], bidiStyle, bidiDefaultStyle);
						}
						vector.addElement(new TreeNode(spNames[i], "Stored Procedure",isNodeEnable,isNewNode));
					}
					treeNodes = new TreeNode[vector.size()];
					vector.copyInto(treeNodes); 	
				} catch (JDBCDBAnalyzerException ex) {
					odkUtil.trace(0, 1003, 6, ex.getMessage());
					throw new ODKException(odkUtil.getMsg(1003, 6)); 
				}
			}
			else if (filter.endsWith("Synonyms/Nicknames")) {
				//first part of filter is the schemaname, determine its end by looking for ":"
				String schemaName = null;
				int i=0;
				int schemaIndex = filter.indexOf(":", 0);
				schemaName = filter.substring(0,schemaIndex);
				if (isBidiTransform) {
					schemaName = CwBiDiEngine.BiDiStringTransformation(schemaName, bidiStyle, bidiDefaultStyle);
				}
				if (schemaName.equals("ALL SCHEMAS")) {
					schemaName = null;
				}
				try {
					dbAnalyzer = new JDBCDBAnalyzer(dbMgr);
					synNames = dbAnalyzer.getSynonymsAndNicknames(schemaName, 0);
					isNewNode=false;
					isNodeEnable=true;
					//Create one TreeNode per databaseobject
					for (; i<synNames.length; i++) {
						if (isBidiTransform) {
							synNames[i] = CwBiDiEngine.BiDiStringTransformation(synNames[i], bidiStyle, bidiDefaultStyle);
						}
						vector.addElement(new TreeNode(synNames[i], "Synonym/NickName",isNodeEnable,isNewNode));
					}
					treeNodes = new TreeNode[vector.size()];
					vector.copyInto(treeNodes); 	
				} catch (JDBCDBAnalyzerException ex) {
					odkUtil.trace(0, 1003, 6, ex.getMessage());
					throw new ODKException(odkUtil.getMsg(1003, 6)); 
				}
			}
			else { // modes
				// Reached for any filter without a known category suffix, such as "%:SALES",
				// giving the next level of browsing.
				treeNodes = new TreeNode[4];
				treeNodes[0] = new TreeNode("Tables", "Table",false,true);
				treeNodes[1] = new TreeNode("Views", "View",false,true);
				treeNodes[2] = new TreeNode("Stored Procedures", "Stored Procedure",false,true);
				treeNodes[3] = new TreeNode("Synonyms/Nicknames", "Synonyms/Nicknames",false,true);
				
			}
		}
		odkUtil.trace(1, 9001, 4, "getTreeNodes");
		return treeNodes;
	}

	/**
	 * Any failure, whether building the builder or creating the specs, is traced and rethrown as
	 * ODKException with message 1004. Only the createSpecs failure also carries the cause's text.
	 */
	public BusObjDef[] generateDefs(String[] mdlTypeNamesT) throws ODKException {
		odkUtil.trace(1, 9000, 4, "generate Defs");
		BusObjDef[] boDefs = null;
		JDBCBoSpecBuilder boBuilder = null;

		try {
			boBuilder = new JDBCBoSpecBuilder();
		} catch (JDBCBoSpecBuilderException e) {
			odkUtil.trace(0, 6, 1004);
			throw new ODKException(odkUtil.getMsg(1004, 6));
		}

		try {
			// The style is handed over before createSpecs is called. If init never ran, bidiStyle
			// is still null here.
			boBuilder.setBidiStyle(bidiStyle);
			boDefs = boBuilder.createSpecs(mdlTypeNamesT);
		} catch (JDBCBoSpecBuilderException e) {
			odkUtil.trace(0, 1004, 6, e.getMessage());
			throw new ODKException(odkUtil.getMsg(1004, 6, e.getMessage()));
		}
	
		odkUtil.trace(1, 9001, 4, "generate Defs");
	
		return boDefs;
	}

	/**
	 * Its result is traced by init on each start-up.
	 */
	public String getJDBCODAVersion() {
	
		 return "2.6.3";		
	}

	/**
	 * A failure while releasing connections is only traced, so terminate never throws it to the
	 * framework.
	 */
	public void terminate() {
		odkUtil.trace(1, 9000, 4, "terminate");
		try {
			if (dbMgr!=null) dbMgr.releaseAllConnections();
		} catch (JDBCDBManagerException ex) {
			odkUtil.trace(0, 6, 1004);
		}
	
		odkUtil.trace(1, 9001, 4, "terminate");
	}
	/**
	 * Detects by reflection whether the loaded AgentProperty class declares a TYPE_BIDI_STRING
	 * field. getAgentProperties uses the result to pick the BiDi property type.
	 */
	public boolean isodkbidi(){
		try {
			Class c = Class.forName("com.valredor.ODK.AgentProperty");
			Field [] f = c.getDeclaredFields();
			for (int i =0; i < f.length; i ++){
				if (f[i].getName().equals("TYPE_BIDI_STRING"))
						return true;
				}
				return false;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}

}

package com.valredor.oda.jdbcoda;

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
 * This class reads the Functionality of the JDBC DataBases. 
 * 
 */
public class JDBCOda extends ODKAgentBase {

    
    //Global for the connector, Should be accessible to all the classes,
    //Includes ODKAgentBase functionality
    public static ODKUtility odkUtil = null;
    
    /**
     * Five slots, filled in getAgentProperties in the order UserName, Password, DatabaseUrl,
     * DatabaseDriver, DefaultBOPrefix.
     */
    AgentProperty[] agtProperties = null;
    
    //Variable contains the Global Defined Database Manager.
    public static JDBCDBManager dbMgr = null;
    
    public JDBCOda() {
        super();
        // The static field is replaced on every construction; JDBCDBManager reads it through
        // JDBCOda.odkUtil, so an agent must be constructed before any manager.
        odkUtil = ODKUtility.getODKUtility(); //Get the Reference to the ODKUtility
        agtProperties = new AgentProperty[5];
    }
    
    /**
     * Return the Agent Props for the Agent: user name, password, database URL,
     * database driver and the default prefix for generated business objects.
     * @return  Array of AgentProperty objects describing the agent's 
     * supported agent props
     */
    public AgentProperty[] getAgentProperties() throws ODKException {
		Object[] permitValues = null; 
		//Hardcoded the Description.
		String descString = null;
		AgentProperty agtprop = null;
				
		//User Name Property.
		descString = "User Name to Log into the database.";
		// These property names must match the names init looks up; renaming one here needs the
		// same change there.
		agtprop = new AgentProperty("UserName", 5, descString, true, false, "1", null, null);
		agtProperties[0] = agtprop;
		
		//Password Property.
		descString = "Password to Log into the database.";
		agtprop = new AgentProperty("Password", 5, descString, true,false, "1", null, null);
		// Marks the password value as hidden.
		agtprop.isHidden = true;
		agtProperties[1] = agtprop;

		descString = "The URL to connect to the database.";
		agtprop = new AgentProperty("DatabaseUrl", 5, descString, true, false, "1", null, null);
		agtProperties[2] = agtprop;

		descString = "The driver to use to connect to the database.";
		agtprop = new AgentProperty("DatabaseDriver", 5, descString, true,false, "1", null, null);
		agtProperties[3] = agtprop;

		descString = "The default prefix for the generated BusinessObject.";
		agtprop = new AgentProperty("DefaultBOPrefix", 5, descString, true, false, "1", null, null);
		agtProperties[4] = agtprop;

		return agtProperties; 
    }
    
    /**
     * Establishes the connection to the database.  
	 *  
     */
    public void init() throws ODKException {
    	odkUtil.trace(1, 9000, 4, "init"); 
    	odkUtil.trace(1, 1000, 4, getVersion());
		    	
    	String DatabaseUrl = null;
    	String DatabaseDriver = null;
    	String UserName = null;
    	String Password = null;

		// Only the first value of each property is used. DefaultBOPrefix is declared but not read
		// during init.
		UserName = odkUtil.getAgentProperty("UserName").allValues[0].toString();
		Password = odkUtil.getAgentProperty("Password").allValues[0].toString();
		DatabaseUrl = odkUtil.getAgentProperty("DatabaseUrl").allValues[0].toString();
		DatabaseDriver = odkUtil.getAgentProperty("DatabaseDriver").allValues[0].toString();

		try {
			// dbMgr is static and shared with the analyzers. If the constructor throws, the
			// previous value stays, which is null on a first init.
			dbMgr = new JDBCDBManager(UserName, Password, DatabaseUrl, DatabaseDriver);
		} catch (JDBCDBManagerException e) {
			//logging and throwing back the ODKException. 
			odkUtil.trace(0, 1001, 6, e.getMessage());
			throw new ODKException(e.getMessage());
		}
    	
    	odkUtil.trace(1, 9001, 4, "init");    	
    }
	
	
    /**
	 * Constructs the TreeNodes by querying the database.
	 * <p>
	 * @param   nodeName - Parent Tree Node Name. If null or empty the schemas are
	 *          returned; a name ending in "Tables" or "Views" returns the tables or
	 *          views of the schema before the ':'; any other name returns the
	 *          "Tables" and "Views" nodes.
	 * <p> 
	 * @return  array of TreeNode objects for the requested level.
	*/
	public TreeNode[] getTreeNodes(String nodeName) throws ODKException {
        odkUtil.trace(1, 9000, 4, "getTreeNodes");
		TreeNode treeNodeArray[] = null; 	  	
	  	
	  	String prefixName = null;
	  	String schemaName = null;
	  	int schemaStyle = 0;

		//Variable created to hold the TreeNodes
		Vector treeNodeVector = new Vector();

		// A null or empty name asks for the root level, the list of schemas.
		if ((nodeName == null) || (nodeName.equals("")) ){
			//Get the Root Node and Return it.
			JDBCDBAnalyzer analyser;
			String[] Schemas = null;
			try {
				//Change to use a Proper CONST.
				schemaStyle = 0;
				analyser = new JDBCDBAnalyzer(dbMgr);
				// prefixName is always null here and the style is always 0.
				Schemas = analyser.getSchemas(prefixName,schemaStyle);  
			} catch (JDBCDBAnalyzerException e) {
				//Log the exception.
				//Throw ODKException back.
				odkUtil.trace(0, 6, 1003);
				throw new ODKException(odkUtil.getMsg(1003, 6, e.getMessage()) );
			}
			//Do the loop and populate the TreeNodeArray. 
		  	for (int i = 0; i < Schemas.length; i++) {
		  		treeNodeVector.addElement(
					new TreeNode(
						Schemas[i],  
						"Schema",
						false,
						true )
			    ); 
		   }//End of For. 
    		treeNodeArray = new TreeNode[treeNodeVector.size()];
    		treeNodeVector.copyInto(treeNodeArray);
    	} else if (nodeName != null) {//(nodeName != null)
	  		// "Tables" is tested before "Views"; the schema is the text before the first ':', so
	  		// "HR:Tables" gives schema "HR". A name without ':' makes substring throw
	  		// StringIndexOutOfBoundsException.
	  		if (nodeName.endsWith("Tables")) {//if Ends With Tables -- to get the Child Node.
	  			String[] TableNames = null;
	  			schemaName = null;
	  			schemaName = nodeName.substring(0, nodeName.indexOf(":", 0)); 
	  			JDBCDBAnalyzer analyser;
				try {
					//Change to use a Proper CONST.
					schemaStyle = 0;
					analyser = new JDBCDBAnalyzer(dbMgr);
					TableNames = analyser.getTables(schemaName,schemaStyle);  
				} catch (JDBCDBAnalyzerException e) {
					odkUtil.trace(0, 6, 1003);
					throw new ODKException(odkUtil.getMsg(1003, 6, e.getMessage()) );
	
				}

				for (int i = 0; i < TableNames.length; i++) {
		  			treeNodeVector.addElement(
						new TreeNode(
							TableNames[i],  
							"Table",
							true,
							false )
					    ); 
		   		}//End of For 
    			treeNodeArray = new TreeNode[treeNodeVector.size()];
    			treeNodeVector.copyInto(treeNodeArray);	  				
	  		} else if (nodeName.endsWith("Views")) {//if Ends With Views -- to get the Child Node.
	  			String[] ViewNames = null;
	  			schemaName = null;
	  			schemaName = nodeName.substring(0, nodeName.indexOf(":", 0)); 
	  			JDBCDBAnalyzer analyser;
				try {
					//Change to use a Proper CONST.
					schemaStyle = 0;
					analyser = new JDBCDBAnalyzer(dbMgr);
					ViewNames = analyser.getViews(schemaName,schemaStyle);  
				} catch (JDBCDBAnalyzerException e) {
					// Here the analyzer text goes to the trace only, while the Tables branch puts
					// it into the thrown message.
					odkUtil.trace(0, 1003, 6, e.getMessage());
					throw new ODKException(odkUtil.getMsg(1003, 6) );
	
				}

				for (int i = 0; i < ViewNames.length; i++) {
		  			treeNodeVector.addElement(
						new TreeNode(
							ViewNames[i],  
							"View",
							true,
							false )
					    ); 
		   		}//End of For 
    			treeNodeArray = new TreeNode[treeNodeVector.size()];
    			treeNodeVector.copyInto(treeNodeArray);	 	  			
	  		} else {
	  			//Set the Tables and Views Tree Nodes.
	  			treeNodeArray = new TreeNode[2];
	  			treeNodeArray[0] = new TreeNode(
						"Tables",  
						"Table",
						false,
						true );
	  			treeNodeArray[1] = new TreeNode(
						"Views",  
						"View",
						false,
						true );
	  		}
		}//End Else if
		odkUtil.trace(1, 9001, 4, "getTreeNodes");	  	
	  	return treeNodeArray;
    }	
    
    /**
     * Generate the businessObject Definition for the SelectedObjects. 
     * @param   selectdObjectNames - Selected Object Nodes in the tree.
     * @return     Returns array of BusObjDef objects for the selected objects
     */
    public BusObjDef[] generateDefs(String[] selectdObjectNames) throws ODKException{
        odkUtil.trace(1, 9000, 4, "generate Defs");
        BusObjDef[] boDefs = null; 
        //Get an instance of the JDBC...
        JDBCBoSpecBuilder boSpecBuilder = null;
        try{
            // Built in its own try so that a construction failure reports 1004 without a cause
            // text, while a createSpecs failure carries one.
            boSpecBuilder = new JDBCBoSpecBuilder();
        } catch (JDBCBoSpecBuilderException e) {
        	odkUtil.trace(0, 6, 1004);
			throw new ODKException(
				odkUtil.getMsg(1004, 6) 
			);
        }
        try{
            boDefs = boSpecBuilder.createSpecs(selectdObjectNames);
            
        } catch (JDBCBoSpecBuilderException e) {
        	odkUtil.trace(0, 1004, 6, e.getMessage());
			throw new ODKException(odkUtil.getMsg(1004, 6, e.getMessage()) ); 
        }
        
        
        odkUtil.trace(1, 9001, 4, "generate Defs");
        return boDefs; //Return the Business Object Defs..
    }
    
    
	/**
	 * Get the Version of JDBCOda. 
	 */
	public String getVersion() {
		// Also written to the trace at the start of init.
		return "1.0.1";
	}
    
    /**
     * Closes the connection with the database.
     */
    public void terminate() {
        odkUtil.trace(1, 9000, 4, "terminate");
        //closes the database connections.
        try {
            // dbMgr is null if init never ran or its first connect failed. Close failures are only
            // traced, so terminate never throws.
            if (dbMgr != null) { 
                dbMgr.releaseAllConnections();
            }
        } catch (JDBCDBManagerException e) {
        	odkUtil.trace(0, 6, 1004);
        }
        
        odkUtil.trace(1, 9001, 4, "terminate");
    }

}

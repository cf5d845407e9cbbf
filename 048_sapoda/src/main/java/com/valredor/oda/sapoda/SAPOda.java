/*
 * Exposes a remote business system to an ODK-based tool as a browsable tree, then turns the
 * selected tree keys into business object definitions and generated files. Its static fields are
 * shared by every instance: the ODK utility, the connection manager and system analyzer created at
 * logon, and the definitions and files from the last generation. getTreeNodes logs on lazily the
 * first time a BOR or RFC key is expanded, and init clears that flag so the next such expansion
 * logs on again. generateBoDefs must run before getBoDefs, generateBinFiles and getBinFile, which
 * only hand back what it stored. terminate deletes the generated files and releases the
 * connections.
 */
package com.valredor.oda.sapoda;

import com.valredor.ODK.AgentMetaData;
import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ContentMetaData;
import com.valredor.ODK.ContentType;
import com.valredor.ODK.IGeneratesBinFiles;
import com.valredor.ODK.IGeneratesBoDefs;
import com.valredor.ODK.ODKAgentBase2;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;
import com.valredor.ODK.TreeNode;
import com.valredor.oda.sapoda.exceptions.SAPBoDefBuilderException;
import com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException;
import com.valredor.oda.sapoda.exceptions.SAPSystemAnalyzerException;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * This class represents the main ODA agent class. It contains implementation
 * to perform the functions specified by the ODK like getting agent 
 * information, initialising the agent, getting meta data, agent properties.
 * 
 */
public class SAPOda extends ODKAgentBase2 implements
		  IGeneratesBoDefs, IGeneratesBinFiles{ 
	
	/**
	 * Set by every constructor call; the static checkSearchPattern and all trace and message calls
	 * depend on it being assigned first.
	 */
	public static ODKUtility odkUtil = null;
	/**
	 * Replaced on each successful logonSAP and then used by getTreeNodes for BOR and RFC
	 * expansion, so it is null until the first logon.
	 */
	public static SAPSystemAnalyzer sysAnalyzer = null;
	public static final String SAP_IDOC_TYPES = "IDoc Types";
	public static final String SAP_BOR = "BOR";
	public static final String SAP_RFC = "RFC";
	/**
	 * Shared across instances; logonSAP releases the previous manager's connections before
	 * replacing it, and terminate releases the current one.
	 */
	private static SAPConnectionManager connMgr = null;
	AgentMetaData sapAgentMeta = null;
	AgentProperty agtProperties[] = null;
	/**
	 * Built by generateBoDefs; its length bounds the single-item index accepted by getBoDefs.
	 */
	ContentMetaData boDefMeta = null;
	/**
	 * Built by generateBoDefs and returned unchanged by generateBinFiles; its length bounds the
	 * index accepted by getBinFile.
	 */
	ContentMetaData binFileMeta = null;
	/**
	 * Reset to null at the start of each generateBoDefs, so a failed build leaves no definitions
	 * from an earlier run.
	 */
	private static BusObjDef busObjDefinitions[] = null;
	/**
	 * Filled from the vector that the builder populates; terminate deletes these files.
	 */
	private static File busObjFiles[] = null;
	/**
	 * Scratch values rewritten for every BOR child node in getTreeNodes; they carry no state
	 * between calls.
	 */
	private boolean isExpandable = false;
	private boolean isGenerable = false;
	/**
	 * Guards the lazy logon in getTreeNodes and selects which SAPBoDefBuilder constructor
	 * generateBoDefs uses.
	 */
	private boolean logonAlreadyCompleted = false;  
	
	public SAPOda(){
		odkUtil = ODKUtility.getODKUtility();
		// Sized for exactly the nine properties that getAgentProperties stores at indices 0
		// through 8.
		agtProperties = new AgentProperty[9];
		
	}

	/**
	 * Builds fresh metadata on each call and turns on node searching, with a help text describing
	 * the wildcard rules that checkSearchPattern applies.
	 */
	public AgentMetaData getMetaData() {
		sapAgentMeta = new AgentMetaData(this, this.getVersion());
		sapAgentMeta.searchableNodes = true;
		sapAgentMeta.searchPatternDesc = "The * character can be used as a wild card to represent zero or more characters"+
			" before or after alphanumeric characters. The expansion symbol (+) for the selected entry disappears"+
			" if no items are found or if there is an illegal search pattern.";
		return sapAgentMeta;
	}

	
	/**
	 * Refills the shared array on every call with the six logon properties, then the trace flag,
	 * the object prefix and the search hit limit, in the order listed here. logonSAP later reads
	 * these same names back through the ODK utility, so renaming one here breaks the lookup there.
	 */
	public AgentProperty[] getAgentProperties() throws ODKException {
		AgentProperty userName = new AgentProperty("UserName", 5,
				"SAP logon user name", false, false, "1", null, null);
		
		agtProperties[0] = userName;
		AgentProperty password = new AgentProperty("Password", 5,
				"SAP logon password",  false, false, "1", null, null);
		// Marking the password hidden is the only difference from the other logon properties.
		password.isHidden = true;
		agtProperties[1] = password;
		 
		AgentProperty client =
		new AgentProperty("Client", 5, "SAP logon client", false,
				false,"1",null,null);
		agtProperties[2] = client;
		
		AgentProperty language = new AgentProperty("Language", 5,
				"SAP logon language", false, false, "1", null, null);
		agtProperties[3] = language;
		
		AgentProperty systemNumber = new AgentProperty("SystemNumber", 5,
				"SAP system number", false, false, "1", null, null);
		agtProperties[4] = systemNumber;
		
		AgentProperty asHost = new AgentProperty("ASHostName", 5,
		"Host name of the SAP application server", false, false, "1", null, null);
		agtProperties[5] = asHost;
		
		// RFCTrace is limited to these two strings; logonSAP compares the chosen one to "True"
		// ignoring case.
		Object[] tValues = new Object[2];
		tValues[0] = "False";
		tValues[1] = "True";
		Object[] defaultTObj = new Object[1];
		defaultTObj[0] = "False";
		AgentProperty traceRfc = new AgentProperty("RFCTrace",
				5, "Specify RFC tracing for the SAP system", true, true, "1",
				tValues, defaultTObj);
		agtProperties[6] = traceRfc;
		
		Object[] defaultValue = new Object[1];
		defaultValue[0]="sap_";
		AgentProperty dPrefix =
			new AgentProperty("DefaultBOPrefix", 5, "Default prefix for the generated business object", 
					true, false, "1",null, defaultValue);
		agtProperties[7] = dPrefix;
		
		// "All" is offered next to the numeric limits, and "100" is the default.
		Object[] values = new Object[4];
		values[0] = "100";
		values[1] = "300";
		values[2] = "500";
		values[3] = "All";
		Object[] defaultObj = new Object[1];
		defaultObj[0] = "100";
		AgentProperty dSearchHits =new AgentProperty("MaximumHits", 5, "Maximum number of hits for a search", true, true, "1",
				values, defaultObj );
		agtProperties[8] = dSearchHits;
		
		return agtProperties;
	}
	
	/**
	 * Clears the logon flag, so the next BOR or RFC expansion calls logonSAP again even if an
	 * earlier session already logged on.
	 */
	public void init() throws ODKException {
        odkUtil.trace( 1,
		                 9000,
						 4,
						 "init"
						);


		odkUtil.trace( 
					 1,
					 1000,
					 4,
					 this.getAgentVersion()
				 );

		logonAlreadyCompleted = false;
        odkUtil.trace( 1,
		                 9001,
						 4,
						 "init"
						);
	}
	
	/**
	 * Reads the logon properties, builds the connection parameters, replaces the connection
	 * manager, and then creates the system analyzer on the new manager. Every failure is traced
	 * and rethrown as a plain Exception with a catalogued message, except that analyzer errors
	 * pass on their own message.
	 */
	public void logonSAP() throws Exception {
        odkUtil.trace( 1,
				  9000,
				  4,
				  "logonSAP"
			 		);

		String user = null;
		String password = null;
		String client = null;
		String language = null;
		String systemNumber = null;
		String rfcTrace = "0";
		String asHost = null;
		String params [][] = null;
		try
		{
	        AgentProperty ap = odkUtil.getAgentProperty("UserName");
	        if (ap != null && ap.allValues[0] != null)
	        	user = ap.allValues[0].toString();

	        ap = odkUtil.getAgentProperty("Password");
	        if (ap != null && ap.allValues[0] != null)
	        	password = ap.allValues[0].toString();	        
	        
	        ap = odkUtil.getAgentProperty("Client");
	        if (ap != null && ap.allValues[0] != null)
	        	client = ap.allValues[0].toString();
	        	        
	        ap = odkUtil.getAgentProperty("Language");
	        if (ap != null && ap.allValues[0] != null)
	        	language = ap.allValues[0].toString();

	        ap = odkUtil.getAgentProperty("SystemNumber");
	        if (ap != null && ap.allValues[0] != null)
	        	systemNumber = ap.allValues[0].toString();
	        
	        ap = odkUtil.getAgentProperty("ASHostName");
	        if (ap != null && ap.allValues[0] != null)
	        	asHost = ap.allValues[0].toString();

	        // Unlike the lines above, this read has no null check; any exception it raises falls
	        // into the catch below and is reported as message 1017.
	        String rfcT = odkUtil.getAgentProperty("RFCTrace").allValues[0].toString();
	        if (rfcT.equalsIgnoreCase("True"))
	        	rfcTrace = "1";

	        // Key/value pairs handed to SAPConnectionManager; rfcTrace is "1" only when the
	        // property equals "True" ignoring case, and "0" otherwise.
	        params = new String[][]{ {"client",client},{"user",user},{"passwd",password},
					{"lang",language},{"trace",rfcTrace},
					{"ashost",asHost},{"sysnr",systemNumber}
			    		};
		}
		catch(Exception e)
		{
			odkUtil.trace( 
					0,
				   1016,
			       6,
				   e.getMessage()
				 );

			throw new Exception(odkUtil.getMsg(1017,16));
	
		}
		try
		{
			// Releasing first means a repeated logon does not leave the old manager's connections
			// open once the static field is overwritten.
			if (connMgr != null)
				connMgr.releaseAllConnections();
			connMgr = new SAPConnectionManager (params);
			
		}
		catch (SAPConnectionManagerException sapConnMgrException)
		{
			odkUtil.trace( 
					0,
				   1001,
			       6,
				   sapConnMgrException.getMessage()
				 );

			throw new Exception(odkUtil.getMsg(1017,16));
		}
		catch (NoClassDefFoundError noClassDefExcep)
		{
			// A message that names JCO takes the 1007 path; any other message, or none, 1017.
			String exMsg = noClassDefExcep.getMessage();
			if (exMsg != null && exMsg.indexOf("JCO") != -1)
			{
			    odkUtil.trace( 0,
			    		6,
			    		1007
						);
			    
			    throw new Exception(odkUtil.getMsg(1007,16));
			}
			else
			{
				odkUtil.trace( 
						0,
				       1001,
					   6,
					   noClassDefExcep.getMessage()
					 );

				throw new Exception(odkUtil.getMsg(1017,16));
			}
		}
		
		
		try
		{
			// The analyzer is bound to the manager just created, so it must be rebuilt after every
			// new connection.
			sysAnalyzer = new SAPSystemAnalyzer(connMgr);
			sysAnalyzer.setVersionAndTemplate();
		}
		catch(SAPSystemAnalyzerException sysAnalyzerException)
		{
			odkUtil.trace( 
					0,
				    1001,
			        6,
				    sysAnalyzerException.getMessage()
				);
			throw new Exception(sysAnalyzerException.getMessage());
		}
		
        odkUtil.trace( 1,
		                 9001,
				         4,
						 "logonSAP"
						);

	}

	/**
	 * Gives other classes the manager from the most recent logon; it returns null before the first
	 * logon.
	 */
	public static SAPConnectionManager getConnManager() {
		return connMgr;
	}
	
	/**
	 * Returns the implementation version from the package manifest. If the lookup throws, the
	 * exception is traced and the single-space default is returned.
	 */
	public String getAgentVersion() {
		String agentVersion=" ";
        odkUtil.trace( 1,
                9000,
                4,
			   "getAgentVersion"
				);

		try
		{
			Package libPack = Package.getPackage("com.valredor.oda.sapoda");
			agentVersion = libPack.getImplementationVersion();	
		}
		catch(Exception e)
		{
			odkUtil.trace( 
					0,
				   1002,
			       6,
				   e.toString()
				 );
		}
		
        odkUtil.trace( 1,
                9001,
                4,
			   "getAgentVersion"
				);
        return agentVersion;
	}
	
	/**
	 * Deletes each generated file that still exists, tracing each success; a SecurityException is
	 * traced and the loop moves on to the next file. Connections are released afterwards, and a
	 * release failure is only traced.
	 */
	public void terminate() {
        odkUtil.trace( 1,
                9000,
                4,
			   "terminate"
				);


		File delFile = null;
		boolean deleteSuccessful = false;
		
		if(busObjFiles != null && busObjFiles.length > 0)
		{
			for(int count = 0; count < busObjFiles.length; count++)
			{
				delFile = busObjFiles[count];

				String delFileName = delFile.getName();
				try
				{
				
					if(delFile.exists())
					{
						// delete() returns false rather than throwing when it cannot remove the
						// file, so only the true case is traced.
						deleteSuccessful = delFile.delete();
						if(deleteSuccessful == true)
						
							odkUtil.trace(
									3,
							         1008,
							         4,
									 delFileName
								   ); 
						
					}
				}
				catch(SecurityException secEx)
				{
					odkUtil.trace(
							3,
						     1009,
					         4,
							 delFileName
						   );
				}
			}
		}
		try
		{
			if (connMgr != null)
			{
				connMgr.releaseAllConnections();
			}
		}
		catch (SAPConnectionManagerException sapCMexcep)
		{
			odkUtil.trace( 
					0,
			       7,
				   1005
				  );
		}

    
        odkUtil.trace( 1,
                9001,
                4,
			   "terminate"
				);

	}

	/**
	 * Maps BusinessObject to 1 and every other content type to 2.
	 */
	public long getContentProtocol(ContentType type) {
		Byte contentTypeVal = null;
		if(type.equals(ContentType.BusinessObject)) {
			contentTypeVal = new Byte((byte) 1);
		} else {
			contentTypeVal = new Byte((byte) 2);
		}
		 
        return contentTypeVal.longValue();
	}

	/**
	 * Calls for other methods for Node Analysis are made from this method.
	 */
	public TreeNode[] getTreeNodes(String nodeKey, String pattern)
	throws ODKException 
	{
		odkUtil.trace( 1,
				9000,
				4,
			   "getTreeNodes"
				);
		
		// Starts as an empty array, so a key that matches none of the prefixes below yields no
		// children.
		TreeNode treeNAvArr[]=new TreeNode[0];
		TreeNode tempArr[]=null;
		Vector tNodeVector = new Vector();
		
		// A null or empty key means the root: one node each for IDoc Types, BOR and RFC, with
		// descriptions taken from messages 1011 to 1013.
		if (nodeKey == null || nodeKey.equals(""))
		{
			String rootNode=null;
			rootNode = odkUtil.getMsg(1011,64);
					
			// A missing message becomes a single space, so a node never gets a null description;
			// the same substitution is used for every description below.
			if (rootNode == null)
				rootNode = " ";
			tNodeVector.addElement(new TreeNode(SAP_IDOC_TYPES, 
					rootNode, false, true));
			rootNode = odkUtil.getMsg(1012,64);
			
			
			if (rootNode == null)
			{
				rootNode = " ";
			}
			tNodeVector.addElement(new TreeNode(SAP_BOR, 
					rootNode, false, true));
			
			rootNode = odkUtil.getMsg(1013,64);
				
			if (rootNode == null)
				rootNode = " ";
			
			tNodeVector.addElement(new TreeNode(SAP_RFC, 
					rootNode, false, true));
			tempArr = new TreeNode[tNodeVector.size()];
			tNodeVector.copyInto(tempArr);
			treeNAvArr = tempArr;
			
		}
		else if(nodeKey.startsWith(SAP_IDOC_TYPES))
		{
			try 
			{
				// Only the exact IDoc Types key has a child, the "Load from file" entry, and only
				// when it passes the search pattern; any deeper IDoc key returns an empty array.
				if (nodeKey.equalsIgnoreCase(SAP_IDOC_TYPES))
				{
					String rootNode = "Load from file";
					
					if (checkSearchPattern(rootNode, pattern))
					{
						String rootNodeHlp = odkUtil.getMsg(1014,64);
						
					
						if (rootNodeHlp == null)
							rootNodeHlp = " ";
					
						TreeNode treeNObj = new TreeNode(rootNode, 
						rootNodeHlp, false, false);
					
						treeNObj.polymorphicNature = 1;
					
						tNodeVector.addElement(treeNObj);
					}
				}
			

				tempArr = new TreeNode[tNodeVector.size()];
				tNodeVector.copyInto(tempArr);
			
				treeNAvArr = tempArr;
			}
			catch(Exception exObj)
			{
				
				odkUtil.trace( 
						0, 
					   1006, 
				       6, 
					   "getTreeNodes", 
					   exObj.getMessage()
					 );
				
		 		String errMsg = odkUtil.getMsg(
		 				1006, 
		 				64,
		 				"getTreeNodes",
		 				exObj.getMessage()
		 			);
		
		 		odkUtil.sendMsg(errMsg, 0L);

		 		return new TreeNode[0];
			}
		}
		else
		{
			if(nodeKey.startsWith(SAP_BOR))
			{
				try
				{
					// Logon happens at most once until init clears the flag; on failure the flag
					// stays false, so the next expansion tries again.
					if (logonAlreadyCompleted == false)
					{
						logonSAP();
						logonAlreadyCompleted = true;
					}
				}
				catch (Exception annotherException)
				{
			 		String errMsg = odkUtil.getMsg(
			 				1001, 
			 				64,
			 				annotherException.getMessage()
			 			);
			
			 		odkUtil.sendMsg(errMsg, 0L);

			 		return new TreeNode[0];
				}


				try 
				{
					// Keys the analyzer does not treat as expandable fall through and produce an
					// empty array.
					if (sysAnalyzer.checkExpand(nodeKey))
					{
						String nodeArr [] =  null;
						String description[] = null;
						String genarr[] = null;
						String expandarr[] = null;
						
						// A null result returns the initial empty array directly.
						Vector borObject = sysAnalyzer.analyzeBORNode(nodeKey, pattern);
						if(borObject == null)
						{
							return treeNAvArr; 
						}
				 		// The vector holds four parallel String arrays by position: names,
				 		// descriptions, generable flags and expandable flags, all indexed by the
				 		// same loop counter.
				 		nodeArr = (String[])borObject.get(0);
				 		description =(String[]) borObject.get(1);
				 		genarr = (String[])borObject.get(2);
				 		expandarr = (String[])borObject.get(3);
						
				 		for(int index=0; index<nodeArr.length ; index++)
				 		{
				 			String node = nodeArr[index].trim();
				 			String nodeDesc = description[index];
				 			String qString = genarr[index];
				 			String expandString = expandarr[index];
				 			
				 			if(nodeDesc == null || nodeDesc.equalsIgnoreCase(""))
				 			{
				 				nodeDesc = " ";
				 			}
				 			// A flag counts as set only when it equals "X" ignoring case; any
				 			// other value, including empty, means false.
				 			if(qString.equalsIgnoreCase("X"))
				 			{
				 				isGenerable = true;
				 			}
				 			else
				 			{
				 				isGenerable = false;
				 			}
				 			if(expandString.equalsIgnoreCase("X"))
				 			{
				 				isExpandable = true;
				 			}
				 			else
				 			{
				 				isExpandable = false;
				 			}
				 			tNodeVector.addElement(new TreeNode(node,
				 					nodeDesc, isGenerable, isExpandable));
				 		}
					}
					
					tempArr = new TreeNode[tNodeVector.size()];
					tNodeVector.copyInto(tempArr);
					
					treeNAvArr = tempArr;
				}
				catch(SAPSystemAnalyzerException excepObj)
				{
					odkUtil.trace( 
							0, 
						   1003, 
					       6, 
						   excepObj.getMessage()
						 );
					
			 		String errMsg = odkUtil.getMsg(
			 				1003, 
			 				64,
			 				excepObj.getMessage()
			 			);
			
			 		odkUtil.sendMsg(errMsg, 0L);

			 		return new TreeNode[0];
				}
				catch (Exception anotherException)
				{
					odkUtil.trace( 
							0,
					 		1006, 
					  		6, 
					 		"getTreeNodes", 
							anotherException.getMessage()
					 	);

			 		String errMsg = odkUtil.getMsg(
			 				1006, 
			 				64,
			 				"getTreeNodes",
			 				anotherException.getMessage()
			 			);
			
			 		odkUtil.sendMsg(errMsg, 0L);

			 		return new TreeNode[0];
				}
			}
			else if(nodeKey.startsWith(SAP_RFC))
			{
				try
				{
					if (logonAlreadyCompleted == false)
					{
						logonSAP();
						logonAlreadyCompleted = true;
					}
				}
				catch (Exception annotherException)
				{
			 		String errMsg = odkUtil.getMsg(
			 				1001, 
			 				64,
			 				annotherException.getMessage()
			 			);
			
			 		odkUtil.sendMsg(errMsg, 0L);

			 		return new TreeNode[0];
				}

				try
				{
					// The RFC root has one expandable search child, which is itself filtered by
					// the pattern.
					if (nodeKey.equalsIgnoreCase(SAP_RFC))
					{
						String rootNode = "Search by function name";
						
						if (checkSearchPattern(rootNode, pattern))
						{
							String rootNodeHlp = odkUtil.getMsg(1015,64);
							
							
							if (rootNodeHlp == null)
								rootNodeHlp = " ";
							tNodeVector.addElement(new TreeNode(rootNode, 
									rootNodeHlp, false, true));
						}
					}
					else if (nodeKey.endsWith("Search by function name"))
					{
						String nodeArr [] =  null;
						String description[] = null;
						// Only keys ending in the search label are sent to the analyzer; for
						// example, "RFC/Search by function name" with pattern "BAPI*" lists the
						// matching functions.
						Vector rfcObject = sysAnalyzer.analyzeRFCNode(nodeKey, pattern);
						
						if(rfcObject == null)
						{
							return new TreeNode[0]; 
						}
						
				 		// Two parallel arrays, names and descriptions; every function node is
				 		// generable and has no children.
				 		nodeArr = (String[])rfcObject.get(0);
				 		description =(String[]) rfcObject.get(1);
				 		for(int index=0; index<nodeArr.length ; index++)
				 		{
				 			String node = nodeArr[index].trim();
				 			String nodeDesc = description[index];
                            
				 			
				 			if((nodeDesc == null ) || nodeDesc.equalsIgnoreCase(""))
				 			{
				 				nodeDesc = " ";
				 			}
				 			tNodeVector.addElement(new TreeNode(node,
				 					nodeDesc, true, false));
				 	
				 		}
				 			
					}
				}
				catch(SAPSystemAnalyzerException excepObj)
				{
					odkUtil.trace( 
							0, 
						   1003, 
					       6, 
						   excepObj.getMessage()
						 );
					
			 		String errMsg = odkUtil.getMsg(
			 				1003, 
			 				64,
			 				excepObj.getMessage()
			 			);
			
			 		odkUtil.sendMsg(errMsg, 0L);

			 		return new TreeNode[0];
				}
				catch (Exception anotherException)
				{
					odkUtil.trace( 
							0,
					 		1006, 
					  		6, 
					 		"getTreeNodes", 
							anotherException.getMessage()
					 	);

			 		String errMsg = odkUtil.getMsg(
			 				1006, 
			 				64,
			 				"getTreeNodes",
			 				anotherException.getMessage()
			 			);
			
			 		odkUtil.sendMsg(errMsg, 0L);

			 		return new TreeNode[0];
				}
				
					// Reached only on the RFC path; the catch blocks above return before this
					// point.
					tempArr = new TreeNode[tNodeVector.size()];
					tNodeVector.copyInto(tempArr);
					
					treeNAvArr = tempArr;
				
				
			}
		}
		
		odkUtil.trace( 1,
				9001,
				4,
			    "getTreeNodes"
				);

		return treeNAvArr;
	}
	
	/**
	 * Builds definitions for the selected keys, collects the generated files, and reports the file
	 * content as complete. It returns metadata whose length is the definition count.
	 */
	public ContentMetaData generateBoDefs(String[] nodeKeys) throws ODKException {

        odkUtil.trace( 1,
                9000,
                4,
			   "generateBoDefs"
				);

		// Requires at least one key, because the first key is read here.
		odkUtil.trace(
                1,
				9000,
		       4,
			   nodeKeys[0]
			 );

		SAPBoDefBuilder bodefobj = null;
		// The builder receives the live connection manager only after a logon in this session;
		// otherwise it uses its no-argument constructor.
		if(logonAlreadyCompleted == true)
		{
			bodefobj = new SAPBoDefBuilder(connMgr);
		}
		else
		{
			bodefobj = new SAPBoDefBuilder();
		}

		busObjDefinitions = null;
		busObjFiles = null;

		Vector busObjFilesVector = new Vector();

		try
		{
			// The builder appends the files it writes to busObjFilesVector, which is copied into
			// busObjFiles below.
			busObjDefinitions = 
				bodefobj.createBoDefs(nodeKeys,this, busObjFilesVector);
		}
		catch(SAPBoDefBuilderException sapBodefException)
		{
			odkUtil.trace(
					0,
				   1004,
			       6,
				   sapBodefException.getMessage()
				 );

			throw new ODKException(odkUtil.getMsg(1004,
												  6,
												  sapBodefException.getMessage()
												)
								  );
		}

		// Its length is what getBoDefs later checks indices against.
		boDefMeta = new ContentMetaData(
					com.valredor.ODK.ContentType.BusinessObject,
					busObjDefinitions.length,
					0L);

		busObjFiles = 
					new File[busObjFilesVector.size()];

		busObjFilesVector.copyInto(busObjFiles);


		binFileMeta = new ContentMetaData(
									com.valredor.ODK.ContentType.BinaryFile,
									busObjFiles.length,
									0L
								);
		
		// File content is signalled complete here, during definition generation, which is why
		// generateBinFiles has nothing left to do.
		odkUtil.contentComplete(binFileMeta);	
        odkUtil.trace( 1,
                9001,
                4,
			   "generateBoDefs"
				);
		return boDefMeta;
	}

	/**
	 * Returns one definition for an index in the range 0 to length-1, and the whole array for any
	 * other index. For example, with 3 definitions, index 2 gives a one-element array holding
	 * definition 2, while index 3 or -1 gives all three.
	 */
	public com.valredor.ODK.BusObjDef[] getBoDefs(long boIndex) 
	throws ODKException {
        odkUtil.trace( 1,
                9000,
                4,
			   "getBoDefs"
				);
		
		BusObjDef getBoDefArr[] = null;
		
		Long indexObj = null;
		
		// boDefMeta is null until generateBoDefs has run, so that call must come first.
		if( (boIndex < boDefMeta.length) && (boIndex > -1) )
		{
			indexObj = new Long(boIndex);
			
			getBoDefArr = new BusObjDef[1];
			getBoDefArr[0] = busObjDefinitions[indexObj.intValue()];
		}
		else
		{	
			getBoDefArr = busObjDefinitions;
		}
		
        odkUtil.trace( 1,
                9001,
                4,
			   "getBoDefs"
				);

		return (getBoDefArr);
	}

	/**
	 * Generates nothing itself: objectId is not read, and the metadata built by the last
	 * generateBoDefs is returned.
	 */
	public ContentMetaData generateBinFiles(String[] objectId)
			throws ODKException {
        odkUtil.trace( 1,
                9000,
                4,
			   "generateBinFiles"
				);

        odkUtil.trace( 1,
                9001,
                4,
			   "generateBinFiles"
				);
        
        return binFileMeta;
	}

	/**
	 * Follows the same rule as getBoDefs: an index in the range 0 to length-1 returns that one
	 * file, and any other value returns every generated file.
	 */
	public File[] getBinFile(long binFileIndex) throws ODKException {
        odkUtil.trace( 1,
                9000,
                4,
			   "getBinFile"
				);
		File fileArr[] = null;

		Long indexObj = null;

		if( (binFileIndex < binFileMeta.length) && (binFileIndex > -1) )
		{
			indexObj = new Long(binFileIndex);

			fileArr = new File[1];
			fileArr[0] = busObjFiles[indexObj.intValue()];
		}
		else
		{
			fileArr = busObjFiles;
		}

        odkUtil.trace( 1,
                9001,
                4,
			   "getBinFile"
				);
		return (fileArr);

	}

	
	/**
	 * Matches str case-insensitively against a pattern that may carry a
	 * leading and/or trailing '*' wild card; an empty pattern matches all.
	 */
	public static boolean checkSearchPattern(String str,String pattern)
	throws Exception
	{
		boolean matchFound = false;

		// A null or empty pattern leaves matchFound true. A non-empty pattern without any '*'
		// skips every branch and returns false, even when it equals str.
		if ((pattern != null)&&(!pattern.equalsIgnoreCase("")))
		{
			if (pattern.indexOf("*") != -1)
			{
				// The length check keeps a lone "*" out of this branch, where substring(1, 0)
				// would throw; it goes to the leading-star branch instead.
				if ( pattern.length() > 1 && pattern.startsWith("*") && pattern.endsWith("*"))
				{
					pattern = pattern.toLowerCase();
					
					// Removing both stars gives a contains test, so "*file*" matches "Load from
					// file".
					String finalPattern = pattern.substring(1,(pattern.length()-1));
					// A star left inside the stripped text is rejected with message 1010, and each
					// branch below does the same.
					if (finalPattern.indexOf("*") != -1)
					{
						throw new Exception (odkUtil.getMsg(
								1010,
								6));
					}
				
					str = str.toLowerCase();
					
					int index = str.indexOf(finalPattern);
					if (index != -1)
						matchFound = true;
				}
				else if (pattern.startsWith("*"))
				{
					pattern = pattern.toLowerCase();
					
					// A leading star alone means an ends-with test; a bare "*" leaves an empty
					// suffix, which matches every string.
					String finalPattern = pattern.substring(1);
					if (finalPattern.indexOf("*") != -1)
					{
						throw new Exception (
								odkUtil.getMsg(
										1010,
										6));
					}
					
					str = str.toLowerCase();
					
					boolean index = str.endsWith(finalPattern);
					if (index == true)
						matchFound = true;
				}
				else if (pattern.endsWith("*"))
				{
					pattern = pattern.toLowerCase();
					
					// A trailing star means a starts-with test, so "load*" matches "Load from
					// file" once both strings are lowercased.
					String finalPattern = pattern.substring(0,(pattern.length()-1));
					
					if (finalPattern.indexOf("*") != -1)
					{
						throw new Exception (
								odkUtil.getMsg(
										1010,
										6)
								);
					}
					
					str = str.toLowerCase();
					
					boolean index = str.startsWith(finalPattern);
					if (index == true)
						matchFound = true;
				}
				else
				{
					// A star only in the middle, such as "a*b", is rejected.
					throw new Exception (
							odkUtil.getMsg(
									1010,
									6));
				}
			}
		}
		else
			matchFound = true;
	
		return matchFound;
	}
}

/*
 * Plugs a Siebel repository into the ODK agent framework so that a user can browse it as a tree
 * and turn selected entries into business object definitions. getAgentProperties declares the
 * configuration properties and loads the label bundle. init reads the property values and opens a
 * SiebelConnectionManager. getTreeNodes expands one colon-separated node path at a time, creating
 * the converter and the two analyzers lazily, and generateDefs sorts the selected paths by
 * category before handing them to SiebelBOConverter or SiebelBOSpecBuilder. State passes between
 * these calls through static fields, so init must run before browsing, and a folder must be
 * expanded before its children or any generation that depends on it.
 */
package com.valredor.oda.siebeloda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ODKAgentBase;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;
import com.valredor.ODK.TreeNode;
import com.valredor.oda.siebeloda.exceptions.SiebelAppAnalyzerException;
import com.valredor.oda.siebeloda.exceptions.SiebelBOConverterException;
import com.valredor.oda.siebeloda.exceptions.SiebelBOSpecBuilderException;
import com.valredor.oda.siebeloda.exceptions.SiebelConnectionManagerException;

import java.util.ResourceBundle;
import java.util.Vector;

public class SiebelOda extends com.valredor.ODK.ODKAgentBase {
	
	public static final java.lang.String COPYRIGHT =
	"\n\nLicensed Materials - Property of Example\n" +
	"5724-C11, 5724-D17, 5724-H43\n" +
	"(C) Copyright Example Corporation 1999, 2003. All Rights Reserved.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	/**
	 * Set by the constructor; every method uses it for tracing, property lookup and user messages.
	 */
	public static ODKUtility odkUtil = null;
	public static AgentProperty[] agtProperties = null;
	/**
	 * Created in init and shared by both analyzers; terminate releases its connections.
	 */
	public static SiebelConnectionManager conxnMgr = null;
	/**
	 * Created only when the "Convert" node is expanded, then reused by generateDefs for any
	 * selected path that starts with "Convert".
	 */
	public static SiebelBOConverter boCnvtr = null;
	
	public static boolean wrapperBOCreated = false;
	/**
	 * Refreshed from the FileLocation property on each getTreeNodes call; a blank or null value
	 * makes the root "Convert" node a leaf.
	 */
	public static String boPath = null;
	/**
	 * Filled by getAgentProperties and later passed to SiebelBOSpecBuilder, so generation relies
	 * on that method having run first.
	 */
	public static ResourceBundle siebelOdaLabels = null;
	/**
	 * Stays "" unless init finds a DefaultBOPrefix value; generateDefs passes it to the business
	 * service spec builder.
	 */
	public static String prefix="";
	public static String repositoryName=null;
	/**
	 * Overwritten by whichever analyzer is created first in getTreeNodes, and passed to every
	 * later analyzer and spec builder call.
	 */
	public static String repositoryId=null;
	/**
	 * Set on each getTreeNodes call, falling back to "7.X" when the SiebelVersion property is null
	 * or blank, and passed to each new analyzer.
	 */
	public static String siebelVersion = null;
	
	
	// Analyzer for business objects
	private SiebelAppAnalyzer analyzer1 = null;
	// Analyzer for integration objects, application services and business services
	private SiebelAppAnalyzer analyzer2 = null;
	
	
	/**
	 * The property array is only allocated here; getAgentProperties fills its entries.
	 */
	public SiebelOda() {
		odkUtil = ODKUtility.getODKUtility();
		agtProperties = new AgentProperty[9];
	} // constructor

	/**
	 * Builds the eight configuration properties shown to the user, labelled from the
	 * SiebelOdaMessages bundle. The first four (user name, password, connection string and
	 * language version) are created with the required flag true, and the remaining four with
	 * false. The same static array is returned on every call, and init later reads the values by
	 * the property names given here.
	 */
	public com.valredor.ODK.AgentProperty[] getAgentProperties() throws ODKException {
		odkUtil.trace(1, 9000, 4, "SiebelOda's getAgentProperties()");
					  
		String sUserNmLbl = "";
		String sPwdLbl = "";
		String sSblseCnnctnStrngLbl = "";
		String sFlLctnLbl = "";
		String sFlNmPfxLbl = "";
		String sRepNmLbl = "";
		String sLngVrsnLbl = "";
		String sSblseVrsnLbl = "";
		
		// The bundle is kept in a static field because generateDefs hands it to
		// SiebelBOSpecBuilder.
		siebelOdaLabels = ResourceBundle.getBundle("com.valredor.oda.siebeloda." +
	                                               "SiebelOdaMessages"); 

		// Get Siebel labels
		sUserNmLbl = siebelOdaLabels.getString("UserName");
		sPwdLbl = siebelOdaLabels.getString("Password");
		sSblseCnnctnStrngLbl = siebelOdaLabels.getString("SiebelConnectionString");
		sFlLctnLbl = siebelOdaLabels.getString("FileLocation");
		sRepNmLbl = siebelOdaLabels.getString("RepositoryName");
		sFlNmPfxLbl = siebelOdaLabels.getString("DefaultBOPrefix");
		sLngVrsnLbl = siebelOdaLabels.getString("LanguageVersion");
		sSblseVrsnLbl = siebelOdaLabels.getString("SiebelVersion");
		
		odkUtil.trace(1, 1013, 4);
		
		// Shared flags for the required properties; the optional properties below pass false in
		// place of req.
		boolean req = true;
		boolean mread = false;
		AgentProperty agtPropUsrNm = 
				new AgentProperty("UserName", 5, sUserNmLbl,
								  req, mread, "1", null, null);	
		agtProperties[0] = agtPropUsrNm;
		
		AgentProperty agtPropPwd = 
				new AgentProperty("Password", 5, sPwdLbl,
								  req, mread, "1", null, null);
		// Marks the password property hidden.
		agtPropPwd.isHidden = true;	
		agtProperties[1] = agtPropPwd;
		
		AgentProperty agtPropCnnCtStrng = new AgentProperty("SiebelConnectionString",
						 5, sSblseCnnctnStrngLbl.trim(),
						 req, mread, "1", null, null);
		agtProperties[2] = agtPropCnnCtStrng;
	
		AgentProperty agtPropLngVrsn = 
				new AgentProperty("LanguageVersion", 5, 
								  sLngVrsnLbl, req, mread, "1", 
								  null, null);	
		agtProperties[3] = agtPropLngVrsn;
		
		// Entries 4 to 7 are optional properties, and init and getTreeNodes null-check their first
		// value before using it.
		AgentProperty agtPropDefPfx = null;
		agtPropDefPfx = 
				new AgentProperty("DefaultBOPrefix", 5, 
								  sFlNmPfxLbl, false, mread, "1", 
								  null, null);
								  
		agtProperties[4] = agtPropDefPfx;
		
		AgentProperty agtPropFlLoc = null;
		agtPropFlLoc = new AgentProperty("FileLocation", 5, 
								  sFlLctnLbl, false, mread, "1", 
								  null, null);
		agtProperties[5] = agtPropFlLoc;
		
		AgentProperty agtPropRepName = null;
		agtPropRepName = new AgentProperty("RepositoryName", 5, 
								  sRepNmLbl, false, mread, "1", 
								  null, null);
		agtProperties[6] = agtPropRepName;
		
		AgentProperty agtPropSblseVrsn = null;
		agtPropSblseVrsn = new AgentProperty("SiebelVersion", 5, 
								  sSblseVrsnLbl, false, mread, "1", 
								  null, null);
		agtProperties[7] = agtPropSblseVrsn;
		
		//Return agent properties' value		
		odkUtil.trace(1, 9001, 4, "SiebelOda's getAgentProperties()"); 
		return agtProperties;
	} // getAgentProperties method
	
	
	
	/**
	 * Reads the configured values and opens the Siebel connection manager that every later tree
	 * and generation call depends on. The four required properties are dereferenced without a null
	 * check, while the optional prefix and repository name are checked.
	 */
	public void init() throws ODKException {
		odkUtil.trace(1, 9000, 4, "SiebelOda's init()");

		odkUtil.trace(1, 1000, 4, getVersion());
		
		// Only the first entry of allValues is used for each property.
		String userName = odkUtil.getAgentProperty("UserName").
									allValues[0].toString();
		String password = odkUtil.getAgentProperty("Password").
									allValues[0].toString();
		String cnctionStr = odkUtil.getAgentProperty("SiebelConnectionString").
									allValues[0].toString();
		String languageVersion = odkUtil.getAgentProperty("LanguageVersion").
									allValues[0].toString();
		
		// If no prefix value is set, prefix keeps whatever value it already holds, which is "" at
		// start.
		AgentProperty ap = odkUtil.getAgentProperty("DefaultBOPrefix");
		if(ap.allValues[0] != null)
			this.prefix = ap.allValues[0].toString();
		
		// A missing repository name becomes "", so the analyzers always receive a non-null name.
		ap = odkUtil.getAgentProperty("RepositoryName");
		if(ap.allValues[0] != null)
			this.repositoryName= ap.allValues[0].toString();
		else
			this.repositoryName="";
		
		// Initialise the Siebel connection manager now.
		
		try {
			// Any failure is traced and rethrown as an ODKException carrying the same message, so
			// the framework sees a single exception type.
			conxnMgr = new SiebelConnectionManager(cnctionStr, userName, password, languageVersion);
		} catch(SiebelConnectionManagerException scmex) {			
			odkUtil.trace(0, 1001, 6, 
						  scmex.getMessage().toString());
			throw new ODKException(scmex.getMessage().toString());
		} 
		catch (Exception e){
			odkUtil.trace(0, 1001, 6, 
					  e.getMessage().toString());
			throw new ODKException(e.getMessage().toString());
		}
		
		odkUtil.trace(1, 9001, 4, "SiebelOda's init()");
	} // init method
	
	
	/**
	 * Returns the children of the node whose path is rootNode. Paths are colon-separated, e.g.
	 * "Generate:Business Objects:Account:Business Components". The branch taken depends on the
	 * path's ending, checked in order: empty root, "Convert", "Generate", the object-list folders,
	 * the three component folders, and finally any other path, which is treated as a selected
	 * object and given its single child folder. Analyzer calls are wrapped so that errors surface
	 * as ODKException.
	 */
	public TreeNode[] getTreeNodes(String rootNode) throws ODKException {
		odkUtil.trace(1, 9000, 4, "SiebelOda's getTreeNodes()");

		TreeNode[] tNodes = null;
		String[] business_objects = null;
		String[] bus_Obj_Components = null;
		String[] int_objects = null;
		Vector tnodes = new Vector();
		
		boolean isLeafNode = false;
		boolean isBranchNode = true;
		
		// Both properties are re-read on every expansion, so changes made after init still take
		// effect here.
		AgentProperty wsap = odkUtil.getAgentProperty("FileLocation");
		if(wsap.allValues[0] != null){
			boPath = wsap.allValues[0].toString();
		}
		wsap = odkUtil.getAgentProperty("SiebelVersion");
		if( (wsap.allValues[0] != null) && ((wsap.allValues[0].toString().trim()).length()!=0) ){
			siebelVersion = wsap.allValues[0].toString().trim();
		}else{
			siebelVersion = "7.X"; // Default Siebel version
		}
		
		// A null or blank root gives the two top-level nodes, and "Convert" can only be expanded
		// when a file location is set.
		if (rootNode == null || rootNode.trim().length() == 0) {
			if( (boPath!= null) && (boPath.trim().length() > 0) ) {
				tnodes.addElement(new TreeNode("Convert", "BO Conversion", 
											   false, isBranchNode));
			} else {
				tnodes.addElement(new TreeNode("Convert", "BO Conversion", 
											   false, isLeafNode));
			}
			tnodes.addElement(new TreeNode("Generate","BO/IO/ASI/BS Generation",
										   false,isBranchNode));
			
			tNodes = new TreeNode[2];
			tnodes.copyInto(tNodes);
			
			return tNodes;
		} else if (rootNode != null && rootNode.equals("Convert")) {				
				// Lists the repository files under boPath, and the converter stays in boCnvtr for
				// generateDefs.
				boCnvtr = new SiebelBOConverter(boPath);
				String[] filenames = boCnvtr.getFileNames();
				// With no files, a status message is sent and an empty array is returned instead
				// of failing.
				if(filenames == null || filenames.length <= 0) {
					odkUtil.sendStatusMsg(odkUtil.getMsg(1011, 6), 
								  64L);
					return new TreeNode[0];
				}
				for (int i=0; i<filenames.length; i++) {
					tnodes.addElement(new TreeNode(filenames[i], "Repository File", 
												   		true, isLeafNode));
				}
				tNodes = new TreeNode[tnodes.size()];
				tnodes.copyInto(tNodes);
				return tNodes;
		} // rootNode is "Convert"
		else if (rootNode != null && rootNode.equals("Generate")) {
				// Fixed category folders; their names are the suffixes matched by the following
				// branch.
				tnodes.addElement(new TreeNode("Business Objects", "BO Generation", 
											   false,isBranchNode));
				tnodes.addElement(new TreeNode("Integration Objects", "IO Generation", 
											   false,isBranchNode));
				tnodes.addElement(new TreeNode("Application Services", "ASI Generation", 
											   false,isBranchNode));
				tnodes.addElement(new TreeNode("Business Services", "BS Generation", 
											   false,isBranchNode));
				tNodes = new TreeNode[4];
				tnodes.copyInto(tNodes);
				return tNodes;
		} // rootNode is "Generate"	
		else 
		if (	(rootNode!=null && rootNode.endsWith("Business Objects") ) || 
				(rootNode!=null && rootNode.endsWith("Integration Objects")) ||
				(rootNode!=null && rootNode.endsWith("Application Services")) ||
				(rootNode!=null && rootNode.endsWith("ASI Objects")) ||
				(rootNode!=null && rootNode.endsWith("Business Services"))
		)
		{	
			try{
				
				// analyzer1 is created once, on the first expansion of a path ending in "Business
				// Objects", and that call also resolves repositoryId from repositoryName.
				if (rootNode.endsWith("Business Objects")) {
					if (analyzer1 == null) {
						analyzer1 = new SiebelAppAnalyzer(conxnMgr, rootNode, this.siebelVersion);
						this.repositoryId = analyzer1.getReposId(this.repositoryName);
					}

					// Each business object name becomes a branch node, whose own expansion falls
					// through to the final else branch.
					business_objects = analyzer1.getSiebelBusObjNames(this.repositoryId);
					for (int i=0; i<business_objects.length; i++) {
						tnodes.addElement(new TreeNode(business_objects[i], "Business Object", 
													   true, isBranchNode));
					}
				}

				
				if ((rootNode.endsWith("Integration Objects")) || (rootNode.endsWith("Application Services"))
						|| (rootNode.endsWith("Business Services"))) {
					// Integration objects, application services and business services share
					// analyzer2, which is created by whichever of these three folders is expanded
					// first.
					if (analyzer2 == null) {
						analyzer2 = new SiebelAppAnalyzer(conxnMgr, rootNode, this.siebelVersion);
						this.repositoryId = analyzer2.getReposId(this.repositoryName);
					}

					if(rootNode.endsWith("Integration Objects")) {
						int_objects = analyzer2.getSiebelIntObjNames(this.repositoryId);
						
						for (int i=0; i<int_objects.length; i++) {
							tnodes.addElement(new TreeNode(int_objects[i], 
														   "Integration Object", 
														   true, isBranchNode));
						}
					}
					if(rootNode.endsWith("Application Services")) {
						String[] siebelAppServiceNames = analyzer2.getSiebelAppServiceNames(this.repositoryId);
						for(int i=0;i<siebelAppServiceNames.length;i++){
							tnodes.addElement(new TreeNode(siebelAppServiceNames[i], 
										"Application Service", 
										false, isBranchNode));	
						}	
					}
					
					if(rootNode.endsWith("Business Services")) {
						String[] siebelBusServiceNames = analyzer2.getSiebelBusServiceNames(this.repositoryId);
						for(int i=0;i<siebelBusServiceNames.length;i++){
							// Business services are added as leaves, so they have no further
							// expansion.
							tnodes.addElement(new TreeNode(siebelBusServiceNames[i], 
										"Business Service", 
										true, isLeafNode));	
						}	
					}
				}

				// analyzer2 must already exist here, which holds once the "Application Services"
				// folder has been expanded. Example: "Generate:Application Services:Svc:ASI
				// Objects" drops the text up to the first colon, then up to the next, leaving
				// "Svc:ASI Objects", and the cut at the remaining colon gives the service name
				// "Svc".
				if (rootNode.endsWith("ASI Objects")) {
					// Fetch the ASI integration object, the child node of an application service
					String nodeLabel="Generate:";
					int index=0;
					index = rootNode.indexOf(":");
					nodeLabel = rootNode.substring(index+1).trim();
					index = nodeLabel.indexOf(":");
					String parentName = nodeLabel.substring(index+1).trim();
					int index1 = parentName.indexOf(":", 0);
					parentName = parentName.substring(0, index1).trim();
					
					String siebelAppServObjNames = analyzer2.getSiebelAppServObjNames(parentName, this.repositoryId);
					// A null result from the analyzer means nothing is found; a status message is
					// sent and the tree shows no children.
					if (siebelAppServObjNames == null) {
						odkUtil.sendStatusMsg(odkUtil.getMsg(1014, 1), 
									  64L);
						return new TreeNode[0];
					}
					tnodes.addElement(new TreeNode(siebelAppServObjNames, 
								"ASI Integration Object", 
								true, isBranchNode));	
				}
			}
			catch(SiebelAppAnalyzerException sAppEx){
				odkUtil.trace(0, 1003, 6, 
							  sAppEx.getMessage().toString());
				throw new ODKException(sAppEx.getMessage().toString());
			}

			tNodes = new TreeNode[tnodes.size()];
			tnodes.copyInto(tNodes);
		}
		else if (rootNode != null && rootNode.endsWith("Business Components")) 
		{
			// Same parsing as for ASI objects: "Generate:Business Objects:Account:Business
			// Components" yields "Account". It relies on analyzer1 created by the earlier
			// expansion of "Business Objects".
			String nodeLabel="Generate:";
			int index=0;
			index = rootNode.indexOf(":");
			nodeLabel = rootNode.substring(index+1).trim();
			index = nodeLabel.indexOf(":");
			String parentName = nodeLabel.substring(index+1).trim();
			int index1 = parentName.indexOf(":", 0);
			parentName = parentName.substring(0, index1).trim();
			
			try{
				String[] siebelBusObjComps = 
					analyzer1.getSiebelBusObjComps(parentName, this.repositoryId);
				if (siebelBusObjComps == null) {
					odkUtil.sendStatusMsg(odkUtil.getMsg(1006, 1), 
								  64L);
					return new TreeNode[0];
				}
				for (int j=0; j<siebelBusObjComps.length; j++) {
					tnodes.addElement(new TreeNode(siebelBusObjComps[j], 
												   "Business Component", 
												   isBranchNode, 
												   isLeafNode));
				}
			} catch(SiebelAppAnalyzerException sAppEx){
				odkUtil.trace(0, 1003, 6, 
						 	  sAppEx.getMessage().toString());
				throw new ODKException(sAppEx.getMessage().toString());
			}

			tNodes = new TreeNode[tnodes.size()];
			tnodes.copyInto(tNodes);
		}
		else if (rootNode != null && rootNode.endsWith("Integration Components")) 
		{
			// Get the integration components into the vector to display in the tree
			String nodeLabel="Generate:";
			// Parses the integration object name the same way, e.g. "Generate:Integration
			// Objects:Order:Integration Components" gives "Order", and looks up its components
			// through analyzer2.
			int index=0;
			index = rootNode.indexOf(":");
			nodeLabel = rootNode.substring(index+1).trim();
			index = nodeLabel.indexOf(":");
			String parentName = nodeLabel.substring(index+1).trim();
			int index1 = parentName.indexOf(":", 0);
			parentName = parentName.substring(0, index1).trim();
			
			try{
				bus_Obj_Components = analyzer2.getSiebelIntObjComps(parentName, this.repositoryId);				
				if (bus_Obj_Components == null) {
					odkUtil.sendStatusMsg(odkUtil.getMsg(1006, 1), 
								  64L);
					return new TreeNode[0];
				}				
				for (int j=0; j<bus_Obj_Components.length; j++) {
					tnodes.addElement(new TreeNode(bus_Obj_Components[j], 
												   "Integration Component", 
												   false, isLeafNode));
				}
			} catch(SiebelAppAnalyzerException sAppEx){
				odkUtil.trace(0, 1003, 6, 
						  	  sAppEx.getMessage().toString());
				throw new ODKException(sAppEx.getMessage().toString());
			}

			tNodes = new TreeNode[tnodes.size()];
			tnodes.copyInto(tNodes);
		}
		// Components of an ASI integration object
		else if (rootNode != null && rootNode.endsWith("ASI Components")) 
		{
			// The ASI object name sits two levels deeper, so four prefixes are dropped. Example:
			// "Generate:Application Services:Svc:ASI Objects:Obj:ASI Components" reduces to
			// "Obj:ASI Components" and then to "Obj".
			String nodeLabel="Generate:";
			int index=0;
			index = rootNode.indexOf(":");
			nodeLabel = rootNode.substring(index+1).trim();
			index = nodeLabel.indexOf(":");
			nodeLabel = nodeLabel.substring(index+1).trim();
			index = nodeLabel.indexOf(":");
			nodeLabel = nodeLabel.substring(index+1).trim();
			index = nodeLabel.indexOf(":");
			String parentName = nodeLabel.substring(index+1).trim();
			int index1 = parentName.indexOf(":", 0);
			parentName = parentName.substring(0, index1).trim();
			
			try{
				String[] siebelIntObjComps = 
					analyzer2.getSiebelIntObjComps(parentName, this.repositoryId);				
				if (siebelIntObjComps == null) {
					odkUtil.sendStatusMsg(odkUtil.getMsg(1006, 1), 
								  64L);
					return new TreeNode[0];
				}				
				for (int j=0; j<siebelIntObjComps.length; j++) {
					tnodes.addElement(new TreeNode(siebelIntObjComps[j], 
												   "ASI Integration Component", 
												   false, isLeafNode));
				}
			} catch(SiebelAppAnalyzerException sAppEx){
				odkUtil.trace(0, 1003, 6, 
							  sAppEx.getMessage().toString());
				throw new ODKException(sAppEx.getMessage().toString());
			}

			tNodes = new TreeNode[tnodes.size()];
			tnodes.copyInto(tNodes);
		}
		else {
			// Child folder below a selected object
			tNodes = new TreeNode[1];
			if (rootNode.startsWith("Generate:Business Objects")) {
				tNodes[0] = new TreeNode("Business Components", "Business Component", 
										 false, isBranchNode);
			}
			if (rootNode.startsWith("Generate:Integration Objects")) {
				tNodes[0] = new TreeNode("Integration Components", "Integration Component", 
										 false, isBranchNode);
			}
			if (rootNode.startsWith("Generate:Application Services")) {
				tNodes[0] = new TreeNode("ASI Objects", "ASI Integration Object", 
										 false, isBranchNode);
			}
			if (rootNode.startsWith("Generate:Business Services")) {
				tNodes[0] = new TreeNode("Business Services", "Business Service", 
										 false, isLeafNode);
			}
			// Must stay last: "Generate:Application Services:Svc:ASI Objects:Obj" also matches the
			// Application Services prefix above, and this check replaces that "ASI Objects" node
			// with "ASI Components".
			if (rootNode.indexOf("ASI Objects") >= 0) {
				tNodes[0] = new TreeNode("ASI Components", "ASI Integration Component", 
										 false, isBranchNode);
			}
		}
		odkUtil.trace(1, 9001, 4, "SiebelOda's getTreeNodes()");
		return tNodes;
	} // getTreeNodes method
	
	
	
	/**
	 * Turns the selected tree paths into definitions. "Convert" paths go to the converter built
	 * during tree expansion, and the others are sorted by category and built by one
	 * SiebelBOSpecBuilder. The result lists converted definitions first, then business objects,
	 * integration objects, ASI objects and business services. A category's array stays null unless
	 * at least one path falls into it, which is how the later steps decide what to build.
	 */
	public BusObjDef[] generateDefs(String[] defPaths) throws ODKException {
		odkUtil.trace(1, 9000, 4, "SiebelOda's generateDefs()");
		
		String[] cnvtrSelPaths = null;
		Vector cnvtrSelVect = new Vector();
		
		String[] boSelPaths = null;
		String[] ioSelPaths = null;
		String[] asiSelPaths = null;
		String[] bsSelPaths = null;
		
		Vector boSelVect = new Vector();
		Vector ioSelVect = new Vector();
		Vector asiSelVect = new Vector();
		Vector bsSelVect = new Vector();
		String appServiceExt = "";
		
		BusObjDef convtdDefs[] = null;
		BusObjDef boDefs[]= null;
		BusObjDef ioDefs[] = null;
		BusObjDef asiDefs[] = null;
		BusObjDef bsDefs[]=null;
		
		Vector resultVect = new Vector();
		
		// The per-category arrays are rebuilt after every addition, so after the loop each one
		// holds all the paths of its category.
		for (int i=0; i<defPaths.length; i++) {
			if (defPaths[i].startsWith("Convert")) {
				cnvtrSelVect.add(defPaths[i].trim());
				cnvtrSelPaths = new String[cnvtrSelVect.size()];		
				cnvtrSelVect.copyInto(cnvtrSelPaths);
			} else {
				// Now get the BOs, IOs, ASIs or ASI Objects from the path
				int posBOIO = 0;
				// Everything up to the first colon is dropped, e.g. "Generate:Business
				// Objects:Account" gives "Business Objects:Account", and the category prefix is
				// then removed to leave "Account".
				int posTrisoft = defPaths[i].indexOf(":");
				posBOIO = posTrisoft+1;
				String genName = defPaths[i].substring(posBOIO);
				// Business service paths carry a single name after the category, so they are
				// stored and the rest of the loop is skipped.
				if (genName.startsWith("Business Services") )
				{	
					int index=genName.indexOf(":");
					genName=genName.substring(index+1);
					genName=genName.trim();
					bsSelVect.add(genName);
					bsSelPaths = new String[bsSelVect.size()];
					bsSelVect.copyInto(bsSelPaths);
					continue;
				}
				// Example: "Application Services:Svc:ASI Objects:Obj" stores "Svc" in
				// appServiceExt and continues as "ASI Objects:Obj", which the ASI branch below
				// reduces to "Obj". Only the last service seen is kept, and it is used for every
				// ASI path.
				if (genName.startsWith("Application Services") )
				{
					// The application service name precedes the ASI object path
					int index=genName.indexOf(":");
					genName=genName.substring(index+1);
					appServiceExt = genName.substring(0,genName.indexOf(":"));
					genName = genName.substring(genName.indexOf(":")+1);
				}
 
				if (genName.startsWith("Business Objects")) {
					genName=genName.substring(genName.indexOf(":")+1);
					genName=genName.trim();
					boSelVect.add(genName);
					boSelPaths = new String[boSelVect.size()];
					boSelVect.copyInto(boSelPaths);
				} else if (genName.startsWith("Integration Objects")) {
					genName=genName.substring(genName.indexOf(":")+1);
					genName=genName.trim();
					ioSelVect.add(genName);
					ioSelPaths = new String[ioSelVect.size()];
					ioSelVect.copyInto(ioSelPaths);
				} else if (genName.startsWith("ASI Objects")) {
					genName=genName.substring(genName.indexOf(":")+1);
					genName = genName.trim(); 
					asiSelVect.add(genName);
					asiSelPaths = new String[asiSelVect.size()];
					asiSelVect.copyInto(asiSelPaths);
				}
			}
		} // for loop
		
		// boCnvtr is set only after "Convert" has been expanded in getTreeNodes, which is the only
		// way such paths become selectable.
		if (cnvtrSelPaths != null) { // Do we have some converted objects to be created?
			try {
				convtdDefs = boCnvtr.createConvertedObjectSpecs(cnvtrSelPaths);
			} catch (SiebelBOConverterException e) {
				odkUtil.trace(0, 1007, 7);
				throw new ODKException(odkUtil.getMsg(1007, 7));
			}
	
			// A null result is reported to the user and then treated as a failure of the whole
			// call.
			if(convtdDefs == null) {
					odkUtil.sendStatusMsg(odkUtil.getMsg(1012, 6), 
								      64L);
					odkUtil.sendMsg(odkUtil.getMsg(1010, 7), 
					    			80L);
					throw new ODKException(odkUtil.getMsg(1010, 7));
			}
			if (convtdDefs.length > 0){
				for (int i=0; i<convtdDefs.length; i++){
					resultVect.add(convtdDefs[i]);
				}
			}
		}
		
		
		//Now create BO Specs
		SiebelBOSpecBuilder boSpBdr = null;
		// The builder receives both analyzers and repositoryId, so the folders for the selected
		// categories must have been expanded first.
		if ((boSelPaths != null) || (ioSelPaths != null) || (asiSelPaths != null)||(bsSelPaths != null)) {						
				try { 
					boSpBdr = 
						new SiebelBOSpecBuilder(siebelOdaLabels, repositoryId, analyzer1, analyzer2);
				} catch (SiebelBOSpecBuilderException efaEx) {
					odkUtil.sendMsg(odkUtil.getMsg(1004, 7), 
									80L);
					throw new ODKException(odkUtil.getMsg(1004, 7));
				}

			try {			
				if(boSelPaths != null) {			
					boDefs = boSpBdr.createBusObjSpecs(boSelPaths);
				}
			} catch (SiebelBOSpecBuilderException boSpEx) {			
				odkUtil.sendStatusMsg(odkUtil.getMsg(1007, 6), 
									  64L);	
				odkUtil.sendMsg(odkUtil.getMsg(1010, 7), 
								80L);	
				throw new ODKException(odkUtil.getMsg(1010, 7));						
			}
			
			try {			
				if(ioSelPaths != null) {
					// Integration objects and ASI objects share the same builder method; the two
					// calls differ only in the adapter name passed, which is fixed here and
					// appServiceExt for the ASI call.
					ioDefs = boSpBdr.createIntObjSpecs(ioSelPaths, "EAI Siebel Adapter", false, null, null);
				
				}
			} catch (SiebelBOSpecBuilderException ioSpEx) {			
				odkUtil.sendStatusMsg(odkUtil.getMsg(1007, 6), 
									  64L);	
				odkUtil.sendMsg(odkUtil.getMsg(1010, 7), 
								80L);	
				throw new ODKException(odkUtil.getMsg(1010, 7));						
			}
			
			try {			
				if(asiSelPaths != null) {
					asiDefs = boSpBdr.createIntObjSpecs(asiSelPaths, appServiceExt, false, null, null);
				}
			} catch (SiebelBOSpecBuilderException ioSpEx) {			
				odkUtil.sendStatusMsg(odkUtil.getMsg(1007, 6), 
									  64L);	
				odkUtil.sendMsg(odkUtil.getMsg(1010, 7), 
								80L);	
				throw new ODKException(odkUtil.getMsg(1010, 7));						
			}
			
			try {			
				if(bsSelPaths != null) {
					bsDefs = boSpBdr.createBusServSpecs(bsSelPaths, prefix);
				}
			} catch (SiebelBOSpecBuilderException ioSpEx) {			
				odkUtil.sendStatusMsg(odkUtil.getMsg(1007, 6), 
									  64L);	
				odkUtil.sendMsg(odkUtil.getMsg(1010, 7), 
								80L);	
				throw new ODKException(odkUtil.getMsg(1010, 7));						
			}
			//handling in case of all specs are null 
			if ((boDefs==null) && (ioDefs == null)&& (asiDefs==null) && (bsDefs==null) ){
				odkUtil.sendStatusMsg(odkUtil.getMsg(1007, 6), 
									  64L);	
				odkUtil.sendMsg(odkUtil.getMsg(1010, 7), 
								80L);	
				throw new ODKException(odkUtil.getMsg(1010, 7));						
			}
		
			odkUtil.trace(1, 9001, 4, "SiebelOda's generateDefs()");

			if ((boDefs != null)&&(boDefs.length>0)) {
				for (int i=0;i<boDefs.length;i++){
					resultVect.add(boDefs[i]);
				}
			}
			if ((ioDefs != null)&&(ioDefs.length>0)) {
				for (int i=0;i<ioDefs.length;i++){
					resultVect.add(ioDefs[i]);
				}
			}
	
			if((asiDefs != null)&&(asiDefs.length>0)) {
				for(int i=0;i<asiDefs.length;i++)
					resultVect.add(asiDefs[i]);
			}
			if ((bsDefs != null)&&(bsDefs.length>0)) {
			for (int i=0;i<bsDefs.length;i++){
					resultVect.add(bsDefs[i]);
				}
			}
		}
		// Returns an empty array when nothing is selected, e.g. when defPaths is empty.
		BusObjDef bodefs[] = new BusObjDef[resultVect.size()];
		resultVect.copyInto(bodefs);
		return bodefs;
	} // generateDefs method
	
	
	
	public java.lang.String getVersion() {
		return "4.6.2";
	} // getVersion method
	
	
	
	/**
	 * Releases the Siebel connections if init created them. A release failure is only traced, so
	 * terminate does not throw it.
	 */
	public void terminate() {
		odkUtil.trace(1, 9000, 4, "SiebelOda's terminate()");
					  
		// Cleanup the connections to Siebel
		try {
			if(conxnMgr != null) {
				conxnMgr.releaseAllConnections();
			}
		} catch(SiebelConnectionManagerException scmex) {
			odkUtil.trace(0, 1005, 6, 
						  scmex.getMessage().toString());
		} 
		
		odkUtil.trace(1, 9001, 4, "SiebelOda's terminate()");
	} // terminate method
	
} // class SiebelOda

package com.valredor.oda.sapoda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ODKAgentBase2;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;
import com.valredor.ODKInfrastructure.UnsupportedContentException;
import com.valredor.connectors.sap.codegen.BapiBOHandlerCodeGenerator;
import com.valredor.oda.sapoda.borgen.SAPAleBoGen;
import com.valredor.oda.sapoda.borgen.SAPBapiBoGen;
import com.valredor.oda.sapoda.borgen.SAPDynamicBoGen;
import com.valredor.oda.sapoda.borgen.SAPFormatAttribute;
import com.valredor.oda.sapoda.borgen.SAPHdrBoGen;
import com.valredor.oda.sapoda.borgen.SAPIDocBoGen;
import com.valredor.oda.sapoda.borgen.SAPIDocBoGen3x;
import com.valredor.oda.sapoda.borgen.SAPIDocBoGen40;
import com.valredor.oda.sapoda.exceptions.SAPBoDefBuilderException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Constructs and initializes the BO definitions using the BAPI names selected
 * in the user Interface.
 *
 */

public class SAPBoDefBuilder {
    public final static String copyrights = "Licensed Material - Property of Example Corp. Example Corp. Integration Suite Business Integration Adapters, 5724-D17. (C) Copyright Example Corp. 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static ODKUtility odkUtil = SAPOda.odkUtil;
    private SAPConnectionManager mConnMgr =  null;    
    private BapiBOHandlerCodeGenerator codeGen = null;
    /**
     * Static, so every instance shares the repository of the most recently constructed builder.
     * The default constructor leaves it unset, and the parameter, key and DDIC lookups below use
     * it.
     */
    private static IRepository mRepository = null;
    public final static String NEWLINE = System.getProperty("line.separator");
    
    /**
     * Default constructor.
     */
    public SAPBoDefBuilder(){}
    /**
     * Constructor. Uses the given connection manager to get JCo clients and the
     * repository as needed, like for DDIC and IDocs.
     * 
     * @param - SAPConnectionManager passed from the Custom Connection Manager                
     */
    public SAPBoDefBuilder(SAPConnectionManager connMgr){
    	this.mConnMgr = connMgr;
        // Take up the repository object from the connection manager.
    	mRepository = this.mConnMgr.getRepository();
    }
    /**                
     * 
     * Creates one or more new business object definitions (BODs) to be appended  
     * to the default business object (hierarchy).  
     * 
     * @param - String[] value of each one of the selected business objects from
     * the first page of the SAPOda UI                
     * @param - ODKAgentBase2 the agent used to retrieve the selected client files
     * @param - Vector of all server codes
     * @param - Vector of Dynamic info
     * @return - BusObjDef array         
     */

    public BusObjDef[] createBoDefs(String[] outputInfo, ODKAgentBase2 oda, Vector serverFnVector, Vector dynamicString)
            throws SAPBoDefBuilderException {
        odkUtil.trace(1, 9000, 4, "createBoDefs");
        // Properties array to obtain the BO specific properties from the user for each BO
        AgentProperty[] props = null;     // Holds the properties
        Hashtable functionProps     = null;
        AgentProperty releaseProp   = null;
        AgentProperty prefixProp    = null;
        AgentProperty moduleProp    = null;
        AgentProperty ufnProp       = null;

        // Only ever cleared. Any failed selection is reported on its own and skipped, and the
        // other selections are still generated. One summary message follows at the end.
        boolean atLeastOneBo = true;
        // The array of BODs returned to the agent builder
        BusObjDef[] hier = null;
        // Vector to hold all the BODs for one agent
        Vector busObjects = new Vector();  
        // Retrieving all the selected BAPIs alone for processing
        String[] bapiNames = getBapiNamesFromSelection(outputInfo);
        // All BOR/RFC selections are handled as one batch, because transaction and result-set
        // modes combine them. If the batch throws, busObjects stays the empty vector and no BAPI
        // BO is returned. IDoc and dynamic BOs are then appended after whatever the batch
        // produced.
        if (bapiNames.length != 0)
        {
	        try {
	            busObjects = createBAPIBODefs(bapiNames, serverFnVector);
	        } catch (Exception e) {
	            atLeastOneBo = false;
	        }
        }
        
        // getBapiNamesFromSelection also drops duplicate BAPI selections. So this loop can run
        // even when every selection is BOR or RFC; such entries match no branch below and are
        // passed over.
        if (bapiNames.length < outputInfo.length) {
        	int type = 0;
	        // Looping through the main loop which iterates through each BO selection
	        for(int k = 0; k < outputInfo.length; k++)
	        {
	        	/* If the BO name starts with "IDoc Types" then we need to first find which category it belongs to */
	        	
	            if(outputInfo[k].startsWith("IDoc Types"))
	            {
	                String bapiName = null; // The BO object name as selected from the BO selection tree
	                // The IDoc definition is read from a client file unless a basic or extension type is selected
	                boolean fromFile = true;
	                // 0: unknown type, 1: basic type, 2: extension type
	                type = 0;
	                String release = null;
	
	                // A selection under basic types or "Generate from System" is type 1, and one
	                // under extension types is type 2. Any other IDoc Types entry is read from a
	                // client file (type 0).
	                if((outputInfo[k].indexOf("Basic IDoc Types" + SAPOda.separator + "Search By Name") != -1)||
	                   (outputInfo[k].indexOf("Basic IDoc Types" + SAPOda.separator + "Search By Description") != -1)||
	                   (outputInfo[k].indexOf("Generate from System" + SAPOda.separator + "Search By Name") != -1)||
	                   (outputInfo[k].indexOf("Generate from System" + SAPOda.separator + "Search By Description") != -1))
	                {
	                    type = 1;
	                }
	                else if((outputInfo[k].indexOf("Extension Types" + SAPOda.separator + "Search By Name") != -1)||
	                        (outputInfo[k].indexOf("Extension Types" + SAPOda.separator + "Search By Description") != -1))
	                {
	                    type = 2;
	                }
	                /* Every selection of an IDoc has to contain the IDoc name which when we strip off the other
	                 * stuff will finally entail the BO object name being constructed from it.
	                 */
	                if (type != 0)
	                {
	                    // For a system-generated IDoc, the name is the trimmed last path segment.
	                    // For example, A⟨sep⟩B⟨sep⟩C⟨sep⟩NAME gives NAME.
	                    int lastSeparatorPos = outputInfo[k].lastIndexOf(SAPOda.separator);
	                    bapiName = new String(outputInfo[k].substring(lastSeparatorPos+1).trim());
	                    fromFile = false;
	                    // The four properties are prefix, module, release and field-name choice.
	                    // The file path has no release, so it uses three.
	                    props = new AgentProperty[4];
	                    // The release is only read for system-generated IDocs. The file path
	                    // passes a null release.
	                    release = mConnMgr.getSAPRelease().trim();
	                }
	                else
	                {
	                	// For a client file, the name is everything after the second separator,
	                	// untrimmed. For example, A⟨sep⟩B⟨sep⟩dir⟨sep⟩file gives dir⟨sep⟩file.
	                	int firstPos = outputInfo[k].indexOf(SAPOda.separator);
	                	int secondPos = outputInfo[k].indexOf(SAPOda.separator, firstPos+1);
	                	bapiName = new String(outputInfo[k].substring(secondPos+1));
	                    props = new AgentProperty[3];
	                    
	                }
	                
	                /* A function that contains the objects which classify the BO specific properties  */
	                getObjectSpecificPropertiesIDocs(props, type, release);
	                
	                /* Prompting the user for the BO specific properties */
	                String boName = bapiName;
		        	String operation = odkUtil.getMsg(4003, 5);
		        	try {
		        		odkUtil.getBOSpecificProps(props, boName, operation);
			        	// These indexes follow the layout set by getObjectSpecificPropertiesIDocs:
			        	// 0 prefix, 1 module, then release and field names (type != 0) or field
			        	// names alone.
			        	prefixProp     = (odkUtil.getBOSpecificProperty(props[0].propName));
		                /* The function call that gets the IDoc properties */
			        	moduleProp = (odkUtil.getBOSpecificProperty(props[1].propName));
		                
		                if (type != 0)
		            	{
		                	releaseProp     = (odkUtil.getBOSpecificProperty(props[2].propName));
		                	ufnProp         = (odkUtil.getBOSpecificProperty(props[3].propName));
		            	}
		            	else
		            	{
		            		ufnProp         = (odkUtil.getBOSpecificProperty(props[2].propName));
		            	}
		        	}
		       		
		        	catch (Exception e){
		        		if (type != 0) {
		            		odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
		        		}
		        		else {
		            		odkUtil.trace(0, 4001, 6, bapiName, e.getMessage());
		        		}
		            	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
		                odkUtil.sendMsg(m2, 0L);	    				        		
		                atLeastOneBo = false;
		                // Skips only this selection.
		                continue;
		        	}
                	String prefix = "";
			        if (prefixProp.allValues[0] != null) {
			            prefix = prefixProp.allValues[0].toString().trim();
			        }
		            String module = moduleProp.allValues[0].toString();
		            String ufn    = ufnProp.allValues[0].toString();
		            String rls    = null;
		            if (type != 0)
		            {
		                // A blank release becomes "". Otherwise it is upper-cased.
		                if (releaseProp.allValues[0] == null){
		                    rls = "";
		                }else{
		                    rls = releaseProp.allValues[0].toString().toUpperCase();
		                }
		            }
		            /* For the Extension module, the function name and its props are taken up. */
		            functionProps = new Hashtable();
		            // Function properties are only fetched for the Extension module generated from
		            // the system. Otherwise an empty table is passed.
		            if (module.equalsIgnoreCase("Extension") && fromFile == false){
		                SAPUtilities sapUtil = new SAPUtilities();
		                try {
		                    functionProps = sapUtil.getFunctionProps(bapiName);
		                }catch (Exception e){
		                    atLeastOneBo = false;
		                    continue;
		                }
		            }
	                // The IDoc definition comes from a client file
		            if (fromFile){
		            	byte[] clientDataCtnr;
		            	try {
                            /* This function will retrieve the selected IDoc file */
		            		clientDataCtnr = odkUtil.getClientFile(bapiName, oda);
		            	}
		        		catch(UnsupportedContentException e) {
		    				odkUtil.trace(0, 4001, 6, bapiName, e.getMessage());
		                	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
		                    odkUtil.sendMsg(m2, 0L);	    				        		
		                    atLeastOneBo = false;
		                    continue;
		        		}
		        		catch(IOException e) {
		    				odkUtil.trace(0, 4001, 6, bapiName, e.getMessage());
		                	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
		                    odkUtil.sendMsg(m2, 0L);	    				        		
		                    atLeastOneBo = false;
		                    continue;
		        		}
		                try {
		                	SAPAleBoGen aleBoGen = new SAPAleBoGen();
		                	aleBoGen.generateBO(clientDataCtnr, prefix, busObjects, module, ufn);
		                } catch (Exception e) {
		    				odkUtil.trace(0, 4001, 6, bapiName, e.getMessage());
		                	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
		                    odkUtil.sendMsg(m2, 0L);	    				        		
		                    atLeastOneBo = false;
		                }
		            }
			        // Start with IDOC Types
		            else if(SAPOda.gSapVersion >= 6 && SAPOda.gSapRelease >= 0)
		            {
		                try {            
		                    SAPIDocBoGen idocBoGen = new SAPIDocBoGen(mConnMgr);
		                    idocBoGen.generateBO(bapiName, prefix, rls, busObjects, type, module, functionProps, ufn);
		                }catch(Exception e) {
		    				odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
		                	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
		                    odkUtil.sendMsg(m2, 0L);	    				        		
		                    atLeastOneBo = false;
		                } // end of try catch
		            } // end of else if
		            else if(SAPOda.gSapVersion > 4 || (SAPOda.gSapVersion == 4 && SAPOda.gSapRelease > 0)) {
		                try {            
		                    SAPIDocBoGen idocBoGen = new SAPIDocBoGen(mConnMgr);
		                    idocBoGen.generateBO(bapiName, prefix, rls, busObjects, type,  module, functionProps, ufn);            	
		                }catch(Exception e) {
		    				odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
		                	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
		                    odkUtil.sendMsg(m2, 0L);	    				        		
		                    atLeastOneBo = false;
		                } // end of try catch
		            } // end of else if
		            else if(SAPOda.gSapVersion == 4 && SAPOda.gSapRelease == 0) {
		                try {            
		                    SAPIDocBoGen40 idocBoGen = new SAPIDocBoGen40(mConnMgr);
		                    idocBoGen.generateBO(bapiName, prefix, rls, busObjects, type,  module, functionProps, ufn);            	
		                }catch(Exception e) {
		    				odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
		                	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
		                    odkUtil.sendMsg(m2, 0L);	    				        		
		                    atLeastOneBo = false;
		                } // end of try catch
		            } // end of else if
		            else if(SAPOda.gSapVersion < 4 && SAPOda.gSapRelease >= 0) {
		                try {            
		                    SAPIDocBoGen3x idocBoGen = new SAPIDocBoGen3x(mConnMgr);
		                    idocBoGen.generateBO(bapiName, prefix, rls, busObjects, module, functionProps, ufn);
		                }catch(Exception e) {
		    				odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
		                	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
		                    odkUtil.sendMsg(m2, 0L);	    				        		
		                    atLeastOneBo = false;
		                } // end of try catch
		            } // end of else if
		        } // end of if outputInfo[k] = idoc
	        	/* Dealing with the BOR object "HDR" dynamic creation of Header BO */
	            else if(outputInfo[k].startsWith("Dynamic Definitions" + SAPOda.separator + "HDR")) {
	                int lastSeparatorPos = outputInfo[k].lastIndexOf(SAPOda.separator);
	                String bapiName = new String(outputInfo[k].substring(lastSeparatorPos+1)).trim();
	                Vector hdrVector = new Vector();
	                hdrVector.add(bapiName);
	                props = new AgentProperty[1];
	                getObjectSpecificPropertiesHDR(props);
	                String boName = bapiName;
		        	String operation = odkUtil.getMsg(4003, 5);
		        	try {
		        		odkUtil.getBOSpecificProps(props, boName, operation);
			            prefixProp     = (odkUtil.getBOSpecificProperty(props[0].propName));	
		        	}
		        	catch (Exception e){
		    			odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
		            	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
		                odkUtil.sendMsg(m2, 0L);	    				        		
		                atLeastOneBo = false;
		                continue;
		        	}
                	String prefix = "";
			        if (prefixProp.allValues[0] != null) {
			            prefix = prefixProp.allValues[0].toString().trim();
			        }
	                try {
	                	SAPHdrBoGen hdr = new SAPHdrBoGen(mConnMgr);
	                	hdr.generateBO(bapiName, prefix, busObjects);        	
	                }catch(Exception e) {
	    				odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
	                	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
	                    odkUtil.sendMsg(m2, 0L);	    				        		
	                    atLeastOneBo = false;
	                }
	                
	            } // end of else if Dynamic header generation
            
	            /* Handling the creation of the Dynamic Retrieve and Transaction BOs */
	            else if(outputInfo[k].startsWith("Dynamic Definitions" + SAPOda.separator + "Dynamic Transaction and Retrieve")) {
	                int lastSeparatorPos = outputInfo[k].lastIndexOf(SAPOda.separator);
	                String bapiName = new String(outputInfo[k].substring(lastSeparatorPos+1)).trim();
	                try {
	                	SAPDynamicBoGen dynBoGen = new SAPDynamicBoGen(mConnMgr);
	                	dynBoGen.generateBO(bapiName, busObjects, dynamicString);        	
	                }catch(Exception e) {
	    				odkUtil.trace(0, 4000, 6, bapiName, e.getMessage());
	                	String m2 = odkUtil.getMsg(4005, 5, bapiName, e.getMessage());
	                    odkUtil.sendMsg(m2, 0L);	    				        		
	                    atLeastOneBo = false;
	                }    
	            } // end of else if Dynamic retrieve and txn generation

	        } // end  of k for loop
        } //end of if (bapiNames.length < outputInfo.length)
        	
        /* Any object that fails to generate is detected here */
        if (atLeastOneBo == false){
            odkUtil.trace(0, 4002, 6);
            String msg1 = odkUtil.getMsg(4002, 5);
            odkUtil.sendMsg(msg1, 0L);
        }

        // Creating the array of @BusObjDef to be returned to the Agent Builder
        hier = new BusObjDef[busObjects.size()];
        busObjects.copyInto(hier);
        
        odkUtil.trace(1, 9001, 4, "createBoDefs");
        return hier;
        
      
    }
	    
	    /**
	     * Sets the BO specific properties that need to be obtained from the user through these agent properties for
	     * IDoc selections.
	     * 
	     * @param - AgentProperty[] agent properties to be obtained from the user
	     * @param - int value that represents the IDoc type - basic or extension  
	     * @param - String SAP release value
	     * 
	     */
	    public void getObjectSpecificPropertiesIDocs(AgentProperty[] props, int type, String release)
	    {
	        odkUtil.trace(1,9000,4, "getObjectSpecificPropertiesIDocs");
	        
	        Object[] tempValues = null;
	        // DefaultBOPrefix must have a value, since its first value is read directly.
	        String prefix = odkUtil.getAgentProperty("DefaultBOPrefix").allValues[0].toString();
	        // Prefix of the BOD
	        tempValues = new Object[1];
	        tempValues[0] = prefix;
	        props[0] = new AgentProperty("Prefix", 5,
	            				SAPOda.getMessage("6000"),
	            				false,
	            				false,
	            				"1",
	            				null,
	            				tempValues);
	
	        // Module type
	        tempValues = new Object[2];
	        tempValues[0] = new String("ALE");
	        tempValues[1] = new String("Extension");
	        Object[] defaultTypeValue = new Object[1];
	        defaultTypeValue[0] = new String("ALE");
	
	        // The choices are ALE and Extension, with ALE as default. Extension is later matched
	        // case-insensitively.
	        props[1] = new AgentProperty("Module", 5,
	            				SAPOda.getMessage("6003"),
	            				true,
	            				true,
	            				"1",
	            				tempValues,
	            				defaultTypeValue);

	        // Powering the Yes and No for the UFN
	        tempValues = new Object[2];
	        tempValues[0] = new String("Yes");
	        tempValues[1] = new String("No");
	        Object[] defaultVer = new Object[1];
	        defaultVer[0] = new String("No");

	        // props must hold 4 entries when type != 0 and 3 otherwise. createBoDefs reads them
	        // back by index.
	        if (type != 0)
	        {
		        // release number
		        Object[] releaseValue = new Object[1];
		        // Prefilled with the connected system's release. The user may change or clear it.
		        releaseValue[0] = release;
		
		        props[2] = new AgentProperty("Release", 5,
		            				SAPOda.getMessage("6004"), 
		            				false, 
		            				false, 
		            				"1",
		            				null, 
		            				releaseValue);
	
		        // User Friendly Names
		        props[3] = new AgentProperty("UseFieldName", 5, 
		            				SAPOda.getMessage("6010"), 	
		            				true,
		            				true,
		            				"1",
		            				tempValues, 
		            				defaultVer);
	        }
	        else {
		        // User Friendly Names
		        props[2] = new AgentProperty("UseFieldName", 5, 
		            				SAPOda.getMessage("6010"), 	
		            				true,
		            				true,
		            				"1",
		            				tempValues, 
		            				defaultVer);
	        }
	        
	        odkUtil.trace(1,9001,4, "getObjectSpecificPropertiesIDocs");
	    }
	    
	    /**
	     * Sets the BO specific properties that need to be obtained from the user through these agent properties 
	     * for BAPI selections.
	     * 
	     * @param - AgentProperty[] agent properties to be obtained from the user     
	     * @param - boolean true if the BAPIs form a transaction
	     */
	    public void getObjectSpecificPropertiesBOR(AgentProperty[] props, boolean txnFlag) {	    	
	    	odkUtil.trace(1, 9022, 4);

	    	boolean isNewTransaction = true;
	    	int position = 0;
	        // Default prefix
	        String prefix = odkUtil.getAgentProperty("DefaultBOPrefix").allValues[0].toString();
	        Object[] allPrefixValues = new Object[1];
	        allPrefixValues[0] = prefix;

	        // Verb
	        Object[] allDefaultVerbs = new Object[1];
	        allDefaultVerbs[0] = new String("Create");

	        // Server Function Support 
	        Object[] optionValues = new Object[2];
	        optionValues[0] = new String("Yes");
	        optionValues[1] = new String("No");

	        Object[] userFriendlyNames = new Object[2];
	        userFriendlyNames[0] = new String("Yes");
	        userFriendlyNames[1] = new String("No");

	        Object[] userFriendlyDefault = new Object[1];
	        userFriendlyDefault[0] = new String("No"); 
	        // Setting the agent properties aka props array. 
	        props[0] = new AgentProperty("Prefix", 
	            				5,
	            				SAPOda.getMessage("6000"),
	            				false, // selectable
	            				false, // multi-value
	            				"1",
	            				null, 
	            				allPrefixValues);
	        
	        // Layout: 0 prefix, 1 verb (or ResultSet name), 2 transaction name or server support,
	        // 3 field names. In ResultSet mode, index 2 is not set.
	        props[1] = new AgentProperty("Verb", 	5,
	            							  	  SAPOda.getMessage("6001"),
	            							  	  true, 
	            							  	  false,
	            							  	  "1",
	            							  	  null, 
	            							  	  allDefaultVerbs);

	        // Transaction mode takes precedence over the ResultSet setting.
	        if (txnFlag == true) {
	        	// A single empty slot, so the name has no default.
	        	Object[] fakeValues = new Object[1];
	        	props[2] = new AgentProperty("Transaction Name", 5,
											            			SAPOda.getMessage("6011"),
											            			true,
											            			true,
											            			"1",
											            			fakeValues, 
											            			null);
        
	        } else if (odkUtil.getAgentProperty("ResultSet").allValues[0].toString().compareToIgnoreCase("true") == 0) {
	        	Object[] fakeValues = new Object[1];
	        	// The ResultSet name takes the place of the verb
	        	props[1] = new AgentProperty("ResultSet Name", 5,
										            			SAPOda.getMessage("6013"),
										            			true,
										            			true,
										            			"1",
										            			fakeValues, 
										            			null);
	        } else {
	        	Object[] defaultServerValue = new Object[1];
		        defaultServerValue[0] = new String("No");
	        	props[2] = new AgentProperty("Server Support",				 	
					            					  5,
					            					  SAPOda.getMessage("6002"), // Server function support
					            					  true, 
					            					  true,
					            					  "1",
					            					  optionValues, 
					            					  defaultServerValue);
	        }	        
	        // User Friendly Names, always needed
	        props[3] = new AgentProperty("UseFieldName", 5, 
		            				SAPOda.getMessage("6010"),    // User friendly names
		            				true,
		            				true,
		            				"1",
		            				userFriendlyNames, 
		            				userFriendlyDefault);
	        
	    	odkUtil.trace(1, 9023, 4);
	    }
	    
	    /**
	     * Sets the BO specific properties for the basic verb for the formation of the HDR BO
	     * 
	     * @param - AgentProperty[] agent properties to be obtained from the user     
	     */
	    public void getObjectSpecificPropertiesHDR(AgentProperty[] props)
	    {
	        odkUtil.trace(1,9000,4, "getObjectSpecificPropertiesHDR");
	        Object[] tempValues = null;
	        int size = 1;
	        int count = 0;
	        // Default prefix
	        String prefix = odkUtil.getAgentProperty("DefaultBOPrefix").allValues[0].toString();
	        tempValues = new Object[size];
	        tempValues[count++] = prefix;

	        // count is 1 here, so this is props[0].
	        props[count - 1] = new AgentProperty("Prefix", 5,
	            				SAPOda.getMessage("6000"),
	            				false,
	            				false,
	            				"1",
	            				null, 
	            				tempValues);
	
	        odkUtil.trace(1,9001,4, "getObjectSpecificPropertiesHDR");
	    }
	    
	    /**
	     * Sets the BO specific parameters and their associated properties which are obtained from the user. 
	     * 
	     * @param - Vector of AgentProperty agent properties to be obtained from the user     
	     * @param - name of the function
	     * @param - mandatory parameters in the function
	     * @param - optional parameters in the function

	     */
	    public boolean getObjectSpecificPropertiesBORParams(Vector props, String fnctionName, 
	    												    String mandatParams, String optionalParams) 
                                                     throws Exception
	    {
	        odkUtil.trace(1,9000,4, "getObjectSpecificPropertiesBORParams");
	        boolean optionPresent = false;        
	        Object[] tempValues = null;
	        int position = 0;
	        // Getting the IFunctionTemplate for the selected function
	        IFunctionTemplate fn = null;
	        try {
	            // Function names are upper-cased for the repository lookup. Any lookup error,
	            // including not found, is rethrown as message 4200.
	            fn = mRepository.getFunctionTemplate(fnctionName.toUpperCase());
	            if(fn == null) {
	                throw new Exception(odkUtil.getMsg(4200,6,
	                                    fnctionName,"getObjectSpecificPropertiesBORParams"));
	            }
	        } catch (Exception e){
	            throw new Exception(odkUtil.getMsg(4200,6,
	                fnctionName,"getObjectSpecificPropertiesBORParams"));
	
	        }
	        
	        // A function with no import, export or table list cannot build a BO.
	        if ((fn.getImportParameterList() == null) && (fn.getExportParameterList() == null) && 
	            (fn.getTableParameterList() == null)){
	                throw new Exception(odkUtil.getMsg(4201,6,fnctionName));
	        }
	
	        /** 
	         * A user has the option of seeing the options for the mandatory parameters or can continue by selecting
	         * all of the mandatory parameters by default
	         */
	        Object[]defaultValue = new Object[2];
	        defaultValue[0] = new String("Yes");
	        Object[] params = null;
	
	        // Import parameters
	        if(fn.getImportParameterList() != null)
	        {
	            String name = null;
	            boolean canBeSelected = true;
	
	            for(int i = 0; i < fn.getImportParameterList().getFieldCount(); i++)
	            {
	                name = fn.getImportParameterList().getName(i);
	                canBeSelected    = true;
	                String label     = "(Imp)";
	                params    = defaultValue;
	                if(fn.getImportParameterList().isStructure(i)){
	                    label = "(Structure)" + label;
	                }else{
	                    label = "(Field)" + label;
	                }
	
	                if(fn.getImportParameterList().isOptional(i)){
	                    // Code for situations where only mandatory parameters are to be included
	                    if (mandatParams != null && optionalParams != null){
	                        // mandatParams and optionalParams are the query and result keys built
	                        // by getKeyFromParams. They are non-null only in result-set mode. An
	                        // optional import whose name ends one of them is kept mandatory. For
	                        // example, the key "F1.MAXROWS" forces the optional import MAXROWS.
	                        if(mandatParams.endsWith(name) || optionalParams.endsWith(name)){
	                            canBeSelected = true;
	                            params = defaultValue;                    
	                        }
	                        else{
	                            label = label + "(Opt)";		
	                            params = new Object[2];
	                            params[0] = new String("Yes");
	                            params[1] = new String("No");
	                            canBeSelected = false;
	                        }
	                    }
	                    else{
	                        label = label + "(Opt)";		
	                        params = new Object[2];
	                        params[0] = new String("Yes");
	                        params[1] = new String("No");
	                        canBeSelected = false;
	                    }
	
	                    // Set for any optional import, even one forced in by a key, so the caller
	                    // still asks.
	                    optionPresent = true;
	                }
	
	                label = label + " " + fn.getImportParameterList().getDescription(i);
	
	                Object[] singleValueDefault = new Object[1];
	                singleValueDefault[0] = new String("Yes");	
	                props.add(new AgentProperty(name, 5,true,false,
	                		canBeSelected,label,true,"1",params,singleValueDefault));
	            }
	        }
	
	        if(fn.getExportParameterList() != null)
	        {
	            String name = null;
	            boolean canBeSelected = true;
	
	            for(int i = 0; i < fn.getExportParameterList().getFieldCount(); i++)
	            {
	                // The trailing space makes the property name differ from an import parameter
	                // that has the same name.
	                name = fn.getExportParameterList().getName(i) + " ";
	                canBeSelected = true;
	                String label     = "(Exp)";
	                params    = defaultValue;
	
	                if(fn.getExportParameterList().isStructure(i)){
	                    label = "(Structure)" + label;
	                }else{
	                    label = "(Field)" + label;
	                }
	
	                // Optional exports always offer Yes or No, without any key check.
	                if(fn.getExportParameterList().isOptional(i))
	                {	
	                    params = new Object[2];
	                    params[0] = new String("Yes");
	                    params[1] = new String("No");
	                    label = label + "(Opt)";		
	                    canBeSelected = false;
	                    optionPresent = true;
	                }
	                label = label + " " + fn.getExportParameterList().getDescription(i);
	                Object[] singleValueDefault = new Object[1];
	                singleValueDefault[0] = new String("Yes");	
	                props.add(new AgentProperty(name, 5,true,false,
		            		   canBeSelected,label,true,"1",params,singleValueDefault));
	            }
	        }
	
	        if(fn.getTableParameterList() != null)
	        {
	            String name = null;
	            boolean canBeSelected = true;
	
	            for(int i = 0; i < fn.getTableParameterList().getFieldCount(); i++)
	            {
	                name = fn.getTableParameterList().getName(i);
	                String label = "(Table)(Imp/Exp)";
	                canBeSelected    = true;
	                params = defaultValue;
	
	                if(fn.getTableParameterList().isOptional(i))
	                {
	                    String tabname = fn.getTableParameterList().getTabName(i).trim();
	                    // The Optional and Mandatory lists are only checked when both are given.
	                    if (mandatParams != null && optionalParams != null)
	                    {
	                        // Tables are matched on their DDIC tab name anywhere after position 0
	                        // of a key. For example, "F1.T.FIELD" matches tab name T. An unmatched
	                        // optional table here stays selectable, unlike an unmatched optional
	                        // import.
	                        if(mandatParams.indexOf(tabname) > 0 || optionalParams.indexOf(tabname) > 0)
	                        {
	                            canBeSelected = true;
	                            params = defaultValue;                    
	                        }
	                        else{
	                            params = new Object[2];
	                            params[0] = new String("Yes");
	                            params[1] = new String("No");
	                            label = label + "(Opt)";		
	                            canBeSelected = true;
	                        }
	                    }
	                    else {
	                        params = new Object[2];
	                        params[0] = new String("Yes");
	                        params[1] = new String("No");
	                        label = label + "(Opt)";		
	                        canBeSelected = false;
	                    }
	
	                    optionPresent = true;
	                }
	
	                label = label + " " + fn.getTableParameterList().getDescription(i);
	                Object[] singleValueDefault = new Object[1];
	                singleValueDefault[0] = new String("Yes");	
	                props.add(new AgentProperty(name, 5,true,false,
	            		   canBeSelected,label,true,"1",params,singleValueDefault));
	            }
	
	            tempValues = null;
	        }
	
	        odkUtil.trace(1,9001,4, "getObjectSpecificPropertiesBORParams");
	        return optionPresent;
	    }

	    /**
	     * Gets the BAPI names from the selections made by the user. 
	     * 
	     * @param - all the selections made by the user     
	     */
	    public String[] getBapiNamesFromSelection(String[] outputInfo) throws SAPBoDefBuilderException
	    {
	        odkUtil.trace(1,9000,4, "getBapiNamesFromSelection");
	        Vector outputVector = new Vector();
	        boolean bapiAlreadyExists = false;
	        int lastSeparatorPos = 0;
	        String temp = null;
	        String temp2 = null;
	        String temp3 = null;
	        int j = 0;
	        for (int i = 0; i < outputInfo.length; i++)
	        {
	            bapiAlreadyExists = false;
	            // Only BOR and RFC selections are BAPIs here.
	            if (outputInfo[i].startsWith("BOR") || outputInfo[i].startsWith("RFC"))
	            {
	                // For avoiding duplicate BAPI selections, the short names are compared
	                if (j != 0)
	                {
	                    // The same function reached through two paths is kept once, first
	                    // occurrence first. For example, BOR⟨sep⟩A⟨sep⟩F and RFC⟨sep⟩B⟨sep⟩F keep
	                    // only the first.
	                    lastSeparatorPos = outputInfo[i].lastIndexOf(SAPOda.separator);
	                    temp = outputInfo[i].substring(lastSeparatorPos+1);
	                    for (int k = 0; k < outputVector.size(); k++)
	                    {
	                        temp2 = outputVector.get(k).toString();
	                        temp3 = temp2.substring(temp2.lastIndexOf(SAPOda.separator) + 1);                        
	                        if(temp.compareTo(temp3) == 0){
	                            bapiAlreadyExists = true;
	                            break;
	                        }                    
	                    }
	                }	
	                if (!bapiAlreadyExists)
	                {
	                    outputVector.add(outputInfo[i]);   // Each selected BAPI is being added
	                    j ++;
	                }
	            }
	        }
	        String[]outputInfo1 = new String[outputVector.size()];
	        outputVector.copyInto(outputInfo1);
	        odkUtil.trace(1,9001,4, "getBapiNamesFromSelection");
	        return outputInfo1;
	    }

	    /**
	     * This is called at the start of the process of BAPI BO creation. It will populate the user input
	     * from the UI and then creates the various Business objects and finally constructs them as an array of
	     * BODs and further sends in the BAPI info for server code creation.
	     * 
	     * @param - String[] - the names of the selected BAPIs
	     * @param - Vector - the vector of BAPI strings that have to be returned to the agent builder class for server code generation
	     * @return - Vector - returns the BOD's for the BAPIs
	     */
	    public Vector createBAPIBODefs(String[] bapiNames, Vector serverFnVector) throws SAPBoDefBuilderException
	    {
	        odkUtil.trace(1,9002,4);

	        boolean success = true;
	        Vector busObjects = new Vector();
	        String[] bapiName = null;
	        String prefix = "";
	        String verb = null;
	        AgentProperty[] props = new AgentProperty[4];
	        AgentProperty tempProp = null;
	        AgentProperty prefixProp = null;
	        AgentProperty methodNameProp = null;
	        AgentProperty verbProp = null;
	        AgentProperty userFriendlyProp = null;
	        boolean txnMode = false;
	        boolean query = false;
	        String transName = null;
	        String serverSupport = null;
	        Vector outputVector = new Vector();
	        String queryName = null;
	        String resultName = null;

	        // Is this a query?
			// Fetches the value for the RFC Query mode property in the agent properties more like a global setting for query enabled
	        if (odkUtil.getAgentProperty("ResultSet").allValues[0].toString().compareToIgnoreCase("true") == 0) {
	        	query = true;
	        }

	        // If only one BAPI is selected in query mode then throw a warning
	        if (bapiNames.length == 1 && query == true) {
	            // The Query and Result functions have to be selected in pairs
	            String s1 = odkUtil.getMsg(4254,5);
	            odkUtil.sendMsg(s1, 0L);
	            
	            return busObjects;
	        }

	        // If more than one BAPI is selected, and no "resultSet" has been selected then an option to put all the BAPIs into a transaction
	        if (bapiNames.length > 1)
	        {
	            // Ask if they want a transaction with these BAPIs
	            if (query == false){
		            // put up message dialog asking if user wants to put BAPIs into transaction
		            String s1 = odkUtil.getMsg(4245,5);
		            int reply = odkUtil.sendMsg(s1, 4L);
		            // A reply of 6 turns on transaction mode. Any other reply keeps one BO per
		            // BAPI.
		            if (reply == 6) {
		            	txnMode = true;
		            }
	            }

	            // If the query mode is on then no more than 2 selections are allowed, else throw a warning
	            else if (bapiNames.length > 2)
	            {
	                // The Query and Result functions have to be selected in pairs
	                String s1 = odkUtil.getMsg(4250,5);
	                odkUtil.sendMsg(s1, 0L);

	                return busObjects;
	            }

	            try {
	                if (txnMode== true || query == true) {
	                    props = new AgentProperty[4];
	                    // Get the BO specific properties
	                    getObjectSpecificPropertiesBOR(props,txnMode);
	                    String param = txnMode ? "Transaction" : "ResultSet" ;
	                    String m = odkUtil.getMsg(4003,5);
	                    odkUtil.getBOSpecificProps(props,param,m);
	                    prefixProp = (odkUtil.getBOSpecificProperty(props[0].propName));

	                    if (prefixProp.allValues[0] != null){
	                        prefix = prefixProp.allValues[0].toString().trim();
	                    }

	                    if (txnMode){
	                    	methodNameProp = (odkUtil.getBOSpecificProperty(props[2].propName));
	                        verbProp = (odkUtil.getBOSpecificProperty(props[1].propName));
	                    }
	                    else{
	                        methodNameProp = (odkUtil.getBOSpecificProperty(props[1].propName));
	                    }
	                    userFriendlyProp  = (odkUtil.getBOSpecificProperty(props[3].propName));

	                    String methodName         = null;
	                    if (prefixProp.allValues[0] != null){
	                        // For example, prefix "Sap" and name "MyTxn" give "Sapmytxn" before
	                        // formatting.
	                        methodName = prefix + methodNameProp.allValues[0].toString().trim().toLowerCase();    // The BO name
	                    }else{
	                    	methodName = methodNameProp.allValues[0].toString().trim().toLowerCase();
	                    }

	                    methodName = prepareTLOName(methodName);
	                    // Server support property
	                    Object[]deflt = new Object[1];
	                    deflt[0] = new String("No");
	                    // The only valid value here is "No", so serverSupport is always "No" in
	                    // transaction or result-set mode. No server code is generated for those
	                    // BAPIs.
	                    tempProp = new AgentProperty("Server Support", 5,
	                        SAPOda.getMessage("6002"),true,false,"1",deflt,null);
	                    serverSupport = tempProp.allValidValues[0].toString().trim();
	                    // If this is a transaction, we need to know the order in which to execute the BAPIs
	                    if (txnMode)
	                    {
	                        // Semicolon-separated execution order, for example "F1;F2;COMMIT".
	                        transName = getVerbASI4Txn(bapiNames, methodName);
	                    }
	                    else
	                    {
	                        String m1 = userFriendlyProp.allValues[0].toString();
	                        // The user selects which of the pair is the query
	                        outputVector = getQueryResultPair(bapiNames, methodName);
	                        // To replace the original BAPI Names
	                        bapiNames = new String[2];
	                        bapiNames[0] = outputVector.get(0).toString().trim();
	                        bapiNames[1] = outputVector.get(1).toString().trim();
	                        // Getting both the key values for the BAPIs
	                        queryName = getKeyFromParams(outputVector.get(0).toString().trim(),0);
	                        String s1 = odkUtil.getMsg(4255,5,queryName);
	                        odkUtil.sendMsg(s1, 0L);

	                        resultName = getKeyFromParams(outputVector.get(1).toString().trim(),1);
	                        String s2 = odkUtil.getMsg(4256,5,resultName);
	                        odkUtil.sendMsg(s2, 0L);
	                    }
	                }
	            } catch (Exception e) {
	                odkUtil.sendMsg(e.getMessage(), 0L);
	                return busObjects;
	            }
	        }

	        /* Setting the agent properties for each of the selected BAPIs and there by 
	         * forming the individual BODs.
	         */
	        
	        for (int s = 0; s < bapiNames.length; s++) {
	            // A null entry ends the list.
	            if (bapiNames[s] == null) {
	                break;
	            }

	            // If this is a transaction, then we need to make sure this BAPI is a part of it
	            if (txnMode)
	            {
	                // In transaction mode, only BAPIs the user placed in the order are built. Each
	                // must appear as "NAME;" or at the end of transName. With "F1;COMMIT", F1 is
	                // built and F2 is skipped.
	                String temp = bapiNames[s].substring(bapiNames[s].lastIndexOf(SAPOda.separator) + 1);
	                if (transName.indexOf(temp + ";") == -1 && transName.endsWith(temp) != true) {
	                    continue;
	                }
	            }

	            int lastSeparatorPos = bapiNames[s].lastIndexOf(SAPOda.separator);
	            String tempName = new String(bapiNames[s].substring(lastSeparatorPos+1)).trim();

	            try {
	            	// the second part of this if would be executed when call is neither a transaction nor a query
	                if (txnMode == true || query == true) {
	                }
	                else{
	                	// if it is neither a txn or query then get the properties for this BAPI
			        	String param = tempName;
			        	String m = odkUtil.getMsg(4003,5);
	                    props = new AgentProperty[4];
		                getObjectSpecificPropertiesBOR(props,txnMode);
	                	odkUtil.getBOSpecificProps(props,param,m);
	                    serverSupport = (odkUtil.getBOSpecificProperty(props[2].propName)).allValues[0].toString();
	                    prefixProp = (odkUtil.getBOSpecificProperty(props[0].propName));
	                    verbProp = (odkUtil.getBOSpecificProperty(props[1].propName));
	                    userFriendlyProp  = (odkUtil.getBOSpecificProperty(props[3].propName));
	                }
	            } catch (Exception e) {
	    			odkUtil.trace(0, 4000, 6, tempName, e.getMessage());
	            	String m2 = odkUtil.getMsg(4005,5,tempName,e.getMessage());
	                odkUtil.sendMsg(m2, 0L);	    				        		
	                success = false;
	                continue;
	            }

	            // prefix carries over between iterations, so a BAPI whose prefix value is null
	            // reuses the last one set.
	            if(prefixProp.allValues[0] != null){
	                prefix = prefixProp.allValues[0].toString().trim();
	            }

	            // In result-set mode no verb is asked, so verb stays null.
	            if (query == false){
	            	verb = verbProp.allValues[0].toString();
	            }

	            
	            String userFriendly = userFriendlyProp.allValues[0].toString();
	            Vector table = new Vector();
	            
	            boolean optionPresent = false;
		        try {
		        	// queryName and resultName are null outside result-set mode, which turns off
		        	// the key matching in getObjectSpecificPropertiesBORParams.
		        	optionPresent = getObjectSpecificPropertiesBORParams(table,tempName,queryName, resultName);
	            } catch (Exception e) {
	    			odkUtil.trace(0, 4000, 6, tempName, e.getMessage());
	            	String m2 = odkUtil.getMsg(4005,5,tempName,e.getMessage());
	                odkUtil.sendMsg(m2, 0L);	    				        		
	                success = false;
	                continue;
	            }
	            // When the user declines, generateBO gets optionPresent false and every parameter
	            // is used. props then still holds the BO-level properties, not the parameter list.
	            if (optionPresent) {
		        	String m = odkUtil.getMsg(4004,5,tempName);
		    		int answer = odkUtil.sendMsg(m, 4L);

	                if(answer == 6){
	                    props = new AgentProperty[table.size()];
	                    table.copyInto(props);
				        	String param = tempName;
				        	String operation = odkUtil.getMsg(4003,5);
					        try {
					        	odkUtil.getBOSpecificProps(props, param, operation);
					        } catch (Exception e) {
					            odkUtil.trace(0, 4000, 6, tempName, e.getMessage());
					            String m2 = odkUtil.getMsg(4005,5,tempName,e.getMessage());
					            odkUtil.sendMsg(m2, 0L);
					            success = false;
					            continue;
					        }
	                }
	                else{
	                    optionPresent = false;    // None of the params will be used
	                }
	            }

	            try {
	                // 0: plain BAPI, 1: transaction, 2: result set
	                int bodType = 0;
	                if (txnMode) {
	                    bodType = 1;
	                }
	                if (query) {
	                    bodType = 2;
	                }

	            	// Bapi BO generator object created here
	                SAPBapiBoGen bapiGen;
	                bapiGen = new SAPBapiBoGen(mConnMgr);
	                bapiGen.generateBO(tempName, verb, prefix, busObjects, optionPresent, props, serverSupport, userFriendly, queryName, resultName, bodType);
	                
	                // Now if the server function option was selected then we need to generate the BAPI code
	                BapiBOHandlerCodeGenerator bapi = new BapiBOHandlerCodeGenerator(mConnMgr);
	                if (serverSupport.equalsIgnoreCase("Yes")){
	                	bapi.generateBapiServerCode(tempName, verb, serverFnVector);
	                }
	            }catch(Exception e) {
	    			odkUtil.trace(0, 4000, 6, tempName, e.getMessage());
	            	String m2 = odkUtil.getMsg(4005,5,tempName,e.getMessage());
	                odkUtil.sendMsg(m2, 0L);	    				        		
	                success = false;
	            }
	        } // end basic for loop

	        if(!success){
	            odkUtil.trace(0, 4002, 6);
	            String msg1 = odkUtil.getMsg(4002,5);
	            odkUtil.sendMsg(msg1, 0L);
	        }

	        // Creating the array of the generated BODs
	        BusObjDef[] hier = new BusObjDef[busObjects.size()];
	        busObjects.copyInto(hier);

	        // If this is a transaction, create the transaction business object
	        if (txnMode)
	        {
		        try {
		            // The wrapper takes prefix plus the raw entered name, not the lower-cased,
		            // formatted methodName that was only used for prompt captions.
		            busObjects = this.generateBAPITxnWrapperTLO(hier, prefix + methodNameProp.allValues[0].toString().trim(),
		                bapiNames, verb, transName);
		        } catch (ODKException e) {
		            // Rethrown, so in createBoDefs the whole BAPI batch is dropped.
		            throw new SAPBoDefBuilderException(odkUtil.getMsg(1004,6,e.getMessage()));
		        }
	        }

	        if (query)
	        {
	            try {
	                bapiName = new String[2];
	                bapiName[0] = outputVector.get(0).toString().trim();
	                bapiName[1] = outputVector.get(1).toString().trim();
	                busObjects = this.generateBAPIRSWrapperTLO(prefix , hier, methodNameProp.allValues[0].toString().trim(), bapiName);
	            } catch (ODKException e) {
	                throw new SAPBoDefBuilderException(odkUtil.getMsg(1004,6,e.getMessage()));
	            }
	        }

	        odkUtil.trace(1,9003,4);

	        return busObjects;
	    }
	
	    /**
	     *  Function transaction verb asi generation
	     * 
	     * @param all the selected BAPIs
	     * @param TLO : BO name
	     * @throws Exception
	     * @return String with transaction information
	         
	     */
	    public String getVerbASI4Txn(String [] bapiNames, String TLO) throws Exception{
	    	
	    	odkUtil.trace(1,9004,4);
	    	
	        String ret = null;
	        String temp = null;
	        AgentProperty prop2[] = null;
	        AgentProperty tempProp = null;

	        String tempString = "COMMIT";
	        // The choices are the n short names, then "COMMIT", then an empty entry for an unused
	        // position. For n = 2 they are F1, F2, COMMIT and "", offered over 1 + 2n = 5
	        // positions.
	        Object[] objArray1 = new Object[bapiNames.length + 2];
	        Object[] objArrayDefault = new Object[bapiNames.length];
	        for (int i = 0; i < bapiNames.length; i++)
	        {
	            if (bapiNames[i] == null)
	              {
	                break;
	            }
	            temp = bapiNames[i].substring(bapiNames[i].lastIndexOf(SAPOda.separator) + 1);
	            objArrayDefault[i] = temp;
	            objArray1[i] = temp;
	        }
	        objArray1[bapiNames.length] = tempString;
	        objArray1[bapiNames.length + 1] = "";
	        prop2 = new AgentProperty[1 + (bapiNames.length * 2)];
	        for (int i = 0; i < 1 + (bapiNames.length * 2); i++)
	        {
	            if (i == 0)
	            {
	                prop2[0] = new AgentProperty("Position " + (i + 1), 5,
	                    SAPOda.getMessage("6012"),true,true,"1",objArrayDefault,objArrayDefault);
	            }
	            else
	            {
	                prop2[i] = new AgentProperty("Position " + (i + 1), 5,
	                    SAPOda.getMessage("6012"),false,true,"1", objArray1,null);
	            }
	        }

			String param = "BAPITransaction - " + TLO;
			String operation = odkUtil.getMsg(4246,5,TLO);

	        try {
	            boolean result = true;
	            // The order prompt repeats while validateTxnAgentProps reports the same entry
	            // twice in a row. Message 4247 is shown each time.
	            do {
			        	odkUtil.getBOSpecificProps(prop2, param, operation);
	                result = validateTxnAgentProps(prop2);
	                if(result == true){
			            String msg1 = odkUtil.getMsg(4247,5);
			            odkUtil.sendMsg(msg1, 0L);
	                }
	            }
	            while(result == true);

	            for(int i=0; i<prop2.length; i++)
	            {
	                tempProp = odkUtil.getBOSpecificProperty(prop2[i].propName);

	                if (i == 0)
	                {
	                    ret = tempProp.allValues[0].toString().trim();
	                }
	                else if(tempProp.allValues[0] != null && tempProp.allValues[0].toString().trim().length() != 0)
	                {
	                    // Empty positions are skipped and the rest are joined with ";". For
	                    // example, positions F1, F2, COMMIT, "", "" give "F1;F2;COMMIT". An
	                    // exception is reported and then rethrown.
	                    ret = ret + ";" + tempProp.allValues[0].toString().trim();
	                }
	            }
	        } catch (Exception e) {
	    		odkUtil.trace(0, 4000, 6, param, e.getMessage());
	        	String m2 = odkUtil.getMsg(4005,5,param,e.getMessage());
	            odkUtil.sendMsg(m2, 0L);	    				        		
	            throw e;
	        }

	        odkUtil.trace(1,9005,4);
	        
	        return ret;
	    }
	    
	    /**
	     *  Validates selected list of BAPI transaction
	     * 
	     * @param AgentProperty's: All Agent property
	     * @return ret : true, if the same BAPI has been selected twice in a row.
	     * @throws ODKException
	     */
	    public boolean validateTxnAgentProps(AgentProperty[] prop) throws ODKException{
	    	
	    	odkUtil.trace(1,9006,4);
	  
	        boolean ret = false;
	        String bapiTemp = null;
	        String bapiList = null;
	        AgentProperty tempProp = null;

	        for(int j=0; j < prop.length; j++)
	        {
	            tempProp = odkUtil.getBOSpecificProperty(prop[j].propName);

	            if (j == 0){
	                bapiList = tempProp.allValues[0].toString().trim();
	            }
	            else if(tempProp.allValues[0] != null)
	            {
	                bapiTemp = tempProp.allValues[0].toString().trim();

	                // Null positions are skipped, so each value is compared with the last non-null
	                // one. Both "F1, F1" and "F1, null, F1" count as a repeat.
	                if(bapiList.compareTo(bapiTemp) == 0){
	                    ret = true;
	                    break;
	                }

	                bapiList = bapiTemp;
	            }
	        }

	        odkUtil.trace(1,9007,4);
	        
	        return ret;
	    }
	    
	    /**
	     * 
	     * All mandatory and optional all BAPI transaction has been took and assigned 
	     * them to a generated BO. here transaction name created as per TLO and transaction name
	     * 
	     * @param BusObjDef[]: array of BO
	     * @param String: name of the transaction BO
	     * @param BAPIList : Selected BAPI List
	     * @param Str1: verb
	     * @param Str2: semicolon separated BAPI List
	     * @throws ODKException
	     * @return Vector BO
	     */
	    public Vector generateBAPITxnWrapperTLO(BusObjDef[] hier, String prefix, String[] BAPIList, String verb, String transInfo) throws ODKException
	    {
	    	odkUtil.trace(1,9008,4);
	    	
	        String bapiName = null;
	        BusObjDef bod = new BusObjDef(prefix);
	        
	        /* Though there can be multiple keys,we need to designate the first one among them */
	        int index = 0;
	        for (int i = 0; i < BAPIList.length; i++){
	            // BAPI BOs are found by a case-insensitive name ending. For example, "/ABC/F1"
	            // becomes "/ABC/F1_txn", then "_ABC_F1_txn", then "ABC_F1_txn". Attribute order
	            // follows BAPIList, and only the first match becomes the key.
	            bapiName = BAPIList[i].substring(BAPIList[i].lastIndexOf(SAPOda.separator) + 1) + "_txn";
	            bapiName = bapiName.replaceAll("/","_");	
	            if (bapiName.startsWith("_")){
	                bapiName = bapiName.substring(1, bapiName.length());
	            }
	            for (int j = 0; j < hier.length; j++){
	                if(hier[j].getName().toLowerCase().endsWith(bapiName.toLowerCase())){
	                    BusObjDef temp = hier[j];
	                    
	                    // Populating the BOD attributes
				    	BusObjAttr attr = new BusObjAttr(temp.getName(),0,
				    			temp.getName());	
				    	if (index == 0){
				    		attr.setIsKey(true);
				    	}
	                    bod.insertAttribute(attr,index);
	                    index++;
	                }
	            }
	        }

	        // The following verbs are always created; the selected verb carries the transaction info
	        String []verbs = {"Create", "Update", "Delete", "Retrieve"};
	        boolean test = false;
	        // Create, Update, Delete and Retrieve are always present, and only the selected verb
	        // carries the transaction order. A verb outside this list is added as an extra verb.
	        for (int i = 0; i < verbs.length; i++){
	            if (verb.compareToIgnoreCase(verbs[i]) == 0){
	                bod.insertVerb(verbs[i], transInfo);
	                test = true;
	            }
	            else {
	                bod.insertVerb(verbs[i], null);
	            }
	        }

	        if (test == false){
	            bod.insertVerb(verb, transInfo);
	        }

	        bod.setAppInfo("type=bapi_txn");
	        Vector outputVector = new Vector();
	        outputVector.ensureCapacity(hier.length + 1);
	        for (int i = 0; i < hier.length; i++){
	            outputVector.add(i,hier[i]);
	        }

	        // The wrapper BO is the last element, after the child BOs.
	        outputVector.addElement(bod);
	        hier = null;
	        
	        odkUtil.trace(1,9009,4);
	        return outputVector;
	    }
	    /**
	     * Select the individual function of a query and result pair
	     * 
	     * @param String[] Selected BAPI
	     * @param String : BO name
	     * @return Vector with the query and the result function names
	     */
	    public Vector getQueryResultPair(String [] bapiNames, String TLO) throws Exception{
	    	
	    	odkUtil.trace(1,9010,4);
	        Vector outputVector = new Vector();
	        String ret = null;
	        Object[] optionValues = new Object[bapiNames.length];        
	        Object[]defaultValue = new Object[1];
	        String query = "Query";

	        // Defaults to the first selected function's short name.
	        defaultValue[0] = bapiNames[0].substring(bapiNames[0].lastIndexOf(SAPOda.separator) + 1);
	        for (int i = 0; i < bapiNames.length; i++){
	            if (bapiNames[i] == null) {
	                break;
	            }
	            optionValues[i] = bapiNames[i].substring(bapiNames[i].lastIndexOf(SAPOda.separator) + 1);
	        }

	        // to select the query type
	        AgentProperty prop[] = new AgentProperty[2];
	        prop[0] = new AgentProperty(query, 5,
	            				SAPOda.getMessage("6014"), true, true, "1",
	            				optionValues, defaultValue);

	        String param = "ResultSet(" + TLO + ")";
	        String operation = odkUtil.getMsg(4251,5,TLO);
	        
	        try {
	            boolean test = true;
	            do {
			        	odkUtil.getBOSpecificProps(prop, param, operation);
			            ret = (odkUtil.getBOSpecificProperty(prop[0].propName)).allValues[0].toString().trim();
			            
	                    // The other function of the pair is the result
	                    String result;
	                    // The pair holds two entries: the chosen one is the query and the other is
	                    // the result. The do loop runs once, since test is cleared on the first
	                    // pass.
	                    if (bapiNames[0].endsWith(ret)) {
	                        result = bapiNames[1].substring(bapiNames[1].lastIndexOf(SAPOda.separator) + 1);
	                    }
	                    else {
	                        result = bapiNames[0].substring(bapiNames[0].lastIndexOf(SAPOda.separator) + 1);
	                    }
	                    outputVector.addElement(ret);
	                    outputVector.addElement(result);          
	                    test = false;
	            }
	            while (test == true);
	        }
	        catch (Exception e) {
	    		odkUtil.trace(0, 4000, 6, param, e.getMessage());
	        	String m2 = odkUtil.getMsg(4005,5,param,e.getMessage());
	            odkUtil.sendMsg(m2, 0L);	    				        		
	        }
	        
	        odkUtil.trace(1,9011,4);
	        return outputVector;
	    }
	    /**
	     * Selects the key to be used for identifying the query and result parameters
	     * one at time.
	     * 
	     * @param String : name of the BAPI
	     * @param int : 0 takes the value from the export params list, 1 from the import list   
	     * @throws Exception
	     * @return String 
	     */
	    public String getKeyFromParams(String bapi, int exportImport) throws Exception {
	    	
	    	odkUtil.trace(1,9012,4);
	        String ret = null;
	        boolean returnFlag = false;
	        Vector v = new Vector();

	        try {

	            returnFlag = getRSParamsForBOR(v, bapi, exportImport);
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	            throw e;
	        }
	        odkUtil.getMsg(4004, 5, bapi);
	        // Getting the various parameters for the BAPI
	        AgentProperty[] prop = new AgentProperty[v.size()];
	        v.copyInto(prop);

	        String param = "ResultSet(" + bapi + ")";
	        String operation = odkUtil.getMsg(4252,5);
	        String message = null;
	        if (exportImport == 0){
	        	message = SAPOda.getMessage("6015");
	        } else {
	        	message = SAPOda.getMessage("6016");
	        }
	        try {
	        	odkUtil.getBOSpecificProps(prop, param, operation);
		    	ret  = ((odkUtil.getBOSpecificProperty(prop[0].propName)).allValues[0].toString().trim());
		    	// An entry marked "(T|S)" is a table or structure. The user then picks a field
		    	// from its DDIC field list.
		    	if(ret.endsWith("(T|S)") == true){
		    		Object[] keys = getTableFieldAttributes(ret);
		    		AgentProperty []newProp = new AgentProperty[1];
		    		newProp[0] = new AgentProperty("Key Value", 5, 
		    						    true, true, true, 
		    						    message, true,
		    						    "1", keys, keys);
		    		// The table or structure name without its "(T|S)" suffix.
		    		String operation1 = odkUtil.getMsg(4253,5,ret.substring(0, ret.lastIndexOf("(")));
		        	odkUtil.getBOSpecificProps(newProp, param, operation1); 
		    		ret = bapi + "." + ret.substring(0, ret.lastIndexOf("(")) + "." +
		    			  (odkUtil.getBOSpecificProperty(prop[0].propName)).allValues[0].toString().trim();
		    	}else{
		    		// A plain field key has the form "bapi.PARAM", for example "F1.MAXROWS".
		    		ret = bapi + "." + ret;
		    	}
	        } catch (Exception e) {
	    		odkUtil.trace(0, 4000, 6, bapi, e.getMessage());
	    		throw e;
	        }
	        
	        odkUtil.trace(1,9013,4);
	        
	        return ret;
	    }
	    /**
	     * Gets the parameters for the BAPI
	     * 
	     * @param Vector : receives the key property
	     * @param String : name of the BAPI
	     * @param int - 0 is export, 1 is import
	     * @throws Exception
	     * @return boolean 
	     */
	    
	    public boolean getRSParamsForBOR(Vector props, String fnName, int exportImport) throws Exception
	    {
	    	odkUtil.trace(1,9014,4);

	        boolean onlyOneKey = true;
	        Object[] tempValues = null;
	        int size = 0;
	        // Getting the IFunctionTemplate for the selected function
	        IFunctionTemplate fn = null;
	        AgentProperty tempProp = null;
	        Object[] deflt = null;

	        try {
	            fn = mRepository.getFunctionTemplate(fnName.toUpperCase());
	            if(fn == null) {
	                throw new Exception(odkUtil.getMsg(4200,6,fnName, "getRSParamsForBOR"));
	            }
	        } catch (Exception e){
	            e.printStackTrace();
	            throw e;
	        }
	        
	        if ((fn.getImportParameterList() == null) && (fn.getExportParameterList() == null) && 
	            (fn.getTableParameterList() == null)){
	                throw new Exception(odkUtil.getMsg(4201,6,fnName));
	        }
	
	        Vector fieldVector = new Vector();
	        Vector tableVector = new Vector();
	        // Mode 0 lists exports, except RETURN and RETURN1, plus all tables. Mode 1 lists
	        // imports plus all tables. Any other value lists nothing.
	        if (exportImport == 0)
	        {
	            if(fn.getExportParameterList() != null)
	            {
	                for(int i = 0; i < fn.getExportParameterList().getFieldCount(); i++)
	                {
	                    onlyOneKey = true;
	                    // Check if the function is 'RETURN' - don't include
	                    if((fn.getExportParameterList().getName(i)).compareToIgnoreCase("RETURN") == 0 ||
	                    	(fn.getExportParameterList().getName(i)).compareToIgnoreCase("RETURN1") == 0	
	                      ){
	                        continue;
	                    }
	                    if (fn.getExportParameterList().isStructure(i)){
	                        String temp = fn.getExportParameterList().getTabName(i);
	                        // Structures and tables are listed by their DDIC tab name, not by
	                        // parameter name, with "(T|S)" appended. getTableFieldAttributes later
	                        // strips that suffix and uses the rest as TABNAME.
	                        fieldVector.addElement(temp + "(T|S)");
	                    }
	                    else {
	                        fieldVector.addElement(fn.getExportParameterList().getName(i));
	                    }
	                }
	                size = size + fieldVector.size();
	            }

	            tempValues = null;
	            // To read the TableParameterList values
	            if(fn.getTableParameterList() != null)
	            {
	                for(int i = 0; i < fn.getTableParameterList().getFieldCount(); i++)
	                {
	                    String temp = fn.getTableParameterList().getTabName(i);
	                    tableVector.addElement(temp + "(T|S)");
	                    
	                }
			        size = size + tableVector.size();
	            }
	        }

	        else if (exportImport == 1)
	        {
	            if(fn.getImportParameterList() != null)
	            {
	                for(int i = 0; i < fn.getImportParameterList().getFieldCount(); i++)
	                {
	                    onlyOneKey = true;
	                    if (fn.getImportParameterList().isStructure(i)){
	                        String temp = fn.getImportParameterList().getTabName(i);
	                        fieldVector.addElement(temp + "(T|S)");
	                    }
	                    else {
	                        fieldVector.addElement(fn.getImportParameterList().getName(i));
	                    }
	                }

	                size = size + fieldVector.size();
	            }

	            tempValues = null;
	            // To read the TableParameterList values
	            if(fn.getTableParameterList() != null)
	            {
	                for(int i = 0; i < fn.getTableParameterList().getFieldCount(); i++)
	                {
	                    String temp = fn.getTableParameterList().getTabName(i);
	                    tableVector.addElement(temp + "(T|S)");
	                }

		            size = size + tableVector.size();
	            }
	        }
	        tempValues = new Object[size];
	        int k = 0;

	        Iterator it = fieldVector.iterator();
	        String temp = null;
	        while(it.hasNext())
	        {
	            temp = (String)it.next();
	            tempValues[k++] = temp;
	        }
	        it = tableVector.iterator();
	        while(it.hasNext())
	        {
	            temp = (String)it.next();
	            tempValues[k++] = temp;
	        }
	        
	        // One selectable property whose defaults are all entries, fields before tables. For
	        // example, ["MAXROWS", "T(T|S)"].
	        props.add(new AgentProperty("Key Value", 5, true, 
	        		  true, onlyOneKey, SAPOda.getMessage("6017"), true,
			          "1", tempValues, tempValues));
	        
	        odkUtil.trace(1,9015,4);
	        
	        tempValues = null;
	        tempProp = null;
	        deflt = null;
	        fn = null;
	        
	        // Always returns true.
	        return true;
	    }
	    
	    
	    
	    
	    /**
	     * Gets and returns the info of the fields of the table that has been
	     * somewhere in the import or the export list of the BAPI
	     * 
	     * @param String : table name followed by "(T|S)"
	     * @throws Exception
	     * @return Object[]
	     */
	    public Object[] getTableFieldAttributes(String key) throws Exception
	    {
	    	odkUtil.trace(1,9016,4);
	        // Drops everything from the last "(" on, so "T(T|S)" gives "T".
	        String tableName = key.substring(0, key.lastIndexOf("("));
	        Object[] tempValues = null;
	        
	        // DDIF_FIELDINFO_GET returns one DFIES_TAB row per field of TABNAME. The field names
	        // come back in row order, and an empty table gives an empty array.
	        IFunctionTemplate fn = mRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
	        JCO.Function function = new JCO.Function(fn);
	        
	        function.getImportParameterList().setValue(tableName,"TABNAME");
	        try {
	            // The client comes from the connection manager and is handed back after the call.
	            JCO.Client client = mConnMgr.getClient();
	            try {
	                client.execute(function);
	            } finally {
	                mConnMgr.releaseClient(client);
	            }
	        }
	        catch (Exception ex) {
	        	throw new Exception(odkUtil.getMsg(4000,6,tableName,ex.getMessage()));	        	
	        }
	        
	        JCO.Table output = function.getTableParameterList().getTable("DFIES_TAB");

	        tempValues = new Object[output.getNumRows()];
	        for (int i = 0; i < output.getNumRows(); i++)
	        {
	            // Reads the current row, then advances.
	            tempValues[i] = output.getString("FIELDNAME");
		    	output.nextRow();
	            
	        }
	        
	        odkUtil.trace(1,9017,4);
	        
	        return tempValues;
	    }

	    /**
	     * Creates the result set wrapper BO containing the query and result BOs, with the default
	     * verbs and RetrieveByContent, and returns it together with the given BOs in a Vector
	     * 
	     * @param String prefix
	     * @param BusObjDef[] hier   
	     * @param String methodName
	     * @param String []bapiName
	     * @throws ODKException
	     * @return Vector
	     */

	    public Vector generateBAPIRSWrapperTLO(String prefix, BusObjDef[] hier, String methodName, String [] bapiName) throws ODKException
	    {
	    	odkUtil.trace(1,9018,4);
	        
	    	Vector busObjects = new Vector();
	        String tempBapiName = null; 
	        BusObjDef bod = new BusObjDef(prefix + methodName);
	        
	        // Though there can be multiple keys associated with the container BOD,
	        // we always designate the first one among them.
	        int index = 0;
	        BusObjDef temp = null;
	        for (int i = 0; i < bapiName.length; i++) {
	        	// Normalizes the caller's array in place: "/" becomes "_" and one leading "_" is
	        	// dropped. By iteration 1, bapiName[0] is already normalized for the query test.
	        	bapiName[i] = bapiName[i].replaceAll("/","_");
	            if (bapiName[i].startsWith("_")){
	            	bapiName[i] = bapiName[i].substring(1, bapiName[i].length());
	            }
	            tempBapiName = bapiName[i].substring(bapiName[i].lastIndexOf(SAPOda.separator) + 1);
	            for (int j = 0; j < hier.length; j++){
	                if(hier[j].getName().toLowerCase().endsWith(tempBapiName.toLowerCase() + "_rs")){
					    BusObjAttr attr = null;
	                    temp = hier[j];
	                    String test, name = null;
	                    // bapiName[0] is the query function, because getQueryResultPair puts the
	                    // query first. Its BO becomes BAPI_Query, and any other match becomes
	                    // BAPI_Result with the result ASI prefix.
	                    if (temp.getName().endsWith(bapiName[0].toLowerCase() + "_rs")){
	                        test = "bapi=" + bapiName[i];
	                        name = "BAPI_Query";
	                    }
	                    else{
	                        test = SAPBapiBoGen.getASI4ResultBO() + "bapi=" + bapiName[i];
	                        name = "BAPI_Result";
	                    }
	                    // Populating the BOD attributes
	                    attr = new BusObjAttr(name, 0, temp.getName());	
				    	if (index == 0){
				    		attr.setIsKey(true);
				    	}
                        attr.setAppText(test);
		                bod.insertAttribute(attr, index);
		                index++;
	                }    
	            }
	        }
	        bod.addDefaultVerbs();
	        // Retrieval by content is compulsory
	        bod.insertVerb("RetrieveByContent", null);
	        bod.setAppInfo("type=bapi_resultset");
	        
	        busObjects.ensureCapacity(hier.length + 1);
	        for (int i = 0; i < hier.length; i++)
	        {
	            busObjects.add(i,hier[i]);
	        }
	        
	        busObjects.addElement(bod);
	        hier = null;
	        odkUtil.trace(1,9019,4);
	        
	        return busObjects;
	    }

	    /**
	     * Formats the given name into the name of the top-level object.
	     * 
	     * @param String 
	     * @return String
	     */
	    public String prepareTLOName(String methodName) {
	    	odkUtil.trace(1,9020,4);
	    
	        SAPFormatAttribute form = new SAPFormatAttribute();
	        // The top-level name follows the same formatting as attribute names.
	        methodName = form.formatAttributeName(methodName);
	        
	        odkUtil.trace(1,9021,4);
	        
	        return methodName;
	    }
	
	}

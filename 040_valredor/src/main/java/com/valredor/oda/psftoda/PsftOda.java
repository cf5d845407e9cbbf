package com.valredor.oda.psftoda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ODKAgentBase;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;
import com.valredor.ODK.TreeNode;
import com.valredor.oda.psftoda.exceptions.PsftBoDefBuilderException;
import com.valredor.oda.psftoda.exceptions.PsftComponentAnalyzerException;
import com.valredor.oda.psftoda.exceptions.PsftConnectionManagerException;

import java.util.ResourceBundle;
import java.util.Vector;

import psft.pt8.joa.INamespace;
import psft.pt8.joa.ISession;

/**
 * ODK agent for PeopleSoft. It declares the connection properties, opens the session in init,
 * lists component interfaces as tree nodes and builds BO definitions.
 */
public class PsftOda extends ODKAgentBase 
{
  AgentProperty[] agtProperties = null;
  static INamespace nmSpc = null;
  PsftConnectionManager conMgr = null;
  PsftComponentAnalyzer compAnalyzer = null;
  public static final String RESOURCE_NAME = "com.valredor.oda.psftoda.PSFTOdaMessages";
//	Resource bundle containing the ODA messages
  private static ResourceBundle resourceBundle = null;
  /**
   * Set by the constructor and read by other classes such as PsftConnectionManager, so an agent
   * must exist before they run.
   */
  public static ODKUtility odkUtil = null;
  
  
  public PsftOda()
  {
    odkUtil = odkUtil.getODKUtility();
    agtProperties = new AgentProperty[5];
    compAnalyzer = new PsftComponentAnalyzer();
	// getMessage, and therefore getAgentProperties, depends on this bundle being loaded here.
	resourceBundle = ResourceBundle.getBundle(RESOURCE_NAME);
  }
	
  
	/**
	 * Fails if no agent has been constructed yet, or if the key is not in the bundle.
	 */
	public static String getMessage(String key) {
			return resourceBundle.getString(key);
	}
  /**
   * 
   * @return Array of Agent properties required to commence communication with PeopleSoft
   * @throws ODKException 
   */
  public AgentProperty[] getAgentProperties() throws ODKException
  {
    AgentProperty acctCredential = null;
    AgentProperty pswd = null;
    AgentProperty machineName = null;
    AgentProperty portNumber = null;
    AgentProperty defaultBOPrefix = null;
	String validValues = null;
	String [] validStrings = null;
	TreeNode [] validNodes = null;
	boolean uniqueVal = true;
	boolean treeLevelVal = false;
	
    // The five slots match the array size set in the constructor. The property names must match
    // the ones init reads.
    acctCredential = new AgentProperty("UserName", 5, PsftOda.getMessage("3001"), true, false, "1", validStrings, validNodes);
    agtProperties[0] = acctCredential;
    
    pswd = new AgentProperty("Password", 5, PsftOda.getMessage("3002"), true, false, "1", validStrings, validNodes);
    // Marked hidden so the password value is not displayed.
    pswd.isHidden = true;
    agtProperties[1] = pswd;
    
    machineName = new AgentProperty("appServerMachineNameOrIP", 5, PsftOda.getMessage("3003"), true, false, "1", validStrings, validNodes);
    agtProperties[2] = machineName;
    
    portNumber = new AgentProperty("portNumber", 5, PsftOda.getMessage("3004"), true, false, "1", validStrings, validNodes);
    agtProperties[3] = portNumber;
    
    // Unlike the other four properties, this one is built with false in the fourth argument. init
    // never reads it.
    defaultBOPrefix = new AgentProperty("DefaultBOPrefix", 5, PsftOda.getMessage("3005"), false, false, "1", validStrings, validNodes);
    agtProperties[4] = defaultBOPrefix;
    
    return agtProperties;
  }
  
  
  /**
   * Create a new connection manager and assign it to the instance variable.
   * It allows us to recycle a session wherever it is needed within this class.
   * 
   * 
   * @throws ODKException 
   */
  public void init() throws ODKException
  {
    odkUtil.trace( 1, 9000, 4, "init" );
    odkUtil.trace( 1, 1000, 4, this.getVersion());
	String userName = null;
	String password = null;
	String machineName = null;
	String port = null;
	
	// Only the first value of each property is used.
	userName = odkUtil.getAgentProperty("UserName").allValues[0].toString();
	password = odkUtil.getAgentProperty("Password").allValues[0].toString();
	machineName = odkUtil.getAgentProperty("appServerMachineNameOrIP").allValues[0].toString();
	port = odkUtil.getAgentProperty("portNumber").allValues[0].toString();
	
	try 
    {
		// The manager stores the session statically, and getTreeNodes later reads it from there.
		conMgr = new PsftConnectionManager(machineName, port, userName, password);
    } catch (PsftConnectionManagerException peshe)
    {
      odkUtil.trace(0, 1001, 6, peshe.getMessage());
      throw new ODKException(peshe.getMessage());
    }
    odkUtil.trace( 1, 9001, 4, "init" );
	return;
  }
  
 /**
   * Returns the tree nodes below the given parent; the top level component
   * interfaces when no parent is given.
   * 
   * @param parentName name of the parent node, null or empty for the top level
   * @return TreeNode[] child nodes of the parent
   * @throws ODKException
   */
  public TreeNode[] getTreeNodes(String parentName) 
  throws ODKException 
  {
	odkUtil.trace( 1, 9000, 4, "getTreeNodes" );
    TreeNode[] nodes = null;
    Vector  entryLink =  new Vector() ;
    ISession session = PsftConnectionManager.getSession();
    // Fails until init has connected successfully.
    if (session == null) 
    {
      odkUtil.trace(0, 9002, 6);
	  odkUtil.trace(0, 1002, 6);
	  throw new ODKException(odkUtil.getMsg(1002, 6));
    }
    PsftComponentAnalyzer compAnalyzer = null;
    Vector compNames = new Vector();
    String name = null;
    boolean isSelectable = false;
    boolean hasChildren = false;
    String icon = null;
    Vector entryLinks = new Vector();
    TreeNode treeNode = null;
    String[] comps = null;
    
    if ( parentName == null || parentName.equals("") ) 
    {
      isSelectable = true; // A top level component is selectable.
      hasChildren = true; // A top level component always has children
      icon = null;
      entryLink = null;
      treeNode = null;
      try 
      {
    	nmSpc = session.getNamespace("CompIntfc");
        comps = PsftComponentAnalyzer.getTopLevelComponentNames();
      } catch (Exception ce) {
        odkUtil.trace(0, 1002, 6);
		throw new ODKException(odkUtil.getMsg(1002, 6));
      }

      for (int i = 0; i < comps.length; i++) 
      {
        TreeNode childNode = new TreeNode(comps[i], "Component Interface", isSelectable, hasChildren);
        compNames.addElement(childNode);
      }

      nodes = new TreeNode[compNames.size()];
      compNames.copyInto(nodes);

    } else {
      compAnalyzer = new PsftComponentAnalyzer();
      String[] comp = null;
      try 
      {
    	// A colon after the first character marks a nested name, which goes to getChildComponents.
    	// A name with no colon, or with a leading colon, is treated as a top-level parent.
    	if (parentName.indexOf(":") > 0 ) 
    	  comp = compAnalyzer.getChildComponents(parentName);
    	else
    	  comp = compAnalyzer.getTopParentChildren(parentName);
      } catch (PsftComponentAnalyzerException ce) 
      {
        ce.printStackTrace();
        // Browse failures become a status message and an empty array, so the tree stays usable.
        // Top-level listing errors throw instead.
        odkUtil.sendStatusMsg(odkUtil.getMsg(1005, 5), 64L);
		odkUtil.trace(0, 1005, 6);
		return new TreeNode[0];
      } catch (Exception e) 
      {
        odkUtil.trace(0, 1005, 6);
        odkUtil.sendStatusMsg(odkUtil.getMsg(1005, 5), 64L);
        return new TreeNode[0];
      }

      // When comp is null, nodes stays null and null is returned.
      if ( comp != null ) 
      {
        for (int i = 0; i < comp.length; i++) 
        {
          isSelectable = true; // All the children components are selectable
          // Each returned name needs an entry in PsftComponentAnalyzer.hasChildren, or this line
          // throws.
          hasChildren = ((Boolean) PsftComponentAnalyzer.hasChildren.get(comp[i]))
              .booleanValue();
          TreeNode childNode = new TreeNode(comp[i], "Collection", isSelectable, hasChildren);
          compNames.addElement(childNode);
        }
        nodes = new TreeNode[compNames.size()];
        compNames.copyInto(nodes);
      }
    }
	odkUtil.trace( 1, 9001, 4, "getTreeNodes" );
    return nodes;
  }
  
 /**
   * Callback method invoked by ODK. 
   * 
   * @param arrayOfCompNames String[] Array of Component Interfaces of which BO Definitions are required
   * @return BusObjDef[] Array of BO Definitions which correspond to the Component IDs which were passed in
   * @throws ODKException
   */
  public BusObjDef[] generateDefs(String[] arrayOfCompNames ) throws ODKException
  {
    odkUtil.trace( 1, 9000, 4, "generateDefs" );
    BusObjDef[] busObjDefs = null;
    try 
    {
      PsftBoDefBuilder boDefBuilder = new PsftBoDefBuilder();
      // Both exception kinds map to message 1003, and the cause text is not passed on.
      busObjDefs = boDefBuilder.createDefs( arrayOfCompNames );
    } catch (PsftBoDefBuilderException bb) 
    {
      odkUtil.trace(0, 1003, 6);
      throw new ODKException(odkUtil.getMsg(1003, 6));
    } catch (Exception e) 
    {
      odkUtil.trace(0, 1003, 6);
      throw new ODKException(odkUtil.getMsg(1003, 6));
    }
	odkUtil.trace( 1, 9001, 4, "generateDefs" );
    return busObjDefs;
  }
  
  public String getVersion()
  {
    return( "2.1.4" );
  }
  
  /**
   * Closes all sessions with PeopleSoft
   */
  public void terminate()
  {
    try 
    {
      // Disconnect failures are ignored.
      if (conMgr != null)
        conMgr.closeAllSessions();
    } catch( PsftConnectionManagerException e) {}
    return;
  }

  }

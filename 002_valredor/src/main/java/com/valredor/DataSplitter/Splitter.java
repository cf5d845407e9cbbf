package com.valredor.DataSplitter;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.DataHandlers.Exceptions.ConfigurationException;
import com.valredor.DataSplitter.Exceptions.PersisterException;
import com.valredor.DataSplitter.Exceptions.SplitterClassNotFoundException;
import com.valredor.DataSplitter.Exceptions.SplitterException;
import com.valredor.DataSplitter.Exceptions.SplitterMOCreateFailException;
import com.valredor.DataSplitter.Exceptions.SplitterMONotFoundException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/*
 * <b>Summary:</b> <br>
    Splitter provides a set of interfaces to get Streams.
    When this is called, data is obtained as one-or-more Vector of Business Object 
    instances and is also supplied with a means to persist the transformed data. 
    While implementing this interface the user is not required to bother about 
    obtaining the stream or persisting the data.
 
 */
public abstract class Splitter {

  
  private static BusinessObjectInterface mimeConfig = null;
  private static String packagePath = "com.valredor.DataSplitter";
	
  /**
   * Each splitter has its own table, so splitters created for different MIME types keep their own
   * options. createSplitter fills it after the splitter is created.
   */
  public Hashtable options = null;
  /*Default Constructor for Splitter*/
  public Splitter(){
	this.options = new Hashtable();
  }
  /*every splitter implementataion should implement it's own doSplit  method */
  public abstract void doSplit(Vector bo, Persister IO) throws SplitterException, PersisterException, IOException;
 
  /*Every splitter implementation can use the following method to query for metaobject
  when the MetaObject(ATG BO defn) is created*/
  public static void setConfigMOName(String moName) throws Exception 
  {

    // Cleared before validation, so a failed call leaves no earlier configuration in place.
    mimeConfig = null;
  	if (moName != null && !moName.trim().equals("")) 
  	{
      
      try 
      {
        mimeConfig = JavaConnectorUtil.createBusinessObject(moName);
      } 
      catch (BusObjSpecNameNotFoundException bonnf) 
      {
        throw new SplitterMOCreateFailException("Can not create  business object definition for " +
        moName +" "+   bonnf.getMessage());
      }
    } 
	else
	 {
      throw new SplitterMONotFoundException("Splitter ::  No Default Meta Object set ");
    }
  }

  /*every implementation can use a simple one line construction!*/
  public static Splitter createSplitter(String className, String mimeType) throws SplitterClassNotFoundException,SplitterMONotFoundException,Exception 
  {
    JavaConnectorUtil.traceWrite(5,"Entering SplitterParser ::  createSplitter....");

    Splitter finalParser = null;
    BusinessObjectInterface boi = null;
    String tempCN = null;

    // if it was (it is a valid class name) then load it.
    // else check if it is a valid mime type; if yes, load the handler.
    try 
    {
    	if (className!= null && className.length()>0)
    	{	
    		// A dot after the first character marks a fully qualified name. Otherwise
    		// "EdiSplitter" becomes "com.valredor.DataSplitter.EdiSplitter".
    		if (className.indexOf(".")>0)
    		{
    			finalParser = (Splitter) Class.forName(className).newInstance();	
    		}
    		else
    		{
    			className = packagePath+"."+className;
    			finalParser = (Splitter) Class.forName(className).newInstance();
    		}
    	
    		// With a class name and no MIME type, the splitter is returned without any options
    		// applied.
    		if (mimeType == null || mimeType.length() == 0)
    		{
    			JavaConnectorUtil.traceWrite(5,"Exiting SplitterParser  :: createSplitter....");
    			return finalParser;
    		}
    	}
    } 
    catch (Exception e) 
    {
    /*
    Cause: The values of the configuration property ClassName or property MIME type in the MetaObject MimeConfig may be incorrect.

	Action: Verify that the configuration property ClassName or property MIME type in the MetaObject MimeConfig are correct.
    */
    	String tExp = ConnectorUtil.NEWLINE +"Invalid class name passed to " +
         " createSplitter: "+className+"\n"+
          "Error: " + e.toString();
    	
    	JavaConnectorUtil.logMsg(tExp);
    	
        throw new SplitterClassNotFoundException("Invalid class name passed to " +
                "createSplitter: "+className+"\n" +
                "Error: " + e.toString());
    }

    // Without a class name the MIME type is needed to find the splitter
    if (finalParser == null && (mimeType == null || mimeType.length() == 0))
    {
      throw new ClassNotFoundException("MIME type is NULL. Class not found!");
    }

    //Replace special characters in MIME type
    // with a _ as these cannot be used in
    // class names
    int updatedPos = 0;
    // mimeType is non-null here, because both earlier branches return or throw when it is empty.
    int mtlen = mimeType.length();
    char[] mtype = new char[mtlen];
    mimeType.getChars(0, mtlen, mtype, 0);

    // '/' becomes '.', and every character other than an ASCII letter or digit becomes '_'. For
    // example, "text/x-edi" becomes "text.x_edi".
    for (int i = 0;i < mtlen;i++) 
    {
      char ch = mtype[i];
      if (ch == '/') // replace with '.'
      {
        mtype[i] = '.';
      } 
	  else if ( ('A' > ch || ch > 'Z') && ('a' > ch || ch > 'z') && ('0' > ch || ch > '9')  ) 
      {
        mtype[i] = '_';
        if (updatedPos == 0) 
		{
          updatedPos = i + 1;
        }
      }
    }

    String humt = new String(mtype);

    try 
    {
      String origCN = humt,
             altCN = null;

      boi = getConfigBO(origCN);
      if (boi == null && origCN.indexOf(".") > 0) 
      {
        // if there are ".", then we also check other variants
        // which use underscore.
        altCN = origCN.replace('.','_');
        // For example, "text.x_edi" is tried as "text_x_edi".
        boi = getConfigBO(altCN);
      }

      if (boi != null) 
      {
        tempCN = boi.getDefaultAttrValue("ClassName");
      } 
	  else 
      {
    	String tempMsg = ConnectorUtil.NEWLINE + "MO Configuration Error: No such " + " attribute : "+altCN;
       	 JavaConnectorUtil.logMsg(tempMsg);

        throw new SplitterMONotFoundException("Splitter :: MO Configuration Error: No such "+
        " attribute : "+altCN);
      }

      // Replaces the caller's class name with the configured ClassName. It is used only when no
      // splitter was built above.
      className = tempCN;

    } 
    catch (CxObjectNoSuchAttributeException cxne) 
    {
      JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "MO Configuration Error: " + cxne.toString());
      throw cxne;
    } 
    catch (ConfigurationException ce) 
    {
      JavaConnectorUtil.logMsg(ConnectorUtil.NEWLINE + "MO Configuration Error: " + ce.toString());
      throw ce;
    }

    // When both a class name and a MIME type are given, the named class is used and the MIME
    // configuration only supplies options.
    if (finalParser != null) 
    {
      // setup option values in parser from mimeConfig
      finalParser.setupOptions(boi);
      JavaConnectorUtil.traceWrite(5,"Exiting SplitterParser ::  createSplitter....");
      return finalParser;
    }
    
    // fall back to a class in this package named after the MIME type
  	if (className == null || className.length() == 0)
	{
		// For example, "text/x-edi" with no configured class loads
		// "com.valredor.DataSplitter.text.x_edi".
		className = packagePath+"."+humt;
	}

    try 
    {
    	
	  finalParser = (Splitter) Class.forName(className).newInstance();
	  	
      // setup option values in parser from mimeConfig
      finalParser.setupOptions(boi);
      JavaConnectorUtil.traceWrite(5,"Exiting SplitterParser ::  createSplitter....");
      return finalParser;     
    } 
    catch (Exception e) 
    {
    	String tExp =  ConnectorUtil.NEWLINE + "Could not load Splitter for the mime " +
       			" type "+mimeType+ "Class Name Trying to call is:"+e.getMessage();
    	  	
    	JavaConnectorUtil.logMsg(tExp);
    	
    	throw new SplitterClassNotFoundException(
        "Splitter :: could not load data handler for "+
        " mime type "+mimeType+
        "Class Name Trying to call is : "+e.getMessage());
    }
  }

  /* Method to setup an option for the parser*/
  public void setOption(String name, String value) 
  {
  	// Hashtable rejects null keys and values, so those pairs are skipped silently.
  	if(name!=null && value!=null)
  	{
  		options.put(name, value);
  	}
  } 

  /*Method to get the option from the parser*/
  public String getOption(String name) 
  {
    String value = (String) options.get(name);
    if (value == null)
    {
      // Callers get an empty string instead of null for an unset option.
      value = "";
    }
    return value;
  }

  /*method which does the setup of the options required by the incoming BO*/
  protected void setupOptions(BusinessObjectInterface boi) throws Exception 
  {
    if (boi == null) 
	{
      return;
    }
    
    String name = null, value = null;
    
	// Defaults are loaded first, so attributes left unset still give their default values.
	boi.setDefaultAttrValues();
    // the last attribute of the BO is not taken as an option
    for (int i = 0; i < boi.getAttrCount() - 1; i++) 
    {
      name = boi.getAttrDesc(i).getName();
      // Null values are skipped, so they never remove an option that is already set.
      value = (String) boi.getAttrValue(i);
      if (value != null) 
    	  setOption(name, value);
    }
  }

  protected static BusinessObjectInterface getConfigBO(String attrName) throws SplitterMONotFoundException, Exception
  {
    JavaConnectorUtil.traceWrite(5,"Entering SplitterParser ::  getConfigBO....");

    int indx = -1;
    BusinessObjectInterface childBo = null;
    String attr = "";
    if (attrName != null) 
    {
      attr = attr + attrName;
    } 

    BusinessObjectInterface bo = null;

    if (mimeConfig != null) 
      bo = mimeConfig;
    else
      throw new SplitterMONotFoundException("No configuration MO specified");

    CxObjectAttr attrDesc = null;

    try 
    {
      indx = bo.getAttributeIndex(attr);
    } 
    catch (CxObjectNoSuchAttributeException cxe) 
    {
      // A null name rethrows the exception. A named miss returns null so that the caller can try
      // the underscore variant.
      if (attrName == null)
      {
    	  throw cxe;
      }
      else 
      {
        attr = attrName;
        try 
        {
          indx = bo.getAttributeIndex(attr);
        } 
        catch (CxObjectNoSuchAttributeException cxe1) 
        {
          return null;
        }
      }
    }

    attrDesc = bo.getAttrDesc(indx);

    // The named attribute must hold a child object, because its value is cast to a business object
    // below.
    if (!attrDesc.isObjectType()) 
    {
        // the configuration MO must hold a child object for this attribute
        throw new ConfigurationException("Invalid Configuration for " + attr + ".");
    }
    childBo = (BusinessObjectInterface)bo.getAttrValue(indx);
    if (childBo == null) 
	{
      // If the child is unset, a new instance of its type is created so that its defaults can
      // still supply options.
      childBo = JavaConnectorUtil.createBusinessObject(attrDesc.getTypeName());
    }

    JavaConnectorUtil.traceWrite(5,"Exiting SplitterParser :: getConfigBO....");
    return childBo;
  }

}

package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A simple repository for message format properties associated
 * with message formats that have been registered with the connector.
 *
 */

public class MessageFormatRepos {

  public static final String COPYRIGHT
      = "(C) Copyright Example Corp. 1997, 2003.";
  
  protected static final String traceID = "MessageFormatRepos";
  
  /**
   * Conversion properties associated with each message type distinguished
   * by input format and input queue.  
   */
  private Hashtable props = null;
  
  /**
   * Conversion properties associated with each message type distinguished
   * by business object name and verb.  The 
   * hashtable keys are built with a combination of 
   * the business object name plus the
   * string "_" plus the verb.
   * Values are the objects containing the
   * conversion properties.
   */
  private Hashtable boProps = null;

  
  /**
   * Default Conversion properties.
   */
  private ConversionProperties defaultConversionProperties = null; 
  
  /**
   * 
   * This property is set when a meta object attribute configures a data handler,
   * so that data handlers are created for the conversion properties
   * extracted from the meta object.
   *
   */
  private boolean dataHandlerConfigInMO = false;
  
  /**
   * Property manager managing properties from the adapter configuration.
   */
  private BasePropertyManager propMgr = null; 
  
  //-------------------------------------------------------------------
  // MessageFormatRepos.MessageFormatRepos
  //-------------------------------------------------------------------
  /**
   * Initialize this repository object.
   * @throws ConfigurationException
   */
  public MessageFormatRepos(BasePropertyManager propMgr) throws ConfigurationException {
    this.propMgr = propMgr; 
    props = new Hashtable();
    boProps = new Hashtable();
    loadDefaultConversionProperties();
  } 
  
  //-------------------------------------------------------------------
  // MessageFormatRepos.loadBOIndexedProperties
  //-------------------------------------------------------------------
  /**
   * load boProps
   */
  public void loadBOIndexedProperties() {
    // Call this only after extractConversionProperties has filled props. boProps is not cleared
    // first, so entries from an earlier load remain. If two entries share a business object name
    // and verb, the one enumerated last wins, and Hashtable enumeration order is unspecified.
    Enumeration e = props.elements();
    ConversionProperties cp = null;

    while (e.hasMoreElements()) {
      cp = (ConversionProperties)e.nextElement();
      boProps.put(
          getBOLookupKey(cp), cp);
    }
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.getBOLookupKey
  //-------------------------------------------------------------------
  private String getBOLookupKey(ConversionProperties cp) {
    StringBuffer buf = new StringBuffer();
    // Null parts are left out but the "_" is always kept. Name "Customer" with verb "Create" gives
    // "Customer_Create"; a null name gives "_Create". This mirrors getLookupKey, which uses ";".
    if (cp.busObjName != null) {
      buf.append(cp.busObjName);
    }
    buf.append("_");
    if (cp.busObjVerb != null) {
      buf.append(cp.busObjVerb);
    }
    return buf.toString();
  }
  //-------------------------------------------------------------------
  // MessageFormatRepos.getDefaultConversionProperties
  //-------------------------------------------------------------------  
  public ConversionProperties getDefaultConversionProperties()
  {
    return defaultConversionProperties;
  }
  
  /**
   * This returns the live table, so changes made through it affect later lookups.
   */
  public Hashtable getConversionProperties() {
    return props;
  }
  
  //-------------------------------------------------------------------
  // MessageFormatRepos.getSupportedFormatList
  //-------------------------------------------------------------------
  /**
   * Get a list of supported message formats.  The elements in the
   * list are the input format names that the connector supports.
   *
   * @return a list of supported message formats
   */
  public ArrayList getSupportedFormatList() {
    ArrayList formatList = new ArrayList();
    Enumeration e = props.elements();
    ConversionProperties cp = null;

    while (e.hasMoreElements()) {
      cp = (ConversionProperties)e.nextElement();

      // Entries whose format is null or blank are left out, so the list can be shorter than props.
      if (cp.inputFormat != null && cp.inputFormat.trim().length() != 0) {
        formatList.add(cp.inputFormat);
      }
    }

    return formatList;
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.getSupportedBusObjList
  //-------------------------------------------------------------------
  /**
   * Get a list of supported business objects.  The
   * elements in the list are the business object names
   * and verbs, joined by ".", that the connector supports.
   *
   * @return a list of supported business objects
   */
  public ArrayList getSupportedBusObjList() {
    ArrayList busObjectList = new ArrayList();
    Enumeration e = props.elements();
    ConversionProperties cp = null;
    StringBuffer buff = new StringBuffer();

    while (e.hasMoreElements()) {
      buff.setLength(0);
      cp = (ConversionProperties)e.nextElement();

      if (cp.busObjName != null && cp.busObjName.trim().length() != 0) {
        // The buffer is reused across iterations, so setLength(0) is required. A null verb is
        // appended as "null", giving "Customer.null".
        buff.append(cp.busObjName).append(".").append(cp.busObjVerb);
        busObjectList.add(buff.toString());
      }
    }

    return busObjectList;
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.getConversionProperties
  //-------------------------------------------------------------------
  /**
   * Given an input format and a inputDestinationName name, lookup the
   * message conversion configuration properties.
   *
   * @param inputFormat      Name of format
   * @param inputDestinationName Name of the input queue
   *
   * @return ConversionProperties  object containing the message
   *                               conversion configuration properties.
   *
   */
  public ConversionProperties getConversionProperties(
    String inputFormat, String inputDestinationName) {
    String sc = ";";
    ConversionProperties cp = null;
    StringBuffer buff = new StringBuffer();

    // try to get a match on both:
    //    inputFormat
    //    inputDestinationName name
    buff.append(inputFormat).append(sc).append(inputDestinationName);
    // Lookup goes from most to least specific. For format "ABC" and destination "q1" the keys
    // tried are "ABC;q1", "ABC;", ";q1", and then the default, so the result is never null unless
    // the default is. A null argument is appended as the text "null", not omitted as getLookupKey
    // does.
    cp = (ConversionProperties)props.get(buff.toString());

    if (cp == null) {
      // try to get a match on inputFormat only:
      buff.setLength(0);
      buff.append(inputFormat).append(sc);
      cp = (ConversionProperties)props.get(buff.toString());

      if (cp == null) {
        // try to get a match on inputDestinationName name only:
        buff.setLength(0);
        buff.append(sc).append(inputDestinationName);
        cp = (ConversionProperties)props.get(buff.toString());

        // gotta have something, use the default:
        if (cp == null) {
          cp = defaultConversionProperties;
        }
      }
    }

    return cp;
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.getConversionProperties
  //-------------------------------------------------------------------
  public ConversionProperties getConversionProperties(BusinessObjectInterface bo) {
    String sc = "_";
    String name = bo.getName();
    String verb = bo.getVerb();
    ConversionProperties cp = null;
    StringBuffer buff = new StringBuffer();

    buff.append(name).append(sc).append(verb);
    // Same fallback order as the format lookup, but with "_" as separator. For "Customer"/"Create"
    // the keys tried are "Customer_Create", "Customer_", "_Create", and then the default. Matching
    // is case-sensitive. boProps is empty until loadBOIndexedProperties has run.
    cp = (ConversionProperties)boProps.get(buff.toString());
    if (cp == null) {
      buff.setLength(0);
      buff.append(name).append(sc);
      cp = (ConversionProperties)boProps.get(buff.toString());

      if (cp == null) {
        buff.setLength(0);
        buff.append(sc).append(verb);
        cp = (ConversionProperties)boProps.get(buff.toString());

        if (cp == null) {
          // gotta have something, use the default:
          cp = defaultConversionProperties;
        }
      }
    }
    return cp;
  }

  public ArrayList getConversionPropertiesAnyVerb(String boname) {
    ArrayList cplist = new ArrayList();
    Enumeration keys = boProps.keys();
    String key = null;
    int sc = -1;
    while (keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      // The split is at the last "_", the same way createConversionProperties splits attribute
      // names. So "My_Order_Update" yields the prefix "My_Order". Matching ignores case, and the
      // result is empty rather than the default when nothing matches.
      sc = key.lastIndexOf("_");
      if (sc != -1 && key.substring(0, sc).equalsIgnoreCase(boname)) {
        cplist.add(boProps.get(key));
      }
    }
    return cplist;
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.extractConversionProperties
  //-------------------------------------------------------------------  
  public void extractConversionProperties(BusinessObjectInterface metaObj) 
      throws ConfigurationException
  {
    CxObjectAttr ad = null;
    String attrName = null;
    WrapperUtil.traceEnter(traceID, "extractConversionProperties from meta object " + metaObj.getName());
    StringBuffer msg = new StringBuffer();
    // This must run before the loop. createConversionProperties builds each child from
    // defaultConversionProperties, so children take on whatever "Default" configured.
    defaultConversionProperties = extractDefaultConversionProperties(metaObj);    
    try
    {
      if(dataHandlerConfigInMO)
      {
        defaultConversionProperties.pollDataHandler
            = BaseConnectorAgent.createDataHandler(defaultConversionProperties);
      }
    }
    catch(NullPointerException npe)
    {
      // Keep the data handler built from the adapter configuration.
    }
    if (JavaConnectorUtil.isTraceEnabled(5)) {
      msg.setLength(0);
      msg.append(traceID)
      .append(": Establish default conversion properties: \n")
      .append(defaultConversionProperties.dump());
      JavaConnectorUtil.traceWrite(5, msg.toString());
    }      

    int numAttribs = metaObj.getAttrCount();
    for (int i=0; i<numAttribs; i++)
    {
      attrName =null;
      try 
      {
        ad =  metaObj.getAttrDesc(i);
      } 
      catch (CxObjectNoSuchAttributeException e) 
      {
          // An assumption is made here that the attribute exists in order to proceed
          // Throw a configuration exception if this assumption fails
          String exceptionMsg = WrapperUtil.generateAndLogMsg(23004,
              6,
              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
              new String[] {Integer.toString(i) , metaObj.getName(), e.getMessage()});
          throw new ConfigurationException(exceptionMsg);
      }
      attrName = ad.getName();  

      // Server-bound and object event ID attributes carry no conversion properties. "Default" and
      // "DoNotReportBusObj" are skipped because extractDefaultConversionProperties has already
      // consumed them.
      if (!ad.isRequiredServerBound() && !ad.isObjectEventIdAttr()) 
      {
        if (!(attrName.equals("Default") || attrName.equals("DoNotReportBusObj"))) 
        {
          if (JavaConnectorUtil.isTraceEnabled(5)) {
            msg.setLength(0);
            msg.append(traceID)
            .append(": Extracting conversion properties from attribute \"")
            .append(attrName)
            .append("\".");
            JavaConnectorUtil.traceWrite(5, msg.toString());
          }
          ConversionProperties loadedProps = createConversionProperties(ad);
          loadProperties(loadedProps, ad);
          if (JavaConnectorUtil.isTraceEnabled(5)) {
            msg.setLength(0);
            msg.append(traceID)
            .append(": Loaded following conversion properties based on attribute \"")
            .append(attrName).append("\":\n")
            .append(loadedProps.dump());
            JavaConnectorUtil.traceWrite(5, msg.toString());
          }
          
          try
          {
            // Depends on dataHandlerConfigInMO, which loadProperties may have set while reading
            // this attribute or any earlier one. The handler must be built after loadProperties,
            // because it is made from the fields loadProperties just filled in.
            if(dataHandlerConfigInMO)
            {
              loadedProps.pollDataHandler 
                  = BaseConnectorAgent.createDataHandler(loadedProps);
            }
          }
          catch(NullPointerException npe)
          {            
            // Keep the data handler inherited from the default properties.
          }
          
          registerConversionProperties(loadedProps);
        }
      }
      else
      {
        if (JavaConnectorUtil.isTraceEnabled(5)) 
        {
          msg.setLength(0);
          msg.append(traceID)
          .append(": Ignoring attribute \"")
          .append(ad.getName())
          .append("\" of meta object")
          .append(metaObj.getName())
          .append(" since it is either an object event ID or is server bound.");
          JavaConnectorUtil.traceWrite(5, msg.toString());
        }
      }
    }
    WrapperUtil.traceExit(traceID, "extractConversionProperties from meta object " + metaObj.getName());    
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.extractDefaultConversionProperties
  //-------------------------------------------------------------------
  private ConversionProperties extractDefaultConversionProperties(
      BusinessObjectInterface    metaObj)
      throws ConfigurationException
  {
    // This is the same instance as the field, not a copy. loadProperties changes the existing
    // default in place, and the returned reference is the same object.
    ConversionProperties defaultConvProps = defaultConversionProperties;
    StringBuffer msg = new StringBuffer();
    String attrName = null;
    try 
    {
      // attrName is set before each lookup so that the trace message in the catch names the
      // attribute that was actually missing. If "Default" is missing, DoNotReportBusObj is never
      // read and keeps its previous value.
      attrName = "Default";
      //Get the conversion properties from a particular attribute.
      //Each attribute can hold only certain set of properties
      //this functionality is abstracted by the loadProperties().
      loadProperties(defaultConvProps, metaObj.getAttrDesc(attrName));
    
        // Must set doNotReportBusObj flag, taken from the attribute's
        // default value.
        attrName = "DoNotReportBusObj";
        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // gives false.
        defaultConvProps.doNotReportBusObj 
            = Boolean.valueOf(metaObj.getDefaultAttrValue(attrName));

      } 
      catch (CxObjectNoSuchAttributeException e) {
        
        // The default attribute not being set is fine. 
        // Keep the current default instance of ConversionProperties
        msg.setLength(0);
        msg.append(traceID)
            .append(": Failed to find attribute \"")
            .append(attrName)
            .append("\" containing default conversion properties for meta object \"")
            .append(metaObj.getName())
            .append("\".");
        JavaConnectorUtil.traceWrite
            (5, msg.toString());
      }

    return defaultConvProps;
  }
  //-------------------------------------------------------------------
  // MessageFormatRepos.loadDefaultConversionProperties
  //-------------------------------------------------------------------  
  private void loadDefaultConversionProperties() 
      throws ConfigurationException
  {
    // Runs from the constructor, so a default exists before any meta object is read and lookups
    // always have a fallback. The data handler fields are set first because createDataHandler is
    // given this same object.
    defaultConversionProperties = new ConversionProperties("DEFAULT");
    //Set the Data Handler configuration from the adapter configuration. 
    defaultConversionProperties.dataHandlerClassName
        = propMgr.getPropertyOrDefault("DataHandlerClassName", null);
    defaultConversionProperties.dataHandlerConfigMOName 
        = propMgr.getProperty("DataHandlerConfigMO"); 
    defaultConversionProperties.dataHandlerMimeType 
        = propMgr.getProperty("DataHandlerMimeType"); 
    defaultConversionProperties.pollDataHandler 
        = BaseConnectorAgent.createDataHandler(defaultConversionProperties);
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.loadProperties
  //-------------------------------------------------------------------
  /**
   * Extract conversion properties from the attribute's application text.
   * The values of the attribute look like:
   * InputFormat=ABC;InputQueue=xyz;OutputFormat=ABC;OutputQueue=yz
   */
  private void loadProperties(ConversionProperties props, CxObjectAttr ad) 
    throws ConfigurationException {

    WrapperUtil.traceEnter(traceID, "loadProperties from attribute " + WrapperUtil.describe(ad));  
    String debug = ad.getAppText(); 
    StringBuffer msgText = new StringBuffer();
    if (debug != null && debug.length() > 0) {
      // Example: "InputFormat=ABC;InputQueue=xyz" sets inputFormat to "ABC" and
      // inputDestinationName to "xyz". Keys ignore case. Null or empty application text leaves
      // props unchanged.
      StringTokenizer tok = new StringTokenizer(debug, ";");
      String next = "";
      String key = "";
      String value = "";         

      // temporary storage for the input destination name.
      // can be DestinationName or QueueName, but not both.
      String inpDest = "";
      String inpQueue = "";
      
      // temporary storage for the output destination name.
      // can be DestinationName or QueueName, but not both.
      String outDest = "";
      String outQueue = "";
         
      // The loop iterates through each tuple of the attribute
      // A tuple is a name value pair delimited by "=".
      // The name of the tuple should match the property of the conversion properties
      // above like InputFormat, OutputQueue etc.
      // A pre-condition for exit from the loop is
      // either all the tuples are over or some tuple has failed to meet the
      // above condition.  
      while (tok.hasMoreTokens()) { 
        next = tok.nextToken();
        // Each token is split at the first "=", so a value may itself contain "=" but never ";". A
        // token without "=" gives index -1, and substring(0, -1) throws; that exception is turned
        // into a ConfigurationException below. Empty tokens, as in "a=b;;c=d", are skipped by
        // StringTokenizer.
        int i = next.indexOf("=");

        try {
          key = next.substring(0,i).trim();
          value = next.substring(i+1).trim();
        } catch (Exception e) {
          String exceptionMsg = WrapperUtil.generateAndLogMsg(23007,
              6,
              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
              new String[] {next, ad.getName(), "=", ";"});
              throw new ConfigurationException(exceptionMsg);
        } 

        // Load the properties based on the selection of
        // the key.
        if (key.equalsIgnoreCase("DataHandlerConfigMO")) {
          if(value.trim().length() != 0)
          {
            props.dataHandlerConfigMOName = value;
            dataHandlerConfigInMO = true;
          }
          continue;
        }                
        if (key.equalsIgnoreCase("DataHandlerMimeType")) {
          if(value.trim().length() != 0)
          {
            props.dataHandlerMimeType = value; 
            dataHandlerConfigInMO = true;
          }
          continue;
        }
        if (key.equalsIgnoreCase("DataHandlerClassName")) {
	      if(value.trim().length() != 0)
          {  
            props.dataHandlerClassName = value; 
            dataHandlerConfigInMO = true;
          }
          continue;
        }
        
        if (key.equalsIgnoreCase("InputFormat")) {
          props.inputFormat = value;
          continue;
        }
        if (key.equalsIgnoreCase("InputDestination")) {
          inpDest = value;
          continue;
        }
        if (key.equalsIgnoreCase("InputQueue")) {
          inpQueue = value;
          continue;
        }
        if (key.equalsIgnoreCase("OutputFormat")) {
          props.outputFormat = value;
          continue;
        }
        if (key.equalsIgnoreCase("OutputDestination")) {
          outDest = value;
          continue;
        }
        if (key.equalsIgnoreCase("OutputQueue")) {
          outQueue = value;
          continue;
        }
        if (key.equalsIgnoreCase("ResponseTimeout")) {
          try {
            props.replyTimeout = Long.parseLong(value);
          } catch (NumberFormatException e) {
            String exceptionMsg = WrapperUtil.generateAndLogMsg(23009,
                6,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                new String[] {ad.getName(), value, "ResponseTimeout"});
                throw new ConfigurationException(exceptionMsg);
          } 
          continue;
        }
        if (key.equalsIgnoreCase("TimeoutFatal")) {
          // Anything other than "true" in some letter case gives false.
          props.timeoutUnrecoverable = Boolean.valueOf(value);
          continue;
        }
        if (key.equalsIgnoreCase("CollaborationName")) {
          props.collaborationName = value;
          continue;
        }
        if (key.equalsIgnoreCase("DataEncoding")) {
          // The value is split at the first ":". "Text:UTF-8" gives messageType "Text" and
          // dataEncoding "UTF-8"; a value without ":" sets only messageType.
          int sloc = value.indexOf(":");
          if (sloc != -1) {
            props.messageType = value.substring(0,sloc).trim();
            props.dataEncoding = value.substring(sloc+1).trim();
          } else {
            props.messageType = value;
          }
          continue;
        }
        if (key.equalsIgnoreCase("CorrelationID")) {
          props.correlationId = value;
          continue;
        }
        if (key.equalsIgnoreCase("DeliveryMode")) {
          try {
            props.deliveryMode = Integer.parseInt(value);
          } catch (NumberFormatException e) {
            String exceptionMsg = WrapperUtil.generateAndLogMsg(23009,
                6,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                new String[] {"DeliveryMode", "", value});
                throw new ConfigurationException(exceptionMsg);
          } 
          continue;
        }
        
        // Only the keys handled above are accepted. Any other key stops the whole load, whereas
        // updateConversionProperties silently ignores unknown attribute names.
        String exceptionMsg = WrapperUtil.generateAndLogMsg(23101,
            6,
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
            new String[] {key, ad.getName()});
            throw new ConfigurationException(exceptionMsg);
      }

      // Either the Destination or the Queue name may be specified.
      // if both Destination and Queue are specified, then throw an exception.
      // the destination name is checked first

      if (inpDest.trim().length() != 0) {
        if (inpQueue.trim().length() != 0) {
          String exceptionMsg = WrapperUtil.generateAndLogMsg(21020,
              6,
              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
              new String[] {"InputDestination", "InputQueue"});
          throw new ConfigurationException(exceptionMsg);
        } else {
          props.inputDestinationName = inpDest;
        }
      } else if (inpQueue.trim().length() != 0) {
        props.inputDestinationName = inpQueue;
      }
                  
      if (outDest.trim().length() != 0) {
        if (outQueue.trim().length() != 0) {
          String exceptionMsg = WrapperUtil.generateAndLogMsg(21020,
              6,
              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
              new String[] {"OutputDestination", "OutputQueue"});
          throw new ConfigurationException(exceptionMsg);
        } else {
          props.outputDestinationName = outDest;
        }
      } else if (outQueue.trim().length() != 0) {
          props.outputDestinationName = outQueue;
      }
      
      // The output format is optional.
      // If 
      // it is not specified and the inputFormat is set, 
      // then set it to the same value as the inputformat.
      // otherwise leave it as is (either null or some valid value)
      if (props.outputFormat == null && props.inputFormat != null) {
        props.outputFormat = props.inputFormat;
        if (JavaConnectorUtil.isTraceEnabled(5)) {
          msgText.setLength(0);
          msgText.append(traceID)
          .append(": ")
          .append("Substituted value of \"")
          .append("InputFormat")
          .append("\" for property \"")
          .append("OutputFormat")
          .append("\" since it was not defined for attribute \"")
          .append(WrapperUtil.describe(ad))
          .append("\".");
          JavaConnectorUtil.traceWrite(5, msgText.toString());
        }
      }
    }     

    WrapperUtil.traceExit(traceID, "loadProperties from attribute " + WrapperUtil.describe(ad));
}

  //-------------------------------------------------------------------
  // MessageFormatRepos.registerConversionProperties
  //-------------------------------------------------------------------
  protected void registerConversionProperties(ConversionProperties props) 
    throws ConfigurationException {
    WrapperUtil.traceEnter(traceID, "registerConversionProperties for " + WrapperUtil.describe(props));  
    // The key is format;destination with null parts left out. A later attribute with the same
    // format and destination replaces the earlier entry.
    this.props.put(getLookupKey(props), props);
    WrapperUtil.traceExit(traceID, "registerConversionProperties for " + WrapperUtil.describe(props));  
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.getLookupKey
  //-------------------------------------------------------------------
  private String getLookupKey(ConversionProperties props) {
    // Format "ABC" with destination "q1" gives "ABC;q1". A null format gives ";q1" and a null
    // destination gives "ABC;", which are the keys the fallback lookups probe.
    StringBuffer buf = new StringBuffer();

    if (props.inputFormat != null) {
      buf.append(props.inputFormat);
    }

    buf.append(";");

    if (props.inputDestinationName != null) {
      buf.append(props.inputDestinationName);
    }

    return buf.toString();
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.createConversionProperties
  //-------------------------------------------------------------------
  /**
   * Create a ConversionProperties object for the business object name and
   * verb parsed from the meta object attribute name (name_verb).
   */
  ConversionProperties createConversionProperties(CxObjectAttr ad) throws ConfigurationException {
    String name = ad.getName();                  
    WrapperUtil.traceEnter(traceID, "createConversionProperties for attribute " + name);      
    StringBuffer msg = new StringBuffer();   
    String busObjName = null;
    String busObjVerb = null;
    try 
    {
      // The name is split at the last "_": "Customer_Create" gives "Customer" and "Create", and
      // "My_Order_Update" gives "My_Order" and "Update". A name without "_" makes substring(0, -1)
      // throw, which is reported as a ConfigurationException. A trailing "_" gives an empty verb.
      int i = name.lastIndexOf("_");
      busObjName = name.substring(0, i).trim();
      busObjVerb = name.substring(i+1, name.length()).trim();
      if(JavaConnectorUtil.isTraceEnabled(5)) 
      {
        msg.setLength(0);
        msg.append(traceID)
            .append(": ")
            .append("Parsed meta object attribute \"")
            .append(name)
            .append("\" into business object \"")
            .append(busObjName)
            .append("\" with verb \"")
            .append(busObjVerb)
            .append("\"");
        JavaConnectorUtil.traceWrite(5, msg.toString());
      }
    } catch (Exception e) 
    {
      String exceptionMsg = WrapperUtil.generateAndLogMsg(23006,
          6,
          JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
          new String[] {name, "_"});
          throw new ConfigurationException(exceptionMsg);
    }
    //Check that the business object specification exists
    try {
        // Called only to confirm that a specification exists for the name; the returned object is
        // not used.
        JavaConnectorUtil.createBusinessObject(busObjName);
      if(JavaConnectorUtil.isTraceEnabled(5)) 
      {
        msg.setLength(0);
        msg.append(traceID)
        .append(": ")
        .append("Retrieved specification for business object \"")
        .append(busObjName)
        .append("\".");
        JavaConnectorUtil.traceWrite(5, msg.toString());
      }      
    } catch (BusObjSpecNameNotFoundException e) 
    {
        String exceptionMsg = WrapperUtil.generateAndLogMsg(23005,
            6,
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
            new String[] {busObjName,  name});
            throw new ConfigurationException(exceptionMsg);
    }
    // The child is created from the default, so fields the attribute does not set keep the
    // default's values.
    ConversionProperties returnProps = defaultConversionProperties.createChild(busObjName, busObjVerb);
    WrapperUtil.traceExit(traceID, "createConversionProperties for attribute " + name, returnProps);      
    return returnProps;
  }

  //-------------------------------------------------------------------
  // MessageFormatRepos.updateConversionProperties
  //-------------------------------------------------------------------
  /**
   * Update conversion properties from the attribute values
   * of the given meta object.
   */
  public void updateConversionProperties(
      ConversionProperties conversionProperties
      , BusinessObjectInterface busObj
       ) throws ConfigurationException {

    // This applies per-message overrides to an existing properties object. Unknown attribute names
    // are ignored, and attributes with a null value leave the current setting unchanged.
    WrapperUtil.traceEnter(traceID, "updateProperties from Meta object " + WrapperUtil.describe(busObj));
    StringBuffer buff = new StringBuffer();
    int count = busObj.getAttrCount();
    String attribName = null;
    Object value = null;
    String outDestination = "";
    String outQueue = "";
    String replyToDestination = "";
    String replyToQueue = "";
    
    for (int i = 0; i < count; i++) {
      attribName = null; 
      value = null;
      try
      {
        attribName = busObj.getAttrName(i);
        value      = busObj.getAttrValue (i);
      }
      catch(CxObjectNoSuchAttributeException e) {
          String exceptionMsg = WrapperUtil.generateAndLogMsg(23004,
              6,
              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
              new String[] {Integer.toString(i) , busObj.getName(), e.getMessage()});
          throw new ConfigurationException(exceptionMsg);
      }
      
      // A null value means the attribute was not supplied, so the inherited setting stays.
      if(attribName == null || value == null)
      {
        continue;
      }
      if (attribName.equalsIgnoreCase("DataHandlerConfigMO")) {
        try
        {
          if(((String)value).trim().length() != 0)
          conversionProperties.dataHandlerConfigMOName = (String)value;
        }
        catch(NullPointerException npe)
        {
          // If the property is not specified in the message object, then default value
          // is used which would not be set at this level.  
        }
        continue;
      }      
      if (attribName.equalsIgnoreCase("DataHandlerMimeType")) {
        try
        {
          if(((String)value).trim().length() != 0)
          conversionProperties.dataHandlerMimeType = (String)value;
        }
        catch(NullPointerException npe)
        {
          // If the property is not specified in the message object, then default value
          // is used which would not be set at this level.  
        }
        continue;
      }      

      // Unlike the data handler fields, these take the value as is, even if it is blank.
      if (attribName.equalsIgnoreCase("InputFormat")) {
        conversionProperties.inputFormat = (String)value;
        continue;
      }

      if (attribName.equalsIgnoreCase("OutputFormat")) {
        conversionProperties.outputFormat = (String)value;      
        continue;
      }

      if (attribName.equalsIgnoreCase("OutputDestination")) {
          outDestination = (String)value;
          continue;
      }

      if (attribName.equalsIgnoreCase("OutputQueue")) {
          outQueue = (String)value;
          continue;
      }
      
      if (attribName.equalsIgnoreCase("DataEncoding")) {
        String dataEncVal = (String)value;
        if (dataEncVal != null  && dataEncVal.trim().length() != 0) {
          int sloc = dataEncVal.indexOf(":");
          if (sloc != -1) {
            conversionProperties.messageType = dataEncVal.substring(0,sloc).trim();
            conversionProperties.dataEncoding = dataEncVal.substring(sloc+1).trim();
          } else {
            conversionProperties.messageType = dataEncVal;
          }
        }
        continue;
      }

      if (attribName.equalsIgnoreCase("ResponseTimeout")) {
        try {
          conversionProperties.replyTimeout = Long.parseLong((String)value);
        } catch (NumberFormatException e) {
          String exceptionMsg = WrapperUtil.generateAndLogMsg(23009,
              6,
              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
              new String[] {attribName,  busObj.getName(), (String)value});
              throw new ConfigurationException(exceptionMsg);
          } 
        continue;
      }

      if (attribName.equalsIgnoreCase("TimeoutFatal")) {
        // The result is true only for "true" in any letter case.
        conversionProperties.timeoutUnrecoverable  = new Boolean((String)value);
        continue;
      }

      if (attribName.equalsIgnoreCase("CorrelationID")) {
        conversionProperties.correlationId  = (String)value;
        continue;
      }

      if (attribName.equalsIgnoreCase("ReplyToDestination")) {
          replyToDestination = (String)value;
          continue;
      }

      if (attribName.equalsIgnoreCase("ReplyToQueue")) {
          replyToQueue = (String)value;
          continue;
      }          

      if (attribName.equalsIgnoreCase("Priority")) {
        if (value != null) {
          try {
              conversionProperties.priority  = Integer.parseInt((String)value);
          } catch (NumberFormatException e) {
              String exceptionMsg = WrapperUtil.generateAndLogMsg(23009,
                  6,
                  JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                  new String[] {attribName,  busObj.getName(), (String)value});
                  throw new ConfigurationException(exceptionMsg);
          } 
        }
        continue;
      }

      if (attribName.equalsIgnoreCase("DeliveryMode")) {
        if (value != null) {
          try {
              conversionProperties.deliveryMode  = Integer.parseInt((String)value);
          } catch (NumberFormatException e) {
              String exceptionMsg = WrapperUtil.generateAndLogMsg(23009,
                  6,
                  JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                  new String[] {
                  attribName,  busObj.getName(), (String)value});
                  throw new ConfigurationException(exceptionMsg);
          }
        }
        continue;
      }

      // The attribute must be object-typed; the child business object itself is stored, not a copy
      // of it.
      if (attribName.equalsIgnoreCase("JMSProperties")) {
        try {
          if (busObj.getAttrDesc(attribName).isObjectType()) {
            conversionProperties.jmsProperties =
                (BusinessObjectInterface)value;
          } else {
            String exceptionMsg = WrapperUtil.generateAndLogMsg(23020,
                6,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                new String[] {busObj.getName()});
                throw new ConfigurationException(exceptionMsg);
          }
        } catch (CxObjectNoSuchAttributeException e) {
            throw new ConfigurationException(e.getMessage());
        }
        continue;
      }
    }

    // Both forms together are rejected, as in loadProperties. The resolved outputDestination is
    // cleared whenever the name changes, so it cannot stay paired with the old name.
    if (outDestination.trim().length() != 0) {
      if (outQueue.trim().length() != 0) {
        String exceptionMsg = WrapperUtil.generateAndLogMsg(21020,
          6,
          JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
          new String[] {"OutputDestination", "OutputQueue"});
        throw new ConfigurationException(exceptionMsg);
      } else {
        conversionProperties.outputDestinationName = outDestination;
        conversionProperties.outputDestination = null;
      }
      
    } else if (outQueue.trim().length() != 0) {
      conversionProperties.outputDestinationName = outQueue;
      conversionProperties.outputDestination = null;
    }
    
    // Only the name is stored here; when it is a blank string, the reply-to setting is unchanged.
    if (replyToDestination.trim().length() != 0) {
      if (replyToQueue.trim().length() != 0) {
        String exceptionMsg = WrapperUtil.generateAndLogMsg(21020,
          6,
          JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
          new String[] {"ReplyToDestination", "ReplyToQueue"});
        throw new ConfigurationException(exceptionMsg);
      } else {
        conversionProperties.dynReplyToDestinationName = replyToDestination;
      }
      
    } else if (replyToQueue.trim().length() != 0) {
      conversionProperties.dynReplyToDestinationName = replyToQueue;
    }
    
    // The output format is optional.
    // If 
    // it is not specified and the inputFormat is set, 
    // then set it to the same value as the inputformat.
    // otherwise leave it as is (either null or some valid value)
    if (conversionProperties.outputFormat == null && conversionProperties.inputFormat != null) {
      conversionProperties.outputFormat = conversionProperties.inputFormat;
      if (JavaConnectorUtil.isTraceEnabled(5)) {
        buff.setLength(0);
        buff.append(traceID)
              .append(": ")
              .append("Substituted value of \"")
              .append("InputFormat")
              .append("\" for property \"")
              .append("OutputFormat")
              .append("\" since it was not defined for business object attributes \"")
              .append(WrapperUtil.describe(busObj))
              .append(".");
        JavaConnectorUtil.traceWrite(5, buff.toString());
      }
    }

    WrapperUtil.traceExit(traceID, "updateProperties from Meta object " + WrapperUtil.describe(busObj));  
  }
}

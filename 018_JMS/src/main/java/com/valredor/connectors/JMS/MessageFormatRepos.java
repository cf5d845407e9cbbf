/*
 * Builds and holds the lookup tables that map message input formats and business object name/verb
 * pairs to ConversionProperties, all read from a meta object. extractConversionProperties first
 * builds defaults from connector configuration and the meta object's "Default" attribute. It then
 * walks every other attribute, splits the attribute name into business object name and verb,
 * overlays the attribute's "name=value;..." application text, and registers the result.
 * Registration writes to formatLookUpTable by input format, collapsing shared formats to
 * MULTIPLE_PROPS, and to boLookUpTable by "name.verb" when an output queue is set.
 * getConversionProperties resolves by format first and falls back to name and verb;
 * dataHandlerConfigInMO is shared state that loadProperties sets and its caller reads straight
 * afterwards, so that order must hold.
 */
package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instances keep state across calls: no method here removes table entries, so extracting the same
 * meta object twice hits the duplicate name/verb check for every attribute that has an output
 * queue.
 */
public class MessageFormatRepos {
	protected static final String traceID = "MessageFormatRepos";
	
	/**
	 * Sentinel compared by identity (==) in getConversionProperties; it replaces a
	 * formatLookUpTable entry once a second set of properties registers the same input format,
	 * telling callers the business object type must be decided from message content.
	 */
	public final static ConversionProperties MULTIPLE_PROPS = 
			new ConversionProperties("MULTIPLE_PROPS");
	
	/**
	 * Maps an input format string, matched case-sensitively by Hashtable, to one
	 * ConversionProperties or to MULTIPLE_PROPS.
	 */
	private final Hashtable formatLookUpTable = new Hashtable();
	/**
	 * Maps "busObjName.busObjVerb" to its properties; each key may be registered once, and a
	 * second registration throws ConfigurationException 23102.
	 */
	private final Hashtable boLookUpTable = new Hashtable();
	/**
	 * Holds a bare instance until extractConversionProperties replaces it with the defaults read
	 * from the meta object.
	 */
	private ConversionProperties defaultConversionProperties = 
						new ConversionProperties("DEFAULT_PROPS");
	/**
	 * Reset to false at the start of each loadProperties call and set to true when that call sees
	 * a non-blank DataHandlerConfigMO or DataHandlerMimeType, so it only describes the most recent
	 * attribute loaded.
	 */
	private boolean dataHandlerConfigInMO = false;
	
	/**
	 * Configuration property ID related to pluggable Data Handler
	 */
	public static final String PROP_DEFAULT_DATA_HANDLER_CONFIG_MO = "DataHandlerConfigMO";
	/**
	 * Configuration property ID related to pluggable Data Handler
	 */
	public static final String PROP_DEFAULT_DATA_HANDLER_CLASS_NAME = "DataHandlerClassName";
	/**
	 * Configuration property ID related to pluggable Data Handler
	 */
	public static final String PROP_DEFAULT_DATA_HANDLER_MIME_TYPE = "DataHandlerMimeType";
	
	/**
	 * Meta object attribute name used to store default property values
	 */
	final static String MO_ATTR_DEFAULT = "Default";
	
	/**
	 * Delimiter used between name/value pairs for properties defined in meta object attribute 
	 * used to store default property values 
	 */
	final static String MO_PROP_DELIM = ";";

	/**
	 * Delimiter used between message type and data encoding in meta object attribute 
	 * used to store default property values 
	 */
	final static String MO_ENCODING_DELIM = ":";

	/**
	 * Delimiter used between name and value in name/value pairs in meta object attribute 
	 * used to store default property values 
	 */
	final static String MO_NAME_VALUE_DELIM = "=";

	/**
	 * Delimiter used in meta object attribute names between business object name and verb
	 */
	final static String MO_BO_VERB_DELIM = "_";
	
	/**
	 * Standard meta object attribute names and property names
	 */
	final static String MO_PROP_INPUT_FORMAT = "InputFormat";
	final static String MO_PROP_OUTPUT_FORMAT = "OutputFormat";
	final static String MO_PROP_OUTPUT_QUEUE = "OutputQueue";
	final static String MO_PROP_RESPONSE_TIMEOUT = "ResponseTimeout";
	final static String MO_PROP_RESPONSE_TIMEOUT_UNRECOVERABLE = "TimeoutFatal";
	final static String MO_PROP_INPUT_QUEUE = "InputQueue";
    final static String MO_PROP_DATA_ENCODING = "DataEncoding";
    final static String MO_PROP_COLLAB_NAME = "CollaborationName";
    final static String MO_PROP_DONOT_REPORT_BUSOBJ = "DoNotReportBusObj";

    /**
     * Returns default conversion properties
     */    
	public ConversionProperties getDefaultConversionProperties() {
		// Returns the held instance itself, so changes made by a caller are seen by later
		// createConversionProperties calls that use it as parent.
		return defaultConversionProperties;
	}

	/**
	 * Returns every registered properties object once: the name/verb entries first, then format
	 * entries that Vector.contains (which uses equals) does not already find. MULTIPLE_PROPS can
	 * appear in the result when a format is shared.
	 */
	public Vector getConversionProperties(){
		
		Vector result = new Vector(this.boLookUpTable.values());
		Collection propsCheckForDups = this.formatLookUpTable.values();
		
		Iterator e = propsCheckForDups.iterator();
		while(e.hasNext()){
	
			ConversionProperties props = (ConversionProperties) e.next();
			if(!result.contains(props))
				result.add(props);
		}
		return result;
	}	
	
	/**
	 * Builds defaults from connector configuration alone, with "" for each unset property; no meta
	 * object is read and the defaultConversionProperties field is not changed.
	 */
	protected ConversionProperties getDynDefaultCP() throws ConfigurationException{
		ConversionProperties defCP = new ConversionProperties("DEFAULT_PROPS");
		
		defCP.dataHandlerConfigMOName = WrapperUtil.getConfigPropOrDefault(PROP_DEFAULT_DATA_HANDLER_CONFIG_MO, "");
		defCP.dataHandlerClassName = WrapperUtil.getConfigPropOrDefault(PROP_DEFAULT_DATA_HANDLER_CLASS_NAME, "");
		defCP.dataHandlerMimeType = WrapperUtil.getConfigPropOrDefault(PROP_DEFAULT_DATA_HANDLER_MIME_TYPE, "");
		return defCP;
		
	}
	/**
	 * Layers defaults: connector configuration first, then the "Default" attribute's application
	 * text through loadProperties, then the DoNotReportBusObj attribute's default value. If the
	 * "Default" attribute is missing, the exception skips the DoNotReportBusObj step too, and only
	 * a trace line records it.
	 */
	private ConversionProperties getDefaultConversionProperties(BusinessObjectInterface metaObject) throws ConfigurationException {
		ConversionProperties defaultProperties = 
				new ConversionProperties("DEFAULT_PROPS");
		String currentStep = null;
		String tmp = null;
		defaultProperties.dataHandlerConfigMOName = 
						WrapperUtil.getConfigPropOrDefault(PROP_DEFAULT_DATA_HANDLER_CONFIG_MO, ""); 
		defaultProperties.dataHandlerClassName = 
						WrapperUtil.getConfigPropOrDefault(PROP_DEFAULT_DATA_HANDLER_CLASS_NAME, ""); 
		defaultProperties.dataHandlerMimeType = 
						WrapperUtil.getConfigPropOrDefault(PROP_DEFAULT_DATA_HANDLER_MIME_TYPE, ""); 
		
		try {
			currentStep = MO_ATTR_DEFAULT;
			CxObjectAttr attributeDescriptor = 
					metaObject.getAttrDesc(MO_ATTR_DEFAULT );
			loadProperties(defaultProperties, attributeDescriptor);
			
			// currentStep is updated before each lookup so the trace in the catch names the
			// attribute that was actually missing.
			currentStep = MO_PROP_DONOT_REPORT_BUSOBJ;
			tmp = metaObject.getDefaultAttrValue(MO_PROP_DONOT_REPORT_BUSOBJ);
			// Only "true" or "false", in any case, change doNotReportBusObj; any other text leaves
			// the value it already had.
			if(tmp.equalsIgnoreCase("true")){
				defaultProperties.doNotReportBusObj = true;
			}else if (tmp.equalsIgnoreCase("false")){
				defaultProperties.doNotReportBusObj = false;
			}
			
		} catch (CxObjectNoSuchAttributeException e) {
			JavaConnectorUtil.traceWrite(5,
					traceID+": Failed to find attribute \""+currentStep+
					"\" containing default conversion properties for meta object \""+
					metaObject.getName()+"\".");
		}
		return defaultProperties;
	}
	
	public void extractConversionProperties(BusinessObjectInterface metaObject)
									throws ConfigurationException {
		final String methodName = "extractConversionProperties";
		
		WrapperUtil.traceEnter(traceID, methodName+" from meta object "+
				metaObject.getName());
		// The defaults must be replaced before the loop, because every attribute's properties are
		// created as children of getDefaultConversionProperties().
		defaultConversionProperties = getDefaultConversionProperties(metaObject);
		try {
			// A default data handler is created when both the config meta object name and the MIME
			// type are non-blank, or when the class name alone is non-blank; for example config MO
			// "DH_MO" with a blank MIME type and blank class name creates none. A null field
			// raises NullPointerException, which is caught and treated as no handler configured.
			if(	(defaultConversionProperties.dataHandlerConfigMOName.trim().length()!=0 &&
				 defaultConversionProperties.dataHandlerMimeType.trim().length()!=0	)  ||
				defaultConversionProperties.dataHandlerClassName.trim().length()!=0)
				defaultConversionProperties.pollDataHandler = 
					BaseConnectorAgent.createDataHandler(defaultConversionProperties);
		} catch (NullPointerException e) {
			; // ingore since it just means that 
			  // default Data Handler was not configured
		}
		JavaConnectorUtil.traceWrite(5,traceID+": "+
				"Establish default conversion properties:\n"+
				getDefaultConversionProperties().dump());
		
		// Any attribute that cannot be read aborts the whole extraction with
		// ConfigurationException 23004, leaving entries registered so far in the tables.
		for(int i = 0; i < metaObject.getAttrCount(); i++){
			
			
			ConversionProperties properties = null;
			CxObjectAttr attributeDescriptor = null;
			
			try {	
				attributeDescriptor = metaObject.getAttrDesc(i);
			} catch (CxObjectNoSuchAttributeException e) {
				String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23004, 
																		6,
																		JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																		new String[]{i+"",
																					 metaObject.getName(),
																					 e.getMessage()});
				throw	new ConfigurationException(msgToPrint);
			}
			
			// Server-bound required attributes and the object event ID attribute are skipped, as
			// are "Default" and "DoNotReportBusObj", which the defaults step already consumed.
			// Every other attribute must be named "<busObj>_<verb>" or extraction fails.
			if(attributeDescriptor.isRequiredServerBound() ||
			   attributeDescriptor.isObjectEventIdAttr()){
				// ignore server-bound free parm attribute type
				JavaConnectorUtil.traceWrite(5,traceID+
						": Ignoring attribute \""+attributeDescriptor.getName()+
						"\" of meta object "+metaObject.getName()+
						" since it is either an object event ID or is server bound.");
			}else if(	!(attributeDescriptor.getName().equals(MO_ATTR_DEFAULT)) &&
						!(attributeDescriptor.getName().equals(MO_PROP_DONOT_REPORT_BUSOBJ))){
				
				JavaConnectorUtil.traceWrite(5,traceID+
						": Extracting conversion properties from attribute \""+
						attributeDescriptor.getName()+"\".");
				// The child starts from the current defaults, and the attribute's own application
				// text is then loaded over it, so any property the text leaves out keeps its
				// default value.
				properties = createConversionProperties(attributeDescriptor, 
													getDefaultConversionProperties());
				loadProperties(properties, attributeDescriptor);
				JavaConnectorUtil.traceWrite(5,traceID+
						": Loaded following conversion properties based on attribute \""+
						attributeDescriptor.getName()+"\":\n"+properties.dump());
				
                // dataHandlerConfigInMO here reflects only the loadProperties call just above. A
                // handler is built for this attribute only when its own text set the config MO or
                // MIME type, so a class name inherited from the defaults does not by itself
                // trigger creation here.
                try {
                    if(dataHandlerConfigInMO && 
                       ((properties.dataHandlerConfigMOName.trim().length()!=0 &&
                          properties.dataHandlerMimeType.trim().length()!=0)  ||
                         properties.dataHandlerClassName.trim().length()!=0))
                        properties.pollDataHandler = 
                        BaseConnectorAgent.createDataHandler(properties);
                } catch (NullPointerException e) {
                	; // ingore since it just means that 
                	  // Data Handler was not configured 
                	  // for this attribute
                }
				
				// Registration can throw, for a duplicate name/verb or when neither input format
				// nor output queue is set, which stops processing of the remaining attributes.
				registerConversionProperties(properties);
			}
		}
		
		WrapperUtil.traceExit(traceID, methodName+
				" from meta object "+
				metaObject.getName());
	}


	/**
	 * Parses attribute name to determine business object name and business verb.
	 * Attribute names should be of format &lt;busObjName&gt;_&lt;busObjVerb&gt; 
	 * (see construct MO_BO_VERB_DELIM).
	 */
	ConversionProperties createConversionProperties(	CxObjectAttr attrDescr, 
							  								ConversionProperties defProperties ) 
																throws ConfigurationException {
		
		final String methodName = "createConversionProperties";
		
		WrapperUtil.traceEnter(	traceID, 
								methodName+" for attribute "+
								attrDescr.getName());
		
		String busObjectName = "";
		String busObjectVerb = "";
		
		try{
			
			// <busObjName>_<verb> <-- attribute should be of this format!
			int indexOfDelim = attrDescr.getName().lastIndexOf(MO_BO_VERB_DELIM);
			
			// The split is at the last underscore, so names may contain underscores:
			// "Customer_Order_Create" gives name "Customer_Order" and verb "Create". With no
			// underscore, lastIndexOf returns -1, substring(0,-1) throws, and the catch reports
			// 23006; a trailing underscore such as "Order_" yields an empty verb without error.
			busObjectName = 
					attrDescr.getName().substring(0,indexOfDelim).trim();
			busObjectVerb = 
					attrDescr.getName().substring(indexOfDelim+1,attrDescr.getName().length()).trim();
			
			JavaConnectorUtil.traceWrite(	5, 
											traceID+": Parsed meta object attribute \""+
											attrDescr.getName()+"\" into business object \""+
											busObjectName+"\" with verb \""+ busObjectVerb+ "\"");
			
		}catch(Exception e){
			
			String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23006, 
																	6,
																	JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																	new String[]{attrDescr.getName(),
																				 MO_BO_VERB_DELIM});
			throw	new ConfigurationException(msgToPrint);
		}
		
		// Verify you can establish business object specification
		// for a business object using meta object name provided
		try{
			
			// Called only to confirm that a business object specification with this name exists;
			// the created object is discarded, and an unknown name raises 23005.
			JavaConnectorUtil.createBusinessObject(busObjectName);
			
			JavaConnectorUtil.traceWrite(	5, 
											traceID+": Retrieved specification for business object \""+
											busObjectName+"\".");
			
		}catch(BusObjSpecNameNotFoundException e){
			String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23005, 
																	6,
																	JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																	new String[]{ busObjectName,
																			      attrDescr.getName()});
			throw	new ConfigurationException(msgToPrint);
		}	
		
		// The new properties are produced by the parent's createChild with the parsed name and
		// verb.
		ConversionProperties newProperties =  
				defProperties.createChild(busObjectName, busObjectVerb);
		
		WrapperUtil.traceExit(	traceID, 
								methodName+
								" for attribute "+
								attrDescr.getName(), 
								newProperties);
		
		return newProperties;
	}
	
	/**
	 * Returns registered business object keys (name.verb)
	 */
	public Vector getSupportedBusObjList(){
		// Copies the "name.verb" keys into a new Vector in Hashtable enumeration order, which is
		// not registration order.
		Enumeration e = boLookUpTable.keys();
		Vector result = new Vector();
		while(e.hasMoreElements()){
			result.addElement(e.nextElement());
		}
		return result;
	}

	/**
	 * Returns supported input formats 
	 */
	public Vector getSupportedFormatList(){
		
		// Formats collapsed to MULTIPLE_PROPS are listed too, since only the keys are read.
		Enumeration e = formatLookUpTable.keys();
		Vector result = new Vector();
		while(e.hasMoreElements()){
			result.addElement(e.nextElement());
		}
		
		return result;
	}

	/**
	 * Reads the meta object's application text as "<label>=<attributeName>": only the part after
	 * the first '=' is used, naming the attribute whose value is returned as the child meta
	 * object. Example: "Dyn=ChildMO" reads attribute "ChildMO". Returns null when the text is null
	 * or empty.
	 */
	protected BusinessObjectInterface getChildMetaObject(BusinessObjectInterface metaObject) 
																throws ConfigurationException{
		final String methodName = "get Child MetaObject from BusinessObject";
		WrapperUtil.traceEnter(	traceID, 
								methodName+
								" "+WrapperUtil.descr(metaObject));
		
		BusinessObjectInterface childMetaObject = null;
		
		String appText = metaObject.getAppText();
		
        if(appText == null || appText.length() <=0){ 
              JavaConnectorUtil.traceWrite(5,
                      traceID+"No Dynamic Meta Object Specified");
        } 
		
		if(appText != null && appText.length() > 0){
			
			int indexOfDelim = appText.indexOf(MO_NAME_VALUE_DELIM);
			String name = "";
			String value = "";
			
			try{
				
				// With no '=' in the text, indexOf gives -1 and substring(0,-1) throws, reported
				// as ConfigurationException 23010.
				name = appText.substring(0,indexOfDelim).trim();
				value = appText.substring(indexOfDelim+1).trim();
				
			}catch(Exception e){
				
				String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23010, 
																		6,
																		JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																		new String[]{ appText,
																					  metaObject.getName(),
																					  MO_NAME_VALUE_DELIM});
				throw	new ConfigurationException(msgToPrint);
			}
			
			if(value != null){
			
				try {
					
					// A missing attribute becomes ConfigurationException 23011 carrying the
					// attribute name and the underlying message.
					childMetaObject = (BusinessObjectInterface) metaObject.getAttrValue(value);
					
				} catch (CxObjectNoSuchAttributeException e) {
				
					String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23011, 
																			6,
																			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																			new String[]{ value+"",
																						  metaObject.getName(),
																						  e.getMessage()});
					throw	new ConfigurationException(msgToPrint);
				}
			}
		}
			
		WrapperUtil.traceExit(	traceID, 
								methodName+
								" "+WrapperUtil.descr(metaObject));
		
		return childMetaObject;
	}

	/**
	 * Overlays props with each attribute of updateObject, matching attribute names
	 * case-insensitively and casting each value to String. Unlike loadProperties, blank data
	 * handler values are ignored rather than applied. Attributes named objectEventId or InputQueue
	 * are skipped, and any other unrecognized name, CollaborationName included, raises 23012.
	 */
	protected void updateConversionProperties(	ConversionProperties props, BusinessObjectInterface updateObject)
																	throws ConfigurationException{
		final String methodName = "updateProperties";
		WrapperUtil.traceEnter(	traceID, 
								methodName+
								" from Meta object "+
								WrapperUtil.descr(updateObject));
		
		int numberOfAttributes = updateObject.getAttrCount();
		for(int i = 0; i < numberOfAttributes; i++){
			
			String attrName = "";
			String attrValue = "";
			
			try {
				attrName = updateObject.getAttrName(i);
				attrValue = (String) updateObject.getAttrValue(i);
				
			} catch (CxObjectNoSuchAttributeException e) {
				String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23004, 
																		6,
																		JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																		new String[]{i+"",
																					 updateObject.getName(),
																					 e.getMessage()});
				throw	new ConfigurationException(msgToPrint);
				
			}
						
			if(attrName.equalsIgnoreCase(PROP_DEFAULT_DATA_HANDLER_CONFIG_MO)){
				
                try {
                    if(attrValue.trim().length()!=0)
                        props.dataHandlerConfigMOName = attrValue;
                } catch (NullPointerException e) {
                	; // ignore since it just means that 
                	  // Data Handler was not configured 
                	  // for this attribute
                }
				   
			}else if(attrName.equalsIgnoreCase(PROP_DEFAULT_DATA_HANDLER_MIME_TYPE)){
				
                try {
                    if(attrValue.trim().length()!=0)
                        props.dataHandlerMimeType = attrValue;
                } catch (NullPointerException e) {
                	; // ignore since it just means that 
                	  // Data Handler was not configured 
                	  // for this attribute
                }
			}else if(attrName.equalsIgnoreCase(MO_PROP_INPUT_FORMAT)){
				props.inputFormat = attrValue;
			}else if(attrName.equalsIgnoreCase(MO_PROP_OUTPUT_FORMAT)){
				props.outputFormat = attrValue;
			}else if(attrName.equalsIgnoreCase(MO_PROP_OUTPUT_QUEUE)){
				props.outputQueueName = attrValue;
			}else if(attrName.equalsIgnoreCase(MO_PROP_DATA_ENCODING)){
                // Splits at the first colon into message type and data encoding: "Text:UTF8" gives
                // messageType "Text" and dataEncoding "UTF8". Without a colon the whole value
                // becomes messageType and dataEncoding is left unchanged; a null or empty value
                // changes nothing.
                String fullEncoding = attrValue;
                // parse message type and data encoding
                if(fullEncoding!=null && fullEncoding.length()!=0){
                    int indexOfDelim = fullEncoding.indexOf(MO_ENCODING_DELIM);
                    if(indexOfDelim != -1){
                        props.messageType = fullEncoding.substring(0,indexOfDelim).trim();
                        props.dataEncoding = fullEncoding.substring(indexOfDelim+1).trim();
                    }else{
                        props.messageType = fullEncoding;
                    }
                }
			}else if(attrName.equalsIgnoreCase(MO_PROP_RESPONSE_TIMEOUT)){
				try {
					
					// A null value also makes Long.parseLong throw NumberFormatException, so it is
					// reported as 23009 like any non-numeric text.
					props.replyTimeout = Long.parseLong(attrValue);
					
				} catch (NumberFormatException e) {
					String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23009, 
																		6,
																		JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																		new String[]{ updateObject.getName(),
																					  attrValue,
																					  MO_PROP_RESPONSE_TIMEOUT});
					throw	new ConfigurationException(msgToPrint);
				}
			}else if(attrName.equalsIgnoreCase(MO_PROP_RESPONSE_TIMEOUT_UNRECOVERABLE)) {
				// Values other than "true" or "false" are only traced, and timeoutUnrecoverable
				// keeps whatever value it already had.
				if("true".equalsIgnoreCase(attrValue))
					props.timeoutUnrecoverable = true;
				else if ("false".equalsIgnoreCase(attrValue))
					props.timeoutUnrecoverable = false;
				else JavaConnectorUtil.traceWrite(5, traceID+
						": '"+attrValue+"' is not a valid value for the property: "+
						attrName+". The deefault value of 'false' will be taken.");
			}else if(	attrName.equalsIgnoreCase("objectEventId") ||
					attrName.equalsIgnoreCase(MO_PROP_INPUT_QUEUE)){
				; // ignore Event Id and InputQueue attribute since they are not valid properties
			}else{
				
				String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23012, 
																		6,
																		JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																		new String[]{ attrName,
																					  updateObject.getName()});
				throw	new ConfigurationException(msgToPrint);
			}
					
			// The fallback runs after every attribute, not once at the end, so when InputFormat is
			// read first outputFormat gets its value, and a later OutputFormat attribute then
			// overwrites it.
			if(props.outputFormat == null && props.inputFormat != null){
				props.outputFormat = props.inputFormat;
				JavaConnectorUtil.traceWrite(	5, 
												traceID+": Substituted value of \""+MO_PROP_INPUT_FORMAT+
												"\" for property \""+MO_PROP_OUTPUT_FORMAT+
												"\" since it was not defined for business object attributes \""+
												WrapperUtil.descr(updateObject)+"\".");
			}
		}
		
		WrapperUtil.traceExit(	traceID, 
								methodName+
								" from Meta object "+
								WrapperUtil.descr(updateObject));
		
	}
	
	/**
	 * Returns the value of the first CollaborationName pair in the named attribute's application
	 * text, or null when the text is empty or has no such pair. Pairs are parsed like
	 * loadProperties, so a malformed pair before the match throws 23007, while pairs after the
	 * match are never examined.
	 */
	protected String getCollabName(	BusinessObjectInterface metaObject, 
									String attrName) throws ConfigurationException {
		final String methodName = "getCollabName for static Meta object";
		WrapperUtil.traceEnter(	traceID, 
								methodName+
								" "+WrapperUtil.descr(metaObject));
	
		String collaborationName = null;
		CxObjectAttr attributeDescriptor = null;
		
		try{
			attributeDescriptor = metaObject.getAttrDesc(attrName);
		}catch(CxObjectNoSuchAttributeException e){
			
			String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23004, 
																	6,
																	JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																	new String[]{attrName,
																				 metaObject.getName(),
																				 e.getMessage()});
			throw	new ConfigurationException(msgToPrint);
		}
		
		String appText = attributeDescriptor.getAppText();
		
		if(appText != null && appText.length() > 0){
			
			// StringTokenizer skips empty tokens, so "a=b;;c=d" yields two pairs and a trailing
			// ';' is harmless.
			StringTokenizer st = new StringTokenizer(appText, MO_PROP_DELIM);
			
			while(st.hasMoreTokens()){
			
				String nameValue = st.nextToken();
				int indexOfNameValueDelim = nameValue.indexOf(MO_NAME_VALUE_DELIM);
				String propName = "";
				String propValue = "";
				try{
					propName = nameValue.substring(0,indexOfNameValueDelim).trim();
					propValue = nameValue.substring(indexOfNameValueDelim+1).trim();
				}catch(Exception e){
					
					String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23007, 
																			6,
																			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																			new String[]{ nameValue,
																						  attributeDescriptor.getName(),
																						  MO_NAME_VALUE_DELIM,
																						  MO_PROP_DELIM});
					throw	new ConfigurationException(msgToPrint);
				}
				
				if(propName.equalsIgnoreCase(MO_PROP_COLLAB_NAME)){
					collaborationName = propValue;
					break;
				}
				
			}
		}
					
		WrapperUtil.traceExit(	traceID, 
								methodName+
								" "+WrapperUtil.descr(metaObject));
		
		
		return collaborationName;
	}
	
	/**
	 * Parses application text of the form "name=value;name=value" into props, matching names
	 * case-insensitively and trimming both sides. For example
	 * "InputFormat=CUST_IN;OutputQueue=Q.OUT;ResponseTimeout=5000" sets inputFormat,
	 * outputQueueName and replyTimeout 5000, and copies CUST_IN to outputFormat if that was null.
	 * Properties not named keep their previous values, which is how defaults survive into
	 * children.
	 */
	protected void loadProperties(	ConversionProperties props, 
									CxObjectAttr attrDescr) throws ConfigurationException {
		
		final String methodName = "loadProperties from attribute";
		WrapperUtil.traceEnter(	traceID, 
								methodName+" "+
								WrapperUtil.descr(attrDescr));
		
		String appText = attrDescr.getAppText();
		
		// The reset must come first so a flag raised while loading the defaults or a previous
		// attribute does not leak into this attribute's data handler decision.
		dataHandlerConfigInMO = false;
		
		if(appText != null && appText.length() > 0){

			StringTokenizer st = new StringTokenizer(appText, MO_PROP_DELIM);
			
			while(st.hasMoreTokens()){
			
				String nameValue = st.nextToken();
				// Each pair splits at its first '=', so values may contain '='; a token with no
				// '=' makes substring(0,-1) throw, reported as 23007.
				int indexOfNameValueDelim = nameValue.indexOf(MO_NAME_VALUE_DELIM);
				String propName = "";
				String propValue = "";
				try{
					propName = nameValue.substring(0,indexOfNameValueDelim).trim();
					propValue = nameValue.substring(indexOfNameValueDelim+1).trim();
				}catch(Exception e){
					
					String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23007, 
																			6,
																			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																			new String[]{ nameValue,
																						  attrDescr.getName(),
																						  MO_NAME_VALUE_DELIM,
																						  MO_PROP_DELIM});
					throw	new ConfigurationException(msgToPrint);
				}
				
				if(propName.equalsIgnoreCase(PROP_DEFAULT_DATA_HANDLER_CONFIG_MO)){
					// Blank data handler values are ignored and do not raise the flag, so a
					// default set earlier is kept.
					if(propValue.trim().length()!=0){
						props.dataHandlerConfigMOName = propValue;
						dataHandlerConfigInMO = true;
					}
				}else if(propName.equalsIgnoreCase(PROP_DEFAULT_DATA_HANDLER_MIME_TYPE)){
					if(propValue.trim().length()!=0){
						props.dataHandlerMimeType = propValue;
						dataHandlerConfigInMO = true;
					}
				}else if(propName.equalsIgnoreCase(MO_PROP_INPUT_FORMAT)){
					props.inputFormat = propValue;
				}else if(propName.equalsIgnoreCase(MO_PROP_OUTPUT_FORMAT)){
					props.outputFormat = propValue;
				}else if(propName.equalsIgnoreCase(MO_PROP_OUTPUT_QUEUE)){
					props.outputQueueName = propValue;
				}else if(propName.equalsIgnoreCase(MO_PROP_RESPONSE_TIMEOUT)){
					try {
						props.replyTimeout = Long.parseLong(propValue);
					} catch (NumberFormatException e) {
						String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23009, 
								6,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
								new String[]{ attrDescr.getName(),
										  propValue,
										  MO_PROP_RESPONSE_TIMEOUT});
						throw	new ConfigurationException(msgToPrint);
					}	
				}else if(propName.equalsIgnoreCase(MO_PROP_RESPONSE_TIMEOUT_UNRECOVERABLE)) {
					if(propValue.equalsIgnoreCase("true"))			
						props.timeoutUnrecoverable = true;
					else if (propValue.equalsIgnoreCase("false"))
						props.timeoutUnrecoverable = false;
					else JavaConnectorUtil.traceWrite(5, traceID+
							"'"+propValue+"' is not a valid value for the property: "+
							propName);
				}else if(propName.equalsIgnoreCase(MO_PROP_COLLAB_NAME)){
					props.collaborationName = propValue;
				}else if(propName.equalsIgnoreCase(MO_PROP_DATA_ENCODING)){
					// propValue comes from substring and is never null here; an empty value sets
					// messageType to "" and leaves dataEncoding unchanged.
					String fullEncoding = propValue;
	                // parse message type and data encoding
	                int indexOfDelim = fullEncoding.indexOf(MO_ENCODING_DELIM);
	                if(indexOfDelim != -1){
	                    props.messageType = fullEncoding.substring(0,indexOfDelim).trim();
	                    props.dataEncoding = fullEncoding.substring(indexOfDelim+1).trim();
	                }else{
	                    props.messageType = fullEncoding;
	                }
				}else{
					// An unrecognized property name aborts loading with 23101, so the whole
					// extraction fails on a misspelled key.
					String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23101, 
																			6,
																			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																			new String[]{ propName,
																						  attrDescr.getName()});
					throw	new ConfigurationException(msgToPrint);
				}
			}
			
			// Runs once after all pairs and only when the text was non-empty, so an inherited
			// inputFormat is copied only when this attribute has some text.
			if(props.outputFormat == null && props.inputFormat != null){
				props.outputFormat = props.inputFormat;
				JavaConnectorUtil.traceWrite(	5, 
													traceID+
													": Substituted value of \""+
													MO_PROP_INPUT_FORMAT+
													"\" for property \""+
													MO_PROP_OUTPUT_FORMAT+ 
													"\" since it was not defined for attribute \""+
													WrapperUtil.descr(attrDescr) +"\".");
			}
		}
		
		WrapperUtil.traceExit(	traceID, 
								methodName+" "+ 
								WrapperUtil.descr(attrDescr));
	}
	
	/**
	 * Performs only the input format half of registerConversionProperties; when the input format
	 * is null or empty it does nothing and raises no error.
	 */
	protected void registerInputFormat(ConversionProperties props) 	{
		final String methodName = "registerInputFormat";
		WrapperUtil.traceEnter(traceID, methodName+ " for "+ WrapperUtil.descr(props));
		boolean registeredSuccessfully = false;
		ConversionProperties previousProps = null;
		Vector propertiesNotInitialized = new Vector();
		
		if(props.inputFormat == null || props.inputFormat.equalsIgnoreCase("")){
			propertiesNotInitialized.add(MO_PROP_INPUT_FORMAT);
		}
		
		if(propertiesNotInitialized.isEmpty()){
			
			// A second registration of the same format replaces the stored entry with
			// MULTIPLE_PROPS, and later ones find a non-null entry and keep it, so the individual
			// properties for a shared format are no longer reachable through this table.
			previousProps = (ConversionProperties) formatLookUpTable.get(props.inputFormat);
			if(previousProps != null){
				formatLookUpTable.put(props.inputFormat, MULTIPLE_PROPS);
				JavaConnectorUtil.traceWrite(	5, 
												(traceID+ ": Registered "+
												props+
												" for subscription delivery. " +
												"Since multiple busObj share input format \""+
												props.inputFormat +
												"\", the default data handler will be required to " +
												"distinguish busObj type based on message content."));
			}else{
				formatLookUpTable.put(props.inputFormat, props);
				JavaConnectorUtil.traceWrite(	5, 
												(traceID+ ": Registered "+
												props+
												" for subscription delivery."));
				}
			registeredSuccessfully = true;
		}
		WrapperUtil.traceExit(traceID, methodName+ " for "+ WrapperUtil.descr(props));
	}

	/**
	 * Attempts two independent registrations: by input format for subscription delivery, and by
	 * "name.verb" for request/response when an output queue is set. A missing output queue is only
	 * logged (23008 at level 1); the method throws 23103 only when neither registration happened.
	 * Example: inputFormat "X" with no output queue registers the format and logs a warning, while
	 * both missing throws.
	 */
	protected void registerConversionProperties(ConversionProperties props) 
																		throws ConfigurationException {
		final String methodName = "registerConversionProperties";
		WrapperUtil.traceEnter(traceID, methodName+ " for "+ WrapperUtil.descr(props));
		boolean registeredSuccessfully = false;
		boolean synchRegisteredSuccessfully = false;
		ConversionProperties previousProps = null;
		Vector propertiesNotInitialized = new Vector();
		
		if(props.inputFormat == null || props.inputFormat.equalsIgnoreCase("")){
			propertiesNotInitialized.add(MO_PROP_INPUT_FORMAT);
		}
		
		if(propertiesNotInitialized.isEmpty()){
			
			previousProps = (ConversionProperties) formatLookUpTable.get(props.inputFormat);
			if(previousProps != null){
				formatLookUpTable.put(props.inputFormat, MULTIPLE_PROPS);
				JavaConnectorUtil.traceWrite(	5, 
												(traceID+ ": Registered "+
												props+
												" for subscription delivery. " +
												"Since multiple busObj share input format \""+
												props.inputFormat +
												"\", the default data handler will be required to " +
												"distinguish busObj type based on message content."));
			}else{
				formatLookUpTable.put(props.inputFormat, props);
				JavaConnectorUtil.traceWrite(	5, 
												(traceID+ ": Registered "+
												props+
												" for subscription delivery."));
				}
			synchRegisteredSuccessfully = true;
		}
			
		// The vector is reused for the second check, so it must be emptied or the input format
		// entry would block request/response registration.
		propertiesNotInitialized.removeAllElements();
		
		if(props.outputQueueName == null){
			propertiesNotInitialized.add(MO_PROP_OUTPUT_QUEUE);
		}
		
		if(propertiesNotInitialized.isEmpty()){
			// Example key: busObjName "Customer" with verb "Create" gives "Customer.Create". The
			// format table was already updated above, so a duplicate-key throw here leaves that
			// format entry in place.
			String key = props.busObjName + "." + props.busObjVerb;
			previousProps = (ConversionProperties) boLookUpTable.get(key);
			// ERROR! business object with same name and verb already specified
			if(previousProps != null){
				
				String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23102, 
																		6,
																		JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																		new String[]{ props.busObjName,
																					  props.busObjVerb});
				throw	new ConfigurationException(msgToPrint);
			}
			boLookUpTable.put(key, props);
			registeredSuccessfully = true;
			JavaConnectorUtil.traceWrite(	5, 
											(traceID+ ": Registered "+
											props+
											" for request/response.")
											);
		}else{
			
			WrapperUtil.generateAndLogMsg(	23008, 
											1,
											JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
											new String[]{"request-response events",
														 props.busObjName,
														 props.busObjVerb,
														 propertiesNotInitialized.toString()});
			
		}
		
		
		if(!synchRegisteredSuccessfully && !registeredSuccessfully){

			String msgToPrint = 	WrapperUtil.generateAndLogMsg(	23103, 
					6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String[]{props.busObjName,
					props.busObjVerb});
			throw	new ConfigurationException(msgToPrint);
			
		}

		WrapperUtil.traceExit(traceID, methodName+ " for "+ WrapperUtil.descr(props));
	}

	/**
	 * Iterates a clone of the table so the key set is a snapshot. Matching is a plain prefix test
	 * on "<busObjName>.", so "A" also matches a key "A.B.Create" registered for a business object
	 * named "A.B"; the array order follows the Hashtable and is unspecified.
	 */
	public ConversionProperties[] getConversionPropertiesAnyVerb(String busObjName){
		Vector verbList = new Vector();
		Hashtable boLookUpTableTmp = (Hashtable)this.boLookUpTable.clone();
		Set keys = boLookUpTableTmp.keySet();
		Iterator it = keys.iterator();
		
		while(it.hasNext()){
			Object keyValue = it.next();
			if(keyValue.toString().startsWith(busObjName+".")){
				verbList.add(boLookUpTableTmp.get(keyValue));
			}
		}
		
		ConversionProperties[] cpArray = new ConversionProperties[verbList.size()];
		verbList.toArray(cpArray);
		return cpArray;
	}

	/**
	 * Resolves by input format first. If that yields null or MULTIPLE_PROPS and busObj is given, a
	 * set verb means an exact "name.verb" lookup, whose result replaces the format result even
	 * when it is null. With no verb, a single match by name wins whatever its format; several
	 * matches are filtered by exact input format, giving the one match, MULTIPLE_PROPS, or null.
	 */
	public ConversionProperties getConversionProperties(	BusinessObjectInterface busObj, 
															String inputFormat){
		final String methodName = "getConversionProperties";
		
		WrapperUtil.traceEnter(	traceID, 
								methodName+
								" for busObj "+ 
								WrapperUtil.descr(busObj) + 
								" and input format \""+ 
								inputFormat+"\"");
		
		ConversionProperties result = null;
		if(inputFormat != null && !inputFormat.equalsIgnoreCase("")){
			result = (ConversionProperties) formatLookUpTable.get(inputFormat);
			JavaConnectorUtil.traceWrite(	5, 
											(traceID+
											"Retrieved conversion props for format \""+
											inputFormat+"\":"+ result));
		}
		
		// With a null busObj, a MULTIPLE_PROPS or null result from the format lookup is returned
		// as it is.
		if((result == null || result == MULTIPLE_PROPS) && busObj != null){
			
			if(busObj.getVerb() != null &&
			   busObj.getVerb().length() > 0){
				result = (ConversionProperties) boLookUpTable.get(busObj.getName() + "." + busObj.getVerb());
				JavaConnectorUtil.traceWrite(	5, 
												(traceID+
												"Retrieved conversion props for busObj "+
												WrapperUtil.descr(busObj) +
												":"+ result));
			}else{
				JavaConnectorUtil.traceWrite(	5, 
												(traceID+
												"Verb for busObj "+
												WrapperUtil.descr(busObj) +
												" is undefined. "+
												"Search for conversion props matching busObj name and input format."));
				ConversionProperties[] matchingProperty = getConversionPropertiesAnyVerb(busObj.getName());
				// Zero matches fall through both branches, leaving the format lookup's result.
				// Example: Customer.Create and Customer.Update both registered with format "F" map
				// "F" to MULTIPLE_PROPS; a Customer with no verb and format "F" matches both, so
				// the result stays MULTIPLE_PROPS.
				if(matchingProperty.length==1){
					result = matchingProperty[0];
				}else if(matchingProperty.length > 1){
					Vector inputFormatList = new Vector();
					for(int i=0;i < matchingProperty.length ; i++ ){
						if(inputFormat != null && inputFormat.equals(matchingProperty[i].inputFormat))
							inputFormatList.add(matchingProperty[i]);
					}
					if(inputFormatList.size() == 1)
						result = (ConversionProperties)inputFormatList.firstElement();
					else if(inputFormatList.size() > 1)
						result = MULTIPLE_PROPS;
					else 
						result = null;
					JavaConnectorUtil.traceWrite(	5, 
							(traceID+
							"Matched "+ inputFormatList.size()+
							" set(s) of conversion props."));
				}
			}
		}
		
		WrapperUtil.traceExit(	traceID, 
								methodName+
								" for busObj "+ 
								WrapperUtil.descr(busObj) + 
								" and input format \""+ 
								inputFormat+"\"", 
								result);
		
		return result;
	}

}

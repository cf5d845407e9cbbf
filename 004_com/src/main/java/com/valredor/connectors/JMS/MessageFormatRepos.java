package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.datahandlercache.DataHandlerCache;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Repository of conversion properties used by connector to convert messages.
 * <p>
 * Supplies methods for :
 * <UL>
 * <LI>Extracting conversion properties from a meta object
 * <LI>Retrieving conversion properties
 * </UL>
 */
public class MessageFormatRepos {

    /**
     * Lookups go from the most specific key to the least specific, and end at
     * defaultConversionProperties.
     */
    public static final String COPYRIGHT =
            "(C) Copyright Sample Systems 1997, 2003.";

    /** Identifies class in trace */
    protected static final String traceID = "MessageFormatRepos";

    // Table of conversion properties, arranged according to input format and destination

    private Hashtable props = null;

    // Table of conversion properties, arranged according to Business Object name and Verb

    private Hashtable boProps = null;


    /** The default conversion properties used when no other are specified. */

    private ConversionProperties defaultConversionProperties = null;

    private BasePropertyManager propMgr=null;

    /**
     * Constant indicating that more than one distinct set of conversion properties were registered
     * with the given lookup key.
     */
    public static final ConversionProperties MULTIPLE_PROPS = new ConversionProperties("MULTIPLE_PROPS");



    /**
     * Constructs an empty conversion table.
     */

    public MessageFormatRepos(BasePropertyManager prop) throws ConfigurationException {
        propMgr=prop;
        props = new Hashtable();
        boProps = new Hashtable();

        // propMgr must be assigned first, because loading the defaults reads from it.
        loadDefaultConversionProperties();
    }

    /** Constructs lookup key used to index into conversion properties hashtable. */

    private String getBOLookupKey(ConversionProperties prop) {
        final String delimiter = "_";

        StringBuffer key = new StringBuffer();

        if ( prop.busObjName != null ) {
            key.append(prop.busObjName);
        }
        key.append(delimiter);
        if ( prop.busObjVerb != null ) {
            key.append(prop.busObjVerb);
        }

        // A key that is only the delimiter means neither name nor verb was set. No entry is made
        // in boProps then.
        if ( key.length() == delimiter.length()) {
            return null;
        } else {
            return key.toString();
        }
    }

    /**
     * Returns default set of conversion properties, which is
     * comprised from those properties that were NOT associated
     * with specific input format and destination.
     */

    public ConversionProperties getDefaultConversionProperties() {
        // This is the object extractConversionProperties edits in place, not a separate copy.
        return defaultConversionProperties;
    }

    /** Returns the conversion table */

    public Hashtable getConversionProperties() {
        // This is the live table, not a copy; a caller that changes it changes what later lookups
        // find.
        return props;
    }

    /**
     * Returns list of all distinct input formats for which convertible messages may be obtained.
     *
     * @return  list of all supported input formats
     */

    public ArrayList getSupportedFormatList() {
        ArrayList formats = new ArrayList();
        Enumeration enum1 = props.elements();
        ConversionProperties cp = null;

        while ( enum1.hasMoreElements() ) {
            cp = (ConversionProperties) enum1.nextElement();
            if ( cp.inputFormat != null && cp.inputFormat.trim().length() != 0
                    && !formats.contains(cp.inputFormat) ) {
                formats.add(cp.inputFormat);
            }
        }

        return formats;

    }

    /**
     * Returns list of all distinct business object names and verbs supported(inbound)
     *
     * @return  list of all supported business objects and verbs
     */

    public ArrayList getSupportedBusObjList() {
        ArrayList formats = new ArrayList();
        Enumeration enum1 = props.elements();
        StringBuffer tmp = new StringBuffer();
        ConversionProperties cp = null;

        while ( enum1.hasMoreElements() ) {
            tmp.setLength(0);
            cp = (ConversionProperties) enum1.nextElement();
            if ( cp.busObjName != null && cp.busObjName.trim().length() != 0 ) {
                // A null verb is appended as the text "null".
                tmp.append(cp.busObjName).append(".").append(cp.busObjVerb);
                formats.add(tmp.toString());
            }
        }

        return formats;

    }
    /**
     * Retrieves conversion properties associated with given incoming message format.
     *
     * @param sourceFormat the message format to be converted
     * @return conversion properties corresponding to the given source format
     */

    public ConversionProperties getConversionProperties(String sourceFormat, String destination)
    throws ConfigurationException {
        ConversionProperties cp = null;
        final String delimiter = ";";

        StringBuffer key = new StringBuffer();

        // A null argument is appended as the text "null" and becomes part of the key.
        key.append(sourceFormat).append(delimiter).append(destination);

        cp = (ConversionProperties)props.get(key.toString());

        // MULTIPLE_PROPS is compared by identity and treated as a miss, so lookup falls through to
        // a less specific key. For format "ORDER" and destination "Q1" the keys tried are
        // "ORDER;Q1", then "ORDER;", then ";Q1", then the default set.
        if ( cp == null || cp == MULTIPLE_PROPS ) {
            key.setLength(0);
            key.append(sourceFormat).append(delimiter);
            cp = (ConversionProperties)props.get(key.toString());
            if ( cp == null || cp == MULTIPLE_PROPS ) {
                key.setLength(0);
                key.append(delimiter).append(destination);
                cp = (ConversionProperties)props.get(key.toString());
                if ( cp == null || cp == MULTIPLE_PROPS  ) {
                    cp = defaultConversionProperties;
                }
            }
        }

        // The default set, or any matched set, has no handler when neither a class name nor both a
        // config meta object and a MIME type were supplied. Such a lookup ends here with an
        // exception rather than returning a set that cannot convert.
        if ( cp.pollDataHandler == null ) {
            String errorMsg =
                    WrapperUtil.generateAndLogMsg(
                            21022,
                            6,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[] { sourceFormat, destination } );
            throw new ConfigurationException(errorMsg);
        }

        return cp;
    }

    /**
      * Returns properties for the BusinessObjectInterface
      *
      * @param boi  the business object containing the properties
      *
      * @return  conversion properties corresponding to the given business object
      */
    public ConversionProperties getConversionProperties ( BusinessObjectInterface boi)
    {
        ConversionProperties cp = null;
        final String delimiter = "_";

        String boName = boi.getName();
        String boVerb = boi.getVerb();

        StringBuffer key = null;

        key = new StringBuffer();

        // Try BO Name and Verb
        key.append(boName).append(delimiter).append(boVerb);

        cp = (ConversionProperties)boProps.get(key.toString());

        // Fallback order is "Name_Verb", then "Name_", then "_Verb", then the default set. No
        // handler check is made on this path.
        if ( cp == null   ) {
            // Take the BO Name
            key.setLength(0);
            key.append(boName).append(delimiter);

            cp = (ConversionProperties)boProps.get(key.toString());

            if ( cp == null   ) {
                // take the Verb
                key.setLength(0);
                key.append(delimiter).append(boVerb);

                cp = (ConversionProperties)boProps.get(key.toString());

                if ( cp == null ) {
                    cp = defaultConversionProperties;
                }
            }
        }

        return cp;

    }

    /**
     * Returns the list of all properties for the business object named
     *
     * @param boName  the name of the Business object with all verbs
     *
     * @return ArrayList of ConversionProperties corresponding to the given business object
     *
     **/
    public ArrayList getConversionPropertiesAnyVerb ( String  boName)
    {
        ArrayList lst = new ArrayList();

        Enumeration enum1 = boProps.keys();
        String key = null;
        int index = -1;
        while ( enum1.hasMoreElements() ) {
            key = (String)enum1.nextElement();
            // This splits at the last underscore, the same way createConversionProperties split
            // the attribute name. Matching ignores case.
            index = key.lastIndexOf("_");
            if ( index != -1 && key.substring(0, index).equalsIgnoreCase(boName)) {
                lst.add (boProps.get(key));
            }
        }


        return lst;

    }

    /**
     * Extracts conversion properties from specified business object and places them in conversion
     * table.
     *
     * @param boi  business object containing properties
     *
     * @exception  ConfigurationException  thrown if error occurs extracting configuration properties
     */

    public void extractConversionProperties(BusinessObjectInterface boi)
    throws ConfigurationException {
        CxObjectAttr attr = null;
        ConversionProperties cp = null;

        StringBuffer buf = new StringBuffer();
        String attrName = null;

        WrapperUtil.traceEnter(traceID, "extractConversionProperties from meta object " + boi.getName());

        // Establish default conversion properties

        this.defaultConversionProperties = extractDefaultConversionProperties(boi);

        if ( JavaConnectorUtil.isTraceEnabled(5) ) {
            buf.setLength(0);
            buf.append(traceID).append(": Establish default conversion properties: \n");
            buf.append(defaultConversionProperties.dump());
            JavaConnectorUtil.traceWrite(5,buf.toString());
        }

        // The defaults above must be complete before this loop, because each per-attribute set is
        // built by createChild on defaultConversionProperties.
        int attrCtr = boi.getAttrCount();

        for ( int i = 0; i < attrCtr; i++ ) {

            attr = null;

            try {
                attr = boi.getAttrDesc(i);
            } catch (CxObjectNoSuchAttributeException e) {
                // unexpected
                String errorMsg =
                        WrapperUtil.generateAndLogMsg(
                                23004,
                                6,
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[] { Integer.toString(i), boi.getName(), e.getMessage() } );
                throw new ConfigurationException(errorMsg);
            }

            attrName = attr.getName();

            // Ignore object event ID and other server bound attributes and default attribute

            if ( attr.isRequiredServerBound() || attr.isObjectEventIdAttr() ) {
                if ( JavaConnectorUtil.isTraceEnabled(5) ) {
                    buf.setLength(0);
                    buf.append(traceID).append(": Ignoring attribute \"").append(attr.getName());
                    buf.append("\" of meta object").append(boi.getName());
                    buf.append(" since it is either an object event ID or is server bound.");
                    JavaConnectorUtil.traceWrite(5,buf.toString());
                }
        } else if ( !attrName.equals("Default") && !attrName.equals("DoNotReportBusObj") ) {
                // Every other attribute must be named BusinessObject_Verb for a known business
                // object. Otherwise createConversionProperties throws and extraction stops.
                if ( JavaConnectorUtil.isTraceEnabled(5) ) {
                    buf.setLength(0);
                    buf.append(traceID).append(": Extracting conversion properties from attribute \"").append(attrName).append("\".");
                    JavaConnectorUtil.traceWrite(5,buf.toString());
            }

            // Create conversion properties for given attribute

            cp = createConversionProperties(attr);

            // Load property values from specified attribute

            loadProperties(cp, attr);

            if ( JavaConnectorUtil.isTraceEnabled(5) ) {
                buf.setLength(0);
                buf.append(traceID).append(": Loaded following conversion properties based on attribute \"");
                buf.append(attrName).append("\":\n").append(cp.dump());
                JavaConnectorUtil.traceWrite(5,buf.toString());
            }

            // Place conversion properties in repository

            registerConversionProperties(cp);
            }
        }

        WrapperUtil.traceExit(traceID, "extractConversionProperties from meta object " + boi.getName());

        return;
    }

    /**
     * Extracts default conversion properties from specified meta object, which are application
     * specific text field values from meta object named "Default".
     *
     * @param boi  meta object from which default conversion properties are extracted
     * @return  conversion properties based on default attribute values
     *
     * @exception  ConfigurationException  thrown if application specific text could not be parsed
     */

    private ConversionProperties extractDefaultConversionProperties(BusinessObjectInterface boi)
    throws ConfigurationException {
        // This is the same object as defaultConversionProperties, so loadProperties edits the
        // defaults in place. The caller's assignment rebinds the same reference.
        ConversionProperties cp = this.defaultConversionProperties;
        CxObjectAttr attr = null;
        StringBuffer buf = new StringBuffer();
        String attrName = null;

        try {

            attrName = "Default";
            attr = boi.getAttrDesc(attrName);

            loadProperties(cp, attr);

            attrName = "DoNotReportBusObj";
            // Boolean.valueOf gives true only for "true" in any case. Null or any other text gives
            // false.
            cp.doNotReportBusObj=Boolean.valueOf(boi.getDefaultAttrValue(attrName));

        } catch (CxObjectNoSuchAttributeException e) {

            // Attribute not present; keep the existing defaults

            buf.setLength(0);
            buf.append(traceID).append(": Failed to find attribute \"").append(attrName);
            buf.append("\" containing default conversion properties for meta object \"").append(boi.getName()).append("\".");
            JavaConnectorUtil.traceWrite(5,buf.toString());
        }

        return cp;
    }

    /**
     * loads default set of conversion properties from initialization parameters.
     *
     * @exception  ConfigurationException  thrown if one or more necessary initialization properties
     *                    were not available or if specified information was invalid
     */

    private void loadDefaultConversionProperties() throws ConfigurationException {

        defaultConversionProperties = new ConversionProperties("DEFAULT");

        defaultConversionProperties.dataHandlerClassName =
                propMgr.getPropertyOrDefault("DataHandlerClassName", null);
        defaultConversionProperties.dataHandlerConfigMOName =
                propMgr.getProperty("DataHandlerConfigMO");
        defaultConversionProperties.dataHandlerMimeType =
                propMgr.getProperty("DataHandlerMimeType");

        // Runs from the constructor, so a default set exists before any meta object is read. Its
        // handler is created only if one was configured.
        validateAndCreateDataHandler(defaultConversionProperties);
    }

    /**
     * Validates information related to creation of data handler and creates data handler instance.
     * Store data handler instance in specified conversion properties object, as well as in data
     * handler cache.
     *
     * @param cp   conversion properties object
     *
     * @exception  ConfigurationException  thrown if invalid information necessary to create data
     *                    handler was encountered.
     */

    private void validateAndCreateDataHandler(ConversionProperties cp)
    throws ConfigurationException {
        // Data handler information must be supplied as class name or meta object name/type specifying
        // attributes

        if ( (cp.dataHandlerConfigMOName == null || cp.dataHandlerConfigMOName.trim().length() == 0 ||
                cp.dataHandlerMimeType == null || cp.dataHandlerMimeType.trim().length() == 0 )
                && (cp.dataHandlerClassName == null || cp.dataHandlerClassName.trim().length() == 0 ) ) {
        } else {
            // Obtain data handler associated with configuration meta object/MIME type from cache

            cp.pollDataHandler = DataHandlerCache.get(cp);

            // On a cache miss a new handler is built from cp's class name or config meta object
            // and MIME type.
            if ( cp.pollDataHandler == null ) {
                // Data handler was not in cache, so create and install into cache

                cp.pollDataHandler = BaseConnectorAgent.createDataHandler(cp);
            }

            // This also runs on a cache hit, storing the same handler again.
            DataHandlerCache.put(cp,cp.pollDataHandler);
        }

    }

    /**
     * Loads conversion properties from application specific text field value of given attribute.
     *
     * @param cp    conversion properties to populate
     * @param attr  attribute descriptor from which application specific text is obtained
     *
     * @exception  ConfigurationException  If application specific text is not in the required format
     */

    private void loadProperties(ConversionProperties cp, CxObjectAttr attr)
    throws ConfigurationException {

        WrapperUtil.traceEnter(traceID, "loadProperties from attribute " + WrapperUtil.describe(attr));

        String appText = attr.getAppText();
        StringBuffer buf = new StringBuffer();

        boolean validDataHandlerInfo = false;

        if (appText != null && appText.length() > 0) {
            // StringTokenizer drops empty tokens, so "a=b;;c=d" or a trailing ';' parse cleanly.
            StringTokenizer st = new StringTokenizer(appText,
                    ";");
            String token = null;
            int index = 0;
            String key = "";
            String value = "";
            String inputQueue = "";
            String inputDestination = "";
            String outputQueue = "";
            String outputDestination = "";

            while (st.hasMoreTokens()) {
                token = st.nextToken();
                // A token without '=' gives -1, which makes substring throw; the catch turns that
                // into a configuration error. Only the first '=' splits, so "InputFormat=A=B"
                // yields the value "A=B".
                index = token.indexOf("=");
                key = "";
                value = "";

                try {
                    key = token.substring(0, index).trim();
                    value = token.substring(index + 1).trim();
                }  catch (Exception e) {
                    String errorMsg =
                            WrapperUtil.generateAndLogMsg(
                                    23007,
                                    6,
                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] { token, attr.getName(),
                                            "=",
                                            ";" });

                    throw new ConfigurationException(errorMsg);
                }

                // Check for any of the data handler-specific properties

                if (key.equalsIgnoreCase("DataHandlerConfigMO")) {
                    // Blank data handler values are ignored. They keep what cp already holds and
                    // do not trigger handler creation.
                    if (value.trim().length() != 0) {
                        cp.dataHandlerConfigMOName = value;
                        validDataHandlerInfo = true;
                    }
                } else if (key.equalsIgnoreCase("DataHandlerMimeType")) {
                    if (value.trim().length() != 0) {
                        cp.dataHandlerMimeType = value;
                        validDataHandlerInfo = true;
                    }
                } else if (key.equalsIgnoreCase("DataHandlerClassName")) {
                    if (value.trim().length() != 0) {
                        cp.dataHandlerClassName = value;
                        validDataHandlerInfo = true;
                    }
                } else if (key.equalsIgnoreCase("InputFormat")) {
                    // Input format

                    cp.inputFormat = propMgr.getBiDi().bidiTransformContentData(value);
                }  else if (key.equalsIgnoreCase("InputDestination")) {
                    inputDestination = value;
                } else if (key.equalsIgnoreCase("InputQueue")) {
                    inputQueue = value;
                } else if (key.equalsIgnoreCase("OutputFormat")) {
                    // Output format

                    cp.outputFormat = propMgr.getBiDi().bidiTransformContentData(value);
                } else if (key.equalsIgnoreCase("OutputDestination")) {
                    // Output destination

                    outputDestination = value;
                } else if (key.equalsIgnoreCase("OutputQueue")) {
                    outputQueue = value;
                } else if (key.equalsIgnoreCase("ResponseTimeout")){
                    try {
                        cp.replyTimeout =
                                Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        String errorMsg =
                                WrapperUtil.generateAndLogMsg(
                                        23009,
                                        6,
                                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                        new String[] { attr.getName(), value,
                                                "ResponseTimeout" });

                        throw new ConfigurationException(errorMsg);
                    }
                } else if (key.equalsIgnoreCase("TimeoutFatal")){
                    // Any value other than "true", ignoring case, sets false.
                    cp.timeoutUnrecoverable =
                            Boolean.valueOf(value);
                } else if (key.equalsIgnoreCase("CollaborationName")) {
                    cp.collaborationName = value;
                } else if (key.equalsIgnoreCase("DataEncoding")) {

                    // Data encoding has compound value, one component of which conveys message type and the
                    // other which conveys its encoding, which are separated by a colon.

                    int ind = value.indexOf(":");

                    // "Text:UTF8" gives message type "Text" and encoding "UTF8". Without a colon
                    // only messageType is set, and dataEncoding is left unchanged.
                    if ( ind != -1 ) {
                        cp.messageType = value.substring(0,ind).trim();
                        cp.dataEncoding = value.substring(ind + 1).trim();
                    } else {
                        cp.messageType = value;
                    }
                } else if (key.equalsIgnoreCase("CorrelationID")) {
                    cp.correlationId = propMgr.getBiDi().bidiTransformContentData(value);
                } else if (key.equalsIgnoreCase("DeliveryMode")) {
                    try {
                        cp.deliveryMode = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        String errorMsg =
                                WrapperUtil.generateAndLogMsg(
                                        23009,
                                        6,
                                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                        new String[] { "DeliveryMode", "", value });

                        throw new ConfigurationException(errorMsg);
                    }
                } else {
                    // bad key found
                    String errorMsg =
                            WrapperUtil.generateAndLogMsg(
                                    23101,
                                    6,
                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] {key, attr.getName() });
                    throw new ConfigurationException(errorMsg);
                }
            }

            // Validate and create data handler based on newly received information

            if (validDataHandlerInfo == true) {
                // This runs with whatever handler fields cp already holds plus the ones just
                // parsed. It runs before the destination checks, so a handler can be created and
                // cached even if a conflict below then throws.
                validateAndCreateDataHandler(cp);
            }

            // Input destination may be given as either a destination or a queue, but not both.

            if ( inputDestination.trim().length() != 0 ) {
                // A nonblank destination together with a nonblank queue is rejected. A blank one
                // is treated as not given.
                if ( inputQueue.trim().length() != 0 ) {
                    // Both input destination and input queue were specified.  Only one should be used.
                    String errorMsg =
                            WrapperUtil.generateAndLogMsg(
                                    21020,
                                    6,
                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] {"InputDestination",
                                            "InputQueue"});

                    throw new ConfigurationException(errorMsg);
                } else {
                    // Case where input destination is specified
                    cp.inputDestinationName =
                            propMgr.getBiDi().bidiTransformMetaData(inputDestination);
                }
            } else if ( inputQueue.trim().length() != 0 ) {
                // Case where input queue is specified
                cp.inputDestinationName =
                        propMgr.getBiDi().bidiTransformMetaData(inputQueue);
            }

            // Output destination may be given as either a destination or a queue, but not both.

            if ( outputDestination.trim().length() != 0 ) {
                if ( outputQueue.trim().length() != 0 ) {
                    // Both output destination and output queue were specified.  Only one should be used.
                    String errorMsg =
                            WrapperUtil.generateAndLogMsg(
                                    21020,
                                    6,
                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] {"OutputDestination",
                                            "OutputQueue"});

                    throw new ConfigurationException(errorMsg);
                } else {
                    // Case where output destination is specified
                    cp.outputDestinationName =
                            propMgr.getBiDi().bidiTransformMetaData(outputDestination);
                }
            } else if ( outputQueue.trim().length() != 0 ) {
                // Case where output queue is specified

                cp.outputDestinationName =
                        propMgr.getBiDi().bidiTransformMetaData(outputQueue);
            }

            // If no output format is given, use the input format

            if ( cp.outputFormat == null && cp.inputFormat != null ) {
                // The fallback applies only when OutputFormat is still null after parsing. An
                // explicitly set OutputFormat is kept.
                cp.outputFormat = cp.inputFormat;
                if ( JavaConnectorUtil.isTraceEnabled(5) ) {
                    buf.setLength(0);
                    buf.append(traceID).append(": Substituted value of \"").append("InputFormat");
                    buf.append("\" for property \"").append("OutputFormat");
                    buf.append("\" since it was not defined for attribute \"").append(WrapperUtil.describe(attr)).append("\".");
                    JavaConnectorUtil.traceWrite(5,buf.toString());
                }
            }

        }

        WrapperUtil.traceExit(traceID, "loadProperties from attribute " + WrapperUtil.describe(attr));

        return;
    }

    /**
     * Saves conversion properties in repository.
     *
     * @param cp  conversion properties to register
     *
     * @exception  ConfigurationException  thrown if supplied conversion properties are invalid
     */

    protected void registerConversionProperties(ConversionProperties cp)
    throws ConfigurationException {

        WrapperUtil.traceEnter(traceID, "registerConversionProperties for " + WrapperUtil.describe(cp));

        String key = null;

        // Store conversion properties under three keys : (1) input format and input destination,
        // (2) input destination only and (3) input format only.  A key used by more than one
        // set of properties is marked as ambiguous.

        key = getLookupKey(cp);

        if ( key != null ) {
            // The first set registered under a key is stored. Any later set under the same key
            // replaces it with MULTIPLE_PROPS, and it stays that way, because a third registration
            // also finds the key present.
            if ( props.containsKey(key) ) {
                // Properties are already registered for given input format and destination.
                props.put(key,MULTIPLE_PROPS);
            } else {
                props.put(key,cp);
            }
        }

        // This key is never null. When format or destination is missing it is the empty string,
        // which getConversionProperties never asks for because its keys always contain ';'.
        key = getInputDestinationLookupKey(cp);

        if ( key != null ) {
            if ( props.containsKey(key) ) {
                // Properties are already registered for given input destination.
                props.put(key,MULTIPLE_PROPS);
            } else {
                props.put(key,cp);
            }
        }

        key = getInputFormatLookupKey(cp);

        if ( key != null ) {
            if ( props.containsKey(key) ) {
                // Properties are already registered for given input format.
                props.put(key,MULTIPLE_PROPS);
            } else {
                props.put(key,cp);
            }
        }

        // Register conversion prop by Business Object name plus Verb

        key = getBOLookupKey (cp );

        if ( key != null ) {

             // Unlike the format table, there is no ambiguity marker here. A later set with the
             // same name and verb replaces the earlier one.
             boProps.put(key,cp);
        }


        WrapperUtil.traceExit(traceID, "registerConversionProperties for " + WrapperUtil.describe(cp));
    }

    /**
     * Constructs default key for conversion properties corresponding to supplied
     * conversion properties.  If both the input format and destination are specified
     * in the given set of properties, the lookup key is their combination.
     * <p>
     * If only one is specified, the lookup key is that value joined with the delimiter.
     * If neither is specified, then a null value is returned.
     *
     * @param cp  conversion properties
     * @return  lookup key for entering conversion properties into table
     */

    private String getLookupKey(ConversionProperties cp) {
        String delimiter = ";";

        StringBuffer key = new StringBuffer();

        if ( cp.inputFormat != null ) {
            key.append(cp.inputFormat);
        }
        key.append(delimiter);
        if ( cp.inputDestinationName != null ) {
            key.append(cp.inputDestinationName);
        }

        // A key of just ";" means neither input format nor destination was set, so no combined key
        // is stored.
        if ( key.length() == delimiter.length() ) {
            return null;
        } else {
            return key.toString();
        }
    }

    /**
     * Constructs key for conversion properties corresponding to supplied
     * conversion properties based only on input destination.
     *
     * @param cp  conversion properties
     * @return  lookup key corresponding to input destination, or an empty key
     *          unless both input format and destination are specified
     */

    private String getInputDestinationLookupKey(ConversionProperties cp) {
        String delimiter = ";";

        StringBuffer key = new StringBuffer();

        // Only built when both the input format and destination are specified

        if ( cp.inputFormat != null && cp.inputDestinationName != null ) {
            // The ";destination" form matches the third key tried by getConversionProperties.
            key.append(delimiter);
            key.append(cp.inputDestinationName);
        }

        return key.toString();
    }

    /**
     * Constructs key for conversion properties corresponding to supplied
     * conversion properties based only on input format.
     *
     * @param cp  conversion properties
     * @return  lookup key corresponding to input format, or an empty key
     *          unless both input format and destination are specified
     */

    private String getInputFormatLookupKey(ConversionProperties cp) {
        String delimiter = ";";

        StringBuffer key = new StringBuffer();

        // Only built when both the input format and destination are specified

        if ( cp.inputFormat != null && cp.inputDestinationName != null ) {
            // The "format;" form matches the second key tried by getConversionProperties.
            key.append(cp.inputFormat);
            key.append(delimiter);
        }

        return key.toString();
    }

    /**
     * Creates an instance of a conversion properties object from a meta object attribute
     * describing a Business Object.
     *
     * @param attr  meta object attribute describing Business Object of interest
     * @return  conversion properties from Business Object attribute
     *
     * @exception   ConfigurationException thrown if name of attribute cannot be
     *                    parsed to form business object name and verb.
     */

    ConversionProperties createConversionProperties (CxObjectAttr attr)
    throws ConfigurationException {
        String name = attr.getName();
        ConversionProperties cp = null;

        WrapperUtil.traceEnter(traceID, "createConversionProperties for attribute " + name);

        final String separator = "_";

        StringBuffer buf = new StringBuffer();
        String boName = null, verb = null;
        int index = -1;

        try {
            // The split is at the last underscore, so "Customer_Order_Create" gives business
            // object "Customer_Order" and verb "Create". With no underscore the index is -1,
            // substring throws, and the catch below reports it.
            index = name.lastIndexOf(separator);
            boName = name.substring(0,index).trim();
            verb = name.substring(index + 1, name.length()).trim();

            if ( JavaConnectorUtil.isTraceEnabled(5) ) {
                buf.setLength(0);
                buf.append(traceID).append(": Parsed meta object attribute \"").append(name);
                buf.append("\" into business object \"").append(boName).append("\" with verb \"");
                buf.append(verb).append("\"");
                JavaConnectorUtil.traceWrite(5,buf.toString());
            }
        } catch (Exception e) {
            String errorMsg =
                    WrapperUtil.generateAndLogMsg(
                            23006,
                            6,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[] { name, separator});

            throw new ConfigurationException(errorMsg);
        }

        // Establish that a business object having the name given in
        // attribute can be retrieved

        try {
            // The created object is discarded. The call only proves a specification exists for
            // boName.
            JavaConnectorUtil.createBusinessObject(boName);
            if ( JavaConnectorUtil.isTraceEnabled(5) ) {
                buf.setLength(0);
                buf.append(traceID).append(": Retrieved specification for business object \"").append(boName);
                buf.append("\".");
                JavaConnectorUtil.traceWrite(5,buf.toString());
            }
        } catch (BusObjSpecNameNotFoundException e) {
            String errorMsg =
                    WrapperUtil.generateAndLogMsg(
                            23005,
                            6,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[] { boName, name});
            throw new ConfigurationException(errorMsg);
        }

        // Per-attribute sets are children of the current defaults, which is why defaults are
        // loaded first.
        cp = defaultConversionProperties.createChild(boName, verb);

        WrapperUtil.traceExit(traceID, "createConversionProperties for attribute " + name, cp);

        return cp;
    }

    /**
     * Updates properties in specified conversion properties object from
     * specified meta object, which is assumed to describe the same Business Object.
     *
     * @param cp  conversion properties that were to be populated from meta object
     * @param boi  business object containing populating values
     *
     * @exception  ConfigurationException thrown if boi cannot be completely
     *                   parsed into its attribute values.
     */

    public void updateConversionProperties(
            ConversionProperties cp, BusinessObjectInterface boi)
                    throws ConfigurationException {

        String attrName, buf;

        WrapperUtil.traceEnter(traceID,
                "updateProperties from Meta object " + WrapperUtil.describe(boi));

        // Retrieve supplied properties

        int attrCtr = boi.getAttrCount();
        Object attrValueObject;

        String outputDestination = "";
        String outputQueue = "";
        String replyToDestination = "";
        String replyToQueue  = "";


        for (int i = 0; i < attrCtr; i++) {
            try {
                attrName = boi.getAttrName(i);
                attrValueObject = boi.getAttrValue(i);
                // Null names or values are skipped, so a null value never clears a field already
                // in cp.
                if (attrName == null || attrValueObject == null) {
                    continue;
                }

                if ( attrName.equalsIgnoreCase("DataHandlerConfigMO") ) {
                    try {
                        if (((String)attrValueObject).trim().length() != 0) {
                            cp.dataHandlerConfigMOName = (String)attrValueObject;
                            
                        }
                    } catch (NullPointerException e) {
                                        
                    }
                } else if ( attrName.equalsIgnoreCase("DataHandlerMimeType") ) {
                    try {
                        if ( ((String)attrValueObject).trim().length() != 0 ) {
                            cp.dataHandlerMimeType = (String)attrValueObject;
                        }
                    } catch (NullPointerException e) {
                    }
                }
                
                
                
                else if ( attrName.equalsIgnoreCase("InputFormat") ) {

                    // Records input format

                    cp.inputFormat = (String)attrValueObject;

                } else if ( attrName.equalsIgnoreCase("OutputFormat") ) {

                    // Records output format

                    cp.outputFormat = (String)attrValueObject;



                } else if (attrName.equalsIgnoreCase("OutputDestination")) {

                    outputDestination = (String)attrValueObject;

                } else if (attrName.equalsIgnoreCase("OutputQueue")) {

                    outputQueue = (String)attrValueObject;

                }



                else if (attrName.equalsIgnoreCase("DataEncoding")) {

                    String tmp = (String)attrValueObject;
                    if ( tmp != null && tmp.trim().length() != 0 ) {
                        int x = tmp.indexOf(":");
                        if ( x != -1 ) {
                            cp.messageType = tmp.substring(0,x).trim();
                            cp.dataEncoding = tmp.substring(x + 1).trim();
                        } else {
                            cp.messageType = tmp;
                        }
                    }

                } else if (attrName.equalsIgnoreCase("ResponseTimeout")){
                    try {
                        cp.replyTimeout =
                            Long.parseLong((String) attrValueObject);
                    } catch (NumberFormatException e) {
                        String errorMsg =
                            WrapperUtil.generateAndLogMsg(
                                23009,
                                6,
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[] { attrName, boi.getName(),
                                    (String) attrValueObject });

                        throw new ConfigurationException(errorMsg);
                    }

                } else if (attrName.equalsIgnoreCase("TimeoutFatal")){
                    // true only for "true" in any case; anything else gives false.
                    cp.timeoutUnrecoverable =
                        new Boolean((String) attrValueObject);

                }   else if ( attrName.equalsIgnoreCase("CorrelationID") ) {
                    cp.correlationId = (String)attrValueObject;
                } else if ( attrName.equalsIgnoreCase("ReplyToDestination") ) {
                    replyToDestination = (String)attrValueObject;
                } else if ( attrName.equalsIgnoreCase("ReplyToQueue") ) {
                    replyToQueue = (String)attrValueObject;
                } else if (attrName.equalsIgnoreCase("Priority")){
                    if (attrValueObject != null){
                        try {
                            cp.priority =
                                Integer.parseInt((String)attrValueObject);
                        } catch (NumberFormatException e) {
                            String errorMsg =
                                WrapperUtil.generateAndLogMsg(
                                    23009,
                                    6,
                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] { attrName, boi.getName(),
                                        (String) attrValueObject });

                            throw new ConfigurationException(errorMsg);
                        }
                    }

                } else if (attrName.equalsIgnoreCase("DeliveryMode")){
                    if (attrValueObject != null){
                        try {
                            cp.deliveryMode =
                                Integer.parseInt((String)attrValueObject);
                        } catch (NumberFormatException e) {
                            String errorMsg =
                                WrapperUtil.generateAndLogMsg(
                                    23009,
                                    6,
                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] { attrName, boi.getName(),
                                        (String) attrValueObject });

                            throw new ConfigurationException(errorMsg);
                        }
                    }

                } else if (attrName.equalsIgnoreCase("JMSProperties")){

                    try {
                        // JMSProperties must be a business object attribute. The child object is
                        // stored as-is in cp.jmsProperties.
                        if (boi.getAttrDesc(attrName).isObjectType() == false) {
                            // expected bus obj type, not simple type

                            String errorMsg =
                                WrapperUtil.generateAndLogMsg(
                                    23020,
                                    6,
                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                    new String[] { boi.getName() });

                            throw new ConfigurationException(errorMsg);
                        }
                        cp.jmsProperties = (BusinessObjectInterface)attrValueObject;
                    } catch ( CxObjectNoSuchAttributeException e ) {
                        throw new ConfigurationException( e.getMessage());
                    }

                }

            } catch (CxObjectNoSuchAttributeException e) {

                String errorMsg =
                        WrapperUtil.generateAndLogMsg(
                                23004,
                                6,
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[] { Integer.toString(i), boi.getName(), e.getMessage() } );
                throw new ConfigurationException(errorMsg);
            }
        } // for
          
        if ( outputDestination.trim().length() != 0 ) {
            if ( outputQueue.trim().length() != 0 ) {
                // Both output destination and output queue were specified.  Only one should be used.
                String errorMsg =
                        WrapperUtil.generateAndLogMsg(
                                21020,
                                6,
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[] {"OutputDestination",
                                        "OutputQueue"});

                throw new ConfigurationException(errorMsg);
            } else {
                // Case where output destination is specified

                cp.outputDestinationName = outputDestination;
                // The destination object is reset to null whenever its name changes, so a value
                // tied to the previous name is not kept.
                cp.outputDestination = null;
            }
        } else if ( outputQueue.trim().length() != 0 ) {
            // Case where output queue is specified
            cp.outputDestinationName = outputQueue;
            // Same reset as above when the name comes from OutputQueue.
            cp.outputDestination = null;
        }
        
        // Reply-to follows the same rule as output: destination or queue, not both.
        if ( replyToDestination.trim().length() != 0 ) {
            if ( replyToQueue.trim().length() != 0 ) {
                // Both reply-to destination and reply-to queue were specified.  Only one should be used.
                String errorMsg =
                        WrapperUtil.generateAndLogMsg(
                                21020,
                                6,
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[] {"ReplyToDestination",
                                        "ReplyToQueue"});

                throw new ConfigurationException(errorMsg);
            } else {
                // Case where reply-to destination is specified

                cp.dynReplyToDestinationName = replyToDestination;
                
            }
        } else if ( replyToQueue.trim().length() != 0 ) {
            // Case where reply-to queue is specified
            cp.dynReplyToDestinationName = replyToQueue;
        }

        // If no output format is given, use the input format

        if ( cp.outputFormat == null && cp.inputFormat != null ) {
            // Same rule as in loadProperties: input format stands in only when no output format
            // was given.
            cp.outputFormat = cp.inputFormat;
            if ( JavaConnectorUtil.isTraceEnabled(5) ) {
                buf = "MessageFormatRepos" + ": Substituted value of \"" + "InputFormat" +
                    "\" for property \"" + "OutputFormat" +
                    "\" since it was not defined for business object attributes \"" + WrapperUtil.describe(boi) + ".";
                JavaConnectorUtil.traceWrite(5, buf);
            }
        }
          

        WrapperUtil.traceExit(traceID,
                "updateProperties from Meta object " + WrapperUtil.describe(boi));

        return;
    }

}

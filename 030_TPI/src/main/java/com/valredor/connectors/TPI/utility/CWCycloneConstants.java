/*
 * Collects the string names used by the event code. These are the TpiEvent key, whose presence in
 * a meta-data file marks an interchange event, four lower-case names, and a pair of names for each
 * event and document attribute. Each attribute appears twice: once qualified by its parent path,
 * and once bare with BO in the constant name. All fields are compile-time constants, so Java
 * copies their values into every class that uses them, and those classes must be recompiled after
 * a value changes.
 */
package com.valredor.connectors.TPI.utility;

public class CWCycloneConstants {
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

    //Event detection
    public static final String TPIEVENT = "TpiEvent";
    /**
     * These four names are lower case, unlike the capitalized attribute names below; Properties
     * lookups are case-sensitive, so a key must match this spelling exactly.
     */
    public static final String EVENTBO = "eventbo";
    public static final String EVENTBOVERB = "eventboverb";
    public static final String NOTIFY = "notify";
    public static final String DOCTYPE = "doctype";
    /**
     * Joined with TPIEVENT to give TPIEVENT_INTEGRATIONDOCUMENT = "TpiEvent.IntegrationDocument",
     * the prefix of every document constant below. Both operands are constants, so declaration
     * order does not change the result.
     */
    public static final String IntegrationDocumentChildBOName = "IntegrationDocument";
    
    //TPI Event Business Object Attributes
    public static final String TPIEVENT_INTEGRATIONDOCUMENT    = TPIEVENT + "." + IntegrationDocumentChildBOName;
    /**
     * Each attribute is paired: the qualified form is TPIEVENT plus a dot and the name, for
     * example "TpiEvent.AlertTitle", and the _BO_ form is the bare "AlertTitle". When adding an
     * attribute, both spellings must be kept in step.
     */
    public static final String TPIEVENT_ALERTTITLE    			= TPIEVENT + ".AlertTitle";    
    public static final String TPIEVENT_BO_ALERTTITLE      		= "AlertTitle";
    public static final String TPIEVENT_COMPLETEMESSAGE  		= TPIEVENT + ".CompleteMessage";
    public static final String TPIEVENT_BO_COMPLETEMESSAGE      = "CompleteMessage";
    public static final String TPIEVENT_CONSOLEMESSAGE  		= TPIEVENT + ".ConsoleMessage";
    public static final String TPIEVENT_BO_CONSOLEMESSAGE      	= "ConsoleMessage";    
    public static final String TPIEVENT_DESCRIPTION     		= TPIEVENT + ".Description";
    public static final String TPIEVENT_BO_DESCRIPTION      	= "Description";
    public static final String TPIEVENT_DETAILS    				= TPIEVENT + ".Details";
    public static final String TPIEVENT_BO_DETAILS      		= "Details";    
    public static final String TPIEVENT_EVENTCODE       		= TPIEVENT + ".EventCode";
    public static final String TPIEVENT_BO_EVENTCODE        	= "EventCode";
    public static final String TPIEVENT_EVENTMESSAGE    		= TPIEVENT + ".EventMessage";
    public static final String TPIEVENT_BO_EVENTMESSAGE     	= "EventMessage";
    public static final String TPIEVENT_LEVEL           		= TPIEVENT + ".Level";
    public static final String TPIEVENT_BO_LEVEL            	= "Level";
    public static final String TPIEVENT_MESSAGEPARTICULARS 		= TPIEVENT + ".MessageParticulars";
    public static final String TPIEVENT_BO_MESSAGEPARTICULARS   = "MessageParticulars";    
    public static final String TPIEVENT_SOURCE          		= TPIEVENT + ".Source";
    public static final String TPIEVENT_BO_SOURCE            	= "Source";
    /**
     * Time and TimeString are separate attributes, each with its own pair of names.
     */
    public static final String TPIEVENT_TIME            		= TPIEVENT + ".Time";
    public static final String TPIEVENT_BO_TIME            	    = "Time";
    public static final String TPIEVENT_TIMESTRING      		= TPIEVENT + ".TimeString";
    public static final String TPIEVENT_BO_TIMESTRING           = "TimeString";
    
    //Document BO Attributes    
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_CONTROLID           = TPIEVENT_INTEGRATIONDOCUMENT + ".ControlId";
    /**
     * Document attributes sit one level deeper: TPIEVENT_INTEGRATIONDOCUMENT_CONTROLID is
     * "TpiEvent.IntegrationDocument.ControlId", while the _BO_ form stays the bare "ControlId".
     */
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_CONTROLID           = "ControlId";    
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_CORRELATIONID       = TPIEVENT_INTEGRATIONDOCUMENT + ".CorrelationId";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_CORRELATIONID       = "CorrelationId";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_EBXMLACTION            = TPIEVENT_INTEGRATIONDOCUMENT + ".EbXmlAction";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_EBXMLACTION            = "EbXmlAction";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_EBXMLSERVICE        = TPIEVENT_INTEGRATIONDOCUMENT + ".EbXmlService";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_EBXMLSERVICE        = "EbXmlService";                        
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_ORIGINALNAME        = TPIEVENT_INTEGRATIONDOCUMENT + ".OriginalName";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_ORIGINALNAME        = "OriginalName";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_ORIGINALSIZE        = TPIEVENT_INTEGRATIONDOCUMENT + ".OriginalSize";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_ORIGINALSIZE        = "OriginalSize";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_HTTPSURL            = TPIEVENT_INTEGRATIONDOCUMENT + ".InterchangeHttpsURL";
    /**
     * The constant names here say HTTPSURL, but the value is "InterchangeHttpsURL"; anything that
     * matches on text must use the value.
     */
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_HTTPSURL            = "InterchangeHttpsURL";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_INTERCHANGEURL        = TPIEVENT_INTEGRATIONDOCUMENT + ".InterchangeURL";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_INTERCHANGEURL        = "InterchangeURL";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_NAME                 = TPIEVENT_INTEGRATIONDOCUMENT + ".Name";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_NAME                 = "Name";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_SEQUENCEID             = TPIEVENT_INTEGRATIONDOCUMENT + ".SequenceId";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_SEQUENCEID             = "SequenceId";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_PACKAGINGTYPE        = TPIEVENT_INTEGRATIONDOCUMENT + ".PackagingType";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_PACKAGINGTYPE        = "PackagingType";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_PACKAGINGVERSION     = TPIEVENT_INTEGRATIONDOCUMENT + ".PackagingVersion";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_PACKAGINGVERSION     = "PackagingVersion";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_PATH                 = TPIEVENT_INTEGRATIONDOCUMENT + ".Path";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_PATH                 = "Path";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_PERSISTEDNAME        = TPIEVENT_INTEGRATIONDOCUMENT + ".PersistedName";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_PERSISTEDNAME        = "PersistedName";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_RECEIVERID             = TPIEVENT_INTEGRATIONDOCUMENT + ".ReceiverId";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_RECEIVERID             = "ReceiverId";    
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_SENDERID             = TPIEVENT_INTEGRATIONDOCUMENT + ".SenderId";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_SENDERID             = "SenderId";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_TRANSPORT             = TPIEVENT_INTEGRATIONDOCUMENT + ".Transport";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_TRANSPORT             = "Transport";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_TRANSPORTSIZE        = TPIEVENT_INTEGRATIONDOCUMENT + ".TransportSize";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_TRANSPORTSIZE        = "TransportSize"; 
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_TYPE                 = TPIEVENT_INTEGRATIONDOCUMENT + ".Type";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_TYPE                 = "Type";
    public static final String TPIEVENT_INTEGRATIONDOCUMENT_UNIQUEID             = TPIEVENT_INTEGRATIONDOCUMENT + ".UniqueId";
    public static final String TPIEVENT_BO_INTEGRATIONDOCUMENT_UNIQUEID             = "UniqueId";
        
    //CyclonePublic APIs
    public static final String CYCLONE_EB_XMLACTION           	= "getEbXmlAction";
    /**
     * These values are getter method names held as plain text, for example "getEbXmlAction", so
     * renaming the matching method would not be caught by the compiler.
     */
    public static final String CYCLONE_EB_XMLSERVICE    		= "getEbXmlService";    
    public static final String CYCLONE_GETPACKAGINGTPYE         = "getPackagingType";
    public static final String CYCLONE_GETPACKAGINGVERSION      = "getPackagingVersion";
    public static final String CYCLONE_GETINTERCHANGEHTTPSURL   = "getInterchangeHttpsURL";

}

package com.valredor.connectors.JMS;

/**
 * Holds only String constants. The values are the literal keys looked up in configuration and
 * message objects, so changing a value changes the external name that is read.
 */
public class ConnectorConstants {

    /*
     *  Recovery mode constants.
     *
     */    
    public static final String RECOVERY_IGNORE = "Ignore";
    /**
     * Also the default for InDoubtEvents (DEFAULT_IN_DOUBT_EVENTS), so changing this value changes
     * that default too.
     */
    public static final String RECOVERY_REPROCESS = "Reprocess";
    public static final String RECOVERY_FAIL_ON_STARTUP = "FailOnStartup";
    public static final String RECOVERY_LOG_ERROR = "LogError";
    
    /*
     * Connector property constants.
     * Most properties are described within the properties sla definition XML file
     *
     */    
    public static final String PROP_CONNECTOR_NAME = "ConnectorName";
    public static final String PROP_AGENT_TRACE_LEVEL = "AgentTraceLevel";
    
    /**
     * Separate factory names for the general, queue and archival connections; each is a distinct
     * key.
     */
    public static final String PROP_CONNECTION_FACTORY_NAME= "ConnectionFactoryName";
    public static final String PROP_QUEUE_CONNECTION_FACTORY_NAME = "QueueConnectionFactoryName";
    public static final String PROP_ARCHIVAL_CONNECTION_FACTORY_NAME = "ArchivalConnectionFactoryName";

    /**
     * Each location comes in a Destination-named and a Queue-named key. The two are separate
     * property names, not aliases.
     */
    public static final String PROP_INPUT_DESTINATION = "InputDestination";
    public static final String PROP_INPUT_QUEUE = "InputQueue";
    
    public static final String PROP_POLL_QUANTITY = "PollQuantity";
    
    public static final String PROP_UNSUBSCRIBED_DESTINATION = "UnsubscribedDestination";
    public static final String PROP_UNSUBSCRIBED_QUEUE = "UnsubscribedQueue";
    
    /** MimeType-class mappings configuration meta-object */
    public static final String PROP_CONFIGURATION_META_OBJECT = "ConfigurationMetaObject";
    public static final String PROP_DATA_HANDLER_CONFIG_MO = "DataHandlerConfigMO";
	public static final String PROP_DATA_HANDLER_MIME_TYPE = "DataHandlerMimeType";
	public static final String PROP_DATA_HANDLER_CLASS_NAME = "DataHandlerClassName";
    
    public static final String PROP_IN_PROGRESS_DESTINATION = "InProgressDestination";
    public static final String PROP_IN_PROGRESS_QUEUE = "InProgressQueue";
    
    public static final String PROP_IN_DOUBT_EVENTS = "InDoubtEvents";
    
    public static final String PROP_ARCHIVE_DESTINATION = "ArchiveDestination";
    public static final String PROP_ARCHIVE_QUEUE = "ArchiveQueue";
    
    public static final String PROP_ERROR_DESTINATION = "ErrorDestination";
    public static final String PROP_ERROR_QUEUE = "ErrorQueue";
    
    /**
     * Read as a boolean string; the default is "false" (DEFAULT_LOOKUP_DESTINATIONS_USING_JNDI).
     */
    public static final String PROP_LOOKUP_DESTINATIONS_USING_JNDI = "LookupDestinationsUsingJNDI";
    public static final String PROP_LOOKUP_QUEUES_USING_JNDI = "LookupQueuesUsingJNDI";
    
	public static final String PROP_MESSAGE_FORMAT_PROPERTY = "MessageFormatProperty";
    
	public static final String PROP_MESSAGE_RESPONSE_RESULT_PROPERTY = "MessageResponseResultProperty";
    
    public static final String PROP_DEFAULT_VERB = "DefaultVerb";
    
    public static final String PROP_REPLY_TO_DESTINATION = "ReplyToDestination";
    public static final String PROP_REPLY_TO_QUEUE = "ReplyToQueue";
    
    public static final String PROP_USE_DEFAULTS = "UseDefaults";
    
    public static final String PROP_USE_DURABLE_SUBSCRIPTIONS = "UseDurableSubscriptions";
    public static final String PROP_UNSUBSCRIBE_ON_TERMINATE = "UnsubscribeOnTerminate";
    
    public static final String PROP_SESSION_POOL_SIZE_FOR_REQUESTS = "SessionPoolSizeForRequests";
    public static final String PROP_ENABLE_MESSAGE_PRODUCER_CACHE = "EnableMessageProducerCache";

    /*
     * These are used as keys to load values from
     * the property maps returned by JNDI lookups 
     * (Context.getEnvironment().get(key)).
     */    
    public static final String PROP_CTX_INITIAL_CONTEXT_FACTORY = "CTX_InitialContextFactory";
	public static final String PROP_CTX_PROVIDER_URL = "CTX_ProviderURL";
	public static final String PROP_CTX_OBJECT_FACTORIES = "CTX_ObjectFactories";
	public static final String PROP_CTX_AUTHORITATIVE = "CTX_Authoritative";
	public static final String PROP_CTX_BATCHSIZE = "CTX_Batchsize";	
	public static final String PROP_CTX_DNS_URL = "CTX_DNS_URL";
	public static final String PROP_CTX_LANGUAGE = "CTX_Language";
	public static final String PROP_CTX_REFERRAL = "CTX_Referral";
	public static final String PROP_CTX_SECURITY_AUTHENTICATION = "CTX_SecurityAuthentication";
	public static final String PROP_CTX_SECURITY_CREDENTIALS = "CTX_SecurityCredentials";	
	public static final String PROP_CTX_SECURITY_PRINCIPAL = "CTX_SecurityPrincipal";	
	public static final String PROP_CTX_SECURITY_PROTOCOL = "CTX_SecurityProtocol";	
	public static final String PROP_CTX_URL_PKG_PREFIXES = "CTX_URLPackagePrefixes";	
    
    /*
     * Special, internal property names.
     *
     */
	public static final String INT_PROP_MSGSYS_TYPE = "MessageSystemType";
	/**
	 * Values of these two keys are compared case-insensitively with "Queues" and "Topics" in
	 * createSession. Anything else falls back to the connection's class.
	 */
	public static final String INT_PROP_ARC_MSGSYS_TYPE = "ArchivalMessageSystemType";
        
    /*
     * Property value defaults.
     * Must reflect values specified within the properties sla definition XML file
     * Some defaults may also be in code in the event the XML is not available.
     *
     */
    public static final String DEFAULT_POLL_QUANTITY = "1";
    public static final String DEFAULT_DATA_HANDLER_CONFIG_MO = "MO_DataHandler_Default";
	public static final String DEFAULT_DATA_HANDLER_MIME_TYPE = "text/delimited";
    /**
     * Shares its value with RECOVERY_REPROCESS rather than repeating the literal.
     */
    public static final String DEFAULT_IN_DOUBT_EVENTS = RECOVERY_REPROCESS;
    public static final String DEFAULT_LOOKUP_DESTINATIONS_USING_JNDI = "false";
    public static final String DEFAULT_USE_DEFAULTS = "false";
    public static final String DEFAULT_USE_DURABLE_SUBSCRIPTIONS = "false";
    /**
     * Kept as a string like the other defaults: "10".
     */
    public static final String DEFAULT_SESSION_POOL_SIZE_FOR_REQUESTS = "10";
    public static final String DEFAULT_ENABLE_MESSAGE_PRODUCER_CACHE = "true";
    
    /*  
     *  The following base message object/type property names (MO_PROP_*) are common to all
     *  message formats, but may not be required by all generic JMS settings.
     */
    public static final String MO_ATTR_DEFAULT = "Default";
    /**
     * ";" separates entries within one message object property value.
     */
    public static final String MO_PROP_DELIM = ";";

    /* 
     * Property used to specify the input/output message format.  Value is
     * the name of a message type supported by the associated message handler
     * which implements AXiomDataEncoderInMem.  Example: <DataHandlerInputFormat>TextDelimited:1.0.0
     */    
    public static final String MO_ENCODING_DELIM = ":";
    
     /*
     * JMS message selector property name/value delimiter.
     */    
    public static final String MO_NAME_VALUE_DELIM = "=";
    
  /*
   * JMS Business Object Handler verb name delimiter.  This should NOT
   * be used as URL substitute char for JMS URLs.
   */
  public static final String MO_BO_VERB_DELIM = "_";    

  /*
   * Message object property names.
   *
   */
	public static final String MO_PROP_INPUT_FORMAT = "InputFormat";
	public static final String MO_PROP_OUTPUT_FORMAT = "OutputFormat";
    public static final String MO_PROP_OUTPUT_QUEUE = "OutputQueue";
    public static final String MO_PROP_OUTPUT_DESTINATION = "OutputDestination";
    public static final String MO_PROP_RESPONSE_TIMEOUT = "ResponseTimeout";
    public static final String MO_PROP_RESPONSE_TIMEOUT_UNRECOVERABLE = "TimeoutFatal"; //Indicates whether an unrecoverable exception should be thrown when application response does not come back in the alloted period.
	/**
	 * Same strings as PROP_INPUT_QUEUE and PROP_INPUT_DESTINATION; they are used as keys in
	 * message objects rather than connector properties.
	 */
	public static final String MO_PROP_INPUT_QUEUE = "InputQueue";
	public static final String MO_PROP_INPUT_DESTINATION = "InputDestination";
    public static final String MO_PROP_DATA_ENCODING = "DataEncoding";
    public static final String MO_PROP_COLLAB_NAME = "CollaborationName";
    public static final String MO_PROP_DONOT_REPORT_BUSOBJ = "DoNotReportBusObj";
	public static final String MO_PROP_CORRELATION_ID = "CorrelationID";
    
    
    
    /*
     *  The following are the JMS base message 'type' properties that are not used as properties by a BO, 
     *  but instead dynamic properties prepended by DynamicMO_. 
     */
    public static final String DYN_MO_ONLY_PROP_REPLYTOQUEUE = "ReplyToQueue";		//MO_ConnectionNameOutgoing only. used by outgoing objects to identify where to send the response to.
    public static final String DYN_MO_ONLY_PROP_REPLYTODESTINATION = "ReplyToDestination";
	public static final String MO_PROP_DELIVERY_MODE = "DeliveryMode";
	public static final String DYN_MO_ONLY_PROP_PRIORITY = "Priority";
	public static final String DYN_MO_ONLY_PROP_DESTINATION = "Destination";
	public static final String DYN_MO_ONLY_PROP_EXPIRATION = "Expiration";
	public static final String DYN_MO_ONLY_PROP_MESSAGE_ID = "MessageID"; //used by MO_ConnectionName, to get JMSMessage ID of incoming message
	public static final String DYN_MO_ONLY_PROP_REDELIVERED = "Redelivered";
	public static final String DYN_MO_ONLY_PROP_TIMESTAMP = "TimeStamp";
	/**
	 * The same string as ASI_PROP_JMS_TYPE ("Type"); the two are read from different objects.
	 */
	public static final String DYN_MO_ONLY_PROP_TYPE = "Type";
	public static final String DYN_MO_ONLY_PROP_USER_ID = "UserID";
	public static final String DYN_MO_ONLY_PROP_APP_ID = "AppID";
    public static final String DYN_MO_ONLY_PROP_DELIVERY_COUNT = "DeliveryCount";
	public static final String DYN_MO_ONLY_PROP_GROUP_ID = "GroupID";    
	public static final String DYN_MO_ONLY_PROP_GROUP_SEQ = "GroupSeq";
	public static final String DYN_MO_ONLY_PROP_JMS_PROPERTIES = "JMSProperties";

    /*
     * Application specific JMS property dynamic object attribute property names.
     * These are used by MO_ConnectionName.
     */    
    public static final String ASI_PROP_JMS_NAME = "Name";
	public static final String ASI_PROP_JMS_TYPE = "Type";
    /**
     * Result values are compared as exact strings, so they must not be reworded.
     */
    public static final String RESULT_SUCCESS = "SUCCESS";
    /**
     * Result from JMS response application field indicating failure.
     */
    public static final String RESULT_FAIL = "FAIL";
    /**
     * Result from JMS response application indicating business object already exists in another system and 
     * that the values of the business object in the request differ from those in the system.
     */
    public static final String RESULT_VALCHANGE = "VALCHANGE";
    /**
     * Result from JMS response application indicating retrieve failed because there were 
     * multiple hits on the business object data used to identify the unique record in the application.
     */
    public static final String RESULT_MULTIPLE_HITS = "MULTIPLE_HITS";
    /**
     * Result from JMS response application indicating retrieve failed because there were no 
     * matching records found to retrieve in the application based on data used to identify the unique record in the application.
     */
    public static final String RESULT_FAIL_RETRIEVE_BY_CONTENT = "FAIL_RETRIEVE_BY_CONTENT";
    /**
     * Used for BOD.VALIDATED result from JMS response application indicating record to validate exists in another system.
     */
    public static final String RESULT_VALDUPES = "VALDUPES";
    /**
     * Used for BOD.DELETE result from JMS response application indicating record to delete does not exist.
     */
    public static final String RESULT_BO_DOES_NOT_EXIST = "BO_DOES_NOT_EXIST";
    /**
     * Used to indicate when a timeout has occurred when waiting for a response from the application.
     */
    public static final String RESULT_APP_RESPONSE_TIMEOUT = "APP_RESPONSE_TIMEOUT";
	
	// Returned by receiveOne when there was a problem logging into the MQ queue manager.
	public static final String RESULT_UNABLE_TO_LOGIN = "UNABLE_TO_LOGIN";

    /**
     * Default error message to use in CWSyncException for application failure responses.
     */
    public static final String DEFAULT_ERROR_MESSAGE = "Application that issued response provided no explanation.";
	
    /*
     *  Message selector to be set on output or request response message - value of ior.
     */
	public static final String MESSAGE_SELECTOR_ID = "response_selector";
	public static final String ORIG_MESSAGE_ID = "WBIAM";
	public static final String ORIG_CORRELATION_ID = "WBIAC";
	public static final String ORIG_REPLY_TO = "WBIAR";
	public static final String ORIG_DELIVERY_MODE = "WBIAD";
	public static final String ORIG_PRIORITY = "WBIAP";
	public static final String ORIG_DESTINATION = "WBIADe";
	public static final String ORIG_EXPIRATION = "WBIAE";
	public static final String ORIG_REDELIVERED = "WBIARe";
	public static final String ORIG_TIMESTAMP = "WBIAT";
	public static final String ORIG_TYPE = "WBIATy";
	/**
	 * Unlike the other ORIG_ keys, this one ends with an underscore.
	 */
	public static final String ORIG_STRING = "WBIA_";
	public static final String ORIG_RECEIVER_NAME = "WBIAId";


  	/*
     * Connector-specific per-connection properties
     */ 
  	public static final String PROP_MQ_HOSTNAME = "HostName";
	public static final String PROP_MQ_CHANNEL = "Channel"; 
	public static final String PROP_MQ_PORT = "Port";
	public static final String PROP_MQ_CCSID = "CCSID";
	public static final String PROP_APP_USERID = "ApplicationUserName";  
	/**
	 * This is only the key name; the value comes from configuration.
	 */
	public static final String PROP_APP_PASSWORD = "ApplicationPassword"; 
	public static final String PROP_REPLYQUEUE_POLL_FREQUENCY = "ReplyToQueuePollFrequency";
	public static final String PROP_FEEDBACK_CODE_MAPPING_MO = "FeedbackCodeMappingMO";
	public static final String PROP_SECURITY_EXIT = "SecurityExitClassName";
	public static final String PROP_SECURITY_EXIT_INIT = "SecurityExitInitParam";
	public static final String PROP_WORKER_THREAD_COUNT = "WorkerThreadCount";
	
	public static final String POLL_SESSION = "PollSession";
	public static final String ARCHIVE_SESSION = "ArchiveSession";
	
  	/*
     * Connector-specific property default values
     */ 
	public static final String DEFAULT_WORKER_THREAD_COUNT = "1";
    /**
     * A literal string ">0", not a number.
     */
    public static final String POSITIVE_VALUE = ">0";
	
	/** pool handlers */
	public static final String PROP_DATA_HANDLER_POOL_SIZE = "DataHandlerPoolSize";
	/**
	 * Kept as a string like the other defaults: "30".
	 */
	public static final String DEFAULT_DATA_HANDLER_POOL_SIZE = "30";
	  
	/** client or bindings mode */
	public static final String PROP_CONN_MODE = "ConnectionMode"; 
    /**
     * Mode values are plain strings; the default is "client".
     */
    public static final String VAL_PROP_CONN_MODE_CLIENT = "client";
	public static final String VAL_PROP_CONN_MODE_BINDINGS = "bindings";
	public static final String DEFAULT_CONN_MODE = VAL_PROP_CONN_MODE_CLIENT; 
	
    /** 
     * Used when more than one queue manager is needed to determine which to use.
     */
	public static final String PROP_LOCAL_QUEUE_MANAGER = "LocalQueueManagerName";
	
} // end of class ConnectorConstants

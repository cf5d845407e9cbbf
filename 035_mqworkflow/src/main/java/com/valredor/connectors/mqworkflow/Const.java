/*
 * Holds the string constants shared across the connector: application-text tag names for container
 * meta objects, property keys, configuration property names and option values. Fields in an
 * interface are implicitly public, static and final, so callers read them as Const.NAME.
 */
package com.valredor.connectors.mqworkflow;

/**
 * Provides constants used by the MQSeries Workflow connector.
 */
public interface Const
{ 
	// application tag values
	static final String AT_TAG_PROC_TEMPLATE_CFG = "cw_mo_wfptcfg";
	/**
	 * ContainerObjectHandler's createMetaObject, getMetaObject and setMetaObject look a tag name
	 * up in the map parsed from the container's application text. A tag missing from that map
	 * makes the first two return null and the third change nothing.
	 */
	static final String AT_TAG_PROC_INST = "cw_mo_wfpid";
	static final String AT_TAG_CONTAINER_INFO = "cw_mo_wfcontainer";
	static final String AT_TAG_ACTIVITY_REQUEST = "cw_mo_wfactivityrequest";
	static final String AT_TAG_ACTIVITY_RESPONSE = "cw_mo_wfactivityresponse";

	// application properties name-value pairs
    static final String PP_TAG_COLLABORATION = "collab";
	static final String PP_TAG_VERB = "verb";
	
	// config file entries
    static final String CFG_MQ_CHANNEL = "MQSeriesChannel";
    static final String CFG_MQ_PORT = "MQSeriesPort";
    static final String CFG_MQ_HOST_NAME = "MQSeriesHostName";
    static final String CFG_MQ_QUEUE_MANAGER_NAME = "MQSeriesQueueManager";
    static final String CFG_MQ_CCSID = "MQSeriesCCSID";
    static final String CFG_MQ_API_TRACE_LEVEL = "MQSeriesAPITraceLevel";
    static final String CFG_MQ_API_TRACE_FILE_NAME = "MQSeriesAPITraceFileName";
    static final String CFG_QUEUE_INPUT = "InputQueue";
    static final String CFG_QUEUE_OUTPUT = "OutputQueue";
    static final String CFG_QUEUE_ARCHIVE = "ArchiveQueue";
    static final String CFG_QUEUE_ERROR = "ErrorQueue";
    static final String CFG_QUEUE_UNSUBSCRIBED = "UnsubscribedQueue";
    static final String CFG_QUEUE_IN_PROGRESS = "InProgressQueue";
    static final String CFG_QUEUE_REPLY_TO = "ReplyToQueue";
	/**
	 * DataHandlerFactory reads these three properties in its constructor and builds one handler
	 * straight away. A bad value therefore fails at construction as a ConfigurationException
	 * rather than on first use.
	 */
	static final String CFG_DATAHANDLER_MO = "DataHandlerConfigMO";
	static final String CFG_DATAHANDLER_MIME_TYPE = "DataHandlerMimeType";
	static final String CFG_DATAHANDLER_CLASS_NAME = "DataHandlerClassName";
    static final String CFG_RECOVER_EVENT_OPTION = "InDoubtEvents";
    static final String RECOVER_IGNORE = "Ignore";
    static final String RECOVER_FAIL_ON_STARTUP = "Fail";
    static final String RECOVER_REPROCESS = "Reprocess";
    static final String RECOVER_LOG_ERROR = "LogError";    
    static final String CFG_BOPREFIX = "BOPrefix";            
    static final String CFG_POLL_QUANTITY = "PollQuantity";    
	static final String CFG_WF_SYSTEM_GROUP = "WorkflowSystemGroup";
	static final String CFG_WF_SYSTEM_NAME = "WorkflowSystemName";
	static final String CFG_WF_AGENT_LOC_POLICY = "WorkflowAgentLocatorPolicy";
	static final String CFG_WF_AGENT_NAME = "WorkflowAgentName";    
	static final String CFG_USER_ID = "ApplicationUserID";
	static final String CFG_USER_PASSWORD = "ApplicationPassword";
	static final String CFG_EXECUTION_SERVICE_LIMIT = "ConnectionLimit";
    static final String JAVA_CORBA_API = "JavaCorbaApi";
    static final String PROCESS_INSTANCE = "ProcessInstance";
}

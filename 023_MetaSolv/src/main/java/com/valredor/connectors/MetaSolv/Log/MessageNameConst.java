package com.valredor.connectors.MetaSolv.Log;

/**
 * Message ids passed as messageId to the Log methods. Each must match an entry in the connector
 * message file. The ERR, INF, TRC and WRN prefixes only group the ids; the severity that is
 * written comes from which Log method is called.
 */
public class MessageNameConst {

    /**
     * Public compile-time constant; nothing in the logging code reads it.
     */
    public final static String COPYRIGHT = "(C) Copyright Example Vendor yyyy.";

    // error message types
    public final static int ERR_API_EXCEPTION               =  600000; // API exception
    public final static int ERR_BO_NOT_FOUND                =  600001; // Business object not found in connector schema
    public final static int ERR_BO_VALUE_EXCEPTION          =  600002; // Exception setting the business object value
    public final static int ERR_CLASS_ARCHIVE_NOT_FOUND     =  600003; // Class archive not found
    public final static int ERR_EVENT_TABLE_SQL             =  600004; // SQL exception reading event table
    public final static int ERR_GENERAL_EXCEPTION           =  600005; // Exception in method
    public final static int ERR_DB_ERROR                    =  600006; // Database error
    public final static int ERR_COULD_NOT_REMOVE_EVENT_FROM_DB 
                                                            =  600007; // Error removing event information from the event table
    public final static int ERR_EVENT_BO_NOT_CONFIGURED     =  600008; // Event BO name not in supportedBOs
    public final static int ERR_BO_NOT_PROCESSED            =  600009; // Error submitting Event Business Object to integration broker
    public final static int ERR_META_BO_ATTR_NOT_FOUND      =  600010; // Business object attribute not found
    public final static int ERR_META_BO_NOT_FOUND           =  600011; // Business object not found
    public final static int ERR_META_DATA_CLASS_NOT_FOUND   =  600012; // Meta data class not found
    public final static int ERR_META_DATA_WRONG_FORMAT      =  600013; // Meta data is in wrong format
    public final static int ERR_API_RETURN                  =  600014; // API return error code
    public final static int ERR_MSLV_CONNECTION_FAILED      =  600015; // MetaSolv connection failed
    public final static int ERR_MSLV_FIELD_NOT_FOUND        =  600016; // MetaSolv field not found
    public final static int ERR_MSLV_LOGIN_FAILED           =  600017; // MetaSolv login failed
    public final static int ERR_PROPERTY_NOT_FOUND          =  600018; // Property not found
    public final static int ERR_VERB_NOT_SUPPORTED          =  600019; // Verb not supported
    public final static int ERR_API_CONNECTION_LOST_EXCEPTION= 600020; // API connection lost exception
    
    // information message types
    public final static int INF_NOT_SUBSCRIBED_FOR_EVENT    =  600021; // Not subscribed for event business object
    public final static int INF_NOT_SUBSCRIBED_FOR_GATEWAY_EVENT
                                                            =  600022; // Not subscribed for gateway event business object
    public final static int INF_INITIALIZED                 =  600023; // Initialized

    // trace message types
    public final static int TRC_ENTER_METHOD                =  600024; // Entering method
    /**
     * Used by Log.traceExit, with the method name as its one insert.
     */
    public final static int TRC_EXIT_METHOD                 =  600025; // Exiting method
    public final static int TRC_EXCEPTION                   =  600026; // Exception occurred
    /**
     * Used by Log.traceExcpetionExit with two inserts: the method name, then the exception class
     * name or an empty string.
     */
    public final static int TRC_EXCEPTION_EXIT_METHOD       =  600027; // Exception exit of method
    public final static int TRC_EXECUTE_SQL                 =  600028; // Executing SQL statement
    public final static int TRC_DB_CONNECTION               =  600029; // Connection to database created
    public final static int TRC_LOAD_CLASS                  =  600030; // Loaded class
    public final static int TRC_METASOLV_CONNECT            =  600031; // MetaSolv connection established
    public final static int TRC_METASOLV_LOGIN              =  600032; // Logging in to MetaSolv
    public final static int TRC_MSLV_LOGGED_ON              =  600033; // MetaSolv login successful
    public final static int TRC_USED_JDBC_DRIVER            =  600034; // Using JDBC driver
    public final static int TRC_STARTED_PSR_SESSION         =  600035; // PSR session started
    public final static int TRC_POPULATE_CW_BO              =  600036; // Populate CW BO with business objects
    public final static int TRC_POPULATE_METASOLV_OBJECT    =  600037; // Populate MetaSolv business object
    public final static int TRC_PROCESS_BO                  =  600038; // Process business object
    public final static int TRC_PROCESS_CHILD_OBJECT        =  600039; // Process child object
    public final static int TRC_PROCESS_CHILD_OBJECTS       =  600040; // Process child objects
    public final static int TRC_PROCESS_UNION               =  600041; // Process union
    public final static int TRC_RECEIVED_RESPONSE           =  600042; // Received MetaSolv response
    public final static int TRC_SET_CW_ATTR                 =  600043; // Set CW attribute value
    public final static int TRC_SET_METASOLV_ATTR           =  600044; // Set metasolv value
    public final static int TRC_NOT_SET_METASOLV_ATTR       =  600046; // MetaSolv value not set
    /**
     * Used by Log.traceAttribute, with the attribute name and its value as inserts.
     */
    public final static int TRC_SIMPLE_ATTRIBUTE            =  600045; // Simple attribute value
    public final static int TRC_VERB_APPTEXT                =  600047; // Verb app text
    public final static int TRC_WAIT_FOR_RESPONSE           =  600048; // Waiting for response
    public final static int TRC_WDI_API_RETURN              =  600049; // WDI API return value
    public final static int TRC_WDI_NOTIFICATION_FAILED     =  600050; // WDI notification failed
    public final static int TRC_WDI_NOTIFICATION_SUCCESS    =  600051; // WDI notification succeeded
    
    // warning message types
    public final static int WRN_EVENT_DB_REOPEN_ERROR       =  600052; // Error reopening event database
    public final static int WRN_GENERAL_ERROR_DURING_HANDLE_OF_EVENT=  600053;   
                                                                                                // Error while handling event
    public final static int WRN_ATTR_TRUNCATED              =  600054; // Attribute truncated
    /**
     * Declared among the warnings but prefixed ERR. As with every id here, the Log method it is
     * passed to sets its severity.
     */
    public final static int ERR_NO_OBJ_KEY				  =  600055;	// No object key for this bo
	public final static int ERR_NO_ATTR_FOUND				  =  600056;	// No attribute found for bo key
	public final static int ERR_SENDING_EVENTCOMPLETED		  =  600057; 	// Error sending event complete to wbi
	public final static int TRC_STARTED_LSR_SESSION           =  600057; // LookUp Service started
	public final static int TRC_STARTED_DLR_SESSION           =  600058; // DecoratedLookup Service started
	
	/**
	 * Ids need not be contiguous; not every value between the previous constant and this one is
	 * declared here.
	 */
	public final static int TRC_NOTIF_RECEIVED					=	600064;	//	Notification received
    
	
    
    /**
     * Private constructor blocks object instantiation by Java classes.
     */
    private MessageNameConst() {
    }
}

// end of class

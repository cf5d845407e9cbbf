package com.valredor.connectors.i2;

/**
 * This class holds constants that are used in more than one of
 * the i2 Adapter classes.
 */
public class i2AdapterConstant {

	/**
	 * Only static constants live here, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private i2AdapterConstant() {
		
	}
	/******************* Constants for multiple java classes *******************/
	public static final String COPYRIGHT = "(C) Copyright Example Software Ltd. 2003.";
	
	// polling	                                       
	public static final String POLL_QUANTITY_PROPERTY_NAME = "PollQuantity";
	/**
	 * Default for the PollQuantity connector property.
	 */
	public static final int POLL_QUANTITY_DEFAULT_VALUE = 1;
	public static final String POLLING_MO_PREFIX = "i2MO";

	/****************** Constants for i2AdapterWrapperBOUtil class ********************/
	// Wrapper BO's application specific information value for input attributes 
	public static final String WRBO_INPUT_ATTRIBUTE_ASI = "type=input";

	// Wrapper BO's application specific information value for output attributes 
	public static final String WRBO_OUTPUT_ATTRIBUTE_ASI = "type=output";

	// Wrapper BO's application specific information name for input/output attributes
	public static final String WRBO_ASI_PORT_PROPERTY_NAME = "Port";
	
	// Wrapper BO's attribute name for the instance id
	public static final String WRBO_INSTANCE_ID_FIELD_NAME = "MO_Instance";

	// Wrapper BO's application specific information name for attribute types
	public static final String WRBO_ASI_TYPE_PROPERTY_NAME = "Type";


	/******************* Instance id constants ******************/
	public static final String IIMO_INSTANCE_ID_FIELD_NAME = "InstanceId";

	/******************* Polling constants ******************/
	// Connector property for the CIS agent host name
	public static final String CIS_AGENT_HOST_PROPERTY_NAME = "CISAgentHostName";
	public static final String EXECUTE_CALL_TIMEOUT_PROPERT_NAME = "ExecutionTimeout";
    /**
     * Same value as BOHD_MIME_TYPE, but a separate constant, so changing one does not change the
     * other.
     */
    public static final String I2_POLL_EVENT_MIME_TYPE = "text/xml";
    
    //PS constants
	public static final String PSMO_WRAPPER_BO_FIELD_NAME = "WrapperBOName";
	/**
	 * Same string as IIMO_INSTANCE_ID_FIELD_NAME; the two constants are independent of each other.
	 */
	public static final String PSMO_INSTANCE_ID_FIELD_NAME = "InstanceId";
	public static final String PSMO_OPERATION_FIELD_NAME = "OperationName";
	public static final String PSMO_UNREGISTER_FIELD_NAME = "Unregister";
	public static final String PSMO_AUTO_ACKNOWLEDGE = "AutoAcknowledge";
    public static final String BOHD_MIME_TYPE = "text/xml";

	/********************* Common constants *************************/
	// CIS Logon field names
	public static final String IIMO__USERNAME_FIELD_NAME = "username";
	/**
	 * Logon field names are all lower case, unlike the capitalised connector property names below;
	 * matching on them is therefore a different spelling.
	 */
	public static final String IIMO__PASSWORD_FIELD_NAME = "password";
	public static final String IIMO__CONNECTIONID_FIELD_NAME = "connectionId";

	// Connector properties
	public static final String APPLICATION_USERNAME_PROPERTY_NAME = "ApplicationUserName";
	public static final String APPLICATION_PASSWORD_PROPERTY_NAME = "ApplicationPassword";

	/************************* Stateful request constants ******************************/
	public static final String STATEFUL_REQUEST_TYPE_VALUE = "Stateful";
	public static final String STATEFUL_REQUEST_FIELD_NAME = "Request";

    public static final String INTERACTION_RESOLUTION_ATTEMPTS = "InteractionResolutionAttempts";
    
    public static final String EVENT_SUBSCRIPTION_CONNECTION_ID = "EventSubscriptionConnectionId";
    public static final String UNREGISTER_OPERATIONS = "UnregisterOperations";
}

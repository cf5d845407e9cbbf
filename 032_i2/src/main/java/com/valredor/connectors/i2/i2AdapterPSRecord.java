/*
 * Holds the settings for one polling source and uses them to pull events from i2 CIS into business
 * objects. The constructor only stores the polling meta-object type, so initialize must run next.
 * It builds the wrapper, output and instance business objects, and reads the wrapper BO name,
 * port, operation, Unregister and AutoAcknowledge settings from attribute defaults and from the
 * wrapper's application text. register then subscribes the operation on a connection and builds
 * the interaction spec that poll executes; poll parses each received record's XML into the output
 * BO and places it inside the wrapper BO it returns. Under manual acknowledgement,
 * acknowledgeEvent and poll share the current interaction and the resolve flag, so a rejected
 * event is resolved again on the next poll, while unregister ends the subscription.
 */
package com.valredor.connectors.i2;

import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordFatalPollException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordInitErrorException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordPollException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordRegistrationException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordUnknownStateException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordUnregistrationException;
import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBOMultipleInstanceIdsException;
import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBOMultipleOutputsException;
import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBONoInstanceIdException;
import com.valredor.connectors.i2.Exceptions.i2AdapterWrapperBONoOutputException;
import com.valredor.connectors.i2.utils.i2AdapterUtility;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorLogAndTrace;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.DataHandlerCreateException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.ParseException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.i2.cis.api.connector.CISConnection;
import com.i2.cis.api.connector.CISInteractionSpec;
import com.i2.cis.api.connector.CISRecord;
import com.i2.cis.api.connector.exceptions.AdapterAlreadyRunningException;
import com.i2.cis.api.connector.exceptions.AdapterNotRunningException;
import com.i2.cis.api.connector.exceptions.AgentException;
import com.i2.cis.api.connector.exceptions.AgentNotRunningException;
import com.i2.cis.api.connector.exceptions.InteractionException;
import com.i2.cis.api.connector.exceptions.NoSuchOperationException;
import com.i2.cis.api.connector.exceptions.NoSuchPortTypeException;
import com.i2.cis.api.delivery.CISPersistentConnection;
import com.i2.cis.api.delivery.CISPersistentInteraction;

import javax.resource.ResourceException;

/**
 * i2AdapterPSRecord class encapsulates all the metadata 
 * for polling for an event from i2 CIS.
 */
public class i2AdapterPSRecord {

	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

	/**
	 * Name of the polling meta-object business object type given at construction; initialize fails
	 * when it is null or empty.
	 */
	private String pollingMoType = "";
	private String wrapperBoType = "";
	private String outputBoType = "";
	/**
	 * Built by register and executed by every poll that does not resolve, so poll needs a prior
	 * successful register.
	 */
	private CISInteractionSpec i2InteractionSpec = null;
	/**
	 * Created once in initialize and returned by every successful poll; each poll overwrites its
	 * output attribute, so callers receive the same instance each time.
	 */
	private CWConnectorBusObj wrapperBO = null;
	private i2AdapterWrapperBOUtil wrapperBOUtil = null;
	private CWConnectorBusObj outputBO = null;
	/**
	 * Its attribute defaults, not its values, supply WrapperBOName, OperationName, Unregister and
	 * AutoAcknowledge, and it is also passed to the connection info lookup.
	 */
	private CWConnectorBusObj pollingMetaObjectBO = null;
	private String port = "";
	private String instanceId;
	private String operationName = "";
	/**
	 * Set true only at the end of a successful register; initialize and unregister clear it.
	 */
	private boolean registered = false;
	/**
	 * Interaction kept open under manual acknowledgement so that acknowledgeEvent or a later poll
	 * can acknowledge, resolve or close it.
	 */
	private CISPersistentInteraction currentInteraction = null;
	/**
	 * Last record received from execute or resolve; poll returns null only when it is null.
	 */
	private CISRecord recEvent = null;
	private String xmlEvent = "";
	private ConnectionInfo connectionInfo = null;
	/**
	 * Defaults to true; only a non-empty Unregister default changes it, and unregister skips the
	 * receiver call when it is false.
	 */
	private boolean boolUnregister = true;
	/**
	 * Defaults to true; decides whether poll closes each interaction at once or keeps it for
	 * acknowledgeEvent.
	 */
	private boolean autoAcknowledge = true;
	/**
	 * Set by acknowledgeEvent when an event is not acknowledged; the next poll then resolves the
	 * kept interaction instead of executing a new one, and clears the flag.
	 */
	private boolean resolveInteraction = false;
	

	/**
	 * Stores the polling meta-object type only; nothing is checked or created until initialize.
	 */
	public i2AdapterPSRecord(
		String poMoType)
		throws i2AdapterPSRecordInitErrorException {
		pollingMoType = poMoType;
	}

	/**
	 * Initialize the metadata necessary to create and poll for an event.
	 */
	public void initialize()
		throws i2AdapterPSRecordInitErrorException {
		String msg;
		// Cleared first so that a re-initialized record must be registered again before
		// isRegistered reports true.
		registered = false;

		try {
			// An empty type name is rejected before any business object is created.
			if(pollingMoType == null || pollingMoType.length() <= 0) {
				throw new i2AdapterPSRecordInitErrorException("Polling MO is null");
			}
			pollingMetaObjectBO =
				CWConnectorUtil.createBusObj(pollingMoType);
		} catch (SpecNameNotFoundException e) {
			// An unknown polling meta-object type is logged and rethrown as an init exception, so
			// none of the configure steps below run.
			msg = CWConnectorUtil.generateMsg(
					91061,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					pollingMoType,
					e.getMessage());
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordInitErrorException(msg);
		}

		// Configure wrapper BO type: 
		configureWrapperBOType();

		// Create wrapper BO instance:
		createWrapperBO();

		// Initialize Wrapper BO utility:
		createWrapperBOUtil();

		// Configure output BO:
		configureOutputBusinessObject();

		// Configure port
		configurePort();

		// Configure operation
		configureOperation();

		// Configure unregister value
		configureUnregister();

		// Configure autoAcknowledge value
		configureAutoAcknowledge();

		// Initialize connection info
		configureConnectionInfo();
		
		// Runs last because it needs the wrapper BO utility and the connection info built above.
		// The configure steps also depend on their order: the wrapper type is read before the
		// wrapper BO is created, and the utility supplies the output type before the output BO is
		// created. Port and operation are set before the Unregister and AutoAcknowledge traces
		// print them, and configureConnectionInfo copies the AutoAcknowledge result.
		updateWrapperBO();
	}

	/**
	 * Creates a business object of the wrapper BO's single instance attribute type, fills
	 * InstanceId, username, password and connectionId from connectionInfo, and stores it in the
	 * wrapper BO's MO_Instance attribute.
	 */
	private void updateWrapperBO() {

		CWConnectorBusObj instanceBO = null;
		String connectorName = "";
		String attrName = "";

		try {

			String instAttrType;

			try {
				// The type read here names the business object created for MO_Instance below.
				instAttrType = wrapperBOUtil.getInstanceIdAttributeType();
				// Verifies that the wrapper BO has exactly one instance attribute
				wrapperBOUtil.getInstanceIdAttributeName();
			} catch (i2AdapterWrapperBONoInstanceIdException e) {
				String err =
					CWConnectorUtil.generateMsg(
							90212,
							6,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							"MO_Instance",
							getWrapperBoType());
				CWConnectorUtil.logMsg(err);
				throw new i2AdapterPSRecordInitErrorException(err);
			} catch (i2AdapterWrapperBOMultipleInstanceIdsException e) {
				String err =
					CWConnectorUtil.generateMsg(
							90213,
							6,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							"MO_Instance",
							getWrapperBoType());
				CWConnectorUtil.logMsg(err);
				throw new i2AdapterPSRecordInitErrorException(err);
			}
			
			// Create instance ID BO:
			try {
				// connectorName follows the business object being changed so error messages name
				// it: the instance BO here, then the wrapper BO once MO_Instance is set.
				instanceBO = CWConnectorUtil.createBusObj(instAttrType);
				connectorName = instanceBO.getName();
			} catch (SpecNameNotFoundException e) {
				String err =
					CWConnectorUtil.generateMsg(
							90231,
							6,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							wrapperBoType,
							wrapperBOUtil.getInstanceIdAttributeType(),
							e.getMessage());
				CWConnectorUtil.logMsg(err);
				throw new i2AdapterPSRecordInitErrorException(err);
			}

			// Set instance ID and connection values:
			try {
				// attrName is updated before each setter so that a failure message names the
				// attribute that was being set.
				attrName = "InstanceId";
				instanceBO.setStringValue("InstanceId", connectionInfo.getInstance());
				attrName = "username";
				instanceBO.setStringValue("username", connectionInfo.getUsername());
				attrName = "password";
				instanceBO.setStringValue("password", connectionInfo.getPassword());
				attrName = "connectionId";
				instanceBO.setStringValue("connectionId", connectionInfo.getConnectionId());

				// Set instance BO on the wrapper BO:
				attrName = "MO_Instance";
				connectorName = wrapperBO.getName();
				wrapperBO.setBusObjValue("MO_Instance", instanceBO);
				
			} catch (WrongAttributeException e) {
				String err =
					CWConnectorUtil.generateMsg(
							90214,
							6,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							attrName,
							connectorName,
							e.getMessage());
				CWConnectorUtil.logMsg(err);
				throw new i2AdapterPSRecordInitErrorException(err);
			} catch (AttributeValueException e) {
				String err =
					CWConnectorUtil.generateMsg(
							90214,
							6,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							attrName,
							connectorName,
							e.getMessage());
				CWConnectorUtil.logMsg(err);
				throw new i2AdapterPSRecordInitErrorException(err);
			} catch (AttributeNullValueException e) {
				String err =
					CWConnectorUtil.generateMsg(
							90214,
							6,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							attrName,
							connectorName,
							e.getMessage());
				CWConnectorUtil.logMsg(err);
				throw new i2AdapterPSRecordInitErrorException(err);
			} catch (AttributeNotFoundException e) {
				// A missing attribute is reported against the polling meta-object type together
				// with the attribute being set.
				String msg =
					CWConnectorUtil.generateMsg(
							91072,
							6,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							pollingMoType,
							attrName);
				CWConnectorUtil.logMsg(msg);
				throw new i2AdapterPSRecordInitErrorException(msg);
			}
		} catch (Exception e) {
			String err = CWConnectorUtil.generateMsg(
					90232,
					4,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					pollingMoType,
					e.getMessage());
			CWConnectorUtil.logMsg(err);
		}

	}

	/**
	 * Scans all polling meta-object attributes for one named WrapperBOName, ignoring case, and
	 * takes its default as the wrapper BO type; with several matches the last one wins, and with
	 * none the type stays empty.
	 */
	private void configureWrapperBOType()
		throws i2AdapterPSRecordInitErrorException {

		// Read the wrapper BO name from the polling MO attribute defaults:
		try {
			for (int i = 0; i < pollingMetaObjectBO.getAttrCount(); i++) {
				if (pollingMetaObjectBO
					.getAttrName(i)
					.equalsIgnoreCase("WrapperBOName")) {
					wrapperBoType =
						(String) pollingMetaObjectBO.getDefault(i);
				}
			}

		} catch (AttributeNotFoundException e) {
			String err =
				CWConnectorUtil.generateMsg(
						91072,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						pollingMoType,
						"WrapperBOName");
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordInitErrorException(err);
		}

	}

	/**
	 * Reads the OperationName default the same way and sets it as the wrapper BO's verb, so an
	 * operation the wrapper BO does not accept as a verb fails initialization.
	 */
	private void configureOperation()
		throws i2AdapterPSRecordInitErrorException,
			i2AdapterPSRecordInitErrorException {
		try {
			for (int i = 0; i < pollingMetaObjectBO.getAttrCount(); i++) {
				if (pollingMetaObjectBO
					.getAttrName(i)
					.equalsIgnoreCase("OperationName")) {
					operationName =
						(String) pollingMetaObjectBO.getDefault(i);
				}
			}
		} catch (AttributeNotFoundException e) {
			String err =
				CWConnectorUtil.generateMsg(
						91072,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						pollingMoType,
						"OperationName");
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordInitErrorException(err);
		}
		// A missing or empty OperationName default fails here because register subscribes under
		// this name.
		if (operationName == null
			|| operationName.length() == 0) {
			String msg =
				CWConnectorUtil.generateMsg(
						91072,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						pollingMoType,
						"OperationName");
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordInitErrorException(msg);
		}

		try {
			wrapperBO.setVerb(operationName);
		} catch (InvalidVerbException e) {
			String msg = CWConnectorUtil.generateMsg(
					90202,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					wrapperBoType,
					operationName);
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordInitErrorException(msg);
		}
	}

	/**
	 * Reads the Unregister default. Boolean.valueOf maps "TRUE" or "true" to true and any other
	 * text, such as "yes", to false, while an empty or absent default keeps the true default.
	 */
	private void configureUnregister()
		throws i2AdapterPSRecordInitErrorException {

		String strValue = "";
		
		try {
			for (int i = 0; i < pollingMetaObjectBO.getAttrCount(); i++) {
				if (pollingMetaObjectBO.getAttrName(i).equalsIgnoreCase("Unregister")) {
					strValue = (String) pollingMetaObjectBO.getDefault(i);
					CWConnectorUtil.traceWrite(
							5,
							"Unregister value is: "
								+ strValue
								+ " for Port: "
								+ port
								+ " Operation: "
								+ operationName);
				}
			}
		} catch (AttributeNotFoundException e) {
			String err =
				CWConnectorUtil.generateMsg(
							91072,
							6,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							pollingMoType,
							"Unregister");
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordInitErrorException(err);
		}

		if (strValue != null && strValue.length() > 0) {
			boolUnregister = Boolean.valueOf(strValue).booleanValue();
		}
	}
	
	/**
	 * Parses the same way as configureUnregister, but a missing attribute is only logged at a
	 * lower severity and the default of true stays.
	 */
	private void configureAutoAcknowledge() {

		String strValue = "";
		
		try {
			for (int i = 0; i < pollingMetaObjectBO.getAttrCount(); i++) {
				if (pollingMetaObjectBO.getAttrName(i).equalsIgnoreCase("AutoAcknowledge")) {
					strValue = (String) pollingMetaObjectBO.getDefault(i);
					CWConnectorUtil.traceWrite(
							5,
							"AutoAcknowledge value is: "
								+ strValue
								+ " for Port: "
								+ port
								+ " Operation: "
								+ operationName);
				}
			}
		} catch (AttributeNotFoundException e) {
			String err =
				CWConnectorUtil.generateMsg(
							91072,
							2,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							pollingMoType,
							"AutoAcknowledge");
			CWConnectorUtil.logMsg(err);
		}

		if (strValue != null && strValue.length() > 0) {
			autoAcknowledge = Boolean.valueOf(strValue).booleanValue();
		}
	}

	/**
	 * Creates the output BO from the type found by createWrapperBOUtil, so it must run after that
	 * step.
	 */
	private void configureOutputBusinessObject()
		throws i2AdapterPSRecordInitErrorException {

		try {
			outputBO = CWConnectorUtil.createBusObj(outputBoType);
		} catch (SpecNameNotFoundException e) {
			String err = CWConnectorUtil.generateMsg(
					90231,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					wrapperBoType,
					outputBoType,
					e.getMessage());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordInitErrorException(err);
		}
	}

	/**
	 * Starts from the ApplicationUserName, ApplicationPassword and EventSubscriptionConnectionId
	 * connector properties and the instance ID. It lets retrieveConnectionInfo adjust them from
	 * the polling meta-object, then restores connector values where the result is empty.
	 */
	private void configureConnectionInfo() throws i2AdapterPSRecordInitErrorException {

		connectionInfo = new ConnectionInfo();
		
		String adapterUsername = 
			i2AdapterAgent.getConnectorPropertyValue(
				"ApplicationUserName");
		String adapterPassword = 
			i2AdapterAgent.getConnectorPropertyValue(
				"ApplicationPassword");
		String connectionId = 
			i2AdapterAgent.getConnectorPropertyValue(
					"EventSubscriptionConnectionId");
		
		connectionInfo.setUsername(adapterUsername);
		connectionInfo.setPassword(adapterPassword);
		connectionInfo.setInstance(instanceId);
		connectionInfo.setConnectionId(connectionId);
		
		connectionInfo = 
			i2AdapterUtility.retrieveConnectionInfo(
					connectionInfo, 
					pollingMetaObjectBO, 
					true);
		// An empty connection ID falls back to the connector property.
		if (connectionInfo.getConnectionId().length() == 0) {
			connectionInfo.setConnectionId(connectionId);
		}
		// Username and password are replaced together, so a meta-object user is never paired with
		// the connector password; for example, an empty password alone brings back both connector
		// values.
		if (connectionInfo.getUsername().length() == 0 || 
				connectionInfo.getPassword().length() == 0) {
			connectionInfo.setUsername(adapterUsername);
			connectionInfo.setPassword(adapterPassword);
		}
		
		// Must follow configureAutoAcknowledge, whose result is copied here.
		connectionInfo.setAutoAcknowledge(isAutoAcknowledge());
	}

	/**
	 * Wraps the wrapper BO in a utility that locates its output attribute, whose type becomes
	 * outputBoType; a missing or repeated output attribute fails initialization.
	 */
	private void createWrapperBOUtil()
		throws i2AdapterPSRecordInitErrorException {

		try {
			wrapperBOUtil = new i2AdapterWrapperBOUtil(wrapperBO);

			outputBoType = wrapperBOUtil.getOutputAttributeType();

			// A null type is rethrown as the no-output exception so that it shares the catch
			// below.
			if (outputBoType == null) {
				throw new i2AdapterWrapperBONoOutputException();
			}

		} catch (i2AdapterWrapperBONoOutputException e) {
			String msg =
				CWConnectorUtil.generateMsg(
						90203,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						pollingMoType,
						wrapperBoType);
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordInitErrorException(msg);
		} catch (i2AdapterWrapperBOMultipleOutputsException e) {
			String msg =
				CWConnectorUtil.generateMsg(
						90204,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						pollingMoType,
						wrapperBoType);
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordInitErrorException(msg);
		}
	}

	/**
	 * Creates an empty wrapper BO of the type read from WrapperBOName; an unknown type fails
	 * initialization.
	 */
	private void createWrapperBO()
		throws i2AdapterPSRecordInitErrorException {
		try {
			wrapperBO =
				CWConnectorUtil.createBusObj(wrapperBoType);
		} catch (SpecNameNotFoundException e) {
			String err = CWConnectorUtil.generateMsg(
					90201,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					pollingMoType,
					wrapperBoType,
					e.getMessage());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordInitErrorException(err);
		}
	}

	/**
	 * Takes the port from the Port property of the wrapper BO's application text, after trimming
	 * the text and parsing it with the ASI processor; empty text, a parse failure or a missing
	 * Port each fail initialization.
	 */
	private void configurePort()
		throws i2AdapterPSRecordInitErrorException,
			i2AdapterPSRecordInitErrorException {

		// Get the application specific info:
		String appSpecInfo = wrapperBO.getAppText();
		if (appSpecInfo == null || appSpecInfo.length() == 0) {
			String msg = CWConnectorUtil.generateMsg(
					91504,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					"Port",
					wrapperBoType);
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordInitErrorException(msg);
		}

		// Trimmed so that surrounding whitespace does not reach the ASI parser.
		appSpecInfo = appSpecInfo.trim();

		i2AdapterASIProcessor asiProcessor =
			new i2AdapterASIProcessor(appSpecInfo);
		try {
			asiProcessor.process();
		} catch (Exception e) {
			String msg = CWConnectorUtil.generateMsg(
					91504,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					wrapperBoType);
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordInitErrorException(msg);
		}

		// Get value for the port:
		port = asiProcessor.getProperty("Port");
		if (port == null || port.length() == 0) {
			String msg = CWConnectorUtil.generateMsg(
					91504,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					wrapperBoType);
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordInitErrorException(msg);
		}
	}

	/**
	 * Returns true if the event source has been registered
	 * @return
	 * @throws i2AdapterPSRecordUnknownStateException
	 */
	public boolean isRegistered()
		throws i2AdapterPSRecordUnknownStateException {
		return registered;
	}

	/**
	 * Register the event source with i2 CIS
	 * @param conn
	 * @throws i2AdapterPSRecordRegistrationException
	 */
	public void register(CISConnection conn)
		throws i2AdapterPSRecordRegistrationException {

		try {

			// Subscribes the operation name on the connection first; the interaction spec is built
			// only after that succeeds.
			conn.registerReceiver(getOperationName());

			// Create i2 IS:
			i2InteractionSpec = new CISInteractionSpec();
			// The spec's function name is the operation name, so each execute in poll targets the
			// subscribed operation.
			i2InteractionSpec.setFunctionName(getOperationName());
			i2InteractionSpec.setInteractionVerb(2);
			
			String executionTimeoutInSecStr = 
				i2AdapterAgent.getConnectorPropertyValue("ExecutionTimeout");

			// The property is parsed as a long, for example "30" gives 30. A non-numeric value
			// fails the registration, and registered stays false.
			if(executionTimeoutInSecStr != null && executionTimeoutInSecStr.length() != 0) {
				try {
					i2InteractionSpec.setExecutionTimeout(Long.parseLong(executionTimeoutInSecStr));
				} catch (NumberFormatException nfe) {
					throw new i2AdapterPSRecordRegistrationException(
							i2AdapterUtility.generateMsg(91542, 6, "ExecutionTimeout"));
				}
			}

			// Reached only when the subscription and the timeout parsing both succeed.
			registered = true;

		} catch (ResourceException re) {
			// A failed subscription leaves the record unregistered, so isRegistered reports false.
			registered = false;
			throw new i2AdapterPSRecordRegistrationException(re.getMessage());
		}

	}

	/**
	 * Unregister the event source from i2 CIS
	 * @param conn
	 * @throws i2AdapterPSRecordUnregistrationException
	 */
	public void unregister(CISPersistentConnection conn)
		throws i2AdapterPSRecordUnregistrationException {
		// Cleared before anything else, so the record reports unregistered even when the receiver
		// call is skipped or fails.
		registered = false;

		// With Unregister false, no unregisterReceiver call is made and only the local flag
		// changes.
		if(boolUnregister == true) {

			try {

				registered = false;
				CWConnectorUtil.traceWrite(
						5,
						"Unregistering Polling Record - Port: "
							+ port
							+ " Operation: "
							+ operationName);
				conn.unregisterReceiver(operationName);

			} catch (ClassCastException cce) {
				// Both kinds of failure are traced and rethrown as an unregistration exception
				// without a message; only the ResourceException is also logged.
				CWConnectorUtil.traceWrite(
						5,
						"Error Unregistering : " + cce.getMessage());
				throw new i2AdapterPSRecordUnregistrationException();
			} catch (javax.resource.ResourceException ce) {
				CWConnectorUtil.traceWrite(
						5,
						"Error Unregistering: " + ce.getMessage());
						
				CWConnectorUtil.generateAndLogMsg(
							90210,
							6,
							CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							this.toString(),
							ce.getMessage());
				CWConnectorLogAndTrace.logException(ce);
				throw new i2AdapterPSRecordUnregistrationException();
			}
		}
	}

	/**
	 * Poll for an event. This method fills the wrapper BO with
	 * the received event and returns it.
	 * Returns null when no event was received.
	 */
	public CWConnectorBusObj poll(CISPersistentConnection conn)
		throws
			i2AdapterPSRecordPollException,
			i2AdapterPSRecordFatalPollException {

		// Conversion failures are captured here and reported after the conversion attempt, in the
		// order parse, property, data handler.
		ParseException pe = null;
		PropertyNotSetException pnse = null;
		DataHandlerCreateException dhce = null;

		try {

			// False means a fresh execute; true means acknowledgeEvent rejected the previous event
			// and its kept interaction must be resolved.
			if (resolveInteraction == false) {
				
				// Create an interaction
				CISPersistentInteraction interaction = 
						(CISPersistentInteraction) conn.createInteraction();
				try {
					// Executes the spec built by register with no input record; the received
					// record becomes recEvent.
					recEvent =  
							(CISRecord) interaction.execute(i2InteractionSpec, null);
				} catch (ResourceException re) {
					// The interaction is closed before the ResourceException reaches the outer
					// handler, so a failed execute leaves no open interaction.
					interaction.close();
					throw re;
				}
				// With manual acknowledgement the interaction stays open until acknowledgeEvent
				// closes it, or until a later poll resolves or closes it. With auto acknowledgement
				// it is closed at once.
				if(autoAcknowledge == false) {
					// Closing the earlier one before replacing it keeps at most one open
					// interaction per record.
					if (currentInteraction != null) {
						currentInteraction.close();
					}
					currentInteraction = interaction;
				} else {
					interaction.close();
				}
			
			} else {
				// Resolve interaction
				if (currentInteraction != null) {
					CWConnectorUtil.traceWrite(
							5,
								"Resolving interaction: "
									+ currentInteraction.getFunctionName());
					// Resolve returns the record of the kept interaction again; the flag is
					// cleared so that the following poll executes anew.
					recEvent = (CISRecord)conn.resolve(currentInteraction);
					resolveInteraction = false;
				}
			}
		} catch (javax.resource.ResourceException e) {
			// Maps the ResourceException to a fatal or ordinary poll exception.
			handlePollResourceException(e);
		}

		// With no event, the wrapper BO is left untouched and the caller receives null.
		if (recEvent == null) {
			return null;
		}
		xmlEvent = recEvent.getAsXML();

		try {
			// The record's XML is parsed into the existing output BO by the text/xml data handler.
			outputBO =
				CWConnectorUtil.stringToBo(
						outputBO,
					xmlEvent,
						"text/xml");
		} catch (ParseException p) {
			pe = p;
		} catch (PropertyNotSetException pn) {
			pnse = pn;
		} catch (DataHandlerCreateException d) {
			dhce = d;
		}

		// At most one of the three is set, since the conversion stops at its first exception.
		if (pe != null) {
			String err =
				CWConnectorUtil.generateMsg(
						90235,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						xmlEvent,
						outputBoType,
						"text/xml");
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		}

		if (pnse != null) {
			String err =
				CWConnectorUtil.generateMsg(
						91510,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE);
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		}

		if (dhce != null) {
			String err =
				CWConnectorUtil.generateMsg(
						91508,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						"text/xml");
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		}

		String outputAttribName = "";
		try {
			// The output attribute name is looked up on every poll; an absent or a repeated output
			// attribute gives the same message.
			outputAttribName =
				wrapperBOUtil.getOutputAttributeName();
		} catch (i2AdapterWrapperBONoOutputException e) {
			String err =
				CWConnectorUtil.generateMsg(
						91511,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getWrapperBoType());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		} catch (i2AdapterWrapperBOMultipleOutputsException e) {
			String msg =
				CWConnectorUtil.generateMsg(
						91511,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getWrapperBoType());
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordPollException(msg);
		}
		// The output BO type also serves as the attribute type in the messages below.
		String outputAttribType = outputBoType;

		// Put the output BO in the wrapper BO:
		try {
			// Replaces the wrapper's output attribute with the newly filled output BO.
			wrapperBO.setBusObjValue(outputAttribName, outputBO);
		} catch (WrongAttributeException e) {
			String msg = CWConnectorUtil.generateMsg(
					90214,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					outputAttribName,
					outputAttribType,
					e.getMessage());
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordPollException(msg);
		} catch (AttributeValueException e) {
			String msg = CWConnectorUtil.generateMsg(
					90214,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					outputAttribName,
					outputAttribType,
					e.getMessage());
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordPollException(msg);
		} catch (AttributeNullValueException e) {
			String msg = CWConnectorUtil.generateMsg(
					90214,
					6,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					outputAttribName,
					outputAttribType,
					e.getMessage());
			CWConnectorUtil.logMsg(msg);
			throw new i2AdapterPSRecordPollException(msg);
		} catch (AttributeNotFoundException e) {
			String err =
				CWConnectorUtil.generateMsg(
						91072,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						pollingMoType,
						outputAttribName);
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		}

		// The same wrapperBO instance is returned on each call, so a caller that keeps it sees the
		// next poll's event.
		return wrapperBO;
	}
	
	/**
	 * Completes the event returned by the last poll. Under manual acknowledgement, ack true asks
	 * the connection to acknowledge the kept interaction and closes it only when the interaction
	 * reports acknowledged. Ack false sets resolveInteraction so the next poll resolves the same
	 * interaction. Under auto acknowledgement, any kept interaction is closed.
	 */
	public void acknowledgeEvent(CISPersistentConnection conn, boolean ack) {
		if(autoAcknowledge == false) {
			if (currentInteraction != null) {
				if (ack) {
					try {
						CWConnectorUtil.traceWrite(
								5,
								"Attempting to acknowledging event with i2 CIS.");
						conn.acknowledge(currentInteraction);
						// If the interaction does not report acknowledged it stays current, to be
						// closed by the next poll that executes.
						if(currentInteraction.getAcknowledged()) {
							CWConnectorUtil.traceWrite(
									5,
									"Event Acknowledged.");
							currentInteraction.close();
							currentInteraction = null;
						}
					} catch (ResourceException e1) {
						// An acknowledge failure is only traced and logged; the interaction stays
						// current and no exception reaches the caller.
						CWConnectorUtil.traceWrite(
								5,
									"Failed to acknowledge event with CIS: \n" + e1.getMessage());
						String msg =
							CWConnectorUtil.generateMsg(
									91545,
									6,
									CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
									e1.getMessage());
						CWConnectorUtil.logMsg(msg);
					}					
				} else {
					resolveInteraction = true;
				}
			}

		} else if (currentInteraction != null) {
			currentInteraction.close();
			currentInteraction = null;
		}
	}

	/**
	 * Uses throwi2Exception to rethrow the ResourceException as its specific i2 subtype, then maps
	 * each subtype to a logged message and a poll exception. Only AgentNotRunningException becomes
	 * fatal, and the general ResourceException catch comes last so every subtype is matched first.
	 */
	private void handlePollResourceException(ResourceException e)
		throws
			i2AdapterPSRecordFatalPollException,
			i2AdapterPSRecordPollException {

		String err = "";

		try {
			// Attempt to throw it as i2 exception:
			i2AdapterUtility.throwi2Exception(e);
		} catch (AgentNotRunningException anre) {
			err =
				CWConnectorUtil.generateMsg(
						90216,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getOperationName(),
						getPort(),
						anre.getMessage());
			CWConnectorUtil.logMsg(err);
			// The agent-not-running and adapter-state exceptions carry the original exception
			// message, while the others carry the formatted message.
			throw new i2AdapterPSRecordFatalPollException(anre.getMessage());
		} catch (AdapterAlreadyRunningException aare) {
			err =
				CWConnectorUtil.generateMsg(
						90218,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getOperationName(),
						getPort());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(aare.getMessage());
		} catch (AdapterNotRunningException anre) {
			err =
				CWConnectorUtil.generateMsg(
						90217,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getOperationName(),
						getPort(),
						anre.getMessage());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(anre.getMessage());
		} catch (AgentException ae) {
			err =
				CWConnectorUtil.generateMsg(
						90219,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getOperationName(),
						getPort(),
						ae.getMessage());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		} catch (InteractionException ie) {
			err =
				CWConnectorUtil.generateMsg(
						90220,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getOperationName(),
						getPort(),
						ie.getMessage());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		} catch (NoSuchOperationException nsoe) {
			err =
				CWConnectorUtil.generateMsg(
						90221,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getOperationName(),
						getPort(),
						nsoe.getMessage());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		} catch (NoSuchPortTypeException nspe) {
			err =
				CWConnectorUtil.generateMsg(
						90222,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getOperationName(),
						getPort(),
						nspe.getMessage());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		} catch (ResourceException rs) {
			err =
				CWConnectorUtil.generateMsg(
						90223,
						6,
						CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						getOperationName(),
						getPort(),
						rs.getMessage());
			CWConnectorUtil.logMsg(err);
			throw new i2AdapterPSRecordPollException(err);
		}

	}

	/**
	 * Shows only the output BO dump, or null before initialize creates it.
	 */
	public String toString() {
		return "Output BO: "
			+ (outputBO == null ? null : outputBO.dump());
	}

	/**
	 * Access to the i2 Polling MO type name
	 * @return
	 */
	public String getPollingMoType() {
		return pollingMoType;
	}

	/**
	 * Access to the instance ID for this adapter
	 * @return
	 */
	public String getInstanceId() {
		return instanceId;
	}

	/**
	 * Access to the operation name
	 * @return
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * Access to the output BO type name
	 * @return
	 */
	public String getOutputBoType() {
		return outputBoType;
	}

	/**
	 * Access to the i2 port name
	 * @return
	 */
	public String getPort() {
		return port;
	}

	/**
	 * Access to the Wrapper BO name
	 * @return
	 */
	public String getWrapperBoType() {
		return wrapperBoType;
	}
	/**
	 * @return the connection info
	 */
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	/**
	 * @param connInfo the connection info
	 */
	public void setConnectionInfo(ConnectionInfo connInfo) {
		// Replacing the info after initialize does not change the MO_Instance values already
		// copied into the wrapper BO.
		connectionInfo = connInfo;
	}
	
	/**
	 * @param unregisterValue the boolUnregister value to set.
	 */
	public void setUnregister(boolean unregisterValue) {
		// Takes effect on the next unregister, until initialize reads a non-empty Unregister
		// default again.
		this.boolUnregister = unregisterValue;
	}
	
	/**
	 * @return Returns the boolUnregister.
	 */
	public boolean getUnregister() {
		return boolUnregister;
	}
	
	/**
	 * @return Returns the autoAcknowledge.
	 */
	public boolean isAutoAcknowledge() {
		return autoAcknowledge;
	}
	
}

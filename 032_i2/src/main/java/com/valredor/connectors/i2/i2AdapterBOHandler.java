/*
 * Carries out one verb request by sending a business object's serialized input child to an
 * external service over a CISConnection and writing the service's reply back into the object.
 * doVerbFor reads connector properties and the object-level AppSpecificInfo (Port, Type), builds
 * connection details from the MO_Instance child, and gets a connection from the ConnectionManager.
 * Stateful Begin/End requests only set up or release that connection. Other requests locate the
 * single "type=input" and at most one "type=output" attribute, run the verb as the function name
 * and convert any XML reply into the output attribute's type. Every helper reports failure the
 * same way: it logs a message, copies the text held in RSDHashtable under the current thread name
 * into the shared exception object, and throws VerbProcessingFailedException.
 */
package com.valredor.connectors.i2;

import com.valredor.connectors.i2.Exceptions.i2AdapterASIProcessingException;
import com.valredor.connectors.i2.Exceptions.i2AdapterASIWrongFormatException;
import com.valredor.connectors.i2.utils.InteractionResolver;
import com.valredor.connectors.i2.utils.i2AdapterUtility;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.DataHandlerCreateException;
import com.valredor.cwconnectorapi.exceptions.ParseException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.i2.cis.api.connector.CISConnection;
import com.i2.cis.api.connector.CISInteractionSpec;
import com.i2.cis.api.connector.CISRecord;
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
 * Business Object Handler
 * <p>
 * This class is responsible for processing the AppSpecificInfo in each
 * business object and performing the requested operation.
 */
public class i2AdapterBOHandler extends CWConnectorBOHandler {

	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

	/**
	 * Gets and releases every CISConnection in getConnection and closeConnection; it stays null
	 * with the no-argument constructor, so those helpers then have no manager to call.
	 */
	private ConnectionManager connectionManager=null;
	/**
	 * Set from the InteractionResolutionAttempts property on each doVerbFor call and read later by
	 * executeOperation; a missing or non-numeric property leaves the value from an earlier call,
	 * starting at 0.
	 */
	private int interactionResolutionAttempts=0;

	/**
	 * Leaves connectionManager null.
	 */
	public i2AdapterBOHandler() {
		super();
	}

	/**
	 * Stores the manager that doVerbFor uses to open and close connections.
	 */
	public i2AdapterBOHandler(ConnectionManager connectionManager) {
		super();
		this.connectionManager=connectionManager;
	}

	/**
	 * Returns 1 when a reply was stored in the output attribute or a stateful Begin/End succeeded,
	 * 0 when no reply was expected and none came, and -1 for an unrecognised stateful Request
	 * value; every other failure is thrown.
	 */
	public int doVerbFor(CWConnectorBusObj busObj)
			throws VerbProcessingFailedException,ConnectionFailureException {

		CWConnectorUtil.generateAndTraceMsg(4,
			91499,
			CWConnectorUtil.CONNECTOR_MESSAGE_FILE);

		// Stays -1 only on paths that throw; the reply checks further down set the final 0 or 1.
		int retStatus = -1;
		String connFactoryName = null;
		String appText = null;
		String verb = null;
		int outputAttrID = 0;
		CWConnectorBusObj appBusObj = null;
		String appBOString = null;
		String outputAttrName=null;
		int nbrOutputMOs=0;
		String outputType=null;
		CWConnectorBusObj outBusObj=null;
		CISInteractionSpec interactionSpec=null;
		CISConnection cisConnection=null;
		Object interactionObj=null;
		CISRecord responseRecord=null;
		String inputSureId=null;
		boolean workFlowBuilt=false;
		String statefulRequestType="";
		boolean closeConnection=false;

		// Shared by every helper this method calls, so the message and status it carries are
		// whatever the last failing step set.
		CWConnectorExceptionObject exObj= new CWConnectorExceptionObject();
		// Starts with the application user name and password from connector properties;
		// MO_Instance values may replace these.
		ConnectionInfo connInfo = new ConnectionInfo();

		// ensure the incoming business object is not null! This indicates a configuration error
		if ( busObj == null ) {
			i2AdapterUtility.logMsg(91501, 6,CWConnectorUtil.CONNECTOR_MESSAGE_FILE);
			// Takes the message text from RSDHashtable under the current thread name.
			exObj.setMsg((String)i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()));
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		}

		// Make sure the verb is valid (not null or empty string)
		verb = busObj.getVerb();
		CWConnectorUtil.traceWrite(5, verb);
		if (verb == null || verb.equals("")) {
			i2AdapterUtility.logMsg(91502, 6,CWConnectorUtil.CONNECTOR_MESSAGE_FILE);
			exObj.setMsg((String)i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()));
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		}

		//get Connector Properties
		String tmpProperty = i2AdapterAgent.getConnectorPropertyValue("InteractionResolutionAttempts");
		// For example "3" gives 3 resolution attempts; "abc" is logged and the field keeps its
		// previous value.
		try {
			if ( tmpProperty != null ) {
				interactionResolutionAttempts = Integer.parseInt(tmpProperty);
			}
		} catch ( java.lang.NumberFormatException e ) {
			i2AdapterUtility.logMsg(91542, 4, "InteractionResolutionAttempts");
		}
		String appUser = i2AdapterAgent.getConnectorPropertyValue("ApplicationUserName");
		String appPassword = i2AdapterAgent.getConnectorPropertyValue("ApplicationPassword");
		connInfo.setUsername(appUser);
		connInfo.setPassword(appPassword);

		String hostname = i2AdapterAgent.getConnectorPropertyValue("CISAgentHostName");
		// Trimmed here but not used again in this method.
		if ( hostname != null ) hostname=hostname.trim();
		String executionTimeout=i2AdapterAgent.getConnectorPropertyValue("ExecutionTimeout");
		if ( executionTimeout != null ) executionTimeout=executionTimeout.trim();
		// port type from the business object ASI
		String portTypeName = getASIText("Port",busObj,exObj);
		// get connection info from MO_Instance.
		// first figure out if one was passed in the object
		ConnectionInfo businessObjectConnInfo=getConnectionInfo(connInfo,busObj,exObj);
		// if the username or password is an empty string, override with default values
		if ( businessObjectConnInfo.getUsername().length() == 0 || businessObjectConnInfo.getPassword().length() == 0 ) {
			// Both credentials fall back to the connector properties together, even if only one of
			// them was empty.
			businessObjectConnInfo.setUsername(appUser);
			businessObjectConnInfo.setPassword(appPassword);
		}
		// stateful?
		String operationType = getASIText("Type",busObj,exObj);

		// if operationType is null or empty, stateless connection. If "Stateful", stateful connection
		boolean statefulOperation=false;
		// A non-empty Type makes the call stateful only when it is exactly "Stateful"
		// (case-sensitive), but any non-empty Type causes the Request attribute to be read.
		if ( operationType != null && operationType.length() != 0 ) {
			statefulOperation=operationType.equals("Stateful");
			statefulRequestType=getStatefulRequestInfo(busObj,exObj);
		}


		// Any failure here becomes a VerbProcessingFailedException. The cast on the next line
		// requires the manager to return a CISPersistentConnection.
		CISConnection cis=getConnection(businessObjectConnInfo,portTypeName,statefulOperation);
		businessObjectConnInfo.setConnectionId(((CISPersistentConnection)cis).getConnectionID());
		try {

			// A non-empty Request value means this call only manages the stateful connection; it
			// sends no data to the service.
			if ( statefulRequestType != null && statefulRequestType.length() != 0 ) {
			// Begin or End requests only set up or release the stateful connection and return
				if ( statefulRequestType.equalsIgnoreCase("Begin") ) {
					// Writes the connection id into MO_Instance.connectionId so later calls can
					// pass it back. closeConnection stays false, so the finally block still calls
					// closeConnection(cis, false) on this path.
					CWConnectorUtil.traceWrite(5,"Configured resources for stateful operations: "+businessObjectConnInfo.getConnectionId());
					setBusinessObjectAttributeValue(busObj,"MO_Instance","connectionId",((CISPersistentConnection)cis).getConnectionID(),exObj);
					return 1;
				} else
					if ( statefulRequestType.equalsIgnoreCase("End") ) {
						// Releases the connection as stateful; setting closeConnection stops the
						// finally block from closing it a second time.
						CWConnectorUtil.traceWrite(5,"Cleaning up resources of stateful operations: "+businessObjectConnInfo.getConnectionId());
						// set the connection id in the MO_Instance attribute
						setBusinessObjectAttributeValue(busObj,"MO_Instance","connectionId",((CISPersistentConnection)cis).getConnectionID(),exObj);
						closeConnection(cis,statefulOperation);
						closeConnection=true;
						return 1;
					} else {
						// Any value other than Begin or End (case-insensitive), for example
						// "Start", releases the connection and returns -1 without throwing.
						CWConnectorUtil.traceWrite(1, "Invalid value for Stateful Request Attribute Stateful: Begin or End expected");
						i2AdapterUtility.logMsg(91547, 1,"Stateful");
						closeConnection(cis,statefulOperation);
						closeConnection=true;
						return -1;
					}
			}

			// find the input business object
			appBusObj = getInputBusinessObject(busObj,exObj);
			// A missing or null "type=input" attribute ends the call before anything is sent.
			if ( appBusObj == null ) {
				i2AdapterUtility.logMsg(91546, 6, busObj.getName());
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			}

			//figure out what attribute is the output attributes - if any
			for (int i = 0; i < busObj.getAttrCount() - 1; i++) {
				// Scans attribute indexes 0 through getAttrCount()-2, the same range
				// getInputBusinessObject uses; the comparison trims the text and ignores case, so
				// " Type=Output " matches.
				try {
					appText = busObj.getAppText(i);
					appText = appText.trim();

					// if this is an output attribute, capture some information about the ID in case we need
					// it later. If there is more than one, throw an exception
					if (appText.equalsIgnoreCase("type=output")) {
						// Keeps the index and type name so convertResultXMLtoBO can build a
						// matching object and setBusObjValue can store it at the same position.
						nbrOutputMOs++;
						outputAttrID = i;
						outputType = busObj.getTypeName(outputAttrID);
						// A second output attribute fails the whole call, so nbrOutputMOs is never
						// above 1 after the loop.
						if ( nbrOutputMOs > 1 ) {
							i2AdapterUtility.logMsg(91535, 6,busObj.getName());
							exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
							exObj.setStatus(-1);
							throw new VerbProcessingFailedException(exObj);
						}
					}
				}
				catch (AttributeNotFoundException e) {
					// Converts the index to text for the log message.
					i2AdapterUtility.logMsg(91505, 6,new StringBuffer().append("").append(i).toString(),busObj.getName());
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
					exObj.setStatus(-1);
					throw new VerbProcessingFailedException(exObj);
				}
			}

			// serialize the input business object to XML
           if (appBusObj != null) {
                 try {
                     // The XML form of the input child becomes the request body in
                     // executeOperation.
                     appBOString = CWConnectorUtil.boToString(appBusObj, "text/xml");
                     CWConnectorUtil.traceWrite(5,appBOString);
                 } catch (DataHandlerCreateException e) {
					 i2AdapterUtility.logMsg(91508, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE);
					 exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
					 exObj.setStatus(-1);
					 throw new VerbProcessingFailedException(exObj);
                 } catch(ParseException e) {
					 i2AdapterUtility.logMsg(91509, 6, busObj.getName());
					 exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
					 exObj.setStatus(-1);
					 throw new VerbProcessingFailedException(exObj);
                 } catch(PropertyNotSetException e) {
					 i2AdapterUtility.logMsg(91510, 6,CWConnectorUtil.CONNECTOR_MESSAGE_FILE);
					 exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
					 exObj.setStatus(-1);
					 throw new VerbProcessingFailedException(exObj);
                 }
           }

		// A send-and-receive interaction is used only when exactly one output attribute exists;
		// otherwise the request is only sent.
		responseRecord=executeOperation(verb,executionTimeout,appBOString,cis,busObj.getName(),(nbrOutputMOs==1),exObj);

		// return code? OUTPUT attribute?
		if ( responseRecord == null ) {
			// A reply was expected but none came back.
			if ( nbrOutputMOs == 1 ) {
				retStatus=-1;
				i2AdapterUtility.logMsg(91519, 6, busObj.getName());
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			} else
				if ( nbrOutputMOs == 0 )
					retStatus=0;
		} else {
			// A reply arrived but there is no attribute to hold it.
			if ( nbrOutputMOs == 0 ) {
				retStatus=-1;
				i2AdapterUtility.logMsg(91520, 6, busObj.getName());
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			} else
				if ( nbrOutputMOs == 1 ) {

					// The only path that ends with status 1 for a normal verb.
					retStatus=1;
					String outputBOString = null;
					CWConnectorBusObj outputBusObj=null;
					try {
						// one output MO expected
						// get the response xml returned by the service
						outputBOString= responseRecord.getAsXML();
						CWConnectorUtil.traceWrite(5,outputBOString);
					} catch (Exception e) {
						// Any error reading the reply as XML is caught here, and its message is
						// added to the logged text.
						i2AdapterUtility.logMsg(91521, 8, busObj.getName());
						exObj.setMsg( i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString()+e.getMessage());
						exObj.setStatus(-1);
						throw new VerbProcessingFailedException(exObj);
					}

					// now, transform xml into busobj
					outputBusObj=convertResultXMLtoBO(outputType,outputBOString,busObj.getName(),exObj);

					// populate the correct busobject attribute
					if ( outputBusObj != null ) {
						try {
							// Replaces the output attribute with the converted object; a null
							// conversion result leaves the attribute unchanged.
							busObj.setBusObjValue(outputAttrID,outputBusObj );
						} catch (AttributeNotFoundException e) {
							i2AdapterUtility.logMsg(91536, 6,busObj.getName());
							exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
							exObj.setStatus(-1);
							throw new VerbProcessingFailedException(exObj);
						} catch (AttributeNullValueException e) {
							// Only traced; the call still returns 1.
							CWConnectorUtil.traceWrite(5,"Attribute Null Value");
						} catch (WrongAttributeException e) {
							i2AdapterUtility.logMsg(91537, 6,busObj.getName());
							exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
							exObj.setStatus(-1);
							throw new VerbProcessingFailedException(exObj);
						} catch (AttributeValueException e) {
							i2AdapterUtility.logMsg(91538, 6,busObj.getName());
							exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
							exObj.setStatus(-1);
							throw new VerbProcessingFailedException(exObj);
						}
					}
				}
		}

		} catch ( VerbProcessingFailedException vpfe ) {
			// Re-thrown unchanged so that the finally block runs before the failure reaches the
			// caller.
			throw vpfe;
		}
		finally {	
			// Runs on every exit, including Begin and thrown failures, and always passes
			// stateful=false; only End and an invalid Request value skip it because they have
			// already closed the connection.
			if ( !closeConnection ) closeConnection(cis,false);	
		}
		// Reached only by normal verbs, because stateful requests return from inside the try
		// block.
		CWConnectorUtil.generateAndTraceMsg(4,
			91500,
			CWConnectorUtil.CONNECTOR_MESSAGE_FILE);
		CWConnectorUtil.traceWrite(5, busObj.dump());
		return retStatus;
	}

	/**
	 * Sets one string attribute of a child business object. If the child attribute holds null,
	 * nothing is set and no error is raised.
	 */
	private void setBusinessObjectAttributeValue(CWConnectorBusObj mainBusObj,String busObjAttributeName,String busObjAttributeAttributeName, String value,CWConnectorExceptionObject exObj) throws VerbProcessingFailedException {
		String retInputXML = null;
		CWConnectorBusObj appBusObj=null;
		try {
			appBusObj=mainBusObj.getBusObjValue(busObjAttributeName);
			// Only traces the child; a null child is handled below.
			if ( appBusObj == null )
				CWConnectorUtil.traceWrite(5, null);
			else
				CWConnectorUtil.traceWrite(5, appBusObj.dump());
		}
		catch (WrongAttributeException e) {
			i2AdapterUtility.logMsg(91533, 6,mainBusObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		} catch (AttributeNotFoundException e) {
			i2AdapterUtility.logMsg(91539, 6,mainBusObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		}
		// A missing MO_Instance child means the connection id is silently not recorded.
		if ( appBusObj != null ) {
			try {
				appBusObj.setStringValue(busObjAttributeAttributeName,value);
			} catch (WrongAttributeException e) {
					i2AdapterUtility.logMsg(91534, 6,appBusObj.getName());
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			} catch (AttributeValueException e) {
				i2AdapterUtility.logMsg(91522, 6,appBusObj.getName());
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			} catch (AttributeNotFoundException e) {
				i2AdapterUtility.logMsg(91522, 6,appBusObj.getName());
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			}
		}
	}


	/**
	 * Delegates the stateful/stateless release choice to the connection manager.
	 */
	private void closeConnection(CISConnection cisConnection,boolean statefulOperation) throws ConnectionFailureException
	{
			connectionManager.requestCloseConnection(cisConnection,statefulOperation);
	}

	/**
	 * Returns the top-level Request attribute value, which may be null; the caller treats null and
	 * "" as a normal verb call.
	 */
	private String getStatefulRequestInfo(CWConnectorBusObj busObj,CWConnectorExceptionObject exObj) throws VerbProcessingFailedException {
		String retValue=null;
		CWConnectorBusObj appBusObj=null;
		try {
			retValue= busObj.getStringValue("Request");
		}
		catch (WrongAttributeException e) {
			i2AdapterUtility.logMsg(91534, 6,busObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		} catch (AttributeNotFoundException e) {
			i2AdapterUtility.logMsg(91522, 6,busObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		}
		return retValue;
	}

	/**
	 * Opens a connection for the given credentials, instance, port type and statefulness.
	 */
	private CISConnection getConnection(ConnectionInfo connInfo, String portTypeName,boolean statefulOperation) throws VerbProcessingFailedException
	{
		CISConnection retCISConnection=null;
		try {
			retCISConnection=connectionManager.getConnection(connInfo,portTypeName,statefulOperation);
		} catch ( ConnectionFailureException e ) {
			// Reuses the manager's exception object, so the caller sees the manager's message and
			// status rather than a new one.
			throw new VerbProcessingFailedException(e.getExceptionObject());
		}
		return retCISConnection;
	}

	/**
	 * Builds an empty object of the output attribute's type and fills it by parsing the reply XML
	 * as text/xml; returns null when outputType is null.
	 */
	private CWConnectorBusObj convertResultXMLtoBO(String outputType, String outputBOString,String objectName,CWConnectorExceptionObject exObj) throws VerbProcessingFailedException {
		CWConnectorBusObj outputBusObj=null;
		CWConnectorBusObj outputTmpBusObj=null;
		try {
			if ( outputType != null )
				try {
					// An unknown type name fails here, before any parsing.
					outputTmpBusObj= CWConnectorUtil.createBusObj(outputType);
				} catch (SpecNameNotFoundException e) {
					i2AdapterUtility.logMsg(91540, 6, outputType,objectName);
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
					exObj.setStatus(-1);
					throw new VerbProcessingFailedException(exObj);
				}
			if ( outputTmpBusObj != null ) {
				// Parse failures are handled by the outer catches, which use the same messages as
				// serialization in doVerbFor.
				outputBusObj=CWConnectorUtil.stringToBo(outputTmpBusObj,outputBOString, "text/xml");
				if ( outputBusObj == null )
					CWConnectorUtil.traceWrite(5, null);
				else
					CWConnectorUtil.traceWrite(5, outputBusObj.dump());
			}
		} catch (DataHandlerCreateException e) {
			i2AdapterUtility.logMsg(91508, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE);
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		} catch(ParseException e) {
			i2AdapterUtility.logMsg(91509, 6, objectName);
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		} catch(PropertyNotSetException e) {
			i2AdapterUtility.logMsg(91510, 6,CWConnectorUtil.CONNECTOR_MESSAGE_FILE);
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		}
		return outputBusObj;
	}

	/**
	 * Returns connInfo unchanged when MO_Instance is null; otherwise sets its instance from the
	 * InstanceId default and returns what retrieveConnectionInfo derives from the child.
	 */
	private ConnectionInfo getConnectionInfo(ConnectionInfo connInfo, CWConnectorBusObj busObj,CWConnectorExceptionObject exObj) throws VerbProcessingFailedException {
		CWConnectorBusObj appBusObj=null;
		String defaultInstanceId=null;
		// The fallback result when the business object has no MO_Instance value.
		ConnectionInfo retInfo=connInfo;
		try {
			appBusObj=busObj.getBusObjValue("MO_Instance");
			if ( appBusObj == null )
				CWConnectorUtil.traceWrite(5, null);
			else
				CWConnectorUtil.traceWrite(5, appBusObj.dump());
		}
		catch (WrongAttributeException e) {
			i2AdapterUtility.logMsg(91533, 6,busObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		} catch (AttributeNotFoundException e) {
			i2AdapterUtility.logMsg(91539, 6,busObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		}
		if ( appBusObj != null ) {
			try {
				// Reads the attribute's default value, not its current value.
				defaultInstanceId=appBusObj.getDefaultString("InstanceId");
				if (defaultInstanceId != null ) defaultInstanceId=defaultInstanceId.trim();
				// A blank default, for example "  ", counts as missing and fails the call.
				if ( defaultInstanceId == null || defaultInstanceId.equals("") ) {
					i2AdapterUtility.logMsg(91541, 6,"InstanceId","MO_Instance");
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
					exObj.setStatus(-1);
					throw new VerbProcessingFailedException(exObj);
				}
				CWConnectorUtil.traceWrite(5,"Default InstanceId: "+defaultInstanceId);
				// Changes the caller's object directly, so the caller's connInfo is changed
				// whatever retrieveConnectionInfo returns.
				connInfo.setInstance(defaultInstanceId);
				retInfo=i2AdapterUtility.retrieveConnectionInfo(connInfo,appBusObj,false);
			} catch (WrongAttributeException e) {
				i2AdapterUtility.logMsg(91534, 6,appBusObj.getName());
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			} catch (AttributeNotFoundException e) {
				i2AdapterUtility.logMsg(91522, 6,appBusObj.getName());
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			}
		}
		CWConnectorUtil.traceWrite(5,"Connection Information: "+retInfo.dump());
		return retInfo;
	}

	/**
	 * Runs one function on the connection. The verb is the function name, and the serialized input
	 * is the body of the record the connection supplies for that function. Returns the response
	 * record, which may be null.
	 */
	private CISRecord executeOperation(String functionName, String timeout,String inBOString,CISConnection cisConnection,String objectName,boolean outputExpected,CWConnectorExceptionObject exObj) throws VerbProcessingFailedException {

		CISRecord responseRecord=null;

		Object interactionObj=null;
		CISInteractionSpec interactionSpec;
		try {
			interactionSpec = new CISInteractionSpec();
			interactionSpec.setFunctionName(functionName);
			// For example "30000" sets 30000; null or "" leaves the spec default, and a
			// non-numeric value fails the call.
			if ( timeout != null && timeout.length()!=0) {
				try {
					interactionSpec.setExecutionTimeout(Long.parseLong(timeout));
				} catch ( java.lang.NumberFormatException nfe ) {
					i2AdapterUtility.logMsg(91542, 6, "ExecutionTimeout");
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
					exObj.setStatus(-1);
					throw new VerbProcessingFailedException(exObj);
				}
			}

			// Chooses between a send-and-receive interaction and a send-only one; this choice
			// governs whether a response record is expected.
			if ( outputExpected )
				interactionSpec.setInteractionVerb(CISInteractionSpec.SYNC_SEND_RECEIVE);
			else
				interactionSpec.setInteractionVerb(CISInteractionSpec.SYNC_SEND);

			// The connection supplies the request record for this function name; only its body is
			// filled in here.
			CISRecord requestRecord=cisConnection.getInputRecord(functionName);

			requestRecord.setBody(inBOString);

			interactionObj = cisConnection.createInteraction();

			// The casts require the connection to return a CISPersistentInteraction.
			responseRecord = (CISRecord)
				((CISPersistentInteraction)
				interactionObj).execute(interactionSpec, requestRecord);

			CWConnectorUtil.traceWrite(5,"Interaction State: "+((CISPersistentInteraction)interactionObj).getStatusString());

		} catch ( ResourceException e ) {
			boolean flowBuilt=false;
			InteractionResolver interactionResolver=null;
			// Retry handling runs only when resolution attempts are configured above 0; otherwise
			// the error goes straight to classification.
			if ( interactionResolutionAttempts > 0 ) {
				interactionResolver=new InteractionResolver(
					(CISPersistentConnection)cisConnection,
					(CISPersistentInteraction)interactionObj,
					interactionResolutionAttempts);
				flowBuilt=interactionResolver.resolve();
			}
			// If resolution succeeds, the resolver's record replaces the response and no exception
			// reaches the caller.
			if ( flowBuilt )
				responseRecord=interactionResolver.getRecord();
			else {
				try {
					// Rethrows e as its specific subtype so the catches below can choose the log
					// message and status.
					i2AdapterUtility.throwi2Exception(e);
				} catch (AgentNotRunningException e2) {
					i2AdapterUtility.logMsg(91512, 8, objectName,"",cisConnection.getPortType(),cisConnection.getInstanceID(),functionName);
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString() + e2.getMessage());
					// Agent failures use status -2 (also for AgentException below), while the
					// other cases use -1.
					exObj.setStatus(-2);
					throw new VerbProcessingFailedException(exObj);
				} catch (AdapterNotRunningException e2) {
					i2AdapterUtility.logMsg(91513, 8, objectName,"",cisConnection.getPortType(),cisConnection.getInstanceID(),functionName);
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString() + e2.getMessage());
					exObj.setStatus(-1);
					throw new VerbProcessingFailedException(exObj);
				} catch (AgentException e2) {
					i2AdapterUtility.logMsg(91514, 8, objectName,"",cisConnection.getPortType(),cisConnection.getInstanceID(),functionName);
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString() +  e2.getMessage());
					exObj.setStatus(-2);
					throw new VerbProcessingFailedException(exObj);
				} catch (InteractionException e2) {
					i2AdapterUtility.logMsg(91517, 8, objectName,"",cisConnection.getPortType(),cisConnection.getInstanceID(),functionName);
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString() +  e2.getMessage());
					exObj.setStatus(-1);
					throw new VerbProcessingFailedException(exObj);
				} catch (NoSuchOperationException e2) {
					i2AdapterUtility.logMsg(91518, 8, objectName,functionName);
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString() +  e2.getMessage());
					exObj.setStatus(-1);
					throw new VerbProcessingFailedException(exObj);
				} catch (NoSuchPortTypeException e2) {
					i2AdapterUtility.logMsg(91515, 8, objectName,cisConnection.getPortType(),cisConnection.getInstanceID(),functionName);
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString() +  e2.getMessage());
					exObj.setStatus(-1);
					throw new VerbProcessingFailedException(exObj);
				} catch (ResourceException e2) {
					// Catches any ResourceException not matched by a more specific catch above.
					i2AdapterUtility.logMsg(91516, 8, objectName,"",cisConnection.getPortType(),cisConnection.getInstanceID(),functionName);
					exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString() +  e2.getMessage());
					exObj.setStatus(-1);
					throw new VerbProcessingFailedException(exObj);
				}
			}
        }

		// Null when the send-only interaction returned nothing.
		return responseRecord;
	}

	/**
	 * Returns the value of the single attribute whose AppSpecificInfo is "type=input" (trimmed,
	 * case-insensitive), or null if none exists or its value is null; a second match fails.
	 */
	private CWConnectorBusObj getInputBusinessObject(CWConnectorBusObj busObj, CWConnectorExceptionObject exObj) throws VerbProcessingFailedException
	{
		String appText;
		CWConnectorBusObj retValue=null;
		int attrID=0;
		String attrName="";
		// Scans indexes 0 through getAttrCount()-2, the same range as the output scan in
		// doVerbFor.
		for (int i = 0; i < busObj.getAttrCount() - 1; i++) {
			try {
				// The unguarded trim two lines below needs every scanned attribute to have
				// AppSpecificInfo text.
				CWConnectorUtil.traceWrite(5,busObj.getAppText(i));
				appText = busObj.getAppText(i);
				if(appText.trim().equalsIgnoreCase("type=input")){
					attrName=busObj.getAttrName(i);
					// Counts matches, so a second "type=input" attribute fails instead of
					// replacing the first.
					attrID++;
					if ( attrID > 1 ) {
						i2AdapterUtility.logMsg(91506, 6, busObj.getName());
						exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
						exObj.setStatus(-1);
						throw new VerbProcessingFailedException(exObj);
					}
					// Read by index, so a non-object attribute raises WrongAttributeException,
					// which is logged with the attribute name found above.
					retValue=busObj.getBusObjValue(i);
					if ( retValue == null )
						CWConnectorUtil.traceWrite(5, null);
					else
						CWConnectorUtil.traceWrite(5, retValue.dump());
				}
			} catch (WrongAttributeException e) {
				// attrName holds the name of the input attribute that was just read.
				i2AdapterUtility.logMsg(
					91073, 6,
					busObj.getName(),attrName);
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			} catch (AttributeNotFoundException e) {
				i2AdapterUtility.logMsg(91505, 6,new StringBuffer().append("").append(i).toString(),busObj.getName());
				exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
				exObj.setStatus(-1);
				throw new VerbProcessingFailedException(exObj);
			}
		}
		return retValue;
	}

	/**
	 *  Retrieves designated property from the busObj ASI
	 */
	private String getASIText(String property, CWConnectorBusObj busObj, CWConnectorExceptionObject exObj) throws VerbProcessingFailedException {
		String retVal=null;
		String tmpVal=null;

        // Reads the object-level AppSpecificInfo and parses it again on each call; doVerbFor calls
        // this once for Port and once for Type.
        String appSTring = busObj.getAppText();
		CWConnectorUtil.traceWrite(5,appSTring);

        // Null and blank AppSpecificInfo give the same message.
        if (appSTring == null) {
			i2AdapterUtility.logMsg(91503, 6,busObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		}

		tmpVal=appSTring.trim();

		if (tmpVal.length() == 0) {
			i2AdapterUtility.logMsg(91503, 6,busObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		}

		// create a new processor for this AppSpecificInfo
		i2AdapterASIProcessor asiProcessor=new i2AdapterASIProcessor(tmpVal);
		try {

			// process must run before getProperty.
			asiProcessor.process ();
			// May return null for a property that is not present; doVerbFor treats a null Type as
			// stateless.
			retVal=asiProcessor.getProperty(property);

		} catch ( i2AdapterASIProcessingException e ) {
			i2AdapterUtility.logMsg(91504, 6,busObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		} catch ( i2AdapterASIWrongFormatException e ) {
			i2AdapterUtility.logMsg(91507, 6,busObj.getName());
			exObj.setMsg(i2AdapterUtility.RSDHashtable.get(Thread.currentThread().getName()).toString());
			exObj.setStatus(-1);
			throw new VerbProcessingFailedException(exObj);
		}
		return retVal;
	}

}

package com.valredor.connectors.Ssa;

import com.baan.b3.boi1.BoiException;
import com.baan.b3.boi1.BoiToolkit;
import com.baan.b3.boi1.IBackend;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;
import com.selnedor.ta.event.EventManager;

import org.w3c.dom.Node;

/**
 * Connector agent that takes events pushed through publishEvent by the event server started in
 * agentInit; pollForEvents does no polling.
 */
public class SsaAgent 
	extends CWConnectorAgent
{
	//	my properties
	private SsaAgentProperties	agentProperties				= null;
	
	/**
	 * The <code>SsaAgent</code> class's default constructor.
	 */
	public SsaAgent()
	{
		super();
		SsaUtility.trace(1, "SsaAgent()");
	}

	/**
	 * Agent initialization method.
	 * 
	 * This method is called at the beginning of
	 * the connector initialization phase to perform
	 * agent specific initialization.
	 */
	public void agentInit() throws ConnectionFailureException, PropertyNotSetException
	{
		SsaUtility.trace(1, "SsaAgent.agentInit()");
		SsaUtility.generateAndLogMessage(null, 50001, 1);
		
		//	obtain the product information
		SsaUtility.trace(1, "Retrieving Product Information...");
		SsaUtility.generateAndLogMessage(null, 50002, 1,
														SsaProductInfo.getProductName(), 
														SsaProductInfo.getVersionString(),
														SsaProductInfo.getPatchLevelString(),
														SsaProductInfo.getBuildNumberString(),
														SsaProductInfo.getBuildGuid(),
														SsaProductInfo.getBuildDateString(),
														SsaProductInfo.getBuildUserName(),
														SsaProductInfo.getSourceConfiguration());
		
		//	get the connector configuration properties
		this.agentProperties = new SsaAgentProperties();
		
		//	check the product license
		SsaLicenseHandler licenseHandler = new SsaLicenseHandler();
		// The properties are read before the license check, so a missing required property fails
		// with PropertyNotSetException before any license failure can be reported.
		licenseHandler.createLicense();
		
		// An invalid license ends initialization before the backend is contacted or the event
		// server is started.
		if (true != licenseHandler.isLicenseValid())
		{
			//	generate the "Agent initialization failed" message text and create the system exception
			CWConnectorExceptionObject msgobj = SsaUtility.generateAndLogException(null, -1, 50012, 3);
			throw new ConnectionFailureException(msgobj);
		}
		
		//	check the connection with the backend if the user wants it
		if (null != this.agentProperties.backendBusComponent &&
			!this.agentProperties.backendBusComponent.equals(""))
		{
			// The ping runs only when a backend bus component is named and TestBackendConnection
			// is true; otherwise initialization continues untested.
			if (this.agentProperties.testBackendConnection)
			{
				if (false == checkERPConnection(this.agentProperties.backendBusComponent))
				{
					//	generate the "Agent initialization failed" message text and create the system exception
					CWConnectorExceptionObject msgobj = SsaUtility.generateAndLogException(null, -1, 50003, 3);
					throw new ConnectionFailureException(msgobj);
				}
				else
				{
					SsaUtility.trace(1, "The connection with the backend is functioning.");
				}
			}	//	if testBackendConnection
		}	//	if backendBusComponent specified
		
		//	start up the Agent Bus Component so we can receive events
		if (null != this.agentProperties.agentBusComponent &&
			!this.agentProperties.agentBusComponent.equals(""))
		{
			try
			{
				SsaUtility.trace(1, "Starting Java Method Execution Server...");
				// Passing this agent lets the server deliver events to publishEvent. It is started
				// last, so events arrive only after the properties and license are in place; any
				// exception, checked or not, becomes a ConnectionFailureException carrying the
				// stack trace.
				EventManager.startJames(this.agentProperties.agentBusComponent, this);
				SsaUtility.trace(1, "Java Method Execution Server started.");
			}
			catch (Exception eEventManager)
			{
				//	generate the "Agent initialization failed" message text and create the system exception
				CWConnectorExceptionObject msgobj = SsaUtility.generateAndLogException(null, -1, 50004, 3, SsaUtility.stackTraceToString(eEventManager));
				throw new ConnectionFailureException(msgobj);
			}
		}	//	if agentBusComponent specified
		
		//	generate the "Agent initialization complete" message text
		SsaUtility.generateAndLogMessage(null, 50005, 1);
	}	//	agentInit
	
	/**
	 * Determine whether a connection with the backend can be established.
	 * 
	 * @param	busComponent	The name of a bus component to use as a logical
	 * 							name for a remote backend's connection parameter
	 * 							setup.
	 * 
	 * @return	true if a connection with the backend is verified; false otherwise.
	 */
	private boolean checkERPConnection(String busComponent)
	{
		SsaUtility.trace(1, "SsaAgent.checkERPConnection()");
		
		//	test the backend connection
		SsaUtility.trace(1, "Testing the backend connection...");
	
		IBackend backendConnection = null;
		// Only a BoiException yields false; other runtime exceptions propagate to agentInit. The
		// connection stays null if createBackend threw, so the finally block closes only a
		// connection that was actually created.
		try
		{
			//	Retrieve the toolkit.
			BoiToolkit toolkit = BoiToolkit.getDefaultToolkit();
		
			//	Create the backend connection.
			backendConnection = toolkit.createBackend(busComponent);
		
			//	Send a ping to determine whether the connection is working.
			long elapsed = backendConnection.ping();
			SsaUtility.trace(1, "Received a ping response from bus component '" + busComponent + "' in " + elapsed + " milliseconds.");
		}
		catch (BoiException eBoi)
		{
			SsaUtility.trace(1, "Failed to receive a response from bus component '" + busComponent + "': " + eBoi.toString());
			return false;
		}
		finally
		{
			if (null != backendConnection) backendConnection.close(); 
		}
	
		return true;
	}	//	checkERPConnection
	
	
	/**
	 * Get the version of the connector.
	 * 
	 * This method is called during the connector initialization
	 * phase to retrieve the version.
	 * 
	 * @return The product version string.
	 */
	public String getVersion()
	{
		SsaUtility.trace(1, "SsaAgent.getVersion()");
		try
		{
			return SsaProductInfo.getVersionString();
		}
		catch(CWException e)
		{
			// getVersion never throws; on failure the error text is returned in place of the
			// version.
			return "Unknown: " + e.toString();
		}
	}

	/**
	 * Poll for events.
	 * 
	 * Polling is not supported; events arrive through
	 * <code>publishEvent</code>.
	 * 
	 * @return Always -1.
	 */
	public int pollForEvents()
	{
		SsaUtility.trace(1, "SsaAgent.pollForEvents()");
		// The -1 result tells the caller nothing was polled, since events only arrive through
		// publishEvent.
		return -1;
	}

	/**
	 * Publish events.
	 * 
	 * This method is called to get events from backend
	 * applications that support event notification from
	 * backend-initiated callbacks.
	 * 
	 * @return The event delivery result as an XML node.
	 */
	public Node publishEvent(Node data)
	{
		SsaUtility.trace(1, "SsaAgent.publishEvent()");
		
		SsaUtility.generateAndLogMessage(null, 50009, 1);
		
		//	route the event to the handler
		//	always swallow any throwable that escapes
		try
		{
			// A new handler is created for every event, so no handler state carries over from one
			// event to the next.
			SsaEventHandler eventHandler =
				new SsaEventHandler(this, this.agentProperties);
			
			SsaBDEResult result = eventHandler.handleEvent(data);
			SsaUtility.trace(5, "EventHandler returned XML node: " + result.toXml());
			return result.toXml();
		}
		catch (ThreadDeath eThreadDeath)
		{
			//	Thread death must be rethrown
			SsaUtility.generateAndLogMessage(null, 50010, 3);
			// ThreadDeath must be rethrown here, because the Throwable catch below would otherwise
			// swallow a thread stop.
			throw eThreadDeath;
		}
		catch (Throwable eUnknown)
		{
			//	Something truly unexpected happened, log and swallow it.
			String msgUnknown = SsaUtility.generateAndLogMessage(null, 50011, 3, SsaUtility.stackTraceToString(eUnknown));
			
			// Every other throwable, including Errors, becomes a fatal result, so the caller
			// always receives an XML answer instead of an exception.
			SsaBDEResult fatalError = 
				new SsaBDEResult(SsaBDEResult.MC_FATAL_UNKNOWN, msgUnknown);
			return fatalError.toXml();
		}
	}	//	publishEvent

	/**
	 * Get the business object handler for a particular data record in
	 * the Meta Data repository.
	 * 
	 * @return The newly allocated business object handler.
	 */
	public CWConnectorBOHandler getConnectorBOHandlerForBO(String boName)
	{
		SsaUtility.trace(1, "SsaAgent.getConnectorBOHandlerForBO()");
		
		SsaUtility.trace(1, "Returning BOHandler for BO: " + boName + ".");
		// Each call returns a new handler, and all handlers share this agent's single properties
		// object.
		return new SsaBOHandler(boName, this.agentProperties);
	}

	/**
	 * Agent termination method.
	 * 
	 * This method is called at termination to perform
	 * agent specific cleanup; Specifically, stopping the
	 * Java Method Execution Server.
	 * 
	 * @return 0 on success, -1 if stopping the server failed.
	 */
	public int terminate()
	{
		SsaUtility.trace(1, "SsaAgent.terminate()");
		
		SsaUtility.generateAndLogMessage(null, 50006, 1);
		try
		{
			SsaUtility.trace(1, "Stopping Java Method Execution Server...");
			// stopJames is called even when no agent bus component was configured; any exception
			// it throws is logged and turns the result into -1.
			EventManager.stopJames();
			SsaUtility.trace(1, "Java Method Execution Server stopped.");
			
			SsaUtility.generateAndLogMessage(null, 50007, 1);
		}
		catch (Exception eEventManager)
		{
			SsaUtility.generateAndLogMessage(null, 50008, 2, SsaUtility.stackTraceToString(eEventManager));
			return -1;
		}
		
		return 0;
	}	//	terminate
}

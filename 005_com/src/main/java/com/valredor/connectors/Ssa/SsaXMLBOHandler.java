/*
 * Runs one request through the XML connector and puts the reply back into the envelope's Response.
 * The constructor opens the connector, and a user session when a user name is set. doVerbFor takes
 * the Request business object and turns it, or the whole envelope, into XML. requestToSsa executes
 * that XML and reports failures as an SsaRequestException whose type string names the exception to
 * raise. doVerbFor holds that failure back until the reply has been parsed and stored in the
 * envelope, then throws. terminate closes the processor and clears the session.
 */
package com.valredor.connectors.Ssa;

import CxCommon.Exceptions.IllegalLocaleException;

import com.baan.b3.boi1.BoiToolkit;
import com.baan.b3.boi1.IUserInfo;
import com.baan.b3.boi1.IUserSession;
import com.baan.ow.xmlconnector.IRequestProcessor;
import com.baan.ow.xmlconnector.XMLConnectorFactory;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

import java.io.PrintWriter;

public class SsaXMLBOHandler {
	// ----------------------------------------------
	// Instance Variables
	// ----------------------------------------------
	private PrintWriter transactionLogWriter = null;
	private SsaAgentProperties agentProperties = null;
	private String businessObjectName = null;
	/**
	 * Stays null unless the constructor found a non-empty backendBusComponent; requestToSsa calls
	 * it without a null check, so doVerbFor needs a handler built with that property set.
	 */
	private IRequestProcessor requestProcessor;
	/**
	 * Stays null when no user name is configured, and is then passed to execute as null.
	 */
	private IUserSession userSession;

	public SsaXMLBOHandler(PrintWriter aTransactionLogWriter, SsaAgentProperties aSsaAgentProperties, String aBusinessObjectName) throws ConnectionFailureException
	{
    	SsaUtility.trace( 1, "SsaXMLBOHandler()");

		this.transactionLogWriter = aTransactionLogWriter;
		this.agentProperties = aSsaAgentProperties;
		this.businessObjectName = aBusinessObjectName;
		
		// The connector is set up only when a backend bus component is configured; otherwise only
		// the fields are stored and no message is logged.
		if (null != this.agentProperties.backendBusComponent && this.agentProperties.backendBusComponent.length() > 0 ) {
		    	SsaUtility.generateAndLogMessage(this.transactionLogWriter, 50501, 1);

			//
			// LogIn to Baan Management System (BMS)
			//
		    if (null != this.agentProperties.userName && this.agentProperties.userName.length() > 0 ) {
			// A session is created only for a non-empty user name; the processor is fetched either
			// way inside the bus-component branch, and message 50502 is logged after both.
			BoiToolkit toolkit = BoiToolkit.getDefaultToolkit();
			IUserInfo userInfo = toolkit.createUserInfo();
			userInfo.setUsername(this.agentProperties.userName);
			userInfo.setPassword(this.agentProperties.password);
			//
			// Create a new user session on baan
			//
			this.userSession = toolkit.createUserSession(userInfo);
		    }
		    // Fetch the xml connector using the Xml connector Factory object
			this.requestProcessor = XMLConnectorFactory.getProcessor();
			SsaUtility.generateAndLogMessage( this.transactionLogWriter, 50502, 1);
		}
	}

	// -------------------------------------------------------------
	// terminate
	// -------------------------------------------------------------
	public void terminate() {
    	SsaUtility.trace( 1, "SsaXMLBOHandler().terminate");

		// Failures while closing are logged as message 50505 with the stack trace and not
		// rethrown, so terminate never throws.
		try {
			SsaUtility.generateAndLogMessage( this.transactionLogWriter, 50503, 1);
			// Once closed, requestProcessor is set to null, so a second terminate call skips the
			// close and only logs 50503 and 50504.
			if ( null != this.requestProcessor )
			{
			    
			    // Close the request processor.
			    this.requestProcessor.close();
			    this.userSession = null;
			    this.requestProcessor = null;
			    
			}
			SsaUtility.generateAndLogMessage( this.transactionLogWriter, 50504, 1);
		} catch ( Exception e) {
			SsaUtility.generateAndLogMessage( this.transactionLogWriter, 50505, 2, SsaUtility.stackTraceToString( e));
		}
		return;
	}

	// ---------------------------
	// doVerbFor
	// ---------------------------
	public int doVerbFor(CWConnectorBusObj dae) throws VerbProcessingFailedException, ConnectionFailureException
	{
		CWConnectorBusObj requestObj = null;
		CWConnectorBusObj responseObj = null;
		String requestBoString = null;
		String responseXML = null;
		// Remains -1 unless requestToSsa fails; requestToSsa always reports -1, so the exceptions
		// thrown at the end carry -1.
		int status = -1;
		String errMsg = null;
		boolean isFunctionalException = false;
		boolean isConnectionException = false;
		String responseBoTypeName = null;
		// 1 means the Request object is sent alone and the reply is parsed as the Response type; 0
		// means the whole envelope goes out and comes back.
		int envelopeFormat = 0;

		SsaUtility.trace(1, "SsaXMLBOHandler.doVerbFor()");

		// -------------------------------------------------------------
		// Getting the type of the response business object from envelope
		// -------------------------------------------------------------
		SsaUtility.trace(1, "Retrieving the type of the response business object from the envelope...");
		try {
			responseBoTypeName = dae.getTypeName( "Response");
			SsaUtility.trace(1,"The type of the response business object is: " + responseBoTypeName);
			// Set the response in the envelope to null
			SsaUtility.trace(1, "Setting Response Value to Null...");
			// Response is cleared before any work, so a failure in a later step leaves the
			// envelope with no response rather than an earlier one.
			dae.setBusObjValue("Response", null);
		} catch ( CWException e) {
			throw new VerbProcessingFailedException( SsaUtility.generateAndLogException( this.transactionLogWriter,
									 -1,
									 50505,
									 3,
									 "Response",
									 dae.dump(),
									 SsaUtility.stackTraceToString( e)));
		}

		// ----------------------------------------
		// Extracting request from envelope
		// ----------------------------------------
		SsaUtility.trace(1, "Retrieving the request business object from the envelope...");
		try {
			requestObj = dae.getBusObjValue( "Request");
			SsaUtility.trace(1, "Setting ComponentName attribute.");
			// The configured backend component name is written into the request so that it travels
			// inside the XML sent to the connector.
			requestObj.setStringValue( "ComponentName", agentProperties.backendBusComponent);
		} catch ( CWException e) {
			throw new VerbProcessingFailedException( SsaUtility.generateAndLogException(this.transactionLogWriter,
									 -1,
									 50505,
									 3,
									 "Request",
									 dae.dump(),
									 SsaUtility.stackTraceToString( e)));
		}
		SsaUtility.trace(1,"Show the retrieved request business object from the envelope: \n" + requestObj.dump());

		// --------------------------
		// Translate the request BO
		// --------------------------
		SsaUtility.trace(1,"Translating the request business object into a XML string document...");
		try {
			requestBoString = CWConnectorUtil.boToString( requestObj, "text/xml");
			if ( 0 <= requestBoString.indexOf( "<Request>")) {
				// The request BO itself carries the <Request> root element,
				// so it is sent as is; otherwise the whole envelope is translated.
				envelopeFormat = 1;
			}
			if ( 0 == envelopeFormat) {
				envelopeFormat = 0;
				requestBoString = CWConnectorUtil.boToString( dae, "text/xml");
			}
		} catch ( CWException e) {
			throw new VerbProcessingFailedException( SsaUtility.generateAndLogException( this.transactionLogWriter,
										 -1,
										 50507,
										 3,
										 SsaUtility.stackTraceToString( e)));
		}
		SsaUtility.trace(1,"Show the request XML document after translation: \n" + requestBoString );

		// ----------------------------------------------------------
		//  Call requestToSsa to insert request into SSA application
		// ----------------------------------------------------------
		SsaUtility.trace(1, "Calling the RequestToSsa() method...");
		try
		{
			// A backend failure is caught here instead of propagating, so its error response XML
			// is still parsed and stored in the envelope before the exception is raised further
			// down.
			responseXML = requestToSsa( requestBoString);
		} catch (SsaRequestException sre) {
			// Only one of the two flags can be set, depending on the type string: exactly
			// "ConnectionFailureException" marks a connection failure, and anything else marks a
			// functional one.
			responseXML = sre.getResponseMessage();
			errMsg = sre.getErrorMessage();
			status = sre.getStatus();
			if ( sre.getType().equals("ConnectionFailureException") )
			{
				isConnectionException = true;
			} else {
			isFunctionalException = true;
			}
		}
		SsaUtility.trace(1, "Finished call to RequestToSsa() method.");

		// ---------------------------------------------------------------
		// Create response business object
		// ---------------------------------------------------------------
		SsaUtility.trace(1, "Creating empty object for response...");
		try {
			// The envelope format picks the object to parse into: for format 1, an empty object of
			// the Response type read earlier; for format 0, a full business object named
			// businessObjectName, whose Response child is taken out after parsing.
			if ( 0 != envelopeFormat)
			{
				responseObj = CWConnectorUtil.createBusObj( responseBoTypeName);
			} 
			else 
			{
				responseObj = CWConnectorUtil.createBusObj( businessObjectName);
			}
		} catch ( CWException e) {
			throw new VerbProcessingFailedException(SsaUtility.generateAndLogException( this.transactionLogWriter,
										-7,
										50510,
										3,
										SsaUtility.stackTraceToString( e)));
		}
		SsaUtility.trace(1, "The object definition of response business object is: \n" + responseObj.dump());

		// -----------------------
		// Translate response doc
		// -----------------------
		SsaUtility.trace(1,"Translating the response XML document into a business object...");
		try {
			responseObj =  CWConnectorUtil.stringToBo( responseObj, responseXML, "text/xml");
			if ( 0 == envelopeFormat) {
				responseObj =  responseObj.getBusObjValue( "Response");
			}
		} catch ( CWException e) {
			// If parsing fails after a connection failure, the connection failure with the backend
			// message is raised instead of a parse error, so the caller can tell a lost connection
			// from a bad reply.
			if ( isConnectionException )
			{
				throw new ConnectionFailureException( SsaUtility.generateAndLogException( this.transactionLogWriter,
											 status,
											 50519,
											 3,
											 errMsg));
			}
			throw new VerbProcessingFailedException( SsaUtility.generateAndLogException( this.transactionLogWriter,
										 -1,
										 50511,
										 3,
										 responseXML,
										 SsaUtility.stackTraceToString( e)));
		} 
		SsaUtility.trace(1,"Show the response BO after translation: \n" + responseObj.dump());
		
		// -----------------------------------
		// Setting the Locale for the BO Level
		// -----------------------------------
		SsaUtility.trace(1,"Setting the locale for the response business object...");
		try {
			// The response takes the envelope's locale, so the reply and the request share one
			// locale.
			responseObj.setLocale(dae.getLocale());
		} catch ( IllegalLocaleException ile) {
			throw new VerbProcessingFailedException( SsaUtility.generateAndLogException ( transactionLogWriter,
									-1,
									50531,
									3,
									dae.getLocale(),
									SsaUtility.stackTraceToString( ile)));
		}
		SsaUtility.trace(1,"The BO locale is set: '" + dae.getLocale() + "'." );

		// -----------------------------
		// Place the response into dae
		// -----------------------------
		SsaUtility.trace(1, "Updating the Response Busines Object in the envelope...");
		try
		{
			dae.setBusObjValue( "Response", responseObj);
		} catch ( CWException e)
		{
			throw new VerbProcessingFailedException( SsaUtility.generateAndLogException( this.transactionLogWriter,
										 -1,
										 50514,
										 3,
										 SsaUtility.stackTraceToString( e)));
		}
		SsaUtility.trace(1, "The response business object is updated in the envelope.");

		// ---------------------------------
		// Check for a functional exception
		// ---------------------------------
		SsaUtility.trace(1, "Checking for Functional/Connection Exceptions...");
		// These checks run only after the response is stored, so a caller catching either
		// exception still finds the backend's reply in the envelope.
		if ( isFunctionalException )
		{
			throw new VerbProcessingFailedException( SsaUtility.generateAndLogException( this.transactionLogWriter,
		 							status,
									50518,
									3,
									errMsg));
		}
		if ( isConnectionException )
		{
			throw new ConnectionFailureException( SsaUtility.generateAndLogException( this.transactionLogWriter,
		 			 				 status,
									 50519,
									 3,
									 errMsg));
		}

		// ------------------------------------------------
		//  If all goes well, return a successful response
		// ------------------------------------------------
		SsaUtility.trace(1, "Returning the envelope to the server.");
		// 1 is returned only when every step succeeded and neither failure flag is set.
		return 1;
	}

	// -----------------------------------------------------------
	// requestToSsa - Helper function to insert into SSA
	// -----------------------------------------------------------
	private String requestToSsa(String request) throws VerbProcessingFailedException, ConnectionFailureException, SsaRequestException
	{
		// Both buffers are filled by execute and are copied into every SsaRequestException, so
		// doVerbFor can parse whatever response came back even on failure.
		StringBuffer retResponse = new StringBuffer();
		StringBuffer retError = new StringBuffer();
		boolean status; 

		try
		{
			// -------------------------------------
			// Insert the request into SSA database
			// -------------------------------------
			SsaUtility.trace( 1, "Inserting request into SSA application...");
			status = this.requestProcessor.execute( this.userSession, request, retResponse, retError);
			SsaUtility.trace(1,"XML error document from SSA application is: " + retError.toString());
			SsaUtility.trace(1,"XML Response document from SSA application is: " + retResponse.toString());
			SsaUtility.trace(1, "Finished Inserting request.");

			// ----------------------------------
			// Check for unsuccessful execution
			// ----------------------------------
			SsaUtility.trace( 1, "Checking status from SSA application...");
			// A false result from execute is a functional failure (message 50521), checked before
			// the error document is read.
			if ( status != true)
			{
				String errorMessage = SsaUtility.generateMessage( 50521, 2);
				throw new SsaRequestException( "VerbProcessingFailedException", errorMessage, retResponse.toString(), retError.toString(), -1);
			}
			SsaUtility.trace( 1, "Status = " + status);

			// ------------------------------------
			// Test if there is an error document
			// ------------------------------------
			SsaUtility.trace( 1, "Checking error document from SSA application...");
			// Success requires the marker after position 0: for an error document
			// "<status><result>Success</result>", indexOf returns 8 and execution continues; -1
			// (absent) or 0 (document starts with it) both lead to the error branch.
			if ( 0 >= retError.toString().indexOf("<result>Success</result>"))
			{
				// The error level decides the type: infrastructure becomes a connection failure
				// (50522), applicationFailure a functional one (50523), and any other content a
				// functional one with message 50524.
				if ( 0 < retError.toString().indexOf("<errorLevel>infrastructure</errorLevel>"))
				{
					String errorMessage = SsaUtility.generateMessage( 50522, 2);
					throw new SsaRequestException( "ConnectionFailureException", errorMessage, retResponse.toString(), retError.toString(), -1);
				}
				else if ( 0 < retError.toString().indexOf("<errorLevel>applicationFailure</errorLevel>"))
				{
					String errorMessage = SsaUtility.generateMessage( 50523, 2);
					throw new SsaRequestException( "VerbProcessingFailedException", errorMessage, retResponse.toString(), retError.toString(), -1);
				}
				String errorMessage = SsaUtility.generateMessage( 50524, 2);
				throw new SsaRequestException( "VerbProcessingFailedException", errorMessage, retResponse.toString(), retError.toString(), -1);
			}
			SsaUtility.trace( 1, "Status = " + "Success");
			SsaUtility.trace( 1, "Finished checking error document from SSA application.");
			return retResponse.toString();
		} catch ( RuntimeException e) {
			// --------------------------------------------
			// Catch any SSA execution exceptions occurred
			// --------------------------------------------
			String errorMessage =
				SsaUtility.generateMessage( 50520, 2, SsaUtility.stackTraceToString( e));
			// Any RuntimeException from the connector, including one caused by a null
			// requestProcessor, is reported as a connection failure with message 50520 and the
			// stack trace.
			throw new SsaRequestException( "ConnectionFailureException", errorMessage, retResponse.toString(), retError.toString(), -1);
		}
	} 
}

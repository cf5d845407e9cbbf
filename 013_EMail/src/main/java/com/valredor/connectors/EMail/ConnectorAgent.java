package com.valredor.connectors.EMail;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.EMail.exceptions.ConsumeConfigFailException;
import com.valredor.connectors.EMail.exceptions.DataHandlerConfigFailException;
import com.valredor.connectors.EMail.exceptions.PollFailException;
import com.valredor.connectors.EMail.poll.PollManager;
import com.valredor.connectors.EMail.utility.EMailConnectorUtil;
import com.valredor.cwconnectorapi.CWConnectorAgent;

import java.util.Properties;

import javax.mail.Session;

/**
 * The main connector class
 */
public class ConnectorAgent extends CWConnectorAgent {
	/**
	 * The name of this connector, used in the connector property file.
	 */
	private String mConnectorName = "EMail";

	/**
	 * The system dependent newline character
	 */
	@SuppressWarnings("unused")
	private String newline = System.getProperty("line.separator");

	/**
	 * The default number of items to return in a query
	 */
	private final int DEFAULTPOLLQUANTITY = 25;

	/**
	 * The PollManager
	 */
	private PollManager mPollManager = null;

	/**
	 * The actual number of objects to pull in with each poll, set during <code>init()</code>
	 */
	private int mPollQuantity = DEFAULTPOLLQUANTITY;

	//
	// Consume/SMTP
		/**
		 * The host name for the SMTP server
		 */
	private String mSMTPHostName;

	/**
	 * The session for the SMTP server
	 */
	private Session mSMTPSession;

	/**
	 * The default (overridable ) character set for MIME message headers.
	 */
	 private String mDefaultMessageHeaderMimeCharset = null;

	/**
	 * The default (overridable ) encoding method for MIME message headers.
	 */
	private String mDefaultMessageHeaderMimeEncoding = null;

	/**
	 * The default (overridable ) character set for MIME message content.
	 */
	private String mDefaultMessageContentMimeCharset = null;

	/**
	 * The default (overridable ) encoding method for MIME message content.
	 */
	private String mDefaultMessageContentMimeEncoding = null;


	/**
	 * The default (overridable ) character set for business objects.
	 */
	 private String mDefaultBusinessObjectMimeCharset = null;

	/**
	 * The default (overridable ) encoding method for business objects.
	 */
	private String mDefaultBusinessObjectMimeEncoding = null;

	//
	// Names of the optional MIME configuration properties.
	private static final String MESSAGE_HEADER_MIME_CHARSET = "MessageHeaderMimeCharset";

	private static final String MESSAGE_HEADER_MIME_ENCODING = "MessageHeaderMimeEncoding";

	private static final String MESSAGE_CONTENT_MIME_CHARSET = "MessageContentMimeCharset";

	private static final String MESSAGE_CONTENT_MIME_ENCODING = "MessageContentMimeEncoding";

	private static final String BUSINESS_OBJECT_MIME_CHARSET = "BusinessObjectMimeCharset";

	private static final String BUSINESS_OBJECT_MIME_ENCODING = "BusinessObjectMimeEncoding";

	//
	// Consume

	/**
	 * Configures the E-Mail consume interface.
	 * @param debug Whether debug is on.
	 * @throws ConsumeConfigFailException if an error occurs
	 */
	private void configureConsume(boolean debug)
		throws
			ConsumeConfigFailException {

		StringBuffer traceBuf= null;

		//
		// Determine the SMTP host name from the configuration file.
		mSMTPHostName = JavaConnectorUtil.getConfigProp(
			"SMTP_MailHost");
		// SMTP_MailHost is required. Missing or blank aborts consume setup, and init then returns
		// -1 before any polling setup.
		if (mSMTPHostName == null || mSMTPHostName.trim().length() == 0) {
			EMailConnectorUtil.logMsg(
				EMailConnectorUtil.generateMsg(32001, 6, "SMTP_MailHost"));
			throw new ConsumeConfigFailException();
		}
		traceBuf= new StringBuffer();
		traceBuf.append("Using ");
		traceBuf.append(mSMTPHostName);
		traceBuf.append(" for the connector property '");
		traceBuf.append("SMTP_MailHost");
		traceBuf.append("'");
		EMailConnectorUtil.traceWrite(5, traceBuf.toString());

		//
		// Create the SMTP session over the JVM's system properties, which the poll locations
		// read their mail settings from (this session is the default one they share)
		Properties props= new Properties(System.getProperties());
		props.put("mail.debug", String.valueOf(debug));
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", mSMTPHostName);

		// getDefaultInstance returns the JVM-wide default session, so these properties only take
		// effect if no default session was created earlier.
		mSMTPSession= Session.getDefaultInstance(props, null);
		if (mSMTPSession==null) {
			EMailConnectorUtil.logMsg(
				EMailConnectorUtil.generateMsg(32003, 6, mSMTPHostName));
			throw new ConsumeConfigFailException();
		}
		mSMTPSession.setDebug(debug);

		//
		// Default MIME Header
		mDefaultMessageHeaderMimeCharset= getOptionalConfigProp(
			MESSAGE_HEADER_MIME_CHARSET);
		mDefaultMessageHeaderMimeEncoding= getOptionalConfigProp(
			MESSAGE_HEADER_MIME_ENCODING);

		//
		// Default MIME Message Content
		mDefaultMessageContentMimeCharset= getOptionalConfigProp(
			MESSAGE_CONTENT_MIME_CHARSET);
		mDefaultMessageContentMimeEncoding= getOptionalConfigProp(
			MESSAGE_CONTENT_MIME_ENCODING);

		//
		// Default MIME BusinessObject
		mDefaultBusinessObjectMimeCharset= getOptionalConfigProp(
			BUSINESS_OBJECT_MIME_CHARSET);
		mDefaultBusinessObjectMimeEncoding= getOptionalConfigProp(
			BUSINESS_OBJECT_MIME_ENCODING);
	}

	/**
	 * Retrieves an optional (checked) configuration property.
	 * @param propName Property name.
	 * @return Property value or null
	 */
	private String getOptionalConfigProp(String propName) {
		String propValue= JavaConnectorUtil.getConfigProp(propName);
		// A whitespace-only value counts as unset, so callers get null meaning "use the default".
		if (propValue!=null && propValue.trim().length()==0) {
			propValue= null;
		}
		if (propValue!=null) {
			StringBuffer traceBuf= new StringBuffer();
			traceBuf.append("Using ");
			traceBuf.append(propValue);
			traceBuf.append(" for the connector property '");
			traceBuf.append(propName);
			traceBuf.append("'");
			EMailConnectorUtil.traceWrite(5, traceBuf.toString());
		} else {
			StringBuffer traceBuf= new StringBuffer();
			traceBuf.append("Using default for the connector property '");
			traceBuf.append(propName);
			traceBuf.append("'");
			EMailConnectorUtil.traceWrite(5, traceBuf.toString());
		}
		return propValue;
	}

	//
	// Polling

	/**
	 * Return the name of the <code>DataHandler</code> configuration meta object.
	 * @return String containing the name of the DataHandler configuration meta
	 *  object on success, <code>null</code> on failure.
	 *  Upon failure, logs a message describing the error.
	 */
	private String getDataHandlerConfigMO() {
		String strDataHandlerMO = null;

		// Get the property value of the datahandler property
		strDataHandlerMO = JavaConnectorUtil.getConfigProp("DataHandlerConfigMO");

		// Validate datahandler MO property
		if (strDataHandlerMO != null)
			strDataHandlerMO = strDataHandlerMO.trim();
		// Leading and trailing blanks are trimmed, and a value that is blank after trimming counts
		// as missing.
		if (strDataHandlerMO == null || strDataHandlerMO.length() <= 0)
			// Required property "DataHandlerConfigMO" is not specified;
			// therefore, the DataHandler can't be configured.
		{
			EMailConnectorUtil.logMsg(
				EMailConnectorUtil.generateMsg(32004, 1),
				1);
			return null;
		}
		// At this point, the required property "DataHandlerConfigMO" has been
		// specified with a valid non-blank value.

		// Log the property value (fyi)
		JavaConnectorUtil.traceWrite(
				5,
				"Using "
						+ strDataHandlerMO
						+ " for the connector property 'DataHandlerConfigMO'");

		return strDataHandlerMO;
	}

	/**
	 * Return the name of the poll configuration MO; upon failure,
	 * log an error message and return null.
	 * @return String containing the name of the business object that
	 *  stores the polling configuration information on
	 *  success; null, on failure.
	 */
	private String getPollMO() {
		String strPollMO = null;

		// Get the property value of the poll configuration property
		strPollMO = JavaConnectorUtil.getConfigProp("PollConfigMO");

		// Validate poll configuration MO property
		if (strPollMO != null)
			strPollMO = strPollMO.trim();
		if (strPollMO == null || strPollMO.length() <= 0)
		// Required property "PollConfigMO" is not specified;
		// therefore, there's no polling configuration data.
		{
			EMailConnectorUtil.logMsg(
				EMailConnectorUtil.generateMsg(32005, 1),
				1);
			return null;
		}
		// At this point, the required property "PollConfigMO" has been
		// specified with a valid non-blank value.

		// Log the property value (fyi)
		JavaConnectorUtil.traceWrite(
				5,
				"Using "
						+ strPollMO
						+ " for the connector property 'PollConfigMO'");

		return strPollMO;
	}

	//
	// Override APIs

	/**
	 * Initialize connector.
	 * @return 0 on success, -1 otherwise.
	 */
	public int init() {

		boolean bConfigErr = false;
		Boolean booDebugOnOff;

		try {
			// 1. Parse and save connector name.
			mConnectorName = JavaConnectorUtil.getConfigProp("ConnectorName");

			EMailConnectorUtil.traceWrite(
				1,
				"Initializing Connector: " + mConnectorName + " version: " + getVersion());

			// 2. Parse and save connector debug on/off flag; default to off
			String strDebugOnOff = JavaConnectorUtil.getConfigProp("DebugMode");
			if (strDebugOnOff == null) {
				booDebugOnOff = new Boolean(false);
				strDebugOnOff = new String("False");
			} else {
				// Boolean(String) is true only for "true" in any letter case. Any other value
				// turns debug off, while the trace below still shows the raw text.
				booDebugOnOff = new java.lang.Boolean(strDebugOnOff.trim());
			}
			JavaConnectorUtil.traceWrite(5,
				"Using "
					+ strDebugOnOff
					+ " for the connector property 'DebugMode'");

			//
			// Consume
			configureConsume(booDebugOnOff.booleanValue());

			//
			// Polling
			if (isAgentCapableOfPolling()) {

				String strDataHandlerMO = getDataHandlerConfigMO();
				// A missing DataHandlerConfigMO leaves mPollManager null. Polling is then skipped
				// and init still returns 0; only the logged message 32004 shows it.
				if (strDataHandlerMO == null) {
				} else {
					// Configure this DataHandler.
					try {
						DataHandler.setConfigMOName(strDataHandlerMO);
					} 
					catch (Exception e) {
						String strLogMsg = EMailConnectorUtil.generateMsg(
								32002,
								6,
								e.getMessage());
						EMailConnectorUtil.logMsg(strLogMsg);
						// This is rethrown so that the catch below turns a DataHandler failure
						// into an init result of -1.
						throw new DataHandlerConfigFailException(strLogMsg);
					}

					// Create the PollManager
					String strPollMO = getPollMO();

					// A missing PollConfigMO also leaves mPollManager null, even though the
					// DataHandler has already been configured.
					if (strPollMO == null) {
					} else {

						String strPollQuantity = JavaConnectorUtil
								.getConfigProp("PollQuantity");
						try {
							if (strPollQuantity == null) {
								//
								// The site operator has not specified a value for this
								// property. Accept the default.
								mPollQuantity = DEFAULTPOLLQUANTITY;
							} else {
								// Any integer, including zero or a negative one, is passed on as
								// given. Text that doesn't parse, including surrounding spaces,
								// falls back to 25.
								mPollQuantity = Integer
										.parseInt(strPollQuantity);
							}
						} catch (NumberFormatException e) {
							//
							// The site operator has specified an invalid value for this
							// property. Accept the default.
							mPollQuantity = DEFAULTPOLLQUANTITY;
						}

						String lt_quantity = Integer.toString(mPollQuantity);
						EMailConnectorUtil
								.traceWrite(
										5,
										"Using "
												+ lt_quantity
												+ " for the connector property 'PollQuantity'");

						mPollManager = new PollManager(this);
						// The quantity is set before configure and initialize run.
						mPollManager.setPollQuantity(mPollQuantity);

						mPollManager.configure(strPollMO);
					}

				}

				if (mPollManager != null) {
					// This runs only when a PollManager was built. recover always follows
					// initialize in each init.
					mPollManager.initialize(booDebugOnOff);

					mPollManager.recover();
				}

			}

		} catch (Exception e) {
			// Any exception from any step lands here. The finally block then logs message 32000
			// and returns -1, and its return replaces any exception in flight. Otherwise it
			// returns 0.
			bConfigErr = true;

		} finally {
			if (bConfigErr) {
				EMailConnectorUtil.logMsg(
					EMailConnectorUtil.generateMsg(32000, 6, mConnectorName));
				return -1;

			} else {
				JavaConnectorUtil.traceWrite(
					1,
					"Connector: "
						+ mConnectorName
						+ " version: "
						+ getVersion()
						+ " initialized");
				return 0;
			}
		}
	}

	/**
	 * Prepare for connector termination
	 *
	 * @return 0
	 */
	public int terminate() {
		EMailConnectorUtil.traceWrite(5, mConnectorName + "::terminate() called");
		if (mPollManager != null) {
			mPollManager.terminate();
		}
		return 0;
	}

	/**
	 * Return the version string.
	 *
	 * @return The implementation version of the connector package
	 */
	public String getVersion() {
		String v = " ";
		Package p = Package.getPackage("com.valredor.connectors.EMail");
		// This is the Implementation-Version from the package manifest and is null when the
		// manifest has none.
		v = p.getImplementationVersion();
		return (v) ;
	}

	/**
	 * Returns the BOHandler used to process events associated with a particular
	 * business object.  A new BOHandler is returned for each business object.
	 *
	 * @param boName The name of the business object to get the handler for
	 * @return A new EMailBOHandler for the business object
	 *
	 * @see AppSide_Connector.BOHandlerBase#setBOHandler(String, Object)
	 */
	public BOHandlerBase getBOHandlerForBO(String boName) {
		// A new handler is built on each call, and all handlers share the one SMTP session. The
		// session is null if configureConsume was never reached.
		return new EMailBOHandler(this.mSMTPSession, boName, this);
	}

	/**
	 * Polls for events.
	 *
	 * @return The poll result, 0 if there is no PollManager and -2 on Failure
	 */
	public int pollForEvents() {
		try {
			if (mPollManager != null) {
				// The PollManager result is passed through unchanged. Only PollFailException maps
				// to -2; other exceptions propagate.
				return mPollManager.poll();
			}
		} catch (PollFailException e) {
			return -2;
		}
		// 0 means polling is not configured.
		return 0;
	}

	//
	// "Internal" APIs

	String getDefaultMessageHeaderMimeCharset() {
		return mDefaultMessageHeaderMimeCharset;
	}

	String getDefaultMessageHeaderMimeEncoding() {
		return mDefaultMessageHeaderMimeEncoding;
	}

	String getDefaultMessageContentMimeCharset() {
		return mDefaultMessageContentMimeCharset;
	}

	String getDefaultMessageContentMimeEncoding() {
		return mDefaultMessageContentMimeEncoding;
	}

	String getDefaultBusinessObjectMimeCharset() {
		return mDefaultBusinessObjectMimeCharset;
	}

	String getDefaultBusinessObjectMimeEncoding() {
		return mDefaultBusinessObjectMimeEncoding;
	}

}

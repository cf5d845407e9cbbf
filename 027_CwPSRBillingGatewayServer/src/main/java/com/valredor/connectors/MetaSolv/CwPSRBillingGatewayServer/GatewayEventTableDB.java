package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIEvent;
import MetaSolv.CORBA.WDIPSREUB.PSREUBSessionOperations;
import MetaSolv.CORBA.WDIPSREUB.WDIManagerOperations;
import MetaSolv.CORBA.WDIPSREUB.WDINotification;
import MetaSolv.CORBA.WDIPSREUB.WDINotificationPOA;
import MetaSolv.CORBA.WDIPSREUB.WDIRootHelper;
import MetaSolv.CORBA.WDIPSREUB.WDIRootOperations;
import MetaSolv.CORBA.WDIPSREUBTypes_v2.CustomerKey;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class is used to save events to the database.
 * 
 * 
 */

public class GatewayEventTableDB {

	/**
	 * Names the system property holding the path of the EUB server's IOR file. It is read only for
	 * Customer and Order events.
	 */
	private static final String EUB_IOR_FILE_PROPERTY = "EUBIorFile";

	/** Contains the Connection object to the database. */
	private Connection m_DBConnection = null;

	/** Contains the name of the event table */
	private String m_szEventTable = null;
	
	/** Contains the URL of the database */
	private String m_szDbURL = null;
	
	/** Contains the Database user name */
	private String m_szUser = null;
	
	/** Contains the Database password */
	private String m_szPassword = null; 
	
	/** Contains the Driver class name */
	private static String m_szdriver = "oracle.jdbc.driver.OracleDriver";
	/**
	 * Creates a new GatewayEventTableDB object with the specified database
	 * username, password, and URL. It sets up a database connection.
	 */
	public GatewayEventTableDB(String szUsername, String szPassword,
			String szDbURL, String szEventTable, String driver) {

		m_szDbURL = szDbURL;
		m_szUser = szUsername;
		m_szPassword = szPassword;
		m_szEventTable = szEventTable;
		if (driver != null) {
			// The driver name is static, so a non-null driver given to any instance replaces it
			// for all instances.
			m_szdriver = driver;
		}
		connectDB();

	}

	/**
	 * Saves an event into the event table. If it succeeds nothing is thrown. If
	 * an error occurs a DBException is thrown.
	 * 
	 * @param wdiEvent
	 *            The event to store in the database.
	 * 
	 * @throws DBException
	 *             Thrown if an error occurs saving the event to the database.
	 */
	public void saveEvent(WDIEvent wdiEvent) throws DBException {

		System.out.println("Sending event");

		String szEventName = wdiEvent.eventName;

		String szObjectName = null;

		String szObjectKey = null;

		String szObjectVerb = null;

		String szEventTime = null;
		String description = null;
		int docNumber = wdiEvent.documentNumber;

		int taskNumber = wdiEvent.taskNumber;

		int servItemID = wdiEvent.servItemID;

		int idControl = 0;

		System.out.println(szEventName);

		// The two billing event names take a fixed verb. Every other name is parsed as Object_Verb
		// or Object_Verb_Description.
		if (szEventName.equals("Send Bill Ord")) {
			szObjectVerb = "Create";
			description = "Creating a new Order";
		}

		if (szEventName.equals("Send Bill Cust")) {
			szObjectVerb = "Create";
			description = "Creating a new Customer";
		}

		if (!szEventName.equals("Send Bill Cust")
				&& !szEventName.equals("Send Bill Ord")) {
			// Tokens are consumed in groups. "Circuit_Update_Moved" gives verb "Update" and
			// description "Moved", while "Circuit" alone throws. The object name taken here is
			// replaced by the ini lookup below.
			StringTokenizer st = new StringTokenizer(szEventName, "_");

			while (st.hasMoreTokens()) {
				szObjectName = st.nextToken();

				if (!st.hasMoreTokens()) {
					System.out
							.println("The even name should follow a convention of having an '_' followed by the verb name");
					throw new DBException("Event verb not specified");
				} else
					szObjectVerb = st.nextToken();

				if (st.hasMoreTokens())
					description = st.nextToken();
				else
					description = "";
			}

		}

		Hashtable IniHashtable = CwGatewayServer.getINIHashtable();

		// The lookup uses the whole lower-cased event name, matching the lower-cased keys read
		// from the ini file.
		Object boName = IniHashtable.get(szEventName.toLowerCase());
		szObjectName = (boName == null) ? null : boName.toString();

		if (szObjectName == null) {
			throw new DBException(
					"The event name does not have a matching BO name in GatewayEvents.ini");

		} else {
			System.out.println("Object name is " + szObjectName);

			// The document number is the key unless the BO name marks a customer or order. In that
			// case the key returned by the EUB session replaces it.
			szObjectKey = "" + docNumber;

			// On receiving a new customer or order, the EUB session is asked
			// to export it so that we can set the object key of the
			// connector event

			try {
				// Matched on the BO name from the ini file, in only these two casings each.
				if (szObjectName.indexOf("Customer") != -1
						|| szObjectName.indexOf("CUSTOMER") != -1
						|| szObjectName.indexOf("Order") != -1
						|| szObjectName.indexOf("ORDER") != -1) {
					
					String s;
					s = System.getProperties().getProperty(EUB_IOR_FILE_PROPERTY);

					if (s == null) {
						throw new DBException("The EUB IOR file name not specified.");
					}

					String sIOR = Utils.readIOR(s);

					WDIRootOperations wdiRoot = WDIRootHelper
							.narrow(CwGatewayServer.getORB().string_to_object(sIOR));
					
					ConnectReq conReq = new ConnectReq();
					conReq.userName = "";
					conReq.passWord = "";
					
					WDIManagerOperations mgr = wdiRoot.connect(conReq);
					PSREUBSessionOperations psrEUBSession = mgr.startPSREUBSession();

					WDINotificationImpl notifyImpl = new WDINotificationImpl();
					WDINotification serverRef;

					serverRef = notifyImpl._this(CwGatewayServer.getORB());

					serverRef = ((WDINotificationPOA) notifyImpl)
							._this(CwGatewayServer.getORB());

					int ref;
					synchronized (CwGatewayServer.class) {
						ref = CwGatewayServer.reference++;
					}

					if (szObjectName.indexOf("Customer") != -1
							|| szObjectName.indexOf("CUSTOMER") != -1) {
					    psrEUBSession.exportCustomer_v2(serverRef,
								docNumber, ref); 
						System.out.println("Waiting for response on exportCustomer_v2");
					} else {
					    psrEUBSession.exportCustomer_v2(serverRef, docNumber, ref); 
					    System.out.println("Waiting for response on exportOrder_v2");
					}
					
					// The flag is checked under the notifier's lock, so a response that arrives
					// before wait is not missed. This thread blocks until a response comes.
					synchronized (notifyImpl) {
                        while (!notifyImpl.receivedResponse()) {
                            notifyImpl.wait();
                        }
						System.out.println("Receieved Response");
					}
					
					Object received = notifyImpl.m_oCurrent;
					
					
					// The reply is either a WDIError, told apart by its class name, or a
					// CustomerKey whose custAcctId becomes the object key.
					if (received.getClass().getName().endsWith("WDIError")) {

						WDIError wdiError = (WDIError) received;

						throw new DBException(wdiError.code + " "
								+ wdiError.reason);

					}
						
					else if (szObjectName.indexOf("Customer") != -1
							|| szObjectName.indexOf("CUSTOMER") != -1) {
						CustomerKey custKey = (CustomerKey) received;

						szObjectKey = custKey.custAcctId + "";

					}

					else {
						CustomerKey orderIdKey = (CustomerKey) received;

						szObjectKey = orderIdKey.custAcctId + "";
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the export, including a DBException thrown above, is rewrapped
				// with only the cause's message.
				throw new DBException(e.getMessage());

			}


			szEventTime = "";

			int eventVersion = 0;

			int priority = 1;

			PreparedStatement eventStatement = null;

			try {

				// A closed connection is reopened. If that fails, connectDB ends the process.
				if (m_DBConnection.isClosed()) {
					connectDB();
				}

				// The event id is the sequence value plus the clock read while building the query.
				// For example, sequence 7 with clock 1000000 gives 1000007. Priority is always 1,
				// time is the database sysdate and status is always 0.
				String szQuery = "insert into "

						+ m_szEventTable + " (" +

						GatewayEventTableColumnConst.EVENT_ID
						+ ", "

						+ GatewayEventTableColumnConst.OBJECT_KEY
						+ ", "

						+ GatewayEventTableColumnConst.OBJECT_NAME
						+ ", "

						+ GatewayEventTableColumnConst.OBJECT_VERB
						+ ", "

						+ GatewayEventTableColumnConst.PRIORITY
						+ ", "

						+ GatewayEventTableColumnConst.TIME
						+ ", "

						+ GatewayEventTableColumnConst.STATUS
						+ ", "

						+ GatewayEventTableColumnConst.COMMENT
						+ " )" +

						" values ( "

						+ " s_xworlds_event_id.NEXTVAL + "
						+ System.currentTimeMillis()
						+ ", "

						+ "?, "

						+ "?, "

						+ "?, "

						+ priority
						+ ", "

						+ " sysdate, "

						+ " 0, "

						+ "?)";

				System.out.println("Query: " + szQuery);

				// Event values are bound as parameters rather than spliced into the SQL
				eventStatement = m_DBConnection.prepareStatement(szQuery);
				eventStatement.setString(1, szObjectKey);
				eventStatement.setString(2, szObjectName);
				eventStatement.setString(3, szObjectVerb);
				eventStatement.setString(4, description);

				eventStatement.executeUpdate();

				// One event per transaction; the insert is committed here.
				m_DBConnection.commit();

				eventStatement.close();

			}

			catch (Exception e) {

				e.printStackTrace();

				throw new DBException(e.getLocalizedMessage());

			}

			finally {
				if (eventStatement != null) {
					try {
						eventStatement.close();
					} catch (SQLException se) {
						System.err.print("SQLException: " + se.getMessage());
					}
				}
			}

		}
	}

	/**
	 * Prints log information to the server's console.
	 * 
	 * @param szMessage
	 *            Message to print to console.
	 */
	public void PrintLog(String szMessage) {

		System.out.println(szMessage);

	}

	/**
	 * Connect to the database. Called by the constructor.
	 */
	private void connectDB() {
		// Any failure, even a missing driver class, exits the process with status 1, both at
		// start-up and on reconnect.
		try {
			// load Driver class
			Class.forName(m_szdriver).newInstance();

			// Connect to the database
			m_DBConnection = DriverManager.getConnection(m_szDbURL, m_szUser,
					m_szPassword);

		} catch (Throwable e) {

			PrintLog("error making DB connection");

			PrintLog(e.toString());

			e.printStackTrace();

			System.exit(1);

		} // End of catch (Throwable e) {
	}

	/**
	 * 
	 * Call this method to close connection to DB
	 * 
	 * 
	 */

	public void closeConnection() {

		try {

			m_DBConnection.close();

		}

		catch (SQLException e) {

			System.err.print("SQLException: " + e.getMessage());

		}

	}

}

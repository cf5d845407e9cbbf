package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.omg.CORBA.ORB;

/**
 * This is the Java version of the Gateway Server. It will accept and handle
 * events form the Solution Application in a multi-threaded fashion.
 * Communication between the Solution Application and the Java Gateway Server
 * will be over IIOP. To start an instance of the Java Gateway Server simply
 * execute the main method in this class. Several command line options can be
 * specified: <br>
 * 
 * Options include:
 * <DL>
 * <DT>-u DBUSERNAME</DT>
 * <DD>(Required) Specifies the database user name</DD>
 * <DT>-p DBPASSWORD</DT>
 * <DD>(Required) Specifies the database password</DD>
 * <DT>-n DB_URL</DT>
 * <DD>(Required) Specifies the URL of the database</DD>
 * <DT>-t EVENT_TABLE_NAME</DT>
 * <DD>(Required) Specifies the Event Table Name</DD>
 * </DL>
 * 
 * 
 * 
 */
public class CwGatewayServer {

	/**
	 * Names the system property holding the path the server's IOR is written to. Without it, main
	 * stops before reading any other option.
	 */
	private static final String GATEWAY_IOR_FILE_PROPERTY = "GatewayIorFile";

	/** Property for user name of database. */
	public static final String DB_USER_NAME = "-u";

	/** Property for password of database. */
	public static final String DB_PASSWORD = "-p";

	/** Property for URL of database. */
	public static final String DB_URL = "-n";

	/** Property for Event Table Name. */
	public static final String DB_TABLE = "-t";

	/** Property for Administrator Mail Id */
	public static final String ADMIN_MAIL_ID = "-e";

	/** Property for Mail Server Name */
	public static final String MAIL_SERVER_NAME = "-m";

	/** Property for Parameter List file */
	public static final String INI_FILE = "-i";

	/** Property for name of Driver class */
	public static final String DRIVER_CLASS = "-d";

	private static org.omg.CORBA.ORB orb;

	private static org.omg.CORBA.Object obj;

	/**
	 * Maps two-character option keys such as "-u" to their values. A repeated option keeps its
	 * last value.
	 */
	private static Hashtable argumentList = new Hashtable();;

	/**
	 * Filled from the -i file with lower-cased keys, so saveEvent can look up lower-cased event
	 * names.
	 */
	private static Hashtable iniHashtable = new Hashtable();

	private static GatewayEventTableDB eventTableDB = null;
	
	//This reference number will be used to track requests sent to EUB Services.
	public static int reference = 1;

	/**
	 * Create and connect the CWConnector implementation object.
	 * 
	 * @param args
	 *            Command argument list. These arguments are passed to
	 *            org.omg.CORBA.ORB.init() without modification.
	 */
	public static void main(String args[]) {

		try {

			String s;

			s = System.getProperties().getProperty(GATEWAY_IOR_FILE_PROPERTY);

			if (s == null) {
				System.out
						.println("'GatewayIorFile' system property not set on command line.");
				return;
			}

			// The same args also go unchanged to ORB.init, so ORB options and gateway options
			// share one list.
			convertArgs(args);

			String userId = (String) argumentList.get(DB_USER_NAME);
			String password = (String) argumentList.get(DB_PASSWORD);
			String url = (String) argumentList.get(DB_URL);
			String table = (String) argumentList.get(DB_TABLE);
			String driver = (String) argumentList.get(DRIVER_CLASS);

			// The driver option is not checked here. When it is absent, the event table uses its
			// default driver class.
			if ((userId == null) || (password == null) || (url == null)
					|| (table == null) || (userId.trim().equals(""))
					|| (password.trim().equals("")) || (url.trim().equals(""))
					|| (table.trim().equals(""))) {
				System.out
						.println("Please specify parameters for connecting to database");
				return;
			}

			// Mail options are optional. Without both of them, TroubleMail sends nothing.
			if ((argumentList.get(MAIL_SERVER_NAME) == null)
					|| (argumentList.get(ADMIN_MAIL_ID) == null)) {
				System.out
						.println("Failure emails would not be sent to the mail Server. Mail Server and account id are not specified");
			}

			System.out.println("Initializing ORB object");

			orb = ORB.init(args, null);
			Utils.initORB(orb);

			System.out.println("Creating WDIRoot Implementation Object");

			WDIGatewayRootImpl wdiRoot = new WDIGatewayRootImpl();

			System.out.println("Connecting WDIRoot to ORB");

			// Must follow initORB, since connect uses the root POA resolved from that ORB.
			obj = Utils.connect(wdiRoot);

			// Starts the ORB's request loop on its own thread so main can go on.
			Utils.postInit();

			eventTableDB = new GatewayEventTableDB(userId, password, url,
					table, driver);

			// With no -i option the file name is null, so opening fails and the process exits.
			readFromFile((String) argumentList.get(INI_FILE));

		
			// The IOR file is written last. A client that finds it reaches a server whose event
			// table and event map are already set up.
			System.out.println("Writing IOR file");

			Utils.writeIOR(orb.object_to_string(obj), s);

			System.out.println("PSRBillingGateway Server Initialization complete.");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each line holds tab-separated pairs of event name and BO name. For example, "Send Bill
	 * Ord<TAB>Order" maps "send bill ord" to "Order". A line with an odd number of tokens throws,
	 * and any read failure ends the process with status -1.
	 */
	private static void readFromFile(String iniFileName) {

		try {
			FileInputStream fi = new FileInputStream(iniFileName);

			BufferedReader d = new BufferedReader(new FileReader(fi.getFD()));
			String s;
			s = d.readLine();

			while (s != null) {
				StringTokenizer st = new StringTokenizer(s, "\t");
				while (st.hasMoreTokens()) {

					iniHashtable.put(st.nextToken().toLowerCase(), st
							.nextToken());
				}
				s = d.readLine();

			}

			d.close();

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}

	}

	private static void convertArgs(String[] args) {

		for (int i = 0; i < args.length; i++) {
			if (args[i].charAt(0) != '-')
				continue;

			// The key is the first two characters and the value is the trimmed rest, so "-uscott"
			// gives "-u" with "scott". Arguments not starting with '-' are skipped.
			String s = args[i].substring(0, 2);
			// The database password is not echoed to the console
			System.out.println(s + " " + (DB_PASSWORD.equals(s) ? "****" : args[i].substring(2)));
			argumentList.put(s, args[i].substring(2).trim());

		}

	}

	public static org.omg.CORBA.ORB getORB() {
		return orb;
	}

	public static GatewayEventTableDB getEventTableDB() {
		return eventTableDB;
	}

	public static Hashtable getINIHashtable() {
		return iniHashtable;
	}

	public static String getMailServerName() {

		return (String) (argumentList.get(MAIL_SERVER_NAME));

	}

	public static String getAdminMailId() {

		return (String) (argumentList.get(ADMIN_MAIL_ID));

	}

}

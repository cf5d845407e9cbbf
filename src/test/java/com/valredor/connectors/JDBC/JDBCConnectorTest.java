/*
 * Runs the JDBC connector against an in-memory H2 database built from config/JDBC/schema.sql
 * before each test. A counter gives each database its own name, so no two tests share tables. Each
 * start copies config/JDBC/JDBCConnector.cfg with DatabaseURL set to that database plus one more
 * property. Requests are written as business-object instance text, often after extra object
 * definitions are read through BusObjSpec.read. Results are checked directly in the tables through
 * the test's own connection using rows(). @After asserts that stop returns 0 for any connector
 * still set, then shuts the database down.
 */
package com.valredor.connectors.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;
import AppSide_Connector.TestRequests;
import AppSide_Connector.Launcher;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObject;
import CxCommon.ReturnStatusDescriptor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The JDBC connector run as the launcher runs it, on config/JDBC and a fresh in-memory H2 database. */
public class JDBCConnectorTest {

	private static final File CONFIG = new File("config/JDBC/JDBCConnector.cfg");
	/**
	 * A Create for customer 7 with one address child (70) and two line children (A1, B2).
	 */
	private static final String CUSTOMER = "JDBC_Customer.Create {\n CustId = 7\n Name = Ann\n"
			+ " Address = JDBC_Address {\n AddrId = 70\n Street = Main St\n }\n"
			+ " Lines = JDBC_Line {\n Item = A1\n }\n Lines = JDBC_Line {\n Item = B2\n }\n}\n";
	/**
	 * Incremented before use, so the first test's database is jdbcconnector1, the second
	 * jdbcconnector2, and so on.
	 */
	private static int databases;
	private String url;
	private Connection db;
	private AppEndConfig connector;

	@Before
	public void database() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the database alive while no connection is open, until the
		// SHUTDOWN in @After.
		url = "jdbc:h2:mem:jdbcconnector" + (++databases) + ";DB_CLOSE_DELAY=-1";
		db = DriverManager.getConnection(url, "cwuser", "secret1");
		// RUNSCRIPT reads the file path relative to the working directory.
		db.createStatement().execute("RUNSCRIPT FROM 'config/JDBC/schema.sql'");
	}

	@After
	public void stop() throws Exception {
		if (connector != null) {
			// Tests whose start failed set connector to null, so only a started connector is
			// checked here.
			assertEquals(0, connector.stop());
		}
		// SHUTDOWN closes the named database, which DB_CLOSE_DELAY=-1 would otherwise keep in
		// memory.
		db.createStatement().execute("SHUTDOWN");
	}

	/** A configuration file for this test's database, with one property changed. */
	private File config(String property, String value) throws Exception {
		// DatabaseURL is applied first; a later pair with the same key would replace it.
		return TestConfigs.copy(CONFIG.getPath(), "DatabaseURL", url, property, value);
	}

	private int start(String property, String value) throws Exception {
		connector = new AppEndConfig(config(property, value));
		return connector.start();
	}

	private BusinessObject request(String text, int expected) throws Exception {
		return TestRequests.request(connector, text, expected);
	}

	/** The rows of a query, each as its values joined with '|', rows separated by ';'. */
	private String rows(String sql) throws Exception {
		StringBuilder s = new StringBuilder();
		ResultSet rs = db.createStatement().executeQuery(sql);
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				// Columns are joined with '|' and a SQL NULL appends as "null", as in
				// "1000|...|null|A".
				s.append(i == 1 ? "" : "|").append(rs.getString(i));
			}
			s.append(';');
		}
		return s.toString();
	}

	@Test
	public void initFailsOnWrongPassword() throws Exception {
		assertEquals(-1, start("ApplicationPassword", "wrong"));
		// Cleared because start failed, so @After does not call stop.
		connector = null;
	}

	@Test
	public void aFailedRequestAfterInitReportsItsOwnMessage() throws Exception {
		assertEquals(0, start("TraceLevel", "0"));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		BusinessObject bo = BusinessObject.read(new BufferedReader(new StringReader("JDBC_Customer.Retrieve {\n CustId = 999\n}\n")));
		// Retrieving a customer that does not exist returns -7, and the error text starts with
		// "Message 35030".
		assertEquals(-7, connector.request(bo, status));
		assertTrue(status.getErrorString(), status.getErrorString().startsWith("Message 35030"));
	}

	@Test
	public void createWritesChildrenKeysCopiesAndCallsTheStoredProcedure() throws Exception {
		assertEquals(0, start("TraceLevel", "0"));
		request(CUSTOMER, 1);
		// This Create gives no CustId; the row that follows shows the connector assigned 1000.
		request("JDBC_Customer.Create {\n Name = Bob\n}\n", 1);
		// Customer rows end with status A; the second customer has no address, so its address
		// column is null.
		assertEquals("7|Ann|70|A;1000|Bob|null|A;", rows("select * from jdbc_customer order by cust_id"));
		assertEquals("70|Main St;", rows("select * from jdbc_address"));
		// Lines get ids 1 and 2, the parent's id 7, and a copy of the parent's name in the last
		// column.
		assertEquals("1|7|A1|Ann;2|7|B2|Ann;", rows("select * from jdbc_line order by line_id"));
		// The audit table gets one row per created customer, with id and name.
		assertEquals("7|Ann;1000|Bob;", rows("select * from jdbc_audit order by cust_id"));
		BusinessObject bo = request("JDBC_Customer.Retrieve {\n CustId = 7\n}\n", 1);
		assertTrue(bo.dump(), bo.dump().contains("Street = Main St") && bo.dump().contains("Item = B2"));
		// RetrieveByContent matches on Name alone and fills in CustId 1000.
		bo = request("JDBC_Customer.RetrieveByContent {\n Name = Bob\n}\n", 1);
		assertEquals("1000", bo.getAttrValue("CustId"));
	}

	@Test
	public void updateAndDeltaUpdateCreateUpdateAndDeleteChildren() throws Exception {
		start("TraceLevel", "0");
		request(CUSTOMER, 1);
		request("JDBC_Customer.Update {\n CustId = 7\n Name = Ann\n AddrId = 70\n Address = JDBC_Address {\n AddrId = 70\n }\n"
				+ " Lines = JDBC_Line {\n LineId = 1\n Item = A2\n }\n Lines = JDBC_Line {\n Item = C3\n }\n}\n", 1);
		assertEquals("1|A2;3|C3;", rows("select line_id, item from jdbc_line order by line_id"));
		request("JDBC_Customer.DeltaUpdate {\n CustId = 7\n Name = Cy\n"
				+ " Address = JDBC_Address.DeltaUpdate {\n AddrId = 70\n Street = Low St\n }\n"
				+ " Lines = JDBC_Line.Delete {\n LineId = 1\n }\n}\n", 1);
		assertEquals("Cy;", rows("select name from jdbc_customer"));
		assertEquals("Low St;", rows("select street from jdbc_address"));
		assertEquals("3|C3|Ann;", rows("select line_id, item, cust_name from jdbc_line"));
	}

	@Test
	public void launcherRunsTheRequestsThenPollDeliversAndArchivesEventsWithTheirOwnTime() throws Exception {
		// The events script fills the event table before the launcher runs.
		db.createStatement().execute("RUNSCRIPT FROM 'config/JDBC/events.sql'");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			// Arguments are the configuration, a requests file run first, and then a poll.
			Launcher.main(new String[] {config("TraceLevel", "0").getPath(), "config/JDBC/requests.txt", "poll"});
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().contains("Delivered JDBC_Customer.Create:\nJDBC_Customer.Create {\n\tCustId = 1000\n\tName = Bob Jones"));
		assertTrue(out.toString(), out.toString().contains("JDBC_Customer.Delete {\n\tCustId = 99\n\tName = CxIgnore"));
		// The output must end with the poll and terminate results, both 0.
		assertTrue(out.toString(), out.toString().endsWith("poll: 0\nterminate: 0\n"));
		assertEquals("7|D;1000|A;", rows("select cust_id, status from jdbc_customer order by cust_id"));
		// Children and the event table end empty.
		assertEquals("", rows("select * from jdbc_line") + rows("select * from jdbc_address") + rows("select * from xworlds_events"));
		// Every processed event is moved to the archive table with its own event time and a
		// status, here 1, 1, 1, 2 and -1.
		assertEquals("1|2024-01-02 10:00:00|1;2|2024-01-02 10:01:00|1;3|2024-01-02 10:02:00|1;"
				+ "4|2024-01-02 10:03:00|2;5|2024-01-02 10:04:00|-1;",
				rows("select event_id, event_time, event_status from xworlds_archive_events order by event_id"));
	}

	@Test
	public void pollByContentFailsAnEventWhoseRetrieveFindsSeveralRows() throws Exception {
		// Two customers share a name; event 1 is keyed by Name and event 2 by CustId.
		db.createStatement().execute("INSERT INTO jdbc_customer (cust_id, name) VALUES (1, 'Ann'), (2, 'Ann');"
				+ "INSERT INTO xworlds_events (event_id, object_key, object_name, object_verb)"
				+ " VALUES (1, 'Name=Ann', 'JDBC_Customer', 'Update'), (2, 'CustId=2', 'JDBC_Customer', 'Update')");
		// With this delimiter setting the object_key values are given as attribute=value, as in
		// the rows above.
		start("EventKeyDel", "=;");
		assertEquals(0, connector.poll());
		assertEquals(1, connector.getDelivered().size());
		// Event 1 found two rows and was archived with -1; event 2 was delivered and archived with
		// 1.
		assertEquals("1|-1;2|1;", rows("select event_id, event_status from xworlds_archive_events order by event_id"));
	}

	@Test
	public void aBlankKeyWithUnvlMatchesTheNullValue() throws Exception {
		// Defines JDBC_Tag with two key attributes, where Tag carries UNVL=NONE.
		BusObjSpec.read(new BufferedReader(new StringReader("[BusinessObjectDefinition]\nName = JDBC_Tag\n"
				+ "AppSpecificInfo = TN=jdbc_tag\n[Attribute]\nName = Owner\nIsKey = true\nAppSpecificInfo = CN=owner\n[End]\n"
				+ "[Attribute]\nName = Tag\nIsKey = true\nAppSpecificInfo = CN=tag:UNVL=NONE\n"
				+ "[End]\n[Attribute]\nName = Note\nAppSpecificInfo = CN=note\n[End]\n[Verb]\nName = Retrieve\n[End]\n[Verb]\nName = Update\n[End]\n[End]\n")));
		db.createStatement().execute("CREATE TABLE jdbc_tag (owner INT, tag VARCHAR(9), note VARCHAR(9));"
				+ "INSERT INTO jdbc_tag VALUES (1, 'NONE', 'a'), (1, 'X', 'a')");
		start("TraceLevel", "0");
		request("JDBC_Tag.Update {\n Owner = 1\n Tag = CxBlank\n Note = b\n}\n", 1);
		// Only the row whose tag holds NONE changed its note to b; the X row kept a.
		assertEquals("1|NONE|b;1|X|a;", rows("select * from jdbc_tag order by tag"));
	}

	@Test
	public void aContainerRowWithADateAndANullClobReadsEveryColumn() throws Exception {
		// Defines JDBC_Order with n JDBC_Item children; an item has a DATE column read with
		// TS=false and a CLOB column.
		BusObjSpec.read(new BufferedReader(new StringReader("[BusinessObjectDefinition]\nName = JDBC_Item\n"
				+ "AppSpecificInfo = TN=jdbc_item\n[Attribute]\nName = ItemId\nType = Integer\nIsKey = true\n"
				+ "AppSpecificInfo = CN=item_id\n[End]\n[Attribute]\nName = OrderId\nType = Integer\nIsForeignKey = true\n"
				+ "AppSpecificInfo = CN=order_id:FK=OrderId\n[End]\n[Attribute]\nName = Due\nType = Date\n"
				+ "AppSpecificInfo = CN=due:TS=false\n[End]\n[Attribute]\nName = Memo\nType = String\nAppSpecificInfo = CN=memo:CLOB=true\n[End]\n"
				+ "[Attribute]\nName = Note\nType = String\nAppSpecificInfo = CN=note\n[End]\n[Verb]\nName = Retrieve\n[End]\n[End]\n"
				+ "[BusinessObjectDefinition]\nName = JDBC_Order\nAppSpecificInfo = TN=jdbc_order\n[Attribute]\nName = OrderId\n"
				+ "Type = Integer\nIsKey = true\nAppSpecificInfo = CN=order_id\n[End]\n[Attribute]\nName = Items\nType = JDBC_Item\n"
				+ "Cardinality = n\n[End]\n[Verb]\nName = Retrieve\n[End]\n[End]\n")));
		db.createStatement().execute("CREATE TABLE jdbc_order (order_id INT);"
				+ "CREATE TABLE jdbc_item (item_id INT, order_id INT, due DATE, memo CLOB, note VARCHAR(9));"
				+ "INSERT INTO jdbc_order VALUES (1); INSERT INTO jdbc_item VALUES (10, 1, DATE '2024-01-02', NULL, 'n1')");
		start("TraceLevel", "0");
		String dump = request("JDBC_Order.Retrieve {\n OrderId = 1\n}\n", 1).dump();
		// The date reads back in month/day/year form, the null CLOB becomes CxIgnore, and the Note
		// column after it is still read.
		assertTrue(dump, dump.contains("Due = 01/02/2024\n") && dump.contains("Memo = CxIgnore") && dump.contains("Note = n1"));
	}

	@Test
	public void createGivesEachUniqueIdKeyItsOwnValue() throws Exception {
		// A takes its unique id from CW.cust_id only when missing (UseIfMissing); B always takes
		// one from CW.line_id.
		BusObjSpec.read(new BufferedReader(new StringReader("[BusinessObjectDefinition]\nName = JDBC_Pair\n"
				+ "AppSpecificInfo = TN=jdbc_pair\n[Attribute]\nName = A\nType = Integer\nIsKey = true\n"
				+ "AppSpecificInfo = CN=a:UID=CW.cust_id=UseIfMissing\n[End]\n[Attribute]\nName = B\nType = Integer\n"
				+ "AppSpecificInfo = CN=b:UID=CW.line_id\n[End]\n[Verb]\nName = Create\n[End]\n[End]\n")));
		db.createStatement().execute("CREATE TABLE jdbc_pair (a INT, b INT)");
		start("TraceLevel", "0");
		request("JDBC_Pair.Create {\n}\n", 1);
		request("JDBC_Pair.Create {\n A = 5\n}\n", 1);
		// First Create: A gets 1000 and B gets 1; second Create: A keeps 5 and B gets 2.
		assertEquals("5|2;1000|1;", rows("select * from jdbc_pair order by a"));
		// xworlds_uid then holds the next free values, 1001 for cust_id and 3 for line_id.
		assertEquals("1001|3;", rows("select * from xworlds_uid"));
	}

	@Test
	public void aSequenceKeyThatKeepsItsValueStillLetsTheCwKeysTakeUniqueIds() throws Exception {
		BusObjSpec.read(new BufferedReader(new StringReader("[BusinessObjectDefinition]\nName = JDBC_Seq\n"
				+ "AppSpecificInfo = TN=jdbc_seq\n[Attribute]\nName = A\nType = Integer\nIsKey = true\n"
				+ "AppSpecificInfo = CN=a:UID=a_seq=UseIfMissing\n[End]\n[Attribute]\nName = B\nType = Integer\n"
				+ "AppSpecificInfo = CN=b:UID=CW.line_id\n[End]\n[Verb]\nName = Create\n[End]\n[End]\n")));
		db.createStatement().execute("CREATE TABLE jdbc_seq (a INT, b INT)");
		// A draws on the sequence a_seq; the vendor is set to Oracle for this start.
		start("RDBMSVendor", "Oracle");
		request("JDBC_Seq.Create {\n A = 5\n}\n", 1);
		assertEquals("5|1;", rows("select * from jdbc_seq"));
		// A kept 5, so the cust_id counter stayed at 1000, while B took 1 and line_id advanced to
		// 2.
		assertEquals("1000|2;", rows("select * from xworlds_uid"));
	}

	@Test
	public void shortOptionalSettingsStartAndPoll() throws Exception {
		// Optional settings in short forms: a retry count without an interval, a two-character
		// delimiter, and a replace list; the start and poll must both return 0.
		connector = new AppEndConfig(TestConfigs.copy(CONFIG.getPath(), "DatabaseURL", url, "TraceLevel", "0",
				"RetryCountAndInterval", "3", "StrDelimiter", ":,", "ReplaceStrList", "Q:DSQ,x", "SPBeforePollCall", "audit_customer"));
		assertEquals(0, connector.start());
		assertEquals(0, connector.poll());
	}

	@Test(timeout = 30000)
	public void closingConnectionsFreeTheirPoolSlots() throws Exception {
		connector = new AppEndConfig(TestConfigs.copy(CONFIG.getPath(), "DatabaseURL", url, "TraceLevel", "0",
				"CloseDBConnection", "true", "MaximumDatabaseConnections", "2", "ConnectorID", "C1", "SPBeforePollCall", "no_such_sp"));
		assertEquals(0, connector.start());
		for (int i = 0; i < 3; i++) {
			// Each of the 3 polls fails with -2; afterwards both pool slots are expected to be
			// free.
			assertEquals(-2, connector.poll());
		}
		// The pool is a static field of JDBCConnectorAgent, so the test reads the started
		// connector's pool directly.
		JDBCConnPool pool = JDBCConnectorAgent.conPool;
		Connection first = pool.fetchConnection(false);
		// Takes both of the two slots, so the third fetch must block.
		pool.fetchConnection(false);
		FutureTask<Connection> third = new FutureTask<Connection>(() -> pool.fetchConnection(false));
		Thread waiter = new Thread(third);
		waiter.setDaemon(true);
		waiter.start();
		// Waits until the third fetch is blocked in the WAITING state.
		while (waiter.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		pool.releaseConnection(first);
		// Releasing the first connection must let the blocked fetch return a connection within 10
		// seconds.
		assertTrue(third.get(10, TimeUnit.SECONDS) != null);
	}

	@Test
	public void archiveProcessedInUpperCaseArchivesPolledEvents() throws Exception {
		db.createStatement().execute("INSERT INTO jdbc_customer (cust_id, name) VALUES (2, 'Ann');"
				+ "INSERT INTO xworlds_events (event_id, object_key, object_name, object_verb) VALUES (1, '2', 'JDBC_Customer', 'Update')");
		// ArchiveProcessed is given in upper case.
		start("ArchiveProcessed", "TRUE");
		assertEquals(0, connector.poll());
		// The polled event is archived with status 1.
		assertEquals("1|1;", rows("select event_id, event_status from xworlds_archive_events"));
	}

	@Test
	public void aStoredProcedureDateParameterUsesItsOwnAttributesFormat() throws Exception {
		// AfterCreateSP names the stored procedure note_visit, whose input parameter is the Day
		// attribute.
		BusObjSpec.read(new BufferedReader(new StringReader("[BusinessObjectDefinition]\nName = JDBC_Visit\n"
				+ "AppSpecificInfo = TN=jdbc_visit\n[Attribute]\nName = VisitId\nType = Integer\nIsKey = true\n"
				+ "AppSpecificInfo = CN=visit_id\n[End]\n[Attribute]\nName = Day\nType = Date\n"
				+ "AppSpecificInfo = CN=visit_day:TS=false\n[End]\n[Attribute]\nName = AfterCreateSP\nType = String\n"
				+ "AppSpecificInfo = SPN=note_visit;IP=Day\n[End]\n[Verb]\nName = Create\n[End]\n[End]\n")));
		// The H2 alias is a Java function that takes the connection first and writes the date it
		// receives into jdbc_visit_log.
		db.createStatement().execute("CREATE TABLE jdbc_visit (visit_id INT, visit_day DATE); CREATE TABLE jdbc_visit_log (visit_day DATE);"
				+ "CREATE ALIAS note_visit AS $$ void note(java.sql.Connection c, java.sql.Date d) throws java.sql.SQLException {"
				+ " java.sql.PreparedStatement p = c.prepareStatement(\"INSERT INTO jdbc_visit_log VALUES (?)\");"
				+ " p.setDate(1, d); p.executeUpdate(); p.close(); } $$");
		start("TraceLevel", "0");
		// Day is given as month/day/year text.
		request("JDBC_Visit.Create {\n VisitId = 1\n Day = 01/02/2024\n}\n", 1);
		// The log row holds the same day, so the parameter was parsed in the attribute's own date
		// format.
		assertEquals("2024-01-02;", rows("select * from jdbc_visit_log"));
	}

	@Test
	public void aNotEqualCriterionOnANullParentValueBecomesIsNotNull() throws Exception {
		// The Retrieve verb's criterion compares zone against the parent's Zone through
		// "!=@:..Zone".
		BusObjSpec.read(new BufferedReader(new StringReader("[BusinessObjectDefinition]\nName = JDBC_Pick\n"
				+ "AppSpecificInfo = TN=jdbc_pick\n[Attribute]\nName = PickId\nType = Integer\nIsKey = true\n"
				+ "AppSpecificInfo = CN=pick_id\n[End]\n[Attribute]\nName = BinId\nType = Integer\nIsForeignKey = true\n"
				+ "AppSpecificInfo = CN=bin_id:FK=BinId\n[End]\n[Attribute]\nName = Zone\nType = String\n"
				+ "AppSpecificInfo = CN=zone\n[End]\n[Verb]\nName = Retrieve\nAppSpecificInfo = zone !=@:..Zone\n[End]\n[End]\n"
				+ "[BusinessObjectDefinition]\nName = JDBC_Bin\nAppSpecificInfo = TN=jdbc_bin\n[Attribute]\nName = BinId\n"
				+ "Type = Integer\nIsKey = true\nAppSpecificInfo = CN=bin_id\n[End]\n[Attribute]\nName = Zone\nType = String\n"
				+ "AppSpecificInfo = CN=zone\n[End]\n[Attribute]\nName = Picks\nType = JDBC_Pick\n"
				+ "Cardinality = n\n[End]\n[Verb]\nName = Retrieve\n[End]\n[End]\n")));
		db.createStatement().execute("CREATE TABLE jdbc_bin (bin_id INT, zone VARCHAR(9));"
				+ "CREATE TABLE jdbc_pick (pick_id INT, bin_id INT, zone VARCHAR(9));"
				+ "INSERT INTO jdbc_bin VALUES (1, NULL); INSERT INTO jdbc_pick VALUES (10, 1, 'A'), (11, 1, NULL)");
		start("TraceLevel", "0");
		String dump = request("JDBC_Bin.Retrieve {\n BinId = 1\n}\n", 1).dump();
		// Only pick 10 is retrieved: against the null parent value the criterion acts as IS NOT
		// NULL.
		assertTrue(dump, dump.contains("PickId = 10") && !dump.contains("PickId = 11"));
	}
}

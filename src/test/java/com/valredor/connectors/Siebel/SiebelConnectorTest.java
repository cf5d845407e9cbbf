/*
 * Tests the Siebel connector end to end against a Siebel enterprise read from a per-test copy of
 * config/Siebel/Sample.txt. Before each test a new temp folder receives that copy and the
 * siebel.dir system property points at it. Tests then start the connector with changed properties
 * through start, send requests with their expected status through request or all, and check what
 * reached the enterprise by logging in directly in records. After each test the connector, if one
 * was started, must stop with 0. One test instead runs the whole launcher and reads its printed
 * output.
 */
package com.valredor.connectors.Siebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.Launcher;
import AppSide_Connector.TestConfigs;
import AppSide_Connector.TestRequests;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelDataBean;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Siebel connector run as the launcher runs it, on config/Siebel and a fresh copy of its enterprise. */
public class SiebelConnectorTest {

	/**
	 * Never used in place: start and the launcher test each hand TestConfigs.copy this file with
	 * their property overrides.
	 */
	private static final String CONFIG = "config/Siebel/SiebelConnector.cfg";
	/**
	 * The connect string records logs in with as SADMIN, independently of the connector's own
	 * session.
	 */
	private static final String CONNECT = "siebel://localhost/Sample/ObjMgr";
	private AppEndConfig connector;

	@Before
	public void enterprise() throws Exception {
		// A new folder per test means records written by one test never show up in another test's
		// assertions.
		File dir = Files.createTempDirectory("siebel").toFile();
		Files.copy(new File("config/Siebel/Sample.txt").toPath(), new File(dir, "Sample.txt").toPath());
		// Set in @Before, so the path is already in place when start or the launcher runs later in
		// the test.
		System.setProperty("siebel.dir", dir.getPath());
	}

	@After
	public void stop() {
		// Null when the test never started a connector or cleared it after a refused init.
		if (connector != null) {
			assertEquals(0, connector.stop());
		}
	}

	private int start(String... properties) throws Exception {
		connector = new AppEndConfig(TestConfigs.copy(CONFIG, properties));
		return connector.start();
	}

	/**
	 * TestRequests checks the status against expected; tests use 1, 0, -1, -2 and -7 for the
	 * outcomes they expect.
	 */
	private BusinessObject request(String text, int expected) throws Exception {
		return TestRequests.request(connector, text, expected);
	}

	/** The records of a business component matching field = value, as the given fields joined with '|', ';' after each. */
	private static String records(String busObject, String comp, String field, String value, String... fields) throws Exception {
		// Each call opens and closes its own session, so it sees what the connector has committed,
		// not any state of the connector's beans.
		SiebelDataBean bean = new SiebelDataBean();
		bean.login(CONNECT, "SADMIN", "secret1");
		SiebelBusComp bc = bean.getBusObject(busObject).getBusComp(comp);
		bc.clearToQuery();
		// With a null field no search spec is set, so every record of the component is listed.
		if (field != null) {
			bc.setSearchSpec(field, value);
		}
		// Sorting by Id fixes the order; e.g. the three sample accounts come out as 1-A01, 1-A02,
		// 1-A03, giving "Tower|USD;Branch|EUR;Pier|EUR;".
		bc.setSortSpec("Id");
		bc.executeQuery(true);
		StringBuilder s = new StringBuilder();
		// firstRecord is false when nothing matches, so an empty result is "", which the delete
		// checks rely on.
		for (boolean more = bc.firstRecord(); more; more = bc.nextRecord()) {
			for (int i = 0; i < fields.length; i++) {
				s.append(i == 0 ? "" : "|").append(bc.getFieldValue(fields[i]));
			}
			s.append(';');
		}
		// Reached only when the query succeeded; an exception above leaves the session open.
		bean.logoff();
		return s.toString();
	}

	@Test
	public void launcherRunsTheSampleRequestsAndThePollDeliversAndArchivesEachEvent() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Launcher.main prints its results to System.out, so stdout is swapped for a buffer to
		// read them afterwards.
		System.setOut(new PrintStream(out));
		try {
			// The arguments are the copied config, the "poll" job and the file of sample requests,
			// run in that order.
			Launcher.main(new String[] {TestConfigs.copy(CONFIG).getPath(), "poll", "config/Siebel/requests.txt"});
		} finally {
			// Restored in finally so later tests print normally even when the launcher throws.
			System.setOut(stdout);
		}
		String text = out.toString();
		// E2 was left in progress: init made it ready again, so the poll delivers it too.
		assertTrue(text, text.startsWith("init: 0\nDelivered Siebel_Account.Update:\nSiebel_Account.Update {\n\tId = 1-A01\n\tName = Acme"));
		assertTrue(text, text.contains("Delivered Siebel_Account.Create:\nSiebel_Account.Create {\n\tId = 1-A03\n\tName = Bolt"));
		assertTrue(text, text.contains("request Siebel_AccountQuery.Query: 1\n"));
		assertTrue(text, text.endsWith("terminate: 0\n"));
		// After the poll no event is waiting; both E1 and E2 are in the archive with status 3.
		assertEquals("", records("CW Events", "CW Events", null, null, "Event Id"));
		assertEquals("E1|3|Processing successful;E2|3|Processing successful;",
				records("CW Events", "CW Archive", null, null, "Event Id", "Status", "Description"));
	}

	@Test
	public void initFailsOnAWrongPassword() throws Exception {
		// The wrong password makes init return -1.
		assertEquals(-1, start("ApplicationPassword", "wrong"));
		connector = null;
	}

	@Test
	public void createWritesTheAccountWithItsMultiValueChildAndRetrieveReadsChildrenAndPickList() throws Exception {
		assertEquals(0, start());
		// Create returns the account with the Id the enterprise gave it, which the record checks
		// below look up.
		BusinessObject created = request("Siebel_Account.Create {\n Name = Cobalt\n CurrencyCode = EUR\n"
				+ " Contacts = Siebel_Contact.Create {\n FirstName = Cy\n LastName = Ode\n }\n"
				+ " Currency = Siebel_Currency {\n Code = EUR\n }\n}\n", 1);
		String id = (String) created.getAttrValue("Id");
		assertEquals("Cobalt|EUR;", records("Account", "Account", "Id", id, "Name", "Currency Code"));
		assertEquals("Cy|Ode;", records("Account", "Contact", "Account Id", id, "First Name", "Last Name"));
		BusinessObject read = request("Siebel_Account.Retrieve {\n Id = " + id + "\n}\n", 1);
		assertTrue(read.dump(), read.dump().contains("\tContacts = Siebel_Contact {\n\t\tId = "));
		assertTrue(read.dump(), read.dump().contains("\tCurrency = Siebel_Currency {\n\t\tCode = EUR\n\t\tName = Euro\n"));
		// An Id with no record makes Retrieve end with -7.
		request("Siebel_Account.Retrieve {\n Id = 1-NONE\n}\n", -7);
	}

	@Test
	public void updateDeltaUpdateDeleteAndExistsChangeTheRecords() throws Exception {
		assertEquals(0, start());
		// Update rewrites 1-A03 whole, while DeltaUpdate on 1-A01 changes only Location and its
		// contact 1-C02, so 1-A01 keeps USD in the check below.
		request("Siebel_Account.Update {\n Id = 1-A03\n Name = Bolt\n Location = Pier\n CurrencyCode = EUR\n}\n", 1);
		request("Siebel_Account.DeltaUpdate {\n Id = 1-A01\n Location = Tower\n"
				+ " Contacts = Siebel_Contact.Update {\n Id = 1-C02\n FirstName = Bob\n LastName = Ng\n }\n}\n", 1);
		assertEquals("Tower|USD;Branch|EUR;Pier|EUR;", records("Account", "Account", null, null, "Location", "Currency Code"));
		assertEquals("Bob;", records("Account", "Contact", "Id", "1-C02", "First Name"));
		// Delete and Exists succeed with 0; Exists on the account just deleted gives -1.
		request("Siebel_Account.Delete {\n Id = 1-A02\n}\n", 0);
		assertEquals("", records("Account", "Account", "Id", "1-A02", "Name"));
		request("Siebel_Account.Exists {\n Id = 1-A03\n}\n", 0);
		request("Siebel_Account.Exists {\n Id = 1-A02\n}\n", -1);
	}

	@Test
	public void updateDeletesTheStoredChildThatTheRequestLeavesOut() throws Exception {
		assertEquals(0, start());
		// The request names only contact 1-C01, and the check below expects it to be the one
		// contact left under 1-A01.
		request("Siebel_Account.Update {\n Id = 1-A01\n Name = Acme\n Location = Tower\n CurrencyCode = USD\n"
				+ " Contacts = Siebel_Contact.Update {\n Id = 1-C01\n FirstName = Ann\n LastName = Lee\n }\n}\n", 1);
		assertEquals("Tower;", records("Account", "Account", "Id", "1-A01", "Location"));
		assertEquals("1-C01;", records("Account", "Contact", "Account Id", "1-A01", "Id"));
	}

	@Test
	public void createWritesAChildOfAnInactiveMultiValueLinkAfterTheParent() throws Exception {
		// A definition file of its own declares Siebel_AccountN, whose Contacts link carries
		// MVL=inactive and an LFN field name.
		File defs = File.createTempFile("siebel", ".txt");
		defs.deleteOnExit();
		Files.write(defs.toPath(), ("[BusinessObjectDefinition]\nName = Siebel_AccountN\nVersion = 1.0.0\nAppSpecificInfo = ON=Account;CN=Account\n"
				+ "\t[Attribute]\n\tName = Id\n\tType = String\n\tCardinality = 1\n\tMaxLength = 255\n\tIsKey = true\n\tIsForeignKey = false\n\tIsRequired = false\n\tAppSpecificInfo = FN=Id\n\tDefaultValue = \n\t[End]\n"
				+ "\t[Attribute]\n\tName = Name\n\tType = String\n\tCardinality = 1\n\tMaxLength = 255\n\tIsKey = false\n\tIsForeignKey = false\n\tIsRequired = false\n\tAppSpecificInfo = FN=Name\n\tDefaultValue = \n\t[End]\n"
				+ "\t[Attribute]\n\tName = Contacts\n\tType = Siebel_Contact\n\tCardinality = n\n\tMaxLength = 0\n\tIsKey = false\n\tIsForeignKey = false\n\tIsRequired = false\n\tAppSpecificInfo = MVL=inactive;LFN=Contact Last Name\n\tDefaultValue = \n\t[End]\n"
				+ "\t[Verb]\n\tName = Create\n\tAppSpecificInfo = \n\t[End]\n[End]\n").getBytes("UTF-8"));
		// Definitions takes a comma-separated list: the shipped definitions.txt and then this temp
		// file.
		assertEquals(0, start("Definitions", "definitions.txt," + defs.getAbsolutePath()));
		BusinessObject created = request("Siebel_AccountN.Create {\n Name = Nimbus\n"
				+ " Contacts = Siebel_Contact.Create {\n FirstName = Ny\n LastName = Mo\n }\n}\n", 1);
		String id = (String) created.getAttrValue("Id");
		assertEquals("Nimbus;", records("Account", "Account", "Id", id, "Name"));
		assertEquals("Ny|Mo;", records("Account", "Contact", "Account Id", id, "First Name", "Last Name"));
	}

	/**
	 * The timeout ends the test instead of letting it hang when a request waits for a bean.
	 */
	@Test(timeout = 30000)
	public void retrieveByContentFindsOneOrAllAndMissesDoNotUseUpTheBeanPool() throws Exception {
		// Two beans: the polling bean keeps one, so every request must give the other one back.
		assertEquals(0, start("DataBeanPoolSize", "2"));
		BusinessObject one = request("Siebel_Account.RetrieveByContent {\n Name = Bolt\n}\n", 1);
		assertEquals("1-A03", one.getAttrValue("Id"));
		// Three misses in a row on a pool of two: the assertions after them need a bean still free
		// for each later request.
		for (int i = 0; i < 3; i++) {
			assertEquals(-7, all("Siebel_Account.RetrieveByContent {\n Name = Nobody\n}\n", 0, new ArrayList<BusinessObjectInterface>()));
		}
		List<BusinessObjectInterface> found = new ArrayList<BusinessObjectInterface>();
		// With max 0 both Acme accounts are returned with status 1, the second being 1-A02; with
		// max 1 only one comes back and the status is -5.
		assertEquals(1, all("Siebel_Account.RetrieveByContent {\n Name = Acme\n}\n", 0, found));
		assertEquals(2, found.size());
		assertEquals("1-A02", found.get(1).getAttrValue("Id"));
		found.clear();
		assertEquals(-5, all("Siebel_Account.RetrieveByContent {\n Name = Acme\n}\n", 1, found));
		assertEquals(1, found.size());
	}

	/**
	 * Reads the request from its text form and calls requestAll, which adds each object it finds
	 * to found and returns the status.
	 */
	private int all(String text, int max, List<BusinessObjectInterface> found) throws Exception {
		BusinessObject bo = BusinessObject.read(new BufferedReader(new StringReader(text)));
		return connector.requestAll(bo, max, new ReturnStatusDescriptor(), found);
	}

	@Test
	public void integrationObjectVerbsGoThroughTheBusinessService() throws Exception {
		assertEquals(0, start());
		// The Siebel_AccountIO verbs Insert, QueryById, Update and Delete each change or read the
		// Account and Contact records checked below.
		BusinessObject inserted = request("Siebel_AccountIO.Insert {\n Name = Delta\n Location = Dock\n"
				+ " Contacts = Siebel_ContactIC {\n FirstName = Di\n LastName = Ma\n }\n}\n", 1);
		String id = (String) inserted.getAttrValue("Id");
		assertEquals("Di;", records("Account", "Contact", "Account Id", id, "First Name"));
		BusinessObject read = request("Siebel_AccountIO.QueryById {\n Id = " + id + "\n}\n", 1);
		assertTrue(read.dump(), read.dump().contains("\tLocation = Dock\n\tContacts = Siebel_ContactIC {\n"));
		request("Siebel_AccountIO.Update {\n Id = " + id + "\n Location = Jetty\n}\n", 1);
		assertEquals("Delta|Jetty;", records("Account", "Account", "Id", id, "Name", "Location"));
		request("Siebel_AccountIO.Delete {\n Id = " + id + "\n}\n", 1);
		// Both strings are concatenated so one assertion checks that the account and its contacts
		// are both gone.
		assertEquals("", records("Account", "Account", "Id", id, "Name") + records("Account", "Contact", "Account Id", id, "Id"));
		// Once deleted, QueryById on the same Id ends with -1.
		request("Siebel_AccountIO.QueryById {\n Id = " + id + "\n}\n", -1);
	}

	@Test
	public void customBusinessServiceMethodAnswersInTheResponse() throws Exception {
		assertEquals(0, start());
		// The Query verb wraps a Siebel_AccountIO search for Name Acme in a request object; the
		// answer comes back as the Response attribute, holding 1-A01 and 1-A02.
		BusinessObject bo = request("Siebel_AccountQuery.Query {\n Request = Siebel_AccountQuery_Request {\n"
				+ " SiebelMessage = Siebel_AccountIO {\n Name = Acme\n }\n }\n}\n", 1);
		String text = bo.dump();
		assertTrue(text, text.contains("\tResponse = Siebel_AccountQuery_Response {\n\t\tSiebelMessage = Siebel_AccountIO {\n\t\t\tId = 1-A01\n"));
		assertTrue(text, text.contains("\t\tSiebelMessage = Siebel_AccountIO {\n\t\t\tId = 1-A02\n"));
	}

	@Test
	public void connectErrorsTurnAMatchingFailureIntoAConnectionFailure() throws Exception {
		String update = "Siebel_AccountIO.Update {\n Id = 1-NONE\n Location = Nowhere\n}\n";
		// ConnectErrors holds semicolon-separated texts; the Update on a missing Id ends with -2,
		// while the Retrieve ends with -1.
		assertEquals(0, start("ConnectErrors", "Not logged in;No record of"));
		request(update, -2);
		request("Siebel_Account.Retrieve {\n Name = Acme\n}\n", -1);
	}
}

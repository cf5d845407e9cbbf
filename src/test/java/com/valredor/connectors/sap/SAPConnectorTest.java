/*
 * Starts the SAP connector in-process through AppEndConfig on each test's own copy of SAPDEV.sap
 * and checks it through a SapSystem opened on that same file. start copies the system file into a
 * new temporary folder and points sap.systems at it before the connector is built, so the
 * connector and the test see the same tables and sessions. Requests go through TestRequests with
 * an expected return code, and rows flattens a table into one string for contains checks. stop
 * requires a return of 0 unless the test has already stopped the connector and cleared the field.
 */
package com.valredor.connectors.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;
import AppSide_Connector.TestRequests;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectContainerInterface;
import CxCommon.ReturnStatusDescriptor;

import com.sap.mw.jco.SapSystem;
import com.valredor.connectors.sap.sapextensionmodule.EventUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SAP connector (extension and BAPI modules) run as the launcher runs it, on config/SAP and a
 * fresh copy of its stand-in SAP system for each test.
 */
public class SAPConnectorTest {

	private static final String CONFIG = "config/SAP/SAPConnector.cfg";
	/**
	 * Opened on the same file as the connector, so table rows and the session count show what the
	 * connector did.
	 */
	private SapSystem sap;
	private AppEndConfig connector;

	@Before
	public void start() throws Exception {
		// A fresh copy keeps rows written by one test, such as new customers or event status
		// changes, out of the next.
		File systems = Files.createTempDirectory("sap").toFile();
		Files.copy(new File("config/SAP/SAPDEV.sap").toPath(), new File(systems, "SAPDEV.sap").toPath());
		// Set before AppEndConfig is built so the connector resolves SAPDEV in this folder.
		System.setProperty("sap.systems", systems.getPath());
		sap = SapSystem.of(new File(systems, "SAPDEV.sap"));
		connector = new AppEndConfig(new File(CONFIG));
		assertEquals(0, connector.start());
	}

	@After
	public void stop() throws Exception {
		if (connector != null) {
			assertEquals(0, connector.stop());
		}
	}

	private BusinessObject request(String text, int expected) throws Exception {
		return TestRequests.request(connector, text, expected);
	}

	/** The rows of a table of the SAP system, each as its values joined with '|', separated by ';'. */
	private String rows(String table) {
		// A row {"1", "a"} becomes "1|a;", and an empty table gives "".
		StringBuilder s = new StringBuilder();
		for (String[] row : sap.getRows(table)) {
			s.append(String.join("|", row)).append(';');
		}
		return s.toString();
	}

	@Test
	public void initLogsOnAndTerminateLogsOff() throws Exception {
		assertTrue(sap.getSessionCount() > 0);
		assertEquals(0, connector.stop());
		// Cleared so @After does not stop the connector a second time.
		connector = null;
		assertEquals(0, sap.getSessionCount());
	}

	@Test
	public void badPasswordFailsInit() throws Exception {
		// Only the password changes, and the launcher runs in its own process so the failing init
		// and its exit code 1 can be seen from outside.
		File config = TestConfigs.copy(CONFIG, "ApplicationPassword", "wrong");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dsap.systems=config/SAP", "-cp", System.getProperty("java.class.path"),
				"AppSide_Connector.Launcher", config.getPath()).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		String out = new String(in.readAllBytes());
		assertEquals(out, 1, p.waitFor());
		assertTrue(out, out.contains("init: -2") && out.contains("RFC_ERROR_LOGON_FAILURE"));
	}

	@Test
	public void pollDeliversEventsAndReportsTheirStatus() throws Exception {
		assertEquals(0, connector.poll());
		List<BusinessObjectInterface> delivered = connector.getDelivered();
		assertEquals(1, delivered.size());
		BusinessObjectInterface customer = delivered.get(0);
		assertEquals("SAP_Customer.Create", customer.getName() + "." + customer.getVerb());
		assertEquals("Acme Tools", customer.getAttrValue("Name"));
		assertEquals(2, ((CxObjectContainerInterface) customer.getAttrValue("Contacts")).getObjectCount());
		// delivered: archived with 0; not subscribed (Update): kept with 2
		assertEquals("0000000001|SAP_Customer|Create|0000001000|0;", rows("YXR_EVENT_ARC"));
		assertEquals("0000000002|SAP_Customer|Update|0000001000|2;", rows("YXR_EVENT"));
		// A second poll must deliver nothing more; the size is read again on the list obtained
		// after the first poll.
		assertEquals(0, connector.poll());
		assertEquals(1, delivered.size());
	}

	@Test
	public void pollReportsAnEventWhoseObjectHasNoDefinition() throws Exception {
		// The connector from @Before is stopped, because this test needs a system file with an
		// extra event row.
		assertEquals(0, connector.stop());
		File systems = Files.createTempDirectory("sap").toFile();
		// Read and written as ISO-8859-1, so every byte of the file other than the inserted row
		// goes back unchanged.
		String system = new String(Files.readAllBytes(new File("config/SAP/SAPDEV.sap").toPath()), "ISO-8859-1");
		// If the matched row were absent, replace would change nothing and the vendor assertion
		// would fail.
		system = system.replace("Row = 0000000002|SAP_Customer|Update|0000001000|\n",
				"Row = 0000000002|SAP_Customer|Update|0000001000|\nRow = 0000000003|SAP_Vendor|Create|0000009000|\n");
		Files.write(new File(systems, "SAPDEV.sap").toPath(), system.getBytes("ISO-8859-1"));
		System.setProperty("sap.systems", systems.getPath());
		sap = SapSystem.of(new File(systems, "SAPDEV.sap"));
		// SAP_Vendor.Create is subscribed, yet only the customer is delivered and the vendor event
		// stays with status 1.
		connector = new AppEndConfig(TestConfigs.copy(CONFIG, "Subscriptions", "SAP_Customer.Create,SAP_Vendor.Create"));
		assertEquals(0, connector.start());
		assertEquals(0, connector.poll());
		assertEquals(1, connector.getDelivered().size());
		assertTrue(rows("YXR_EVENT"), rows("YXR_EVENT").contains("0000000003|SAP_Vendor|Create|0000009000|1;"));
	}

	@Test
	public void eventKeyValuesKeepTheirEqualsSigns() throws Exception {
		BusinessObject customer = new BusinessObject("SAP_Customer");
		// Each value keeps every equals sign after the first one, including trailing "==", with
		// "|Cx|" as the separator between key fields.
		assertEquals(0, EventUtils.fillKeyFields(customer, "CustomerId=MTAwMA==|Cx|Name=a==b", "|Cx|"));
		assertEquals("MTAwMA==", customer.getAttrValue("CustomerId"));
		assertEquals("a==b", customer.getAttrValue("Name"));
	}

	@Test
	public void extensionVerbsRunThroughTheDoVerbFunction() throws Exception {
		String customer = "SAP_Customer.Create {\n CustomerId = 0000002000\n Name = Nordwind\n City = Hamburg\n"
				+ " Contacts = SAP_Contact.Create {\n ContactId = 601\n Name = Lange\n }\n"
				+ " Contacts = SAP_Contact.Create {\n ContactId = 602\n Name = Brandt\n }\n}\n";
		request(customer, 1);
		// The same create a second time must fail.
		request(customer, -1);
		BusinessObject read = request("SAP_Customer.Retrieve {\n CustomerId = 0000002000\n}\n", 1);
		assertEquals("Hamburg", read.getAttrValue("City"));
		CxObjectContainerInterface contacts = (CxObjectContainerInterface) read.getAttrValue("Contacts");
		// Index 1 is the second contact sent in the create.
		assertEquals("Brandt", contacts.getBusinessObject(1).getAttrValue("Name"));
		request("SAP_Customer.Delete {\n CustomerId = 0000002000\n}\n", 1);
		request("SAP_Customer.Retrieve {\n CustomerId = 0000002000\n}\n", -1);
	}

	@Test
	public void bapiCreateAndRetrieve() throws Exception {
		BusinessObject created = request("SAP_BapiCustomer.Create {\n Address = SAP_CustomerAddress.Create {\n"
				+ " Name = Harbour Ltd\n City = Dover\n Country = GB\n }\n}\n", 1);
		assertEquals("0000001002", created.getAttrValue("CustomerNo"));
		BusinessObject read = request("SAP_BapiCustomer.Retrieve {\n CustomerNo = 0000001002\n}\n", 1);
		assertEquals("Dover", ((BusinessObjectInterface) read.getAttrValue("Address")).getAttrValue("City"));
		// a RETURN of type E fails the request with its message
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		// Built by hand so connector.request can be called directly and the status descriptor read
		// afterwards.
		BusinessObject unknown = BusinessObject.read(new BufferedReader(new StringReader(
				"SAP_BapiCustomer.Retrieve {\n CustomerNo = 0000009999\n}\n")));
		assertEquals(-1, connector.request(unknown, status));
		assertTrue(status.getErrorString(), status.getErrorString().contains("does not exist"));
		// An address without a name must fail, and the KNA1 count below shows it added no row.
		request("SAP_BapiCustomer.Create {\n Address = SAP_CustomerAddress.Create {\n City = Nowhere\n }\n}\n", -1);
		assertEquals(3, sap.getRows("KNA1").size());
	}

	@Test
	public void bapiCharacterValuesReachTheFunctionAsSent() throws Exception {
		request("SAP_BapiCustomer.Create {\n Address = SAP_CustomerAddress.Create {\n Name = Hex-nut M10 (DIN:934)\n }\n}\n", 1);
		assertTrue(rows("KNA1"), rows("KNA1").contains("|Hex-nut M10 (DIN:934)|"));
	}

	private static String transaction(String customerNo, String lastName) {
		// A wrapper holding two child requests that share one customer number; the last name is a
		// parameter so one call can make the contact fail.
		return "SAP_BapiCustomerWithContact.Create {\n bapi_customer_create_txn = SAP_BapiCustomer.Create {\n"
				+ " CustomerNo = " + customerNo + "\n Address = SAP_CustomerAddress.Create {\n Name = Alpine AG\n }\n }\n"
				+ " bapi_contact_create_txn = SAP_BapiContact.Create {\n CustomerNo = " + customerNo + "\n"
				+ " FirstName = Lea\n LastName = " + lastName + "\n }\n}\n";
	}

	@Test
	public void bapiTransactionCommitsAllOrNothing() throws Exception {
		BusinessObject done = request(transaction("0000003000", "Keller"), 1);
		assertEquals("0000000504", ((BusinessObjectInterface) done.getAttrValue("bapi_contact_create_txn")).getAttrValue("ContactNo"));
		assertTrue(rows("KNA1").contains("0000003000|Alpine AG||;"));
		assertTrue(rows("KNVK").contains("0000000504|0000003000|Lea|Keller;"));
		// the contact fails (no last name): the customer created before it is never committed
		request(transaction("0000003001", "CxIgnore"), -1);
		assertTrue(!rows("KNA1").contains("0000003001"));
	}

	@Test
	public void dynamicRetrieveReadsTablesWithRfcReadTable() throws Exception {
		BusinessObject read = request("SAP_CustomerTable.Retrieve {\n CustomerNo = 0000001000\n}\n", 1);
		assertEquals("Berlin", read.getAttrValue("City"));
		CxObjectContainerInterface contacts = (CxObjectContainerInterface) read.getAttrValue("Contacts");
		assertEquals(2, contacts.getObjectCount());
		assertEquals("Roth", contacts.getBusinessObject(1).getAttrValue("LastName"));
		// An unknown customer number makes the retrieve return -1.
		request("SAP_CustomerTable.Retrieve {\n CustomerNo = 0000009999\n}\n", -1);
	}

	@Test
	public void dynamicRetrieveOfARequestThatCarriesChildObjects() throws Exception {
		BusinessObject read = request("SAP_CustomerTable.Retrieve {\n CustomerNo = 0000001000\n"
				+ " Contacts = SAP_ContactTable.Retrieve {\n ContactNo = 0000000501\n }\n}\n", 1);
		CxObjectContainerInterface contacts = (CxObjectContainerInterface) read.getAttrValue("Contacts");
		assertEquals(2, contacts.getObjectCount());
		assertEquals("Roth", contacts.getBusinessObject(1).getAttrValue("LastName"));
	}
}

/*
 * Exercises the PeopleSoft connector in-process through AppEndConfig against an AppServer loaded
 * from a copy of config/PeopleSoft/localhost.psft. The tests check return codes, delivered
 * business objects, and the rows and session count the server holds. Each test gets its own
 * temporary server folder, named through the psft.appservers system property before the connector
 * starts. Tests that need other settings replace the connector with one built from
 * TestConfigs.copy. After each test a connector that is still set must stop with 0, so tests that
 * stop it themselves or whose init fails set the field to null first.
 */
package com.valredor.connectors.peoplesoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectContainerInterface;
import CxCommon.ReturnStatusDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psft.pt8.joa.AppServer;

/**
 * The PeopleSoft connector run as the launcher runs it, on config/PeopleSoft (with the definitions
 * the ODA generated) and a fresh copy of its stand-in application server for each test.
 */
public class PSFTConnectorTest {

	private static final String CONFIG = "config/PeopleSoft/PSFTConnector.cfg";
	private AppServer server;
	private AppEndConfig connector;

	@Before
	public void start() throws Exception {
		// A new folder for each test, so rows one test creates or changes never reach the next.
		File servers = Files.createTempDirectory("psft").toFile();
		Files.copy(new File("config/PeopleSoft/localhost.psft").toPath(), new File(servers, "localhost.psft").toPath());
		System.setProperty("psft.appservers", servers.getPath());
		server = AppServer.of(new File(servers, "localhost.psft"));
		// Built here but not started; tests call start themselves, after swapping in another
		// configuration where they need one.
		connector = new AppEndConfig(new File(CONFIG));
	}

	@After
	public void stop() throws Exception {
		if (connector != null) {
			// Asserting inside @After turns a failing stop into a test failure.
			assertEquals(0, connector.stop());
		}
	}

	/** The status of each event, in the order of the rows. */
	private String eventStatuses() {
		StringBuilder s = new StringBuilder();
		// One "id=status" pair per CWEVENT_CI row in row order, for example "1=0 2=0 3=0 4=0" for
		// four rows all at 0; trim drops the trailing space.
		for (Map<String, Object> row : server.getRows("CWEVENT_CI")) {
			s.append(row.get("CwEventId")).append('=').append(row.get("CwStatus")).append(' ');
		}
		return s.toString().trim();
	}

	private BusinessObject request(String text, int expected, ReturnStatusDescriptor status) throws Exception {
		// Parses the text form of a business object, sends it through the connector and asserts
		// the return code, with the status error string as the failure message.
		BusinessObject bo = BusinessObject.read(new BufferedReader(new StringReader(text)));
		assertEquals(status.getErrorString(), expected, connector.request(bo, status));
		return bo;
	}

	private static String addresses(Object container) throws Exception {
		CxObjectContainerInterface c = (CxObjectContainerInterface) container;
		StringBuilder s = new StringBuilder();
		// Renders each child as "ADDR_TYPE:STREET;", for example "MAIN:1 Mill Lane;", and an unset
		// attribute shows as "null".
		for (int i = 0; i < c.getObjectCount(); i++) {
			s.append(c.getBusinessObject(i).getAttrValue("ADDR_TYPE")).append(':').append(c.getBusinessObject(i).getAttrValue("STREET")).append(';');
		}
		return s.toString();
	}

	@Test
	public void initConnectsAndResetsEventsInProgress() throws Exception {
		assertEquals(0, connector.start());
		assertEquals(1, server.getSessionCount());
		assertEquals("1=0 2=0 3=0 4=0", eventStatuses());
		assertEquals(0, connector.stop());
		connector = null;
		assertEquals(0, server.getSessionCount());
	}

	@Test
	public void initLeavesAnotherConnectorsEventInProgress() throws Exception {
		File servers = Files.createTempDirectory("psft").toFile();
		String text = new String(Files.readAllBytes(new File("config/PeopleSoft/localhost.psft").toPath()), "UTF-8");
		// Only the row owned by PSFT2 gets status 3; the assert shows that init resets this
		// connector's rows and leaves that one unchanged.
		Files.write(new File(servers, "localhost.psft").toPath(), text.replace("CwStatus=0 | Cwconnid=PSFT2", "CwStatus=3 | Cwconnid=PSFT2").getBytes("UTF-8"));
		// Re-pointed before start, so the connector built in start() connects to this folder's
		// server.
		System.setProperty("psft.appservers", servers.getPath());
		server = AppServer.of(new File(servers, "localhost.psft"));
		assertEquals(0, connector.start());
		assertEquals("1=0 2=0 3=0 4=3", eventStatuses());
	}

	@Test
	public void reconnectAfterAFailedGetDisconnectsTheOldSession() throws Exception {
		connector = new AppEndConfig(TestConfigs.copy(CONFIG, "ReconnectSessionOnGetFail", "true"));
		assertEquals(0, connector.start());
		request("PsftCW_CUSTOMER.Retrieve {\n CUST_ID = 9999\n}\n", -1, new ReturnStatusDescriptor());
		request("PsftCW_CUSTOMER.Retrieve {\n CUST_ID = 9998\n}\n", -1, new ReturnStatusDescriptor());
		// After two failed Retrieves with ReconnectSessionOnGetFail set, the server still holds
		// one session, and the next Retrieve succeeds.
		assertEquals(1, server.getSessionCount());
		request("PsftCW_CUSTOMER.Retrieve {\n CUST_ID = 1002\n}\n", 1, new ReturnStatusDescriptor());
	}

	@Test
	public void aNonNumericPollQuantityPollsOneEvent() throws Exception {
		// "many" is not a number; the poll then delivers one event, and only event 1 is marked.
		connector = new AppEndConfig(TestConfigs.copy(CONFIG, "PollQuantity", "many"));
		assertEquals(0, connector.start());
		assertEquals(0, connector.poll());
		assertEquals(1, connector.getDelivered().size());
		assertEquals("1=1 2=0 3=0 4=0", eventStatuses());
	}

	@Test
	public void retrieveReadsASingleCardinalityChildFromTheFirstRow() throws Exception {
		File defs = File.createTempFile("psft", ".txt");
		defs.deleteOnExit();
		String text = new String(Files.readAllBytes(new File("config/PeopleSoftODA/definitions.txt").toPath()), "UTF-8");
		// Changes the PsftCUST_ADDRESS containment from cardinality n to 1 in a copy of the ODA
		// definitions, so CUST_ADDRESS is read back as a single object.
		Files.write(defs.toPath(), text.replace("Type = PsftCUST_ADDRESS\n\tRelationship = CONTAINMENT\n\tContainedObjectVersion = 1.0.0\n\tCardinality = n",
				"Type = PsftCUST_ADDRESS\n\tRelationship = CONTAINMENT\n\tContainedObjectVersion = 1.0.0\n\tCardinality = 1").getBytes("UTF-8"));
		connector = new AppEndConfig(TestConfigs.copy(CONFIG, "Definitions", defs.getAbsolutePath()));
		assertEquals(0, connector.start());
		BusinessObject read = request("PsftCW_CUSTOMER.Retrieve {\n CUST_ID = 1002\n}\n", 1, new ReturnStatusDescriptor());
		assertEquals("York", ((BusinessObjectInterface) read.getAttrValue("CUST_ADDRESS")).getAttrValue("CITY"));
	}

	@Test
	public void badPasswordFailsInit() throws Exception {
		connector = new AppEndConfig(TestConfigs.copy(CONFIG, "ApplicationPassword", "wrong"));
		assertEquals(-1, connector.start());
		// Init failed, so @After must not call stop; a session count of 0 shows that no session
		// was left open.
		connector = null;
		assertEquals(0, server.getSessionCount());
	}

	@Test
	public void pollDeliversThisConnectorsEventsAndMarksThem() throws Exception {
		assertEquals(0, connector.start());
		assertEquals(0, connector.poll());
		List<BusinessObjectInterface> delivered = connector.getDelivered();
		assertEquals(2, delivered.size());
		BusinessObjectInterface created = delivered.get(0);
		assertEquals("PsftCW_CUSTOMER.Create", created.getName() + "." + created.getVerb());
		assertEquals("Acme Tools", created.getAttrValue("NAME"));
		assertEquals("MAIN:1 Mill Lane;SHIP:4 Dock Road;", addresses(created.getAttrValue("CUST_ADDRESS")));
		assertEquals("1002", delivered.get(1).getAttrValue("CUST_ID"));
		// sent: 1 and 3 (reset by init); not subscribed (Delete): 2; another connector's: 4, left alone
		assertEquals("1=1 2=2 3=1 4=0", eventStatuses());
		assertEquals(0, connector.poll());
		assertEquals(2, delivered.size());
	}

	@Test
	public void createRetrieveAndUpdateACustomerWithAddresses() throws Exception {
		assertEquals(0, connector.start());
		String create = "PsftCW_CUSTOMER.Create {\n CUST_ID = 2001\n NAME = Carter Ltd\n PHONE = 555-0300\n"
				+ " CUST_ADDRESS = PsftCUST_ADDRESS {\n ADDR_TYPE = MAIN\n STREET = 12 Kings Road\n }\n"
				+ " CUST_ADDRESS = PsftCUST_ADDRESS {\n ADDR_TYPE = SHIP\n STREET = 3 Canal Wharf\n }\n}\n";
		request(create, 1, new ReturnStatusDescriptor());
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		// Creating the same CUST_ID a second time returns -1 with an "exists already" error.
		request(create, -1, status);
		assertTrue(status.getErrorString(), status.getErrorString().contains("exists already"));

		BusinessObject read = request("PsftCW_CUSTOMER.Retrieve {\n CUST_ID = 2001\n}\n", 1, new ReturnStatusDescriptor());
		assertEquals("555-0300", read.getAttrValue("PHONE"));
		assertEquals("MAIN:12 Kings Road;SHIP:3 Canal Wharf;", addresses(read.getAttrValue("CUST_ADDRESS")));

		// the second address is dropped, the first changed and a third added
		request("PsftCW_CUSTOMER.Update {\n CUST_ID = 2001\n NAME = Carter Ltd\n PHONE = 555-0399\n"
				+ " CUST_ADDRESS = PsftCUST_ADDRESS {\n ADDR_TYPE = MAIN\n STREET = 14 Kings Road\n }\n"
				+ " CUST_ADDRESS = PsftCUST_ADDRESS {\n ADDR_TYPE = BILL\n STREET = 1 Market Square\n }\n}\n", 1, new ReturnStatusDescriptor());
		read = request("PsftCW_CUSTOMER.Retrieve {\n CUST_ID = 2001\n}\n", 1, new ReturnStatusDescriptor());
		assertEquals("555-0399", read.getAttrValue("PHONE"));
		assertEquals("MAIN:14 Kings Road;BILL:1 Market Square;", addresses(read.getAttrValue("CUST_ADDRESS")));

		status = new ReturnStatusDescriptor();
		request("PsftCW_CUSTOMER.Retrieve {\n CUST_ID = 9999\n}\n", -1, status);
		assertTrue(status.getErrorString(), status.getErrorString().contains("no row with the keys {CUST_ID=9999}"));
		// An Update of a key that does not exist also returns -1.
		request("PsftCW_CUSTOMER.Update {\n CUST_ID = 9999\n NAME = Nobody\n}\n", -1, new ReturnStatusDescriptor());
	}

	@Test
	public void retrieveACustomerWithNoAddresses() throws Exception {
		assertEquals(0, connector.start());
		request("PsftCW_CUSTOMER.Create {\n CUST_ID = 5203\n NAME = Lone Mill\n}\n", 1, new ReturnStatusDescriptor());
		BusinessObject read = request("PsftCW_CUSTOMER.Retrieve {\n CUST_ID = 5203\n}\n", 1, new ReturnStatusDescriptor());
		assertEquals("Lone Mill", read.getAttrValue("NAME"));
		// the server gives an empty collection one empty row (GetDummyRows)
		assertEquals("null:null;", addresses(read.getAttrValue("CUST_ADDRESS")));
	}

	@Test
	public void unsupportedVerbFails() throws Exception {
		assertEquals(0, connector.start());
		// Delete is rejected, and the customer table keeps its two rows.
		request("PsftCW_CUSTOMER.Delete {\n CUST_ID = 1001\n}\n", -1, new ReturnStatusDescriptor());
		assertEquals(2, server.getRows("CW_CUSTOMER").size());
	}
}

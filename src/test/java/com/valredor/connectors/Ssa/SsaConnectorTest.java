/*
 * Tests the ERP connector with an in-memory ERP system per test: @Before makes a temp folder,
 * picks new bus component names from a static counter, copies erp.xml there and points ssa.erp at
 * the folder. start builds the connector from config/Ssa/SsaConnector.cfg with those names and
 * returns init's status together with what it wrote to stderr. Because init always refuses,
 * startBehindLicense checks that refusal and starts the method execution server itself; @After
 * stops that server only when the james flag says it runs. Requests then go through TestRequests
 * or straight to the agent's handler, and events are pushed with James.push and read back from
 * connector.getDelivered.
 */
package com.valredor.connectors.Ssa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;
import AppSide_Connector.TestRequests;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.eibus.java.james.James;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.selnedor.ta.event.EventManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The ERP connector on config/Ssa. Init runs as the launcher runs it and refuses for want of a
 * license; every other job is tried behind that check: requests go to the handler the agent hands
 * out, events to the method execution server that EventManager starts for the agent, each test on
 * a fresh in-memory ERP system (a copy of config/Ssa/erp/erp.xml) and bus components of its own.
 */
public class SsaConnectorTest {

	/**
	 * Static so it keeps counting across the tests of the JVM, giving erp1/events1, erp2/events2
	 * and so on, never a name an earlier test used.
	 */
	private static int runs;
	private String erp;
	private String events;
	private AppEndConfig connector;
	private boolean james;
	private Path folder;

	@Before
	public void erp() throws Exception {
		// The ERP data and any transaction logs of a test go into this folder.
		folder = Files.createTempDirectory("ssa");
		erp = "erp" + (++runs);
		events = "events" + runs;
		Files.copy(new File("config/Ssa/erp/erp.xml").toPath(), folder.resolve(erp + ".xml"));
		System.setProperty("ssa.erp", folder.toString());
	}

	@After
	public void stop() throws Exception {
		if (james) {
			EventManager.stopJames();
		}
	}

	/** Starts the connector with the properties given changed; returns what init returned and logged. */
	private String start(String... properties) throws Exception {
		// The two bus component pairs come first and the caller's key/value pairs are copied after
		// them from index 4.
		String[] all = new String[properties.length + 4];
		all[0] = "BackendBusComponent";
		all[1] = erp;
		all[2] = "AgentBusComponent";
		all[3] = events;
		System.arraycopy(properties, 0, all, 4, properties.length);
		connector = new AppEndConfig(TestConfigs.copy("config/Ssa/SsaConnector.cfg", all));
		// stderr is redirected with autoflush, so all of init's log is in the buffer when it is
		// read, and restored in finally even if start throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			// E.g. "-1 ... Message 50101: DataHandlerMetaObjectName ..." when a property is
			// missing.
			return connector.start() + " " + log;
		} finally {
			System.setErr(err);
		}
	}

	/** Past the refused init: the method execution server started for the agent, as init would. */
	private void startBehindLicense(String... properties) throws Exception {
		// Init must have refused with -1 before the server is started for the agent under the
		// events bus component name.
		assertTrue(start(properties).startsWith("-1 "));
		EventManager.startJames(events, (SsaAgent) connector.getAgent());
		james = true;
	}

	private BusinessObject request(String text, int expected) throws Exception {
		return TestRequests.request(connector, text, expected);
	}

	private static Node xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
	}

	/**
	 * Builds an Event document for the Customer entity with supplier erp, timestamp T1 and
	 * sequence 7; the delivered object's ObjectEventId is expected to be these three joined with
	 * '!', "erp!T1!7".
	 */
	private static String event(String action, String data) {
		return "<Event><ControlArea><eventEntity>Customer</eventEntity><eventAction>" + action
				+ "</eventAction><eventSupplier>erp</eventSupplier><eventTimeStamp>T1</eventTimeStamp>"
				+ "<eventTimeStampSequenceNR>7</eventTimeStampSequenceNR></ControlArea><DataArea>" + data + "</DataArea></Event>";
	}

	/**
	 * The answer to a push is a document whose root text is empty when the event was taken and
	 * starts with an EmFatal code otherwise.
	 */
	private static String code(Node result) {
		return ((Document) result).getDocumentElement().getTextContent();
	}

	private List<BusinessObjectInterface> delivered() {
		return connector.getDelivered();
	}

	@Test
	public void initChecksItsPropertiesThenTheLicenseAndRefuses() throws Exception {
		// An empty DataHandlerMetaObjectName fails with 50101 and no license message 50012, so the
		// property check runs and stops init before the license check.
		String missing = start("DataHandlerMetaObjectName", "");
		assertTrue(missing, missing.startsWith("-1 ") && missing.contains("Message 50101: DataHandlerMetaObjectName"));
		assertTrue(!missing.contains("Message 50012"));
		String refused = start();
		assertTrue(refused, refused.startsWith("-1 ") && refused.contains("Agent initialization failed: Message 50012"));
	}

	@Test
	public void pushedEventsBecomeTheirObjectsAndAreDelivered() throws Exception {
		startBehindLicense();
		// The lower-case "create" action still becomes the Create verb on Ssa_Customer, with Name
		// and Credit from the data area.
		Node ok = James.push(events, xml(event("create", "<Customer><Id>9</Id><Name>Dee</Name><Credit>70</Credit></Customer>")));
		assertEquals("", code(ok));
		BusinessObjectInterface created = delivered().get(0);
		assertEquals("Ssa_Customer.Create", created.getName() + "." + created.getVerb());
		assertEquals("Dee", created.getAttrValue("Name"));
		assertEquals("70", created.getAttrValue("Credit"));
		assertEquals("erp!T1!7", created.getAttrValue("ObjectEventId"));

		// A LIST event with two customers becomes a single collection object holding both in
		// Results.
		James.push(events, xml(event("LIST", "<Customer><Id>1</Id></Customer><Customer><Id>2</Id></Customer>")));
		BusinessObjectInterface list = delivered().get(1);
		assertEquals("Ssa_CustomerCollection.List", list.getName() + "." + list.getVerb());
		assertEquals(2, new CWConnectorBusObj(list).getObjectCount("Results"));

		// An unsubscribed action, a missing control area and a nested element under Credit each
		// give their own EmFatal code and deliver nothing, so the count stays at 2.
		assertTrue(code(James.push(events, xml(event("Approve", "<Customer><Id>1</Id></Customer>")))).startsWith("EmFatalNoSubscription"));
		assertTrue(code(James.push(events, xml("<Event><DataArea/></Event>"))).startsWith("EmFatalUnknownEventType"));
		assertTrue(code(James.push(events, xml(event("Create", "<Customer><Credit><Amount>5</Amount></Credit></Customer>"))))
				.startsWith("EmFatalParsingEvent"));
		assertEquals(2, delivered().size());
	}

	@Test
	public void anEventWithAnEmptyDataAreaIsAParsingError() throws Exception {
		startBehindLicense();
		// Create with an empty data area is refused as a parsing error and nothing is delivered.
		assertTrue(code(James.push(events, xml(event("Create", "")))).startsWith("EmFatalParsingEvent"));
		assertEquals(0, delivered().size());
	}

	/**
	 * Builds an envelope whose Request names the method and wraps one customer by Id.
	 */
	private static String envelope(String method, String id) {
		return "Ssa_CustomerEnvelope." + method + " {\n Request = Ssa_CustomerRequest {\n  Method = " + method
				+ "\n  Customer = Ssa_Customer {\n   Id = " + id + "\n  }\n }\n}\n";
	}

	@Test
	public void envelopeGetsItsResponseAndAnErrorReplyItsStatus() throws Exception {
		startBehindLicense();
		String shown = request(envelope("Show", "2"), 1).dump();
		// The reply sits in the Response attribute, with the customer's data and the name of the
		// ERP bus component that answered.
		assertTrue(shown, shown.contains("Response = Ssa_CustomerRequest") && shown.contains("Name = Bob") && shown.contains("ComponentName = " + erp));

		// The failed request is read into its own object so its dump can be checked after the call
		// has filled in the Response.
		BusinessObject failed = BusinessObject.read(new BufferedReader(new StringReader(envelope("Show", "9"))));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(failed, status));
		assertTrue(status.getErrorString(), status.getErrorString().startsWith("Message 50518"));
		assertTrue(failed.dump(), failed.dump().contains("Response = Ssa_CustomerRequest"));

		// The server is stopped and the flag cleared before a new start with a wrong password,
		// whose request fails with 50519.
		stop();
		james = false;
		start("Password", "wrong");
		status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(BusinessObject.read(new BufferedReader(new StringReader(envelope("Show", "2")))), status));
		assertTrue(status.getErrorString(), status.getErrorString().startsWith("Message 50519"));
	}

	/** Refused logon (infrastructure error) and no request processor (runtime error): both reach the broker as a connection loss. */
	@Test
	public void connectionFailuresAreRaisedAsSuch() throws Exception {
		// A wrong password and an empty backend bus component name both have to end in the same
		// exception.
		for (String[] properties : new String[][] {{"Password", "wrong"}, {"BackendBusComponent", ""}}) {
			start(properties);
			// Calling the handler directly exposes the exception that the request path would
			// otherwise turn into a status.
			CWConnectorBOHandler handler = ((SsaAgent) connector.getAgent()).getConnectorBOHandlerForBO("Ssa_CustomerEnvelope");
			try {
				handler.doVerbFor(new CWConnectorBusObj(BusinessObject.read(new BufferedReader(new StringReader(envelope("Show", "2"))))));
				fail();
			} catch (ConnectionFailureException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Message 50519"));
			}
		}
	}

	/**
	 * A List whose filter keeps the customers with Credit over 1000.
	 */
	private static final String CREDIT_OVER_1000 = "Ssa_CustomerQuery.List {\n Filter = Ssa_Filter {\n"
			+ "  ConditionalExpression = Ssa_ConditionalExpression {\n   LeftOperand = Credit\n   Operator = >\n"
			+ "   RightOperand = 1000\n  }\n }\n}\n";

	@Test
	public void consolidatedVerbsRunOnTheBde() throws Exception {
		startBehindLicense();
		String listed = request(CREDIT_OVER_1000, 1).dump();
		// Bob and Cy pass the filter, Ann does not; after deleting Bob and creating Di with 1200,
		// Di and Cy pass.
		assertTrue(listed, listed.contains("Name = Bob") && listed.contains("Name = Cy") && !listed.contains("Name = Ann"));
		assertTrue(request("Ssa_Customer.Show {\n Id = 1\n}\n", 1).dump().contains("Name = Ann"));
		request("Ssa_Customer.Delete {\n Id = 2\n}\n", 1);
		request("Ssa_Customer.Create {\n Id = 4\n Name = Di\n Credit = 1200\n}\n", 1);
		listed = request(CREDIT_OVER_1000, 1).dump();
		assertTrue(listed, listed.contains("Name = Di") && listed.contains("Name = Cy") && !listed.contains("Name = Bob"));
		// Deleting a missing customer still returns status 1; the failure is reported in the
		// reply's MessageCode and MessageText.
		String missing = request("Ssa_Customer.Delete {\n Id = 2\n}\n", 1).dump();
		assertTrue(missing, missing.contains("MessageCode = DeleteFailed") && missing.contains("MessageText = No Customer matches"));

		// A copy of the config without its BusinessObjectNamePrefix line: init is still refused,
		// and the miss message then names Ssa_Customer in full instead of Customer.
		File unprefixed = TestConfigs.copy("config/Ssa/SsaConnector.cfg", "BackendBusComponent", erp);
		List<String> lines = Files.readAllLines(unprefixed.toPath());
		lines.removeIf(line -> line.startsWith("BusinessObjectNamePrefix"));
		Files.write(unprefixed.toPath(), lines);
		connector = new AppEndConfig(unprefixed);
		assertEquals(-1, connector.start());
		String whole = request("Ssa_Customer.Show {\n Id = 1\n}\n", 1).dump();
		assertTrue(whole, whole.contains("MessageText = No Ssa_Customer matches"));
	}

	/**
	 * The Ssa_EventManager verb is filled in with String.format; the filter picks the customers
	 * whose City is Oslo.
	 */
	private static final String EVENT_MANAGER = "Ssa_EventManager.%s {\n ObjectName = Ssa_Customer\n Filter = Ssa_Filter {\n"
			+ "  ConditionalExpression = Ssa_ConditionalExpression {\n   LeftOperand = City\n   Operator = =\n"
			+ "   RightOperand = Oslo\n  }\n }\n}\n";

	@Test
	public void eventManagerMakesTheBackendPublishEvents() throws Exception {
		startBehindLicense();
		// PublishList delivers one collection of the Oslo customers Ann and Cy, with an
		// ObjectEventId that starts with the ERP bus component name.
		request(String.format(EVENT_MANAGER, "PublishList"), 1);
		assertEquals(1, delivered().size());
		String list = delivered().get(0).dump();
		assertTrue(list, list.startsWith("Ssa_CustomerCollection.List") && list.contains("Name = Ann") && list.contains("Name = Cy")
				&& !list.contains("Name = Bob") && list.contains("ObjectEventId = " + erp + "!"));

		// Between PublishChanges and UnPublishChanges a Delete is delivered as an event; after it
		// the Delete of 3 adds nothing.
		request(String.format(EVENT_MANAGER, "PublishChanges"), 1);
		request("Ssa_Customer.Delete {\n Id = 2\n}\n", 1);
		assertEquals(2, delivered().size());
		assertTrue(delivered().get(1).dump().startsWith("Ssa_Customer.Delete {\n\tId = 2"));
		request(String.format(EVENT_MANAGER, "UnPublishChanges"), 1);
		request("Ssa_Customer.Delete {\n Id = 3\n}\n", 1);
		assertEquals(2, delivered().size());

		stop();
		james = false;
		// With no server running the request still returns 1 but says so in MessageText, and
		// nothing more is delivered.
		String unheard = request(String.format(EVENT_MANAGER, "PublishList"), 1).dump();
		assertTrue(unheard, unheard.contains("MessageText = No method execution server runs for bus component " + events));
		assertEquals(2, delivered().size());
	}

	@Test
	public void logByTransactionWritesALogFilePerCall() throws Exception {
		// LogByTransaction writes into the test's own folder, so the listing below sees only this
		// call's log.
		startBehindLicense("LogByTransaction", "true", "TransactionLogFolder", folder.toString());
		request("Ssa_Customer.Show {\n Id = 1\n}\n", 1);
		// One Show call leaves exactly one file ending in _Ssa_Customer.log, beginning with
		// message 50302.
		File[] logs = folder.toFile().listFiles((dir, name) -> name.endsWith("_Ssa_Customer.log"));
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(log, log.startsWith("Message 50302") && log.contains("Message 50611") && log.contains("Message 50604"));
	}
}

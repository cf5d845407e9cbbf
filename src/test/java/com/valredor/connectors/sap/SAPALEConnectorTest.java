/*
 * Runs the SAP connector as a child JVM in a new temporary working folder for each test and checks
 * what it leaves behind. A test either drops .call files in the inbound folder and passes a poll
 * argument, or writes a requests file and passes its path. launch then starts the launcher with
 * system properties that point the SAP systems, the MQ store and the inbound folder at that test's
 * folders. It reads all output and requires exit code 0. Checks go to the printed text, the
 * .result file written beside each call, an archive-queue dump, the files under ale/request, or an
 * H2 table.
 */
package com.valredor.connectors.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.TestConfigs;

import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.broker.BrokerRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SAP connector with the RFC server, ALE and BAPI modules, run by the launcher in a process of
 * its own (the modules read their settings once per process) in a fresh working folder, on the
 * stand-in SAP system SAPDEV, MQ queues in that folder, and SAP's calls dropped in its inbound
 * folder.
 */
public class SAPALEConnectorTest {

	/**
	 * Relative to the test JVM's working directory, so each test first copies it with
	 * TestConfigs.copy (optionally with overridden keys) and hands the copy's path to the child.
	 */
	private static final String CONFIG = "config/SAP/SAPALEConnector.cfg";
	/**
	 * work is the child's working directory, so everything the connector writes with relative
	 * paths (mq, ale, archive.txt) ends up there; inbound receives the .call files and the .result
	 * answers.
	 */
	private File work, inbound;
	private Process running;

	@Before
	public void folders() throws Exception {
		// A new folder for each test keeps queue contents, TID files and results of one test away
		// from the next.
		work = Files.createTempDirectory("sapale").toFile();
		inbound = new File(work, "in");
		inbound.mkdir();
	}

	@After
	public void stop() {
		if (running != null) {
			running.destroyForcibly();
		}
	}

	/** Runs the launcher on the configuration and arguments; returns what it printed. */
	private String launch(File config, String... args) throws Exception {
		// Uses the test's own java binary and classpath; sap.systems is made absolute because the
		// child runs in work, not in the test's directory.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dsap.systems=" + new File("config/SAP").getAbsolutePath(), "-Dmq.dir=" + new File(work, "mq"),
				"-Dsap.inbound=" + inbound, "-cp", System.getProperty("java.class.path"), "AppSide_Connector.Launcher", config.getPath()));
		// Extra arguments follow the configuration path, for example "poll:4" or the path of a
		// requests file.
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout puts error messages into the returned text and so into the
		// assertion messages.
		Process p = running = new ProcessBuilder(command).directory(work).redirectErrorStream(true).start();
		// readAllBytes returns only at end of stream, and draining before waitFor keeps the child
		// from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		// The whole output is the assertion message, so a nonzero exit shows what the launcher
		// printed.
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	private void call(String name) throws Exception {
		// Files.copy without REPLACE_EXISTING throws if the .call is already there, so each name
		// can be dropped once per test.
		Files.copy(new File("config/SAP/inbound", name + ".call").toPath(), new File(inbound, name + ".call").toPath());
	}

	private String result(String name) throws Exception {
		// Throws NoSuchFileException when the connector wrote no answer for that call.
		return new String(Files.readAllBytes(new File(inbound, name + ".result").toPath()));
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty strings, so a match at the very end still counts:
		// count("a.b.", ".") splits into "a", "b", "" and gives 2; for empty text the result is 0.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void inboundIDocIsKeptUnderItsTidDeliveredOnceAndArchived() throws Exception {
		// The assertions below expect the first call answered OK and the second NOT EXECUTED, with
		// exactly one delivery between them.
		call("1-order");
		call("2-order-again");
		String out = launch(TestConfigs.copy(CONFIG), "poll:4");
		assertTrue(result("1-order"), result("1-order").startsWith("Status = OK"));
		assertTrue(result("2-order-again"), result("2-order-again").startsWith("Status = NOT EXECUTED"));
		assertEquals(out, 1, count(out, "Delivered SAP_OrderIDoc.Create"));
		assertTrue(out, out.contains("OrderNo = 4500001234") && out.contains("Material = MAT-200") && out.contains("RCVPRN = CWALE"));
		// the event went from the work queue to the archive queue, marked a success
		File dump = new File(work, "archive.txt");
		// A second JVM with the same mq.dir dumps queue SAP.ALE.ARCHIVE of QM_SAP into
		// archive.txt; its exit code is not checked, only the dump.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dmq.dir=" + new File(work, "mq"),
				"-cp", System.getProperty("java.class.path"), "com.ibm.adapters.utils.mq.MQUtil", "-cDUMP", "-iSAP.ALE.ARCHIVE",
				"-f" + dump, "MQQueueManager=QM_SAP").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		p.waitFor();
		String archived = new String(Files.readAllBytes(dump.toPath()));
		// Exactly one "Message Start" means exactly one message was archived.
		assertEquals(archived, 1, count(archived, "Message Start"));
		assertTrue(archived, archived.contains("IDocProcessStatus -- success") && archived.contains("0A0B0C0D0001")
				&& archived.contains("<SData>000020MAT-200</SData>"));
	}

	@Test
	public void inboundIDocOfAMessageTypeWithoutBusinessObjectIsRefused() throws Exception {
		String order = new String(Files.readAllBytes(new File("config/SAP/inbound/1-order.call").toPath()));
		// Only the message type differs from the order call, so the ERROR answer comes from the
		// type alone.
		Files.write(new File(inbound, "invoice.call").toPath(), order.replace("MESTYP=ORDERS", "MESTYP=INVOIC").getBytes());
		String out = launch(TestConfigs.copy(CONFIG), "poll:3");
		assertTrue(result("invoice"), result("invoice").startsWith("Status = ERROR"));
		assertEquals(out, 0, count(out, "Delivered"));
	}

	@Test
	public void inboundIDocWithoutControlRecordIsRefusedAndTheConnectorKeepsRunning() throws Exception {
		String order = new String(Files.readAllBytes(new File("config/SAP/inbound/1-order.call").toPath()));
		// With (?m), ^ matches at every line start, so every line beginning with
		// Table.IDOC_CONTROL is removed together with its newline.
		Files.write(new File(inbound, "nocontrol.call").toPath(), order.replaceAll("(?m)^Table\\.IDOC_CONTROL.*\n", "").getBytes());
		String out = launch(TestConfigs.copy(CONFIG), "poll:3");
		assertTrue(result("nocontrol"), result("nocontrol").startsWith("Status = ERROR") && result("nocontrol").contains("no control_record"));
		assertTrue(out, !out.contains("poll: -2"));
	}

	@Test
	public void inboundBapiCallRunsTheHandlerNamedForIt() throws Exception {
		call("3-customer");
		String out = launch(TestConfigs.copy(CONFIG), "poll:3");
		assertTrue(result("3-customer"), result("3-customer").startsWith("Status = OK"));
		assertTrue(out, out.contains("Delivered SAP_BapiCustomerIn.Create") && out.contains("CustomerNo = 0000004000")
				&& out.contains("City = Bergen"));
	}

	@Test
	public void inboundCallOfAFunctionWithoutHandlerEndsInAnError() throws Exception {
		// A call file can be written inline: the function name and one import value, one per line.
		Files.write(new File(inbound, "detail.call").toPath(), "Function = BAPI_CUSTOMER_GETDETAIL\nImport.KUNNR = 0000001000\n".getBytes());
		launch(TestConfigs.copy(CONFIG), "poll:2");
		assertTrue(result("detail"), result("detail").startsWith("Status = ERROR"));
	}

	@Test
	public void outboundIDocIsSentWithItsTidRecorded() throws Exception {
		File requests = new File(work, "requests.txt");
		String all = new String(Files.readAllBytes(new File("config/SAP/ale-requests.txt").toPath()));
		// Keeps only the part of the shared requests file before the TID collaboration marker;
		// indexOf returning -1 would make substring throw.
		Files.write(requests.toPath(), all.substring(0, all.indexOf("# The TID collaboration")).getBytes());
		String out = launch(TestConfigs.copy(CONFIG), requests.getPath());
		assertTrue(out, out.contains("request SAP_OrderIDoc.Create: 0"));
		// One file per executed request: the order's id, 24 uppercase hex characters, 8 digits and
		// the .executed suffix.
		String[] executed = new File(work, "ale/request").list();
		assertEquals(1, executed.length);
		assertTrue(executed[0], executed[0].matches("ORD-1_[0-9A-F]{24}_[0-9]{8}\\.executed"));
	}

	/**
	 * JUnit fails the test after 60 seconds instead of letting it wait forever on the launcher.
	 */
	@Test(timeout = 60000)
	public void outboundIDocIsSentAfterARequestWhoseTidKeyIsRefused() throws Exception {
		File requests = new File(work, "requests.txt");
		String all = new String(Files.readAllBytes(new File("config/SAP/ale-requests.txt").toPath()));
		String order = all.substring(0, all.indexOf("# The TID collaboration"));
		// a TransactionId that starts with a digit is refused; the TID queue stays as it was
		Files.write(requests.toPath(), (order.replace("ORD-1", "1-ORD") + order).getBytes());
		String out = launch(TestConfigs.copy(CONFIG), requests.getPath());
		assertTrue(out, out.contains("request SAP_OrderIDoc.Create: -2") && out.contains("request SAP_OrderIDoc.Create: 0"));
		assertEquals(1, new File(work, "ale/request").list().length);
	}

	@Test
	public void outboundIDocOfAnUnknownIDocVersionIsRefusedWithItsError() throws Exception {
		File requests = new File(work, "requests.txt");
		String all = new String(Files.readAllBytes(new File("config/SAP/ale-requests.txt").toPath()));
		// Only the IDoc version in the control record changes, so the -1 comes from that version
		// alone.
		Files.write(requests.toPath(), all.substring(0, all.indexOf("# The TID collaboration")).replace("EDI_DC40", "EDI_DC41").getBytes());
		String out = launch(TestConfigs.copy(CONFIG), requests.getPath());
		assertTrue(out, out.contains("request SAP_OrderIDoc.Create: -1 (Error executing doParentObject().)"));
	}

	@Test
	public void tidCollaborationKeepsTheTidOfARequest() throws Exception {
		// An H2 file database inside work, so the table is new for each test.
		String url = "jdbc:h2:" + new File(work, "relationships").getAbsolutePath();
		// The URL's INIT setting makes H2 run relationships.sql when a connection opens.
		File collaboration = TestConfigs.copy("config/SAP/TransIdCollab.cfg", "RelationshipDatabase",
				url + ";INIT=RUNSCRIPT FROM '" + new File("config/SAP/relationships.sql").getAbsolutePath() + "'");
		File requests = new File(work, "requests.txt");
		String all = new String(Files.readAllBytes(new File("config/SAP/ale-requests.txt").toPath()));
		// From the marker to the end: the requests for the TID collaboration.
		Files.write(requests.toPath(), all.substring(all.indexOf("# The TID collaboration")).getBytes());
		String out = launch(TestConfigs.copy(CONFIG, "Collaboration.SAPTransIdMgmt", collaboration.getPath()), requests.getPath());
		Matcher tid = Pattern.compile("TransactionId = ([0-9A-F]{24})").matcher(out);
		assertTrue(out, out.contains("request SAP_BapiCustomerTid.Create: 1") && tid.find());
		String first = tid.group(1);
		// The same TID must appear exactly twice: a second match equal to the first, then no
		// third.
		assertTrue(out, tid.find() && tid.group(1).equals(first) && !tid.find());
		try (Connection c = DriverManager.getConnection(url);
				ResultSet rs = c.createStatement().executeQuery("SELECT TransactionId, RequestId, TidStatus FROM SAPTid_Request_T")) {
			assertTrue(rs.next());
			// Joined with spaces so a single assertion shows all three column values on failure.
			assertEquals(first + " REQ-1 EXECUTED", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		}
	}

	@Test
	public void inboundIDocIsDeliveredAfterAnEventMessageCutOffInItsLastEndBlock() throws Exception {
		// the event queue already holds a message whose last end block was cut off
		String dir = System.getProperty("mq.dir");
		// MQQueueConnectionFactory in this JVM then uses the same queue store the child will get
		// through -Dmq.dir.
		System.setProperty("mq.dir", new File(work, "mq").getPath());
		try {
			MQQueueConnectionFactory factory = new MQQueueConnectionFactory();
			factory.setQueueManager("QM_SAP");
			QueueConnection connection = factory.createQueueConnection();
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// A complete end block followed by a second end block that breaks off partway through.
			session.createSender(session.createQueue("SAP.ALE.EVENT")).send(session.createTextMessage("x<EndBO>SAP_OrderIDoc</EndBO>y<EndBO>SAP_Ord"));
			connection.close();
			call("1-order");
			String out = launch(TestConfigs.copy(CONFIG), "poll:5");
			assertEquals(out, 1, count(out, "Delivered SAP_OrderIDoc.Create"));
		} finally {
			// Stops the broker registered as QM_SAP in this JVM, so none stays registered on this
			// test's folder; lookup gives null if none is registered.
			BrokerRegistry.getInstance().lookup("QM_SAP").stop();
			// Restores the earlier value, or clears the property when it had none.
			if (dir == null) System.clearProperty("mq.dir"); else System.setProperty("mq.dir", dir);
		}
	}

	@Test
	public void startupGoesOnWhenTheRecoveryLogNamesAMessageNoLongerQueued() throws Exception {
		File event = new File(work, "ale/event");
		event.mkdirs();
		// A recovery log that names a message id, which the test name says is no longer queued;
		// startup must still end in one delivery.
		Files.write(new File(event, "EventState.log").toPath(), "ID:moved :: 0S".getBytes());
		call("1-order");
		String out = launch(TestConfigs.copy(CONFIG), "poll:3");
		assertEquals(out, 1, count(out, "Delivered SAP_OrderIDoc.Create"));
	}
}

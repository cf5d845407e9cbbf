/*
 * Drives the workflow connector in-process through AppEndConfig against the MQ queue manager WF1.
 * The tests check the messages it leaves on the WF queues, the business objects it delivers or
 * fills in, and the instance states recorded in a properties file. The class setup points the
 * mq.dir and workflow.instances system properties at new temporary locations once per run. Before
 * each test the instance file is reset from config/Workflow and every queue in QUEUES is drained,
 * so no message from one test reaches the next. Tests start the connector through start(),
 * optionally with configuration overrides, and start the server thread only where they need
 * replies; stop() shuts both down after each test.
 */
package com.valredor.connectors.mqworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.workflow.api.WorkflowServer;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow connector on config/Workflow, its queue manager WF1 kept in a new folder, with the
 * workflow server stand-in answering on a thread of its own where a test starts it.
 */
public class MQWorkflowConnectorTest {

	/**
	 * The queues drained before each test; WF.AUDIT and WF.SHIP are not among them.
	 */
	private static final String[] QUEUES = {"WF.IN", "WF.INPROGRESS", "WF.ARCHIVE", "WF.ERROR", "WF.EXEC", "WF.REPLY"};
	/**
	 * Shared by all tests; overwritten from config/Workflow before each one and read back by
	 * state().
	 */
	private static File instances;

	private AppEndConfig connector;
	private WorkflowServer server;
	private Thread serverThread;

	@BeforeClass
	public static void folders() throws Exception {
		// Set once per class before the first test opens WF1, so every test works with the same
		// temporary queue folder and instance file.
		System.setProperty("mq.dir", Files.createTempDirectory("mq").toString());
		instances = File.createTempFile("instances", ".properties");
		System.setProperty("workflow.instances", instances.getPath());
	}

	@Before
	public void emptyQueues() throws Exception {
		// REPLACE_EXISTING discards the state changes the previous test made, so PI1001 is back to
		// its initial RUNNING state.
		Files.copy(Paths.get("config/Workflow/instances.properties"), instances.toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String queue : QUEUES) {
			// take returns null once a get fails, which ends the drain of that queue.
			while (take(queue) != null) {
			}
		}
	}

	@After
	public void stop() throws Exception {
		// Only tests that called startServer have a server; join waits until its run method has
		// returned before the connector is stopped.
		if (server != null) {
			server.stop();
			serverThread.join();
		}
		if (connector != null) {
			connector.stop();
		}
	}

	private int start(String... keyValues) throws Exception {
		// keyValues are key, value pairs written over a copy of the configuration; the connector
		// field is set before start, so stop() cleans up even after a failed init.
		connector = new AppEndConfig(TestConfigs.copy("config/Workflow/WorkflowConnector.cfg", keyValues));
		// 0 on success and -1 on a failed init, as the InDoubtEvents test shows.
		return connector.start();
	}

	private void startServer() throws Exception {
		Properties settings = new Properties();
		// The settings are read from config/Workflow on each call; the server runs on its own
		// thread so that requests from the test thread can wait for its replies.
		FileReader in = new FileReader("config/Workflow/server.properties");
		settings.load(in);
		in.close();
		server = new WorkflowServer(settings);
		serverThread = new Thread(server);
		serverThread.start();
	}

	private static void put(String queue, String text, String replyTo) throws Exception {
		// Each call connects to WF1 afresh and disconnects after the put.
		MQQueueManager qm = new MQQueueManager("WF1");
		MQQueue q = qm.accessQueue(queue, MQC.MQOO_OUTPUT);
		MQMessage m = new MQMessage();
		m.format = MQC.MQFMT_STRING;
		// A reply-to queue makes the message a request, which the tests use where they expect an
		// answer on WF.REPLY.
		if (replyTo != null) {
			m.messageType = MQC.MQMT_REQUEST;
			m.replyToQueueName = replyTo;
		}
		m.writeString(text);
		q.put(m);
		qm.disconnect();
	}

	/** The next message of the queue, or null. */
	private static MQMessage take(String queue) throws Exception {
		MQQueueManager qm = new MQQueueManager("WF1");
		try {
			MQMessage m = new MQMessage();
			// Uses the default get options; any MQException, including one for an empty queue, is
			// reported as null.
			qm.accessQueue(queue, MQC.MQOO_INPUT_SHARED).get(m);
			return m;
		} catch (MQException e) {
			return null;
		} finally {
			qm.disconnect();
		}
	}

	private static String text(MQMessage m) throws Exception {
		// Reads the whole body from the current position and decodes it as UTF-8, so it is called
		// at most once per message.
		byte[] data = new byte[m.getMessageLength()];
		m.readFully(data);
		return new String(data, "UTF-8");
	}

	/**
	 * Builds an activity-invoke message: ProgramParameters carries the collab and verb settings
	 * and ResponseRequired asks for a reply, while the correlation id is always PI1002 and the
	 * process name always Order#1002.
	 */
	private static String invoke(String orderId, String parameters, String responseRequired) {
		return "<WfMessage><WfMessageHeader><ResponseRequired>" + responseRequired + "</ResponseRequired></WfMessageHeader>"
			+ "<ActivityImplInvoke><ActImplCorrelID>PI1002</ActImplCorrelID><ImplementationData><ProgramParameters>" + parameters
			+ "</ProgramParameters></ImplementationData><ProgramInputData><_PROCESS>Order#1002</_PROCESS><OrderData><Order>"
			+ "<Order><OrderId>" + orderId + "</OrderId></Order></Order></OrderData></ProgramInputData></ActivityImplInvoke></WfMessage>";
	}

	/**
	 * An OrderData object holding an Order (OrderId 7, Customer Eve) and an MO_WfProcessTemplate
	 * child with the template name, response time-out 5000 and execution mode; one test passes an
	 * unknown mode to check that it is rejected.
	 */
	private static BusinessObjectInterface orderData(String template, String mode) throws Exception {
		BusinessObjectInterface order = new BusinessObject("Order");
		order.setVerb("Create");
		order.setAttrValue("OrderId", "7");
		order.setAttrValue("Customer", "Eve");
		BusinessObjectInterface config = new BusinessObject("MO_WfProcessTemplate");
		config.setAttrValue("ProcessTemplateName", template);
		config.setAttrValue("ResponseTimeout", "5000");
		config.setAttrValue("ExecutionMode", mode);
		config.setAttrValue("UserId", "ADMIN");
		BusinessObjectInterface bo = new BusinessObject("OrderData");
		bo.setVerb("Create");
		bo.setAttrValue("Order", order);
		bo.setAttrValue("Template", config);
		return bo;
	}

	/**
	 * Loads the instance file afresh on each call, so it shows the last state written; null when
	 * the id has no state entry.
	 */
	private static String state(String oid) throws Exception {
		Properties p = new Properties();
		FileReader in = new FileReader(instances);
		p.load(in);
		in.close();
		return p.getProperty("instance." + oid + ".state");
	}

	@Test
	public void initRecoversInProgressMessagesAsInDoubtEventsSays() throws Exception {
		put("WF.INPROGRESS", invoke("5", "verb=Create", "No"), null);
		// A message left on WF.INPROGRESS makes init return -1 when InDoubtEvents is Fail.
		assertEquals(-1, start("InDoubtEvents", "Fail"));
		// The failed connector is stopped before a second one is created with Reprocess.
		connector.stop();
		assertEquals(0, start("InDoubtEvents", "Reprocess"));
		assertEquals(0, connector.poll());
		assertEquals("5", ((BusinessObjectInterface) connector.getDelivered().get(0).getAttrValue("Order")).getAttrValue("OrderId"));
		// After reprocessing, the message is gone from WF.INPROGRESS and a copy sits on
		// WF.ARCHIVE.
		assertNull(take("WF.INPROGRESS"));
		assertTrue(text(take("WF.ARCHIVE")).contains("<OrderId>5</OrderId>"));
	}

	@Test
	public void pollDeliversTheContainerOfAnActivityAndArchivesTheMessage() throws Exception {
		assertEquals(0, start());
		put("WF.IN", invoke("8", "verb=Create", "No"), null);
		// Unclosed XML with a reply-to queue, so the connector is expected to answer it with an
		// error.
		put("WF.IN", "<WfMessage><Unknown/>", "WF.REPLY");
		assertEquals(0, connector.poll());
		BusinessObjectInterface event = connector.getDelivered().get(0);
		assertEquals("Create", event.getVerb());
		assertEquals("8", ((BusinessObjectInterface) event.getAttrValue("Order")).getAttrValue("OrderId"));
		// The container field _PROCESS arrives as the attribute PROCESS, without its underscore.
		assertEquals("Order#1002", ((BusinessObjectInterface) event.getAttrValue("Container")).getAttrValue("PROCESS"));
		assertEquals("PI1002", ((BusinessObjectInterface) event.getAttrValue("Activity")).getAttrValue("ActImplCorrelID"));
		assertTrue(text(take("WF.ARCHIVE")).contains("<OrderId>8</OrderId>"));
		// the unreadable message goes to the error queue, answered with a general error
		assertTrue(text(take("WF.ERROR")).contains("<Unknown/>"));
		assertTrue(text(take("WF.REPLY")).contains("<GeneralError><Exception><RC>1107</RC>"));
	}

	@Test
	public void pollRunsTheCollaborationOfTheActivityAndSendsTheReply() throws Exception {
		assertEquals(0, start());
		// With collab=ShipOrder the connector runs the collaboration itself, so nothing is
		// delivered to the test.
		put("WF.IN", invoke("9", "collab=ShipOrder;verb=Create", "Yes"), "WF.REPLY");
		assertEquals(0, connector.poll());
		assertTrue(connector.getDelivered().isEmpty());
		String reply = text(take("WF.REPLY"));
		assertTrue(reply, reply.contains("<ActImplCorrelID>PI1002</ActImplCorrelID><ProgramRC>0</ProgramRC>"));
		assertTrue(text(take("WF.ARCHIVE")).contains("<OrderId>9</OrderId>"));
		// create=false joins the existing embedded broker named shipping instead of starting a
		// new, empty one.
		Connection jms = new ActiveMQConnectionFactory("vm://shipping?create=false").createConnection();
		jms.start();
		Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer shipped = session.createConsumer(session.createQueue("WF.SHIP"));
		String text = "";
		// Receives with a two-second wait per message until one holds order 9 or the queue yields
		// nothing more.
		for (TextMessage m; !text.contains("<OrderId>9</OrderId>") && (m = (TextMessage) shipped.receive(2000)) != null;) {
			text = m.getText(); // the queue keeps what earlier runs shipped
		}
		assertTrue(text.contains("<OrderId>9</OrderId>"));
		jms.close();
	}

	@Test
	public void anActivityResponseIsSentAsADatagram() throws Exception {
		assertEquals(0, start());
		BusinessObjectInterface response = new BusinessObject("MO_WfActivityResponse");
		response.setAttrValue("ActImplCorrelID", "PI1002");
		response.setAttrValue("ReturnCode", "3");
		BusinessObjectInterface order = new BusinessObject("Order");
		order.setAttrValue("OrderId", "1002");
		BusinessObjectInterface bo = new BusinessObject("OrderResult");
		bo.setVerb("Create");
		bo.setAttrValue("Order", order);
		bo.setAttrValue("Response", response);
		assertEquals(0, connector.request(bo, new ReturnStatusDescriptor()));
		MQMessage sent = take("WF.EXEC");
		// The response is sent as a datagram with WF.AUDIT as its reply-to queue.
		assertEquals(MQC.MQMT_DATAGRAM, sent.messageType);
		assertEquals("WF.AUDIT", sent.replyToQueueName);
		String text = text(sent);
		assertTrue(text, text.contains("<ActImplCorrelID>PI1002</ActImplCorrelID><ProgramRC>3</ProgramRC>"));
		assertTrue(text.contains("<OrderId>1002</OrderId>"));

		// without its correlation id the response is refused
		response.setAttrValue("ActImplCorrelID", "");
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		// An empty correlation id makes request return -1, with a status text starting "Message
		// 23002".
		assertEquals(-1, connector.request(bo, status));
		assertTrue(status.getErrorString().startsWith("Message 23002"));
	}

	@Test
	public void aProcessTemplateRequestStartsAnInstanceAndTakesTheReply() throws Exception {
		assertEquals(0, start());
		// no server: the request ends when its time-out passes
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		// Returns -1, and the status names the time-out value 5000 set by orderData.
		assertEquals(-1, connector.request(orderData("OrderFlow", "Synchronous"), status));
		assertEquals("Message 70001: 5000", status.getErrorString());
		// Drains the unanswered request from WF.EXEC before the server starts, so only later
		// requests reach the server.
		take("WF.EXEC");

		startServer();
		BusinessObjectInterface executed = orderData("OrderFlow", "Synchronous");
		// In synchronous mode request returns 1 and fills Result and Instance from the finished
		// process.
		assertEquals(1, connector.request(executed, new ReturnStatusDescriptor()));
		assertEquals("Eve", ((BusinessObjectInterface) executed.getAttrValue("Result")).getAttrValue("Customer"));
		BusinessObjectInterface instance = (BusinessObjectInterface) executed.getAttrValue("Instance");
		assertEquals("FINISHED", instance.getAttrValue("ProcInstState"));
		assertEquals("FINISHED", state((String) instance.getAttrValue("ProcInstID")));

		BusinessObjectInterface started = orderData("OrderEntry", "Asynchronous");
		// In asynchronous mode the instance is only started and left RUNNING, and its activity
		// arrives on WF.IN with the instance id as correlation id.
		assertEquals(1, connector.request(started, new ReturnStatusDescriptor()));
		String oid = (String) ((BusinessObjectInterface) started.getAttrValue("Instance")).getAttrValue("ProcInstID");
		assertEquals("RUNNING", state(oid));
		assertTrue(text(take("WF.IN")).contains("<ActImplCorrelID>" + oid + "</ActImplCorrelID>"));

		BusinessObjectInterface unknown = orderData("OrderFlow", "Later");
		status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(unknown, status));
		assertTrue(status.getErrorString().startsWith("Message 23001: ExecutionMode"));
	}

	@Test
	public void aProcessInstanceRunsThroughTheWorkflowApi() throws Exception {
		assertEquals(0, start());
		BusinessObjectInterface bo = new BusinessObject("WorkflowInstance");
		bo.setAttrValue("ProcInstID", "PI1001");
		bo.setVerb("Retrieve");
		// Retrieve returns 1 and fills the object; Suspend, Resume and Terminate return 0 and
		// change the state in the instance file.
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals("RUNNING", bo.getAttrValue("ProcInstState"));
		assertEquals("Order#1001", bo.getAttrValue("ProcInstName"));
		bo.setVerb("Suspend");
		assertEquals(0, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals("SUSPENDED", state("PI1001"));
		bo.setVerb("Resume");
		assertEquals(0, connector.request(bo, new ReturnStatusDescriptor()));
		bo.setVerb("Terminate");
		assertEquals(0, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals("TERMINATED", state("PI1001"));

		// a workflow error: a terminated instance does not resume
		bo.setVerb("Resume");
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(bo, status));
		assertNotNull(status.getErrorString());
		// an instance that does not exist
		bo.setAttrValue("ProcInstID", "PI9");
		bo.setVerb("Retrieve");
		// An unknown instance id gives -7, unlike the -1 of a workflow error.
		assertEquals(-7, connector.request(bo, new ReturnStatusDescriptor()));
	}

	@Test
	public void withoutTheApiAProcessInstanceRequestGoesToTheServerAsXml() throws Exception {
		// With JavaCorbaApi false, instance requests go to the server as XML messages, so the
		// server thread has to run.
		assertEquals(0, start("JavaCorbaApi", "false"));
		startServer();
		BusinessObjectInterface bo = new BusinessObject("WorkflowInstance");
		bo.setAttrValue("ProcInstName", "Order#1001");
		bo.setVerb("Suspend");
		// The object names the instance only by ProcInstName; the reply fills in ProcInstID and
		// the new state.
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals("SUSPENDED", bo.getAttrValue("ProcInstState"));
		assertEquals("PI1001", bo.getAttrValue("ProcInstID"));
		assertEquals("SUSPENDED", state("PI1001"));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		// Suspending an already suspended instance fails, and the server's error text lands in the
		// status.
		assertEquals(-1, connector.request(bo, status));
		assertEquals("Message 70002: Process instance PI1001 is SUSPENDED: cannot suspend.", status.getErrorString());
	}

	@Test
	public void anActivityWithInvalidContentIsAnsweredWithAnErrorReply() throws Exception {
		assertEquals(0, start());
		// The asserts expect verb=Ship to be rejected: the message goes to WF.ERROR and the
		// waiting activity gets an error reply.
		put("WF.IN", invoke("11", "verb=Ship", "Yes"), "WF.REPLY");
		assertEquals(0, connector.poll());
		assertTrue(connector.getDelivered().isEmpty());
		assertTrue(text(take("WF.ERROR")).contains("<OrderId>11</OrderId>"));
		MQMessage reply = take("WF.REPLY");
		assertNotNull("No reply to the waiting activity", reply);
		String text = text(reply);
		assertTrue(text, text.contains("<ActImplCorrelID>PI1002</ActImplCorrelID><Exception><RC>1110</RC>"));
	}
}

/*
 * Runs the MQ connector end to end against an in-JVM ActiveMQ broker reached over the vm
 * transport, putting messages with plain JMS and reading back what the connector writes. Each test
 * calls start, which brings the connector up before opening the JMS session, then drives it
 * through poll or request and checks the archive, report, error, out and reply queues. The after
 * hook stops both sides, and the class hook sets the folder system properties once for every test.
 */
package com.valredor.connectors.WebSphereMQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import java.nio.file.Files;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MQ connector on config/MQ, its queue manager QM1 kept in a new folder; plain JMS puts and
 * reads the messages on the same broker. The collaboration CustomerSync is the AS/400 connector.
 */
public class MQConnectorTest {

	/**
	 * Null until start runs, so the after hook can skip it.
	 */
	private AppEndConfig connector;
	private Connection jms;
	private Session session;

	@BeforeClass
	public static void folders() throws Exception {
		// A fresh temporary folder per run keeps queue manager state from one run out of the next.
		System.setProperty("mq.dir", Files.createTempDirectory("mq").toString());
		System.setProperty("as400.systems", "config/AS400");
	}

	@After
	public void stop() throws Exception {
		// A test may fail before start assigns these, or clear connector after stopping it itself,
		// so both are checked for null.
		if (connector != null) {
			connector.stop();
		}
		if (jms != null) {
			jms.close();
		}
	}

	private void start() throws Exception {
		connector = new AppEndConfig(TestConfigs.copy("config/MQ/MQConnector.cfg"));
		assertEquals(0, connector.start());
		// With create=false the vm transport attaches to an existing broker named QM1 instead of
		// making an empty one, so this has to follow connector.start.
		jms = new ActiveMQConnectionFactory("vm://QM1?create=false").createConnection();
		jms.start();
		session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	private void put(String queue, String body, String format, String replyTo) throws Exception {
		TextMessage m = session.createTextMessage(body);
		m.setStringProperty("JMS_IBM_Format", format);
		// The reply queue and the two report properties go together; the plain event put carries
		// neither.
		if (replyTo != null) {
			m.setJMSReplyTo(session.createQueue(replyTo));
			m.setIntProperty("JMS_IBM_Report_PAN", 1);
			m.setIntProperty("JMS_IBM_Report_NAN", 2);
		}
		session.createProducer(session.createQueue(queue)).send(m);
	}

	private Message take(String queue) throws Exception {
		MessageConsumer c = session.createConsumer(session.createQueue(queue));
		// Returns null if nothing arrives within two seconds.
		Message m = c.receive(2000);
		// Closing the consumer after one receive keeps it from holding messages meant for a later
		// take on the same queue.
		c.close();
		return m;
	}

	@Test
	public void pollDeliversEventsAndRunsSynchronousRequestsWithAReport() throws Exception {
		start();
		put("MQ.IN", "<MQ_Customer verb=\"Create\"><CustomerId>M5</CustomerId></MQ_Customer>", "Customer", null);
		String sync = "<AS400_Customer verb=\"Create\"><CustId>M200</CustId><Name>Sync</Name></AS400_Customer>";
		put("MQ.IN", sync, "AS400Customer", "MQ.REPORT");
		// Identical to the request above, so its CustId M200 is already taken and this one is
		// expected to fail.
		put("MQ.IN", sync, "AS400Customer", "MQ.REPORT");
		// Three polls, one per message put, each expected to return 0.
		for (int i = 0; i < 3; i++) {
			assertEquals(0, connector.poll());
		}
		assertEquals("M5", connector.getDelivered().get(0).getAttrValue("CustomerId"));
		assertTrue(((TextMessage) take("MQ.ARCHIVE")).getText().contains("M5"));
		// Reports come in order: the first, for the successful request, carries feedback 275 and
		// the object; the second carries 276 and the failure text, and that request lands on the
		// error queue.
		Message pan = take("MQ.REPORT");
		assertEquals(275, pan.getIntProperty("JMS_IBM_Feedback"));
		assertTrue(((TextMessage) pan).getText().contains("<CustId>M200</CustId>"));
		Message nan = take("MQ.REPORT");
		assertEquals(276, nan.getIntProperty("JMS_IBM_Feedback"));
		assertTrue(((TextMessage) nan).getText().contains("Duplicate key M200"));
		assertTrue(((TextMessage) take("MQ.ERROR")).getText().contains("M200"));
	}

	@Test
	public void aRequestThatThrowsFailsAndTheConnectorStillTerminates() throws Exception {
		start();
		// Only the verb and CustId are set; the resulting NullPointerException is expected in the
		// status, not thrown.
		BusinessObjectInterface bo = new BusinessObject("AS400_Customer");
		bo.setVerb("Create");
		bo.setAttrValue("CustId", "S300");
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(bo, status));
		assertTrue(status.getErrorString(), status.getErrorString().startsWith("java.lang.NullPointerException"));
		// Stopping must still return 0; connector is then cleared so the after hook does not stop
		// it twice.
		assertEquals(0, connector.stop());
		connector = null;
	}

	@Test
	public void requestMapsTheFeedbackCodeOfTheReply() throws Exception {
		start();
		// Queued before the request so it is waiting; its correlation id equals the CustomerId the
		// request carries.
		TextMessage reply = session.createTextMessage("<MQ_Customer verb=\"Create\"><CustomerId>M1</CustomerId><Status>NEW</Status></MQ_Customer>");
		reply.setJMSCorrelationID("M1");
		reply.setIntProperty("JMS_IBM_Feedback", 65536);
		session.createProducer(session.createQueue("MQ.REPLY")).send(reply);
		BusinessObjectInterface bo = new BusinessObject("MQ_Customer");
		bo.setVerb("Create");
		bo.setAttrValue("CustomerId", "M1");
		// With feedback 65536 the request returns 0 and copies Status from the reply body into the
		// object.
		assertEquals(0, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals("NEW", bo.getAttrValue("Status"));
		assertEquals(1, take("MQ.OUT").getIntProperty("JMS_IBM_Report_PAN"));

		// Second round on the same object: feedback 276 makes the request return -1 and the
		// plain-text body becomes the error string.
		reply = session.createTextMessage("no such customer");
		reply.setJMSCorrelationID("M2");
		reply.setIntProperty("JMS_IBM_Feedback", 276);
		session.createProducer(session.createQueue("MQ.REPLY")).send(reply);
		bo.setAttrValue("CustomerId", "M2");
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(bo, status));
		assertEquals("no such customer", status.getErrorString());
	}
}

/*
 * Tests the JMS connector end to end against an embedded ActiveMQ broker. The connector is built
 * from config/JMS with the broker URL and poll frequency put in front of any extra key/value
 * pairs. The connector's start creates the broker, and the test's own JMS connection then attaches
 * to that same broker to put messages on queues and read them back. Polling tests feed JMS.IN and
 * check where each message ends up. Request tests answer on JMS.OUT from a responder thread, using
 * the correlation ID and reply-to. The failing-init test uses a second broker name so it shares
 * nothing with the others.
 */
package com.valredor.connectors.JMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;


import java.io.File;
import java.nio.file.Files;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerRegistry;
import org.junit.After;
import org.junit.Test;

/** The JMS connector on config/JMS, with its broker in memory; plain JMS puts and reads the messages. */
public class JMSConnectorTest {

	private AppEndConfig connector;
	private Connection jms;
	private Session session;

	@After
	public void stop() throws Exception {
		if (connector != null) {
			// The connector is stopped before the test's connection is closed;
			// initFailingOnTheArchivalFactoryClosesTheConnection never assigns this field, so
			// nothing is stopped for it.
			connector.stop();
		}
		if (jms != null) {
			jms.close();
		}
	}

	private void start(String pollFrequency, String... keyValues) throws Exception {
		// The fixed settings fill slots 0 to 3 and the caller's pairs follow from slot 4, e.g.
		// start("10", "Definitions", path) gives a 6-element array.
		String[] all = new String[keyValues.length + 4];
		System.arraycopy(new String[] {"CTX_ProviderURL", "vm://jmstest?broker.persistent=false&broker.useJmx=false&jms.prefetchPolicy.all=0",
				"PollFrequency", pollFrequency}, 0, all, 0, 4);
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		connector = new AppEndConfig(TestConfigs.copy("config/JMS/JMSConnector.cfg", all));
		// The connector must start first: the test's URL below uses create=false, which attaches
		// to the existing jmstest broker and will not make one.
		assertEquals(0, connector.start());
		jms = new ActiveMQConnectionFactory("vm://jmstest?create=false").createConnection();
		jms.start();
		session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	/**
	 * The JMS type carries the object type the connector subscribes by, such as Customer or Order;
	 * each call makes a new producer.
	 */
	private void put(String queue, String type, String body) throws Exception {
		TextMessage m = session.createTextMessage(body);
		m.setJMSType(type);
		session.createProducer(session.createQueue(queue)).send(m);
	}

	private String take(String queue) throws Exception {
		MessageConsumer c = session.createConsumer(session.createQueue(queue));
		// Waits up to 2 seconds, so a queue that should be empty still costs that long; the cast
		// below throws on a non-text message.
		Message m = c.receive(2000);
		c.close();
		return m == null ? null : ((TextMessage) m).getText();
	}

	@Test
	public void pollDeliversSubscribedObjectsAndMovesEachMessageByItsOutcome() throws Exception {
		start("10");
		put("JMS.IN", "Customer", "<JMS_Customer verb=\"Create\"><CustomerId>C7</CustomerId></JMS_Customer>");
		put("JMS.IN", "Order", "<JMS_Order verb=\"Create\"><OrderId>O1</OrderId></JMS_Order>");
		put("JMS.IN", "Customer", "not xml");
		// The three messages are polled three times, and each poll returns 0 even when its message
		// fails to parse.
		for (int i = 0; i < 3; i++) {
			assertEquals(0, connector.poll());
		}
		// Of the three messages only the Customer is delivered; the Order goes to the unsubscribed
		// queue and the unparseable body to the error queue unchanged.
		assertEquals(1, connector.getDelivered().size());
		assertEquals("C7", connector.getDelivered().get(0).getAttrValue("CustomerId"));
		assertTrue(take("JMS.ARCHIVE").contains("C7"));
		assertTrue(take("JMS.UNSUBSCRIBED").contains("O1"));
		assertEquals("not xml", take("JMS.ERROR"));
	}

	/**
	 * A bytes message is decoded whole: a UTF-8 character across its 1024th byte stays one character.
	 * An object message keeps its object when it is read, so its copy on the error queue has it too.
	 */
	@Test
	public void pollReadsBytesAndObjectBodiesWhole() throws Exception {
		start("10");
		// The padding sits inside an XML comment, so the spaces never reach an attribute value.
		String head = "<JMS_Customer verb=\"Create\"><CustomerId>C9</CustomerId><!--";
		String tail = "--><Name>Zo";
		StringBuilder pad = new StringBuilder();
		while ((head + pad + tail).length() < 1023) {
			pad.append(' ');
		}
		BytesMessage m = session.createBytesMessage();
		m.writeBytes((head + pad + tail + "\u00eb</Name></JMS_Customer>").getBytes("UTF-8"));
		m.setJMSType("Customer");
		session.createProducer(session.createQueue("JMS.IN")).send(m);
		assertEquals(0, connector.poll());
		assertEquals("Zo\u00eb", connector.getDelivered().get(0).getAttrValue("Name"));

		ObjectMessage o = session.createObjectMessage("not xml");
		o.setJMSType("Customer");
		session.createProducer(session.createQueue("JMS.IN")).send(o);
		assertEquals(0, connector.poll());
		MessageConsumer error = session.createConsumer(session.createQueue("JMS.ERROR"));
		assertEquals("not xml", ((ObjectMessage) error.receive(2000)).getObject());
	}

	/** An object body is read as the data handler takes it, a String; an object of another class goes to the error queue. */
	@Test
	public void pollReadsObjectBodiesOnlyAsText() throws Exception {
		File definitions = File.createTempFile("definitions", ".txt");
		definitions.deleteOnExit();
		// Adds DataEncoding=Object to the Customer input definition in a temporary copy of
		// definitions.txt, which is then passed in under the Definitions key.
		Files.write(definitions.toPath(), new String(Files.readAllBytes(new File("config/JMS/definitions.txt").toPath()), "UTF-8")
				.replace("InputFormat=Customer;", "InputFormat=Customer;DataEncoding=Object;").getBytes("UTF-8"));
		start("10", "Definitions", definitions.getPath());
		String xml = "<JMS_Customer verb=\"Create\"><CustomerId>C5</CustomerId></JMS_Customer>";
		// The String body is parsed and delivered; the StringBuilder body is not read as text, so
		// only one object is delivered and the other arrives on the error queue as the same class.
		for (java.io.Serializable body : new java.io.Serializable[] {xml, new StringBuilder(xml)}) {
			ObjectMessage o = session.createObjectMessage(body);
			o.setJMSType("Customer");
			session.createProducer(session.createQueue("JMS.IN")).send(o);
			assertEquals(0, connector.poll());
		}
		assertEquals(1, connector.getDelivered().size());
		assertEquals("C5", connector.getDelivered().get(0).getAttrValue("CustomerId"));
		MessageConsumer error = session.createConsumer(session.createQueue("JMS.ERROR"));
		assertTrue(((ObjectMessage) error.receive(2000)).getObject() instanceof StringBuilder);
	}

	/** Polling is off: the agent still serves requests. */
	@Test
	public void requestFillsTheObjectFromTheReplyOrSendsOnlyWithoutTimeout() throws Exception {
		start("no");
		final MessageConsumer out = session.createConsumer(session.createQueue("JMS.OUT"));
		// Stands in for the application: it takes the request, adds a Status element before Name,
		// and replies to the request's reply-to destination with the request's message ID as the
		// correlation ID and WBI_Result=SUCCESS.
		Thread responder = new Thread() {
			public void run() {
				try {
					Message request = out.receive(5000);
					TextMessage reply = session.createTextMessage(((TextMessage) request).getText().replace("<Name>", "<Status>ACTIVE</Status><Name>"));
					reply.setJMSCorrelationID(request.getJMSMessageID());
					reply.setStringProperty("WBI_Result", "SUCCESS");
					session.createProducer(request.getJMSReplyTo()).send(reply);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		responder.start();
		BusinessObjectInterface bo = new BusinessObject("JMS_Customer");
		bo.setVerb("Create");
		bo.setAttrValue("CustomerId", "C8");
		bo.setAttrValue("Name", "Cy");
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(0, connector.request(bo, status));
		// Status was never set on the object and comes only from the reply body.
		assertEquals("ACTIVE", bo.getAttrValue("Status"));
		responder.join();

		// The Update request is sent without a reply destination and returns 0 with no responder
		// running.
		bo.setVerb("Update");
		assertEquals(0, connector.request(bo, new ReturnStatusDescriptor()));
		Message update = out.receive(2000);
		assertNotNull(update);
		assertEquals(null, update.getJMSReplyTo());
	}

	/** The verb's response_selector takes CustomerId; unset, the request fails with message 25008. */
	@Test
	public void requestWithUnsetSelectorAttributeFailsWithConnectorError() throws Exception {
		start("no");
		BusinessObjectInterface bo = new BusinessObject("JMS_Customer");
		bo.setVerb("Retrieve");
		bo.setAttrValue("Name", "Cy");
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		// Returns -2 before anything is sent, because the selector has no CustomerId to build
		// from.
		assertEquals(-2, connector.request(bo, status));
		assertTrue(status.getErrorString(), status.getErrorString().contains("25008"));
	}

	/** A binary error reply without level 5 tracing: its body is the request's error text. */
	@Test
	public void binaryErrorReplyBodyIsTheErrorText() throws Exception {
		File definitions = File.createTempFile("definitions", ".txt");
		definitions.deleteOnExit();
		// Adds DataEncoding=Binary to the definition whose output goes to JMS.OUT with a 5000 ms
		// timeout.
		Files.write(definitions.toPath(), new String(Files.readAllBytes(new File("config/JMS/definitions.txt").toPath()), "UTF-8")
				.replace("OutputDestination=JMS.OUT;ResponseTimeout=5000", "OutputDestination=JMS.OUT;ResponseTimeout=5000;DataEncoding=Binary")
				.getBytes("UTF-8"));
		start("no", "Definitions", definitions.getPath());
		final MessageConsumer out = session.createConsumer(session.createQueue("JMS.OUT"));
		Thread responder = new Thread() {
			public void run() {
				try {
					Message request = out.receive(5000);
					BytesMessage reply = session.createBytesMessage();
					reply.writeBytes("credit limit exceeded".getBytes("UTF-8"));
					reply.setJMSCorrelationID(request.getJMSMessageID());
					// FAIL makes request return -1, and with binary encoding the reply bytes are
					// taken as the error text as they are.
					reply.setStringProperty("WBI_Result", "FAIL");
					session.createProducer(request.getJMSReplyTo()).send(reply);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		responder.start();
		BusinessObjectInterface bo = new BusinessObject("JMS_Customer");
		bo.setVerb("Create");
		bo.setAttrValue("CustomerId", "C6");
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(bo, status));
		responder.join();
		assertEquals("credit limit exceeded", status.getErrorString());
	}

	/** An archival factory that is not there fails init, and the connection already made is closed. */
	@Test
	public void initFailingOnTheArchivalFactoryClosesTheConnection() throws Exception {
		// Uses the broker name jmsarchive, so the jmstest broker of other tests is not involved.
		AppEndConfig failing = new AppEndConfig(TestConfigs.copy("config/JMS/JMSConnector.cfg",
				"CTX_ProviderURL", "vm://jmsarchive?broker.persistent=false&broker.useJmx=false",
				"ArchivalConnectionFactoryName", "NoSuchFactory"));
		assertEquals(-1, failing.start());
		assertNull(BrokerRegistry.getInstance().lookup("jmsarchive"));
	}
}

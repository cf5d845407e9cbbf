/*
 * Runs the i2 connector against a CIS agent on localhost whose agents come from config/i2,
 * checking init, request and poll through the connector and ConnectionManager directly. Each test
 * starts a connector from a copy of the configuration with the given overrides; wrapper builds the
 * request objects with an optional MO_Instance child and an input child. The stateful and
 * allocation tests open connections on their own, through the CIS API or ConnectionManager, to see
 * which connection ids are held or free.
 */
package com.valredor.connectors.i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.i2.cis.api.connector.CISConnection;
import com.i2.cis.api.connector.CISConnectionFactory;
import com.i2.cis.api.delivery.CISPersistentConnection;
import com.i2.cis.api.delivery.CISPersistentConnectionSpec;

import java.io.File;

import javax.resource.ResourceException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The i2 connector run as the launcher runs it, on config/i2 and the stand-in CIS agent of localhost. */
public class i2ConnectorTest {

	/**
	 * Null until start, so the after hook skips stopping it.
	 */
	private AppEndConfig connector;

	@BeforeClass
	public static void agents() {
		System.setProperty("i2.cis.agents", "config/i2");
	}

	@After
	public void stop() {
		if (connector != null) {
			connector.stop();
		}
	}

	private int start(String... keyValues) throws Exception {
		connector = new AppEndConfig(TestConfigs.copy("config/i2/i2Connector.cfg", keyValues));
		return connector.start();
	}

	/**
	 * Names of the input child objects, used by wrapper as both attribute name and type.
	 */
	private static final String LINE = "i2_in_quoteOrder_OrderLine", NOTICE = "i2_in_orderShipped_ShipNotice";

	/**
	 * A wrapper with the request and the connection id given (null: left out) and, unless input is
	 * null, its input child of that name and type with the attribute values given.
	 */
	private BusinessObjectInterface wrapper(String name, String verb, String request, String connectionId, String input,
			String... keyValues) throws Exception {
		BusinessObjectInterface bo = new BusinessObject(name);
		bo.setVerb(verb);
		if (request != null) {
			bo.setAttrValue("Request", request);
		}
		if (connectionId != null) {
			BusinessObjectInterface instance = new BusinessObject("MO_Instance");
			// InstanceId is always PLAN1; an empty connectionId still adds this child, unlike
			// null.
			instance.setAttrValue("InstanceId", "PLAN1");
			instance.setAttrValue("connectionId", connectionId);
			bo.setAttrValue("MO_Instance", instance);
		}
		if (input != null) {
			BusinessObjectInterface child = new BusinessObject(input);
			// keyValues are read as name, value pairs; an odd count throws
			// ArrayIndexOutOfBoundsException on the last name.
			for (int i = 0; i < keyValues.length; i += 2) {
				child.setAttrValue(keyValues[i], keyValues[i + 1]);
			}
			bo.setAttrValue(input, child);
		}
		return bo;
	}

	private BusinessObjectInterface quote(String name, String request, String connectionId) throws Exception {
		// Quantity 4 at UnitPrice 2.5 makes 10, matching the Amount "10.00" the quote tests
		// expect.
		return wrapper(name, "quoteOrder", request, connectionId, LINE, "Item", "A1", "Quantity", "4", "UnitPrice", "2.5");
	}

	private static String child(BusinessObjectInterface bo, String attribute, String name) throws Exception {
		// Throws if the child is missing or the value is not a String.
		return (String) ((BusinessObjectInterface) bo.getAttrValue(attribute)).getAttrValue(name);
	}

	@Test
	public void initFailsCleanlyWithoutACISAgentOnTheHost() throws Exception {
		// An unknown agent host makes init return -1 instead of throwing.
		assertEquals(-1, start("CISAgentHostName", "nohost"));
	}

	@Test
	public void aRequestRunsTheOperationOfItsVerbAndFillsTheOutputFromTheReply() throws Exception {
		assertEquals(0, start());
		BusinessObjectInterface bo = quote("i2_quoteOrder", null, null);
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals("10.00", child(bo, "i2_out_quoteOrder_Quote", "Amount"));
	}

	@Test
	public void eachRequestWithoutItsInputFailsWithItsOwnMessage() throws Exception {
		assertEquals(0, start());
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		// Both calls reuse one status, so the last check sees only the second request's error.
		assertEquals(-1, connector.request(wrapper("i2_quoteOrder", "quoteOrder", null, null, null), status));
		assertTrue(status.getErrorString(), status.getErrorString().contains("91546"));
		assertEquals(-1, connector.request(wrapper("i2_orderShipped", "orderShipped", null, "", null), status));
		assertEquals("Message 91546: i2_orderShipped", status.getErrorString());
	}

	@Test
	public void aPollDeliversEachEventOfTheRegisteredOperationOnceAndAcknowledgesIt() throws Exception {
		assertEquals(0, start());
		// These two requests give the poll its events, SO-1 and SO-2.
		assertEquals(1, connector.request(wrapper("i2_orderShipped", "orderShipped", null, null, NOTICE, "OrderId", "SO-1"), new ReturnStatusDescriptor()));
		assertEquals(1, connector.request(wrapper("i2_orderShipped", "orderShipped", null, null, NOTICE, "OrderId", "SO-2"), new ReturnStatusDescriptor()));
		assertEquals(0, connector.poll());
		assertEquals(2, connector.getDelivered().size());
		BusinessObjectInterface event = connector.getDelivered().get(1);
		assertEquals("i2_orderShipped", event.getName());
		assertEquals("orderShipped", event.getVerb());
		assertEquals("SO-2", child(event, "i2_out_orderShipped_ShipNotice", "OrderId"));
		// The count stays at 2 after a second poll, so no event is delivered again.
		assertEquals(0, connector.poll());
		assertEquals(2, connector.getDelivered().size());
	}

	@Test
	public void pollingStaysOffWhenTheWrapperOfAPollingMetaObjectHasNoOutput() throws Exception {
		// Definitions takes a comma-separated list: types.txt plus a file whose polling wrapper
		// has no output, which makes poll return -1.
		assertEquals(0, start("Definitions", "types.txt," + new File("src/test/resources/com/valredor/connectors/i2/noOutput.txt").getAbsolutePath()));
		assertEquals(-1, connector.poll());
	}

	/** Opens and ends a persistent connection with the id, as another CIS client would. */
	private static void openAnother(String connectionId) throws ResourceException {
		CISPersistentConnectionSpec spec = new CISPersistentConnectionSpec("OrderPort", null, null, "PLAN1");
		spec.setConnectionID(connectionId);
		// The tests read a ResourceException here as the id still being held.
		CISPersistentConnection connection = new CISConnectionFactory("localhost").getConnection(spec);
		connection.close();
		connection.destroy();
	}

	@Test
	public void aStatefulBeginEndPairKeepsOneConnectionOpenInBetween() throws Exception {
		assertEquals(0, start());
		// Begin with an empty connectionId is expected to come back with a non-empty id in
		// MO_Instance.
		BusinessObjectInterface begin = wrapper("i2_quoteSession", "quoteOrder", "Begin", "", null);
		assertEquals(1, connector.request(begin, new ReturnStatusDescriptor()));
		String id = child(begin, "MO_Instance", "connectionId");
		assertTrue(id, id.length() > 0);
		try {
			openAnother(id);
			fail("The session's connection " + id + " is not open");
		} catch (ResourceException expected) {
		}
		BusinessObjectInterface quote = quote("i2_quoteSession", null, id);
		assertEquals(1, connector.request(quote, new ReturnStatusDescriptor()));
		assertEquals("10.00", child(quote, "i2_out_quoteOrder_Quote", "Amount"));
		BusinessObjectInterface end = wrapper("i2_quoteSession", "quoteOrder", "End", id, null);
		assertEquals(1, connector.request(end, new ReturnStatusDescriptor()));
		assertEquals(id, child(end, "MO_Instance", "connectionId"));
		// After End this must succeed, showing the id was released.
		openAnother(id);
	}

	@Test
	public void anAllocationWaitingForAConnectionIdInUseGetsItWhenItIsFreed() throws Exception {
		assertEquals(0, start());
		final ConnectionManager manager = new ConnectionManager("localhost");
		manager.initialize();
		// What agentInit sets when ExecutionTimeout is unset.
		manager.setSameConnectionWaitPeriod(0);
		CISConnection first = manager.getConnection(new ConnectionInfo("cwuser", "secret1", "PLAN1", "same-id"), "OrderPort", false);
		// A one-slot array lets the lambda hand its result back to the test thread.
		final CISConnection[] second = new CISConnection[1];
		Thread waiting = new Thread(() -> {
			try {
				second[0] = manager.getConnection(new ConnectionInfo("cwuser", "secret1", "PLAN1", "same-id"), "OrderPort", false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Daemon so a thread still blocked does not keep the JVM running after the test.
		waiting.setDaemon(true);
		waiting.start();
		// Gives the second allocation time to start waiting before the id is freed.
		Thread.sleep(300);
		manager.requestCloseConnection(first, false);
		// Waits at most five seconds; a still-null slot means the waiter never got the id.
		waiting.join(5000);
		assertNotNull("Still waiting for the connection id", second[0]);
		manager.requestCloseConnection(second[0], false);
	}

	@Test
	public void aNonNumericExecutionTimeoutFailsTheVerb() throws Exception {
		// The non-numeric value does not fail init; the verb fails with message 91542 instead.
		assertEquals(0, start("ExecutionTimeout", "soon"));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(quote("i2_quoteOrder", null, null), status));
		assertTrue(status.getErrorString(), status.getErrorString().contains("91542"));
	}

	@Test
	public void aSharedRequestWaitingForAnIdInUseLetsItsHolderCloseIt() throws Exception {
		assertEquals(0, start());
		final ConnectionManager manager = new ConnectionManager("localhost");
		manager.initialize();
		manager.setSameConnectionWaitPeriod(0);
		final CISConnection first = manager.getConnection(new ConnectionInfo("cwuser", "secret1", "PLAN1", "held-id"), "OrderPort", false);
		final CISConnection[] second = new CISConnection[1];
		Thread waiting = new Thread(() -> {
			try {
				// This waiting request passes true where the first allocation passed false.
				second[0] = manager.getConnection(new ConnectionInfo("cwuser", "secret1", "PLAN1", "held-id"), "OrderPort", true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waiting.setDaemon(true);
		waiting.start();
		Thread.sleep(300);
		// The close runs on its own thread too, so the test can still report if it blocks behind
		// the waiting request.
		Thread closing = new Thread(() -> {
			try {
				manager.requestCloseConnection(first, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		closing.setDaemon(true);
		closing.start();
		closing.join(5000);
		// Both joins are bounded; if the two block each other the slot stays null and the
		// assertion fails.
		waiting.join(5000);
		assertNotNull("The shared request and the close block each other", second[0]);
		manager.requestCloseConnection(second[0], true);
	}
}

package com.valredor.connectors.MetaSolv;

import static com.valredor.connectors.MetaSolv.MetaSolvSetup.ior;
import static com.valredor.connectors.MetaSolv.MetaSolvSetup.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;

import CxCommon.BusinessObject;
import CxCommon.BusObjSpec;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIEvent;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDILSR.WDIManager;
import MetaSolv.CORBA.WDILSR.WDIManagerPOA;
import MetaSolv.CORBA.WDILSR.WDIRootHelper;
import MetaSolv.CORBA.WDILSR.WDIRootPOA;

import com.valredor.connectors.MetaSolv.CwLSRGatewayServer.WDIGatewaySignalImpl;
import com.valredor.connectors.MetaSolv.Log.ObjectInspector;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POAHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The MetaSolv connector as the launcher runs it, on config/MetaSolv, the solution server stand-in and an H2 event table. */
public class MetaSolvConnectorTest {

	/**
	 * Stopped after each test with a required result of 0; tests whose start is meant to fail set
	 * it back to null.
	 */
	private AppEndConfig connector;

	@Before
	public void system() throws Exception {
		MetaSolvSetup.start();
	}

	@After
	public void stop() throws Exception {
		if (connector != null) {
			assertEquals(0, connector.stop());
		}
	}

	/**
	 * Returns start's code rather than asserting it, so initFailsCleanlyOnABadPassword can expect
	 * -1.
	 */
	private int start(String... keyValues) throws Exception {
		connector = MetaSolvSetup.connector(keyValues);
		return connector.start();
	}

	private BusinessObject request(String text, int expected, String error) throws Exception {
		BusinessObject bo = BusinessObject.read(new BufferedReader(new StringReader(text)));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(status.getErrorString(), expected, connector.request(bo, status));
		// String.valueOf turns a null error string into "null", and an expected error of ""
		// matches any text, so successful calls pass "".
		assertTrue(status.getErrorString(), String.valueOf(status.getErrorString()).contains(error));
		return bo;
	}

	/**
	 * Successful requests return 1 here; the server fills custAcctID in the object, and that value
	 * is returned.
	 */
	private String create(String name) throws Exception {
		return (String) request("MetaSolv_PSRCustomer.Create {\n custName = " + name + "\n contactPhone = 555-0100\n}\n", 1, "")
				.getAttrValue("custAcctID");
	}

	/** A MetaSolv structure with a sequence of ints, and a list node that can point back. */
	public static class Numbers {
		public Integer[] ids;
		public Numbers next;
	}

	@Test
	public void aSequenceOfIntsBecomesAnArrayOfItsValues() throws Exception {
		// MetaSolv_Ids has an attribute ids of cardinality n whose child MetaSolv_Id holds one
		// String id.
		BusObjSpec.read(new BufferedReader(new StringReader("[BusinessObjectDefinition]\nName = MetaSolv_Id\n[Attribute]\nName = id\n"
				+ "Type = String\nAppSpecificInfo = 0:id\n[End]\n[End]\n[BusinessObjectDefinition]\nName = MetaSolv_Ids\n[Attribute]\n"
				+ "Name = ids\nType = MetaSolv_Id\nCardinality = n\nAppSpecificInfo = 0:ids\n[End]\n[End]\n")));
		Numbers numbers = new Numbers();
		new ObjConverter().populateMetaSolvObj(BusinessObject.read(new BufferedReader(new StringReader(
				"MetaSolv_Ids {\n ids = MetaSolv_Id {\n  id = 7\n }\n ids = MetaSolv_Id {\n  id = 8\n }\n}\n"))), numbers);
		// The child values "7" and "8" become the Integer array {7, 8} in the order the children
		// were read.
		assertEquals("[7, 8]", java.util.Arrays.toString(numbers.ids));
	}

	@Test
	public void anObjectPointingBackIsDumpedOnce() {
		Numbers numbers = new Numbers();
		numbers.next = new Numbers();
		// numbers and numbers.next point at each other, so the dump must detect the repeat to end.
		numbers.next.next = numbers;
		String dump = ObjectInspector.dumpObject(numbers);
		assertTrue(dump, dump.contains(" next Object Dump :: ") && dump.contains("Already dumped above"));
	}

	@Test
	public void initFailsCleanlyOnABadPassword() throws Exception {
		// a module not connected yet, whichever test ran first
		assertEquals(-1, start("MSLVPassword", "wrong", "Module-BAD-IOR", ior("psr.ior"), "Module-BAD-Root", "MetaSolv.CORBA.WDIPSR.WDIRoot",
				"Module-BAD-Manager", "MetaSolv.CORBA.WDIPSR.WDIManager", "Module-BAD-StartMeth", "startPSRSession"));
		// Start failed, so @After must not call stop and require 0.
		connector = null;
	}

	@Test
	public void createUpdateAndRetrieveCallTheSessionAndCopyTheAnswerBack() throws Exception {
		assertEquals(0, start());
		String id = create("Ann");
		assertEquals("Ann", MetaSolvSetup.server.customer(Integer.parseInt(id)).custName);
		BusinessObject bo = request("MetaSolv_PSRCustomer.Update {\n custAcctID = " + id + "\n custName = Bea\n}\n", 1, "");
		assertEquals("Bea", MetaSolvSetup.server.customer(Integer.parseInt(id)).custName);
		assertEquals("Bea", bo.getAttrValue("custName"));
		bo = request("MetaSolv_PSRCustomer.Retrieve {\n custAcctID = " + id + "\n}\n", 1, "");
		assertEquals("Bea", bo.getAttrValue("custName"));
		// An unknown account returns -1 with the server's message in the error string.
		request("MetaSolv_PSRCustomer.Retrieve {\n custAcctID = 99\n}\n", -1, "No customer account 99");
	}

	@Test
	public void pollDeliversSubscribedEventsArchivesEachAndRetakesUnfinishedOnes() throws Exception {
		start();
		String id = create("Cy");
		connector.stop();
		// Inserted after stop with the connector down: one Update left at status 3 and two rows at
		// status 0, one for account 99 and one Delete for the created customer.
		MetaSolvSetup.db.createStatement().execute("INSERT INTO xworlds_events (event_id, object_key, object_name, object_verb, event_status) VALUES"
				+ " (1797473294106, '" + id + ";0;0', 'MetaSolv_PSRCustomer', 'Update', 3), (1797473294107, '99', 'MetaSolv_PSRCustomer', 'Create', 0),"
				+ " (1797473294108, '" + id + "', 'MetaSolv_PSRCustomer', 'Delete', 0)");
		// the event left in progress by the last run is ready again
		assertEquals(0, start());
		// Over the two polls only the Update is delivered: account 99 is archived with -1, the
		// Delete with 2, and xworlds_events ends empty.
		assertEquals(-1, connector.poll());
		assertEquals(0, connector.poll());
		assertEquals(1, connector.getDelivered().size());
		BusinessObjectInterface bo = connector.getDelivered().get(0);
		// The first 14 characters are the 13-digit event id and the underscore after it.
		assertEquals("Update|Cy|1797473294106_", bo.getVerb() + "|" + bo.getAttrValue("custName") + "|"
				+ ((String) bo.getAttrValue("ObjectEventId")).substring(0, 14));
		assertEquals("1797473294106|1;1797473294107|-1;1797473294108|2;",
				rows("select event_id, event_status from xworlds_archive_events order by event_id"));
		assertEquals("", rows("select * from xworlds_events"));
	}

	@Test
	public void aChangeIsSignalledOnceTheGatewayHasCompletedTheOneBefore() throws Exception {
		// eventOccurred is called on ORB dispatch threads while the test thread reads the list.
		List<String> signalled = new CopyOnWriteArrayList<String>();
		ORB orb = ORB.init(new String[0], null);
		// A POA manager starts in the holding state; without activation, calls to the servants
		// created below would never be dispatched.
		POAHelper.narrow(orb.resolve_initial_references("RootPOA")).the_POAManager().activate();
		// an LSR gateway that notes the state of the account's Create at each event and, as 026's
		// does, reports the event completed later, on a thread of its own
		WDISignal signal = new WDIGatewaySignalImpl() {
			public void eventOccurred(WDIEvent e) {
				// Records the state of the account's Create event at the moment each event
				// arrives.
				signalled.add(e.eventName + " after " + MetaSolvSetup.server.eventState("Customer_Create", e.documentNumber));
				new Thread(() -> {
					try {
						Thread.sleep(500);
						String lsr = new String(Files.readAllBytes(Paths.get(ior("lsr.ior")))).trim();
						ConnectReq r = new ConnectReq();
						// Connects to the server at lsr.ior with empty credentials and reports the
						// event completed through a new signal.
						r.userName = r.passWord = "";
						WDIRootHelper.narrow(orb.string_to_object(lsr)).connect(r).startSignal().eventCompleted2(e);
					} catch (Exception x) {
						throw new IllegalStateException(x);
					}
				}).start();
			}
		}._this(orb);
		WDIManager manager = new WDIManagerPOA() {
			public WDISignal startSignal() { return signal; }
			public void destroySignal(WDISignal h) {}
			public WDITransaction startTransaction() { return null; }
			public void destroyTransaction(WDITransaction h) {}
		}._this(orb);
		// The gateway root is published in the lsrgateway.ior file; the finally block deletes it
		// so it does not outlast this test.
		Files.write(Paths.get(ior("lsrgateway.ior")), orb.object_to_string(new WDIRootPOA() {
			public WDIManager connect(ConnectReq r) { return manager; }
			public void disconnect(WDIManager h) {}
		}._this(orb)).getBytes());
		try {
			assertEquals(0, start());
			String id = create("Eve");
			request("MetaSolv_PSRCustomer.Update {\n custAcctID = " + id + "\n custName = Fay\n}\n", 1, "");
			// Waits up to 100 times 100 ms, 10 seconds, for the Update event to be completed.
			for (int i = 0; i < 100 && !"completed".equals(MetaSolvSetup.server.eventState("Customer_Update", Integer.parseInt(id))); i++) {
				Thread.sleep(100);
			}
			// The Create event had no state yet when it was signalled, and the Update was
			// signalled only after the Create had been completed on the delayed thread.
			assertEquals("[Customer_Create after null, Customer_Update after completed]", signalled.toString());
		} finally {
			new File(ior("lsrgateway.ior")).delete();
		}
	}
}

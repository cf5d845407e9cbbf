package com.valredor.connectors.MetaSolv;

import static com.valredor.connectors.MetaSolv.MetaSolvSetup.ior;
import static com.valredor.connectors.MetaSolv.MetaSolvSetup.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Before;
import org.junit.Test;

/**
 * The gateway servers run from their main: the solution server stand-in signals a change, the
 * gateway writes the event with the business object name from GatewayEvents.ini, and the connector
 * delivers it.
 */
public class GatewayServersTest {

	private static final String[] ARGS = {"-ucwuser", "-psecret1", "-n" + MetaSolvSetup.DB, "-iconfig/MetaSolv/GatewayEvents.ini",
			"-dorg.h2.Driver", "-txworlds_events"};

	@Before
	public void system() throws Exception {
		MetaSolvSetup.start();
	}

	/** Runs the gateway's main with the table argument left out, then with all arguments; gives what the first run printed. */
	private String startGateway(String gatewayIor, String tmsIor, java.util.function.Consumer<String[]> main) {
		System.setProperty("GatewayIorFile", ior(gatewayIor));
		System.setProperty("TmsIorFile", ior(tmsIor));
		System.setProperty("EUBIorFile", ior("eub.ior"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			main.accept(java.util.Arrays.copyOf(ARGS, ARGS.length - 1));
		} finally {
			System.setOut(stdout);
		}
		main.accept(ARGS);
		return out.toString();
	}

	/** Creates a customer through the connector and polls once its event is written and the gateway has signalled completion. */
	private String createAndPoll(String gatewayIor) throws Exception {
		AppEndConfig connector = MetaSolvSetup.connector();
		try {
			assertEquals(0, connector.start());
			BusinessObject bo = BusinessObject.read(new BufferedReader(new StringReader("MetaSolv_PSRCustomer.Create {\n custName = Dee\n}\n")));
			assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
			int id = Integer.parseInt((String) bo.getAttrValue("custAcctID"));
			for (int i = 0; i < 200 && !"completed".equals(MetaSolvSetup.server.eventState("Customer_Create", id)); i++) {
				Thread.sleep(100);
			}
			assertEquals("completed", MetaSolvSetup.server.eventState("Customer_Create", id));
			assertEquals(0, connector.poll());
			assertEquals(1, connector.getDelivered().size());
			BusinessObjectInterface delivered = connector.getDelivered().get(0);
			assertEquals("Create|Dee", delivered.getVerb() + "|" + delivered.getAttrValue("custName"));
			assertEquals("1;", rows("select count(*) from xworlds_archive_events where event_status = 1 and event_id > 2147483647"));
			return rows("select object_key, object_name from xworlds_archive_events").replace(String.valueOf(id), "ID");
		} finally {
			connector.stop();
			new File(ior(gatewayIor)).delete();
		}
	}

	@Test
	public void lsrGatewayWritesTheEventWithTheDocumentTaskAndItemAsKey() throws Exception {
		String out = startGateway("lsrgateway.ior", "lsr.ior",
				com.valredor.connectors.MetaSolv.CwLSRGatewayServer.CwGatewayServer::main);
		assertTrue(out, out.contains("Please specify parameters for connecting to database"));
		assertEquals("ID;0;0|MetaSolv_PSRCustomer;", createAndPoll("lsrgateway.ior"));
	}

	@Test
	public void billingGatewayKeysACustomerEventByTheAccountTheServerExports() throws Exception {
		String out = startGateway("billinggateway.ior", "psr.ior",
				com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer.CwGatewayServer::main);
		assertTrue(out, out.contains("Please specify parameters for connecting to database"));
		assertEquals("ID|MetaSolv_PSRCustomer;", createAndPoll("billinggateway.ior"));
	}

	/** Asks the billing gateway's manager for a WDISignal2, on the gateway's ORB or, before the gateway ran, on one of its own that is dropped again. */
	@Test
	public void billingGatewayStartsASecondSignal() throws Exception {
		boolean own = com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer.CwGatewayServer.getORB() == null;
		if (own) {
			com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer.Utils.initORB(org.omg.CORBA.ORB.init(new String[0], null));
		}
		try {
			assertTrue(new com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer.WDIGatewayManagerImpl().startSignal2()
					instanceof MetaSolv.CORBA.WDI.WDISignal2);
		} finally {
			if (own) {
				// the gateway's main resolves its root POA on its own ORB
				java.lang.reflect.Field rootPOA = com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer.Utils.class.getDeclaredField("rootPOA");
				rootPOA.setAccessible(true);
				rootPOA.set(null, null);
			}
		}
	}
}

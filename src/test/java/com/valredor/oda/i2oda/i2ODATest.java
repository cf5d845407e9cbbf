/*
 * Runs the i2 ODA through TestOdaRuns as the design tool would, with schemas and the definitions
 * file written to a JUnit temporary folder. Each test resets the agents' shared analyzer first, so
 * a failed or earlier connect does not carry over to the next run. run puts the schema folder in
 * front of the caller's settings and records the runner's exit code. One test then starts the i2
 * connector with the generated definitions and sends a request through it.
 */
package com.valredor.oda.i2oda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valredor.ODK.TestOdaRuns;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The i2 ODA run as the design tool runs it (OdaRunner), on config/i2ODA and the stand-in CIS agent of localhost. */
public class i2ODATest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final TestOdaRuns oda = new TestOdaRuns();
	private int exitCode;

	@BeforeClass
	public static void agents() {
		// Set once for the class, before any run, so every run finds the CIS agent settings in
		// config/i2.
		System.setProperty("i2.cis.agents", "config/i2");
	}

	/** Each run starts as a new design tool does: the agents' shared analyzer is made anew. */
	@Before
	public void newAnalyzer() {
		// The analyzer is a static field shared across runs, so without this reset one test's
		// connection state would reach the next.
		i2ODA.analyzer = null;
	}

	/** Runs the runner on config/i2ODA/i2ODA.properties with the settings changed, schemas and definitions to tmp; returns stdout. */
	private String run(String... keyValues) throws Exception {
		// Settings come in key/value pairs, with the schema folder always placed first, ahead of
		// the caller's pairs.
		String[] settings = new String[keyValues.length + 2];
		settings[0] = "agent.SchemaFileLocation";
		settings[1] = tmp.getRoot().getPath();
		System.arraycopy(keyValues, 0, settings, 2, keyValues.length);
		String out = oda.run("config/i2ODA/i2ODA.properties", new File(tmp.getRoot(), "defs.txt"), settings);
		// Kept so the tests can check the exit code after run returns the printed output.
		exitCode = oda.exitCode;
		return out;
	}

	@Test
	public void noCISAgentOnTheHostFailsCleanly() throws Exception {
		run("agent.CISHostName", "nohost");
		assertEquals(1, exitCode);
	}

	@Test
	public void aFailedConnectIsTriedAgainOnTheNextBrowse() throws Exception {
		// The first run fails to connect; the second run on the default host must connect again
		// and succeed with exit code 0.
		run("agent.CISHostName", "nohost");
		assertEquals(1, exitCode);
		String out = run("generate", "");
		assertEquals(0, exitCode);
		assertTrue(out, out.contains("Tree nodes of Metadata:\n  OrderPort (Port) [expandable]\n"));
	}

	@Test
	public void treeListsPortsThenOperationsThenTheirInputAndOutputTypes() throws Exception {
		String out = run("generate", "");
		assertEquals(0, exitCode);
		assertTrue(out, out.contains("Tree nodes of Metadata:\n  OrderPort (Port) [expandable]\n"));
		assertTrue(out, out.contains("Tree nodes of Metadata:OrderPort:\n  quoteOrder (Operation) [expandable]\n  orderShipped (Operation) [expandable]\n"));
		assertTrue(out, out.contains("Tree nodes of Metadata:OrderPort:quoteOrder:\n  OrderLine (Input Type) [generable]\n  Quote (Output Type) [generable]\n"));
	}

	@Test
	public void generatedDefinitionsAndSchemasServeTheConnectorInTheLauncher() throws Exception {
		run();
		assertEquals(0, exitCode);
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "i2_in_quoteOrder_OrderLine.xsd").toPath()))
				.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xsd:schema"));
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "i2_out_quoteOrder_Quote.xsd").toPath()))
				.endsWith("</xsd:schema>"));
		// The connector reads types.txt together with the definitions file that the run just
		// generated.
		AppEndConfig connector = new AppEndConfig(TestConfigs.copy("config/i2/i2Connector.cfg",
				"Definitions", "types.txt," + new File(tmp.getRoot(), "defs.txt").getAbsolutePath()));
		assertEquals(0, connector.start());
		assertEquals("Port=OrderPort", BusObjSpec.get("i2_quoteOrder").getAppText());
		assertTrue(BusObjSpec.get("i2_orderShipped").isVerbSupported("orderShipped"));
		BusinessObjectInterface line = new BusinessObject("i2_in_quoteOrder_OrderLine");
		line.setAttrValue("Item", "C3");
		line.setAttrValue("Quantity", "2");
		line.setAttrValue("UnitPrice", "1.25");
		BusinessObjectInterface bo = new BusinessObject("i2_quoteOrder");
		bo.setVerb("quoteOrder");
		bo.setAttrValue("i2_in_quoteOrder_OrderLine", line);
		// 2 × 1.25 gives the expected Amount of 2.50 in the output child object.
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals("2.50", ((BusinessObjectInterface) bo.getAttrValue("i2_out_quoteOrder_Quote")).getAttrValue("Amount"));
		connector.stop();
	}
}

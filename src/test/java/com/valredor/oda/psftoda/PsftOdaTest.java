/*
 * Drives the PeopleSoft ODA through TestOdaRuns with the PsftOda settings, checks its tree of
 * component interfaces and their collections, then runs the PeopleSoft connector on the
 * definitions it writes. The psft.appservers property is set once before any test and points both
 * the ODA and the connector at config/PeopleSoft. Each run writes defs.txt in the per-test
 * temporary folder and records the exit code that the tests assert.
 */
package com.valredor.oda.psftoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valredor.ODK.TestOdaRuns;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObject;
import CxCommon.CxObjectContainerInterface;
import CxCommon.ReturnStatusDescriptor;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The PeopleSoft ODA run as the design tool runs it (OdaRunner), on config/PeopleSoftODA and the stand-in application server of localhost. */
public class PsftOdaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final TestOdaRuns oda = new TestOdaRuns();
	private int exitCode;

	@BeforeClass
	public static void servers() {
		// Set in a static hook so it is in place before the first run; nothing clears it, so later
		// tests in the same JVM see it too.
		System.setProperty("psft.appservers", "config/PeopleSoft");
	}

	/** Runs the runner on config/PeopleSoftODA/PsftOda.properties with the settings changed, definitions to tmp; returns stdout. */
	private String run(String... keyValues) throws Exception {
		String out = oda.run("config/PeopleSoftODA/PsftOda.properties", new File(tmp.getRoot(), "defs.txt"), keyValues);
		exitCode = oda.exitCode;
		return out;
	}

	@Test
	public void badPasswordFailsInit() throws Exception {
		// Only the password is overridden, and a wrong one must fail initialisation with exit code
		// 1.
		run("agent.Password", "wrong");
		assertEquals(1, exitCode);
	}

	@Test
	public void treeListsComponentInterfacesThenTheirCollections() throws Exception {
		String out = run("generate", "");
		assertEquals(0, exitCode);
		// CW_CUSTOMER is both generable and expandable, and its expansion, printed right after the
		// top level, lists CUST_ADDRESS as a child collection.
		assertTrue(out, out.contains("Tree nodes of the top level:\n  CWEVENT_CI (Component Interface) [generable] [expandable]\n"
				+ "  CW_CUSTOMER (Component Interface) [generable] [expandable]\nTree nodes of CW_CUSTOMER:\n"
				+ "  CUST_ADDRESS (Collection) [generable]\n"));
	}

	@Test
	public void generatedDefinitionsServeTheConnectorsRetrieve() throws Exception {
		// With no overrides, the settings file's own generate choices produce PsftCW_CUSTOMER and
		// PsftCUST_ADDRESS, which the checks below rely on.
		run();
		assertEquals(0, exitCode);
		AppEndConfig connector = new AppEndConfig(TestConfigs.copy("config/PeopleSoft/PSFTConnector.cfg",
				"Definitions", new File(tmp.getRoot(), "defs.txt").getAbsolutePath()));
		assertEquals(0, connector.start());
		assertTrue(BusObjSpec.get("PsftCW_CUSTOMER").getAppText().startsWith("CiName=CW_CUSTOMER:"));
		// Each attribute's app text names its getter and setter, and ADDR_TYPE adds getKey=true.
		assertEquals("get=getCustAddress:set=setCustAddress", BusObjSpec.get("PsftCW_CUSTOMER").getAttribute(BusObjSpec.get("PsftCW_CUSTOMER").getAttributeIndex("CUST_ADDRESS")).getAppText());
		assertEquals("get=getAddrType:set=setAddrType:getKey=true", BusObjSpec.get("PsftCUST_ADDRESS").getAttribute(BusObjSpec.get("PsftCUST_ADDRESS").getAttributeIndex("ADDR_TYPE")).getAppText());
		BusinessObject bo = new BusinessObject("PsftCW_CUSTOMER");
		bo.setVerb("Retrieve");
		bo.setAttrValue("CUST_ID", "1002");
		// Retrieve by CUST_ID 1002 must fill NAME and the first child in CUST_ADDRESS, so the
		// generated collection attribute must work as a container.
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals("Baker Bros", bo.getAttrValue("NAME"));
		assertEquals("York", ((CxObjectContainerInterface) bo.getAttrValue("CUST_ADDRESS")).getBusinessObject(0).getAttrValue("CITY"));
		connector.stop();
	}
}

/*
 * Drives the JDBC ODA through TestOdaRuns with the JDBCOda settings file, overriding settings as
 * name/value pairs, and checks both the tree it prints and the definitions file it writes into the
 * temporary folder. Each test calls run first, and run copies the runner's exit code into
 * exitCode, so exitCode is only meaningful after a run. One test then starts the JDBC connector on
 * the written definitions and sends Create and Retrieve requests. Another loads the definitions
 * with BusObjSpec.load to inspect attribute sizes.
 */
package com.valredor.oda.jdbcoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valredor.ODK.TestOdaRuns;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;
import CxCommon.CxObjectAttr;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The JDBC ODA run as the design tool runs it (OdaRunner), on config/JDBCODA and its H2 database. */
public class JDBCOdaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a fresh instance for every test, so each test has its own runner; its exitCode
	 * is read straight after each run.
	 */
	private final TestOdaRuns oda = new TestOdaRuns();
	private int exitCode;

	/** Runs the runner on config/JDBCODA/JDBCOda.properties with the settings changed; returns stdout. */
	private String run(String... keyValues) throws Exception {
		// keyValues is read in pairs of setting name and value. Every run writes the same defs.txt
		// in this test's temporary folder, and later steps of a test read that file back.
		String out = oda.run("config/JDBCODA/JDBCOda.properties", new File(tmp.getRoot(), "defs.txt"), keyValues);
		exitCode = oda.exitCode;
		return out;
	}

	@Test
	public void initFailsCleanlyOnABadUrl() throws Exception {
		// An unknown JDBC URL scheme must end the run with exit code 1 instead of an exception
		// escaping the test.
		run("agent.DatabaseUrl", "jdbc:nosuch:db");
		assertEquals(1, exitCode);
	}

	@Test
	public void anEmptyBiDiStyleIsTheDefaultStyle() throws Exception {
		// Empty values for the BiDi setting, tree.expand and generate must still give a successful
		// run that lists the SALES schema.
		String out = run("agent.BiDi.ExtApplicationMetaData", "", "tree.expand", "", "generate", "");
		assertEquals(out, 0, exitCode);
		assertTrue(out, out.contains("  SALES (Schema)"));
	}

	@Test
	public void treeListsSchemasThenTheObjectsOfASchema() throws Exception {
		String out = run("generate", "");
		assertEquals(0, exitCode);
		// Expected text is matched exactly, including the two-space indents and bracketed flags,
		// so any change to the tree's print format breaks these checks.
		assertTrue(out, out.contains("Tree nodes of the top level:\n  INFORMATION_SCHEMA (Schema) [expandable]\n  PUBLIC (Schema) [expandable]\n  SALES (Schema)"));
		assertTrue(out, out.contains("Tree nodes of SALES:Tables:\n  CUSTOMER (Table) [generable]\n  ORDERS (Table) [generable]\n"));
		assertTrue(out, out.contains("Tree nodes of SALES:Views:\n  CUSTOMER_ORDERS (View) [generable]\n"));
		assertTrue(out, out.contains("Tree nodes of SALES:Stored Procedures:\n  ADD_ORDER (Stored Procedure) [generable]\n"));
		assertTrue(out, out.contains("Tree nodes of SALES:Synonyms/Nicknames:\n  CLIENT (Synonym/NickName) [generable]\n"));
	}

	@Test
	public void generatedDefinitionsServeTheJDBCConnectorInTheLauncher() throws Exception {
		// Only tree.expand is cleared, so generate keeps the settings file's value; the checks
		// below show that it yields Sales_CUSTOMER and Sales_ORDERS.
		run("tree.expand", "");
		assertEquals(0, exitCode);
		// The connector reads the definitions just written, and PollFrequency no turns polling
		// off. The URL reruns schema.sql into a fresh in-memory H2 database with SALES as current
		// schema; the backslash before each semicolon keeps H2 from splitting the URL at INIT's
		// inner statements.
		AppEndConfig connector = new AppEndConfig(TestConfigs.copy("config/JDBC/JDBCConnector.cfg",
				"Definitions", new File(tmp.getRoot(), "defs.txt").getAbsolutePath(), "PollFrequency", "no",
				"DatabaseURL", "jdbc:h2:mem:odajdbc;INIT=RUNSCRIPT FROM 'config/JDBCODA/schema.sql'\\;SET SCHEMA SALES"));
		assertEquals(0, connector.start());
		BusObjSpec customer = BusObjSpec.get("Sales_CUSTOMER");
		assertEquals("TN=CUSTOMER;SCN=", customer.getAppText());
		CxObjectAttr id = customer.getAttribute(0);
		assertEquals("CN=CUST_ID", id.getAppText());
		assertTrue(id.isKeyAttr());
		CxObjectAttr name = customer.getAttribute(1);
		assertEquals("NAME", name.getName());
		assertEquals(40, name.getMaxLength());
		assertTrue(name.isRequiredAttr());
		assertEquals(5, customer.getAttrCount());
		assertTrue(customer.isVerbSupported("Retrieve"));
		assertTrue(BusObjSpec.find("Sales_ORDERS").isVerbSupported("Delete"));

		// Create and then Retrieve on fresh objects: the retrieve finds the row only through the
		// key CUST_ID 7 that the create wrote, so the name Ann makes a round trip through the
		// database.
		BusinessObjectInterface bo = new BusinessObject("Sales_CUSTOMER");
		bo.setVerb("Create");
		bo.setAttrValue("CUST_ID", "7");
		bo.setAttrValue("NAME", "Ann");
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		bo = new BusinessObject("Sales_CUSTOMER");
		bo.setVerb("Retrieve");
		bo.setAttrValue("CUST_ID", "7");
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals("Ann", bo.getAttrValue("NAME"));
		connector.stop();
	}

	@Test
	public void columnSizesComeFromTheChosenSchema() throws Exception {
		// Schema A gets its own CUSTOMER table with NAME VARCHAR(5). The generated NAME must still
		// carry 40, its size in SALES, so a same-named table in another schema must not lend its
		// column sizes.
		run("agent.DatabaseUrl", "jdbc:h2:mem:jdbcodaschemas;INIT=RUNSCRIPT FROM 'config/JDBCODA/schema.sql'"
				+ "\\;CREATE SCHEMA IF NOT EXISTS A\\;CREATE TABLE IF NOT EXISTS A.CUSTOMER (NAME VARCHAR(5))",
				"tree.expand", "", "generate", "SALES:Tables:CUSTOMER");
		assertEquals(0, exitCode);
		BusObjSpec.load(new File(tmp.getRoot(), "defs.txt"));
		BusObjSpec customer = BusObjSpec.get("Sales_CUSTOMER");
		assertEquals(40, customer.getAttribute(customer.getAttributeIndex("NAME")).getMaxLength());
	}

	@Test
	public void storedProcedureAttributesWhenAsked() throws Exception {
		// bo.9908 is passed as it stands. With bo.StoredProcedure set to CreateSP and bo.CreateSP
		// set to ADD_ORDER, ORDERS gains a CreateSP attribute naming the procedure and its inputs
		// P1 to P3, and limiting bo.Verbs to Create leaves out Retrieve.
		run("tree.expand", "", "generate", "SALES:Tables:ORDERS", "bo.Verbs", "Create",
				"bo.9908", "Yes", "bo.StoredProcedure", "CreateSP", "bo.CreateSP", "ADD_ORDER");
		assertEquals(0, exitCode);
		BusObjSpec.load(new File(tmp.getRoot(), "defs.txt"));
		BusObjSpec orders = BusObjSpec.get("Sales_ORDERS");
		CxObjectAttr sp = orders.getAttribute(orders.getAttributeIndex("CreateSP"));
		assertEquals("SPN=ADD_ORDER;IP=P1:P2:P3", sp.getAppText());
		assertTrue(!orders.isVerbSupported("Retrieve"));
	}
}

/*
 * Drives the Siebel ODA through TestOdaRuns with the SiebelOda settings, checks the tree it prints
 * and the definitions text it writes, then runs the Siebel connector on those definitions. run
 * points siebel.dir at siebelDir before each run. request later repoints that property at a fresh
 * copy of config/Siebel's Sample.txt, so the ODA reads the repository while the connector works on
 * its own copy. Each run writes a new definitions file, which definitions and request read.
 */
package com.valredor.oda.siebeloda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valredor.ODK.TestOdaRuns;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;
import AppSide_Connector.TestRequests;

import CxCommon.BusinessObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Siebel ODA run as the design tool runs it (OdaRunner), on config/SiebelODA and its repository. */
public class SiebelOdaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final TestOdaRuns oda = new TestOdaRuns();
	private int exitCode;
	private File defs;
	/**
	 * Repository folder for the next run; a test may swap in a temporary folder holding an edited
	 * copy before calling run.
	 */
	private String siebelDir = "config/SiebelODA";

	/** Runs the runner on config/SiebelODA/SiebelOda.properties with the settings changed; returns stdout. */
	private String run(String... keyValues) throws Exception {
		// Set on every run because request changes the same property for the connector.
		System.setProperty("siebel.dir", siebelDir);
		defs = tmp.newFile();
		String out = oda.run("config/SiebelODA/SiebelOda.properties", defs, keyValues);
		exitCode = oda.exitCode;
		return out;
	}

	/** Runs the request on the Siebel connector with the generated definitions, on a copy of config/Siebel's enterprise. */
	private BusinessObject request(String text, int expected) throws Exception {
		// Each request gets its own copy of Sample.txt, so changes made through the connector stay
		// in this temporary folder.
		File dir = tmp.newFolder();
		Files.copy(new File("config/Siebel/Sample.txt").toPath(), new File(dir, "Sample.txt").toPath());
		System.setProperty("siebel.dir", dir.getPath());
		AppEndConfig connector = new AppEndConfig(TestConfigs.copy("config/Siebel/SiebelConnector.cfg", "Definitions", defs.getPath()));
		assertEquals(0, connector.start());
		try {
			// expected is handed on to TestRequests.request, and the connector is stopped and the
			// stop asserted in finally even when that call fails.
			return TestRequests.request(connector, text, expected);
		} finally {
			assertEquals(0, connector.stop());
		}
	}

	private String definitions() throws Exception {
		return new String(Files.readAllBytes(defs.toPath()));
	}

	@Test
	public void initFailsCleanlyOnAWrongPassword() throws Exception {
		run("agent.Password", "wrong");
		assertEquals(1, exitCode);
	}

	@Test
	public void treeListsConvertFilesAndTheRepositoryObjects() throws Exception {
		String out = run("generate", "");
		assertEquals(0, exitCode);
		assertTrue(out, out.contains("Tree nodes of Convert:\n  Account.txt (Repository File) [generable]\n"));
		assertTrue(out, out.contains("Tree nodes of Generate:Business Objects:\n  Account (Business Object) [generable] [expandable]\n"));
		assertTrue(out, out.contains("Tree nodes of Generate:Business Objects:Account:Business Components:\n  Account (Business Component) [generable]\n"
				+ "  Contact (Business Component) [generable]\n  Currency (Business Component) [generable]\n"));
		assertTrue(out, out.contains("Tree nodes of Generate:Integration Objects:Account Interface:Integration Components:\n  Account (Integration Component)\n  Contact (Integration Component)\n"));
		assertTrue(out, out.contains("Tree nodes of Generate:Application Services:EAI Siebel Adapter:ASI Objects:\n  Account Interface (ASI Integration Object)"));
		assertTrue(out, out.contains("Tree nodes of Generate:Business Services:\n  EAI Siebel Adapter (Business Service) [generable]\n"));
	}

	@Test
	public void generatedBusinessObjectDefinitionsServeAConnectorRetrieve() throws Exception {
		// Expands Business Objects and generates only Account. The output must carry the LFN and
		// MVL text of a multi-value field, and must contain no Row Count or Old Phone fields.
		run("tree.expand", "Generate:Business Objects", "generate", "Generate:Business Objects:Account");
		assertEquals(0, exitCode);
		String text = definitions();
		assertTrue(text, text.contains("Name = Sbl_Account\nVersion = 1.0.0\nAppSpecificInfo = ON=Account;\n"));
		assertTrue(text, text.contains("AppSpecificInfo = LFN=Contact Last Name;MVL=Active;"));
		assertTrue(text, !text.contains("Row Count") && !text.contains("Old Phone"));
		// Retrieve with Account id 1-A01 and Currency id 1-K02 must fill both children, including
		// the Contact child under Account, as the tab-indented dump shows.
		BusinessObject bo = request("Sbl_Account.Retrieve {\n Account = Sbl_Account_Account {\n Id = 1-A01\n }\n"
				+ " Currency = Sbl_Account_Currency {\n Id = 1-K02\n }\n}\n", 1);
		assertTrue(bo.dump(), bo.dump().contains("\t\tLocation = Head Office\n\t\tCurrencyCode = USD\n\t\tContactBC = Sbl_Account_Contact {\n\t\t\tId = 1-C01\n"));
		assertTrue(bo.dump(), bo.dump().contains("\t\tCode = EUR\n\t\tName = Euro\n"));
	}

	@Test
	public void generatedIntegrationObjectDefinitionsServeAConnectorQuery() throws Exception {
		// A prefix of its own: the business service's message definitions take the same names, and
		// the connector keeps the ASIs of a definition name once read.
		run("tree.expand", "Generate:Integration Objects", "generate", "Generate:Integration Objects:Account Interface", "bo.Prefix", "Io_");
		assertEquals(0, exitCode);
		// Each integration component carries the adapter's service name, object, component and
		// BSTYPE=GENERIC, and the Query by Name Bolt must return id 1-A03.
		assertTrue(definitions(), definitions().contains("AppSpecificInfo = BSN=EAI Siebel Adapter;IO=Account Interface;IC=Account;BSTYPE=GENERIC\n"));
		BusinessObject bo = request("Io_AccountInterface_Account.Query {\n Name = Bolt\n}\n", 1);
		assertEquals("1-A03", bo.getAttrValue("Id"));
	}

	@Test
	public void generatedBusinessServiceDefinitionsServeAConnectorMethodCall() throws Exception {
		run("tree.expand", "Generate:Business Services", "generate", "Generate:Business Services:EAI Siebel Adapter");
		assertEquals(0, exitCode);
		// Generating the business service gives an object for QueryById with BSTYPE=CUSTOM. The
		// request wraps PrimaryRowId in the method's Request child, and the reply carries the
		// SiebelMessage for 1-A03.
		assertTrue(definitions(), definitions().contains("Name = Sbl_BSEAISiebelAdapter_QueryById\nVersion = 1.0.0\nAppSpecificInfo = BSN=EAI Siebel Adapter;BSTYPE=CUSTOM\n"));
		BusinessObject bo = request("Sbl_BSEAISiebelAdapter_QueryById.QueryById {\n"
				+ " Request = Sbl_EAISiebelAdapter_QueryById_Request {\n PrimaryRowId = 1-A03\n }\n}\n", 1);
		assertTrue(bo.dump(), bo.dump().contains("\t\tSiebelMessage = Sbl_AccountInterface_Account {\n\t\t\tId = 1-A03\n\t\t\tName = Bolt\n"));
	}

	@Test
	public void convertRewritesTheOldApplicationSpecificInformation() throws Exception {
		// Convert reads Account.txt and rewrites each app text into the forms checked below: ON,
		// CN, FN, MVL with LFN, and PL with From and To.
		run("tree.expand", "Convert", "generate", "Convert:Account.txt");
		assertEquals(0, exitCode);
		String text = definitions();
		assertTrue(text, text.contains("Name = Old_Account\nVersion = 1.0.0\nAppSpecificInfo = ON=Account\n"));
		assertTrue(text, text.contains("Name = Old_Account_Account\nVersion = 1.0.0\nAppSpecificInfo = CN=Account\n"));
		assertTrue(text, text.contains("AppSpecificInfo = FN=Currency Code\n"));
		assertTrue(text, text.contains("AppSpecificInfo = MVL=Active;LFN=Contact Last Name\n"));
		assertTrue(text, text.contains("AppSpecificInfo = PL=true;From=CurrencyCode;To=Code;LFN=Currency Code\n"));
		BusinessObject bo = request("Old_Account.Retrieve {\n Account = Old_Account_Account {\n Id = 1-A03\n }\n}\n", 1);
		assertTrue(bo.dump(), bo.dump().contains("\t\tCurrency = Old_Account_Currency {\n\t\t\tCode = USD\n\t\t\tName = US Dollar\n"));
	}

	@Test
	public void aRequiredIntegrationFieldOutsideTheUserKeyIsNoKey() throws Exception {
		// Points the run at an edited repository copy where Location is marked External Required.
		// Location must come out required but not a key.
		siebelDir = tmp.newFolder().getPath();
		String repository = new String(Files.readAllBytes(new File("config/SiebelODA/Sample.txt").toPath()));
		Files.write(new File(siebelDir, "Sample.txt").toPath(),
				repository.replace("Name=Location | Length=50 |", "Name=Location | Length=50 | External Required=Y |").getBytes());
		run("tree.expand", "Generate:Integration Objects", "generate", "Generate:Integration Objects:Account Interface");
		assertEquals(0, exitCode);
		assertTrue(definitions(), definitions().contains("\tName = Location\n\tType = String\n\tCardinality = 1\n\tMaxLength = 50\n"
				+ "\tIsKey = false\n\tIsForeignKey = false\n\tIsRequired = true\n"));
	}

	@Test
	public void convertKeepsTheVerbNamesOfFurtherIndentedLines() throws Exception {
		File dir = tmp.newFolder();
		String old = new String(Files.readAllBytes(new File("config/SiebelODA/convert/Account.txt").toPath()));
		// Indents the Retrieve verb name one tab deeper in a copy of the old file, and
		// agent.FileLocation points Convert at that copy. The converted output must still name
		// Retrieve at the usual verb indent.
		Files.write(new File(dir, "Account.txt").toPath(), old.replace("\tName = Retrieve", "\t\tName = Retrieve").getBytes());
		run("agent.FileLocation", dir.getPath(), "tree.expand", "Convert", "generate", "Convert:Account.txt");
		assertEquals(0, exitCode);
		assertTrue(definitions(), definitions().contains("\t[Verb]\n\tName = Retrieve\n"));
	}
}

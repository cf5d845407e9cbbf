/*
 * Drives the SAP ODA through TestOdaRuns with several settings files, checks its tree output,
 * messages and the definitions text it writes, then runs the SAP connector on those definitions.
 * copySystem gives each test its own copy of SAPDEV.sap and points sap.systems at it, so rows
 * written by connector requests can be read back through rows without touching other tests. run
 * creates a new definitions file on every call, so a test that runs twice inspects only the second
 * output. Two tests launch the connector in a child JVM whose class path starts with the handler
 * class found next to the definitions file.
 */
package com.valredor.oda.sapoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valredor.ODK.TestOdaRuns;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusinessObject;
import CxCommon.ReturnStatusDescriptor;

import com.sap.mw.jco.SapSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SAP ODA run as the design tool runs it (OdaRunner), on config/SAPODA and a fresh copy of its
 * stand-in SAP system for each test; the SAP connector runs the objects it generates.
 */
public class SAPOdaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final TestOdaRuns oda = new TestOdaRuns();
	/**
	 * Folder holding this test's SAPDEV.sap; the connector reaches it through sap.systems and rows
	 * reads it directly.
	 */
	private File systems;
	/**
	 * Replaced by each run; request and definitions always use the latest file.
	 */
	private File defs;
	private int exitCode;

	@Before
	public void copySystem() throws Exception {
		systems = tmp.newFolder();
		Files.copy(new File("config/SAPODA/SAPDEV.sap").toPath(), new File(systems, "SAPDEV.sap").toPath());
		// Set before any run, so the ODA and any in-process connector open this copy and not the
		// file under config/SAPODA.
		System.setProperty("sap.systems", systems.getPath());
	}

	/** Runs the runner on a copy of the settings file with the settings changed; returns stdout. */
	private String run(String settingsPath, String... keyValues) throws Exception {
		// A fresh empty file per run, so output from an earlier run in the same test is never read
		// back by mistake.
		defs = tmp.newFile();
		String out = oda.run(settingsPath, defs, keyValues);
		exitCode = oda.exitCode;
		return out;
	}

	/** Runs the requests on the SAP connector with the generated definitions; returns the last object. */
	private BusinessObject request(String text) throws Exception {
		// A new connector is started on the current definitions for every call, and a start code
		// other than 0 fails the test before any request is sent.
		AppEndConfig connector = new AppEndConfig(TestConfigs.copy("config/SAPODA/SAPConnector.cfg", "Definitions", defs.getPath()));
		assertEquals(0, connector.start());
		try {
			BufferedReader in = new BufferedReader(new StringReader(text));
			BusinessObject bo;
			BusinessObject last = null;
			// BusinessObject.read returns null at the end of the text. Each object in turn must
			// return 1, and the status's error string becomes the assertion message when it does
			// not.
			while ((bo = BusinessObject.read(in)) != null) {
				ReturnStatusDescriptor status = new ReturnStatusDescriptor();
				assertEquals(status.getErrorString(), 1, connector.request(bo, status));
				last = bo;
			}
			return last;
		} finally {
			// The stop sits in finally so it runs even when a request assertion fails, and a
			// failed stop is asserted as well.
			assertEquals(0, connector.stop());
		}
	}

	private String definitions() throws Exception {
		return new String(Files.readAllBytes(defs.toPath()));
	}

	/**
	 * Each row becomes its fields joined by a bar and closed by a semicolon; a row {a, b, c} gives
	 * a|b|c;, which is why the checks look for a bar-delimited key followed by fields.
	 */
	private String rows(String table) {
		StringBuilder s = new StringBuilder();
		for (String[] row : SapSystem.of(new File(systems, "SAPDEV.sap")).getRows(table)) {
			s.append(String.join("|", row)).append(';');
		}
		return s.toString();
	}

	@Test
	public void treeListsIDocTypesBorMethodsFunctionsAndDynamicDefinitions() throws Exception {
		String out = run("config/SAPODA/SAPOda.properties", "generate", "");
		assertEquals(0, exitCode);
		// An empty generate leaves only the tree output. Each check is a substring of one node
		// line, so the text in parentheses and the flags must match, while CUSTOMER_PRINT must
		// appear nowhere.
		assertTrue(out, out.contains("  DEBMAS01 (Customer master) [generable]"));
		assertTrue(out, out.contains("  Customer (Customer) [expandable]"));
		assertTrue(out, out.contains("  BAPI_CUSTOMER_CREATE (CreateFromData - Create a customer) [generable]"));
		assertTrue(out, out.contains("  RFC_READ_TABLE (Read a table"));
		assertFalse(out, out.contains("CUSTOMER_PRINT"));
		assertTrue(out, out.contains("  KNA1 (General customer data"));
		assertTrue(out, out.contains("  ZCUSTOMER ( ) [generable]"));
	}

	@Test
	public void badClientLogsOnNot() throws Exception {
		// With client XXXX the output must carry 1033: 1030 and no function nodes; the exit code
		// is not checked here.
		String out = run("config/SAPODA/SAPOda.properties", "generate", "", "agent.Client", "XXXX");
		assertTrue(out, out.contains("1033: 1030"));
		assertFalse(out, out.contains("BAPI_CUSTOMER_CREATE"));
	}

	@Test
	public void generateThatThrowsFailsTheRunWithoutOutput() throws Exception {
		// Only the client changes, so the settings file's own generate runs. The run must print
		// 1017, exit with 1 and leave the definitions file empty.
		String out = run("config/SAPODA/SAPOda.properties", "agent.Client", "101");
		assertTrue(out, out.contains("1017"));
		assertEquals(1, exitCode);
		assertEquals(0, defs.length());
	}

	@Test
	public void searchesHonourMaximumHits() throws Exception {
		// With two hits allowed, the BAPI* search must print 3006: 2 and exactly two generable
		// nodes. Splitting on the flag gives one more piece than there are flags, hence length
		// minus one.
		String out = run("config/SAPODA/SAPOda.properties", "generate", "", "agent.MaximumHits", "2",
				"tree.searchPattern", "BAPI*", "tree.expand", "RFC:Search By Name");
		assertTrue(out, out.contains("3006: 2"));
		assertEquals(out, 2, out.split("\\[generable\\]").length - 1);
		// With All, a search that finds nothing after one that found some answers from the cache.
		out = run("config/SAPODA/SAPOda.properties", "generate", "", "agent.MaximumHits", "All",
				"tree.searchPattern", "Read*", "tree.expand", "RFC:Search By Description;RFC:Search By Name");
		// Read* must find RFC_READ_TABLE by description, and the name search that follows must
		// print neither an exception nor a null message.
		assertTrue(out, out.contains("  RFC_READ_TABLE (Read a table) [generable]"));
		assertFalse(out, out.contains("Exception") || out.contains("is null"));
	}

	@Test
	public void aSearchPatternOfOneAsteriskListsEveryNode() throws Exception {
		// A lone asterisk must still list both children of IDoc Types exactly as printed,
		// including their bracketed flags.
		String out = run("config/SAPODA/SAPOda.properties", "generate", "", "tree.searchPattern", "*", "tree.expand", "IDoc Types");
		assertTrue(out, out.contains("  Generate from File (1014) [client file]\n  Generate from System (1028) [expandable]"));
	}

	@Test
	public void aTableThatFailsToGenerateHandsItsConnectionBack() throws Exception {
		// ZNOTABLE is requested first, and KNA1 must still be generated after it.
		run("config/SAPODA/SAPOda.properties", "generate",
				"Dynamic Definitions:HDR:Search By Name:ZNOTABLE;Dynamic Definitions:HDR:Search By Name:KNA1");
		assertTrue(definitions(), definitions().contains("Name = sap_kna1\n"));
	}

	@Test
	public void aTableWiderThan512KeepsTheFieldsThatFit() throws Exception {
		// Appends table ZWIDE to this test's system copy. Z_KEY, Z_TEXT1 and Z_TEXT2 come to
		// 10+250+250 = 510 characters, and adding Z_TEXT3 would make 760, so the expected cut
		// falls before Z_TEXT3.
		Files.write(new File(systems, "SAPDEV.sap").toPath(), ("\n[Table ZWIDE]\nField = MANDT C 3\nField = Z_KEY C 10\n"
				+ "Field = Z_TEXT1 C 250\nField = Z_TEXT2 C 250\nField = Z_TEXT3 C 250\nKey = Z_KEY\n").getBytes(),
				StandardOpenOption.APPEND);
		run("config/SAPODA/SAPOda.properties", "generate", "Dynamic Definitions:HDR:Search By Name:ZWIDE");
		String d = definitions();
		assertTrue(d, d.contains("CN=Z_KEY\n") && d.contains("CN=Z_TEXT2\n"));
		assertFalse(d, d.contains("CN=Z_TEXT3"));
	}

	@Test
	public void generatedBapiTableAndDynamicObjectsRunOnTheConnector() throws Exception {
		// With no overrides, the settings file's generate list yields the BAPI, KNA1 and ZCUSTOMER
		// objects checked and used below.
		run("config/SAPODA/SAPOda.properties");
		String d = definitions();
		assertTrue(d, d.contains("Name = sap_bapi_customer_create\nVersion = 1.0.0\nAppSpecificInfo = type=bapi\n"));
		assertTrue(d, d.contains("AppSpecificInfo = IPI_ADDRESS:"));
		assertTrue(d, d.contains("AppSpecificInfo = sap.bapimodule.vDynRetBOH"));
		assertTrue(d, d.contains("AppSpecificInfo = :/CWLD/DYNAMIC_RETRIEVE"));
		// One connector run sends a BAPI create with a nested address and then a retrieve of
		// customer 0000001001. request returns only the last object, so the City check reads the
		// retrieve; the create's new row shows up in KNA1 under 0000001002.
		BusinessObject bo = request("sap_bapi_customer_create.Create {\n sap_pi_address = sap_pi_address.Create {\n"
				+ "  NAME1 = Harbour Ltd\n  ORT01 = Dover\n  LAND1 = GB\n }\n}\n"
				+ "sap_kna1.Retrieve {\n Customer_number_KUNNR = 0000001001\n}\n");
		assertEquals("Leeds", bo.getAttrValue("City_ORT01"));
		assertTrue(rows("KNA1"), rows("KNA1").contains("|0000001002|Harbour Ltd|Dover|GB;"));
		// A second connector run on the same definitions creates and retrieves through the dynamic
		// ZCUSTOMER object.
		bo = request("ZCUSTOMER.Create {\n KUNNR = 0000004000\n NAME1 = Fjord AS\n}\nZCUSTOMER.Retrieve {\n KUNNR = 0000004000\n}\n");
		assertEquals("Fjord AS", bo.getAttrValue("NAME1"));
	}

	@Test
	public void generatedTransactionRunsItsBapisAndCommits() throws Exception {
		// The transaction settings generate a bapi_txn object whose two child BAPIs are sent in
		// one request, and rows from both must exist afterwards, in KNA1 and KNVK.
		run("config/SAPODA/SAPOdaTxn.properties");
		String d = definitions();
		assertTrue(d, d.contains("Name = sap_CustomerWithContact\nVersion = 1.0.0\nAppSpecificInfo = type=bapi_txn\n"));
		request("sap_CustomerWithContact.Create {\n sap_bapi_customer_create_txn = sap_bapi_customer_create_txn.Create {\n"
				+ "  KUNNR = 0000003000\n  sap_pi_address_txn = sap_pi_address_txn.Create {\n   NAME1 = Alpine AG\n  }\n }\n"
				+ " sap_bapi_contact_create_txn = sap_bapi_contact_create_txn.Create {\n  KUNNR = 0000003000\n  NAME1 = Keller\n }\n}\n");
		assertTrue(rows("KNA1"), rows("KNA1").contains("|0000003000|Alpine AG|"));
		assertTrue(rows("KNVK"), rows("KNVK").contains("|0000003000||Keller;"));
	}

	@Test
	public void idocObjectsFromADefinitionFileAndTheSystem() throws Exception {
		// The first run reads DEBMAS01 from a definition file and the second from the system with
		// prefix SAP_. Both use field names, and only the second run's definitions are checked
		// after it.
		run("config/SAPODA/SAPOda.properties", "generate", "IDoc Types:Generate from File:config/SAPODA/DEBMAS01.idoc",
				"bo.UseFieldName", "Yes");
		String d = definitions();
		assertTrue(d, d.contains("Name = sap_debmas01\n"));
		assertTrue(d, d.contains("Name = KUNNR\n"));
		run("config/SAPODA/SAPOda.properties", "generate", "IDoc Types:Generate from System:Basic IDoc Types:Search By Name:DEBMAS01",
				"bo.UseFieldName", "Yes", "bo.Prefix", "SAP_");
		d = definitions();
		assertTrue(d, d.contains("Name = KUNNR\n") && d.contains("AppSpecificInfo = 3+KUNNR"));
		assertTrue(d, d.contains("Name = sap_debmas01_cwdata\n") && d.contains("Type = sap_debmas01_cwdata\n"));
	}

	@Test
	public void serverSupportHandlerOfABapiWithATableParameterAnswersTheCall() throws Exception {
		// Generates the server object for BAPI_CONTACT_CREATE with verb Create, then rewrites the
		// definitions. Only the first Create verb's empty app text gets the function name, while
		// every Collab= gets CustomerDetail.
		run("config/SAPODA/SAPOdaServer.properties", "generate", "RFC:Search By Name:BAPI_CONTACT_CREATE", "bo.Verb", "Create");
		Files.write(defs.toPath(), definitions().replaceFirst("Create\n\tAppSpecificInfo = ", "Create\n\tAppSpecificInfo = BAPI_CONTACT_CREATE")
				.replace("Collab=", "Collab=CustomerDetail").getBytes());
		// The handler class the run left beside the definitions is copied under
		// handlers/bapi/server to match its package path, so the handlers class path entry of the
		// child JVM finds it.
		File classes = new File(tmp.getRoot(), "handlers/bapi/server");
		classes.mkdirs();
		Files.copy(new File(defs.getParentFile(), "Bapi_contact_create.class").toPath(), new File(classes, "Bapi_contact_create.class").toPath());
		File inbound = tmp.newFolder("in");
		Files.write(new File(inbound, "contact.call").toPath(), "Function = BAPI_CONTACT_CREATE\nImport.KUNNR = 0000001000\nImport.NAME1 = Berg\n".getBytes());
		// The launcher runs in its own JVM, with the system copy, a message-queue folder and the
		// inbound folder passed as system properties and poll:2 as the last argument. Output and
		// errors are merged and read to the end before waitFor, so the child cannot block on a
		// full pipe.
		Process p = new ProcessBuilder(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dsap.systems=" + systems, "-Dmq.dir=" + tmp.newFolder("mq"), "-Dsap.inbound=" + inbound, "-cp",
				new File(tmp.getRoot(), "handlers") + File.pathSeparator + System.getProperty("java.class.path"), "AppSide_Connector.Launcher",
				TestConfigs.copy("config/SAPODA/SAPServer.cfg", "Definitions", defs.getPath(), "SupportedBOs", "sap_bapi_contact_create").getPath(),
				"poll:2")).directory(tmp.getRoot()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		// The result file sits next to the call file with a .result extension, and it must report
		// Status = OK and a TYPE=S entry in the RETURN table.
		String result = new String(Files.readAllBytes(new File(inbound, "contact.result").toPath()));
		assertTrue(result, result.startsWith("Status = OK") && result.contains("Table.RETURN = TYPE=S"));
	}

	@Test
	public void serverSupportGeneratesAHandlerThatAnInboundCallRunsWithItsCollaboration() throws Exception {
		run("config/SAPODA/SAPOdaServer.properties");
		// Left unedited, the Server verb names the handler class
		// bapi.server.Bapi_customer_getdetail and leaves Collab empty.
		assertTrue(definitions(), definitions().contains("Name = Server\n\tAppSpecificInfo = bapi.server.Bapi_customer_getdetail;Collab=\n"));
		File classes = new File(tmp.getRoot(), "handlers/bapi/server");
		classes.mkdirs();
		Files.copy(new File(defs.getParentFile(), "Bapi_customer_getdetail.class").toPath(), new File(classes, "Bapi_customer_getdetail.class").toPath());
		File inbound = tmp.newFolder("in");
		// The prepared call file is the only inbound input, and its result must carry the exported
		// address name.
		Files.copy(new File("config/SAPODA/inbound/1-detail.call").toPath(), new File(inbound, "1-detail.call").toPath());
		Process p = new ProcessBuilder(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dsap.systems=" + systems, "-Dmq.dir=" + tmp.newFolder("mq"), "-Dsap.inbound=" + inbound, "-cp",
				new File(tmp.getRoot(), "handlers") + File.pathSeparator + System.getProperty("java.class.path"),
				"AppSide_Connector.Launcher", TestConfigs.copy("config/SAPODA/SAPServer.cfg").getPath(), "poll:2"))
				.directory(tmp.getRoot()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		String result = new String(Files.readAllBytes(new File(inbound, "1-detail.result").toPath()));
		assertTrue(result, result.startsWith("Status = OK") && result.contains("Export.PE_ADDRESS.NAME1 = Brook & Sons"));
	}

	@Test
	public void aBapiKeepsItsScalarLengthsAndAVerbOutsideTheDefaultsNamesTheFunction() throws Exception {
		// Exists is not among the default verbs, so its verb entry carries the function name, and
		// KUNNR keeps its length 10 as MaxLength.
		run("config/SAPODA/SAPOda.properties", "generate", "RFC:Search By Name:BAPI_CUSTOMER_GETDETAIL", "bo.Verb", "Exists");
		String d = definitions();
		assertTrue(d, d.contains("Name = KUNNR\n\tType = String\n\tCardinality = 1\n\tMaxLength = 10\n"));
		assertTrue(d, d.contains("Name = Exists\n\tAppSpecificInfo = BAPI_CUSTOMER_GETDETAIL\n"));
	}

	/** Generates from an IDoc definition file of one segment with these loop and field lines. */
	private String idocFromFile(String segmentLines) throws Exception {
		// The fixed section, IDoc and segment lines wrap the caller's text, so segmentLines
		// supplies only the loop bounds and fields. The caller must open with BEGIN_FIELDS, while
		// END_FIELDS is added here.
		File idoc = tmp.newFile("ZTEST01.idoc");
		Files.write(idoc.toPath(), ("BEGIN_SEGMENT_SECTION\nBEGIN_IDOC ZTEST01\nBEGIN_SEGMENT Z2HEAD\nSEGMENTTYPE Z1HEAD\n"
				+ "LEVEL 02\nSTATUS MANDATORY\n" + segmentLines + "END_FIELDS\nEND_SEGMENT\nEND_IDOC\nEND_SEGMENT_SECTION\n").getBytes());
		run("config/SAPODA/SAPOda.properties", "generate", "IDoc Types:Generate from File:" + idoc.getPath(), "bo.UseFieldName", "Yes");
		return definitions();
	}

	@Test
	public void aSegmentOfOneToTwoOccurrencesIsMultiple() throws Exception {
		// LOOPMIN 1 with LOOPMAX 2 must give a containment attribute of cardinality n.
		String d = idocFromFile("LOOPMIN 0000000001\nLOOPMAX 0000000002\nBEGIN_FIELDS\n"
				+ "NAME KUNNR\nTEXT Customer\nLENGTH 000010\nFIELD_POS 0001\nBYTE_FIRST 0064\n");
		assertTrue(d, d.contains("Type = sap_ztest01_z2head\n\tRelationship = Containment\n\tContainedObjectVersion = 1.0.0\n\tCardinality = n\n"));
	}

	@Test
	public void aRepeatedFieldIsNotRenamedToAFieldAlreadyThere() throws Exception {
		String field = "TEXT Customer\nLENGTH 000010\nFIELD_POS 0001\nBYTE_FIRST 0064\n";
		// The fields come as KUNNR1, KUNNR, KUNNR. The repeated KUNNR must not take the name
		// KUNNR1, which is already present, and the checks expect a KUNNR2.
		String d = idocFromFile("LOOPMIN 0000000001\nLOOPMAX 0000000001\nBEGIN_FIELDS\n"
				+ "NAME KUNNR1\n" + field + "NAME KUNNR\n" + field + "NAME KUNNR\n" + field);
		assertTrue(d, d.contains("Name = KUNNR1\n") && d.contains("Name = KUNNR2\n"));
	}

	@Test
	public void theRecordsOfADefinitionFileAreGenerated() throws Exception {
		File idoc = tmp.newFile("ZREC01.idoc");
		Files.write(idoc.toPath(), ("BEGIN_RECORD_SECTION\nBEGIN_CONTROL_RECORD\nBEGIN_FIELDS\nNAME TABNAM\nTEXT Table\n"
				+ "LENGTH 000010\nFIELD_POS 0001\nBYTE_FIRST 0001\nEND_FIELDS\nEND_CONTROL_RECORD\nEND_RECORD_SECTION\n").getBytes());
		// The same file, holding only a control record, is generated under both modules, and each
		// must produce the control-record object.
		for (String module : new String[] { "ALE", "Extension" }) {
			run("config/SAPODA/SAPOda.properties", "generate", "IDoc Types:Generate from File:" + idoc.getPath(), "bo.Module", module);
			assertEquals(0, exitCode);
			assertTrue(module, definitions().contains("Name = sap_idoc_unknown_control\n"));
		}
	}

	@Test
	public void aDefinitionFileWithoutObjectsFailsAfterABapi() throws Exception {
		File idoc = tmp.newFile("ZNONE.idoc");
		Files.write(idoc.toPath(), "BEGIN_SEGMENT_SECTION\nEND_SEGMENT_SECTION\n".getBytes());
		// A BAPI is generated first and then an IDoc file with no segments, and the output must
		// name the file with 4111.
		String out = run("config/SAPODA/SAPOda.properties", "generate",
				"RFC:Search By Name:BAPI_CUSTOMER_GETDETAIL;IDoc Types:Generate from File:" + idoc.getPath());
		assertTrue(out, out.contains("ZNONE.idoc, 4111"));
	}
}

/*
 * Tests the TPI connector against its gateway, each test in a temp folder that @Before fills with
 * the connector's folders, two partner inbound folders and a gateway.properties file, and @After
 * deletes. config adds the folder paths and gateway arguments to a copy of
 * config/TPI/TPIConnector.cfg; launch runs the launcher on it in a separate JVM and returns all it
 * printed. Tests place inbound documents or request files, run jobs such as "poll", then check the
 * output and what was left in the meta, archive, split archive and gateway folders. Two tests
 * instead drive the mailbox classes or the connector in this JVM.
 */
package com.valredor.connectors.TPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import com.valredor.DataSplitter.Splitter;
import com.valredor.connectors.TPI.exceptions.DuplicateDocumentArrivalException;
import com.valredor.connectors.TPI.utility.CWCycloneBaseEvent;
import com.valredor.connectors.TPI.utility.CWCycloneFSEvent;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventBin;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventConfig;
import com.valredor.connectors.TPI.utility.CWDocMailBox;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The TPI connector on config/TPI, with its folders and its gateway's folders in a fresh temporary
 * folder. The connector keeps its gateway in static fields, so each run is a launcher of its own,
 * as from the command line; only the terminate test runs the connector in this process.
 */
public class TPIConnectorTest {

	/**
	 * One Order.Create request; %s is the receiver, and the routing's OriginalName and
	 * ObjectEventId combine into order_o1 in the server event checked later.
	 */
	private static final String ORDER = "Order.Create {\n OrderId = W-1\n ObjectEventId = o1\n Routing = TPI_Routing.Create {\n"
			+ "  SenderId = WBI\n  ReceiverId = %s\n  DocumentType = XML\n  OriginalName = order\n  DocumentExt = xml\n }\n}\n";
	private Path dir;
	private File meta;
	private File archive;

	@Before
	public void folders() throws Exception {
		dir = Files.createTempDirectory("tpi");
		// mkdirs creates the parents, so gateway/inbound exists for both ACME and GLOBEX.
		for (String f : new String[] {"meta", "archive", "split", "splitarchive", "out", "gateway/inbound/ACME", "gateway/inbound/GLOBEX"}) {
			dir.resolve(f).toFile().mkdirs();
		}
		meta = dir.resolve("meta").toFile();
		archive = dir.resolve("archive").toFile();
		FileWriter gateway = new FileWriter(dir.resolve("gateway.properties").toFile());
		// ACME and GLOBEX are the partners, SLOWCO a partner without MDN, and the gateway polls
		// every 100 ms.
		gateway.write("CompanyId = WBI\nPartners = ACME, GLOBEX\nNoMdnPartners = SLOWCO\nPollInterval = 100\nInboundDir = "
				+ dir.resolve("gateway/inbound") + "\nDataDir = " + dir.resolve("gateway/data") + "\n");
		gateway.close();
	}

	@After
	public void clean() throws Exception {
		// Reverse order lists children before their folder, so each folder is already empty when
		// it is deleted.
		try (Stream<Path> files = Files.walk(dir)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private File config(String... keyValues) throws Exception {
		// Every folder setting points into this test's temp folder; CycloneServerArgs passes the
		// gateway its properties file after "-config;".
		String[] paths = {"MetaEventDir", dir + "/meta", "ArchiveProcessedDocDir", dir + "/archive", "SplitDataDir", dir + "/split",
				"ArchiveSplitDataFilesDir", dir + "/splitarchive", "DocumentOutDir", dir + "/out",
				"CycloneServerArgs", "-config;" + dir.resolve("gateway.properties")};
		// The caller's key/value pairs come after the folder pairs.
		String[] all = Arrays.copyOf(paths, paths.length + keyValues.length);
		System.arraycopy(keyValues, 0, all, paths.length, keyValues.length);
		return TestConfigs.copy("config/TPI/TPIConnector.cfg", all);
	}

	/** Runs the launcher on the configuration with the arguments and returns what it printed. */
	private String launch(File config, String... args) throws Exception {
		// The child runs the java of this JVM with the same class path, so it loads the same
		// classes; the launcher's own arguments start at index 5.
		String[] command = {new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "AppSide_Connector.Launcher", config.getPath()};
		command = Arrays.copyOf(command, command.length + args.length);
		System.arraycopy(args, 0, command, 5, args.length);
		// stderr is merged into stdout, and everything is read before waitFor so the child never
		// blocks on a full pipe.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	private void inbound(String sender, String name) throws Exception {
		Files.copy(new File("config/TPI/inbound/" + sender + "/" + name).toPath(), dir.resolve("gateway/inbound/" + sender + "/" + name));
	}

	private String requests(String... receivers) throws Exception {
		File f = dir.resolve("requests.txt").toFile();
		FileWriter w = new FileWriter(f);
		for (String r : receivers) {
			w.write(String.format(ORDER, r));
		}
		w.close();
		return f.getPath();
	}

	/**
	 * The limit -1 keeps trailing empty pieces, so a match at the end still counts:
	 * "a.archive,b.archive" splits into "a", ",b" and "", giving 2.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * Sorted so the names come out in one fixed order for joins and comparisons.
	 */
	private String[] names(File folder) {
		String[] names = folder.list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void inboundXmlBecomesItsObjectAndIsArchived() throws Exception {
		inbound("ACME", "order1.xml");
		String out = launch(config(), "poll");
		// The processed meta file is gone and exactly one archive file remains, named after the
		// sender and document type.
		assertTrue(out, out.contains("Delivered Order.Create:\nOrder.Create {\n\tOrderId = A-1001\n\tCustomer = ACME\n\tAmount = 95.00"));
		assertEquals(0, meta.list().length);
		assertEquals(1, archive.list().length);
		assertTrue(archive.list()[0], archive.list()[0].matches("event_ACME_XML_.*\\.archive"));
	}

	@Test
	public void interchangesAreSplitByTransactionOrGroup() throws Exception {
		inbound("ACME", "orders.x12");
		inbound("GLOBEX", "orders.edi");
		String out = launch(config(), "poll");
		// ACME's X12: a piece per transaction; GLOBEX's EDIFACT: a piece per group
		assertEquals(out, 3, count(out, "Delivered X12_850.Create"));
		assertTrue(out, out.contains("BEG = 00*SA*PO1001**20261217") && out.contains("BEG = 00*SA*PO1002**20261217")
				&& out.contains("BEG = 00*SA*PO1003**20261217"));
		assertEquals(out, 2, count(out, "Delivered EDIFACT_ORDERS.Create"));
		assertTrue(out, out.contains("BGM = 220+ORD2001+9") && out.contains("BGM = 220+ORD2003+9") && !out.contains("ORD2002"));
		assertEquals(7, count(String.join(",", names(archive)), ".archive"));
		// All five delivered pieces end up in the split archive.
		assertEquals(5, dir.resolve("splitarchive").toFile().list().length);
	}

	@Test
	public void eachSplitterKeepsTheOptionsOfItsMimeType() throws Exception {
		// The configuration is loaded without starting the connector, and the splitter meta-object
		// name is set before the splitters are created.
		new AppEndConfig(config());
		Splitter.setConfigMOName("MO_Splitter_TPI");
		Splitter x12 = Splitter.createSplitter(null, "application/x12");
		Splitter edifact = Splitter.createSplitter(null, "application/edifact");
		assertEquals("Transaction", x12.getOption("SPLIT_LEVEL"));
		assertEquals("Group", edifact.getOption("SPLIT_LEVEL"));
	}

	@Test
	public void unsubscribedPiecesAreMarkedSoAndTheirInterchangeFailed() throws Exception {
		inbound("ACME", "orders.x12");
		// With Subscriptions left to Order.Create none of the X12 pieces is delivered; each is
		// archived as .unsubscribed and the interchange as .fail.
		String out = launch(config("Subscriptions", "Order.Create"), "poll");
		assertFalse(out, out.contains("Delivered"));
		String archived = String.join(",", names(archive));
		assertEquals(archived, 3, count(archived, ".unsubscribed"));
		assertEquals(archived, 1, count(archived, ".fail"));
	}

	@Test
	public void aBrokenInterchangeFailsWithoutPieces() throws Exception {
		Files.writeString(dir.resolve("gateway/inbound/ACME/bad.x12"),
				"ISA*00*          *00*          *ZZ*ACME           *ZZ*WBI            *261217*0200*U*00401*000000001*0*P*>~"
						+ "GS*PO*ACME*WBI*20261217*0200*1*X*004010~ST*850*0001~BEG*00*SA*PO1001**20261217~SE*9*0001~GE*1*1~IEA*1*000000001~");
		// The interchange is written inline; it fails with message 41001, nothing is delivered,
		// and the archive holds a single .fail entry.
		String out = launch(config(), "poll");
		assertTrue(out, out.contains("Message 41001") && !out.contains("Delivered"));
		assertTrue(String.join(",", names(archive)).matches("event_ACME_X12_[^,]*\\.fail"));
	}

	@Test
	public void eachInterchangeOfAFileIsSplitAndEachPieceCountsItsOneGroup() throws Exception {
		// a first interchange with a UNA and two groups, then one without a UNA
		Files.writeString(dir.resolve("gateway/inbound/GLOBEX/two.edi"), "UNA:+.? 'UNB+UNOA:3+GLOBEX+WBI+261217:0200+1'"
				+ "UNG+ORDERS+GLOBEX+WBI+261217:0200+1+UN+D:96A'UNH+1+ORDERS:D:96A:UN'BGM+220+ORD2001+9'UNT+3+1'UNE+1+1'"
				+ "UNG+ORDERS+GLOBEX+WBI+261217:0201+2+UN+D:96A'UNH+2+ORDERS:D:96A:UN'BGM+220+ORD2002+9'UNT+3+2'UNE+1+2'UNZ+2+1'"
				+ "UNB+UNOA:3+GLOBEX+WBI+261217:0300+2'UNG+ORDERS+GLOBEX+WBI+261217:0300+3+UN+D:96A'UNH+3+ORDERS:D:96A:UN'"
				+ "BGM+220+ORD2003+9'UNT+3+3'UNE+1+3'UNZ+1+2'");
		// Three interchange groups give three deliveries, including ORD2003 from the second
		// interchange.
		String out = launch(config(), "poll");
		assertEquals(out, 3, count(out, "Delivered EDIFACT_ORDERS.Create"));
		assertTrue(out, out.contains("BGM = 220+ORD2003+9"));
		File[] pieces = dir.resolve("splitarchive").toFile().listFiles();
		assertEquals(3, pieces.length);
		for (File piece : pieces) {
			// Each piece ends with its own UNZ trailer counting one group, with nothing after it
			// but white space.
			assertTrue(piece.getName(), Files.readString(piece.toPath()).matches("(?s).*'UNZ\\+1\\+\\d'\\s*"));
		}
	}

	@Test
	public void createSendsToThePartnerAndWaitsForItsMdn() throws Exception {
		// ACME answers, SLOWCO is a partner without MDN so the request runs out of retries
		// (40012), and NOBODY is no partner at all (40011).
		String out = launch(config(), requests("ACME", "SLOWCO", "NOBODY"));
		assertTrue(out, out.contains("request Order.Create: 0\n"));
		assertTrue(out, out.matches("(?s).*UniqueId = CV\\d+.*"));
		// Only ACME's document reaches the gateway's sent folder, and DocumentOutDir stays empty.
		File[] sent = dir.resolve("gateway/data/sent/ACME").toFile().listFiles();
		assertEquals(1, sent.length);
		assertTrue(Files.readString(sent[0].toPath()).contains("<OrderId>W-1</OrderId>"));
		assertTrue(out, out.contains("request Order.Create: -1 (Message 40012") && out.contains("retry limit reached"));
		assertTrue(out, out.contains("request Order.Create: -1 (Message 40011") && out.contains("No active partner found"));
		assertEquals(0, dir.resolve("out").toFile().list().length);
	}

	@Test
	public void anUnsupportedDocumentTypeFailsTheRequestWithItsMessage() throws Exception {
		Path requests = Path.of(requests("ACME"));
		// Changing the document type to TEXT makes the request fail with message 40016.
		Files.writeString(requests, Files.readString(requests).replace("DocumentType = XML", "DocumentType = TEXT"));
		String out = launch(config(), requests.toString());
		assertTrue(out, out.contains("request Order.Create: -1 (Message 40016"));
	}

	@Test
	public void aConfiguredServerEventBecomesItsEventObject() throws Exception {
		// The request is sent first and the poll then delivers the gateway's "Document sent" event
		// (code 201) as TPI_ServerEvent.
		String out = launch(config(), requests("ACME"), "poll");
		assertEquals(out, 1, count(out, "Delivered TPI_ServerEvent.Create"));
		assertTrue(out, out.contains("\tEventCode = 201\n\tDetails = Document sent\n"));
		assertTrue(out, out.contains("\t\tReceiverId = ACME\n\t\tOriginalName = order_o1"));
	}

	/** A document's meta file as the connector writes it on arrival (unique id CV1). */
	private File metaFile(String name, File document) throws Exception {
		// The document's path is URL-encoded in the meta file, and the unique id is always CV1, so
		// two calls describe the same document.
		File f = new File(meta, name);
		Files.writeString(f.toPath(), "Time=1\nControlId=\nFileName=order1.xml\nPath="
				+ java.net.URLEncoder.encode(document.getPath(), "UTF-8") + "\nReceiverId=WBI\nReceiverName=WBI\n"
				+ "SenderId=ACME\nSenderName=ACME\nDocumentType=XML\nUniqueId=CV1\n");
		return f;
	}

	@Test
	public void theMailboxTakesADocumentAgainOnceItIsRemovedByItsUniqueId() throws Exception {
		// Only the meta folder is set: the event and bin classes keep this config statically and
		// the event is read from it.
		CWCycloneFSEventConfig pollConfig = new CWCycloneFSEventConfig();
		pollConfig.mMetaEventDir = meta.getPath();
		CWCycloneBaseEvent.setFSEventConfig(pollConfig);
		CWCycloneFSEventBin.setFSEventConfig(pollConfig);
		CWCycloneFSEvent event = new CWCycloneFSEvent(metaFile("event_ACME_XML_1_0.event", new File("order1.xml")).getPath());
		event.retrieveEvent("");
		CWDocMailBox mailBox = new CWDocMailBox();
		// Depositing the same unique id again while it is held throws
		// DuplicateDocumentArrivalException.
		mailBox.depositDocument(new CWCycloneFSEventBin(event));
		try {
			mailBox.depositDocument(new CWCycloneFSEventBin(event));
			fail("a document in progress is taken twice");
		} catch (DuplicateDocumentArrivalException e) {
			// expected
		}
		CWCycloneFSEventBin bin = mailBox.getNextDocument();
		// Once removed by its unique id, the same bin can be deposited again and is handed out
		// next.
		mailBox.removeDocument(bin.getUniqueId());
		mailBox.depositDocument(bin);
		assertEquals(bin, mailBox.getNextDocument());
	}

	@Test
	public void initChecksFoldersAndDataHandlers() throws Exception {
		// A missing output folder, an unknown XML mime type and an unusable server event
		// meta-object each make init return -1.
		assertTrue(launch(config("DocumentOutDir", dir + "/missing")).contains("init: -1"));
		assertTrue(launch(config("DefaultXMLMimeType", "text/unknown")).contains("init: -1"));
		assertTrue(launch(config("TPIServerEventMO", "Order")).contains("init: -1"));
	}

	@Test
	public void withoutArchivingNoArchiveFolderIsNeeded() throws Exception {
		inbound("ACME", "order1.xml");
		// With archiving off, an empty archive folder setting still lets init succeed, and the
		// processed meta file is removed without an archive copy.
		String out = launch(config("ArchiveProcessedDocInfo", "false", "ArchiveProcessedDocDir", ""), "poll");
		assertTrue(out, out.contains("init: 0") && out.contains("Delivered Order.Create"));
		assertEquals(0, meta.list().length);
		assertEquals(0, archive.list().length);
	}

	@Test
	public void inProgressEventsAreRecoveredAsEventRecoverySays() throws Exception {
		// The document already carries its unique id prefix in the gateway folder, next to a meta
		// file left .inprogress.
		File document = dir.resolve("gateway/CV1_order1.xml").toFile();
		Files.copy(new File("config/TPI/inbound/ACME/order1.xml").toPath(), document.toPath());
		File inprogress = metaFile("event_ACME_XML_1_0.inprogress", document);
		// FailOnStartup refuses init and Ignore delivers nothing, both keeping the .inprogress
		// file; Reprocess delivers it and archives it under its event name.
		String out = launch(config("EventRecovery", "FailOnStartup"), "poll");
		assertTrue(out, out.contains("init: -1") && inprogress.exists());
		out = launch(config("EventRecovery", "Ignore"), "poll");
		assertTrue(out, !out.contains("Delivered") && inprogress.exists());
		out = launch(config("EventRecovery", "Reprocess"), "poll");
		assertTrue(out, out.contains("Delivered Order.Create") && out.contains("OrderId = A-1001"));
		assertEquals("event_ACME_XML_1_0.archive", String.join(",", names(archive)));
	}

	@Test
	public void aDocumentWithoutExtensionLeftInProgressIsRecovered() throws Exception {
		// Same recovery for a document stored without extension, with the default recovery
		// setting.
		File document = dir.resolve("gateway/CV1_order1").toFile();
		Files.copy(new File("config/TPI/inbound/ACME/order1.xml").toPath(), document.toPath());
		metaFile("event_ACME_XML_1_0.inprogress", document);
		String out = launch(config(), "poll");
		assertTrue(out, out.contains("Delivered Order.Create") && out.contains("OrderId = A-1001"));
	}

	@Test
	public void anInterchangeLeftHalfDeliveredGoesOnOrIsSplitAgain() throws Exception {
		inbound("ACME", "orders.x12");
		// PollQuantity 1 lets the first run deliver one of the three pieces; the next run delivers
		// the other two without PO1001 again and leaves no meta files.
		String out = launch(config("PollQuantity", "1"), "poll");
		assertEquals(out, 1, count(out, "Delivered X12_850.Create"));
		out = launch(config(), "poll");
		assertEquals(out, 2, count(out, "Delivered X12_850.Create"));
		assertFalse(out, out.contains("PO1001"));
		assertEquals(4, count(String.join(",", names(archive)), ".archive"));
		assertEquals(0, meta.list().length);
		// The folders are rebuilt from scratch for the second half, where ClearFailData makes the
		// half-delivered interchange be split again and all three pieces delivered.
		clean();
		folders();
		inbound("ACME", "orders.x12");
		launch(config("PollQuantity", "1"), "poll");
		out = launch(config("SplitFailureHandling", "ClearFailData"), "poll");
		assertEquals(out, 3, count(out, "Delivered X12_850.Create"));
	}

	@Test
	public void terminateShutsTheGatewayDown() throws Exception {
		// Runs in this JVM: start, one poll and stop, all returning 0.
		AppEndConfig connector = new AppEndConfig(config());
		assertEquals(0, connector.start());
		assertEquals(0, connector.poll());
		assertEquals(0, connector.stop());
		inbound("ACME", "order1.xml");
		// 500 ms is several 100 ms gateway poll intervals, yet the new file stays in inbound and
		// no data folder appears, so nothing picks it up after terminate.
		Thread.sleep(500);
		assertTrue(dir.resolve("gateway/inbound/ACME/order1.xml").toFile().exists());
		assertFalse(dir.resolve("gateway/data").toFile().exists());
	}
}

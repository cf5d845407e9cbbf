/*
 * Runs the text-file connector end to end through the launcher in a child JVM, then checks what it
 * prints, the files it leaves in the archive and output folders, and the event and output logs it
 * writes. Before each test, copyConfig copies every file of config/JText into the JUnit temporary
 * folder, pointing its /tmp/jtext paths there and its port at a free one, and creates the working
 * folders. launch runs the launcher with that folder as its working directory, so relative names
 * such as event.log resolve there. The helpers write, read and archived resolve paths against the
 * same root, so tests compare archived files with the rewritten sample files.
 */
package com.valredor.connectors.jtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.TestConfigs;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The text-file connector run by the launcher, each run in a process of its own (the connector
 * keeps its state in static fields), on a copy of config/JText whose folders are in a temporary
 * folder.
 */
public class JTextConnectorTest {

	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so no run sees files
	 * left by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The root of the temporary folder; every relative path in the helpers and in the launched
	 * process resolves against it.
	 */
	private File root;
	/**
	 * A free local port found in copyConfig, written into the copied configuration and used by the
	 * FTP test for its server.
	 */
	private int port;

	/** Copies config/JText, its /tmp/jtext folders moved to the temporary folder, its FTP port to a free one. */
	@Before
	public void copyConfig() throws Exception {
		root = tmp.getRoot();
		// Binding port 0 lets the system pick an unused port, and closing the socket at once
		// releases it for the FTP server started later.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		// The path is relative, so the tests must run with the project root as their working
		// directory.
		for (File f : new File("config/JText").listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			// Each file keeps its name but lands in root, so later reads such as
			// read("orders.ord") return the rewritten copy, not the file in config/JText.
			write(f.getName(), text.replace("/tmp/jtext", root.getPath()).replace("39321", String.valueOf(port)));
		}
		// The connector's folders start out empty; a test that needs a folder to be missing
		// deletes it itself.
		for (String dir : new String[] {"in", "out", "archive", "bin", "ftpin", "ftp/in", "ftp/out", "ftp/done"}) {
			new File(root, dir).mkdirs();
		}
	}

	/**
	 * Overwrites any existing file; the parent folder must already exist, because Files.write
	 * creates no folders.
	 */
	private File write(String path, String text) throws Exception {
		File f = new File(root, path);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
	}

	/** The text of the one file in the folder whose name starts and ends so. */
	private String archived(String folder, String start, String end) throws Exception {
		// Archived names carry extra text between the base name and the status suffix (in the
		// recovery tests, the number from the event-log line follows the underscore), so only the
		// prefix and the suffix are matched.
		File[] files = new File(root, folder).listFiles((d, name) -> name.startsWith(start) && name.endsWith(end));
		// Requiring exactly one match makes a missing or duplicated archive fail the test with the
		// name pattern as its message, before files[0] is read.
		assertEquals(start + "*" + end, 1, files.length);
		return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
	}

	/** The launcher's output for the configuration and arguments. */
	private String launch(String config, String... args) throws Exception {
		// Five fixed slots (java binary, -cp, class path, main class, config) followed by the
		// caller's arguments; launch("a.cfg", "poll") builds a six-element command.
		String[] command = new String[args.length + 5];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "AppSide_Connector.Launcher";
		command[4] = config;
		System.arraycopy(args, 0, command, 5, args.length);
		File out = new File(root, "launcher.out");
		// Output and errors go to one file in root rather than to a pipe, so the child cannot
		// stall on a full pipe buffer while the test waits on it.
		Process p = new ProcessBuilder(command).directory(root).redirectErrorStream(true).redirectOutput(out).start();
		// A run still going after 60 seconds is killed, and the test goes on with whatever output
		// had been written by then.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		return read("launcher.out");
	}

	@Test
	public void pollDeliversEachRecordAndArchivesTheFileByStatus() throws Exception {
		// The first record is a subscribed Customer.Create and the second names a business object
		// the asserts expect to be archived as unsubscribed, so one file yields .success, .unsub
		// and .partial copies.
		String mixed = "Customer|Create|1|Ann Lee|Oslo|CxIgnore##\nNobody|Create|9|x|CxIgnore##\n";
		write("in/mixed.txt", mixed);
		write("in/orders.ord", read("orders.ord"));
		String out = launch("JTextConnector.cfg", "poll");
		assertTrue(out, out.contains("Delivered Customer.Create:\nCustomer.Create {\n\tId = 1\n\tName = Ann Lee\n\tCity = Oslo"));
		assertTrue(out, out.contains("\tId = 7\n\tItem = A1\n\tQty = 3") && out.contains("\tId = 8\n\tItem = B2\n\tQty = 5"));
		assertEquals("Customer|Create|1|Ann Lee|Oslo|CxIgnore##\n", archived("archive", "mixed_", ".success"));
		assertEquals("Nobody|Create|9|x|CxIgnore##\n", archived("archive", "mixed_", ".unsub"));
		assertEquals(mixed, archived("archive", "mixed_", ".partial"));
		assertEquals(read("orders.ord"), archived("archive", "orders_", ".success"));
		assertEquals(read("orders.ord"), archived("archive", "orders_", ".original"));
		assertEquals(0, new File(root, "in").list().length);
		assertEquals("#", read("event.log"));
		// archiving off: the file is deleted once its records are delivered
		write("in/more.txt", mixed);
		// A copy of the configuration with ArchivingEnabled set to false, used only for this
		// second launch.
		File off = TestConfigs.copy(new File(root, "JTextConnector.cfg").getPath(), "ArchivingEnabled", "false");
		assertTrue(launch(off.getPath(), "poll").contains("Id = 1\n\tName = Ann Lee"));
		assertEquals(0, new File(root, "in").list().length);
		// The archive still holds just the five files from the first poll, so the second file left
		// no archive copy.
		assertEquals(5, new File(root, "archive").list().length);
	}

	@Test
	public void endOfLineRecordsLeaveOutTheLineBreak() throws Exception {
		write("in/orders.ord", read("orders.ord"));
		String out = launch("JTextConnector.cfg", "poll");
		// The last field is followed directly by the closing brace, so the record's line break did
		// not end up in ObjectEventId.
		assertTrue(out, out.contains("\tQty = 3\n\tObjectEventId = CxIgnore\n}"));
	}

	@Test
	public void recordEndingTooEarlyFails() throws Exception {
		// Four fields, where the Order records written in the request test have six, so the record
		// ends before all its fields are read.
		write("in/short.ord", "Order|Create|9|C3\n");
		String out = launch("JTextConnector.cfg", "poll");
		assertTrue(out, !out.contains("Delivered"));
		assertEquals("Order|Create|9|C3\n", archived("archive", "short_", ".fail"));
	}

	@Test
	public void initRecoversFromTheEventLog() throws Exception {
		// an MO naming a folder that is not there fails init
		new File(root, "archive").delete();
		// Run without arguments, so the output shows the init result alone.
		assertTrue(launch("JTextConnector.cfg").contains("init: -1"));
		new File(root, "archive").mkdir();
		write("in/customers.txt", read("customers.txt"));
		// The number in parentheses reappears in the archive names asserted below
		// (customers_12345).
		String log = new File(root, "in/customers.txt").getPath() + "(12345)TF :: 0&1a , 1&1";
		write("event.log", log);
		File abort = TestConfigs.copy(new File(root, "JTextConnector.cfg").getPath(), "EventRecovery", "Abort");
		// With EventRecovery set to Abort, init fails and the event log is left exactly as
		// written, so the retry below still finds it.
		assertTrue(launch(abort.getPath(), "poll").contains("init: -1"));
		assertEquals(log, read("event.log"));
		// Retry: the first record was posted and archived, the second posted only
		String out = launch("JTextConnector.cfg", "poll");
		assertTrue(out, out.contains("Delivered Customer.Update:") && !out.contains("Delivered Customer.Create:"));
		// The .success copy is the file without its first line, while .original keeps the whole
		// file.
		assertEquals(read("customers.txt").substring(read("customers.txt").indexOf('\n') + 1),
				archived("archive", "customers_12345", ".success"));
		assertEquals(read("customers.txt"), archived("archive", "customers_12345", ".original"));
	}

	@Test
	public void pollArchivesInAFolderGivenAsAFileUrl() throws Exception {
		// Rewrites the archive folder in local.txt as a file: URL; the asserts check that
		// archiving still lands in root/archive.
		write("local.txt", read("local.txt").replace(root.getPath() + "/archive", "file://" + root.getPath() + "/archive"));
		write("in/customers.txt", read("customers.txt"));
		String out = launch("JTextConnector.cfg", "poll");
		assertTrue(out, out.contains("Delivered Customer.Create:\nCustomer.Create {\n\tId = 1\n\tName = Ann Lee"));
		assertEquals(0, new File(root, "in").list().length);
		assertEquals(read("customers.txt"), archived("archive", "customers_", ".success"));
	}

	@Test
	public void recoveryGoesOnInAFileWhoseNameHoldsAY() throws Exception {
		write("in/Yard.txt", read("customers.txt"));
		// The log line names a file with a Y in its name; the asserts expect delivery to resume
		// with records 2 and 3 and skip record 1.
		write("event.log", new File(root, "in/Yard.txt").getPath() + "(12345)TF :: 0&1a");
		String out = launch("JTextConnector.cfg", "poll");
		assertTrue(out, out.contains("\tId = 2\n") && out.contains("\tId = 3\n") && !out.contains("\tId = 1\n"));
		assertEquals(read("customers.txt"), archived("archive", "Yard_12345", ".original"));
	}

	@Test
	public void recoveryOfADoneFileKeepsALargeObjectAndDeletesAPlainFile() throws Exception {
		// a large object: its records are not archived, so the file is kept and archived whole
		write("local.txt", read("local.txt").replace("Name = MO_JTextConnector_Customer\n",
				"Name = MO_JTextConnector_Customer\n\t[Attribute]\n\tName = LargeObject\n\tDefaultValue = true\n\t[End]\n"));
		write("in/customers.txt", read("customers.txt"));
		write("event.log", new File(root, "in/customers.txt").getPath() + "(12345)TY :: 0&1a , 1&1a , 2&1a");
		launch("JTextConnector.cfg", "poll");
		assertEquals(read("customers.txt"), archived("archive", "customers_", ".original"));
		// a plain file whose name holds a T: its records are archived, so the file is deleted
		write("in/Test.ord", read("orders.ord"));
		write("event.log", new File(root, "in/Test.ord").getPath() + "(12345)NY :: 0&1a , 1&1a");
		String out = launch("JTextConnector.cfg", "poll");
		assertTrue(out, !out.contains("Delivered") && !new File(root, "in/Test.ord").exists());
		assertEquals("#", read("event.log"));
	}

	@Test
	public void abortStartsWithAnEmptyEventLog() throws Exception {
		// An event log that exists but is empty: with Abort, init must not fail, and every record
		// is polled.
		write("event.log", "");
		write("in/customers.txt", read("customers.txt"));
		File abort = TestConfigs.copy(new File(root, "JTextConnector.cfg").getPath(), "EventRecovery", "Abort");
		String out = launch(abort.getPath(), "poll");
		assertTrue(out, !out.contains("init: -1") && out.contains("\tId = 3\n"));
	}

	@Test
	public void pollReadsFixedSizeRecordsThroughTheDataHandler() throws Exception {
		// %-120s left-justifies the text and pads it with spaces to 120 characters, so the broken
		// record is as long as the records it is spliced between.
		String broken = String.format("%-120s", "<Customer verb=\"Create\"><Id>6</Id><Name>broken");
		String data = read("customers.xml");
		// Inserted after the first 120 characters, so the broken record becomes the second record
		// and the good records on both sides stay intact.
		write("bin/c.xml", data.substring(0, 120) + broken + data.substring(120));
		String out = launch("JTextBinaryConnector.cfg", "poll");
		assertTrue(out, out.contains("Customer.Create {\n\tId = 5\n\tName = Eva Holm\n\tCity = Kiel"));
		assertTrue(out, out.contains("Customer.Update {\n\tId = 6\n\tName = Finn Aas\n\tCity = Ribe"));
		// The .success copy equals the original data, so the good records are archived without the
		// broken one, which alone goes to .fail.
		assertEquals(data, archived("archive", "c_", ".success"));
		assertEquals(broken, archived("archive", "c_", ".fail"));
		assertEquals(data.substring(0, 120) + broken + data.substring(120), archived("archive", "c_", ".partial"));
	}

	@Test
	public void requestsWriteRecordsToTheOutputFiles() throws Exception {
		// requests.txt is passed twice, so each of its requests runs two times and each output
		// file receives each record twice.
		String out = launch("JTextConnector.cfg", "requests.txt", "requests.txt");
		// Counts the "request <name>: 0" lines; split with limit -1 keeps trailing empty pieces
		// and always gives one piece more than there are matches, hence the -1.
		assertEquals(out, 6, out.split("\nrequest [A-Za-z.]*: 0\n", -1).length - 1);
		assertEquals("Customer|Create|42|Mo Chen|Lund|CxIgnore##\n" + "Customer|Create|42|Mo Chen|Lund|CxIgnore##\n",
				read("out/customers.txt"));
		assertEquals("Customer|Create|43|Al Ek|Umea|CxIgnore##\n" + "Customer|Create|43|Al Ek|Umea|CxIgnore##\n",
				read("out/wrapped.txt"));
		assertEquals("Order|Create|9|C3|2|CxIgnore\n", read("out/orders_1.txt"));
		assertEquals(read("out/orders_1.txt"), read("out/orders_2.txt"));
		assertEquals("Order = 3\n", read("output.log"));
	}

	@Test
	public void generateTemplateWritesADefaultRecordPerNamedBO() throws Exception {
		// Semicolon-separated names with stray spaces; the asserts check that Customer and Order
		// each get a template record.
		File config = TestConfigs.copy(new File(root, "JTextConnector.cfg").getPath(), "GenerateTemplate", "Customer; Nobody ;Order");
		write("one.txt", "Order.Create {\n\tId = 1\n}\n");
		// The Order.Create in one.txt is sent as a request, so its record follows the template
		// record in the second orders file.
		launch(config.getPath(), new File(root, "one.txt").getPath());
		assertEquals("Customer|CxBlank|CxBlank|CxBlank|CxBlank|CxBlank##\n", read("out/customers.txt"));
		assertEquals("Order|CxBlank|CxBlank|CxBlank|CxBlank|CxBlank\n", read("out/orders_1.txt"));
		assertTrue(read("out/orders_2.txt").startsWith("Order|Create|1|"));
	}

	@Test
	public void ftpPollAndRequest() throws Exception {
		// Serves root/ftp on the free port from copyConfig; it is stopped in finally, so a failing
		// assertion does not leave it listening.
		FtpServer server = LoopbackFtpServer.start(port, new File(root, "ftp"), "jtext", "secret1");
		try {
			write("ftp/in/customers.txt", read("customers.txt"));
			// The requests run first, then the poll; the three Customer deliveries asserted below
			// come from customers.txt fetched over FTP.
			String out = launch("JTextFTPConnector.cfg", "requests.txt", "poll:2");
			assertEquals(out, 3, out.split("Delivered Customer", -1).length - 1);
			assertEquals(0, new File(root, "ftp/in").list().length);
			// After fetching, the remote file is moved to ftp/done and a local .original copy is
			// archived.
			assertEquals(read("customers.txt"), archived("ftp/done", "customers_", ".txt"));
			assertEquals(read("customers.txt"), archived("archive", "customers_", ".original"));
			assertEquals("Customer|Create|42|Mo Chen|Lund|CxIgnore##\n", read("ftp/out/customers.txt"));
		} finally {
			server.stop();
		}
	}
}

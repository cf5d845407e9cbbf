/*
 * Runs the MQUtil command-line tool end to end against queue manager QMUTIL. One class-wide JMS
 * session fills queues with text messages and later browses them. Each test calls MQUtil.main
 * through run(), which captures stdout and appends the queue manager argument, then checks the
 * printed summary, the files written into one temporary directory, and what is still on the
 * queues. The dump, archive and move tests each use their own queue and file names, because every
 * test shares the session and the directory. Date cutoffs are compared in yyyyMMdd form against
 * today's and yesterday's put date.
 */
package com.ibm.adapters.utils.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MQUtil run from its main on the stand-in queue manager QMUTIL, whose queues are filled and read
 * through the MQ client's JMS connection factory. The queue manager stamps each message with
 * today's put date.
 */
public class MQUtilTest {

	/**
	 * Temporary directory shared by every test; dump and archive files go here, and it is the
	 * default parent of mq.dir.
	 */
	private static File dir;
	private static QueueConnection connection;
	private static QueueSession session;

	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * 86400000 ms is 24 h × 3600 s × 1000 ms, so this is yesterday's date; a -d cutoff of
	 * yesterday excludes messages put today, while a cutoff of today includes them.
	 */
	private static final String YESTERDAY = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));

	@BeforeClass
	public static void queueManager() throws Exception {
		dir = Files.createTempDirectory("mqutil").toFile();
		// A value already given for mq.dir is kept; otherwise it is pointed into this run's
		// temporary directory.
		if (System.getProperty("mq.dir") == null) {
			System.setProperty("mq.dir", new File(dir, "mq").getPath());
		}
		MQQueueConnectionFactory factory = new MQQueueConnectionFactory();
		factory.setQueueManager("QMUTIL");
		connection = factory.createQueueConnection();
		connection.start();
		// The session is non-transacted with auto-acknowledge, so each send takes effect at once
		// without a commit.
		session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterClass
	public static void close() throws Exception {
		// Closing the connection also closes the session created from it.
		connection.close();
	}

	private static void put(String queue, String... bodies) throws Exception {
		for (String body : bodies) {
			TextMessage m = session.createTextMessage(body);
			// The correlation ID is derived from the body, e.g. body "first" gives "C-first",
			// which the dump test looks for.
			m.setJMSCorrelationID("C-" + body);
			session.createSender(session.createQueue(queue)).send(m);
		}
	}

	/** The texts of the messages on the queue, in order. */
	private static List<String> browse(String queue) throws Exception {
		List<String> texts = new ArrayList<String>();
		// A browser reads without removing, so counting a queue's messages leaves the queue
		// unchanged.
		for (Enumeration e = session.createBrowser(session.createQueue(queue)).getEnumeration(); e.hasMoreElements();) {
			texts.add(((TextMessage) e.nextElement()).getText());
		}
		return texts;
	}

	/** Runs MQUtil on the queue manager and returns what it printed. */
	private static String run(String... args) {
		String[] all = new String[args.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		// The queue manager argument always goes last, so callers pass only the command options.
		all[args.length] = "MQQueueManager=QMUTIL";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush is on so every println reaches the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			MQUtil.main(all);
		} finally {
			// Restored in finally so an exception from main does not leave System.out redirected
			// for later tests.
			System.setOut(stdout);
		}
		return out.toString();
	}

	private static String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void dumpWritesTheMessagesWithTheirHeadersAndLeavesThem() throws Exception {
		put("DUMP.Q", "first", "second");
		// This third message is sent without a correlation ID, so the dump is matched on the
		// message ID the send assigned.
		Message plain = session.createTextMessage("third");
		session.createSender(session.createQueue("DUMP.Q")).send(plain);
		assertTrue(run("-cDUMP", "-iDUMP.Q", "-f" + new File(dir, "dump.txt")).contains("Wrote 3 messages."));
		String dump = file("dump.txt");
		assertTrue(dump.contains("JMS_IBM_PutDate -- " + TODAY));
		assertTrue(dump.contains("JMSCorrelationID==C-first"));
		assertTrue(dump.contains("JMSMessageID==" + plain.getJMSMessageID()));
		assertTrue(dump.contains("<MessageData>\n\tthird\n</MessageData>"));
		// All 3 messages are still on the queue, so a dump does not consume them.
		assertEquals(3, browse("DUMP.Q").size());
	}

	@Test
	public void dumpKeepsTheMessagesWrittenBeforeANonTextMessage() throws Exception {
		put("DUMP.BYTES", "kept");
		// A bytes message follows the text message; only the text message written before it is
		// checked.
		session.createSender(session.createQueue("DUMP.BYTES")).send(session.createBytesMessage());
		run("-cDUMP", "-iDUMP.BYTES", "-f" + new File(dir, "bytes.txt"));
		assertTrue(file("bytes.txt").contains("<MessageData>\n\tkept\n</MessageData>"));
	}

	@Test
	public void archiveMovesMessagesPutOnOrBeforeTheDateToANewFile() throws Exception {
		put("ARCHIVE.Q", "old1", "old2");
		String archive = "-f" + new File(dir, "archive.txt");
		// With yesterday as the cutoff, none of today's messages qualify, so 0 are written and
		// both stay on the queue.
		assertTrue(run("-cARCHIVE", "-iARCHIVE.Q", archive, "-d" + YESTERDAY).contains("Wrote 0 messages."));
		assertEquals(2, browse("ARCHIVE.Q").size());
		// The 0-message run still created archive.txt, so a second run naming the same file is
		// refused.
		assertTrue(run("-cARCHIVE", "-iARCHIVE.Q", archive, "-d" + TODAY).contains("already exists"));
		assertTrue(run("-cARCHIVE", "-iARCHIVE.Q", archive + "2", "-d" + TODAY).contains("Wrote 2 messages."));
		// Each archived message ends with a trailer of 25 '#', "Message End" and 37 '#', then a
		// blank line.
		assertTrue(file("archive.txt2").endsWith("\told2\n</MessageData>\n" + "#".repeat(25) + "Message End" + "#".repeat(37) + "\n\n"));
		assertEquals(0, browse("ARCHIVE.Q").size());
	}

	@Test
	public void moveTakesOneMessageByIdThoseUpToTheDateOrAll() throws Exception {
		put("MOVE.FROM", "a", "b", "c");
		run("-cDUMP", "-iMOVE.FROM", "-f" + new File(dir, "ids.txt"));
		// Splitting on "JMSMessageID==" gives the text before the first ID and then one piece per
		// message, so index 2 begins with the second message's ID on its first line.
		String b = file("ids.txt").split("JMSMessageID==")[2].split("\n")[0];
		run("-cMOVE", "-iMOVE.FROM", "-oMOVE.TO", "-u" + b);
		assertEquals(List.of("b"), browse("MOVE.TO"));
		// Yesterday's cutoff moves nothing, so "a" and "c" stay on the source queue.
		assertTrue(run("-cMOVE", "-iMOVE.FROM", "-oMOVE.TO", "-d" + YESTERDAY).contains("Moved 0 messages"));
		run("-cMOVE", "-iMOVE.FROM", "-oMOVE.TO");
		// Without -u or -d the remaining messages are all moved and appended after "b", giving b,
		// a, c.
		assertEquals(List.of("b", "a", "c"), browse("MOVE.TO"));
		assertEquals(0, browse("MOVE.FROM").size());
		assertTrue(run("-cMOVE", "-iMOVE.TO", "-oMOVE.FROM", "-d" + TODAY).contains("Moved 3 messages"));
	}

	@Test
	public void aMissingArgumentIsReported() throws Exception {
		// Without -c, MQUtil prints its usage line instead of running.
		assertTrue(run("-iDUMP.Q").contains("Usage: MQUtil -cCHOICE"));
		assertTrue(run("-cMOVE", "-iMOVE.FROM").contains("Missing output queue"));
		assertTrue(run("-cDUMP", "-i").contains("The argument -i has no value."));
	}
}

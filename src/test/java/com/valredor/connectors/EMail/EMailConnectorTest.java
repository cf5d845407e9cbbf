/*
 * Runs the e-mail connector on copies of config/EMail/EMailConnector.cfg against a GreenMail
 * server that is started fresh for each test. The server runs SMTP and IMAP on free loopback
 * ports, has one user, and is loaded with the mailbox under config/EMail. The ports are published
 * as the mail.smtp.port and mail.imap.port system properties, which reach the connector's mail
 * session and this test's own IMAP client. Poll tests check the delivered objects and the folder
 * each mail ends in; request tests check what the server received. @After stops the connector, if
 * still set, and then the server.
 */
package com.valredor.connectors.EMail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The e-mail connector on config/EMail and an in-process mail server (SMTP and IMAP on free
 * loopback ports, passed to the connector's mail session as the launcher run passes them), loaded
 * with the mailbox that config/EMail ships.
 */
public class EMailConnectorTest {

	private static final String LOCATIONS = new File("src/test/resources/com/valredor/connectors/EMail/locations.txt").getAbsolutePath();
	private GreenMail mail;
	private AppEndConfig connector;

	/**
	 * Binding port 0 lets the operating system pick a free port; the socket is closed so the mail
	 * server can bind that number.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Before
	public void mailServer() throws Exception {
		ServerSetup smtp = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		ServerSetup imap = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_IMAP);
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getPort()));
		System.setProperty("mail.imap.port", String.valueOf(imap.getPort()));
		mail = new GreenMail(new ServerSetup[] {smtp, imap});
		mail.start();
		mail.setUser("cwuser@localhost", "cwuser", "secret1");
		// The mails are loaded before any connector starts, so the first poll sees them.
		mail.loadEmails(Paths.get("config/EMail/mailbox"));
	}

	@After
	public void stop() {
		if (connector != null) {
			// Tests that already stopped the connector, or whose start failed, set it to null to
			// skip this.
			connector.stop();
		}
		mail.stop();
	}

	private int start(String... properties) throws Exception {
		connector = new AppEndConfig(TestConfigs.copy("config/EMail/EMailConnector.cfg", properties));
		return connector.start();
	}

	/** cwuser's mail store, as a mail client of its own sees it. */
	private Store imap() throws Exception {
		Properties p = new Properties();
		// Only the IMAP port is taken from the system property; host and credentials are passed to
		// connect.
		p.put("mail.imap.port", System.getProperty("mail.imap.port"));
		Store store = Session.getInstance(p).getStore("imap");
		store.connect("127.0.0.1", "cwuser", "secret1");
		return store;
	}

	/** The subjects of the mails in each of cwuser's folders, e.g. "INBOX=a,b;Archive=;". */
	private String folders(String... names) throws Exception {
		// Opens a separate store on each call and closes it at the end, so each listing shows the
		// server's state at that moment.
		Store store = imap();
		StringBuilder s = new StringBuilder();
		for (String name : names) {
			Folder f = store.getFolder(name);
			f.open(Folder.READ_ONLY);
			// Each folder gives "name=" plus its subjects each followed by ',' and a closing ';',
			// so an empty folder reads "Archive=;".
			s.append(name).append('=');
			for (Message m : f.getMessages()) {
				s.append(m.getSubject()).append(',');
			}
			s.append(';');
			// close(false) does not expunge, so listing leaves the folders unchanged.
			f.close(false);
		}
		store.close();
		return s.toString();
	}

	@Test
	public void pollDeliversSubscribedPartsAndMovesEachMailByItsOutcome() throws Exception {
		assertEquals(0, start());
		assertEquals(0, connector.poll());
		// Two objects are expected: one built from a text part and one from an XML part.
		assertEquals(2, connector.getDelivered().size());
		BusinessObjectInterface fromText = connector.getDelivered().get(0);
		BusinessObjectInterface fromXml = connector.getDelivered().get(1);
		assertEquals("O100", fromText.getAttrValue("OrderId"));
		assertEquals("O101", fromXml.getAttrValue("OrderId"));
		assertEquals("Create", fromXml.getVerb());
		// The inbox ends empty; the order mail moved to Archive and the customer mail to Failed.
		assertEquals("INBOX=;Archive=Orders O100 and O101,;Failed=Customer C7,;", folders("INBOX", "Archive", "Failed"));
		// terminate closes the location's folders: a poll after it can no longer read the poll folder
		assertEquals(0, connector.stop());
		// After stop, a poll returns -2.
		assertEquals(-2, connector.poll());
		// Cleared because the connector is already stopped, so @After does not stop it again.
		connector = null;
	}

	/** A mail that a mail client has read is passed over, also while the fail folder is gone. */
	@Test(timeout = 30000)
	public void pollPassesOverAReadMailWhenArchivingFails() throws Exception {
		assertEquals(0, start());
		Store store = imap();
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_WRITE);
		// getMessage is 1-based, so this marks the second inbox mail as seen.
		inbox.getMessage(2).setFlag(Flags.Flag.SEEN, true);
		inbox.close(false);
		// Deleting with true also removes the folder's contents; the location now has no fail
		// folder.
		store.getFolder("Failed").delete(true);
		store.close();
		assertEquals(0, connector.poll());
		assertEquals(0, connector.getDelivered().size());
		// Neither mail is delivered, both stay in INBOX, and Archive stays empty.
		assertEquals("INBOX=Customer C7,Orders O100 and O101,;Archive=;", folders("INBOX", "Archive"));
	}

	/** With Reconnect, a location without a fail folder starts, and a poll whose reconnect fails ends. */
	@Test(timeout = 30000)
	public void reconnectingLocationStartsWithoutAFailFolderAndEndsAPollItCannotReconnect() throws Exception {
		String definitions = new String(Files.readAllBytes(Paths.get("config/EMail/definitions.txt")));
		// The replacements below act only on the text from the poll location's definition onward,
		// so matching text earlier in the file is untouched.
		int location = definitions.indexOf("Name = MO_EMail_PollLocation");
		File copy = File.createTempFile("definitions", ".txt");
		copy.deleteOnExit();
		// The fail folder's default "Failed" is blanked; in the second pattern [^\[]* cannot pass
		// a '[', so the false replaced is the Reconnect attribute's own default.
		Files.write(copy.toPath(), (definitions.substring(0, location) + definitions.substring(location)
				.replaceFirst("DefaultValue = Failed", "DefaultValue = ").replaceFirst("(Name = Reconnect[^\\[]*DefaultValue = )false", "$1true"))
				.getBytes());
		assertEquals(0, start("Definitions", copy.getPath()));
		assertEquals(0, connector.poll());
		assertEquals(2, connector.getDelivered().size());
		// Stopping the server makes the next poll's reconnect fail; that poll is still expected to
		// return 0.
		mail.stop();
		assertEquals(0, connector.poll());
	}

	/** In-doubt mails (marked seen by an earlier run) are handled at init as EventRecovery says. */
	@Test
	public void inDoubtMailsAreReprocessedOrFailTheStart() throws Exception {
		Store store = imap();
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_WRITE);
		// Message numbers are 1-based and inclusive, so every inbox mail is marked seen before the
		// connector starts.
		inbox.setFlags(1, inbox.getMessageCount(), new Flags(Flags.Flag.SEEN), true);
		inbox.close(false);
		store.close();

		// "definitions.txt" is relative and so resolved against the config directory; LOCATIONS is
		// already absolute and kept. The chosen PollConfigMO makes start return -1.
		assertEquals(-1, start("Definitions", "definitions.txt," + LOCATIONS, "PollConfigMO", "MO_EMailTest_FailOnStartupConfig"));
		connector = null;
		// A start with the shipped configuration then succeeds, and its poll delivers both mails
		// despite their seen flags.
		assertEquals(0, start());
		connector.poll();
		assertEquals(2, connector.getDelivered().size());
	}

	@Test
	public void initFailsWhenALocationLacksARequiredProperty() throws Exception {
		// This location configuration lacks a required property, so start returns -1.
		assertEquals(-1, start("Definitions", "definitions.txt," + LOCATIONS, "PollConfigMO", "MO_EMailTest_NoFailFolderConfig"));
		connector = null;
	}

	@Test
	public void createSendsTheMailAndOtherVerbsFail() throws Exception {
		assertEquals(0, start("PollFrequency", "no"));
		BufferedReader requests = new BufferedReader(new FileReader("config/EMail/requests.txt"));
		BusinessObject create = BusinessObject.read(requests);
		// The file holds a Create object followed by an Update object, read in turn from the same
		// reader.
		BusinessObject update = BusinessObject.read(requests);
		requests.close();
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		// The error string serves as the assertion message, so a failure shows the connector's
		// reason.
		assertEquals(status.getErrorString(), 0, connector.request(create, status));

		MimeMessage[] sent = mail.getReceivedMessagesForDomain("orders@localhost");
		assertEquals(2, sent.length); // the copy in each recipient's mailbox
		assertEquals("Order O200", sent[0].getSubject());
		// getHeader returns every value of a header; the first X-Priority value must be "1".
		assertEquals("1", sent[0].getHeader("X-Priority")[0]);
		assertEquals(2, sent[0].getAllRecipients().length);
		Multipart parts = (Multipart) sent[0].getContent();
		// Three parts: the body text, the file attachment, and the business object as XML.
		assertEquals(3, parts.getCount());
		assertEquals("Please ship order O200.", parts.getBodyPart(0).getContent());
		assertEquals("terms.txt", parts.getBodyPart(1).getFileName());
		assertEquals("Order.xml", parts.getBodyPart(2).getFileName());
		assertTrue(((String) parts.getBodyPart(2).getContent()).contains("<OrderId>O200</OrderId>"));

		// Update is expected to return -1.
		assertEquals(-1, connector.request(update, new ReturnStatusDescriptor()));
	}

	@Test
	public void createNamesTheObjectAttachmentWhenAnEncodingIsSet() throws Exception {
		// With base64 set, the object attachment is still named Order.xml and decodes to the same
		// XML.
		assertEquals(0, start("PollFrequency", "no", "BusinessObjectMimeEncoding", "base64"));
		BufferedReader requests = new BufferedReader(new FileReader("config/EMail/requests.txt"));
		BusinessObject create = BusinessObject.read(requests);
		requests.close();
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(status.getErrorString(), 0, connector.request(create, status));
		Multipart parts = (Multipart) mail.getReceivedMessagesForDomain("orders@localhost")[0].getContent();
		assertEquals("Order.xml", parts.getBodyPart(2).getFileName());
		assertTrue(((String) parts.getBodyPart(2).getContent()).contains("<OrderId>O200</OrderId>"));
	}

	/** A missing attachment file or an unknown priority fails the request, and nothing is sent. */
	@Test
	public void createFailsOnAMissingFileOrAnUnknownPriority() throws Exception {
		assertEquals(0, start("PollFrequency", "no"));
		// Each request carries one bad attribute: a path that does not exist, or a priority the
		// connector does not take.
		for (String attribute : new String[] {"Attachment = no/such/file.txt", "PriorityLevel = Urgent"}) {
			BusinessObject bo = BusinessObject.read(new BufferedReader(new StringReader(
					"EMail_Notification.Create {\n RecipientName = orders@localhost\n MessageSubject = S\n " + attribute + "\n}\n")));
			ReturnStatusDescriptor status = new ReturnStatusDescriptor();
			assertEquals(-1, connector.request(bo, status));
			// Both fail with -1 and error text starting with the same message number.
			assertTrue(status.getErrorString().startsWith("Message 3400"));
		}
		// The server received nothing from either failed request.
		assertEquals(0, mail.getReceivedMessagesForDomain("orders@localhost").length);
	}
}

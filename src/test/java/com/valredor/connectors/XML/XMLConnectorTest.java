/*
 * Runs the XML connector against a local HttpPeer that serves files from a folder and records each
 * request it receives. Before each test a free port is picked, the peer started on it, and the
 * cached http handler of URL cleared; start then writes a copy of the definitions with their port
 * rewritten, optionally altered by edit, and starts a connector on it. Tests drive request and
 * poll and check the filled objects, the peer's record, the status text and the archive files.
 * After each test the connector and peer stop and the handler property and cache are cleared
 * again, so no test inherits another's http handler.
 */
package com.valredor.connectors.XML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectContainerInterface;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.connectors.XML.peer.HttpPeer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The XML connector on config/XML, posting to the loopback peer on a free port. */
public class XMLConnectorTest {

	/**
	 * Replaced in tests that need another folder served; the old peer is stopped first so the port
	 * is free again.
	 */
	private HttpPeer peer;
	private int port;
	private AppEndConfig connector;
	/**
	 * Applied to the definitions text in start; identity unless a test sets it before calling
	 * start.
	 */
	private UnaryOperator<String> edit = d -> d;

	@Before
	public void startPeer() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed so HttpPeer can bind the
		// same one.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		peer = new HttpPeer(port, new File("config/XML/peer"), "cwuser:secret1");
		// Clears any http handler cached before this test's connector starts.
		forgetHttpHandler();
	}

	@After
	public void stop() throws Exception {
		if (connector != null) {
			connector.stop();
		}
		peer.stop();
		// Clearing the property and then the cache makes the next URL lookup fall back to the
		// default handler.
		System.clearProperty("java.protocol.handler.pkgs");
		forgetHttpHandler();
	}

	/** URL keeps the first handler it finds for a protocol; forgotten, the next comes from the packages init sets. */
	private static void forgetHttpHandler() throws Exception {
		Field handlers = URL.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		((Map<?, ?>) handlers.get(null)).remove("http");
	}

	/** Starts the configuration with the definitions' URLs on the peer's port; returns init's result. */
	private int start(String config, String... keyValues) throws Exception {
		File definitions = File.createTempFile("xml", ".txt");
		definitions.deleteOnExit();
		// Each ":39200/" becomes the peer's port, e.g. ":39200/customers" turns into ":" + port +
		// "/customers"; edit runs before the replace.
		Files.writeString(definitions.toPath(), edit.apply(Files.readString(new File("config/XML/definitions.txt").toPath())
				.replace(":39200/", ":" + port + "/")));
		// The Definitions pair goes after the caller's pairs, e.g. {"PollFrequency","no"} becomes
		// {"PollFrequency","no","Definitions",path}.
		String[] settings = Arrays.copyOf(keyValues, keyValues.length + 2);
		settings[keyValues.length] = "Definitions";
		settings[keyValues.length + 1] = definitions.getPath();
		connector = new AppEndConfig(TestConfigs.copy("config/XML/" + config, settings));
		return connector.start();
	}

	private BusinessObjectInterface service(String verb, String path) throws Exception {
		BusinessObjectInterface bo = new BusinessObject("XML_CustomerService");
		bo.setVerb(verb);
		bo.setAttrValue("URL", "http://localhost:" + port + path);
		BusinessObjectInterface query = new BusinessObject("XML_CustomerQuery");
		query.setAttrValue("Id", "C1");
		bo.setAttrValue("Query", query);
		return bo;
	}

	private static CxObjectContainerInterface customers(BusinessObjectInterface service) throws Exception {
		// Walks Result, then Customers, to the Customer container; a missing level throws rather
		// than returning null.
		BusinessObjectInterface list = (BusinessObjectInterface) ((BusinessObjectInterface) service.getAttrValue("Result")).getAttrValue("Customers");
		return (CxObjectContainerInterface) list.getAttrValue("Customer");
	}

	@Test
	public void requestPostsTheQueryWithCredentialsAndFillsTheResultFromTheReply() throws Exception {
		assertEquals(0, start("XMLConnector.cfg", "PollFrequency", "no"));
		BusinessObjectInterface bo = service("Retrieve", "/customers");
		// A successful request returns 1 here, unlike poll and init, which return 0.
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals(2, customers(bo).getObjectCount());
		assertEquals("Ann Smith", customers(bo).getBusinessObject(0).getAttrValue("Name"));
		String posted = peer.received.get(0);
		// The first recorded line is expected to hold the method, path and Basic authorization
		// value, with the body after it.
		assertTrue(posted, posted.startsWith("POST /customers Basic Y3d1c2VyOnNlY3JldDE=\n"));
		assertTrue(posted, posted.contains("<CustomerQuery>") && posted.contains("<Id>C1</Id>"));
	}

	@Test
	public void replyIsLeftOutWithoutReturnBusObjResponse() throws Exception {
		assertEquals(0, start("XMLConnector.cfg", "PollFrequency", "no", "ReturnBusObjResponse", "false"));
		BusinessObjectInterface bo = service("Retrieve", "/customers");
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		// The request still succeeds, but with ReturnBusObjResponse false the Result attribute
		// stays unset.
		assertNull(bo.getAttrValue("Result"));
	}

	@Test
	public void asyncPostSucceedsOn200AndTimesOutOn504AfterTheConfiguredRetries() throws Exception {
		assertEquals(0, start("XMLAsyncConnector.cfg"));
		assertEquals(1, connector.request(service("Create", "/customers"), new ReturnStatusDescriptor()));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(service("Create", "/status/504"), status));
		assertTrue(status.getErrorString(), status.getErrorString().startsWith("Message 50003: 3,"));
		// The count covers the posts of both requests, the retries of the 504 one included.
		assertEquals(4, peer.received.size());
	}

	@Test
	public void unauthorizedReplyFailsTheRequest() throws Exception {
		// A wrong password on the async configuration gives an "Unauthorized Access" error; the
		// sync one names status 401 instead.
		assertEquals(0, start("XMLAsyncConnector.cfg", "Password", "wrong"));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(service("Create", "/customers"), status));
		assertTrue(status.getErrorString(), status.getErrorString().startsWith("Unauthorized Access"));
	}

	@Test
	public void pollDeliversTheRepliedCustomersOrArchivesThemWhenUnsubscribed() throws Exception {
		assertEquals(0, start("XMLConnector.cfg"));
		assertEquals(0, connector.poll());
		assertEquals(2, connector.getDelivered().size());
		assertEquals("XML_Customer", connector.getDelivered().get(1).getName());
		assertEquals("Create", connector.getDelivered().get(1).getVerb());
		assertEquals("C2", connector.getDelivered().get(1).getAttrValue("Id"));
		// Stopped by hand because the next start replaces connector; the after hook stops only the
		// second one.
		connector.stop();

		File archive = Files.createTempDirectory("xmlarchive").toFile();
		// Subscribing only to Update leaves the Create events undelivered; they go to
		// XML_CustomerCreate.txt in the archive folder instead.
		assertEquals(0, start("XMLConnector.cfg", "Subscriptions", "XML_Customer.Update", "ArchiveDirectory", archive.getPath()));
		assertEquals(0, connector.poll());
		assertEquals(0, connector.getDelivered().size());
		String archived = Files.readString(new File(archive, "XML_CustomerCreate.txt").toPath());
		assertTrue(archived, archived.contains("Id = C1") && archived.contains("Id = C2"));
	}

	@Test
	public void pollDeliversTheCustomersOfAMultipleCardinalityResponseChild() throws Exception {
		// Changes the Customers attribute's cardinality from 1 to n; the same two customers must
		// still be delivered.
		edit = d -> d.replace("Name = Customers\n\tType = XML_CustomerList\n\tCardinality = 1", "Name = Customers\n\tType = XML_CustomerList\n\tCardinality = n");
		assertEquals(0, start("XMLConnector.cfg"));
		assertEquals(0, connector.poll());
		assertEquals(2, connector.getDelivered().size());
	}

	@Test
	public void pollDeliversEachCustomerOnceWhenTheResponseHasTwoChildren() throws Exception {
		String list = "<CustomerList><Customer><Customer><Id>%s</Id></Customer></Customer></CustomerList>";
		File folder = Files.createTempDirectory("xmlpeer").toFile();
		Files.writeString(new File(folder, "customers.xml").toPath(), "<CustomerResult><Customers>" + String.format(list, "C1")
				+ "</Customers><Others>" + String.format(list, "C2") + "</Others></CustomerResult>");
		peer.stop();
		peer = new HttpPeer(port, folder, "cwuser:secret1");
		// Inserts an Others attribute of the same list type ahead of Customers, so the reply has
		// two children, each holding one customer.
		edit = d -> d.replace("Name = Customers\n", "Name = Others\n\tType = XML_CustomerList\n\tCardinality = 1\n\t[End]\n\n\t[Attribute]\n\tName = Customers\n");
		assertEquals(0, start("XMLConnector.cfg"));
		assertEquals(0, connector.poll());
		assertEquals(2, connector.getDelivered().size());
		// Distinct ids show each customer came from its own child rather than one being delivered
		// twice.
		assertTrue(!connector.getDelivered().get(0).getAttrValue("Id").equals(connector.getDelivered().get(1).getAttrValue("Id")));
	}

	@Test
	public void requestKeepsTheMultiByteCharactersOfALongReply() throws Exception {
		// 4000 euro signs take 12000 bytes in UTF-8, the charset Files.writeString uses, so the
		// reply is long and multi-byte throughout.
		String name = "\u20ac".repeat(4000);
		File folder = Files.createTempDirectory("xmlpeer").toFile();
		Files.writeString(new File(folder, "customers.xml").toPath(), "<CustomerResult><Customers><CustomerList><Customer><Customer><Id>C1</Id><Name>"
				+ name + "</Name></Customer></Customer></CustomerList></Customers></CustomerResult>");
		peer.stop();
		peer = new HttpPeer(port, folder, "cwuser:secret1");
		assertEquals(0, start("XMLConnector.cfg", "PollFrequency", "no"));
		BusinessObjectInterface bo = service("Retrieve", "/customers");
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		assertEquals(name, customers(bo).getBusinessObject(0).getAttrValue("Name"));
	}

	@Test
	public void unauthorizedReplyFailsARequestNamingTheStatus() throws Exception {
		assertEquals(0, start("XMLConnector.cfg", "PollFrequency", "no", "Password", "wrong"));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(-1, connector.request(service("Retrieve", "/customers"), status));
		assertTrue(status.getErrorString(), status.getErrorString().contains("response code: 401"));
	}

	@Test
	public void requestThatTimesOutClosesTheConnection() throws Exception {
		assertTimedOutRequestClosesTheConnection("XMLConnector.cfg", "Retrieve");
	}

	@Test
	public void asyncPostThatTimesOutClosesTheConnection() throws Exception {
		assertTimedOutRequestClosesTheConnection("XMLAsyncConnector.cfg", "Create");
	}

	/** Posts to a server that takes the connection and never answers: the request fails and closes it. */
	private void assertTimedOutRequestClosesTheConnection(String config, String verb) throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			// accept runs on its own thread, since it blocks until the connector connects.
			FutureTask<Socket> accepted = new FutureTask<Socket>(silent::accept);
			new Thread(accepted).start();
			// A one-second timeout and no retries make the request fail after a single attempt.
			assertEquals(0, start(config, "PollFrequency", "no", "HttpTimeout", "1000", "MaxNumRetries", "0"));
			BusinessObjectInterface bo = service(verb, "/customers");
			bo.setAttrValue("URL", "http://localhost:" + silent.getLocalPort() + "/customers");
			assertEquals(-1, connector.request(bo, new ReturnStatusDescriptor()));
			try (Socket s = accepted.get(5, TimeUnit.SECONDS)) {
				s.setSoTimeout(3000);
				InputStream in = s.getInputStream();
				// Reaching end of stream shows the connector closed its side; if it stays open,
				// read throws SocketTimeoutException after three seconds and the test fails.
				while (in.read() != -1) {
				}
			}
		}
	}

	@Test
	public void initFailsOnAnUnknownPollingBusinessObject() throws Exception {
		// A polling business object the definitions lack makes init return -1.
		assertEquals(-1, start("XMLConnector.cfg", "PollingBusinessObjects", "XML_Missing"));
	}
}

/*
 * Runs the AS/400 connector through AppEndConfig on a temporary copy of
 * config/AS400/AS400Connector.cfg, with one property changed for each start. The as400.systems
 * property points at config/AS400 for the whole class. Tests check the sign-on failure at start,
 * the Create and Update results with their error texts, how children are built on retrieve and
 * poll, and a launcher poll whose stdout is captured. Each test's connector is stopped in @After.
 */
package com.valredor.connectors.AS400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;
import AppSide_Connector.Launcher;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectContainerInterface;
import CxCommon.ReturnStatusDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The AS/400 connector run as the launcher runs it, on config/AS400 and the stand-in system DEVSYS. */
public class AS400ConnectorTest {

	private static final File CONFIG = new File("config/AS400/AS400Connector.cfg");
	private AppEndConfig connector;

	@BeforeClass
	public static void system() {
		System.setProperty("as400.systems", "config/AS400");
	}

	@After
	public void stop() {
		// connector stays null if the configuration copy fails before it is assigned.
		if (connector != null) {
			connector.stop();
		}
	}

	private int start(String property, String value) throws Exception {
		// One property/value pair per start, e.g. ("TraceLevel", "0"); TestConfigs also makes the
		// definition paths absolute.
		connector = new AppEndConfig(TestConfigs.copy(CONFIG.getPath(), property, value));
		return connector.start();
	}

	private BusinessObjectInterface customer(String verb, String id, String name) throws Exception {
		BusinessObjectInterface bo = new BusinessObject("AS400_Customer");
		bo.setVerb(verb);
		bo.setAttrValue("CustId", id);
		bo.setAttrValue("Name", name);
		return bo;
	}

	@Test
	public void initFailsOnBadSignOn() throws Exception {
		// A wrong password makes start return -1.
		assertEquals(-1, start("AS400_PASSWORD", "wrong"));
	}

	@Test
	public void createAndUpdateRunTheVerbPrograms() throws Exception {
		assertEquals(0, start("TraceLevel", "0"));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(1, connector.request(customer("Create", "T1", "Ann"), status));
		// Reusing key T1 in a second Create is expected to return -1; the same descriptor is then
		// read for the duplicate-key text.
		assertEquals(-1, connector.request(customer("Create", "T1", "Bob"), status));
		assertTrue(status.getErrorString(), status.getErrorString().contains("Duplicate key T1"));
		assertEquals(1, connector.request(customer("Update", "T1", "Bob"), new ReturnStatusDescriptor()));
		// Updating key T2 returns -1; no Create for T2 precedes it in this test.
		assertEquals(-1, connector.request(customer("Update", "T2", "Cy"), status));
		assertTrue(status.getErrorString(), status.getErrorString().contains("No record with key T2"));
	}

	@Test
	public void retrieveGivesEachMultipleChildANewObjectAndDeleteFillsIgnoredAttributes() throws Exception {
		start("TraceLevel", "0");
		BusinessObjectInterface bo = customer("Retrieve", "T3", "Di");
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		// The Phones attribute comes back as a container holding one object.
		assertEquals(1, ((CxObjectContainerInterface) bo.getAttrValue("Phones")).getObjectCount());
		bo = customer("Delete", "T3", "Di");
		assertEquals(1, connector.request(bo, new ReturnStatusDescriptor()));
		// Status was never set by customer(), yet after the Delete it reads "A".
		assertEquals("A", bo.getAttrValue("Status"));
	}

	/** A child whose definition the broker lacks stays unset; the children after it are still built. */
	@Test
	public void pollBuildsTheChildrenAfterOneWithoutADefinition() throws Exception {
		String definitions = new String(Files.readAllBytes(Paths.get("config/AS400/definitions.txt")));
		File copy = File.createTempFile("definitions", ".txt");
		copy.deleteOnExit();
		// The replacement inserts a Fax attribute of type AS400_Fax before the first Phones
		// attribute, and "$1" puts the matched Phones header back after it; the test expects the
		// broker to have no definition for that type.
		Files.write(copy.toPath(), definitions.replaceFirst("(\\[Attribute\\]\\s*Name = Phones)",
				"[Attribute]\n\tName = Fax\n\tType = AS400_Fax\n\tCardinality = 1\n[End]\n\n\t$1").getBytes());
		assertEquals(0, start("Definitions", copy.getPath()));
		// The poll must still return 0 and deliver an event whose Phones child was built.
		assertEquals(0, connector.poll());
		BusinessObjectInterface event = connector.getDelivered().get(0);
		assertTrue(event.dump(), event.getAttrValue("Phones") instanceof CxObjectContainerInterface);
	}

	@Test
	public void launcherPollDeliversTheConfiguredObject() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			Launcher.main(new String[] {CONFIG.getPath(), "poll"});
		} finally {
			System.setOut(stdout);
		}
		// The captured output must show the delivered object's header, followed by its dump.
		assertTrue(out.toString(), out.toString().contains("Delivered AS400_Customer.Create:\nAS400_Customer.Create {"));
		assertTrue(out.toString(), out.toString().contains("City = NEW YORK"));
	}
}

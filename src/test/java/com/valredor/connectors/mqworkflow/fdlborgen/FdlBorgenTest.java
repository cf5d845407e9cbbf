/*
 * Runs the FdlBorgen generator in a child JVM with command-line options and checks its exit code
 * and console output. For successful runs it also checks the definitions file the generator
 * writes. One test loads that file through AppEndConfig and inspects the business object specs it
 * registers. The others cover UTF-8 text under an ISO-8859-1 default encoding, the messages for
 * bad or missing arguments, and an input file that ends too early.
 */
package com.valredor.connectors.mqworkflow.fdlborgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** FdlBorgen run from its main, in a process of its own (it ends with System.exit on errors). */
public class FdlBorgenTest {

	/**
	 * The combined stdout and stderr of the last run, used in the checks and as the assertion
	 * messages.
	 */
	private String output;

	/** Runs FdlBorgen with the JVM options and arguments given; its exit code. */
	private int run(String jvmOption, String... args) throws Exception {
		// The JVM option comes before -cp, so every run must pass one; tests with nothing to set
		// pass -Dx=y.
		List<String> command = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), jvmOption, "-cp", System.getProperty("java.class.path"),
			FdlBorgen.class.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe.
		output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	@Test
	public void nestedAndArrayStructuresBecomeDefinitionsThatTheLauncherLoads() throws Exception {
		File defs = File.createTempFile("orders", ".txt");
		// -p prefixes the generated names with WF_ and -v limits the verbs to Create and Retrieve,
		// as the asserts on WF_OrderForm show.
		assertEquals(0, run("-Dx=y", "-iconfig/FdlBorgen/orders.fdl", "-o" + defs, "-nOrderForm", "-mconfig/FdlBorgen/mapping.txt",
			"-pWF_", "-vCreate,Retrieve"));
		// Loading a configuration that lists the new file registers its specs, so BusObjSpec.find
		// and new BusinessObject can see them.
		new AppEndConfig(TestConfigs.copy("config/FdlBorgen/FdlOrders.cfg", "Definitions",
			"../Workflow/definitions.txt,container.txt," + defs.getAbsolutePath()));
		BusObjSpec form = BusObjSpec.find("WF_OrderForm");
		assertEquals("OrderForm", form.getAppText());
		CxObjectAttr number = form.getAttribute(form.getAttributeIndex("Number"));
		assertEquals("OrderNo;type=pcdata;", number.getAppText());
		assertTrue(number.isKeyAttr());
		assertTrue(form.isVerbSupported("Retrieve"));
		assertTrue(!form.isVerbSupported("Update"));
		CxObjectAttr items = form.getAttribute(form.getAttributeIndex("Item"));
		assertEquals("WF_OrderForm_Item", items.getTypeName());
		assertTrue(items.isMultipleCard());
		CxObjectAttr notes = form.getAttribute(form.getAttributeIndex("Notes"));
		assertEquals("Notes;notag;type=pcdata;", notes.getAppText());
		BusinessObjectInterface customer = new BusinessObject("WF_OrderForm_Customer");
		assertEquals("WF_OrderForm_Customer_Address", customer.getAttrDesc("Address").getTypeName());
	}

	@Test
	public void aCodePage1208FileKeepsItsNonAsciiText() throws Exception {
		File defs = File.createTempFile("bestellung", ".txt");
		// With ISO-8859-1 as the default encoding, the non-ASCII names must still come out as
		// UTF-8 when read back below.
		assertEquals(0, run("-Dfile.encoding=ISO-8859-1", "-iconfig/FdlBorgen/bestellung.fdl", "-o" + defs, "-nBestellung"));
		String text = new String(Files.readAllBytes(defs.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Name = Größe"));
		assertTrue(text.contains("AppSpecificInfo = Straße;type=pcdata;"));
	}

	@Test
	public void aMissingRequiredArgumentIsReported() throws Exception {
		// Without -n the run exits with 255 and names the missing option.
		assertEquals(255, run("-Dx=y", "-iconfig/FdlBorgen/orders.fdl", "-otarget/unused.txt"));
		assertTrue(output, output.contains("You must specify the following required option(s): [n]"));
		assertEquals(255, run("-Dx=y", "-iconfig/FdlBorgen/orders.fdl", "-otarget/unused.txt", "-nOrderForm", "-x"));
		assertTrue(output, output.contains("Unrecognized option 'x'"));
		assertTrue(output.contains(FdlBorgen.getUsage()));
		// With no program arguments the run exits with 0 and prints the usage text alone.
		assertEquals(0, run("-Dx=y"));
		assertEquals(FdlBorgen.getUsage(), output.trim());
	}

	@Test
	public void aFileEndingRightAfterAStructureKeywordIsReported() throws Exception {
		File fdl = File.createTempFile("truncated", ".fdl");
		// The text ends right after the keyword STRUCTURE, with no name after it.
		Files.write(fdl.toPath(), "CODEPAGE 1208\nSTRUCTURE 'Order'\n  'Number': STRING;\nEND 'Order'\nSTRUCTURE\n".getBytes(StandardCharsets.US_ASCII));
		File defs = File.createTempFile("truncated", ".txt");
		assertEquals(255, run("-Dx=y", "-i" + fdl, "-o" + defs, "-nOrder"));
		assertTrue(output, output.contains("Failed to find structure name"));
	}
}

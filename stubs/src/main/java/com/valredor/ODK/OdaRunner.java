// Stand-in for the design tool's part in object discovery: it runs an object discovery agent (ODA)
// from a settings file and writes the business object definitions the agent generates.
package com.valredor.ODK;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs an ODA as the design tool does:
 * <pre>
 *   java -cp ... com.valredor.ODK.OdaRunner settings.properties [outputFile]
 * </pre>
 * It creates the agent, gets its agent properties and sets their values, calls init, prints the
 * top-level tree nodes and the children of the node paths named, generates the definitions for
 * the node paths named (answering the definition-specific prompts), writes them to the output
 * file in the definition file format, and terminates the agent. Settings (a properties file):
 * <ul>
 * <li>oda.class: the agent class, an ODKAgentBase or an ODKAgentBase2</li>
 * <li>agent.&lt;property&gt;: an agent property's value, comma-separated for a list (cardinality
 * "N"); unset properties keep their defaults</li>
 * <li>tree.expand: node paths whose children are printed, separated by ';'. A node path joins the
 * node names from the top with ':', as the agents expect, e.g. "HR:Tables"</li>
 * <li>tree.searchPattern: the search pattern, for an agent whose metadata says its nodes are
 * searchable</li>
 * <li>generate: node paths to generate definitions for, separated by ';', e.g. "HR:Tables:EMP"</li>
 * <li>bo.&lt;property&gt; or bo.&lt;definition&gt;.&lt;property&gt;: answers to the
 * definition-specific prompts (see ODKUtility.getBOSpecificProps)</li>
 * <li>reply: yes or no, the answer to the agent's yes/no questions (default no)</li>
 * <li>traceLevel: 0 (errors only, the default) to 5; traces go to stderr</li>
 * <li>output: the output file when the command line names none</li>
 * </ul>
 * Files an IGeneratesBinFiles agent generates are copied into the output file's folder. The exit
 * code is 1, with the message printed, when the agent throws an ODKException, or with the
 * exception's text when it throws another; no output file is written then.
 */
public class OdaRunner {

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	/** Runs the agent; returns the exit code. */
	public static int run(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: OdaRunner settings.properties [outputFile]");
			return 2;
		}
		Properties settings = new Properties();
		Reader in = new FileReader(args[0]);
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		String output = args.length > 1 ? args[1] : settings.getProperty("output");
		if (output == null) {
			System.err.println("No output file: give it on the command line or as the setting output");
			return 2;
		}
		ODKUtility.getODKUtility().setSettings(settings);
		Object agent = Class.forName(settings.getProperty("oda.class").trim()).getDeclaredConstructor().newInstance();
		try {
			run(agent, settings, new File(output));
		} catch (ODKException e) {
			System.err.println("ODKException: " + e.getMessage());
			return 1;
		} catch (Exception e) {
			System.err.println("Failed: " + e);
			return 1;
		}
		return 0;
	}

	private static void run(Object agent, Properties settings, File output) throws Exception {
		ODKAgentBase2 agent2 = agent instanceof ODKAgentBase2 ? (ODKAgentBase2) agent : null;
		ODKAgentBase agent1 = agent2 == null ? (ODKAgentBase) agent : null;
		String pattern = null;
		if (agent2 != null) {
			AgentMetaData meta = agent2.getMetaData();
			System.out.println("Agent metadata: version " + meta.version + (meta.searchableNodes ? ", searchable nodes" : ""));
			if (meta.searchableNodes) {
				pattern = settings.getProperty("tree.searchPattern", "");
			}
		}
		AgentProperty[] props = agent2 != null ? agent2.getAgentProperties() : agent1.getAgentProperties();
		for (int i = 0; props != null && i < props.length; i++) {
			if (props[i] != null) {
				props[i].setValue(settings.getProperty("agent." + props[i].propName));
				System.out.println("Agent property " + props[i].propName + " = " + props[i].valueText());
			}
		}
		ODKUtility.getODKUtility().setAgentProperties(props);
		// an agent whose init failed has not started: it is not terminated
		if (agent2 != null) {
			agent2.init();
		} else {
			agent1.init();
		}
		try {
			printNodes(agent1, agent2, "", pattern);
			String[] expand = paths(settings, "tree.expand");
			for (int i = 0; i < expand.length; i++) {
				printNodes(agent1, agent2, expand[i], pattern);
			}
			String[] paths = paths(settings, "generate");
			if (paths.length == 0) {
				return;
			}
			Vector defs = new Vector();
			if (agent1 != null) {
				add(defs, agent1.generateDefs(paths));
			} else if (agent instanceof IGeneratesBoDefs) {
				IGeneratesBoDefs generator = (IGeneratesBoDefs) agent;
				ContentMetaData meta = generator.generateBoDefs(paths);
				for (long i = 0; meta != null && i < meta.length; i++) {
					add(defs, generator.getBoDefs(i));
				}
			}
			write(defs, output);
			if (agent instanceof IGeneratesBinFiles) {
				copyBinFiles((IGeneratesBinFiles) agent, paths, output.getAbsoluteFile().getParentFile());
			}
		} finally {
			if (agent2 != null) {
				agent2.terminate();
			} else {
				agent1.terminate();
			}
		}
	}

	/** The setting's values separated by ';', trimmed, empty ones left out. */
	private static String[] paths(Properties settings, String key) {
		Vector paths = new Vector();
		String[] values = settings.getProperty(key, "").split(";");
		for (int i = 0; i < values.length; i++) {
			if (values[i].trim().length() > 0) {
				paths.add(values[i].trim());
			}
		}
		return (String[]) paths.toArray(new String[paths.size()]);
	}

	private static void printNodes(ODKAgentBase agent1, ODKAgentBase2 agent2, String path, String pattern)
			throws ODKException {
		TreeNode[] nodes = agent2 != null ? agent2.getTreeNodes(path, pattern) : agent1.getTreeNodes(path);
		System.out.println("Tree nodes of " + (path.length() == 0 ? "the top level" : path) + ":");
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			if (nodes[i] != null) {
				System.out.println("  " + nodes[i].name + " (" + nodes[i].description + ")"
						+ (nodes[i].isGenerable ? " [generable]" : "") + (nodes[i].isExpandable ? " [expandable]" : "")
						+ (nodes[i].polymorphicNature == 1 ? " [client file]" : ""));
			}
		}
	}

	/** Adds the definitions, passing over null slots. */
	private static void add(Vector defs, BusObjDef[] generated) {
		for (int i = 0; generated != null && i < generated.length; i++) {
			if (generated[i] != null) {
				defs.add(generated[i]);
			}
		}
	}

	private static void write(Vector defs, File output) throws Exception {
		PrintWriter out = new PrintWriter(new FileWriter(output));
		try {
			for (int i = 0; i < defs.size(); i++) {
				if (i > 0) {
					out.println();
				}
				((BusObjDef) defs.elementAt(i)).write(out);
			}
		} finally {
			out.close();
		}
		System.out.println("Wrote " + defs.size() + " definition(s) to " + output);
	}

	private static void copyBinFiles(IGeneratesBinFiles generator, String[] paths, File folder) throws Exception {
		ContentMetaData meta = generator.generateBinFiles(paths);
		for (long i = 0; meta != null && i < meta.length; i++) {
			File[] files = generator.getBinFile(i);
			for (int j = 0; files != null && j < files.length; j++) {
				File copy = new File(folder, files[j].getName());
				Files.copy(files[j].toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
				System.out.println("Wrote file " + copy);
			}
		}
	}
}

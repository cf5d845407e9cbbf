// Stand-in for the ODK's ODKUtility: the design tool's services to an agent. It holds the agent
// properties and the answers to the definition-specific prompts, both taken from the settings
// the runner (OdaRunner) loaded, and writes messages to stdout and traces to stderr.
package com.valredor.ODK;

import com.valredor.ODKInfrastructure.UnsupportedContentException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

public class ODKUtility {

	/** Message box replies: OK, yes, no. */
	static final int REPLY_OK = 1, REPLY_YES = 6, REPLY_NO = 7;

	private static ODKUtility utility;

	/** The runner's settings: "bo." answers, "reply", "traceLevel". */
	private Properties settings = new Properties();
	private int traceLevel;
	private Hashtable agentProperties = new Hashtable();
	private Hashtable boProperties = new Hashtable();

	public static synchronized ODKUtility getODKUtility() {
		if (utility == null) {
			utility = new ODKUtility();
		}
		return utility;
	}

	/** Starts a run with the runner's settings; the trace level is the "traceLevel" setting (default 0). */
	void setSettings(Properties settings) {
		this.settings = settings;
		traceLevel = Integer.parseInt(settings.getProperty("traceLevel", "0").trim());
		boProperties.clear();
	}

	/** Keeps the agent's properties, passing over null slots, for getAgentProperty. */
	void setAgentProperties(AgentProperty[] props) {
		agentProperties.clear();
		for (int i = 0; props != null && i < props.length; i++) {
			if (props[i] != null) {
				agentProperties.put(props[i].propName, props[i]);
			}
		}
	}

	/** Returns null for a name the agent did not declare. */
	public AgentProperty getAgentProperty(String name) {
		return (AgentProperty) agentProperties.get(name);
	}

	/** Asks for properties that hold for all selected definitions. */
	public void getBOSpecificProps(AgentProperty[] props, String title) {
		getBOSpecificProps(props, null, title);
	}

	/**
	 * Asks for properties of the named definition (null: all of them). Each answer comes from the
	 * setting "bo.<boName>.<property>", else "bo.<property>", else the property's defaults.
	 */
	public void getBOSpecificProps(AgentProperty[] props, String boName, String title) {
		sendMsg(title + (boName == null ? "" : " (" + boName + ")"), 0);
		for (int i = 0; props != null && i < props.length; i++) {
			AgentProperty prop = props[i];
			if (prop == null) {
				continue;
			}
			String value = boName == null ? null : settings.getProperty("bo." + boName + "." + prop.propName);
			prop.setValue(value != null ? value : settings.getProperty("bo." + prop.propName));
			boProperties.put(prop.propName, prop);
			System.out.println("  " + prop.propName + " = " + prop.valueText());
		}
	}

	/** The answered property of that name, or null when none was asked for. */
	public AgentProperty getBOSpecificProperty(String name) {
		return (AgentProperty) boProperties.get(name);
	}

	/** Reads a file the user names on the client; here the client is this machine. */
	public byte[] getClientFile(String fileName, ODKAgentBase2 agent) throws UnsupportedContentException, IOException {
		File file = new File(fileName.trim());
		if (!file.isFile()) {
			throw new UnsupportedContentException("No client file " + file);
		}
		return Files.readAllBytes(file.toPath());
	}

	/** The agent reports content it made without being asked for it. */
	public void contentComplete(ContentMetaData meta) {
		trace(1, 4, "Content complete: " + meta.length + " " + meta.contentType);
	}

	/** No message files exist: the text is the number followed by the arguments. */
	public String getMsg(int msgNum, int severity, String... args) {
		StringBuffer text = new StringBuffer().append(msgNum);
		for (int i = 0; i < args.length; i++) {
			text.append(i == 0 ? ": " : ", ").append(args[i]);
		}
		return text.toString();
	}

	/**
	 * Shows a message box. The low four bits of the style pick the buttons; a yes/no question (3 or
	 * 4) is answered from the "reply" setting (yes or no, default no), anything else with OK.
	 */
	public int sendMsg(String text, long style) {
		System.out.println(text);
		long buttons = style & 0xF;
		if (buttons == 3 || buttons == 4) {
			boolean yes = "yes".equalsIgnoreCase(settings.getProperty("reply", "no").trim());
			System.out.println("  reply: " + (yes ? "yes" : "no"));
			return yes ? REPLY_YES : REPLY_NO;
		}
		return REPLY_OK;
	}

	public void sendStatusMsg(String text, long style) {
		System.out.println(text);
	}

	/** Traces message msgNum when level is at most the trace level (0 traces errors only). */
	public void trace(int level, int msgNum, int severity, String... args) {
		trace(level, severity, getMsg(msgNum, severity, args));
	}

	public void trace(int level, int severity, String text) {
		if (level <= traceLevel) {
			System.err.println("[trace " + level + "] " + text);
		}
	}

	/** Traces the definition in the definition file format. */
	public void trace(int level, int severity, BusObjDef def) {
		if (level <= traceLevel && def != null) {
			try {
				def.write(new PrintWriter(System.err));
			} catch (BusObjInvalidAttrException e) {
				trace(level, severity, e.getMessage());
			}
		}
	}
}

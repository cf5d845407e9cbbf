// Stand-in for com.ibm.as400.access.ProgramCall (AS/400 Java toolbox), written from the callers in 012_AS400.
package com.ibm.as400.access;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a program of the system it was built on. The system's settings file (see AS400) names each
 * program by its full path, as the caller passes it to setProgram:
 * <pre>
 * program.PATH = KIND FILE KEYLENGTH
 * </pre>
 * KIND is create or update; FILE names a record store of the system, kept in memory for the life
 * of the JVM and shared by all connections to the same settings file; a record's key is its first
 * KEYLENGTH characters. Every program takes three parameters: the input record, the status flag
 * and the error text. create adds the record unless its key is already there; update replaces the
 * record with its key unless there is none. The flag is Y on success, else N with the reason in the
 * error text. Each parameter is handed back blank-padded or truncated to its output length (the
 * record unchanged). run() returns false, the reason in getMessageList(), for an unknown program,
 * a malformed program entry or a parameter count other than three.
 */
public class ProgramCall {

	/** Record stores: settings file and FILE name -> key -> record. */
	private static final Map<String, Map<String, String>> FILES = new HashMap<>();

	private AS400 system;
	private String program = "";
	private ProgramParameter[] parameters = new ProgramParameter[0];
	private AS400Message[] messages = new AS400Message[0];

	public ProgramCall(AS400 system) {
		this.system = system;
	}

	public void setProgram(String program, ProgramParameter[] parameters) {
		this.program = program;
		this.parameters = parameters;
	}

	public String getProgram() {
		return program;
	}

	/** The messages of the last run. */
	public AS400Message[] getMessageList() {
		return messages;
	}

	public boolean run() throws AS400SecurityException, ServerStartupException, IOException {
		messages = new AS400Message[0];
		system.connectService(AS400.COMMAND);
		String entry = system.getSettings().getProperty("program." + program);
		if (entry == null)
			return fail("Program " + program + " not found on system " + system.getSystemName());
		String[] def = entry.trim().split("\\s+");
		if (def.length != 3 || !(def[0].equals("create") || def[0].equals("update")) || !def[2].matches("[0-9]+"))
			return fail("Program " + program + " is not defined correctly on system " + system.getSystemName() + ": " + entry);
		if (parameters.length != 3)
			return fail("Program " + program + " takes 3 parameters, " + parameters.length + " passed");

		String record = new String(parameters[0].getInputData(), StandardCharsets.ISO_8859_1);
		String key = record.substring(0, Math.min(Integer.parseInt(def[2]), record.length()));
		String flag = "Y";
		String error = "";
		synchronized (FILES) {
			Map<String, String> file = FILES.computeIfAbsent(system.getSettingsFile() + "|" + def[1], k -> new HashMap<>());
			if (def[0].equals("create") && file.containsKey(key)) {
				flag = "N";
				error = "Duplicate key " + key.trim() + " in file " + def[1];
			} else if (def[0].equals("update") && !file.containsKey(key)) {
				flag = "N";
				error = "No record with key " + key.trim() + " in file " + def[1];
			} else
				file.put(key, record);
		}
		String[] values = { record, flag, error };
		for (int i = 0; i < values.length; i++)
			parameters[i].setOutputData(new AS400Text(parameters[i].getOutputDataLength(), system).toBytes(values[i]));
		return true;
	}

	private boolean fail(String text) {
		messages = new AS400Message[] { new AS400Message(text) };
		return false;
	}
}

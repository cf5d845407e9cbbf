package com.valredor.ODK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Properties;

/** ODA runs for tests: the ODA runner on a copy of a settings file with some settings changed. */
public class TestOdaRuns {

	/** The exit code of the last run. */
	public int exitCode;

	/**
	 * Runs the runner on a copy of the settings file with each key/value pair given set, writing
	 * the definitions to defs; returns what it printed.
	 */
	public String run(String settingsPath, File defs, String... keyValues) throws Exception {
		Properties settings = new Properties();
		FileReader in = new FileReader(settingsPath);
		settings.load(in);
		in.close();
		for (int i = 0; i < keyValues.length; i += 2) {
			settings.setProperty(keyValues[i], keyValues[i + 1]);
		}
		File file = File.createTempFile("oda", ".properties");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		settings.store(out, null);
		out.close();
		PrintStream stdout = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try {
			exitCode = OdaRunner.run(new String[] {file.getPath(), defs.getPath()});
		} finally {
			System.setOut(stdout);
		}
		return text.toString();
	}
}

package AppSide_Connector;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/** Connector configurations for tests: a copy of a configuration file with some properties changed. */
public class TestConfigs {

	/**
	 * Copies the configuration into a temporary file, with each key/value pair given set, and its
	 * Definitions and Collaboration paths made absolute, so that they still resolve from the copy.
	 */
	public static File copy(String path, String... keyValues) throws IOException {
		File source = new File(path).getAbsoluteFile();
		Properties p = new Properties();
		FileReader in = new FileReader(source);
		p.load(in);
		in.close();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		for (String key : p.stringPropertyNames()) {
			if (key.equals("Definitions") || key.startsWith("Collaboration.")) {
				StringBuilder paths = new StringBuilder();
				for (String part : p.getProperty(key).split(",")) {
					File f = new File(part.trim());
					paths.append(paths.length() == 0 ? "" : ",").append(f.isAbsolute() ? f : new File(source.getParentFile(), part.trim()));
				}
				p.setProperty(key, paths.toString());
			}
		}
		File copy = File.createTempFile("connector", ".cfg");
		copy.deleteOnExit();
		FileWriter out = new FileWriter(copy);
		p.store(out, null);
		out.close();
		return copy;
	}
}

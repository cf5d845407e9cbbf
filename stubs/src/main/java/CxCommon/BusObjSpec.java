// Stand-in for the broker host's business object definition and its repository. Definitions are
// read from text files in the "[BusinessObjectDefinition]" format (see the README).
package CxCommon;

import CxCommon.Exceptions.BusObjSpecNameNotFoundException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A definition: name, BO-level ASI, attributes in order and verbs with their ASI. Every
 * definition ends with the ObjectEventId attribute.
 */
public class BusObjSpec {

	public static final String OBJECT_EVENT_ID = "ObjectEventId";

	private static final Map<String, BusObjSpec> repository = new LinkedHashMap<String, BusObjSpec>();

	String name;
	String appText = "";
	final Vector<CxObjectAttr> attrs = new Vector<CxObjectAttr>();
	final Map<String, String> verbs = new LinkedHashMap<String, String>();

	public String getName() {
		return name;
	}

	public String getAppText() {
		return appText;
	}

	public int getAttrCount() {
		return attrs.size();
	}

	public CxObjectAttr getAttribute(int index) {
		return index >= 0 && index < attrs.size() ? attrs.get(index) : null;
	}

	public int getAttributeIndex(String attrName) {
		for (int i = 0; i < attrs.size(); i++) {
			if (attrs.get(i).name.equals(attrName)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isVerbSupported(String verb) {
		return verbs.containsKey(verb);
	}

	/** The verb's ASI, or null when the definition has no such verb or the verb has no ASI. */
	public String getVerbAppText(String verb) {
		String text = verbs.get(verb);
		return text == null || text.length() == 0 ? null : text;
	}

	/** Looks a definition up by name. */
	public static synchronized BusObjSpec get(String name) throws BusObjSpecNameNotFoundException {
		BusObjSpec spec = name == null ? null : repository.get(name);
		if (spec == null) {
			throw new BusObjSpecNameNotFoundException("Business object definition not found: " + name);
		}
		return spec;
	}

	public static synchronized BusObjSpec find(String name) {
		return repository.get(name);
	}

	public static synchronized String[] getNames() {
		return repository.keySet().toArray(new String[0]);
	}

	/** Reads every definition in a file, or in each file of a folder, into the repository. */
	public static void load(File fileOrDir) throws IOException {
		if (fileOrDir.isDirectory()) {
			File[] files = fileOrDir.listFiles();
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					load(f);
				}
			}
			return;
		}
		BufferedReader in = new BufferedReader(new FileReader(fileOrDir));
		try {
			read(in);
		} finally {
			in.close();
		}
	}

	/** Parses "[BusinessObjectDefinition]" blocks with their "[Attribute]" and "[Verb]" blocks. */
	public static void read(BufferedReader in) throws IOException {
		BusObjSpec spec = null;
		CxObjectAttr attr = null;
		String[] verb = null;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.equals("[BusinessObjectDefinition]")) {
				spec = new BusObjSpec();
			} else if (spec != null && line.equals("[Attribute]")) {
				attr = new CxObjectAttr();
			} else if (spec != null && line.equals("[Verb]")) {
				verb = new String[] {null, ""};
			} else if (spec != null && line.equals("[End]")) {
				if (attr != null) {
					spec.attrs.add(attr);
					attr = null;
				} else if (verb != null) {
					spec.verbs.put(verb[0], verb[1]);
					verb = null;
				} else {
					spec.addObjectEventId();
					synchronized (BusObjSpec.class) {
						repository.put(spec.name, spec);
					}
					spec = null;
				}
			} else if (spec != null && line.indexOf('=') > 0) {
				String key = line.substring(0, line.indexOf('=')).trim();
				String value = line.substring(line.indexOf('=') + 1).trim();
				if (attr != null) {
					attr.set(key, value);
				} else if (verb != null) {
					if (key.equals("Name")) {
						verb[0] = value;
					} else if (key.equals("AppSpecificInfo")) {
						verb[1] = value;
					}
				} else if (key.equals("Name")) {
					spec.name = value;
				} else if (key.equals("AppSpecificInfo")) {
					spec.appText = value;
				}
			}
		}
	}

	private void addObjectEventId() {
		if (attrs.isEmpty() || !attrs.lastElement().isObjectEventIdAttr()) {
			CxObjectAttr id = new CxObjectAttr();
			id.name = OBJECT_EVENT_ID;
			id.maxLength = 255;
			attrs.add(id);
		}
	}
}

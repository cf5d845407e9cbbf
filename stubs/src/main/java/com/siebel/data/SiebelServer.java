// Part of the stand-in for the Siebel Java data beans (com.siebel.data): an in-memory Siebel
// enterprise that the data beans log in to. Not a class of the vendor's library.
package com.siebel.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One Siebel enterprise held in memory: users, business components (field names and records, all
 * values strings, each record with a row "Id"), their multi-value links and pick lists, business
 * objects (the components each one holds) and integration objects (components mapped to business
 * components). The connect string siebel://HOST[:PORT]/ENTERPRISE/... names the enterprise; it is
 * read, once per process, from the file ENTERPRISE.txt in the folder named by the Java system
 * property siebel.dir (the working folder when unset). The file's sections:
 * <pre>
 * [Users]
 * NAME = password
 * [BusinessObject NAME]
 * BusinessComponents = COMP, COMP, ...
 * [BusinessComponent NAME]
 * Fields = FIELD, FIELD, ...
 * MultiValueLink FIELD = CHILD-COMP, PARENT-FIELD, CHILD-FIELD   child records whose CHILD-FIELD holds
 *                                                               the parent's PARENT-FIELD
 * PickList FIELD = PICK-COMP, PICK-FIELD                        pick() copies PICK-FIELD into FIELD
 * Record = FIELD=value | FIELD=value ...
 * [IntegrationObject NAME]
 * BusinessObject = NAME
 * Component IC = COMP                                           the root component
 * Component IC = COMP, PARENT-IC, PARENT-FIELD, CHILD-FIELD     a child component
 * </pre>
 */
class SiebelServer {

	/** A business component: its fields, links and records. */
	static class Table {
		final String name;
		final List<String> fields = new ArrayList<String>();
		final Map<String, String[]> multiValueLinks = new HashMap<String, String[]>();
		final Map<String, String[]> pickLists = new HashMap<String, String[]>();
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		Table(String name) {
			this.name = name;
			fields.add("Id");
		}

		boolean hasField(String field) {
			return fields.contains(field);
		}
	}

	/** An integration component: its business component and, for a child, the link to its parent. */
	static class IntComp {
		String name, comp, parent, parentField, childField;
	}

	private static final Map<String, SiebelServer> SERVERS = new HashMap<String, SiebelServer>();

	final Map<String, String> users = new HashMap<String, String>();
	final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	final Map<String, List<String>> busObjects = new HashMap<String, List<String>>();
	final Map<String, Map<String, IntComp>> intObjects = new HashMap<String, Map<String, IntComp>>();
	private int nextId = 1000;

	/** The enterprise that the connect string names, read from its file on first use. */
	static synchronized SiebelServer connect(String connectString) throws SiebelException {
		String rest = connectString == null ? "" : connectString.replaceFirst("^[a-zA-Z]+://[^/]*/", "");
		if (connectString == null || rest.equals(connectString) || rest.length() == 0) {
			throw new SiebelException(1001, "Invalid connect string: " + connectString);
		}
		String enterprise = rest.split("/")[0];
		File file = new File(System.getProperty("siebel.dir", "."), enterprise + ".txt").getAbsoluteFile();
		SiebelServer server = SERVERS.get(file.getPath());
		if (server == null) {
			if (!file.isFile()) {
				throw new SiebelException(1002, "Cannot connect to the enterprise " + enterprise + ": no server answers at " + connectString);
			}
			server = new SiebelServer();
			try {
				server.read(file);
			} catch (IOException e) {
				throw new SiebelException(1003, "Cannot read the enterprise " + enterprise + ": " + e.getMessage());
			}
			SERVERS.put(file.getPath(), server);
		}
		return server;
	}

	private void read(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String line, kind = "", name = "";
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					String header = line.substring(1, line.length() - 1).trim();
					int space = header.indexOf(' ');
					kind = space < 0 ? header : header.substring(0, space);
					name = space < 0 ? "" : header.substring(space + 1).trim();
					if (kind.equals("BusinessComponent") && !tables.containsKey(name)) {
						tables.put(name, new Table(name));
					} else if (kind.equals("IntegrationObject")) {
						intObjects.put(name, new LinkedHashMap<String, IntComp>());
					}
					continue;
				}
				int eq = line.indexOf('=');
				if (eq < 0) {
					throw new IOException("Line without '=' in " + file + ": " + line);
				}
				String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
				String[] list = value.split("\\s*,\\s*");
				if (kind.equals("Users")) {
					users.put(key, value);
				} else if (kind.equals("BusinessObject")) {
					busObjects.put(name, new ArrayList<String>(java.util.Arrays.asList(list)));
				} else if (kind.equals("BusinessComponent")) {
					Table table = tables.get(name);
					if (key.equals("Fields")) {
						for (String field : list) {
							if (!table.hasField(field)) {
								table.fields.add(field);
							}
						}
					} else if (key.startsWith("MultiValueLink ")) {
						table.multiValueLinks.put(key.substring(15).trim(), list);
					} else if (key.startsWith("PickList ")) {
						table.pickLists.put(key.substring(9).trim(), list);
					} else if (key.equals("Record")) {
						Map<String, String> row = new HashMap<String, String>();
						for (String pair : value.split("\\s*\\|\\s*")) {
							int at = pair.indexOf('=');
							row.put(pair.substring(0, at).trim(), pair.substring(at + 1).trim());
						}
						if (row.get("Id") == null) {
							row.put("Id", newRowId());
						}
						table.rows.add(row);
					}
				} else if (kind.equals("IntegrationObject") && key.startsWith("Component ")) {
					IntComp ic = new IntComp();
					ic.name = key.substring(10).trim();
					ic.comp = list[0];
					if (list.length == 4) {
						ic.parent = list[1];
						ic.parentField = list[2];
						ic.childField = list[3];
					}
					intObjects.get(name).put(ic.name, ic);
				} else if (kind.equals("IntegrationObject") && key.equals("BusinessObject")) {
					continue;
				} else {
					throw new IOException("Unknown entry in [" + kind + " " + name + "] of " + file + ": " + line);
				}
			}
		} finally {
			in.close();
		}
	}

	synchronized String newRowId() {
		return "1-" + Integer.toString(nextId++, 36).toUpperCase();
	}

	Table table(String comp) throws SiebelException {
		Table table = tables.get(comp);
		if (table == null) {
			throw new SiebelException(2001, "Business component '" + comp + "' is not defined");
		}
		return table;
	}
}

// Stand-in for a SAP system behind the JCo stand-in (no SAP system can be had here): its users,
// function interfaces, tables, and the extension framework's events and objects, read from a
// data file; the function modules that the SAP connector calls run on these in memory.
package com.sap.mw.jco;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * System HOST (the logon's ashost, or mshost with load balancing) is read from HOST.sap in the
 * folder named by the Java system property sap.systems (the working folder when unset), once per
 * process. Sections of the file, each line "Key = value", '#' starting a comment:
 * <pre>
 * [System]             Release, PartnerCharset, PartnerEncoding; User = CLIENT USER PASSWORD
 * [Structure NAME]     Field = NAME TYPE LENGTH (types C N D T I F P g) or Field = NAME STRUCTURE
 * [Table NAME]         Field lines as above; Key = FIELD; Required = FIELD; Row = value|value|...
 * [Function NAME]      Kind = KIND ARGS...; Import, Export = NAME TYPE LENGTH or NAME STRUCTURE;
 *                      Table = NAME ROWSTRUCTURE (a [Structure] or a [Table])
 * [Object]             an object of the extension framework: Row = ISKEY|APPTEXT|VALUE, in order
 * </pre>
 * Kinds: logon EVENTS, eventrequest EVENTS, eventreturn EVENTS ARCHIVE, doverb, create TABLE,
 * read TABLE, commit, readtable, idocinbound CONTROL DATA (IDocs received: the rows of the
 * function's control and data tables are added to the tables CONTROL and DATA).
 */
public class SapSystem {

	private static final Map<String, SapSystem> SYSTEMS = new HashMap<String, SapSystem>();

	private final String name;
	private final Map<String, String> settings = new HashMap<String, String>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, JCO.MetaData> structures = new HashMap<String, JCO.MetaData>();
	private final Map<String, Template> functions = new HashMap<String, Template>();
	private final Map<String, TableData> tables = new HashMap<String, TableData>();
	/** Objects of the extension framework: BO app text and key values to their rows. */
	private final Map<String, List<String[]>> objects = new LinkedHashMap<String, List<String[]>>();
	private final Map<String, String> tids = new HashMap<String, String>();
	private int sessions;
	private int tidCount;

	private SapSystem(String name) {
		this.name = name;
	}

	/** The system that the logon parameters name. */
	static synchronized SapSystem of(Properties logon) {
		String host = logon.getProperty("ashost", logon.getProperty("mshost"));
		File file = new File(System.getProperty("sap.systems", "."), host + ".sap");
		if (!file.isFile()) {
			throw new JCO.Exception(JCO.Exception.JCO_ERROR_COMMUNICATION, "RFC_ERROR_COMMUNICATION",
					"Connect to SAP gateway failed: no system " + host + " (no file " + file.getAbsolutePath() + ")");
		}
		String key = file.getAbsolutePath();
		SapSystem system = SYSTEMS.get(key);
		if (system == null) {
			system = new SapSystem(host);
			try {
				system.load(file);
			} catch (IOException | RuntimeException e) {
				throw new JCO.Exception(JCO.Exception.JCO_ERROR_COMMUNICATION, "RFC_ERROR_COMMUNICATION",
						"SAP system " + host + " did not start: " + e);
			}
			SYSTEMS.put(key, system);
		}
		return system;
	}

	/** The system of this process read from the file, for a look at its state. */
	public static SapSystem of(File file) {
		Properties p = new Properties();
		p.setProperty("ashost", file.getName().replaceAll("\\.sap$", ""));
		String folder = System.getProperty("sap.systems", ".");
		if (!new File(folder, file.getName()).getAbsoluteFile().equals(file.getAbsoluteFile())) {
			throw new IllegalArgumentException(file + " is not in the folder sap.systems names");
		}
		return of(p);
	}

	public String getName() {
		return name;
	}

	String setting(String key) {
		return settings.get(key);
	}

	/** The number of connections logged on. */
	public synchronized int getSessionCount() {
		return sessions;
	}

	/** A copy of the rows of a table, each as its field values. */
	public synchronized List<String[]> getRows(String table) {
		List<String[]> copy = new ArrayList<String[]>();
		for (String[] row : table(table).rows) {
			copy.add(row.clone());
		}
		return copy;
	}

	/** The fields of a table. */
	IMetaData tableMetaData(String table) {
		return table(table).metaData;
	}

	// ----- the data file

	private static class TableData {
		final JCO.MetaData metaData;
		final List<String> keys = new ArrayList<String>();
		final List<String> required = new ArrayList<String>();
		final List<String[]> rows = new ArrayList<String[]>();

		TableData(JCO.MetaData metaData) {
			this.metaData = metaData;
		}

		int field(String name) {
			return metaData.indexOf(name);
		}
	}

	private class Template implements IFunctionTemplate {
		final String name;
		String[] kind = new String[0];
		final List<String> imports = new ArrayList<String>(), exports = new ArrayList<String>(), tableParams = new ArrayList<String>();
		JCO.MetaData importMeta, exportMeta, tableMeta;

		Template(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public IMetaData getImportParameterList() {
			return importMeta;
		}

		public IMetaData getExportParameterList() {
			return exportMeta;
		}

		public IMetaData getTableParameterList() {
			return tableMeta;
		}

		public JCO.Function getFunction() {
			return new JCO.Function(this);
		}
	}

	private void load(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		List<String[]> structureLines = new ArrayList<String[]>();
		List<List<String[]>> seeds = new ArrayList<List<String[]>>();
		try {
			String section = "", sectionName = null, line;
			List<String[]> object = null;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[")) {
					String[] head = line.substring(1, line.indexOf(']')).trim().split("\\s+");
					section = head[0];
					sectionName = head.length > 1 ? head[1].toUpperCase() : null;
					if (section.equals("Function")) {
						functions.put(sectionName, new Template(sectionName));
					} else if (section.equals("Object")) {
						object = new ArrayList<String[]>();
						seeds.add(object);
					}
					continue;
				}
				int eq = line.indexOf('=');
				String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
				if (section.equals("System")) {
					if (key.equals("User")) {
						String[] u = value.split("\\s+");
						users.put(u[0] + "/" + u[1].toUpperCase(), u[2]);
					} else {
						settings.put(key, value);
					}
				} else if (section.equals("Structure") || section.equals("Table")) {
					if (key.equals("Field")) {
						structureLines.add(new String[] {sectionName, value});
					} else if (key.equals("Key")) {
						tableDef(sectionName).keys.add(value.toUpperCase());
					} else if (key.equals("Required")) {
						tableDef(sectionName).required.add(value.toUpperCase());
					} else if (key.equals("Row")) {
						tableDef(sectionName).rows.add(value.split("\\|", -1));
					}
					if (section.equals("Table")) {
						tableDef(sectionName);
					}
				} else if (section.equals("Function")) {
					Template t = functions.get(sectionName);
					if (key.equals("Kind")) {
						t.kind = value.split("\\s+");
					} else if (key.equals("Import")) {
						t.imports.add(value);
					} else if (key.equals("Export")) {
						t.exports.add(value);
					} else if (key.equals("Table")) {
						t.tableParams.add(value);
					}
				} else if (section.equals("Object") && key.equals("Row")) {
					String[] r = value.split("\\|", -1);
					object.add(new String[] {r[1].substring(r[1].indexOf(':') + 1), r[2], r[0], "0", "1", r[1]});
				}
			}
		} finally {
			in.close();
		}
		for (List<String[]> object : seeds) {
			String appText = object.get(0)[5].substring(0, object.get(0)[5].indexOf(':'));
			StringBuilder key = new StringBuilder(appText);
			for (String[] row : object) {
				if (row[2].equals("1") && row[5].startsWith(appText + ":")) {
					key.append('|').append(row[1]);
				}
			}
			objects.put(key.toString(), object);
		}
		for (String[] s : structureLines) {
			addField(structure(s[0]), s[1]);
		}
		for (Map.Entry<String, TableData> e : tables.entrySet()) {
			for (String[] row : e.getValue().rows) {
				if (row.length != e.getValue().metaData.getFieldCount()) {
					throw new IOException("Table " + e.getKey() + ": row " + String.join("|", row) + " has "
							+ row.length + " values for " + e.getValue().metaData.getFieldCount() + " fields");
				}
			}
		}
		for (Template t : functions.values()) {
			t.importMeta = parameters(t.name + ".IMPORT", t.imports, false);
			t.exportMeta = parameters(t.name + ".EXPORT", t.exports, false);
			t.tableMeta = parameters(t.name + ".TABLES", t.tableParams, true);
		}
	}

	private JCO.MetaData structure(String name) {
		JCO.MetaData md = structures.get(name);
		if (md == null) {
			md = new JCO.MetaData(name);
			structures.put(name, md);
		}
		return md;
	}

	private TableData tableDef(String name) {
		TableData t = tables.get(name);
		if (t == null) {
			t = new TableData(structure(name));
			tables.put(name, t);
		}
		return t;
	}

	private static final String TYPES = "CDPT?NFI";

	/** Adds a field "NAME TYPE LENGTH" or "NAME STRUCTURE" (as a structure, or a table when asked). */
	private void addField(JCO.MetaData md, String spec, boolean table) {
		String[] p = spec.split("\\s+");
		if (p.length >= 3) {
			int type = p[1].equals("g") ? JCO.TYPE_STRING : TYPES.indexOf(p[1]);
			int[] jcoTypes = {JCO.TYPE_CHAR, JCO.TYPE_DATE, JCO.TYPE_BCD, JCO.TYPE_TIME, -1, JCO.TYPE_NUM, JCO.TYPE_FLOAT, JCO.TYPE_INT};
			if (type < 0 || type == 4) {
				throw new IllegalArgumentException("Unknown type " + p[1] + " in " + spec);
			}
			md.addInfo(p[0].toUpperCase(), type == JCO.TYPE_STRING ? type : jcoTypes[type], Integer.parseInt(p[2]), null);
		} else {
			JCO.MetaData row = structures.get(p[1].toUpperCase());
			if (row == null) {
				throw new IllegalArgumentException("Unknown structure " + p[1] + " in " + spec);
			}
			md.addInfo(p[0].toUpperCase(), table ? JCO.TYPE_TABLE : JCO.TYPE_STRUCTURE, 0, row);
		}
	}

	private void addField(JCO.MetaData md, String spec) {
		addField(md, spec, false);
	}

	private JCO.MetaData parameters(String name, List<String> specs, boolean table) {
		if (specs.isEmpty()) {
			return null;
		}
		JCO.MetaData md = new JCO.MetaData(name);
		for (String spec : specs) {
			addField(md, spec, table);
		}
		return md;
	}

	IFunctionTemplate template(String function) {
		return function == null ? null : functions.get(function.toUpperCase());
	}

	/** All parameters of the function in one list, each flagged with its list. */
	IMetaData functionInterface(String function) {
		Template t = (Template) template(function);
		if (t == null) {
			return null;
		}
		JCO.MetaData md = new JCO.MetaData(t.name);
		IMetaData[] lists = {t.importMeta, t.exportMeta, t.tableMeta};
		int[] flags = {JCO.MetaData.IMPORT, JCO.MetaData.EXPORT, JCO.MetaData.TABLES};
		for (int l = 0; l < lists.length; l++) {
			for (int i = 0; lists[l] != null && i < lists[l].getFieldCount(); i++) {
				md.addInfo(lists[l].getName(i), lists[l].getType(i), lists[l].getLength(i), lists[l].getMetaData(i), flags[l]);
			}
		}
		return md;
	}

	IMetaData structureDefinition(String structure) {
		return structure == null ? null : structures.get(structure.toUpperCase());
	}

	private TableData table(String table) {
		TableData t = tables.get(table == null ? null : table.trim().toUpperCase());
		if (t == null) {
			throw new IllegalArgumentException("No table " + table);
		}
		return t;
	}

	// ----- logon, sessions and TIDs

	/** Logs a connection on: the client's user and password must match. */
	synchronized Session logon(Properties logon) {
		String user = logon.getProperty("user", "").toUpperCase();
		String known = users.get(logon.getProperty("client") + "/" + user);
		if (known == null || !known.equals(logon.getProperty("passwd"))) {
			throw new JCO.Exception(JCO.Exception.JCO_ERROR_LOGON_FAILURE, "RFC_ERROR_LOGON_FAILURE",
					"Name or password is incorrect (repeat logon) for user " + user + " in client "
							+ logon.getProperty("client") + " of " + name);
		}
		sessions++;
		return new Session(user);
	}

	synchronized String createTID() {
		String tid = String.format("%08X%04X%012X", name.hashCode(), ++tidCount, System.currentTimeMillis());
		tids.put(tid, "CREATED");
		return tid;
	}

	synchronized void confirmTID(String tid) {
		tids.remove(tid);
	}

	/** The state of a transaction: CREATED, EXECUTED, or null once confirmed (or never created). */
	public synchronized String getTIDState(String tid) {
		return tids.get(tid);
	}

	/** A logged-on connection: its user, and the work it did since the last commit. */
	class Session {
		private final String user;
		private final List<Runnable> luw = new ArrayList<Runnable>();

		Session(String user) {
			this.user = user;
		}

		SapSystem system() {
			return SapSystem.this;
		}

		void logoff() {
			synchronized (SapSystem.this) {
				sessions--;
				luw.clear();
			}
		}

		/** The connection goes back to its pool: the uncommitted work is dropped. */
		void reset() {
			luw.clear();
		}

		/** Runs the function; as transaction tid only when that did not run yet. */
		void execute(JCO.Function f, String tid) {
			Template t = functions.get(f.getName());
			synchronized (SapSystem.this) {
				if (tid != null && "EXECUTED".equals(tids.get(tid))) {
					return;
				}
				String kind = t.kind.length == 0 ? "" : t.kind[0];
				if (kind.equals("logon")) {
					logonFunction(f, t.kind[1]);
				} else if (kind.equals("eventrequest")) {
					eventRequest(f, t.kind[1]);
				} else if (kind.equals("eventreturn")) {
					eventReturn(f, t.kind[1], t.kind[2]);
				} else if (kind.equals("doverb")) {
					doVerb(f);
				} else if (kind.equals("create")) {
					create(f, table(t.kind[1]), luw);
				} else if (kind.equals("read")) {
					read(f, table(t.kind[1]));
				} else if (kind.equals("commit")) {
					for (Runnable r : luw) {
						r.run();
					}
					luw.clear();
				} else if (kind.equals("readtable")) {
					readTable(f);
				} else if (kind.equals("idocinbound")) {
					idocInbound(f, table(t.kind[1]), table(t.kind[2]));
				} else if (!RepositoryFunctions.execute(SapSystem.this, f, t.kind)) {
					throw new JCO.AbapException("NOT_IMPLEMENTED", "Function " + f.getName() + " has no implementation in " + name);
				}
				if (tid != null) {
					tids.put(tid, "EXECUTED");
				}
			}
			if (f.getTableParameterList() != null) {
				for (int i = 0; i < f.getTableParameterList().getFieldCount(); i++) {
					((JCO.Table) f.getTableParameterList().getValue(i)).firstRow();
				}
			}
		}
	}

	// ----- the extension framework: logon, events, objects

	private static JCO.Table firstTable(JCO.Function f) {
		return (JCO.Table) f.getTableParameterList().getValue(0);
	}

	/** Registers the connector; RETURN_TEXT is "true" when events are in doubt (taken, never returned). */
	private void logonFunction(JCO.Function f, String events) {
		JCO.Table attrs = firstTable(f);
		boolean reprocess = false;
		for (int i = 0; i < attrs.getNumRows(); i++) {
			attrs.setRow(i);
			reprocess |= attrs.getString("ATTR_NAME").equals("InDoubtEvents") && attrs.getString("ATTR_VALUE").equalsIgnoreCase("Reprocess");
		}
		TableData t = table(events);
		boolean inDoubt = false;
		for (String[] row : t.rows) {
			if (row[t.field("STATUS")].equals("P")) {
				inDoubt = true;
				if (reprocess) {
					row[t.field("STATUS")] = "";
				}
			}
		}
		f.getExportParameterList().setValue(inDoubt ? "true" : "", "RETURN_TEXT");
	}

	/** Hands out up to POLL_QUANTITY new events and marks them in progress. */
	private void eventRequest(JCO.Function f, String events) {
		TableData t = table(events);
		String quantity = f.getImportParameterList() == null ? "" : f.getImportParameterList().getString("POLL_QUANTITY").trim();
		int max = quantity.length() == 0 ? Integer.MAX_VALUE : Integer.parseInt(quantity);
		JCO.Table out = firstTable(f);
		out.deleteAllRows();
		for (String[] row : t.rows) {
			if (out.getNumRows() < max && row[t.field("STATUS")].length() == 0) {
				row[t.field("STATUS")] = "P";
				out.appendRow();
				copy(t, row, out);
			}
		}
	}

	/** Takes each event's RETURN_VAL: 0 moves it to the archive, any other value is kept as its status. */
	private void eventReturn(JCO.Function f, String events, String archive) {
		TableData t = table(events), a = table(archive);
		JCO.Table in = firstTable(f);
		for (int i = 0; i < in.getNumRows(); i++) {
			in.setRow(i);
			String id = in.getString("EVT_ID").trim(), value = in.getString("RETURN_VAL").trim();
			for (String[] row : new ArrayList<String[]>(t.rows)) {
				if (row[t.field("EVT_ID")].equals(id)) {
					row[t.field("STATUS")] = value;
					if (value.equals("0")) {
						t.rows.remove(row);
						String[] archived = new String[a.metaData.getFieldCount()];
						for (int j = 0; j < archived.length; j++) {
							int k = t.field(a.metaData.getName(j));
							archived[j] = k < 0 ? "" : row[k];
						}
						a.rows.add(archived);
					}
				}
			}
		}
	}

	private static String objectKey(String appText, List<String[]> rows) {
		StringBuilder key = new StringBuilder(appText);
		for (int i = 0; i < rows.size() && (i == 0 || !rows.get(i)[3].equals("1")); i++) {
			if (rows.get(i)[2].equals("1")) {
				key.append('|').append(rows.get(i)[1].trim());
			}
		}
		return key.toString();
	}

	/**
	 * Runs a verb on an object of the extension framework. The request's rows (ATTR_NAME,
	 * ATTR_VALUE, ISKEY, ISNEW, PEERS, APPTEXT) start each object with a BoName row (ISNEW 1) and a
	 * BoVerb row; the object's key is its top-level key rows. Create, Update, Delete and Retrieve
	 * answer with the object's attribute rows; RFCRC is 0 on success, else 4 with RETURN_TEXT.
	 */
	private void doVerb(JCO.Function f) {
		JCO.Table table = firstTable(f);
		List<String[]> rows = new ArrayList<String[]>();
		String[] names = {"ATTR_NAME", "ATTR_VALUE", "ISKEY", "ISNEW", "PEERS", "APPTEXT"};
		for (int i = 0; i < table.getNumRows(); i++) {
			table.setRow(i);
			String[] row = new String[names.length];
			for (int j = 0; j < names.length; j++) {
				row[j] = table.getString(names[j]);
			}
			rows.add(row);
		}
		if (rows.size() < 2 || !rows.get(0)[3].equals("1")) {
			doVerbReturn(f, table, null, "4", "The request does not start with the business object's name");
			return;
		}
		String verb = rows.get(1)[1];
		List<String[]> image = new ArrayList<String[]>();
		for (int i = 2; i < rows.size(); i++) {
			if (rows.get(i)[3].equals("1")) {
				i++;
			} else {
				image.add(rows.get(i));
			}
		}
		String key = objectKey(rows.get(0)[5], rows.subList(2, rows.size()));
		List<String[]> stored = objects.get(key);
		if (verb.equals("Create") && stored != null) {
			doVerbReturn(f, table, null, "4", "Object " + key + " already exists");
		} else if (!verb.equals("Create") && stored == null) {
			doVerbReturn(f, table, null, "4", "Object " + key + " does not exist");
		} else if (verb.equals("Create") || verb.equals("Update")) {
			objects.put(key, image);
			doVerbReturn(f, table, image, "0", verb + " of " + key + " done");
		} else if (verb.equals("Delete")) {
			objects.remove(key);
			doVerbReturn(f, table, stored, "0", "Delete of " + key + " done");
		} else if (verb.equals("Retrieve")) {
			doVerbReturn(f, table, stored, "0", "Retrieve of " + key + " done");
		} else {
			doVerbReturn(f, table, null, "4", "Verb " + verb + " is not supported");
		}
	}

	private static void doVerbReturn(JCO.Function f, JCO.Table table, List<String[]> rows, String rc, String text) {
		String[] names = {"ATTR_NAME", "ATTR_VALUE", "ISKEY", "ISNEW", "PEERS", "APPTEXT"};
		if (rows != null) {
			table.deleteAllRows();
			for (String[] row : rows) {
				table.appendRow();
				for (int j = 0; j < names.length; j++) {
					table.setValue(row[j], names[j]);
				}
			}
		}
		f.getExportParameterList().setValue(rc, "RFCRC");
		f.getExportParameterList().setValue(text, "RETURN_TEXT");
	}

	// ----- BAPIs

	/**
	 * The values of the function's import parameters, the fields of import structures included, in
	 * SAP's internal form (a date as yyyyMMdd, a time as HHmmss).
	 */
	private static Map<String, String> imports(JCO.Function f) {
		Map<String, String> values = new HashMap<String, String>();
		JCO.Record in = f.getImportParameterList();
		for (int i = 0; in != null && i < in.getFieldCount(); i++) {
			Object v = in.getValue(i);
			if (v instanceof JCO.Structure) {
				JCO.Structure s = (JCO.Structure) v;
				for (int j = 0; j < s.getFieldCount(); j++) {
					values.put(s.getMetaData().getName(j), s.row()[j].toString().trim());
				}
			} else if (v instanceof String) {
				values.put(in.getMetaData().getName(i), in.row()[i].toString().trim());
			}
		}
		return values;
	}

	/** Sets the export parameters, and the fields of export structures, named as the row's fields. */
	private static void exports(JCO.Function f, TableData t, String[] row) {
		JCO.Record out = f.getExportParameterList();
		for (int i = 0; out != null && i < out.getFieldCount(); i++) {
			Object v = out.getValue(i);
			if (v instanceof JCO.Structure && !out.getMetaData().getName(i).equals("RETURN")) {
				JCO.Structure s = (JCO.Structure) v;
				for (int j = 0; j < s.getFieldCount(); j++) {
					if (t.field(s.getMetaData().getName(j)) >= 0) {
						s.setValue(row[t.field(s.getMetaData().getName(j))], j);
					}
				}
			} else if (v instanceof String && t.field(out.getMetaData().getName(i)) >= 0) {
				out.setValue(row[t.field(out.getMetaData().getName(i))], i);
			}
		}
	}

	/** Sets the RETURN structure, or appends a row to the RETURN table. */
	private static void setReturn(JCO.Function f, String type, String number, String message) {
		JCO.Record rec = null;
		if (f.getExportParameterList() != null && f.getExportParameterList().getMetaData().indexOf("RETURN") >= 0) {
			rec = f.getExportParameterList().getStructure("RETURN");
		} else if (f.getTableParameterList() != null && f.getTableParameterList().getMetaData().indexOf("RETURN") >= 0) {
			JCO.Table table = f.getTableParameterList().getTable("RETURN");
			table.appendRow();
			rec = table;
		}
		if (rec != null) {
			rec.setValue(type, "TYPE");
			rec.setValue(number, "NUMBER");
			rec.setValue(message, "MESSAGE");
		}
	}

	private static String[] find(TableData t, Map<String, String> values) {
		for (String[] row : t.rows) {
			boolean match = !t.keys.isEmpty();
			for (String k : t.keys) {
				match &= row[t.field(k)].equals(values.get(k));
			}
			if (match) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Adds a row from the imports, in the work that the next commit applies. A blank single key
	 * gets the next number; a missing required field or an existing key is an error in RETURN.
	 */
	private void create(JCO.Function f, final TableData t, List<Runnable> luw) {
		Map<String, String> values = imports(f);
		for (String r : t.required) {
			if (values.get(r) == null || values.get(r).length() == 0) {
				setReturn(f, "E", "002", "Field " + r + " of " + t.metaData.getName() + " is required");
				return;
			}
		}
		if (t.keys.size() == 1 && (values.get(t.keys.get(0)) == null || values.get(t.keys.get(0)).length() == 0)) {
			long max = 0;
			for (String[] row : t.rows) {
				max = Math.max(max, Long.parseLong("0" + row[t.field(t.keys.get(0))].replaceAll("[^0-9]", "")));
			}
			int length = t.metaData.getLength(t.field(t.keys.get(0)));
			values.put(t.keys.get(0), String.format("%0" + length + "d", max + 1));
		}
		if (find(t, values) != null) {
			setReturn(f, "E", "003", t.metaData.getName() + " " + values.get(t.keys.get(0)) + " already exists");
			return;
		}
		final String[] row = new String[t.metaData.getFieldCount()];
		for (int i = 0; i < row.length; i++) {
			String v = values.get(t.metaData.getName(i));
			row[i] = v == null ? "" : v;
		}
		luw.add(new Runnable() {
			public void run() {
				t.rows.add(row);
			}
		});
		exports(f, t, row);
		setReturn(f, "S", "001", t.metaData.getName() + " " + row[t.field(t.keys.get(0))] + " created");
	}

	/** Reads the row that the imports' key fields name into the exports; an unknown key is an error in RETURN. */
	private void read(JCO.Function f, TableData t) {
		String[] row = find(t, imports(f));
		if (row == null) {
			setReturn(f, "E", "004", t.metaData.getName() + " " + imports(f).get(t.keys.get(0)) + " does not exist");
			return;
		}
		exports(f, t, row);
	}

	// ----- IDocs

	/** Adds each row of the function's control table (the first table) and data table (the second) to the tables. */
	private static void idocInbound(JCO.Function f, TableData control, TableData data) {
		JCO.ParameterList tables = f.getTableParameterList();
		TableData[] to = {control, data};
		for (int i = 0; i < 2; i++) {
			JCO.Table from = tables.getTable(i);
			for (int r = 0; r < from.getNumRows(); r++) {
				from.setRow(r);
				String[] row = new String[to[i].metaData.getFieldCount()];
				for (int j = 0; j < row.length; j++) {
					int k = from.getMetaData().indexOf(to[i].metaData.getName(j));
					row[j] = k < 0 ? "" : from.getString(k);
				}
				to[i].rows.add(row);
			}
		}
	}

	// ----- RFC_READ_TABLE

	private static final Pattern CONDITION = Pattern.compile(
			"\\s*(?:(?i:AND)\\s+)?([A-Za-z0-9_/]+)\\s*((?i:EQ|NE|GE|GT|LE|LT|LIKE)|=|<>|>=|<=|>|<)\\s*'((?:[^']|'')*)'\\s*");

	/**
	 * Reads QUERY_TABLE: the FIELDS named (all when none), of the rows that the OPTIONS text
	 * selects (conditions FIELD OP 'value' joined by AND), ROWSKIPS and ROWCOUNT applied; each
	 * DATA row is the fields' values at their OFFSET and LENGTH, joined by DELIMITER when given.
	 */
	private void readTable(JCO.Function f) {
		JCO.ParameterList in = f.getImportParameterList();
		TableData t = tables.get(in.getString("QUERY_TABLE").trim().toUpperCase());
		if (t == null) {
			throw new JCO.AbapException("TABLE_NOT_AVAILABLE", "Table " + in.getString("QUERY_TABLE") + " is not available");
		}
		String delimiter = in.getString("DELIMITER");
		JCO.Table options = f.getTableParameterList().getTable("OPTIONS");
		JCO.Table fields = f.getTableParameterList().getTable("FIELDS");
		JCO.Table data = f.getTableParameterList().getTable("DATA");
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < options.getNumRows(); i++) {
			options.setRow(i);
			where.append(options.getString("TEXT"));
		}
		if (fields.getNumRows() == 0) {
			for (int i = 0; i < t.metaData.getFieldCount(); i++) {
				fields.appendRow();
				fields.setValue(t.metaData.getName(i), "FIELDNAME");
			}
		}
		List<Integer> columns = new ArrayList<Integer>();
		int offset = 0;
		for (int i = 0; i < fields.getNumRows(); i++) {
			fields.setRow(i);
			int c = t.field(fields.getString("FIELDNAME").trim());
			if (c < 0) {
				throw new JCO.AbapException("FIELD_NOT_VALID", "Field " + fields.getString("FIELDNAME") + " is not in table " + t.metaData.getName());
			}
			columns.add(c);
			int length = t.metaData.getLength(c);
			fields.setValue(String.valueOf(offset), "OFFSET");
			fields.setValue(String.valueOf(length), "LENGTH");
			fields.setValue(TYPES.substring(typeIndex(t.metaData.getType(c)), typeIndex(t.metaData.getType(c)) + 1), "TYPE");
			fields.setValue(RepositoryFunctions.fieldText(this, t.metaData.getName(), t.metaData.getName(c)), "FIELDTEXT");
			offset += length + delimiter.length();
		}
		List<String[]> conditions = new ArrayList<String[]>();
		Matcher m = CONDITION.matcher(where.toString());
		int end = 0;
		while (end < where.length() && m.find(end) && m.start() == end) {
			conditions.add(new String[] {m.group(1).toUpperCase(), m.group(2).toUpperCase(), m.group(3).replace("''", "'")});
			end = m.end();
		}
		if (where.substring(end).trim().length() > 0) {
			throw new JCO.AbapException("OPTION_NOT_VALID", "Cannot read the selection " + where);
		}
		for (String[] c : conditions) {
			if (t.field(c[0]) < 0) {
				throw new JCO.AbapException("OPTION_NOT_VALID", "Field " + c[0] + " is not in table " + t.metaData.getName());
			}
		}
		String skips = in.getString("ROWSKIPS").trim(), count = in.getString("ROWCOUNT").trim();
		int skip = skips.length() == 0 ? 0 : Integer.parseInt(skips);
		int max = count.length() == 0 || count.equals("0") ? Integer.MAX_VALUE : Integer.parseInt(count);
		for (String[] row : t.rows) {
			boolean match = true;
			for (String[] c : conditions) {
				match &= matches(row[t.field(c[0])], c[1], c[2]);
			}
			if (!match || skip-- > 0) {
				continue;
			}
			if (data.getNumRows() >= max) {
				break;
			}
			StringBuilder wa = new StringBuilder();
			for (int i = 0; i < columns.size(); i++) {
				String v = row[columns.get(i)];
				int length = t.metaData.getLength(columns.get(i));
				wa.append(i == 0 ? "" : delimiter).append(String.format("%-" + length + "s", v.length() > length ? v.substring(0, length) : v));
			}
			data.appendRow();
			data.setValue(wa.toString(), "WA");
		}
	}

	private static int typeIndex(int jcoType) {
		int[] jcoTypes = {JCO.TYPE_CHAR, JCO.TYPE_DATE, JCO.TYPE_BCD, JCO.TYPE_TIME, -1, JCO.TYPE_NUM, JCO.TYPE_FLOAT, JCO.TYPE_INT};
		for (int i = 0; i < jcoTypes.length; i++) {
			if (jcoTypes[i] == jcoType) {
				return i;
			}
		}
		return 0;
	}

	private static boolean matches(String value, String op, String operand) {
		value = value.trim();
		if (op.equals("LIKE")) {
			return value.matches(Pattern.quote(operand.trim()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
		}
		int c = value.compareTo(operand.trim());
		switch (op) {
		case "EQ": case "=": return c == 0;
		case "NE": case "<>": return c != 0;
		case "GT": case ">": return c > 0;
		case "GE": case ">=": return c >= 0;
		case "LT": case "<": return c < 0;
		default: return c <= 0;
		}
	}

	/** Copies the fields of a table row that the record has too. */
	private static void copy(TableData t, String[] row, JCO.Record to) {
		for (int i = 0; i < to.getFieldCount(); i++) {
			int k = t.field(to.getMetaData().getName(i));
			if (k >= 0) {
				to.setValue(row[k], i);
			}
		}
	}
}

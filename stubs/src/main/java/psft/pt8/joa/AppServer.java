// Stand-in for the PeopleSoft application server that the Java object adapter connects to: one
// in-memory server per host, read once per process from <host>.psft in the folder named by the
// system property psft.appservers (default: the working folder).
package psft.pt8.joa;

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
 * The server's data: its port, its users and the rows of its component interfaces. A row maps each
 * property to its value (a String) and each collection to a list of rows. The file:
 * <pre>
 *   port = 9000
 *   user CWUSER = secret1
 *   CW_CUSTOMER: CUST_ID=1001 | NAME=Acme Tools
 *     CUST_ADDRESS: ADDR_TYPE=MAIN | STREET=1 Mill Lane
 * </pre>
 * "NAME: property=value | ..." adds a row to the component interface NAME; indented by two more
 * spaces than a row, it adds a row to that row's collection NAME. Lines starting with # are
 * comments.
 */
public class AppServer {

	private static final Map<String, AppServer> SERVERS = new HashMap<String, AppServer>();

	private String port;
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	private int sessions;

	/** The server of the host, or null when the folder holds no file for it. */
	static synchronized AppServer of(String host) throws IOException {
		File file = new File(System.getProperty("psft.appservers", "."), host + ".psft").getAbsoluteFile();
		if (!file.isFile()) {
			return null;
		}
		AppServer server = SERVERS.get(file.getPath());
		if (server == null) {
			server = new AppServer();
			server.load(file);
			SERVERS.put(file.getPath(), server);
		}
		return server;
	}

	/** The server of this process read from the file, for a look at its state. */
	public static AppServer of(File file) throws IOException {
		if (!new File(System.getProperty("psft.appservers", "."), file.getName()).getAbsoluteFile().equals(file.getAbsoluteFile())) {
			throw new IllegalArgumentException(file + " is not in the folder psft.appservers names");
		}
		return of(file.getName().replaceAll("\\.psft$", ""));
	}

	private void load(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
			for (String line; (line = in.readLine()) != null;) {
				String text = line.trim();
				if (text.length() == 0 || text.startsWith("#")) {
					continue;
				}
				int colon = text.indexOf(':');
				int equals = text.indexOf('=');
				if (equals > 0 && (colon < 0 || equals < colon)) {
					String key = text.substring(0, equals).trim();
					if (key.equals("port")) {
						port = text.substring(equals + 1).trim();
					} else if (key.startsWith("user ")) {
						users.put(key.substring(5).trim(), text.substring(equals + 1).trim());
					}
					continue;
				}
				int depth = (line.length() - line.replaceAll("^ +", "").length()) / 2;
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (String field : text.substring(colon + 1).split("\\|")) {
					int at = field.indexOf('=');
					row.put(field.substring(0, at).trim(), field.substring(at + 1).trim());
				}
				String name = text.substring(0, colon).trim();
				rows(depth == 0 ? tables : parents.get(depth - 1), name).add(row);
				parents.subList(Math.min(depth, parents.size()), parents.size()).clear();
				parents.add(row);
			}
		} finally {
			in.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, ?> owner, String name) {
		List<Map<String, Object>> rows = (List<Map<String, Object>>) owner.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			((Map<String, Object>) owner).put(name, rows);
		}
		return rows;
	}

	synchronized boolean logon(String port, String user, String password) {
		if (!port.equals(this.port) || password == null || !password.equals(users.get(user))) {
			return false;
		}
		sessions++;
		return true;
	}

	synchronized void logoff() {
		sessions--;
	}

	/** The number of sessions connected. */
	public synchronized int getSessionCount() {
		return sessions;
	}

	/** A copy of the rows of the component interface. */
	public synchronized List<Map<String, Object>> getRows(String name) {
		List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows(tables, name)) {
			copy.add(copy(row));
		}
		return copy;
	}

	private static boolean matches(Map<String, Object> row, Map<String, Object> values) {
		for (Map.Entry<String, Object> value : values.entrySet()) {
			if (value.getValue() != null && !value.getValue().equals(row.get(value.getKey()))) {
				return false;
			}
		}
		return true;
	}

	/** A copy of the row with these key values, or null. */
	public synchronized Map<String, Object> read(String name, Map<String, Object> keys) {
		for (Map<String, Object> row : rows(tables, name)) {
			if (matches(row, keys)) {
				return copy(row);
			}
		}
		return null;
	}

	/** The key values of each row that holds all the values given. */
	public synchronized List<Map<String, Object>> find(String name, String[] keys, Map<String, Object> values) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows(tables, name)) {
			if (matches(row, values)) {
				Map<String, Object> key = new LinkedHashMap<String, Object>();
				for (int i = 0; i < keys.length; i++) {
					key.put(keys[i], row.get(keys[i]));
				}
				found.add(key);
			}
		}
		return found;
	}

	/** Stores a copy of the row in place of the one with these key values, or as a new row. */
	public synchronized void write(String name, Map<String, Object> keys, Map<String, Object> row) {
		List<Map<String, Object>> rows = rows(tables, name);
		for (int i = 0; i < rows.size(); i++) {
			if (matches(rows.get(i), keys)) {
				rows.set(i, copy(row));
				return;
			}
		}
		rows.add(copy(row));
	}

	/** A deep copy of a row: its collections' rows are copied too. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> copy(Map<String, Object> row) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			Object value = e.getValue();
			if (value instanceof List) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> child : (List<Map<String, Object>>) value) {
					rows.add(copy(child));
				}
				value = rows;
			}
			copy.put(e.getKey(), value);
		}
		return copy;
	}
}

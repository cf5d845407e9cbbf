// Stand-in for SAP's Java connector (JCo) class JCO, written from the SAP connector's callers:
// client pools that log on to the in-process SAP systems of SapSystem, a repository of function
// interfaces, functions and their parameter records (fields, structures, tables), and a server
// through which SAP calls the connector (JCO.Server).
package com.sap.mw.jco;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class JCO {

	public static final int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_BCD = 2, TYPE_TIME = 3, TYPE_NUM = 6,
			TYPE_FLOAT = 7, TYPE_INT = 8, TYPE_STRUCTURE = 17, TYPE_STRING = 29, TYPE_TABLE = 99;

	/** The list of a function interface's field (MetaData.addInfo). */
	public static final int IMPORT_PARAMETER = MetaData.IMPORT, EXPORT_PARAMETER = MetaData.EXPORT, TABLE_PARAMETER = MetaData.TABLES;

	private static final PoolManager poolManager = new PoolManager();
	private static final List<ServerExceptionListener> exceptionListeners = new ArrayList<ServerExceptionListener>();
	private static final List<ServerStateChangedListener> stateListeners = new ArrayList<ServerStateChangedListener>();

	public static String getVersion() {
		return "JCo stand-in 1.0";
	}

	/** Adds a pool of at most max connections; each logs on with the parameters when first used. */
	public static void addClientPool(String name, int max, String[][] logonParams) {
		Properties logon = new Properties();
		for (String[] p : logonParams) {
			if (p[1] != null) {
				logon.setProperty(p[0], p[1]);
			}
		}
		poolManager.add(new Pool(name, max, logon));
	}

	/** A connection outside any pool, logged on with the parameters when first used. */
	public static Client createClient(String[][] logonParams) {
		Properties logon = new Properties();
		for (String[] p : logonParams) {
			if (p[1] != null) {
				logon.setProperty(p[0], p[1]);
			}
		}
		return new Client(new Pool(null, 1, logon));
	}

	public static void releaseClient(Client client) {
		poolManager.releaseClient(client);
	}

	/** Removes the pool and logs its connections off. */
	public static void removeClientPool(String name) {
		poolManager.removePool(name);
	}

	public static PoolManager getClientPoolManager() {
		return poolManager;
	}

	/** The function interfaces of the system that the pool logs on to. */
	public static Repository createRepository(String name, String poolName) {
		Pool pool = poolManager.getPool(poolName);
		if (pool == null) {
			throw new Exception(Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "No pool " + poolName);
		}
		return new Repository(name, SapSystem.of(pool.logon));
	}

	public static ParameterList createParameterList(IMetaData metaData) {
		return new ParameterList(metaData);
	}

	public static synchronized void addServerExceptionListener(ServerExceptionListener listener) {
		exceptionListeners.add(listener);
	}

	public static synchronized void removeServerExceptionListener(ServerExceptionListener listener) {
		exceptionListeners.remove(listener);
	}

	public static synchronized void addServerStateChangedListener(ServerStateChangedListener listener) {
		stateListeners.add(listener);
	}

	public static synchronized void removeServerStateChangedListener(ServerStateChangedListener listener) {
		stateListeners.remove(listener);
	}

	/** An error of the connection, the logon, a field access or the called function. */
	public static class Exception extends RuntimeException {

		public static final int JCO_ERROR_COMMUNICATION = 102, JCO_ERROR_LOGON_FAILURE = 103, JCO_ERROR_SYSTEM_FAILURE = 104,
				JCO_ERROR_RESOURCE = 106, JCO_ERROR_FIELD_NOT_FOUND = 107, JCO_ERROR_ABAP_EXCEPTION = 123,
				JCO_ERROR_CONVERSION = 122, JCO_ERROR_FUNCTION_NOT_FOUND = 126;

		private final int group;
		private final String key;

		public Exception(int group, String key, String message) {
			super(message);
			this.group = group;
			this.key = key;
		}

		public int getGroup() {
			return group;
		}

		public String getKey() {
			return key;
		}

		public String toString() {
			return getClass().getName() + ": (" + group + ") " + key + ": " + getMessage();
		}
	}

	/** An exception that the called function module raised; the key is the exception's name. */
	public static class AbapException extends Exception {

		public AbapException(String key, String message) {
			super(JCO_ERROR_ABAP_EXCEPTION, key, message);
		}
	}

	/** A value that does not fit the field's type. */
	public static class ConversionException extends Exception {

		public ConversionException(String message) {
			super(JCO_ERROR_CONVERSION, "JCO_ERROR_CONVERSION", message);
		}
	}

	/** Field names, types (TYPE_*), lengths, and the row metadata of structure and table fields. */
	public static class MetaData implements IMetaData {

		public static final int IMPORT = 1, EXPORT = 2, TABLES = 4;

		private final String name;
		private final List<String> names = new ArrayList<String>();
		private final List<int[]> typesAndLengths = new ArrayList<int[]>();
		private final List<IMetaData> rows = new ArrayList<IMetaData>();

		public MetaData(String name) {
			this.name = name;
		}

		public void addInfo(String field, int type, int length, IMetaData row) {
			addInfo(field, type, length, row, 0);
		}

		/** Adds a field; in a function interface, flags tells its list: IMPORT, EXPORT or TABLES. */
		public void addInfo(String field, int type, int length, IMetaData row, int flags) {
			names.add(field);
			typesAndLengths.add(new int[] {type, length, flags});
			rows.add(row);
		}

		/**
		 * Adds a field at its offset; a structure or table field names its structure (tabName),
		 * which the repository that the interface is cached in defines.
		 */
		public void addInfo(String field, int type, int length, int offset, int decimals, int flags, String tabName) {
			addInfo(field, type, length, tabName == null ? null : new MetaData(tabName), flags);
		}

		public int getFlags(int index) {
			return typesAndLengths.get(index)[2];
		}

		/** The fields of a function interface in the list flag names (a table by its type), null when none. */
		MetaData parameters(int flag) {
			MetaData md = new MetaData(name + (flag == IMPORT ? ".IMPORT" : flag == EXPORT ? ".EXPORT" : ".TABLES"));
			for (int i = 0; i < names.size(); i++) {
				if (flag == TABLES ? getType(i) == TYPE_TABLE : getFlags(i) == flag) {
					md.addInfo(names.get(i), getType(i), getLength(i), rows.get(i));
				}
			}
			return md.getFieldCount() == 0 ? null : md;
		}

		/** The default value of a field: blank. */
		public String getDefault(String field) {
			return "";
		}

		public String getTabName(int index) {
			return rows.get(index) == null ? null : rows.get(index).getName();
		}

		public String getName() {
			return name;
		}

		public int getFieldCount() {
			return names.size();
		}

		public String getName(int index) {
			return names.get(index);
		}

		public int getType(int index) {
			return typesAndLengths.get(index)[0];
		}

		public int getLength(int index) {
			return typesAndLengths.get(index)[1];
		}

		public IMetaData getMetaData(int index) {
			return rows.get(index);
		}

		public int indexOf(String field) {
			return names.indexOf(field == null ? null : field.toUpperCase());
		}
	}

	/**
	 * Fields by name or index. Simple values are kept in SAP's internal form (a date as yyyyMMdd,
	 * a time as HHmmss) and read as text (a date as yyyy-MM-dd, a time as HH:mm:ss).
	 */
	public static class Record {

		private final IMetaData metaData;
		private final String name;
		private Object[] values;

		Record(IMetaData metaData, String name, boolean oneRow) {
			this.metaData = metaData;
			this.name = name;
			if (oneRow) {
				values = newRow();
			}
		}

		final Object[] newRow() {
			Object[] row = new Object[metaData.getFieldCount()];
			for (int i = 0; i < row.length; i++) {
				int type = metaData.getType(i);
				row[i] = type == TYPE_STRUCTURE ? new Structure(metaData.getMetaData(i), metaData.getName(i))
						: type == TYPE_TABLE ? new Table(metaData.getMetaData(i), metaData.getName(i)) : "";
			}
			return row;
		}

		/** The values of the current row. */
		Object[] row() {
			return values;
		}

		public IMetaData getMetaData() {
			return metaData;
		}

		/** The parameter's name, or the list's. */
		public String getName() {
			return name;
		}

		public int getFieldCount() {
			return metaData.getFieldCount();
		}

		public String getName(int index) {
			return metaData.getName(index);
		}

		public Table getTable(int index) {
			return getTable(metaData.getName(index));
		}

		int index(String name) {
			int i = metaData.indexOf(name);
			if (i < 0) {
				throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "JCO_ERROR_FIELD_NOT_FOUND",
						"Field " + name + " not a member of " + metaData.getName());
			}
			return i;
		}

		public Field getField(String name) {
			return new Field(this, index(name));
		}

		public Field getField(int index) {
			return new Field(this, index);
		}

		public FieldIterator fields() {
			return new FieldIterator(this);
		}

		public Object getValue(int index) {
			Object v = row()[index];
			if (!(v instanceof String)) {
				return v;
			}
			String s = (String) v;
			if (metaData.getType(index) == TYPE_DATE && s.length() == 8) {
				return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6);
			}
			if (metaData.getType(index) == TYPE_TIME && s.length() == 6) {
				return s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4);
			}
			return s;
		}

		public Object getValue(String name) {
			return getValue(index(name));
		}

		public String getString(int index) {
			Object v = getValue(index);
			return v == null ? null : v.toString();
		}

		public String getString(String name) {
			return getString(index(name));
		}

		public int getInt(String name) {
			String s = getString(name).trim();
			return s.length() == 0 ? 0 : Integer.parseInt(s);
		}

		public void setValue(Object value, int index) {
			int type = metaData.getType(index);
			if (type == TYPE_STRUCTURE || type == TYPE_TABLE) {
				throw new ConversionException("Cannot set " + metaData.getName(index) + " from a simple value");
			}
			String s = value == null ? "" : value.toString();
			if (type == TYPE_DATE) {
				s = s.replace("-", "");
			} else if (type == TYPE_TIME) {
				s = s.replace(":", "");
			} else if (type == TYPE_CHAR && metaData.getLength(index) > 0 && s.length() > metaData.getLength(index)) {
				s = s.substring(0, metaData.getLength(index));
			}
			if ((type == TYPE_NUM || type == TYPE_INT || type == TYPE_DATE || type == TYPE_TIME) && !s.trim().matches("-?[0-9]*")) {
				throw new ConversionException("Cannot convert '" + s + "' for field " + metaData.getName(index));
			}
			row()[index] = s;
		}

		public void setValue(Object value, String name) {
			setValue(value, index(name));
		}

		public Structure getStructure(String name) {
			Object v = row()[index(name)];
			if (!(v instanceof Structure)) {
				throw new ConversionException("Field " + name + " is not a structure");
			}
			return (Structure) v;
		}

		public Table getTable(String name) {
			Object v = row()[index(name)];
			if (!(v instanceof Table)) {
				throw new ConversionException("Field " + name + " is not a table");
			}
			return (Table) v;
		}
	}

	public static class Structure extends Record {

		public Structure(IMetaData metaData, String name) {
			super(metaData, name, true);
		}
	}

	public static class ParameterList extends Record {

		public ParameterList(IMetaData metaData) {
			super(metaData, metaData.getName(), true);
		}
	}

	/** Rows of one row type, with a current row that the field accessors read and write. */
	public static class Table extends Record {

		private final List<Object[]> rows = new ArrayList<Object[]>();
		private int row = -1;

		public Table(IMetaData metaData, String name) {
			super(metaData, name, false);
		}

		Object[] row() {
			if (row < 0 || row >= rows.size()) {
				throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "JCO_ERROR_CANNOT_GET_ROW",
						"No current row in table " + getMetaData().getName());
			}
			return rows.get(row);
		}

		public void appendRow() {
			rows.add(newRow());
			row = rows.size() - 1;
		}

		public void deleteAllRows() {
			rows.clear();
			row = -1;
		}

		public int getNumRows() {
			return rows.size();
		}

		public int getRow() {
			return row;
		}

		public void setRow(int index) {
			row = index;
		}

		public void firstRow() {
			row = rows.isEmpty() ? -1 : 0;
		}

		public boolean previousRow() {
			if (row > 0) {
				row--;
				return true;
			}
			return false;
		}

		public boolean nextRow() {
			if (row + 1 < rows.size()) {
				row++;
				return true;
			}
			return false;
		}
	}

	public static class Field {

		private final Record record;
		private final int index;

		Field(Record record, int index) {
			this.record = record;
			this.index = index;
		}

		public String getName() {
			return record.getMetaData().getName(index);
		}

		public int getType() {
			return record.getMetaData().getType(index);
		}

		public int getLength() {
			return record.getMetaData().getLength(index);
		}

		public String getTypeAsString() {
			String[] names = {"CHAR", "DATE", "BCD", "TIME", "", "", "NUM", "FLOAT", "INT"};
			int type = getType();
			return type < names.length ? names[type] : type == TYPE_STRUCTURE ? "STRUCTURE" : type == TYPE_STRING ? "STRING" : "TABLE";
		}

		public Object getValue() {
			return record.getValue(index);
		}

		public String getString() {
			return record.getString(index);
		}

		public int getInt() {
			return record.getInt(getName());
		}

		public void setValue(Object value) {
			record.setValue(value, index);
		}

		public Structure getStructure() {
			return record.getStructure(getName());
		}

		public Table getTable() {
			return record.getTable(getName());
		}
	}

	public static class FieldIterator {

		private final Record record;
		private int next;

		FieldIterator(Record record) {
			this.record = record;
		}

		public boolean hasMoreElements() {
			return next < record.getFieldCount();
		}

		public Field nextField() {
			return record.getField(next++);
		}
	}

	/** A call of a function module: its parameter lists, null where the interface has none. */
	public static class Function {

		private final String name;
		private ParameterList imports, exports, tables;

		public Function(IFunctionTemplate template) {
			if (template == null) {
				throw new Exception(Exception.JCO_ERROR_FUNCTION_NOT_FOUND, "FU_NOT_FOUND", "Function module not found");
			}
			name = template.getName();
			imports = template.getImportParameterList() == null ? null : new ParameterList(template.getImportParameterList());
			exports = template.getExportParameterList() == null ? null : new ParameterList(template.getExportParameterList());
			tables = template.getTableParameterList() == null ? null : new ParameterList(template.getTableParameterList());
		}

		/** A call of a function that the server knows no interface of: no parameter lists. */
		public Function(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public ParameterList getImportParameterList() {
			return imports;
		}

		public ParameterList getExportParameterList() {
			return exports;
		}

		public ParameterList getTableParameterList() {
			return tables;
		}

		public void setImportParameterList(ParameterList list) {
			imports = list;
		}

		public void setExportParameterList(ParameterList list) {
			exports = list;
		}
	}

	/** What the partner system reports about itself. */
	public static class Attributes {

		private final SapSystem system;

		Attributes(SapSystem system) {
			this.system = system;
		}

		public String getPartnerCharset() {
			return system.setting("PartnerCharset");
		}

		public String getPartnerEncoding() {
			return system.setting("PartnerEncoding");
		}

		public String getPartnerRelease() {
			return system.setting("Release");
		}

		public String toString() {
			return "system " + system.getName() + ", release " + getPartnerRelease() + ", charset "
					+ getPartnerCharset() + ", encoding " + getPartnerEncoding();
		}
	}

	/** A connection of a pool: logged on when the pool hands it out, off when the pool is removed. */
	public static class Client {

		private final Pool pool;
		private SapSystem.Session session;

		Client(Pool pool) {
			this.pool = pool;
		}

		void connect(boolean fresh) {
			if (session != null && fresh) {
				disconnect();
			}
			if (session == null) {
				session = SapSystem.of(pool.logon).logon(pool.logon);
			}
		}

		public boolean isAlive() {
			return session != null;
		}

		private SapSystem.Session session() {
			if (session == null) {
				throw new Exception(Exception.JCO_ERROR_COMMUNICATION, "RFC_ERROR_COMMUNICATION", "Not connected");
			}
			return session;
		}

		/** Runs the function module in the system; raises its ABAP exceptions as AbapException. */
		public void execute(Function function) {
			session().execute(function, null);
		}

		/** Runs the function as the transaction tid: once only, however often it is sent. */
		public void execute(Function function, String tid) {
			session().execute(function, tid);
		}

		public Attributes getAttributes() {
			return new Attributes(session().system());
		}

		public String createTID() {
			return session().system().createTID();
		}

		public void confirmTID(String tid) {
			session().system().confirmTID(tid);
		}

		public void setAbapDebug(boolean debug) {
		}

		public void disconnect() {
			if (session != null) {
				session.logoff();
				session = null;
			}
		}
	}

	public interface PoolChangedListener {

		void poolChanged(Pool pool);
	}

	/** At most max connections that log on with the same parameters. */
	public static class Pool {

		private final String name;
		private final int max;
		private final Properties logon;
		private final List<Client> all = new ArrayList<Client>();
		private final List<Client> free = new ArrayList<Client>();

		Pool(String name, int max, Properties logon) {
			this.name = name;
			this.max = max;
			this.logon = logon;
		}

		public String getName() {
			return name;
		}

		public int getMaxConnections() {
			return max;
		}

		/** 1 for each connection in use, 0 for each free one. */
		public synchronized int[] getStates() {
			int[] states = new int[all.size()];
			for (int i = 0; i < states.length; i++) {
				states[i] = free.contains(all.get(i)) ? 0 : 1;
			}
			return states;
		}

		synchronized Client acquire(long maxWait, boolean fresh) {
			long end = System.currentTimeMillis() + maxWait;
			while (free.isEmpty() && all.size() >= max) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new Exception(Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE",
							"All " + max + " connections of pool " + name + " are in use");
				}
				try {
					wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			Client client = free.isEmpty() ? new Client(this) : free.remove(0);
			client.connect(fresh);
			if (!all.contains(client)) {
				all.add(client);
			}
			return client;
		}

		synchronized void release(Client client) {
			if (client.session != null) {
				client.session.reset();
			}
			if (all.contains(client) && !free.contains(client)) {
				free.add(client);
				notifyAll();
			}
		}

		synchronized void close() {
			for (Client client : all) {
				client.disconnect();
			}
			all.clear();
			free.clear();
		}
	}

	public static class PoolManager {

		private final Map<String, Pool> pools = new HashMap<String, Pool>();
		private final List<PoolChangedListener> listeners = new ArrayList<PoolChangedListener>();
		private long maxWaitTime = 30000L;

		synchronized void add(Pool pool) {
			removePool(pool.getName());
			pools.put(pool.getName(), pool);
		}

		public synchronized Pool getPool(String name) {
			return pools.get(name);
		}

		/** A connection of the pool, logged on afresh when fresh is true. */
		public Client getClient(String poolName, boolean fresh) {
			Pool pool = getPool(poolName);
			if (pool == null) {
				throw new Exception(Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_POOL_NOT_FOUND", "No pool " + poolName);
			}
			Client client = pool.acquire(maxWaitTime, fresh);
			changed(pool);
			return client;
		}

		public Client getClient(String poolName) {
			return getClient(poolName, false);
		}

		/** Returns the connection to its pool; the work it left uncommitted is dropped. */
		public void releaseClient(Client client) {
			if (client != null) {
				client.pool.release(client);
				changed(client.pool);
			}
		}

		public synchronized void removePool(String name) {
			Pool pool = pools.remove(name);
			if (pool != null) {
				pool.close();
			}
		}

		public void setMaxWaitTime(long millis) {
			maxWaitTime = millis;
		}

		public synchronized void addPoolChangedListener(PoolChangedListener listener) {
			listeners.add(listener);
		}

		public synchronized void removePoolChangedListener(PoolChangedListener listener) {
			listeners.remove(listener);
		}

		private void changed(Pool pool) {
			List<PoolChangedListener> copy;
			synchronized (this) {
				copy = new ArrayList<PoolChangedListener>(listeners);
			}
			for (PoolChangedListener l : copy) {
				l.poolChanged(pool);
			}
		}
	}

	/** The function interfaces of one system. */
	public static class Repository extends BasicRepository {

		private final SapSystem system;

		Repository(String name, SapSystem system) {
			super(name);
			this.system = system;
		}

		/** The repository of the pool's system; of what is added to it when there is no such pool. */
		public Repository(String name, String poolName) {
			this(name, poolManager.getPool(poolName) == null ? null : SapSystem.of(poolManager.getPool(poolName).logon));
		}

		public IFunctionTemplate getFunctionTemplate(String function) {
			return system == null ? super.getFunctionTemplate(function) : system.template(function);
		}

		public IMetaData getFunctionInterface(String function) {
			return system == null ? super.getFunctionInterface(function) : system.functionInterface(function);
		}

		public IMetaData getStructureDefinition(String structure) {
			return system == null ? super.getStructureDefinition(structure) : system.structureDefinition(structure);
		}
	}

	/** Function interfaces and structures added to it, as a server repository keeps them. */
	public static class BasicRepository implements IRepository {

		private final String name;
		private final Map<String, IMetaData> interfaces = new HashMap<String, IMetaData>();
		private final Map<String, IMetaData> structures = new HashMap<String, IMetaData>();

		public BasicRepository(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public synchronized void addFunctionInterfaceToCache(IMetaData functionInterface) {
			interfaces.put(functionInterface.getName().toUpperCase(), functionInterface);
		}

		public synchronized void addStructureDefinitionToCache(IMetaData structure) {
			structures.put(structure.getName().toUpperCase(), structure);
		}

		public synchronized IMetaData getFunctionInterface(String function) {
			return function == null ? null : interfaces.get(function.toUpperCase());
		}

		public synchronized IMetaData getStructureDefinition(String structure) {
			return structure == null ? null : structures.get(structure.toUpperCase());
		}

		/** The interface with each structure that it only names taken from this repository. */
		private MetaData resolved(MetaData md) {
			MetaData r = new MetaData(md.getName());
			for (int i = 0; i < md.getFieldCount(); i++) {
				IMetaData row = md.getMetaData(i);
				IMetaData definition = row == null || row.getFieldCount() > 0 ? null : getStructureDefinition(row.getName());
				r.addInfo(md.getName(i), md.getType(i), md.getLength(i), definition == null ? row : definition, md.getFlags(i));
			}
			return r;
		}

		public IFunctionTemplate getFunctionTemplate(String function) {
			final MetaData md = getFunctionInterface(function) == null ? null : resolved((MetaData) getFunctionInterface(function));
			return md == null ? null : new IFunctionTemplate() {
				public String getName() {
					return md.getName();
				}

				public IMetaData getImportParameterList() {
					return md.parameters(MetaData.IMPORT);
				}

				public IMetaData getExportParameterList() {
					return md.parameters(MetaData.EXPORT);
				}

				public IMetaData getTableParameterList() {
					return md.parameters(MetaData.TABLES);
				}

				public Function getFunction() {
					return new Function(this);
				}
			};
		}
	}

	public interface ServerExceptionListener {

		void serverExceptionOccurred(Server server, java.lang.Exception e);
	}

	public interface ServerStateChangedListener {

		void serverStateChangeOccurred(Server server, int oldState, int newState);
	}

	/**
	 * A server registered at the gateway of system gwhost under the program id: it plays SAP
	 * calling in. Each file NAME.call dropped in the folder that the system property sap.inbound
	 * names (default: inbound) is one call, taken in name order by one listener; the outcome and
	 * the function's export and table parameters are written to NAME.result, and the call file
	 * becomes NAME.done. Lines of a call file ('#' starts a comment):
	 * <pre>
	 * Function = NAME
	 * TID = ID                       a transactional call: check, execute, commit, confirm
	 * Import.FIELD = value           or Import.STRUCTURE.FIELD = value
	 * Table.NAME = FIELD=value|...   one row of a table parameter
	 * </pre>
	 * Import and table lines are passed over when the server's function has no such list, as RFC
	 * passes over parameters that the receiving side does not know.
	 * A transactional call runs only when onCheckTID agrees; when the request fails it is rolled
	 * back, else committed, then confirmed. A call during which the server is aborted ends in a
	 * system failure with abort's message.
	 */
	public static class Server implements Runnable {

		public static final int STATE_STOPPED = 1, STATE_STARTED = 2, STATE_BUSY = 4, STATE_LISTENING = 8, STATE_TRANSACTION = 0x20;

		private final String gwhost, gwserv, progid;
		private final IRepository repository;
		private final Thread thread;
		private volatile int state = STATE_STOPPED;
		private volatile String abortMessage;
		private static int count;

		public Server(String gwhost, String gwserv, String progid, IRepository repository) {
			this.gwhost = gwhost;
			this.gwserv = gwserv;
			this.progid = progid;
			this.repository = repository;
			synchronized (Server.class) {
				thread = new Thread(this, "JCO.Server-" + progid + "-" + (++count));
			}
			thread.setDaemon(true);
		}

		public Thread getThread() {
			return thread;
		}

		public String getProgID() {
			return progid;
		}

		public void setTrace(boolean trace) {
		}

		/** Registers at the gateway (the system must exist) and starts listening. */
		public void start() {
			Properties p = new Properties();
			p.setProperty("ashost", gwhost);
			SapSystem.of(p);
			setState(STATE_STARTED | STATE_LISTENING);
			thread.start();
		}

		public void stop() {
			setState(STATE_STOPPED);
		}

		public void abort(String message) {
			abortMessage = message;
			stop();
		}

		private void setState(int newState) {
			int old = state;
			state = newState;
			List<ServerStateChangedListener> copy;
			synchronized (JCO.class) {
				copy = new ArrayList<ServerStateChangedListener>(stateListeners);
			}
			for (ServerStateChangedListener l : copy) {
				l.serverStateChangeOccurred(this, old, newState);
			}
		}

		protected Function getFunction(String name) {
			return new Function(repository.getFunctionTemplate(name));
		}

		protected void handleRequest(Function function) throws java.lang.Exception {
			throw new AbapException("NOT_IMPLEMENTED", "No handler for " + function.getName());
		}

		protected boolean onCheckTID(String tid) {
			return true;
		}

		protected void onCommit(String tid) {
		}

		protected void onRollback(String tid) {
		}

		protected void onConfirmTID(String tid) {
		}

		public void run() {
			File folder = new File(System.getProperty("sap.inbound", "inbound"));
			while ((state & STATE_LISTENING) != 0) {
				File[] calls = folder.listFiles((dir, n) -> n.endsWith(".call"));
				if (calls != null) {
					Arrays.sort(calls);
					for (File call : calls) {
						File work = new File(folder, call.getName() + "." + thread.getName());
						if ((state & STATE_LISTENING) != 0 && call.renameTo(work)) {
							serve(work, new File(folder, call.getName().replaceAll("\\.call$", "")));
						}
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		/** Runs one call and writes its outcome; an error of the server itself goes to the listeners. */
		private void serve(File work, File base) {
			try {
				List<String> lines = Files.readAllLines(work.toPath());
				String name = null, tid = null;
				for (String line : lines) {
					if (line.trim().startsWith("Function") || line.trim().startsWith("TID")) {
						String value = line.substring(line.indexOf('=') + 1).trim();
						if (line.trim().startsWith("Function")) {
							name = value;
						} else {
							tid = value;
						}
					}
				}
				setState(STATE_STARTED | STATE_LISTENING | STATE_BUSY | (tid == null ? 0 : STATE_TRANSACTION));
				String outcome = "OK";
				Function function = null;
				abortMessage = null;
				if (tid != null && !onCheckTID(tid)) {
					outcome = "NOT EXECUTED (transaction " + tid + " already executed)";
				} else {
					function = getFunction(name);
					fill(function, lines);
					try {
						handleRequest(function);
						if (abortMessage != null) {
							throw new Exception(Exception.JCO_ERROR_SYSTEM_FAILURE, "RFC_ERROR_SYSTEM_FAILURE", abortMessage);
						}
						if (tid != null) {
							onCommit(tid);
							onConfirmTID(tid);
						}
					} catch (Exception e) {
						outcome = "ERROR " + e.getKey() + ": " + e.getMessage();
						if (tid != null) {
							onRollback(tid);
						}
					}
				}
				if (abortMessage != null) {
					outcome = "ERROR RFC_ERROR_SYSTEM_FAILURE: " + abortMessage;
				}
				PrintWriter out = new PrintWriter(new FileWriter(base.getPath() + ".result"));
				try {
					out.println("Status = " + outcome);
					if (function != null) {
						write(out, "Export.", function.getExportParameterList());
						write(out, "Table.", function.getTableParameterList());
					}
				} finally {
					out.close();
				}
				work.renameTo(new File(base.getPath() + ".done"));
			} catch (java.lang.Exception e) {
				work.renameTo(new File(base.getPath() + ".failed"));
				List<ServerExceptionListener> copy;
				synchronized (JCO.class) {
					copy = new ArrayList<ServerExceptionListener>(exceptionListeners);
				}
				for (ServerExceptionListener l : copy) {
					l.serverExceptionOccurred(this, e);
				}
			}
			if ((state & STATE_LISTENING) != 0) {
				setState(STATE_STARTED | STATE_LISTENING);
			}
		}

		private static void fill(Function function, List<String> lines) {
			for (String line : lines) {
				int eq = line.indexOf('=');
				String key = eq < 0 ? "" : line.substring(0, eq).trim(), value = eq < 0 ? "" : line.substring(eq + 1);
				if (key.startsWith("Import.") && function.getImportParameterList() != null) {
					String[] path = key.substring(7).split("\\.");
					Record r = function.getImportParameterList();
					if (path.length > 1) {
						r = r.getStructure(path[0]);
					}
					r.setValue(value.trim(), path[path.length - 1]);
				} else if (key.startsWith("Table.") && function.getTableParameterList() != null) {
					Table table = function.getTableParameterList().getTable(key.substring(6));
					table.appendRow();
					for (String field : value.replaceFirst("^ ", "").split("\\|")) {
						int feq = field.indexOf('=');
						table.setValue(field.substring(feq + 1), field.substring(0, feq).trim());
					}
				}
			}
		}

		private static void write(PrintWriter out, String prefix, ParameterList list) {
			for (int i = 0; list != null && i < list.getFieldCount(); i++) {
				Object v = list.getValue(i);
				if (v instanceof Table) {
					Table t = (Table) v;
					for (int r = 0; r < t.getNumRows(); r++) {
						t.setRow(r);
						StringBuilder row = new StringBuilder();
						for (int f = 0; f < t.getFieldCount(); f++) {
							row.append(f == 0 ? "" : "|").append(t.getName(f)).append('=').append(t.getString(f));
						}
						out.println(prefix + list.getName(i) + " = " + row);
					}
				} else if (v instanceof Structure) {
					Structure st = (Structure) v;
					for (int f = 0; f < st.getFieldCount(); f++) {
						out.println(prefix + list.getName(i) + "." + st.getName(f) + " = " + st.getString(f));
					}
				} else {
					out.println(prefix + list.getName(i) + " = " + list.getString(i));
				}
			}
		}
	}
}

// Stand-in for the component interface classes that PeopleSoft generates: the base of the
// component interfaces of the stand-in application server (psft.pt8.joa.AppServer) and of their
// collections' items, with the namespace that describes them.
package PeopleSoft.Generated.CompIntfc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psft.pt8.joa.AppServerSession;
import psft.pt8.joa.IClassInfo;
import psft.pt8.joa.INamespace;
import psft.pt8.joa.IPropertyInfo;

/**
 * A component interface instance: the properties set on it before get, create or find (the keys
 * and search values), then the row that get or create brought (a working copy, which save stores
 * on the server). An item of a collection works on its row in its component's working copy.
 */
public abstract class CompIntfcBase {

	/** The component interfaces of the server. */
	private static final String[] COMPONENTS = {"CWEVENT_CI", "CW_CUSTOMER"};

	/** Its class name in the namespace: the component interface, or for an item its path joined with '_'. */
	private final String className;
	private final String[] keys;
	private final String[] fields;
	private final String[] collections;
	private final Class<?>[] itemClasses;
	private AppServerSession session;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private Map<String, Object> row;
	private boolean interactiveMode;
	private boolean getHistoryItems;
	private boolean editHistoryItems;

	protected CompIntfcBase(String className, String[] keys, String[] fields, String[] collections, Class<?>[] itemClasses) {
		this.className = className;
		this.keys = keys;
		this.fields = fields;
		this.collections = collections;
		this.itemClasses = itemClasses;
	}

	/** A new instance of the named component interface for the session, or null. */
	public static CompIntfcBase newComponent(String name, AppServerSession session) {
		CompIntfcBase component = name.equals("CWEVENT_CI") ? new CwEventCi() : name.equals("CW_CUSTOMER") ? new CwCustomer() : null;
		if (component != null) {
			component.session = session;
		}
		return component;
	}

	protected Object value(String name) {
		return (row != null ? row : values).get(name);
	}

	protected void value(String name, Object value) {
		(row != null ? row : values).put(name, value);
	}

	/** The collection's items, once get or create brought the row. */
	@SuppressWarnings("unchecked")
	protected Collection collection(String name) {
		return row == null ? null : new Collection(this, name, (List<Map<String, Object>>) row.get(name));
	}

	public void setInteractiveMode(boolean mode) {
		interactiveMode = mode;
	}

	public void setGetHistoryItems(boolean items) {
		getHistoryItems = items;
	}

	public void setEditHistoryItems(boolean items) {
		editHistoryItems = items;
	}

	private Map<String, Object> keyValues() {
		Map<String, Object> keyValues = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			if (values.get(keys[i]) == null) {
				session.addMessage(10, className + ": the key " + keys[i] + " is not set");
				return null;
			}
			keyValues.put(keys[i], values.get(keys[i]));
		}
		return keyValues;
	}

	/** Brings the row with the keys set; a collection with no rows holds one empty row, as after create. */
	public boolean get() {
		Map<String, Object> keyValues = keyValues();
		Map<String, Object> found = keyValues == null ? null : session.getServer().read(className, keyValues);
		if (keyValues != null && found == null) {
			session.addMessage(11, className + ": no row with the keys " + keyValues);
		} else if (found != null) {
			addEmptyRows(found);
		}
		row = found;
		return found != null;
	}

	@SuppressWarnings("unchecked")
	private void addEmptyRows(Map<String, Object> row) {
		for (int i = 0; i < collections.length; i++) {
			List<Map<String, Object>> items = (List<Map<String, Object>>) row.get(collections[i]);
			if (items == null) {
				items = new ArrayList<Map<String, Object>>();
				row.put(collections[i], items);
			}
			if (items.isEmpty()) {
				items.add(newItem(i).newRow());
			}
			for (Map<String, Object> item : items) {
				newItem(i).addEmptyRows(item);
			}
		}
	}

	/** Starts a new row with the keys set; each collection holds one empty row. */
	public boolean create() {
		Map<String, Object> keyValues = keyValues();
		if (keyValues != null && session.getServer().read(className, keyValues) != null) {
			session.addMessage(12, className + ": a row with the keys " + keyValues + " exists already");
			return false;
		}
		if (keyValues != null) {
			row = newRow();
			row.putAll(keyValues);
		}
		return keyValues != null;
	}

	private Map<String, Object> newRow() {
		Map<String, Object> newRow = new LinkedHashMap<String, Object>();
		for (int i = 0; i < collections.length; i++) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			items.add(newItem(i).newRow());
			newRow.put(collections[i], items);
		}
		return newRow;
	}

	private CompIntfcBase newItem(int collection) {
		try {
			return (CompIntfcBase) itemClasses[collection].getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the row that get or create brought, without the collection rows left empty. */
	public boolean save() {
		if (row == null) {
			session.addMessage(13, className + ": nothing to save, no get or create");
			return false;
		}
		Map<String, Object> keyValues = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			keyValues.put(keys[i], row.get(keys[i]));
		}
		Map<String, Object> saved = psft.pt8.joa.AppServer.copy(row);
		dropEmptyRows(saved);
		session.getServer().write(className, keyValues, saved);
		return true;
	}

	@SuppressWarnings("unchecked")
	private static boolean dropEmptyRows(Map<String, Object> row) {
		boolean empty = true;
		for (Object value : row.values()) {
			if (value instanceof List) {
				((List<Map<String, Object>>) value).removeIf(CompIntfcBase::dropEmptyRows);
			} else if (value != null && !value.toString().isEmpty()) {
				empty = false;
			}
		}
		return empty;
	}

	/** The instances whose rows hold the values set, each with its keys set. */
	public Collection find() {
		return new Collection(this, null, session.getServer().find(className, keys, values));
	}

	/** The component interface's properties: keys, other fields and collections. */
	public ICompIntfcPropertyInfoCollection getPropertyInfoCollection() {
		return new Properties(properties(false));
	}

	private List<Property> properties(boolean all) {
		List<Property> properties = new ArrayList<Property>();
		for (int i = 0; i < keys.length; i++) {
			properties.add(new Property(keys[i], "String", true, null));
		}
		for (int i = 0; i < fields.length; i++) {
			properties.add(new Property(fields[i], "String", false, null));
		}
		for (int i = 0; i < collections.length; i++) {
			CompIntfcBase item = newItem(i);
			properties.add(new Property(collections[i], item.className + "Collection", false, item));
		}
		boolean component = java.util.Arrays.asList(COMPONENTS).contains(className);
		if (all && component) {
			properties.add(new Property("interactiveMode", "Boolean", false, null));
			properties.add(new Property("getHistoryItems", "Boolean", false, null));
			properties.add(new Property("editHistoryItems", "Boolean", false, null));
		} else if (all) {
			properties.add(new Property("itemNum", "Number", false, null));
		}
		return properties;
	}

	/** The namespace of the component interface classes, their items and collections. */
	public static INamespace namespace() {
		final List<IClassInfo> classes = new ArrayList<IClassInfo>();
		for (int i = 0; i < COMPONENTS.length; i++) {
			addClasses(newComponent(COMPONENTS[i], null), classes);
		}
		classes.add(new ClassInfo("CompIntfcPropertyInfo", new ArrayList<Property>()));
		classes.add(new ClassInfo("CompIntfcPropertyInfoCollection", new ArrayList<Property>()));
		return new INamespace() {
			public long getCount() {
				return classes.size();
			}

			public IClassInfo item(long index) {
				return classes.get((int) index);
			}

			public IClassInfo itemByName(String name) {
				for (IClassInfo c : classes) {
					if (c.getName().equals(name)) {
						return c;
					}
				}
				return null;
			}
		};
	}

	private static void addClasses(CompIntfcBase component, List<IClassInfo> classes) {
		classes.add(new ClassInfo(component.className, component.properties(true)));
		for (int i = 0; i < component.collections.length; i++) {
			CompIntfcBase item = component.newItem(i);
			addClasses(item, classes);
			classes.add(new ClassInfo(item.className + "Collection", new ArrayList<Property>()));
		}
	}

	/** A collection of a row, or the instances that find found. */
	public static class Collection {

		private final CompIntfcBase owner;
		private final String name;
		private final List<Map<String, Object>> rows;

		Collection(CompIntfcBase owner, String name, List<Map<String, Object>> rows) {
			this.owner = owner;
			this.name = name;
			this.rows = rows;
		}

		public long getCount() {
			return rows.size();
		}

		/** The item at the index, or null. */
		public Object item(long index) {
			if (index < 0 || index >= rows.size()) {
				return null;
			}
			if (name == null) {
				CompIntfcBase found = newComponent(owner.className, owner.session);
				found.values.putAll(rows.get((int) index));
				return found;
			}
			CompIntfcBase item = owner.newItem(java.util.Arrays.asList(owner.collections).indexOf(name));
			item.row = rows.get((int) index);
			return item;
		}

		/** Inserts a new empty item after the one at the index (at the start for -1) and returns it. */
		public Object insertItem(long index) {
			int at = (int) Math.max(0, Math.min(index + 1, rows.size()));
			rows.add(at, owner.newItem(java.util.Arrays.asList(owner.collections).indexOf(name)).newRow());
			return item(at);
		}

		public boolean deleteItem(long index) {
			if (index < 0 || index >= rows.size()) {
				return false;
			}
			rows.remove((int) index);
			return true;
		}
	}

	/** A property, as the namespace and the property information describe it. */
	static class Property implements IPropertyInfo, ICompIntfcPropertyInfo {

		private final String name;
		private final String type;
		private final boolean key;
		private final CompIntfcBase item;

		Property(String name, String type, boolean key, CompIntfcBase item) {
			this.name = name;
			this.type = type;
			this.key = key;
			this.item = item;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public boolean getKey() {
			return key;
		}

		public boolean getIsCollection() {
			return item != null;
		}

		public ICompIntfcPropertyInfoCollection getPropertyInfoCollection() {
			return new Properties(item == null ? new ArrayList<Property>() : item.properties(false));
		}
	}

	public static class Properties implements ICompIntfcPropertyInfoCollection {

		private final List<Property> list;

		Properties(List<Property> list) {
			this.list = list;
		}

		public long getCount() {
			return list.size();
		}

		public ICompIntfcPropertyInfo item(long index) {
			return list.get((int) index);
		}
	}

	static class ClassInfo implements IClassInfo {

		private final String name;
		private final List<Property> properties;

		ClassInfo(String name, List<Property> properties) {
			this.name = name;
			this.properties = properties;
		}

		public String getName() {
			return name;
		}

		public int getPropertyCount() {
			return properties.size();
		}

		public IPropertyInfo getProperty(int index) {
			return properties.get(index);
		}

		public IPropertyInfo getPropertyByName(String name) {
			for (Property p : properties) {
				if (p.name.equals(name)) {
					return p;
				}
			}
			return null;
		}
	}
}

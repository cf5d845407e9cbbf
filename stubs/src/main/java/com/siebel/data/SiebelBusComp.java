// Stand-in for com.siebel.data.SiebelBusComp (Siebel Java data beans), written from the callers
// in 029_Siebel: a cursor on a business component of the in-memory Siebel (SiebelServer).
package com.siebel.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query: clearToQuery, setSearchSpec (a value, "value" in double quotes, optionally after =, &lt;&gt;,
 * &gt;, &lt;, &gt;=, &lt;= or LIKE; * is a wildcard), setSortSpec ("Field(ASCENDING), Field2(DESCENDING)"),
 * setViewMode and executeQuery; then firstRecord/nextRecord walk the result. Field values of the
 * current record are read and set with getFieldValue/setFieldValue, written with writeRecord (or
 * on moving to another record) and dropped with undoRecord; newRecord starts a record with a new
 * row Id. A multi-value group (getMVGBusComp) holds the child records linked to the parent's
 * current record; its association component (getAssocBusComp) holds all of them, and associate
 * links the current one to the parent. A pick list component (getPicklistBusComp) copies the
 * current record's value into the owning field with pick.
 */
public class SiebelBusComp {

	private final SiebelBusObject busObject;
	private final SiebelServer.Table table;
	/** For a multi-value group or its association component: the parent and the link. */
	private SiebelBusComp parent;
	private String[] link;
	private boolean association;
	/** For a pick list: the component and field the picked value goes to. */
	private SiebelBusComp pickTarget;
	private String[] pick;

	private final Map<String, String> searchSpecs = new LinkedHashMap<String, String>();
	private String sortSpec;
	private int viewMode = 3;
	private List<Map<String, String>> result = new ArrayList<Map<String, String>>();
	private int cursor = -1;
	private Map<String, String> work;
	private boolean dirty, isNew;

	SiebelBusComp(SiebelBusObject busObject, SiebelServer.Table table) {
		this.busObject = busObject;
		this.table = table;
	}

	public SiebelBusObject busObject() {
		return busObject;
	}

	/**
	 * Only checks that the field exists; every field of a record is always readable here, unlike
	 * Siebel, where a field must be activated before executeQuery for getFieldValue to return its
	 * value.
	 */
	public boolean activateField(String field) throws SiebelException {
		checkField(field);
		return true;
	}

	public void clearToQuery() throws SiebelException {
		commit();
		searchSpecs.clear();
		sortSpec = null;
	}

	public boolean setSearchSpec(String field, String spec) throws SiebelException {
		checkField(field);
		searchSpecs.put(field, spec);
		return true;
	}

	public boolean setSortSpec(String spec) {
		sortSpec = spec;
		return true;
	}

	/**
	 * The mode is stored but never filters the query's records, unlike Siebel, where the view mode
	 * limits which records a query returns by visibility.
	 */
	public boolean setViewMode(int mode) throws SiebelException {
		if (mode < 0 || mode > 9) {
			throw new SiebelException(3001, "Invalid view mode " + mode);
		}
		viewMode = mode;
		return true;
	}

	/**
	 * forwardOnly is ignored in this stub, unlike Siebel, where a forward-only query allows moving
	 * only forward through the result.
	 */
	public boolean executeQuery(boolean forwardOnly) throws SiebelException {
		commit();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (busObject.server) {
			for (Map<String, String> row : table.rows) {
				if (linked(row) && matches(row)) {
					rows.add(row);
				}
			}
		}
		if (sortSpec != null && sortSpec.trim().length() > 0) {
			final String[] specs = sortSpec.split(",");
			rows.sort((a, b) -> {
				for (String s : specs) {
					String f = s.trim();
					boolean desc = f.toUpperCase().endsWith("(DESCENDING)") || f.toUpperCase().endsWith("(DESC)");
					f = f.replaceFirst("\\s*\\(.*\\)$", "");
					int c = compare(value(a, f), value(b, f));
					if (c != 0) {
						return desc ? -c : c;
					}
				}
				return 0;
			});
		}
		result = rows;
		cursor = -1;
		work = null;
		return true;
	}

	public boolean firstRecord() throws SiebelException {
		commit();
		return move(0);
	}

	public boolean nextRecord() throws SiebelException {
		commit();
		return move(cursor + 1);
	}

	public String getFieldValue(String field) throws SiebelException {
		checkField(field);
		return value(current(), field);
	}

	public boolean setFieldValue(String field, String value) throws SiebelException {
		checkField(field);
		if (field.equals("Id") && !isNew && !current().get("Id").equals(value)) {
			throw new SiebelException(3002, "The field 'Id' of business component '" + table.name + "' is read-only");
		}
		current().put(field, value == null ? "" : value);
		dirty = true;
		return true;
	}

	public boolean newRecord(boolean copy) throws SiebelException {
		commit();
		work = new HashMap<String, String>();
		work.put("Id", busObject.server.newRowId());
		if (parent != null && !association) {
			work.put(link[2], parent.getFieldValue(link[1]));
		}
		isNew = true;
		dirty = true;
		result.add(cursor + 1, work);
		cursor++;
		return true;
	}

	public boolean writeRecord() throws SiebelException {
		current();
		synchronized (busObject.server) {
			if (isNew) {
				table.rows.add(new HashMap<String, String>(work));
				result.set(cursor, table.rows.get(table.rows.size() - 1));
			} else {
				result.get(cursor).putAll(work);
			}
		}
		isNew = false;
		dirty = false;
		work = new HashMap<String, String>(result.get(cursor));
		return true;
	}

	public boolean undoRecord() throws SiebelException {
		if (work == null) {
			return true;
		}
		if (isNew) {
			result.remove(cursor);
			cursor--;
			isNew = false;
			dirty = false;
			work = null;
			return true;
		}
		dirty = false;
		work = new HashMap<String, String>(result.get(cursor));
		return true;
	}

	public boolean deleteRecord() throws SiebelException {
		current();
		synchronized (busObject.server) {
			if (!isNew) {
				Map<String, String> row = result.get(cursor);
				table.rows.removeIf(r -> r == row);
			}
		}
		result.remove(cursor);
		isNew = false;
		dirty = false;
		work = null;
		if (cursor < result.size()) {
			move(cursor);
		}
		return true;
	}

	public SiebelBusComp getMVGBusComp(String field) throws SiebelException {
		String[] l = table.multiValueLinks.get(field);
		if (l == null) {
			throw new SiebelException(3003, "Field '" + field + "' of business component '" + table.name + "' is not a multi-value field");
		}
		current();
		SiebelBusComp mvg = new SiebelBusComp(busObject, busObject.server.table(l[0]));
		mvg.parent = this;
		mvg.link = l;
		return mvg;
	}

	public SiebelBusComp getAssocBusComp() throws SiebelException {
		if (parent == null) {
			throw new SiebelException(3004, "Business component '" + table.name + "' has no association");
		}
		SiebelBusComp assoc = new SiebelBusComp(busObject, table);
		assoc.parent = parent;
		assoc.link = link;
		assoc.association = true;
		return assoc;
	}

	public boolean associate(boolean newAfter) throws SiebelException {
		if (!association) {
			throw new SiebelException(3005, "Business component '" + table.name + "' is not an association component");
		}
		current().put(link[2], parent.getFieldValue(link[1]));
		dirty = true;
		return writeRecord();
	}

	public SiebelBusComp getPicklistBusComp(String field) throws SiebelException {
		String[] p = table.pickLists.get(field);
		if (p == null) {
			throw new SiebelException(3006, "Field '" + field + "' of business component '" + table.name + "' has no pick list");
		}
		SiebelBusComp list = new SiebelBusComp(busObject, busObject.server.table(p[0]));
		list.pickTarget = this;
		list.pick = new String[] { field, p[1] };
		return list;
	}

	public boolean pick() throws SiebelException {
		if (pickTarget == null) {
			throw new SiebelException(3007, "Business component '" + table.name + "' is not a pick list");
		}
		pickTarget.setFieldValue(pick[0], getFieldValue(pick[1]));
		return true;
	}

	/**
	 * An empty body in this stub, unlike Siebel, where release frees the business component.
	 */
	public void release() {
	}

	private boolean move(int index) {
		if (index < 0 || index >= result.size()) {
			work = null;
			return false;
		}
		cursor = index;
		work = new HashMap<String, String>(result.get(index));
		isNew = false;
		return true;
	}

	/** Moving off a changed record writes it, as Siebel does. */
	private void commit() throws SiebelException {
		if (work != null && dirty) {
			writeRecord();
		}
	}

	private Map<String, String> current() throws SiebelException {
		if (work == null) {
			throw new SiebelException(3008, "No current record in business component '" + table.name + "'");
		}
		return work;
	}

	private void checkField(String field) throws SiebelException {
		if (!table.hasField(field)) {
			throw new SiebelException(3009, "Field '" + field + "' does not exist in business component '" + table.name + "'");
		}
	}

	private boolean linked(Map<String, String> row) throws SiebelException {
		if (parent == null || association) {
			return true;
		}
		String key = parent.getFieldValue(link[1]);
		return key.length() > 0 && key.equals(value(row, link[2]));
	}

	private boolean matches(Map<String, String> row) {
		for (Map.Entry<String, String> e : searchSpecs.entrySet()) {
			if (!matches(value(row, e.getKey()), e.getValue() == null ? "" : e.getValue().trim())) {
				return false;
			}
		}
		return true;
	}

	static boolean matches(String value, String spec) {
		String op = "=";
		for (String o : new String[] { "<>", ">=", "<=", "=", ">", "<", "LIKE " }) {
			if (spec.toUpperCase().startsWith(o)) {
				op = o.trim();
				spec = spec.substring(o.length()).trim();
				break;
			}
		}
		if (spec.length() >= 2 && (spec.startsWith("\"") && spec.endsWith("\"") || spec.startsWith("'") && spec.endsWith("'"))) {
			spec = spec.substring(1, spec.length() - 1);
		}
		if (op.equals("LIKE") || op.equals("=") && spec.contains("*")) {
			return value.matches(java.util.regex.Pattern.quote(spec).replace("*", "\\E.*\\Q"));
		}
		int c = compare(value, spec);
		switch (op) {
		case "<>":
			return c != 0;
		case ">=":
			return c >= 0;
		case "<=":
			return c <= 0;
		case ">":
			return c > 0;
		case "<":
			return c < 0;
		default:
			return c == 0;
		}
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private static String value(Map<String, String> row, String field) {
		String v = row.get(field);
		return v == null ? "" : v;
	}
}

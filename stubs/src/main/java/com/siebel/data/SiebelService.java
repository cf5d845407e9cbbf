// Stand-in for com.siebel.data.SiebelService (Siebel Java data beans), written from the callers
// in 029_Siebel: the business services of the in-memory Siebel (SiebelServer).
package com.siebel.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one business service is the EAI Siebel Adapter, which reads and writes integration object
 * instances. Its methods take and give a SiebelMessage property set (property IntObjectName) with
 * one child ListOf&lt;IO&gt;, whose children are root component records: a property per field and,
 * per child component IC, a child ListOf&lt;IC&gt; holding its records. Insert creates the records;
 * Update changes those found by Id (children without a known Id are created); Upsert does either;
 * Delete removes the root records whose given fields all match, with their children; Query and
 * QueryByExample return the root records whose given fields all match; QueryById (input property
 * PrimaryRowId, optionally OutputIntObjectName) returns that root record, or none when an
 * integration object is named but doesn't hold it. Each method answers with the records it touched or found,
 * read back, in a SiebelMessage of the same shape.
 */
public class SiebelService {

	static final String EAI_ADAPTER = "EAI Siebel Adapter";

	private final SiebelServer server;
	private final String name;

	SiebelService(SiebelServer server, String name) throws SiebelException {
		if (!name.equals(EAI_ADAPTER)) {
			throw new SiebelException(4001, "Business service '" + name + "' is not defined");
		}
		this.server = server;
		this.name = name;
	}

	public boolean invokeMethod(String method, SiebelPropertySet in, SiebelPropertySet out) throws SiebelException {
		synchronized (server) {
			String io;
			List<Map<String, String>> roots = new ArrayList<Map<String, String>>();
			if (method.equals("QueryById")) {
				// The integration object is the one whose root component holds the row.
				io = in.getProperty("OutputIntObjectName");
				for (String name : server.intObjects.keySet()) {
					Map<String, String> row = find(root(name), in.getProperty("PrimaryRowId"));
					if (row != null && (io == null || io.equals(name))) {
						io = name;
						roots.add(row);
						break;
					}
				}
				if (io == null) {
					throw new SiebelException(4009, "No record with Id '" + in.getProperty("PrimaryRowId") + "'");
				}
				answer(out, io, roots);
				return true;
			}
			SiebelPropertySet message = in.getChild(0);
			if (message == null || message.getChild(0) == null) {
				throw new SiebelException(4002, "Method " + method + " of " + name + " needs a SiebelMessage input");
			}
			io = message.getProperty("IntObjectName");
			SiebelServer.IntComp root = root(io);
			SiebelPropertySet list = message.getChild(0);
			for (int i = 0; i < list.getChildCount(); i++) {
				SiebelPropertySet record = list.getChild(i);
				if (!record.getType().equals(root.name)) {
					throw new SiebelException(4003, "Integration component '" + record.getType() + "' is not the root of " + io);
				}
				switch (method) {
				case "Insert":
					roots.add(write(io, root, record, null, false));
					break;
				case "Update":
					roots.add(write(io, root, record, null, true));
					break;
				case "Upsert":
					roots.add(write(io, root, record, null, find(root, record.getProperty("Id")) != null));
					break;
				case "Delete":
				case "Query":
				case "QueryByExample":
					for (Map<String, String> row : new ArrayList<Map<String, String>>(server.table(root.comp).rows)) {
						if (example(row, record)) {
							roots.add(row);
						}
					}
					break;
				default:
					throw new SiebelException(4004, "Business service '" + name + "' has no method " + method);
				}
			}
			answer(out, io, roots);
			if (method.equals("Delete")) {
				for (Map<String, String> row : roots) {
					delete(io, root, row);
				}
			}
			return true;
		}
	}

	private SiebelServer.IntComp root(String io) throws SiebelException {
		Map<String, SiebelServer.IntComp> comps = server.intObjects.get(io);
		if (comps == null) {
			throw new SiebelException(4005, "Integration object '" + io + "' is not defined");
		}
		for (SiebelServer.IntComp ic : comps.values()) {
			if (ic.parent == null) {
				return ic;
			}
		}
		throw new SiebelException(4006, "Integration object '" + io + "' has no root component");
	}

	private Map<String, String> find(SiebelServer.IntComp ic, String id) throws SiebelException {
		if (id != null) {
			for (Map<String, String> row : server.table(ic.comp).rows) {
				if (row.get("Id").equals(id)) {
					return row;
				}
			}
		}
		return null;
	}

	private static boolean example(Map<String, String> row, SiebelPropertySet record) {
		for (Map.Entry<String, String> e : record.getProperties().entrySet()) {
			if (e.getValue() != null && e.getValue().length() > 0 && !SiebelBusComp.matches(row.get(e.getKey()) == null ? "" : row.get(e.getKey()), e.getValue())) {
				return false;
			}
		}
		return true;
	}

	/** Creates or updates one record of the component and, in turn, its child records. */
	private Map<String, String> write(String io, SiebelServer.IntComp ic, SiebelPropertySet record, Map<String, String> parentRow,
			boolean update) throws SiebelException {
		SiebelServer.Table table = server.table(ic.comp);
		Map<String, String> row;
		if (update) {
			row = find(ic, record.getProperty("Id"));
			if (row == null) {
				throw new SiebelException(4007, "No record of '" + ic.comp + "' with Id '" + record.getProperty("Id") + "'");
			}
		} else {
			row = new HashMap<String, String>();
			row.put("Id", server.newRowId());
		}
		for (Map.Entry<String, String> e : record.getProperties().entrySet()) {
			if (!table.hasField(e.getKey())) {
				throw new SiebelException(3009, "Field '" + e.getKey() + "' does not exist in business component '" + ic.comp + "'");
			}
			if (!e.getKey().equals("Id") && e.getValue() != null) {
				row.put(e.getKey(), e.getValue());
			}
		}
		if (parentRow != null) {
			row.put(ic.childField, parentRow.get(ic.parentField));
		}
		if (!update) {
			table.rows.add(row);
		}
		for (int i = 0; i < record.getChildCount(); i++) {
			SiebelPropertySet listOf = record.getChild(i);
			SiebelServer.IntComp child = server.intObjects.get(io).get(listOf.getType().replaceFirst("^ListOf", ""));
			if (child == null || !ic.name.equals(child.parent)) {
				throw new SiebelException(4008, "'" + listOf.getType() + "' is not a child of integration component '" + ic.name + "'");
			}
			for (int j = 0; j < listOf.getChildCount(); j++) {
				SiebelPropertySet c = listOf.getChild(j);
				write(io, child, c, row, find(child, c.getProperty("Id")) != null);
			}
		}
		return row;
	}

	private void delete(String io, SiebelServer.IntComp ic, Map<String, String> row) throws SiebelException {
		for (SiebelServer.IntComp child : server.intObjects.get(io).values()) {
			if (ic.name.equals(child.parent)) {
				for (Map<String, String> c : children(child, row)) {
					delete(io, child, c);
				}
			}
		}
		server.table(ic.comp).rows.removeIf(r -> r == row);
	}

	private List<Map<String, String>> children(SiebelServer.IntComp child, Map<String, String> parentRow) throws SiebelException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String key = parentRow.get(child.parentField);
		for (Map<String, String> c : server.table(child.comp).rows) {
			if (key != null && key.equals(c.get(child.childField))) {
				rows.add(c);
			}
		}
		return rows;
	}

	private void answer(SiebelPropertySet out, String io, List<Map<String, String>> roots) throws SiebelException {
		SiebelPropertySet message = new SiebelPropertySet();
		message.setType("SiebelMessage");
		message.setProperty("IntObjectFormat", "Siebel Hierarchical");
		message.setProperty("MessageType", "Integration Object");
		message.setProperty("IntObjectName", io);
		SiebelPropertySet list = new SiebelPropertySet();
		list.setType("ListOf" + io);
		SiebelServer.IntComp root = root(io);
		for (Map<String, String> row : roots) {
			list.addChild(record(io, root, row));
		}
		message.addChild(list);
		out.addChild(message);
	}

	private SiebelPropertySet record(String io, SiebelServer.IntComp ic, Map<String, String> row) throws SiebelException {
		SiebelPropertySet ps = new SiebelPropertySet();
		ps.setType(ic.name);
		for (String field : server.table(ic.comp).fields) {
			ps.setProperty(field, row.get(field) == null ? "" : row.get(field));
		}
		for (SiebelServer.IntComp child : server.intObjects.get(io).values()) {
			if (ic.name.equals(child.parent)) {
				SiebelPropertySet listOf = new SiebelPropertySet();
				listOf.setType("ListOf" + child.name);
				for (Map<String, String> c : children(child, row)) {
					listOf.addChild(record(io, child, c));
				}
				ps.addChild(listOf);
			}
		}
		return ps;
	}
}

// Stand-in for the repository function modules of a SAP system behind the JCo stand-in (no SAP
// system can be had here), written from the SAP ODA's callers: the BOR tree and method queries,
// the dictionary's field information and the IDoc type reads answer from the system's tables;
// RFC_GET_FUNCTION_INTERFACE answers from the function interfaces themselves, and RFC_READ_TABLE
// takes its field texts from the dictionary table DD03L.
package com.sap.mw.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function kinds (see SapSystem), in the data file's "Kind" line:
 * <pre>
 * select PARAM=NAME ...   an import PARAM filters the rows whose field NAME holds its value (when
 *                         not blank; tables without that field are not filtered); a table
 *                         PARAM gets the rows of table NAME; an export structure PARAM gets the
 *                         first row of NAME (exception NOT_FOUND when there is none). Fields are
 *                         copied by name.
 * interface               RFC_GET_FUNCTION_INTERFACE: a PARAMS row (PARAMCLASS I, E or T,
 *                         PARAMETER, TABNAME, FIELDNAME, EXID, POSITION, INTLENGTH) for each
 *                         parameter of the function FUNCNAME (exception FU_NOT_FOUND)
 * </pre>
 */
class RepositoryFunctions {

	/** Runs the function if its kind is one of these; false otherwise. */
	static boolean execute(SapSystem system, JCO.Function f, String[] kind) {
		if (kind.length > 0 && kind[0].equals("select")) {
			select(system, f, kind);
			return true;
		}
		if (kind.length > 0 && kind[0].equals("interface")) {
			functionInterface(system, f);
			return true;
		}
		return false;
	}

	private static void select(SapSystem system, JCO.Function f, String[] kind) {
		Map<String, String> filters = new HashMap<String, String>();
		JCO.ParameterList in = f.getImportParameterList();
		for (int i = 1; i < kind.length; i++) {
			String[] p = kind[i].split("=");
			if (in != null && in.getMetaData().indexOf(p[0]) >= 0 && in.getString(p[0]).trim().length() > 0) {
				filters.put(p[1].toUpperCase(), in.getString(p[0]).trim());
			}
		}
		for (int i = 1; i < kind.length; i++) {
			String[] p = kind[i].split("=");
			JCO.ParameterList tables = f.getTableParameterList(), out = f.getExportParameterList();
			if (tables != null && tables.getMetaData().indexOf(p[0]) >= 0) {
				JCO.Table table = tables.getTable(p[0]);
				table.deleteAllRows();
				for (Map<String, String> row : rows(system, p[1], filters)) {
					table.appendRow();
					copy(row, table);
				}
			} else if (out != null && out.getMetaData().indexOf(p[0]) >= 0) {
				List<Map<String, String>> rows = rows(system, p[1], filters);
				if (rows.isEmpty()) {
					throw new JCO.AbapException("NOT_FOUND", "No entry in " + p[1] + " for " + filters);
				}
				copy(rows.get(0), out.getStructure(p[0]));
			}
		}
	}

	/** The rows of the table that pass the filters, each by field name. */
	private static List<Map<String, String>> rows(SapSystem system, String table, Map<String, String> filters) {
		IMetaData fields = system.tableMetaData(table);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String[] values : system.getRows(table)) {
			Map<String, String> row = new HashMap<String, String>();
			for (int j = 0; j < fields.getFieldCount(); j++) {
				row.put(fields.getName(j), values[j].trim());
			}
			boolean match = true;
			for (Map.Entry<String, String> filter : filters.entrySet()) {
				String value = row.get(filter.getKey());
				match &= value == null || value.equalsIgnoreCase(filter.getValue());
			}
			if (match) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The field's text in the dictionary's field table DD03L, "" when it has none. */
	static String fieldText(SapSystem system, String table, String field) {
		try {
			for (Map<String, String> row : rows(system, "DD03L", new HashMap<String, String>())) {
				if (row.get("TABNAME").equalsIgnoreCase(table) && row.get("FIELDNAME").equalsIgnoreCase(field)) {
					return row.get("FIELDTEXT");
				}
			}
		} catch (IllegalArgumentException noTable) {
			// a system without a dictionary
		}
		return "";
	}

	private static void copy(Map<String, String> row, JCO.Record to) {
		for (int i = 0; i < to.getFieldCount(); i++) {
			String value = row.get(to.getMetaData().getName(i));
			if (value != null) {
				to.setValue(value, i);
			}
		}
	}

	private static void functionInterface(SapSystem system, JCO.Function f) {
		String name = f.getImportParameterList().getString("FUNCNAME").trim();
		IFunctionTemplate template = system.template(name);
		if (template == null) {
			throw new JCO.AbapException("FU_NOT_FOUND", "Function module " + name + " does not exist");
		}
		JCO.Table params = f.getTableParameterList().getTable("PARAMS");
		params.deleteAllRows();
		IMetaData[] lists = {template.getImportParameterList(), template.getExportParameterList(), template.getTableParameterList()};
		for (int l = 0; l < lists.length; l++) {
			for (int i = 0; lists[l] != null && i < lists[l].getFieldCount(); i++) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("PARAMCLASS", "IET".substring(l, l + 1));
				row.put("PARAMETER", lists[l].getName(i));
				row.put("TABNAME", lists[l].getTabName(i));
				row.put("FIELDNAME", "");
				row.put("EXID", lists[l].isTable(i) ? "h" : lists[l].isStructure(i) ? "u" : lists[l].getTypeAsString(i).substring(0, 1));
				row.put("POSITION", String.valueOf(i + 1));
				row.put("INTLENGTH", String.valueOf(lists[l].getLength(i)));
				params.appendRow();
				copy(row, params);
			}
		}
	}
}

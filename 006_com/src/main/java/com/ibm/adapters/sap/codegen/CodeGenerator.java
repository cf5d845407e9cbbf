package com.ibm.adapters.sap.codegen;

import java.util.Hashtable;

/**
 * A piece of generated code: a line (a leaf) or a tree of pieces, with the place markers whose
 * values it takes, and a prefix (e.g. tabs) that it puts before each of its lines.
 */
public interface CodeGenerator {

	String generateCode(Hashtable<String, String> placeMarkerTable, String codePrefix) throws CodeException;

	String[] getPlaceMarkers();

	void updatePlaceMarkers(Hashtable<String, String> placeMarkerTable) throws CodeException;

	void addBasePrefix(String basePrefix);
}

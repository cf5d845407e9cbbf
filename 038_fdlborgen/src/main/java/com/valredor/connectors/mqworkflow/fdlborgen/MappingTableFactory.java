/*
 * Builds a key-to-value Hashtable from comma-separated lines: createMappingTable reads each line,
 * takes its first two comma-delimited fields, cleans them with stripValue and stores the pair when
 * both are non-empty.
 */
package com.valredor.connectors.mqworkflow.fdlborgen;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Returns name mapping table for WorkFlow factory.
 *
 */
public class MappingTableFactory {

    /**
     * Default constructor
     */
    public MappingTableFactory() {
    }

    /**
     * Reads name mapping table from a stream source in a format:
     *   key1,value1
     *   key2,value2
     *   key3,value3
     *   ...
     */
    public Hashtable createMappingTable(Reader reader) {

        Hashtable mapTable = new Hashtable();

        // Any exception ends reading silently, and the entries gathered so far are still returned.
        try {
            BufferedReader bufReader = new BufferedReader(reader);

            String line = null;

            while ((line = bufReader.readLine()) != null) {
                trace("Reading a mapping definition \"" + line + "\".");

                String key = null;
                String value = null;

                // StringTokenizer skips empty fields, so ",a,b" gives key "a" and value "b";
                // fields after the second are ignored, and a repeated key overwrites the earlier
                // value.
                StringTokenizer scanner = new StringTokenizer(line, ",");

                if (scanner.hasMoreTokens()) {
                    key = stripValue(scanner.nextToken());
                }
                if (scanner.hasMoreTokens()) {
                    value = stripValue(scanner.nextToken());
                }

                if ((key != null) && (key.length() > 0)) {
                    if ((value != null) && (value.length() > 0)) {
                        mapTable.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return mapTable;
    }

    private String stripValue(String value) {
        String result = null;

        try {
            StringBuffer buffer = new StringBuffer(value.trim());
            // A whitespace-only field makes charAt(0) throw, and a lone '"' makes substring(1, 0)
            // throw; both fall to the catch and return the untrimmed input.
            if ((buffer.charAt(0) == '"') && (buffer.charAt(buffer.length() - 1) == '"')) {
                result = buffer.substring(1, buffer.length() - 1);
            } else {
                result = buffer.toString();
            }
        } catch (Exception e) {
            result = value;
        }
        return result;
    }

    public void trace(String msg) {
    }
}

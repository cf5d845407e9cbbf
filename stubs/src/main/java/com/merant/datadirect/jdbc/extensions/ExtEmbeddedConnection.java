// Stand-in for the DataDirect JDBC driver's connection extension (a proprietary driver that is
// not used here). No driver in use implements it, so the unlock paths never run.
package com.merant.datadirect.jdbc.extensions;

/** A driver connection that must be unlocked with the driver's key before use. */
public interface ExtEmbeddedConnection {

	boolean unlock(String key);
}

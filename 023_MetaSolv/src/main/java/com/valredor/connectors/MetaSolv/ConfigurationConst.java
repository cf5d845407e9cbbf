package com.valredor.connectors.MetaSolv;

/**
    ConfigurationConst provides a collection of constants used to identify Fields of interest used in the configuration file.

 *
 * Connector specific configuration properties.
 *
 */

public final class ConfigurationConst
{
	// Configuration Properties Description.
	// MetaSolvFramework Properties
	// -------------------------------------------
	protected static final String MSLV_USERNAME = "MSLVUsername";
	/**
	 * Each value is a property name in the connector configuration. Changing one stops the
	 * existing setting from being found.
	 */
	protected static final String MSLV_PASSWORD = "MSLVPassword";
	protected static final String MSLV_PSR_IOR = "MSLVPSRIORFile";
	protected static final String MSLV_DLR_IOR = "MSLVDLRIORFile";
	protected static final String MSLV_LSR_IOR = "MSLVLSRIORFile";
	// EventStore Properties
	// -------------------------------------------
	protected static final String MSDB_USERNAME = "EventDBUsername";
	/**
	 * Event store settings, read under these exact property names.
	 */
	protected static final String MSDB_PASSWORD = "EventDBPassword";
	protected static final String MSDB_BRAND = "EventDBBrand";
	protected static final String CW_DB_URL = "DatabaseURL";
	protected static final String MSDB_EVENT_TABLE = "EventTableName";
	protected static final String CW_ARCHIVE_TABLE = "ArchiveTableName";
	// Connector Control Properties
	// -------------------------------------------
	protected static final String ARCHIVE_PROCESSED = "ArchiveProcessed";
	protected static final String CONNECTOR_ID = "ConnectorID";
	protected static final String MAX_EVENTS = "MaxEvents";

	/**
	 * Read once from the JVM when the class loads, so it is the platform's line separator, such as
	 * "\n" or "\r\n".
	 */
	protected static final String NEWLINE = System.getProperty("line.separator");
	protected static final String PACKAGE_SEPARATOR = ".";
	protected static final String STACK_TRACE_GARBAGE = " <(";

}

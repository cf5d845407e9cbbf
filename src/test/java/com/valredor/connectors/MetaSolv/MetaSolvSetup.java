package com.valredor.connectors.MetaSolv;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.TestConfigs;

import MetaSolv.Server.SolutionServer;

import java.io.File;
import java.io.FileReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Properties;

/**
 * The solution server stand-in and the in-memory event database of the MetaSolv tests, started once
 * for the test JVM, since the connector keeps its module connections and its ORB for the JVM's life.
 */
final class MetaSolvSetup {

	static final String DB = "jdbc:h2:mem:metasolv;MODE=Oracle;DB_CLOSE_DELAY=-1";
	static SolutionServer server;
	static Connection db;
	private static File dir;
	private static String connectorPort;

	private MetaSolvSetup() {
	}

	static synchronized void start() throws Exception {
		if (server == null) {
			System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
			dir = Files.createTempDirectory("metasolv").toFile();
			Properties settings = new Properties();
			FileReader in = new FileReader("config/MetaSolv/server.properties");
			settings.load(in);
			in.close();
			for (String file : new String[] {"PSRIorFile", "LSRIorFile", "EUBIorFile", "LSRGatewayIorFile", "BillingGatewayIorFile"}) {
				settings.setProperty(file, ior(new File(settings.getProperty(file)).getName()));
			}
			settings.setProperty("com.sun.corba.ee.ORBServerPort", freePort());
			connectorPort = freePort();
			server = new SolutionServer(settings);
			db = DriverManager.getConnection(DB, "cwuser", "secret1");
			db.createStatement().execute("RUNSCRIPT FROM 'config/MetaSolv/schema.sql'");
		}
		db.createStatement().execute("DELETE FROM xworlds_events; DELETE FROM xworlds_archive_events");
	}

	private static String freePort() throws Exception {
		ServerSocket free = new ServerSocket(0);
		free.close();
		return String.valueOf(free.getLocalPort());
	}

	/** An IOR file of this run, e.g. psr.ior. */
	static String ior(String name) {
		return new File(dir, name).getPath();
	}

	/** The connector on this server and database, with the given properties changed. */
	static AppEndConfig connector(String... keyValues) throws Exception {
		String[] all = Arrays.copyOf(new String[] {"DatabaseURL", DB, "Module-PSR-IOR", ior("psr.ior"),
				"ORB.com.sun.corba.ee.ORBServerPort", connectorPort}, 6 + keyValues.length);
		System.arraycopy(keyValues, 0, all, 6, keyValues.length);
		return new AppEndConfig(TestConfigs.copy("config/MetaSolv/MetaSolvConnector.cfg", all));
	}

	/** The rows of a query, each as its values joined with '|', rows separated by ';'. */
	static String rows(String sql) throws Exception {
		StringBuilder s = new StringBuilder();
		ResultSet rs = db.createStatement().executeQuery(sql);
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				s.append(i == 1 ? "" : "|").append(rs.getString(i));
			}
			s.append(';');
		}
		return s.toString();
	}
}

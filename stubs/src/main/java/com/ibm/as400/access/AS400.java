// Stand-in for com.ibm.as400.access.AS400 (AS/400 Java toolbox), written from the callers in 012_AS400.
package com.ibm.as400.access;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * An in-process AS/400 system; no network is used and the system name is never resolved as a host.
 * System NAME is described by the properties file NAME.properties in the folder named by the Java
 * system property as400.systems (the working folder when unset). Its keys:
 * <pre>
 * user.USERID = password                    users allowed to sign on (exact, case-sensitive)
 * program.PATH = KIND FILE KEYLENGTH        programs ProgramCall can run (see ProgramCall)
 * </pre>
 * connectService signs on: no such file throws IOException, an unreadable one
 * ServerStartupException, an unknown user or wrong password AS400SecurityException.
 */
public class AS400 {

	public static final int COMMAND = 2;

	private String systemName;
	private String userId;
	private String password;
	private File settingsFile;
	private Properties settings;

	public AS400(String systemName, String userId, String password) {
		this.systemName = systemName;
		this.userId = userId;
		this.password = password;
	}

	public String getSystemName() {
		return systemName;
	}

	/** Loads the system's settings and checks the sign-on; does nothing when already connected. */
	public void connectService(int service) throws AS400SecurityException, ServerStartupException, IOException {
		if (settings != null)
			return;
		if (systemName == null || systemName.length() == 0)
			throw new IOException("No AS/400 system name given");
		File file = new File(System.getProperty("as400.systems", "."), systemName + ".properties");
		if (!file.isFile())
			throw new IOException("AS/400 system " + systemName + " not found: no file " + file.getAbsolutePath());
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException | IllegalArgumentException e) {
			throw new ServerStartupException("AS/400 system " + systemName + " did not start: " + e.getMessage());
		}
		String known = userId == null ? null : props.getProperty("user." + userId);
		if (known == null)
			throw new AS400SecurityException("User ID " + userId + " is not known on system " + systemName);
		if (!known.equals(password))
			throw new AS400SecurityException("Password is not correct for user ID " + userId + " on system " + systemName);
		settingsFile = file.getCanonicalFile();
		settings = props;
	}

	public void disconnectAllServices() {
		settings = null;
	}

	/** The settings of a connected system, for ProgramCall. */
	Properties getSettings() {
		return settings;
	}

	/** Identifies the system's record store: one per settings file in this JVM. */
	File getSettingsFile() {
		return settingsFile;
	}
}

// Stand-in for the workflow API's execution service: a logon to the workflow system and the
// lookup of its process instances. The system's table is a properties file (-Dworkflow.instances):
// "user.ID = password" for each user, and for each process instance OID the keys
// "instance.OID.name", ".template", ".state" (a ProcessInstanceState name), ".description",
// ".parentName", ".icon", ".category", ".stateChanged", ".modified" (milliseconds). It is read
// into memory on each lookup and written back when an instance changes, so the workflow engine
// peer and later runs share it.
package com.ibm.workflow.api;

import com.ibm.workflow.api.ServicePackage.AbsenceIndicator;
import com.ibm.workflow.api.ServicePackage.SessionMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class ExecutionService implements Service {

	/** Return code for a process instance that is not in the table. */
	public static final int NOT_FOUND = 805;

	/** Return code for a user or password that the table does not hold. */
	public static final int NOT_AUTHORIZED = 1;

	final File table;

	private String user;

	ExecutionService(File table) {
		this.table = table;
	}

	public void logon2(String userID, String password, SessionMode mode, AbsenceIndicator absence) throws FmcException {
		String known = load().getProperty("user." + userID);
		if (known == null || !known.equals(password))
			throw new FmcException(NOT_AUTHORIZED, "logon2", new String[] {userID}, "User " + userID + " is not authorized.");
		user = userID;
	}

	public void logoff() throws FmcException {
		checkLogon("logoff");
		user = null;
	}

	public String userID() {
		return user;
	}

	public ProcessInstance persistentProcessInstance(String oid) throws FmcException {
		checkLogon("persistentProcessInstance");
		Properties instances = load();
		if (instances.getProperty("instance." + oid + ".name") == null)
			throw new FmcException(NOT_FOUND, "persistentProcessInstance", new String[] {oid},
				"Process instance " + oid + " does not exist.");
		return new ProcessInstance(this, oid, instances);
	}

	private void checkLogon(String origin) throws FmcException {
		if (user == null)
			throw new FmcException(NOT_AUTHORIZED, origin, null, "Not logged on.");
	}

	Properties load() throws FmcException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(table)) {
			p.load(in);
		} catch (IOException e) {
			throw new FmcException(-1, "load", new String[] {table.getPath()}, e.toString());
		}
		return p;
	}

	/**
	 * Sets one key of the instance, under a lock that this process and the others that share the
	 * table take in turn; the table is written beside itself, then moved over it, so that no reader
	 * sees it half written.
	 */
	void store(String oid, String key, String value) throws FmcException {
		synchronized (ExecutionService.class) {
			File written = new File(table.getPath() + ".new");
			try (FileChannel lock = FileChannel.open(new File(table.getPath() + ".lock").toPath(), StandardOpenOption.CREATE,
					StandardOpenOption.WRITE); FileLock held = lock.lock()) {
				Properties p = load();
				p.setProperty("instance." + oid + "." + key, value);
				p.setProperty("instance." + oid + ".modified", String.valueOf(System.currentTimeMillis()));
				try (OutputStream out = new FileOutputStream(written)) {
					p.store(out, null);
				}
				Files.move(written.toPath(), table.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				throw new FmcException(-1, "store", new String[] {table.getPath()}, e.toString());
			}
		}
	}

}

// Stand-in for com.ibm.as400.access.ServerStartupException (AS/400 Java toolbox): the system's
// service could not be started (here: its settings file could not be read).
package com.ibm.as400.access;

public class ServerStartupException extends Exception {

	ServerStartupException(String message) {
		super(message);
	}
}

// Stand-in for com.siebel.data.SiebelDataBean (Siebel Java data beans), written from the callers
// in 029_Siebel: a session on the in-memory Siebel enterprise (SiebelServer).
package com.siebel.data;

import java.util.HashMap;
import java.util.Map;

/**
 * login checks the user and password of the enterprise that the connect string names; every other
 * call needs a session. detach hands the session to a session id that attach takes back.
 */
public class SiebelDataBean {

	private static final Map<String, SiebelServer> DETACHED = new HashMap<String, SiebelServer>();
	private static int sessions;

	private SiebelServer server;

	public boolean login(String connectString, String user, String password) throws SiebelException {
		return login(connectString, user, password, "enu");
	}

	public boolean login(String connectString, String user, String password, String language) throws SiebelException {
		SiebelServer s = SiebelServer.connect(connectString);
		if (user == null || password == null || !password.equals(s.users.get(user))) {
			throw new SiebelException(1004, "Login failed: the user name or password is not valid");
		}
		server = s;
		return true;
	}

	public boolean logoff() throws SiebelException {
		session();
		server = null;
		return true;
	}

	public String detach() throws SiebelException {
		synchronized (DETACHED) {
			String id = "session-" + (++sessions);
			DETACHED.put(id, session());
			server = null;
			return id;
		}
	}

	public boolean attach(String sessionId) throws SiebelException {
		synchronized (DETACHED) {
			SiebelServer s = DETACHED.remove(sessionId);
			if (s == null) {
				throw new SiebelException(1005, "No detached session " + sessionId);
			}
			server = s;
			return true;
		}
	}

	public SiebelBusObject getBusObject(String name) throws SiebelException {
		SiebelServer s = session();
		if (!s.busObjects.containsKey(name)) {
			throw new SiebelException(2002, "Business object '" + name + "' is not defined");
		}
		return new SiebelBusObject(s, name, s.busObjects.get(name));
	}

	public SiebelService getService(String name) throws SiebelException {
		return new SiebelService(session(), name);
	}

	private SiebelServer session() throws SiebelException {
		if (server == null) {
			throw new SiebelException(1006, "Not logged in");
		}
		return server;
	}
}

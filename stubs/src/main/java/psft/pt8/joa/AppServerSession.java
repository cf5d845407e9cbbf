// Stand-in for the PeopleSoft Java object adapter's session: a connection to the in-memory
// application server (AppServer) with its message collection and regional settings.
package psft.pt8.joa;

import PeopleSoft.Generated.CompIntfc.CompIntfcBase;

import java.util.ArrayList;
import java.util.List;

public class AppServerSession implements ISession {

	private AppServer server;
	private String languageCd;
	private final List<IPSMessage> messages = new ArrayList<IPSMessage>();

	public boolean connect(long version, String serverName, String user, String password, byte[] extAuth) {
		int colon = serverName.lastIndexOf(':');
		try {
			AppServer found = AppServer.of(serverName.substring(0, Math.max(colon, 0)));
			if (found == null) {
				addMessage(1, "No application server on " + serverName);
			} else if (!found.logon(serverName.substring(colon + 1), user, password)) {
				addMessage(2, "Invalid user ID or password for " + serverName);
			} else {
				server = found;
			}
		} catch (Exception e) {
			addMessage(1, "Application server " + serverName + " did not start: " + e);
		}
		return server != null;
	}

	public Object getComponent(String name) throws JOAException {
		if (server == null) {
			throw new JOAException("The session is not connected");
		}
		Object component = CompIntfcBase.newComponent(name, this);
		if (component == null) {
			addMessage(3, "No component interface " + name);
		}
		return component;
	}

	public INamespace getNamespace(String name) {
		return name.equals("CompIntfc") ? CompIntfcBase.namespace() : null;
	}

	public IPSMessageCollection getPSMessages() {
		return new IPSMessageCollection() {
			public long getCount() {
				return messages.size();
			}

			public IPSMessage item(long index) {
				return messages.get((int) index);
			}

			public boolean deleteAll() {
				messages.clear();
				return true;
			}
		};
	}

	public IRegionalSettings getRegionalSettings() {
		return new IRegionalSettings() {
			public void setLanguageCd(String code) {
				languageCd = code;
			}
		};
	}

	public boolean disconnect() {
		if (server != null) {
			server.logoff();
			server = null;
		}
		return true;
	}

	/** The server this session is connected to. */
	public AppServer getServer() {
		return server;
	}

	/** Adds an error message (message set 1) to the session's messages. */
	public void addMessage(final long number, final String text) {
		messages.add(new IPSMessage() {
			// Every message from this stub reports message set 1, whatever its number or text,
			// whereas PeopleSoft messages carry the set of the catalog entry that raised them.
			public long getMessageSetNumber() {
				return 1;
			}

			public long getMessageNumber() {
				return number;
			}

			public long getType() {
				return 1;
			}

			public String getText() {
				return text;
			}
		});
	}
}

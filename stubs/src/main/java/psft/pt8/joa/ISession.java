// Stand-in for the PeopleSoft Java object adapter's session.
package psft.pt8.joa;

public interface ISession {

	/** Connects to the application server "host:port" as the user; false when refused. */
	boolean connect(long version, String server, String user, String password, byte[] extAuth);

	/** A new instance of the named component interface, or null (with a message) when there is none. */
	Object getComponent(String name) throws JOAException;

	INamespace getNamespace(String name);

	IPSMessageCollection getPSMessages();

	IRegionalSettings getRegionalSettings();

	boolean disconnect();
}

// Stand-in for the broker host's connector agent interface.
package AppSide_Connector;

/** What the host calls on an agent. */
public interface ConnectorInterface {

	int init();

	int pollForEvents();

	int terminate();

	String getVersion();

	BOHandlerBase getBOHandlerForBO(String boName);
}

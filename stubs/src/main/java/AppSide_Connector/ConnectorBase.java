// Stand-in for the broker host's connector agent base class (old-style connector API).
package AppSide_Connector;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

/**
 * The agent base: the host creates the agent by class name, calls init, hands requests to the
 * handler that getBOHandlerForBO returns, calls pollForEvents, and terminate. Events go to the
 * broker through gotApplEvent; synchronous requests to a collaboration through consumeSync or
 * executeCollaboration.
 */
public abstract class ConnectorBase implements ConnectorInterface {

	/** The connector that started this agent: events reach it from whatever thread delivers them. */
	AppEndConfig connector;

	private AppEndConfig connector() {
		return connector != null ? connector : AppEndConfig.current();
	}

	public abstract int init();

	public int pollForEvents() {
		return 0;
	}

	public int terminate() {
		return 0;
	}

	public String getVersion() {
		return "";
	}

	public abstract BOHandlerBase getBOHandlerForBO(String boName);

	/** False when the configuration turns polling off (PollFrequency = no). */
	public boolean isAgentCapableOfPolling() {
		return !"no".equalsIgnoreCase(AppEndConfig.current().getProperty("PollFrequency"));
	}

	public boolean isSubscribed(String boName, String verb) {
		return connector().isSubscribed(boName, verb);
	}

	/** Delivers an event to the broker; 0 once delivered. */
	public int gotApplEvent(BusinessObjectInterface bo) {
		return connector().deliver(bo);
	}

	/** Runs the named collaboration on the object and waits: status 0 or more on success. */
	public void consumeSync(String collaboration, BusinessObjectInterface bo, ReturnStatusDescriptor status) {
		AppEndConfig.current().executeCollaboration(collaboration, bo, status);
	}

	public void executeCollaboration(String collaboration, BusinessObjectInterface bo, ReturnStatusDescriptor status) {
		consumeSync(collaboration, bo, status);
	}

	/** The agent of the connector that runs on this thread. */
	public static ConnectorBase current() {
		return AppEndConfig.current().getAgent();
	}
}

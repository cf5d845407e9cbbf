// Stand-in for the broker host's connector API agent base class. It extends the old-style
// ConnectorBase, since several agents extend this class but call the old members.
package com.valredor.cwconnectorapi;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.cwconnectorapi.exceptions.CWException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * init runs agentInit; the host's requests reach the handler from getConnectorBOHandlerForBO;
 * the default poll reads the event store that the factory class named by the connector property
 * EventStoreFactory creates.
 */
public abstract class CWConnectorAgent extends ConnectorBase {

	public void agentInit() throws CWException {
	}

	public int init() {
		try {
			agentInit();
			return 0;
		} catch (CWException e) {
			JavaConnectorUtil.logMsg("Agent initialization failed: " + e.getMessage(), JavaConnectorUtil.XRD_ERROR);
			return -1;
		}
	}

	public CWConnectorBOHandler getConnectorBOHandlerForBO(String boName) {
		return null;
	}

	/** The old-style handler: runs the new-style handler and reports its exceptions as status. */
	public BOHandlerBase getBOHandlerForBO(String boName) {
		final CWConnectorBOHandler handler = getConnectorBOHandlerForBO(boName);
		if (handler == null) {
			return null;
		}
		return new BOHandlerBase() {
			public int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor status) {
				try {
					return handler.doVerbFor(new CWConnectorBusObj(bo));
				} catch (CWException e) {
					status.setErrorString(e.getMessage());
					return e.getExceptionObject().getStatus();
				}
			}
		};
	}

	/**
	 * The host's RetrieveByContent that may find several objects (at most maxObjects, 0: no limit):
	 * the objects the handler finds go into results.
	 */
	public int retrieveAll(BusinessObjectInterface bo, int maxObjects, ReturnStatusDescriptor status, List<BusinessObjectInterface> results) {
		ArrayList found = new ArrayList();
		try {
			return getConnectorBOHandlerForBO(bo.getName()).doVerbFor(maxObjects, new CWConnectorBusObj(bo), found);
		} catch (CWException e) {
			status.setErrorString(e.getMessage());
			return e.getExceptionObject().getStatus();
		} finally {
			for (Object o : found) {
				results.add(((CWConnectorBusObj) o).getBusinessObject());
			}
		}
	}

	public int gotApplEvent(CWConnectorBusObj bo) {
		return gotApplEvent(bo.getBusinessObject());
	}

	/**
	 * Takes the pending events of the event store: each one subscribed is marked in progress,
	 * built, delivered, marked sent, archived (unless ArchiveProcessed is false) and deleted;
	 * others get the status no subscription, failures error. An event whose object the store
	 * can't build keeps the status the store gave it.
	 */
	public int pollForEvents() {
		String factory = JavaConnectorUtil.getConfigProp("EventStoreFactory");
		if (factory == null) {
			return 0;
		}
		CWConnectorEventStore store;
		try {
			store = (CWConnectorEventStore) ((CWConnectorEventStoreFactory) Class.forName(factory)
					.getDeclaredConstructor().newInstance()).getEventStore();
		} catch (ReflectiveOperationException e) {
			JavaConnectorUtil.logMsg("Cannot create the event store factory " + factory + ": " + e, JavaConnectorUtil.XRD_ERROR);
			return -1;
		}
		if (store == null) {
			return -1;
		}
		try {
			store.fetchEvents();
			Vector events = store.getEventsToProcess();
			for (int i = 0; i < events.size(); i++) {
				CWConnectorEvent event = (CWConnectorEvent) events.get(i);
				String id = event.getEventID();
				try {
					if (!isSubscribed(event.getBusObjName(), event.getVerb())) {
						store.setEventStoreStatus(id, CWConnectorEventStore.NO_SUBSCRIPTION);
						continue;
					}
					store.setEventStoreStatus(id, CWConnectorEventStore.IN_PROGRESS);
					CWConnectorBusObj bo = store.getBO(event);
					if (bo == null) {
						if (store.isTerminate()) {
							return -2;
						}
						continue;
					}
					bo.setVerb(event.getVerb());
					if (gotApplEvent(bo) == 0) {
						store.setEventStoreStatus(id, CWConnectorEventStore.SENT);
						if (!"false".equalsIgnoreCase(JavaConnectorUtil.getConfigProp("ArchiveProcessed"))) {
							store.archiveEvent(id);
						}
						store.deleteEvent(id);
					} else {
						store.setEventStoreStatus(id, CWConnectorEventStore.ERROR);
					}
				} catch (CWException e) {
					JavaConnectorUtil.logMsg("Event " + id + " failed: " + e.getMessage(), JavaConnectorUtil.XRD_ERROR);
					store.setEventStoreStatus(id, CWConnectorEventStore.ERROR);
				}
			}
			return 0;
		} catch (CWException e) {
			JavaConnectorUtil.logMsg("Polling failed: " + e.getMessage(), JavaConnectorUtil.XRD_ERROR);
			return -1;
		} finally {
			store.cleanupResources();
		}
	}
}

// Stand-in for a component interface class that PeopleSoft generates: CWEVENT_CI, the connector's
// event table.
package PeopleSoft.Generated.CompIntfc;

/**
 * Values stay in local maps until save, whereas PeopleSoft's generated classes read and set them
 * through the application server.
 */
public class CwEventCi extends CompIntfcBase {

	public CwEventCi() {
		super("CWEVENT_CI", new String[] {"CwEventId"}, new String[] {"CwObject", "CwVerb", "CwObjKeys", "CwStatus", "Cwconnid"},
				new String[0], new Class<?>[0]);
	}

	public String getCwEventId() {
		return (String) value("CwEventId");
	}

	public void setCwEventId(String id) {
		value("CwEventId", id);
	}

	public String getCwObject() {
		return (String) value("CwObject");
	}

	public String getCwVerb() {
		return (String) value("CwVerb");
	}

	public String getCwObjKeys() {
		return (String) value("CwObjKeys");
	}

	public void setCwStatus(String status) {
		value("CwStatus", status);
	}

	public void setCwconnid(String connectorId) {
		value("Cwconnid", connectorId);
	}
}

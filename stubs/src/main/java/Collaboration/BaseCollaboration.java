// Stand-in for the broker host's collaboration runtime: the base of generated collaboration
// classes, and their start from a collaboration configuration (see AppEndConfig).
package Collaboration;

import AppSide_Connector.AppEndConfig;

import CxCommon.BaseRunTimes.RunTimeEntity;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import Server.RelationshipServices.Relationship;

public class BaseCollaboration extends RunTimeEntity<ContinuationContext> {

	public BusObj executeScenario(String scenarioName, BusObj inBus) throws CollaborationException {
		throw new CollaborationException("ScenarioException", "No scenario " + scenarioName + " in " + getClass().getName());
	}

	public void raiseException(String type, String msg) throws CollaborationException {
		throw new CollaborationException(type, msg);
	}

	/**
	 * Runs the scenario Main of the class that the configuration's CollaborationClass names, with
	 * the configuration's properties and its RelationshipDatabase (a JDBC URL), on the object,
	 * which takes the result. Returns 0, or -1 with the error text in the status.
	 */
	public static int execute(AppEndConfig config, BusinessObjectInterface bo, ReturnStatusDescriptor status) {
		try {
			Relationship.setDatabase(config.getProperty("RelationshipDatabase"));
			BaseCollaboration collaboration = (BaseCollaboration) Class.forName(config.getProperty("CollaborationClass"))
					.getDeclaredConstructor().newInstance();
			collaboration.setConfigProperties(config.getProperties());
			BusObj in = new BusObj(bo);
			BusObj out = collaboration.executeScenario("Main", in);
			if (out != null && out != in) {
				in.copy(out);
			}
			return 0;
		} catch (Exception e) {
			status.setErrorString(e.getCause() != null ? e.getCause().toString() : e.toString());
			return -1;
		}
	}
}

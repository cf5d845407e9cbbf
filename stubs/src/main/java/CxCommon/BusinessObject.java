// Stand-in for the broker host's business object class.
package CxCommon;

import AppSide_Connector.ConnectorBase;

import CxCommon.Exceptions.BusObjSpecNameNotFoundException;

/** A business object instance of the named definition, every attribute ignored, no verb. */
public class BusinessObject extends CxObjectBase implements BusinessObjectInterface {

	public BusinessObject(String specName) throws BusObjSpecNameNotFoundException {
		super(specName);
	}

	public int doVerbFor(ReturnStatusDescriptor status) {
		return ConnectorBase.current().getBOHandlerForBO(getName()).doVerbFor(this, status);
	}
}

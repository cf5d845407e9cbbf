// Stand-in for the broker host's business object handler base class (old-style connector API).
package AppSide_Connector;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

/** Runs a request: doVerbFor returns the status (1 success, -1 failure) and fills the status text. */
public abstract class BOHandlerBase {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor status);
}

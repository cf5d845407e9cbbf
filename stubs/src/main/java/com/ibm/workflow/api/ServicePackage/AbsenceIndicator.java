// Stand-in for the workflow API's absence setting at logon.
package com.ibm.workflow.api.ServicePackage;

public enum AbsenceIndicator {
	LEAVE
}

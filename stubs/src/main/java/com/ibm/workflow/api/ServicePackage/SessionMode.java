// Stand-in for the workflow API's logon session mode.
package com.ibm.workflow.api.ServicePackage;

public enum SessionMode {
	DEFAULT
}

// Stand-in for the workflow API's service: the user that is logged on.
package com.ibm.workflow.api;

public interface Service {

	String userID();
}

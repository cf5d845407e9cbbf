// Stand-in for the broker host's connector API request status.
package com.valredor.cwconnectorapi;

import CxCommon.ReturnStatusDescriptor;

public class CWConnectorReturnStatusDescriptor extends ReturnStatusDescriptor {
}

// Stand-in for the XML connector's request processor: runs an XML request for a user session and
// fills the response and error documents; false when the request can't be read.
package com.baan.ow.xmlconnector;

import com.baan.b3.boi1.IUserSession;

public interface IRequestProcessor {

	boolean execute(IUserSession session, String request, StringBuffer response, StringBuffer error);

	void close();
}

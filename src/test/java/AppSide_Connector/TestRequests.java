package AppSide_Connector;

import static org.junit.Assert.assertEquals;

import CxCommon.BusinessObject;
import CxCommon.ReturnStatusDescriptor;

import java.io.BufferedReader;
import java.io.StringReader;

/** Requests for tests: a business object read from its instance text, run through a started connector. */
public class TestRequests {

	/** Runs the object that the text describes; asserts its status (error text as the message) and returns it. */
	public static BusinessObject request(AppEndConfig connector, String text, int expected) throws Exception {
		BusinessObject bo = BusinessObject.read(new BufferedReader(new StringReader(text)));
		ReturnStatusDescriptor status = new ReturnStatusDescriptor();
		assertEquals(status.getErrorString(), expected, connector.request(bo, status));
		return bo;
	}
}

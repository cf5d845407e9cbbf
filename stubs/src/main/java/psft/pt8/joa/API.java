// Stand-in for the PeopleSoft Java object adapter's entry point: it hands out sessions to the
// in-memory application server (AppServer).
package psft.pt8.joa;

public class API {

	public static ISession createSession() {
		return new AppServerSession();
	}
}

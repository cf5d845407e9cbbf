// Stand-in for the PeopleSoft Java object adapter's exception.
package psft.pt8.joa;

public class JOAException extends Exception {

	public JOAException(String message) {
		super(message);
	}
}

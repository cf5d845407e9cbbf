// Stand-in for the PeopleSoft Java object adapter's message of a session.
package psft.pt8.joa;

public interface IPSMessage {

	long getMessageSetNumber();

	long getMessageNumber();

	long getType();

	String getText();
}

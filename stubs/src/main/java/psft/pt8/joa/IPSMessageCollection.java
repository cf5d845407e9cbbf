// Stand-in for the PeopleSoft Java object adapter's message collection of a session.
package psft.pt8.joa;

public interface IPSMessageCollection {

	long getCount();

	IPSMessage item(long index);

	boolean deleteAll();
}

// Stand-in for the PeopleSoft Java object adapter's class information of a namespace.
package psft.pt8.joa;

public interface IClassInfo {

	String getName();

	int getPropertyCount();

	IPropertyInfo getProperty(int index);

	/** The property of that name, or null. */
	IPropertyInfo getPropertyByName(String name);
}

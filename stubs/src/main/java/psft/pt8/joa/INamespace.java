// Stand-in for the PeopleSoft Java object adapter's namespace: the classes of the component
// interfaces, their collections and items.
package psft.pt8.joa;

public interface INamespace {

	long getCount();

	IClassInfo item(long index);

	IClassInfo itemByName(String name);
}

// Stand-in for the PeopleSoft Java object adapter's property information of a class.
package psft.pt8.joa;

public interface IPropertyInfo {

	String getName();

	/** "String", "Number", "Boolean", or the class name of a collection. */
	String getType();
}

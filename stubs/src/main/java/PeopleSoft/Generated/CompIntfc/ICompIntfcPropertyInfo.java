// Stand-in for a generated component interface class of PeopleSoft: the information on one
// property of a component interface.
package PeopleSoft.Generated.CompIntfc;

public interface ICompIntfcPropertyInfo {

	String getName();

	boolean getKey();

	boolean getIsCollection();

	/** The properties of a collection's items. */
	ICompIntfcPropertyInfoCollection getPropertyInfoCollection();
}

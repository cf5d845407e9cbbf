// Stand-in for a generated component interface class of PeopleSoft: the property information of
// a component interface or of a collection's items.
package PeopleSoft.Generated.CompIntfc;

public interface ICompIntfcPropertyInfoCollection {

	long getCount();

	ICompIntfcPropertyInfo item(long index);
}

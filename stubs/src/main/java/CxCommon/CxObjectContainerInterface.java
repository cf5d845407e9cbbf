// Stand-in for the broker host's container of child business objects (cardinality n).
package CxCommon;

import CxCommon.Exceptions.CxObjectInvalidAttrException;

public interface CxObjectContainerInterface {

	int getObjectCount();

	BusinessObjectInterface getBusinessObject(int index);

	/** Adds an object; all objects of a container share one definition. */
	void insertBusinessObject(BusinessObjectInterface bo) throws CxObjectInvalidAttrException;

	void removeAllObjects();
}

// Stand-in for the broker host's container of child business objects (cardinality n).
package CxCommon;

import CxCommon.Exceptions.CxObjectInvalidAttrException;

import java.util.Vector;

public class CxObjectContainer implements CxObjectContainerInterface {

	final Vector<BusinessObjectInterface> objects = new Vector<BusinessObjectInterface>();

	public int getObjectCount() {
		return objects.size();
	}

	public BusinessObjectInterface getBusinessObject(int index) {
		return objects.get(index);
	}

	public Object getObject(int index) {
		return objects.get(index);
	}

	public void insertBusinessObject(BusinessObjectInterface bo) throws CxObjectInvalidAttrException {
		if (!objects.isEmpty() && !objects.get(0).getName().equals(bo.getName())) {
			throw new CxObjectInvalidAttrException("A container of " + objects.get(0).getName() + " can't hold a " + bo.getName());
		}
		objects.add(bo);
	}

	public void setBusinessObject(int index, BusinessObjectInterface bo) {
		objects.set(index, bo);
	}

	public void removeAllObjects() {
		objects.clear();
	}
}

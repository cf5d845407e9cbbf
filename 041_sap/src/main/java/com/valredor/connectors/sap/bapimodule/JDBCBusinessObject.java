/*
 * Static helpers answer flag questions about the attribute at one position of a business object by
 * reading its attribute descriptor, and fetch a child object from a container by position.
 */
package com.valredor.connectors.sap.bapimodule;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

/**
 * Attribute questions the dynamic retrieve asks of a business object, by attribute position.
 */
public class JDBCBusinessObject {

	public static boolean isObjectType(BusinessObjectInterface boi, int i) throws CxObjectNoSuchAttributeException {
		return boi.getAttrDesc(i).isObjectType();
	}

	/**
	 * Container here means multiple cardinality: the answer is true when the attribute can hold
	 * more than one value.
	 */
	public static boolean isContainerType(BusinessObjectInterface boi, int i) throws CxObjectNoSuchAttributeException {
		return boi.getAttrDesc(i).isMultipleCard();
	}

	/** The type name of the attribute: the child definition's name for a child attribute. */
	public static String getName(BusinessObjectInterface boi, int i) throws CxObjectNoSuchAttributeException {
		return boi.getAttrDesc(i).getTypeName();
	}

	public static boolean isKey(BusinessObjectInterface boi, int i) throws CxObjectNoSuchAttributeException {
		return boi.getAttrDesc(i).isKeyAttr();
	}

	public static boolean isForeignKey(BusinessObjectInterface boi, int i) throws CxObjectNoSuchAttributeException {
		return boi.getAttrDesc(i).isForeignKeyAttr();
	}

	public static boolean isRequiredAttr(BusinessObjectInterface boi, int i) throws CxObjectNoSuchAttributeException {
		return boi.getAttrDesc(i).isRequiredAttr();
	}

	public static boolean isIgnore(BusinessObjectInterface boi, int i) throws CxObjectNoSuchAttributeException {
		// The descriptor is fetched only to check the position; its result is dropped, so a
		// CxObjectNoSuchAttributeException for a missing attribute reaches the caller before
		// isIgnore runs.
		boi.getAttrDesc(i);
		return boi.isIgnore(i);
	}

	/**
	 * Here i indexes a child object inside the container, not an attribute of a business object.
	 */
	public static BusinessObjectInterface getObject(CxObjectContainerInterface container, int i) throws CxObjectNoSuchAttributeException {
		return container.getBusinessObject(i);
	}
}

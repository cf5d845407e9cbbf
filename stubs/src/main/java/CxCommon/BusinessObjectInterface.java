// Stand-in for the broker host's business object interface (old-style connector API).
package CxCommon;

import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

/**
 * A business object instance. A simple attribute holds a String; an ignored one holds null (set
 * it with the ignore value "CxIgnore"); a blank one holds "" (the blank value "CxBlank"). A child
 * attribute holds a BusinessObjectInterface, or a CxObjectContainerInterface when its cardinality
 * is n.
 */
public interface BusinessObjectInterface {

	String getName();

	String getAppText();

	String getVerb();

	void setVerb(String verb) throws BusObjInvalidVerbException;

	String getVerbAppText(String verb);

	void setLocale(String locale);

	int getAttrCount();

	String getAttrName(int index) throws CxObjectNoSuchAttributeException;

	int getAttributeIndex(String name) throws CxObjectNoSuchAttributeException;

	int getAttributeType(int index) throws CxObjectNoSuchAttributeException;

	CxObjectAttr getAttrDesc(int index) throws CxObjectNoSuchAttributeException;

	CxObjectAttr getAttrDesc(String name) throws CxObjectNoSuchAttributeException;

	Object getAttrValue(int index) throws CxObjectNoSuchAttributeException;

	Object getAttrValue(String name) throws CxObjectNoSuchAttributeException;

	Object getAttribute(String name) throws CxObjectNoSuchAttributeException;

	void setAttrValue(int index, Object value) throws CxObjectInvalidAttrException, CxObjectNoSuchAttributeException;

	void setAttrValue(String name, Object value) throws CxObjectInvalidAttrException, CxObjectNoSuchAttributeException;

	String getDefaultAttrValue(int index) throws CxObjectNoSuchAttributeException;

	String getDefaultAttrValue(String name) throws CxObjectNoSuchAttributeException;

	void setDefaultAttrValues();

	boolean isBlank(int index);

	boolean isBlank(String name);

	boolean isIgnore(int index);

	boolean isIgnore(String name);

	/** A new object of the attribute's child type, null when its definition is unknown. */
	Object makeNewAttrObject(int index) throws CxObjectNoSuchAttributeException;

	Object makeNewAttrObject(String name) throws CxObjectNoSuchAttributeException;

	/** Sends this object to the application through the running connector's handler. */
	int doVerbFor(ReturnStatusDescriptor status);

	Object clone();

	String dump();
}

// Stand-in for the broker host's connector API business object: a view of the same instance
// model as CxCommon.BusinessObjectInterface, with typed values and checked exceptions.
package com.valredor.cwconnectorapi;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainer;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.IllegalLocaleException;

import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.InvalidAttributePropertyException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongASIFormatException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;

import java.util.Hashtable;

public class CWConnectorBusObj {

	private final BusinessObjectInterface bo;
	/** The object this one was taken from or put into. */
	private CWConnectorBusObj parent;

	public CWConnectorBusObj(BusinessObjectInterface bo) {
		this(bo, null);
	}

	private CWConnectorBusObj(BusinessObjectInterface bo, CWConnectorBusObj parent) {
		this.bo = bo;
		this.parent = parent;
	}

	/** The instance in the old-style API. */
	public BusinessObjectInterface getBusinessObject() {
		return bo;
	}

	private static CWConnectorExceptionObject reason(Exception e) {
		CWConnectorExceptionObject o = new CWConnectorExceptionObject();
		o.setMsg(e.getMessage());
		return o;
	}

	private CxObjectAttr attr(int index) throws AttributeNotFoundException {
		try {
			return bo.getAttrDesc(index);
		} catch (CxObjectNoSuchAttributeException e) {
			throw new AttributeNotFoundException(reason(e));
		}
	}

	public int getAttrIndex(String name) throws AttributeNotFoundException {
		try {
			return bo.getAttributeIndex(name);
		} catch (CxObjectNoSuchAttributeException e) {
			throw new AttributeNotFoundException(reason(e));
		}
	}

	private Object value(int index) throws AttributeNotFoundException {
		attr(index);
		try {
			return bo.getAttrValue(index);
		} catch (CxObjectNoSuchAttributeException e) {
			throw new AttributeNotFoundException(reason(e));
		}
	}

	private void set(int index, Object value) throws AttributeNotFoundException, WrongAttributeException {
		attr(index);
		try {
			bo.setAttrValue(index, value);
		} catch (CxObjectNoSuchAttributeException e) {
			throw new AttributeNotFoundException(reason(e));
		} catch (CxObjectInvalidAttrException e) {
			throw new WrongAttributeException(reason(e));
		}
	}

	public String getName() {
		return bo.getName();
	}

	public String getVerb() {
		return bo.getVerb();
	}

	public void setVerb(String verb) throws InvalidVerbException {
		try {
			bo.setVerb(verb);
		} catch (BusObjInvalidVerbException e) {
			throw new InvalidVerbException(reason(e));
		}
	}

	public boolean isVerbSupported(String verb) {
		return ((BusObjSpec) ((CxCommon.CxObjectBase) bo).getSpecFor()).isVerbSupported(verb);
	}

	public String getVerbAppText(String verb) {
		return bo.getVerbAppText(verb);
	}

	/** The object's locale; one without its own has the connector's, as the broker gives each object one. */
	public String getLocale() {
		String locale = ((CxCommon.CxObjectBase) bo).getLocale();
		return locale != null ? locale : CWConnectorUtil.getGlobalLocale();
	}

	/** Takes a locale such as "en" or "en_US". */
	public void setLocale(String locale) throws IllegalLocaleException {
		if (locale == null || !locale.matches("[a-z]{2,3}(_[A-Z]{2}(_\\w+)?)?")) {
			throw new IllegalLocaleException("Not a locale: " + locale);
		}
		bo.setLocale(locale);
	}

	public String getAppText() {
		return bo.getAppText();
	}

	public String getAppText(int index) throws AttributeNotFoundException {
		return attr(index).getAppText();
	}

	public String getAppText(String name) throws AttributeNotFoundException {
		return getAppText(getAttrIndex(name));
	}

	/** The value of "name" in the object's ASI, whose entries read name, separator, value and end at ";". */
	public String getAppText(String name, String separator) {
		for (String entry : bo.getAppText().split(";")) {
			int at = entry.indexOf(separator);
			if (at > 0 && entry.substring(0, at).trim().equals(name)) {
				return entry.substring(at + separator.length()).trim();
			}
		}
		return null;
	}

	/** The object's ASI as name=value pairs split at the separator. */
	public Hashtable getBusObjASIHashtable(String separator) throws WrongASIFormatException {
		return asiTable(bo.getAppText(), separator);
	}

	public Hashtable getAttrASIHashtable(int index, String separator) throws AttributeNotFoundException, WrongASIFormatException {
		return asiTable(getAppText(index), separator);
	}

	public Hashtable getAttrASIHashtable(String name, String separator) throws AttributeNotFoundException, WrongASIFormatException {
		return getAttrASIHashtable(getAttrIndex(name), separator);
	}

	private static Hashtable asiTable(String asi, String separator) throws WrongASIFormatException {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (String entry : asi.split(java.util.regex.Pattern.quote(separator))) {
			if (entry.trim().length() == 0) {
				continue;
			}
			int eq = entry.indexOf('=');
			if (eq <= 0) {
				CWConnectorExceptionObject o = new CWConnectorExceptionObject();
				o.setMsg("Application-specific information \"" + asi + "\" is not name=value" + separator + "...");
				throw new WrongASIFormatException(o);
			}
			table.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
		}
		return table;
	}

	public int getAttrCount() {
		return bo.getAttrCount();
	}

	public String getAttrName(int index) throws AttributeNotFoundException {
		return attr(index).getName();
	}

	public boolean isAttrPresent(String name) {
		try {
			bo.getAttributeIndex(name);
			return true;
		} catch (CxObjectNoSuchAttributeException e) {
			return false;
		}
	}

	public String getTypeName(int index) throws AttributeNotFoundException {
		return attr(index).getTypeName();
	}

	public String getTypeName(String name) throws AttributeNotFoundException {
		return getTypeName(getAttrIndex(name));
	}

	/** 0 for a child object, else 1 Boolean, 2 Integer, 3 Float, 4 Double, 5 String, 6 Date, 7 LongText. */
	public int getTypeNum(int index) throws AttributeNotFoundException {
		return attr(index).getTypeNum();
	}

	public int getTypeNum(String name) throws AttributeNotFoundException {
		return getTypeNum(getAttrIndex(name));
	}

	public int getMaxLength(int index) throws AttributeNotFoundException, InvalidAttributePropertyException {
		return attr(index).getMaxLength();
	}

	public boolean isKeyAttr(int index) throws AttributeNotFoundException {
		return attr(index).isKeyAttr();
	}

	public boolean isForeignKeyAttr(int index) throws AttributeNotFoundException {
		return attr(index).isForeignKeyAttr();
	}

	public boolean isRequiredAttr(int index) throws AttributeNotFoundException {
		return attr(index).isRequiredAttr();
	}

	public boolean isObjectType(int index) throws AttributeNotFoundException {
		return attr(index).isObjectType();
	}

	public boolean isObjectType(String name) throws AttributeNotFoundException {
		return isObjectType(getAttrIndex(name));
	}

	public boolean isMultipleCard(int index) throws AttributeNotFoundException {
		return attr(index).isMultipleCard();
	}

	public boolean isMultipleCard(String name) throws AttributeNotFoundException {
		return isMultipleCard(getAttrIndex(name));
	}

	public boolean isIgnore(int index) {
		return bo.isIgnore(index);
	}

	/** Unchecked, as its callers have it: an attribute that the object lacks is an argument error. */
	public boolean isIgnore(String name) {
		try {
			return isIgnore(bo.getAttributeIndex(name));
		} catch (CxObjectNoSuchAttributeException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public boolean isBlank(int index) {
		return bo.isBlank(index);
	}

	public boolean isBlank(String name) throws AttributeNotFoundException {
		return isBlank(getAttrIndex(name));
	}

	public Object getDefault(int index) throws AttributeNotFoundException {
		return attr(index).getDefault();
	}

	public String getDefaultString(String name) throws AttributeNotFoundException, WrongAttributeException {
		if (isObjectType(name)) {
			throw new WrongAttributeException(reason(new Exception("Attribute " + name + " holds an object")));
		}
		return attr(getAttrIndex(name)).getDefault();
	}

	public void setDefaultAttrValues() {
		bo.setDefaultAttrValues();
	}

	/** The simple value as text, null when ignored. */
	public String getStringValue(int index) throws AttributeNotFoundException, WrongAttributeException {
		Object v = value(index);
		if (attr(index).isObjectType()) {
			throw new WrongAttributeException(reason(new Exception("Attribute " + getAttrName(index) + " holds an object")));
		}
		return (String) v;
	}

	public String getStringValue(String name) throws AttributeNotFoundException, WrongAttributeException {
		return getStringValue(getAttrIndex(name));
	}

	public void setStringValue(int index, String value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		set(index, value);
	}

	public void setStringValue(String name, String value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		set(getAttrIndex(name), value);
	}

	/** The text of a typed attribute; an ignored or blank value has none. */
	private String typed(int index, int type) throws AttributeNotFoundException, WrongAttributeException, AttributeNullValueException {
		if (attr(index).getTypeNum() != type) {
			throw new WrongAttributeException(reason(new Exception("Attribute " + getAttrName(index) + " is a "
					+ attr(index).getTypeName())));
		}
		String v = (String) value(index);
		if (v == null || v.length() == 0) {
			throw new AttributeNullValueException(reason(new Exception("Attribute " + getAttrName(index) + " has no value")));
		}
		return v.trim();
	}

	private static AttributeValueException badValue(NumberFormatException e) {
		return new AttributeValueException(reason(e));
	}

	public boolean getbooleanValue(int index) throws AttributeNotFoundException, WrongAttributeException,
			AttributeNullValueException, AttributeValueException {
		String v = typed(index, CxObjectAttr.BOOLEAN);
		if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) {
			throw badValue(new NumberFormatException("Not a boolean: " + v));
		}
		return Boolean.parseBoolean(v);
	}

	public int getintValue(int index) throws AttributeNotFoundException, WrongAttributeException,
			AttributeNullValueException, AttributeValueException {
		try {
			return Integer.parseInt(typed(index, CxObjectAttr.INTEGER));
		} catch (NumberFormatException e) {
			throw badValue(e);
		}
	}

	public float getfloatValue(int index) throws AttributeNotFoundException, WrongAttributeException,
			AttributeNullValueException, AttributeValueException {
		try {
			return Float.parseFloat(typed(index, CxObjectAttr.FLOAT));
		} catch (NumberFormatException e) {
			throw badValue(e);
		}
	}

	public double getdoubleValue(int index) throws AttributeNotFoundException, WrongAttributeException,
			AttributeNullValueException, AttributeValueException {
		try {
			return Double.parseDouble(typed(index, CxObjectAttr.DOUBLE));
		} catch (NumberFormatException e) {
			throw badValue(e);
		}
	}

	public boolean getbooleanValue(String name) throws AttributeNotFoundException, WrongAttributeException,
			AttributeNullValueException, AttributeValueException {
		return getbooleanValue(getAttrIndex(name));
	}

	public int getintValue(String name) throws AttributeNotFoundException, WrongAttributeException,
			AttributeNullValueException, AttributeValueException {
		return getintValue(getAttrIndex(name));
	}

	public float getfloatValue(String name) throws AttributeNotFoundException, WrongAttributeException,
			AttributeNullValueException, AttributeValueException {
		return getfloatValue(getAttrIndex(name));
	}

	public double getdoubleValue(String name) throws AttributeNotFoundException, WrongAttributeException,
			AttributeNullValueException, AttributeValueException {
		return getdoubleValue(getAttrIndex(name));
	}

	private void setTyped(int index, int type, String value) throws AttributeNotFoundException, WrongAttributeException {
		if (attr(index).getTypeNum() != type) {
			throw new WrongAttributeException(reason(new Exception("Attribute " + getAttrName(index) + " is a "
					+ attr(index).getTypeName())));
		}
		set(index, value);
	}

	public void setbooleanValue(int index, boolean value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		setTyped(index, CxObjectAttr.BOOLEAN, String.valueOf(value));
	}

	public void setintValue(int index, int value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		setTyped(index, CxObjectAttr.INTEGER, String.valueOf(value));
	}

	public void setfloatValue(int index, float value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		setTyped(index, CxObjectAttr.FLOAT, String.valueOf(value));
	}

	public void setdoubleValue(int index, double value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		setTyped(index, CxObjectAttr.DOUBLE, String.valueOf(value));
	}

	public void setbooleanValue(String name, boolean value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		setbooleanValue(getAttrIndex(name), value);
	}

	public void setintValue(String name, int value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		setintValue(getAttrIndex(name), value);
	}

	public void setfloatValue(String name, float value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		setfloatValue(getAttrIndex(name), value);
	}

	public void setdoubleValue(String name, double value) throws AttributeNotFoundException, WrongAttributeException, AttributeValueException {
		setdoubleValue(getAttrIndex(name), value);
	}

	/** The number of child objects: the container's size, or 1 for a single child that is set. */
	public int getObjectCount(int index) throws AttributeNotFoundException {
		Object v = value(index);
		return v instanceof CxObjectContainerInterface ? ((CxObjectContainerInterface) v).getObjectCount() : v == null ? 0 : 1;
	}

	public int getObjectCount(String name) throws AttributeNotFoundException {
		return getObjectCount(getAttrIndex(name));
	}

	/** The child object (the first one for cardinality n), null when there is none. */
	public CWConnectorBusObj getBusObjValue(int index) throws AttributeNotFoundException, WrongAttributeException {
		return getBusObjValue(index, 0);
	}

	public CWConnectorBusObj getBusObjValue(String name) throws AttributeNotFoundException, WrongAttributeException {
		return getBusObjValue(getAttrIndex(name), 0);
	}

	public CWConnectorBusObj getBusObjValue(int index, int position) throws AttributeNotFoundException, WrongAttributeException {
		if (!attr(index).isObjectType()) {
			throw new WrongAttributeException(reason(new Exception("Attribute " + getAttrName(index) + " is not an object")));
		}
		Object v = value(index);
		if (v instanceof CxObjectContainerInterface) {
			CxObjectContainerInterface c = (CxObjectContainerInterface) v;
			v = position < c.getObjectCount() ? c.getBusinessObject(position) : null;
		} else if (position > 0) {
			v = null;
		}
		return v == null ? null : new CWConnectorBusObj((BusinessObjectInterface) v, this);
	}

	public CWConnectorBusObj getBusObjValue(String name, int position) throws AttributeNotFoundException, WrongAttributeException {
		return getBusObjValue(getAttrIndex(name), position);
	}

	/** Sets the child; null makes the attribute ignored. */
	public void setBusObjValue(int index, CWConnectorBusObj child) throws AttributeNotFoundException, WrongAttributeException, AttributeNullValueException, AttributeValueException {
		set(index, child == null ? null : child.bo);
		if (child != null) {
			child.parent = this;
		}
	}

	public void setBusObjValue(String name, CWConnectorBusObj child) throws AttributeNotFoundException, WrongAttributeException, AttributeNullValueException, AttributeValueException {
		setBusObjValue(getAttrIndex(name), child);
	}

	/** Puts the child at that position of a cardinality n attribute, appending at the end. */
	public void setBusObjValue(int index, CWConnectorBusObj child, int position) throws AttributeNotFoundException, WrongAttributeException, AttributeNullValueException, AttributeValueException, SpecNameNotFoundException {
		if (child == null) {
			throw new AttributeNullValueException(reason(new Exception("No object to put into " + getAttrName(index))));
		}
		if (!attr(index).isMultipleCard()) {
			setBusObjValue(index, child);
			return;
		}
		if (!child.getName().equals(getTypeName(index))) {
			throw new WrongAttributeException(reason(new Exception(child.getName() + " is not a " + getTypeName(index))));
		}
		child.parent = this;
		CxObjectContainer c = (CxObjectContainer) value(index);
		if (c == null) {
			set(index, child.bo);
		} else if (position < c.getObjectCount()) {
			c.setBusinessObject(position, child.bo);
		} else {
			try {
				c.insertBusinessObject(child.bo);
			} catch (CxObjectInvalidAttrException e) {
				throw new WrongAttributeException(reason(e));
			}
		}
	}

	public void setBusObjValue(String name, CWConnectorBusObj child, int position) throws AttributeNotFoundException, WrongAttributeException, AttributeNullValueException, AttributeValueException, SpecNameNotFoundException {
		setBusObjValue(getAttrIndex(name), child, position);
	}

	public void removeAllObjects(int index) throws AttributeNotFoundException, WrongAttributeException {
		set(index, new CxObjectContainer());
	}

	public void removeAllObjects(String name) throws AttributeNotFoundException, WrongAttributeException {
		removeAllObjects(getAttrIndex(name));
	}

	/** Drops every child object: a single child becomes ignored, a container empty. */
	public void prune() throws AttributeNotFoundException, WrongAttributeException {
		for (int i = 0; i < getAttrCount(); i++) {
			if (isObjectType(i)) {
				set(i, isMultipleCard(i) ? new CxObjectContainer() : null);
			}
		}
	}

	public CWConnectorBusObj getParentBusinessObject() {
		return parent;
	}

	/** True when every key attribute has a value that is neither ignored nor blank. */
	public boolean hasAllPrimaryKeys() throws AttributeNotFoundException, WrongAttributeException {
		for (int i = 0; i < getAttrCount(); i++) {
			if (isKeyAttr(i) && !isObjectType(i) && (isIgnore(i) || isBlank(i))) {
				return false;
			}
		}
		return true;
	}

	/** Sets the object's event id (its ObjectEventId attribute). */
	public void setDEEId(String id) throws AttributeNotFoundException, AttributeValueException {
		try {
			setStringValue(BusObjSpec.OBJECT_EVENT_ID, id);
		} catch (WrongAttributeException e) {
			throw new AttributeValueException(e.getExceptionObject());
		}
	}

	public CWConnectorBusObj objectClone() {
		return new CWConnectorBusObj((BusinessObjectInterface) bo.clone());
	}

	/** Sends the object to the application through the running connector's handler. */
	public int doVerbFor(CWConnectorReturnStatusDescriptor status) {
		return bo.doVerbFor(status);
	}

	public String dump() {
		return bo.dump();
	}
}

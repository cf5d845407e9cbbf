// Stand-in for the broker host's collaboration runtime: a business object as collaborations and
// maps see it, over the host's business object model.
package Collaboration;

import CxCommon.BusinessObject;
import CxCommon.BusinessObjectInterface;

public class BusObj {

	private final BusinessObjectInterface bo;

	public BusObj(String type) throws CollaborationException {
		try {
			bo = new BusinessObject(type);
		} catch (Exception e) {
			throw new CollaborationException("ObjectException", "No business object definition " + type);
		}
	}

	/** The object itself: what is set here is set in it. */
	public BusObj(BusinessObjectInterface bo) {
		this.bo = bo;
	}

	public BusinessObjectInterface getBusinessObject() {
		return bo;
	}

	public String getType() {
		return bo.getName();
	}

	public String getVerb() {
		return bo.getVerb();
	}

	public void setVerb(String verb) throws CollaborationException {
		try {
			bo.setVerb(verb);
		} catch (Exception e) {
			throw new CollaborationException("ObjectException", e.getMessage());
		}
	}

	/** The attribute's value as text, null when it has none. */
	public String getString(String attribute) throws CollaborationException {
		try {
			Object v = bo.getAttrValue(attribute);
			return v == null ? null : v.toString();
		} catch (Exception e) {
			throw new CollaborationException("AttributeException", e.getMessage());
		}
	}

	public void set(String attribute, Object value) throws CollaborationException {
		try {
			bo.setAttrValue(attribute, value);
		} catch (Exception e) {
			throw new CollaborationException("AttributeException", e.getMessage());
		}
	}

	/** Takes the verb and the attribute values of the other object (of the same type). */
	public void copy(BusObj other) throws CollaborationException {
		try {
			BusinessObjectInterface from = (BusinessObjectInterface) other.bo.clone();
			bo.setVerb(from.getVerb());
			for (int i = 0; i < from.getAttrCount(); i++) {
				bo.setAttrValue(from.getAttrName(i), from.getAttrValue(i));
			}
		} catch (Exception e) {
			throw new CollaborationException("ObjectException", e.getMessage());
		}
	}
}

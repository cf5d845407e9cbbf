// Stand-in for the ODK's BusObjDef: a business object definition an agent generates (name,
// application-specific info, attributes, verbs), and its text in the definition file format.
package com.valredor.ODK;

import java.io.PrintWriter;
import java.util.Vector;

public class BusObjDef {

	static final String OBJECT_EVENT_ID = "ObjectEventId";
	static final String[] DEFAULT_VERBS = {"Create", "Retrieve", "Update", "Delete"};

	private String name;
	private String appInfo;
	/** Always ends with the ObjectEventId attribute, which every definition has. */
	private Vector attributes = new Vector();
	private Vector verbs = new Vector();

	public BusObjDef(String name) throws BusObjInvalidAttrException, BusObjInvalidDefException {
		if (name == null || name.trim().length() == 0) {
			throw new BusObjInvalidDefException("A definition needs a name");
		}
		this.name = name;
		attributes.add(objectEventId());
	}

	private static BusObjAttr objectEventId() throws BusObjInvalidAttrException {
		BusObjAttr attr = new BusObjAttr(OBJECT_EVENT_ID, 5);
		attr.setMaxLength(255);
		return attr;
	}

	public String getName() {
		return name;
	}

	public String getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}

	public int getAttrCount() {
		return attributes.size();
	}

	public BusObjAttr getAttribute(int index) {
		return (BusObjAttr) attributes.elementAt(index);
	}

	/** Returns null when there is no attribute of that name. */
	public BusObjAttr getAttribute(String attrName) {
		int index = getAttributeIndex(attrName);
		return index < 0 ? null : getAttribute(index);
	}

	/** Returns -1 when there is no attribute of that name. */
	public int getAttributeIndex(String attrName) {
		for (int i = 0; i < attributes.size(); i++) {
			if (getAttribute(i).name.equals(attrName)) {
				return i;
			}
		}
		return -1;
	}

	/** A copy of the attributes, ObjectEventId last. */
	public Vector getAttributeList() {
		return new Vector(attributes);
	}

	/**
	 * Replaces the attributes; ObjectEventId is moved to the end, or added there when the list has
	 * none.
	 */
	public void setAttributeList(Vector attrs) throws BusObjInvalidAttrException {
		BusObjAttr eventId = null;
		Vector list = new Vector();
		for (int i = 0; attrs != null && i < attrs.size(); i++) {
			BusObjAttr attr = (BusObjAttr) attrs.elementAt(i);
			if (attr.name.equals(OBJECT_EVENT_ID)) {
				eventId = attr;
			} else {
				checkNew(list, attr);
				list.add(attr);
			}
		}
		list.add(eventId != null ? eventId : objectEventId());
		attributes = list;
	}

	private void checkNew(Vector list, BusObjAttr attr) throws BusObjInvalidAttrException {
		for (int i = 0; i < list.size(); i++) {
			if (((BusObjAttr) list.elementAt(i)).name.equals(attr.name)) {
				throw new BusObjInvalidAttrException("Definition " + name + " already has attribute " + attr.name);
			}
		}
	}

	/** Adds the attribute before ObjectEventId. */
	public void insertAttribute(BusObjAttr attr) throws BusObjInvalidAttrException {
		insertAttribute(attr, attributes.size());
	}

	/** Inserts the attribute at the index, but never after ObjectEventId. */
	public void insertAttribute(BusObjAttr attr, int index) throws BusObjInvalidAttrException {
		checkNew(attributes, attr);
		int last = getAttributeIndex(OBJECT_EVENT_ID);
		attributes.insertElementAt(attr, last >= 0 && index > last ? last : index);
	}

	public void removeAttribute(int index) {
		attributes.removeElementAt(index);
	}

	/** Throws when the definition has no verb of that name. */
	public BusObjVerb getVerb(String verbName) throws BusObjNoSuchVerbException {
		for (int i = 0; i < verbs.size(); i++) {
			BusObjVerb verb = (BusObjVerb) verbs.elementAt(i);
			if (verb.name.equals(verbName)) {
				return verb;
			}
		}
		throw new BusObjNoSuchVerbException("Definition " + name + " has no verb " + verbName);
	}

	public void insertVerb(String verbName, String verbAppInfo) throws BusObjInvalidVerbException {
		BusObjVerb verb = new BusObjVerb(verbName, verbAppInfo);
		checkNewVerb(verbs, verb);
		verbs.add(verb);
	}

	private void checkNewVerb(Vector list, BusObjVerb verb) throws BusObjInvalidVerbException {
		for (int i = 0; i < list.size(); i++) {
			if (((BusObjVerb) list.elementAt(i)).name.equals(verb.name)) {
				throw new BusObjInvalidVerbException("Definition " + name + " already has verb " + verb.name);
			}
		}
	}

	/** Replaces the verbs; a null list leaves none. */
	public void setVerbList(Vector verbList) throws BusObjInvalidVerbException {
		Vector list = new Vector();
		for (int i = 0; verbList != null && i < verbList.size(); i++) {
			BusObjVerb verb = (BusObjVerb) verbList.elementAt(i);
			checkNewVerb(list, verb);
			list.add(verb);
		}
		verbs = list;
	}

	/** Adds Create, Retrieve, Update and Delete, those it does not have yet, with no app info. */
	public void addDefaultVerbs() {
		for (int i = 0; i < DEFAULT_VERBS.length; i++) {
			try {
				getVerb(DEFAULT_VERBS[i]);
			} catch (BusObjNoSuchVerbException e) {
				verbs.add(new BusObjVerb(DEFAULT_VERBS[i]));
			}
		}
	}

	/**
	 * Writes the definition in the definition file format: the definition's lines, then each
	 * attribute and each verb as an indented block after an empty line. An ObjectEventId attribute
	 * is written last when the definition does not end with one.
	 */
	void write(PrintWriter out) throws BusObjInvalidAttrException {
		out.println("[BusinessObjectDefinition]");
		out.println("Name = " + name);
		out.println("Version = 1.0.0");
		out.println("AppSpecificInfo = " + text(appInfo));
		for (int i = 0; i < attributes.size(); i++) {
			write(out, getAttribute(i));
		}
		if (attributes.isEmpty() || !getAttribute(attributes.size() - 1).name.equals(OBJECT_EVENT_ID)) {
			write(out, objectEventId());
		}
		for (int i = 0; i < verbs.size(); i++) {
			BusObjVerb verb = (BusObjVerb) verbs.elementAt(i);
			out.println();
			out.println("\t[Verb]");
			out.println("\tName = " + verb.name);
			out.println("\tAppSpecificInfo = " + text(verb.appInfo));
			out.println("\t[End]");
		}
		out.println("[End]");
		out.flush();
	}

	private static void write(PrintWriter out, BusObjAttr attr) {
		out.println();
		out.println("\t[Attribute]");
		out.println("\tName = " + attr.name);
		out.println("\tType = " + attr.typeText());
		if (attr.type == 0) {
			out.println("\tRelationship = " + text(attr.relationType));
			out.println("\tContainedObjectVersion = " + text(attr.boVersion));
		}
		out.println("\tCardinality = " + (attr.cardinality == null ? "1" : attr.cardinality));
		out.println("\tMaxLength = " + attr.maxLength);
		out.println("\tIsKey = " + attr.isKey);
		out.println("\tIsForeignKey = " + attr.isForeignKey);
		out.println("\tIsRequired = " + attr.isRequired);
		out.println("\tAppSpecificInfo = " + text(attr.appText));
		out.println("\tDefaultValue = " + text(attr.defaultValue));
		if (attr.comments != null) {
			out.println("\tComments = " + attr.comments);
		}
		out.println("\t[End]");
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}

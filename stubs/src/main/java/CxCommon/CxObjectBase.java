// Stand-in for the broker host's business object implementation: the one model behind both
// connector APIs (BusinessObjectInterface and com.valredor.cwconnectorapi.CWConnectorBusObj).
package CxCommon;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.InterchangeExceptions;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Attribute values by index and name over a definition (BusObjSpec), with the verb, locale,
 * defaults, blank and ignore values, and the instance text format that dump() writes and read()
 * reads (see the README).
 */
public abstract class CxObjectBase {

	protected final BusObjSpec spec;
	protected final Object[] values;
	protected String verb = "";
	protected String locale;

	protected CxObjectBase(String specName) throws BusObjSpecNameNotFoundException {
		spec = BusObjSpec.get(specName);
		values = new Object[spec.getAttrCount()];
	}

	public Object getSpecFor() {
		return spec;
	}

	public String getName() {
		return spec.getName();
	}

	public String getAppText() {
		return spec.getAppText();
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) throws BusObjInvalidVerbException {
		if (verb != null && verb.length() > 0 && !spec.isVerbSupported(verb)) {
			throw new BusObjInvalidVerbException("Verb " + verb + " is not supported by " + getName());
		}
		this.verb = verb;
	}

	public String getVerbAppText(String verb) {
		return spec.getVerbAppText(verb);
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public int getAttrCount() {
		return spec.getAttrCount();
	}

	public CxObjectAttr getAttrDesc(int index) throws CxObjectNoSuchAttributeException {
		CxObjectAttr attr = spec.getAttribute(index);
		if (attr == null) {
			throw new CxObjectNoSuchAttributeException("No attribute " + index + " in " + getName());
		}
		return attr;
	}

	public CxObjectAttr getAttrDesc(String name) throws CxObjectNoSuchAttributeException {
		return getAttrDesc(getAttributeIndex(name));
	}

	public CxObjectAttr getAttrType(int index) throws CxObjectNoSuchAttributeException {
		return getAttrDesc(index);
	}

	public String getAttrName(int index) throws CxObjectNoSuchAttributeException {
		return getAttrDesc(index).getName();
	}

	public int getAttributeIndex(String name) throws CxObjectNoSuchAttributeException {
		int index = spec.getAttributeIndex(name);
		if (index < 0) {
			throw new CxObjectNoSuchAttributeException("No attribute " + name + " in " + getName());
		}
		return index;
	}

	public int getAttributeType(int index) throws CxObjectNoSuchAttributeException {
		return getAttrDesc(index).getTypeNum();
	}

	public Object getAttrValue(int index) throws CxObjectNoSuchAttributeException {
		getAttrDesc(index);
		return values[index];
	}

	public Object getAttrValue(String name) throws CxObjectNoSuchAttributeException {
		return values[getAttributeIndex(name)];
	}

	public Object getAttribute(String name) throws CxObjectNoSuchAttributeException {
		return getAttrValue(name);
	}

	/**
	 * Sets a value. The ignore value and null make the attribute ignored, the blank value makes
	 * it blank. A child attribute takes a business object of its type; one of cardinality n also
	 * takes a container, and a single object is added to its contents.
	 */
	public void setAttrValue(int index, Object value) throws CxObjectInvalidAttrException, CxObjectNoSuchAttributeException {
		CxObjectAttr attr = getAttrDesc(index);
		if (value == null || JavaConnectorUtil.IGNORE_VALUE.equals(value)) {
			values[index] = null;
		} else if (!attr.isObjectType()) {
			values[index] = JavaConnectorUtil.BLANK_VALUE.equals(value) ? "" : String.valueOf(value);
		} else if (value instanceof CxObjectContainerInterface && attr.isMultipleCard()) {
			values[index] = value;
		} else if (value instanceof BusinessObjectInterface
				&& ((BusinessObjectInterface) value).getName().equals(attr.getTypeName())) {
			if (attr.isMultipleCard()) {
				CxObjectContainerInterface container = values[index] instanceof CxObjectContainerInterface
						? (CxObjectContainerInterface) values[index] : new CxObjectContainer();
				container.insertBusinessObject((BusinessObjectInterface) value);
				value = container;
			}
			values[index] = value;
		} else {
			throw new CxObjectInvalidAttrException("Attribute " + attr.getName() + " of " + getName()
					+ " takes a " + attr.getTypeName() + ", not " + value);
		}
	}

	public void setAttrValue(String name, Object value) throws CxObjectInvalidAttrException, CxObjectNoSuchAttributeException {
		setAttrValue(getAttributeIndex(name), value);
	}

	public String getDefaultAttrValue(int index) throws CxObjectNoSuchAttributeException {
		return getAttrDesc(index).getDefault();
	}

	public String getDefaultAttrValue(String name) throws CxObjectNoSuchAttributeException {
		return getDefaultAttrValue(getAttributeIndex(name));
	}

	/** Gives every simple attribute that has a default value that value. */
	public void setDefaultAttrValues() {
		for (int i = 0; i < values.length; i++) {
			CxObjectAttr attr = spec.getAttribute(i);
			if (!attr.isObjectType() && attr.getDefault().length() > 0) {
				values[i] = attr.getDefault();
			}
		}
	}

	public boolean isBlank(int index) {
		return "".equals(values[index]);
	}

	public boolean isBlank(String name) {
		return isBlank(spec.getAttributeIndex(name));
	}

	public boolean isIgnore(int index) {
		return values[index] == null;
	}

	public boolean isIgnore(String name) {
		return isIgnore(spec.getAttributeIndex(name));
	}

	/**
	 * A new, empty object of the attribute's child type, null when that definition is unknown; the
	 * attribute itself is not changed.
	 */
	public Object makeNewAttrObject(int index) throws CxObjectNoSuchAttributeException {
		BusObjSpec child = BusObjSpec.find(getAttrDesc(index).getTypeName());
		try {
			return child == null ? null : new BusinessObject(child.getName());
		} catch (BusObjSpecNameNotFoundException e) {
			return null;
		}
	}

	public Object makeNewAttrObject(String name) throws CxObjectNoSuchAttributeException {
		return makeNewAttrObject(getAttributeIndex(name));
	}

	/** A deep copy. */
	public Object clone() {
		try {
			BusinessObject copy = new BusinessObject(getName());
			copy.verb = verb;
			copy.locale = locale;
			for (int i = 0; i < values.length; i++) {
				Object v = values[i];
				if (v instanceof CxObjectBase) {
					v = ((CxObjectBase) v).clone();
				} else if (v instanceof CxObjectContainerInterface) {
					CxObjectContainerInterface from = (CxObjectContainerInterface) v;
					CxObjectContainer to = new CxObjectContainer();
					for (int j = 0; j < from.getObjectCount(); j++) {
						to.insertBusinessObject((BusinessObjectInterface) from.getBusinessObject(j).clone());
					}
					v = to;
				}
				copy.values[i] = v;
			}
			return copy;
		} catch (InterchangeExceptions e) {
			throw new IllegalStateException(e);
		}
	}

	/** The instance in the text format that read() takes back. */
	public String dump() {
		StringBuffer out = new StringBuffer();
		dump(out, "");
		return out.toString();
	}

	private void dump(StringBuffer out, String indent) {
		out.append(getName()).append(verb == null || verb.length() == 0 ? "" : "." + verb).append(" {\n");
		for (int i = 0; i < values.length; i++) {
			String name = spec.getAttribute(i).getName();
			Object v = values[i];
			if (v instanceof CxObjectContainerInterface) {
				CxObjectContainerInterface c = (CxObjectContainerInterface) v;
				for (int j = 0; j < c.getObjectCount(); j++) {
					out.append(indent).append('\t').append(name).append(" = ");
					((CxObjectBase) c.getBusinessObject(j)).dump(out, indent + "\t");
				}
			} else if (v instanceof CxObjectBase) {
				out.append(indent).append('\t').append(name).append(" = ");
				((CxObjectBase) v).dump(out, indent + "\t");
			} else {
				String text = v == null ? JavaConnectorUtil.IGNORE_VALUE : "".equals(v) ? JavaConnectorUtil.BLANK_VALUE
						: ((String) v).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
				out.append(indent).append('\t').append(name).append(" = ").append(text).append('\n');
			}
		}
		out.append(indent).append("}\n");
	}

	/**
	 * Reads the next instance ("Name[.Verb] {", attribute lines "Attr = value" or
	 * "Attr = Type[.Verb] {" for a child, and "}"), or returns null at the end of the input.
	 * Attributes that are not listed stay ignored.
	 */
	public static BusinessObject read(BufferedReader in) throws IOException, InterchangeExceptions {
		String line;
		do {
			line = in.readLine();
			if (line == null) {
				return null;
			}
			line = line.trim();
		} while (line.length() == 0 || line.startsWith("#"));
		if (!line.endsWith("{")) {
			throw new IOException("Expected 'Name.Verb {' but read: " + line);
		}
		return readBody(in, line.substring(0, line.length() - 1).trim());
	}

	private static BusinessObject readBody(BufferedReader in, String header) throws IOException, InterchangeExceptions {
		int dot = header.indexOf('.');
		BusinessObject bo = new BusinessObject(dot < 0 ? header : header.substring(0, dot));
		if (dot >= 0) {
			bo.setVerb(header.substring(dot + 1));
		}
		String line;
		while ((line = in.readLine()) != null) {
			String trimmed = line.trim();
			if (trimmed.equals("}")) {
				return bo;
			}
			int eq = line.indexOf(" = ");
			if (trimmed.length() == 0 || trimmed.startsWith("#")) {
				continue;
			} else if (eq < 0) {
				eq = line.indexOf(" =");
				if (eq < 0 || line.substring(eq + 2).trim().length() > 0) {
					throw new IOException("Expected 'Attribute = value' in " + header + " but read: " + line);
				}
			}
			String name = line.substring(0, eq).trim();
			String text = eq + 3 <= line.length() ? line.substring(eq + 3) : "";
			int index = bo.getAttributeIndex(name);
			if (bo.spec.getAttribute(index).isObjectType() && text.trim().endsWith("{")) {
				BusinessObject child = readBody(in, text.trim().substring(0, text.trim().length() - 1).trim());
				Object old = bo.values[index];
				if (old instanceof CxObjectContainerInterface) {
					((CxObjectContainerInterface) old).insertBusinessObject(child);
				} else {
					bo.setAttrValue(index, child);
				}
			} else {
				bo.setAttrValue(index, unescape(text));
			}
		}
		throw new IOException("Missing '}' at the end of " + header);
	}

	private static String unescape(String text) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				c = text.charAt(++i);
				c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			out.append(c);
		}
		return out.toString();
	}
}

// Stand-in for the broker host's data handler: the base class that converts business objects to
// and from text, its factory, and the built-in handlers (XML, and the plain instance format).
package com.valredor.DataHandlers;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectBase;
import CxCommon.CxObjectContainer;
import CxCommon.CxObjectContainerInterface;

import com.valredor.DataHandlers.Exceptions.CW_BOFormatException;
import com.valredor.DataHandlers.Exceptions.ConfigurationException;
import com.valredor.DataHandlers.Exceptions.NotImplementedException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A handler turns a business object into text and back. The config argument of the conversions is
 * not used by the built-in handlers. Text is read from and written to bytes in the encoding set
 * with setEncoding (UTF-8 by default).
 */
public abstract class DataHandler {

	/** Meta-object naming a handler class per MIME type; null when none is set. */
	private static String configMOName;

	protected String encoding = "UTF-8";
	protected Locale locale;
	protected String prefix;
	protected final Hashtable options = new Hashtable();

	/**
	 * Sets the meta-object that createHandler looks MIME types up in; null or blank clears it.
	 * Each MIME type is an attribute of the meta-object named after the type with every character
	 * other than a letter or digit as '_' ("text/xml" is text_xml); its child definition's
	 * ClassName default value names the handler class, or, left blank, the built-in handler.
	 */
	public static synchronized void setConfigMOName(String moName) throws ConfigurationException {
		configMOName = null;
		if (moName != null && moName.trim().length() > 0) {
			if (BusObjSpec.find(moName.trim()) == null) {
				throw new ConfigurationException("Data handler meta-object " + moName + " not found");
			}
			configMOName = moName.trim();
		}
	}

	/**
	 * A new handler of the named class, which must extend DataHandler; without a class name, the
	 * handler for the MIME type: the class the meta-object names for it, else XML for a type
	 * containing "xml" and the plain instance format for any other. With a meta-object set, a MIME
	 * type it does not list is unknown. The prefix is the BO name prefix of the XML handler.
	 */
	public static synchronized DataHandler createHandler(String className, String mimeType, String prefix)
			throws ConfigurationException {
		if ((className == null || className.length() == 0) && mimeType != null && mimeType.trim().length() > 0) {
			mimeType = mimeType.split(";")[0].trim();
			if (configMOName != null) {
				BusObjSpec mo = BusObjSpec.find(configMOName);
				CxObjectAttr attr = mo.getAttribute(mo.getAttributeIndex(mimeType.replaceAll("[^A-Za-z0-9]", "_")));
				if (attr == null) {
					throw new ConfigurationException("Unknown MIME type " + mimeType + " in " + configMOName);
				}
				BusObjSpec child = attr.isObjectType() ? BusObjSpec.find(attr.getTypeName()) : null;
				CxObjectAttr name = child == null ? null : child.getAttribute(child.getAttributeIndex("ClassName"));
				className = name == null ? null : name.getDefault();
			}
			if (className == null || className.length() == 0) {
				className = mimeType.toLowerCase().indexOf("xml") >= 0 ? Xml.class.getName() : Plain.class.getName();
			}
		}
		if (className == null || className.length() == 0) {
			throw new ConfigurationException("Neither a data handler class nor a MIME type given");
		}
		DataHandler handler;
		try {
			handler = (DataHandler) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ConfigurationException("Cannot create data handler " + className + ": " + e);
		}
		handler.prefix = prefix;
		return handler;
	}

	/** Reads the next business object in the text, of the definition that the text names. */
	public abstract BusinessObjectInterface getBO(Reader reader, Object config) throws Exception;

	public abstract String getStringFromBO(BusinessObjectInterface bo, Object config) throws Exception;

	/** Fills the given business object from the text: every attribute and the verb the text holds. */
	public void getBO(Reader reader, BusinessObjectInterface bo, Object config) throws Exception {
		BusinessObjectInterface read = getBO(reader, config);
		if (!read.getName().equals(bo.getName())) {
			throw new CW_BOFormatException("Text holds a " + read.getName() + ", not a " + bo.getName());
		}
		for (int i = 0; i < read.getAttrCount(); i++) {
			if (!read.isIgnore(i)) {
				bo.setAttrValue(i, read.getAttrValue(i));
			}
		}
		if (read.getVerb() != null && read.getVerb().length() > 0) {
			bo.setVerb(read.getVerb());
		}
	}

	public BusinessObjectInterface getBO(String text, Object config) throws Exception {
		return getBO(new StringReader(text), config);
	}

	public void getBO(String text, BusinessObjectInterface bo, Object config) throws Exception {
		getBO(new StringReader(text), bo, config);
	}

	public BusinessObjectInterface getBO(InputStream in, Object config) throws Exception {
		return getBO(toReader(in), config);
	}

	public void getBO(InputStream in, BusinessObjectInterface bo, Object config) throws Exception {
		getBO(toReader(in), bo, config);
	}

	/** Takes a String, Reader, InputStream or byte array. */
	public BusinessObjectInterface getBO(Object data, Object config) throws Exception {
		if (data instanceof String) {
			return getBO((String) data, config);
		} else if (data instanceof Reader) {
			return getBO((Reader) data, config);
		} else if (data instanceof InputStream) {
			return getBO((InputStream) data, config);
		} else if (data instanceof byte[]) {
			return getBO(new ByteArrayInputStream((byte[]) data), config);
		}
		throw new NotImplementedException("No business object from a " + (data == null ? null : data.getClass().getName()));
	}

	public InputStream getStreamFromBO(BusinessObjectInterface bo, Object config) throws Exception {
		return new ByteArrayInputStream(getByteArrayFromBO(bo, config));
	}

	public byte[] getByteArrayFromBO(BusinessObjectInterface bo, Object config) throws Exception {
		return getStringFromBO(bo, config).getBytes(encoding);
	}

	/** An object stream holds one serialized String or byte array; other streams hold the text. */
	private Reader toReader(InputStream in) throws Exception {
		if (in instanceof ObjectInputStream) {
			Object o = ((ObjectInputStream) in).readObject();
			return o instanceof byte[] ? new InputStreamReader(new ByteArrayInputStream((byte[]) o), encoding)
					: new StringReader(String.valueOf(o));
		}
		return new InputStreamReader(in, encoding);
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** The locale that the business objects this handler makes are given. */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setOption(String name, String value) {
		if (name != null && value != null) {
			options.put(name, value);
		}
	}

	/** Traces under the TracingSubSystem option, or the class name. */
	protected void traceWrite(String msg, int level) {
		Object subSystem = options.get("TracingSubSystem");
		JavaConnectorUtil.traceWrite(level, (subSystem == null ? getClass().getName() : subSystem) + ": " + msg);
	}

	protected BusinessObjectInterface made(BusinessObjectInterface bo) {
		if (locale != null) {
			bo.setLocale(locale.toString());
		}
		return bo;
	}

	/** The plain instance format of CxObjectBase.dump() and CxObjectBase.read(). */
	public static class Plain extends DataHandler {

		public BusinessObjectInterface getBO(Reader reader, Object config) throws Exception {
			BusinessObjectInterface bo = CxObjectBase.read(new BufferedReader(reader));
			if (bo == null) {
				throw new CW_BOFormatException("No business object in the text");
			}
			return made(bo);
		}

		public String getStringFromBO(BusinessObjectInterface bo, Object config) {
			return bo.dump();
		}
	}

	/**
	 * XML: an element per business object named after its definition (less the prefix and '_'),
	 * with a verb attribute, holding an element per attribute that is not ignored, which holds
	 * the value (empty when blank) or the child business object elements.
	 */
	public static class Xml extends DataHandler {

		public BusinessObjectInterface getBO(Reader reader, Object config) throws Exception {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader))
					.getDocumentElement();
			String name = prefix == null ? root.getTagName() : prefix + "_" + root.getTagName();
			if (BusObjSpec.find(name) == null) {
				throw new CW_BOFormatException("No business object definition " + name + " for element " + root.getTagName());
			}
			return made(read(root, JavaConnectorUtil.createBusinessObject(name)));
		}

		private BusinessObjectInterface read(Element e, BusinessObjectInterface bo) throws Exception {
			if (e.hasAttribute("verb")) {
				bo.setVerb(e.getAttribute("verb"));
			}
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) {
					continue;
				}
				int i = bo.getAttributeIndex(((Element) n).getTagName());
				CxObjectAttr attr = bo.getAttrDesc(i);
				if (!attr.isObjectType()) {
					bo.setAttrValue(i, n.getTextContent());
					continue;
				}
				if (attr.isMultipleCard()) {
					bo.setAttrValue(i, new CxObjectContainer());
				}
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c instanceof Element) {
						BusinessObjectInterface child = read((Element) c, (BusinessObjectInterface) bo.makeNewAttrObject(i));
						if (attr.isMultipleCard()) {
							((CxObjectContainerInterface) bo.getAttrValue(i)).insertBusinessObject(child);
						} else {
							bo.setAttrValue(i, child);
						}
					}
				}
			}
			return bo;
		}

		public String getStringFromBO(BusinessObjectInterface bo, Object config) throws Exception {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(write(doc, bo));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, encoding);
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		}

		private Element write(Document doc, BusinessObjectInterface bo) throws Exception {
			String name = bo.getName();
			if (prefix != null && name.startsWith(prefix + "_")) {
				name = name.substring(prefix.length() + 1);
			}
			Element e = doc.createElement(name);
			if (bo.getVerb() != null && bo.getVerb().length() > 0) {
				e.setAttribute("verb", bo.getVerb());
			}
			for (int i = 0; i < bo.getAttrCount(); i++) {
				Object v = bo.getAttrValue(i);
				if (v == null) {
					continue;
				}
				Element a = (Element) e.appendChild(doc.createElement(bo.getAttrName(i)));
				if (v instanceof CxObjectContainerInterface) {
					CxObjectContainerInterface c = (CxObjectContainerInterface) v;
					for (int j = 0; j < c.getObjectCount(); j++) {
						a.appendChild(write(doc, c.getBusinessObject(j)));
					}
				} else if (v instanceof BusinessObjectInterface) {
					a.appendChild(write(doc, (BusinessObjectInterface) v));
				} else if (((String) v).length() > 0) {
					a.setTextContent((String) v);
				}
			}
			return e;
		}
	}
}

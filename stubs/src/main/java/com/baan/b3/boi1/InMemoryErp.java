// Stand-in for the ERP system that the BOI toolkit, the XML connector and the BDE reach: one per
// bus component, in this process. Its records are read at first use from BUSCOMPONENT.xml in the
// folder that -Dssa.erp names: <Erp user="..." password="..."> holding an element per record, named
// after its object type, whose child elements are its fields; the first field identifies a record.
// Changes to records of a type subscribed with publishChanges are published as events to the
// subscriber's bus component through its method execution server.
package com.baan.b3.boi1;

import com.eibus.java.james.James;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class InMemoryErp {

	private static final Map<String, InMemoryErp> SYSTEMS = new HashMap<String, InMemoryErp>();

	private final String busComponent;
	private final Element root;
	/** Object type to the bus component its changes are published to, and to the fields published. */
	private final Map<String, String> destinations = new HashMap<String, String>();
	private final Map<String, List<String>> selections = new HashMap<String, List<String>>();
	private int sequence;

	private InMemoryErp(String busComponent, Element root) {
		this.busComponent = busComponent;
		this.root = root;
	}

	/** The system of the bus component, its records read at first use. */
	public static InMemoryErp get(String busComponent) throws BoiException {
		synchronized (SYSTEMS) {
			InMemoryErp erp = SYSTEMS.get(busComponent);
			if (erp == null) {
				File file = new File(System.getProperty("ssa.erp", "."), busComponent + ".xml");
				try {
					erp = new InMemoryErp(busComponent, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
							.getDocumentElement());
				} catch (Exception e) {
					throw new BoiException("No ERP system for bus component " + busComponent + ": " + e);
				}
				SYSTEMS.put(busComponent, erp);
			}
			return erp;
		}
	}

	public String getBusComponent() {
		return busComponent;
	}

	public boolean logon(String user, String password) {
		return user != null && user.equals(root.getAttribute("user")) && root.getAttribute("password").equals(password);
	}

	/** The text of the element's first child element of that name, null when it has none. */
	public static String field(Element element, String name) {
		for (Element f : children(element)) {
			if (f.getTagName().equals(name)) {
				return f.getTextContent();
			}
		}
		return null;
	}

	public static List<Element> children(Element element) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The stored records of the type whose fields hold each field value of the example, if one is given. */
	private List<Element> records(String type, Element example) {
		List<Element> found = new ArrayList<Element>();
		List<Element> fields = example == null ? new ArrayList<Element>() : children(example);
		for (Element r : children(root)) {
			boolean match = r.getTagName().equals(type);
			for (int i = 0; match && i < fields.size(); i++) {
				match = fields.get(i).getTextContent().equals(field(r, fields.get(i).getTagName()));
			}
			if (match) {
				found.add(r);
			}
		}
		return found;
	}

	/** Copies of the records of the type that match the example (all with none). */
	public synchronized List<Element> find(String type, Element example) {
		List<Element> copies = new ArrayList<Element>();
		for (Element r : records(type, example)) {
			copies.add((Element) r.cloneNode(true));
		}
		return copies;
	}

	/** The stored record with the first field of the given one, null when there is none. */
	private Element identified(Element record) throws BoiException {
		List<Element> fields = children(record);
		if (fields.isEmpty()) {
			throw new BoiException("A " + record.getTagName() + " record without fields");
		}
		Element id = (Element) record.cloneNode(false);
		id.appendChild(fields.get(0).cloneNode(true));
		List<Element> found = records(record.getTagName(), id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds the record and publishes its creation; a failure to publish is added to failures. */
	public synchronized Element create(Element record, List<String[]> failures) throws BoiException {
		if (identified(record) != null) {
			throw new BoiException(record.getTagName() + " " + children(record).get(0).getTextContent() + " already exists");
		}
		Element stored = (Element) root.appendChild(root.getOwnerDocument().importNode(record, true));
		changed(stored, "Create", failures);
		return (Element) stored.cloneNode(true);
	}

	/** Sets the given fields of the record identified by the first one and publishes the change. */
	public synchronized Element change(Element record, List<String[]> failures) throws BoiException {
		Element stored = identified(record);
		if (stored == null) {
			throw new BoiException("No " + record.getTagName() + " " + children(record).get(0).getTextContent());
		}
		for (Element f : children(record)) {
			Node value = root.getOwnerDocument().importNode(f, true);
			Element old = null;
			for (Element o : children(stored)) {
				if (old == null && o.getTagName().equals(f.getTagName())) {
					old = o;
				}
			}
			if (old == null) {
				stored.appendChild(value);
			} else {
				stored.replaceChild(value, old);
			}
		}
		changed(stored, "Change", failures);
		return (Element) stored.cloneNode(true);
	}

	/** Removes the records that match the example and publishes their deletion. */
	public synchronized List<Element> delete(Element example, List<String[]> failures) throws BoiException {
		List<Element> found = records(example.getTagName(), example);
		if (found.isEmpty()) {
			throw new BoiException("No " + example.getTagName() + " matches");
		}
		for (Element r : found) {
			root.removeChild(r);
			changed(r, "Delete", failures);
		}
		return found;
	}

	/** From now on publishes each change of a record of the type, its given fields (all if none), to the destination. */
	public synchronized void publishChanges(String type, List<String> fields, String destination) {
		destinations.put(type, destination);
		selections.put(type, fields);
	}

	public synchronized void unpublishChanges(String type) {
		destinations.remove(type);
		selections.remove(type);
	}

	private void changed(Element record, String action, List<String[]> failures) {
		String destination = destinations.get(record.getTagName());
		if (destination != null) {
			publish(destination, record.getTagName(), action, Collections.singletonList(record), selections.get(record.getTagName()), failures);
		}
	}

	/**
	 * Sends an event with the records, each with the given fields only (all if none), to the
	 * method execution server of the bus component. A failure, told by the answer's messageCode
	 * or by the exception that the push raised, is added to failures as {code, text, source}.
	 */
	public synchronized void publish(String destination, String type, String action, List<Element> records,
			List<String> fields, List<String[]> failures) {
		try {
			Document event = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element control = add(add(event, "Event"), "ControlArea");
			add(control, "eventEntity").setTextContent(type);
			add(control, "eventAction").setTextContent(action);
			add(control, "eventSupplier").setTextContent(busComponent);
			add(control, "eventTimeStamp").setTextContent(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()));
			add(control, "eventTimeStampSequenceNR").setTextContent(String.valueOf(++sequence));
			Element data = add(event.getDocumentElement(), "DataArea");
			for (Element r : records) {
				Element copy = (Element) data.appendChild(event.importNode(r, true));
				for (Element f : children(copy)) {
					if (fields != null && !fields.isEmpty() && !fields.contains(f.getTagName())) {
						copy.removeChild(f);
					}
				}
			}
			Node answer = James.push(destination, event);
			Element result = answer instanceof Document ? ((Document) answer).getDocumentElement() : (Element) answer;
			if (result != null && field(result, "messageCode") != null) {
				failures.add(new String[] {field(result, "messageCode"), field(result, "messageText"), field(result, "messageSource")});
			}
		} catch (Exception e) {
			failures.add(new String[] {e.getClass().getSimpleName(), e.getMessage(), busComponent});
		}
	}

	private static Element add(Node parent, String name) {
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		return (Element) parent.appendChild(doc.createElement(name));
	}
}

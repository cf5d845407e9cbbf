// Stand-in for the XML connector's factory, with a request processor over the in-memory ERP
// systems (InMemoryErp).
package com.baan.ow.xmlconnector;

import com.baan.b3.boi1.BoiException;
import com.baan.b3.boi1.IUserSession;
import com.baan.b3.boi1.InMemoryErp;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLConnectorFactory {

	public static IRequestProcessor getProcessor() {
		return new Processor();
	}

	/**
	 * The request element is the first element with a ComponentName child (the bus component of
	 * the ERP system) and a Method child (Create, Change, Show, Delete or List); its first other
	 * child is named after the object type and holds the record, an element whose non-empty
	 * children are its fields. The response is the request document with each element named
	 * Request renamed Response and the record replaced by the resulting records: the one created,
	 * changed, shown or deleted, or every one that matches it for List. The error document holds
	 * result Success, or Failure with errorLevel infrastructure (no such system, logon refused) or
	 * applicationFailure and errorMessage; then the response holds the request's record unchanged.
	 */
	private static class Processor implements IRequestProcessor {

		public boolean execute(IUserSession session, String request, StringBuffer response, StringBuffer error) {
			Document doc;
			Element req;
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(request)));
				req = requestElement(doc.getDocumentElement());
			} catch (Exception e) {
				return false;
			}
			if (req == null) {
				return false;
			}
			Element holder = null;
			for (Element c : InMemoryErp.children(req)) {
				if (holder == null && !c.getTagName().equals("ComponentName") && !c.getTagName().equals("Method")) {
					holder = c;
				}
			}
			Document errorDoc = doc.getImplementation().createDocument(null, "ErrorDocument", null);
			Element errorRoot = errorDoc.getDocumentElement();
			String level = "infrastructure";
			try {
				InMemoryErp erp = InMemoryErp.get(InMemoryErp.field(req, "ComponentName"));
				if (session == null || !erp.logon(session.getUserInfo().getUsername(), session.getUserInfo().getPassword())) {
					throw new BoiException("Logon to " + erp.getBusComponent() + " refused");
				}
				level = "applicationFailure";
				if (holder == null || InMemoryErp.children(holder).isEmpty()) {
					throw new BoiException("The request holds no record");
				}
				Element given = InMemoryErp.children(holder).get(0);
				Element record = doc.createElement(holder.getTagName());
				for (Element f : InMemoryErp.children(given)) {
					if (f.getTextContent().length() > 0) {
						record.appendChild(f.cloneNode(true));
					}
				}
				List<Element> results = run(erp, InMemoryErp.field(req, "Method"), record);
				while (holder.getFirstChild() != null) {
					holder.removeChild(holder.getFirstChild());
				}
				for (Element r : results) {
					Element out = (Element) holder.appendChild(doc.createElement(given.getTagName()));
					for (Element f : InMemoryErp.children(r)) {
						out.appendChild(doc.importNode(f, true));
					}
				}
				errorRoot.appendChild(errorDoc.createElement("result")).setTextContent("Success");
			} catch (BoiException e) {
				errorRoot.appendChild(errorDoc.createElement("result")).setTextContent("Failure");
				errorRoot.appendChild(errorDoc.createElement("errorLevel")).setTextContent(level);
				errorRoot.appendChild(errorDoc.createElement("errorMessage")).setTextContent(e.getMessage());
			}
			List<Element> requests = new ArrayList<Element>();
			for (int i = 0; i < doc.getElementsByTagName("Request").getLength(); i++) {
				requests.add((Element) doc.getElementsByTagName("Request").item(i));
			}
			for (Element r : requests) {
				doc.renameNode(r, null, "Response");
			}
			response.append(write(doc));
			error.append(write(errorDoc));
			return true;
		}

		private static Element requestElement(Element e) {
			if (InMemoryErp.field(e, "ComponentName") != null) {
				return e;
			}
			for (Element c : InMemoryErp.children(e)) {
				Element found = requestElement(c);
				if (found != null) {
					return found;
				}
			}
			return null;
		}

		private static List<Element> run(InMemoryErp erp, String method, Element record) throws BoiException {
			List<String[]> failures = new ArrayList<String[]>();
			List<Element> results = new ArrayList<Element>();
			if ("Create".equals(method)) {
				results.add(erp.create(record, failures));
			} else if ("Change".equals(method)) {
				results.add(erp.change(record, failures));
			} else if ("Delete".equals(method)) {
				results.addAll(erp.delete(record, failures));
			} else if ("Show".equals(method) || "List".equals(method)) {
				results.addAll(erp.find(record.getTagName(), record));
				if (results.isEmpty() && "Show".equals(method)) {
					throw new BoiException("No " + record.getTagName() + " matches");
				}
				if ("Show".equals(method)) {
					results = results.subList(0, 1);
				}
			} else {
				throw new BoiException("Unknown method " + method);
			}
			return results;
		}

		private static String write(Node doc) {
			try {
				StringWriter out = new StringWriter();
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
				return out.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public void close() {
		}
	}
}

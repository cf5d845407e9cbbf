// Stand-in for the BDE's XML element manager: runs requests, as XML elements named after the
// object type, on the in-memory ERP system of a bus component (InMemoryErp). List and show take a
// selection (the fields returned) and a filter; methods: Delete, Create, and any other one changes
// the record identified by its first field; the methods of the EventManager object publish the
// records (PublishList) or each later change of them (PublishChanges, until UnPublishChanges) as
// events to the destination bus component. A failed request throws a BdeResultException with the
// system's message; an event that its receiver rejects leaves an information message.
package com.ssaglobal.bdeimpl.xml;

import com.baan.b3.boi1.BoiException;
import com.baan.b3.boi1.InMemoryErp;
import com.ssaglobal.bde.BdeException;
import com.ssaglobal.bde.BdeResultException;
import com.ssaglobal.bde.IBdeFilter;
import com.ssaglobal.bde.IBdeMessage;
import com.ssaglobal.bde.IBdeMessageIterator;
import com.ssaglobal.bde.IBdeMessageList;
import com.ssaglobal.bde.IBdeSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ElementManager {

	private InMemoryErp erp;
	private final List<IBdeMessage> information = new ArrayList<IBdeMessage>();

	public void initialize(String busComponent) throws BdeException {
		try {
			erp = InMemoryErp.get(busComponent);
		} catch (BoiException e) {
			throw new BdeException(e.getMessage());
		}
	}

	public void close() throws BdeException {
		erp();
		erp = null;
	}

	private InMemoryErp erp() throws BdeException {
		if (erp == null) {
			throw new BdeException("The element manager is not initialized");
		}
		return erp;
	}

	public ElementIterator executeList(String objectType, String verb, IBdeSelection selection, IBdeFilter filter) throws BdeException {
		return new ElementIterator(select(filtered(objectType, filter, -1), selection));
	}

	/** The record that matches the key element's fields. */
	public Element executeShow(Element key, String verb, IBdeSelection selection, IBdeFilter filter) throws BdeException {
		List<Element> found = erp().find(key.getTagName(), key);
		if (found.isEmpty()) {
			throw failure(verb, "No " + key.getTagName() + " matches");
		}
		return select(found, selection).get(0);
	}

	/** Runs the method on the record; returns the record as it stands after it (deleted: as it stood). */
	public Element executeMethod(Element element, String verb) throws BdeException {
		List<String[]> failures = new ArrayList<String[]>();
		try {
			if ("Delete".equals(verb)) {
				return erp().delete(element, failures).get(0);
			}
			return "Create".equals(verb) ? erp().create(element, failures) : erp().change(element, failures);
		} catch (BoiException e) {
			throw failure(verb, e.getMessage());
		} finally {
			inform(failures);
		}
	}

	/**
	 * The EventManager's methods on the object type. The control area names the destination bus
	 * component; for PublishList also maxNumberOfObjects and eventBatchSize (records per event).
	 */
	public void executeMethod(String objectType, String verb, IBdeSelection selection, IBdeFilter filter, Element controlArea)
			throws BdeException {
		String destination = InMemoryErp.field(controlArea, "destination");
		List<String> fields = selection == null ? null : selection.getSelection();
		if ("PublishList".equals(verb)) {
			String max = InMemoryErp.field(controlArea, "maxNumberOfObjects");
			String batch = InMemoryErp.field(controlArea, "eventBatchSize");
			List<Element> records = filtered(objectType, filter, max == null ? -1 : Integer.parseInt(max.trim()));
			int size = batch == null ? records.size() : Integer.parseInt(batch.trim());
			List<String[]> failures = new ArrayList<String[]>();
			for (int i = 0; i < records.size(); i += size) {
				erp().publish(destination, objectType, "List", records.subList(i, Math.min(i + size, records.size())), fields, failures);
			}
			inform(failures);
		} else if ("PublishChanges".equals(verb)) {
			erp().publishChanges(objectType, fields, destination);
		} else if ("UnPublishChanges".equals(verb)) {
			erp().unpublishChanges(objectType);
		} else {
			throw failure(verb, "EventManager has no method " + verb);
		}
	}

	private List<Element> filtered(String objectType, IBdeFilter filter, int max) throws BdeException {
		List<Element> records = new ArrayList<Element>();
		for (Element r : erp().find(objectType, null)) {
			if ((filter == null || filter.matches(r)) && (max < 0 || records.size() < max)) {
				records.add(r);
			}
		}
		return records;
	}

	/** The records with the selected fields only (all fields without a selection). */
	private static List<Element> select(List<Element> records, IBdeSelection selection) {
		for (Element r : records) {
			for (Element f : InMemoryErp.children(r)) {
				if (selection != null && !selection.getSelection().contains(f.getTagName())) {
					r.removeChild(f);
				}
			}
		}
		return records;
	}

	public boolean hasInformation() {
		return !information.isEmpty();
	}

	public IBdeMessageIterator getInformation() {
		final Iterator<IBdeMessage> messages = information.iterator();
		return new IBdeMessageIterator() {
			public boolean hasMoreElements() {
				return messages.hasNext();
			}

			public IBdeMessage nextElement() {
				return messages.next();
			}
		};
	}

	private BdeResultException failure(String verb, String text) {
		return new BdeResultException(new Message(verb + "Failed", "Error", text, erp == null ? null : erp.getBusComponent()));
	}

	private void inform(List<String[]> failures) {
		for (String[] f : failures) {
			information.add(new Message(f[0], "Warning", f[1], f[2]));
		}
	}

	/** A message without index, corrective action or details. */
	private static class Message implements IBdeMessage {

		private final String code, type, text, source;

		Message(String code, String type, String text, String source) {
			this.code = code;
			this.type = type;
			this.text = text;
			this.source = source;
		}

		public String getMessageCode() {
			return code;
		}

		public String getMessageType() {
			return type;
		}

		public String getMessageText() {
			return text;
		}

		public String getMessageSource() {
			return source;
		}

		public boolean hasMessageIndex() {
			return false;
		}

		public String getMessageIndex() {
			return null;
		}

		public boolean hasMessageCorrectiveAction() {
			return false;
		}

		public String getMessageCorrectiveAction() {
			return null;
		}

		public boolean hasMessageDetails() {
			return false;
		}

		public IBdeMessageList getMessageDetails() {
			return null;
		}
	}
}

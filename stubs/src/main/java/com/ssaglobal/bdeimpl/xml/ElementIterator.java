// Stand-in for the BDE's iterator over the record elements a list request returns.
package com.ssaglobal.bdeimpl.xml;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ElementIterator {

	private final Iterator<Element> elements;

	ElementIterator(List<Element> elements) {
		this.elements = elements.iterator();
	}

	public boolean hasMoreElements() {
		return elements.hasNext();
	}

	public Element nextElement() {
		return elements.next();
	}
}

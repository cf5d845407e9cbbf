// Stand-in for the eibus writer of a DOM node as indented XML text.
package com.eibus.xml.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class NiceW3CDOMWriter {

	private final Node node;

	public NiceW3CDOMWriter(Node node) {
		this.node = node;
	}

	/** The node as indented XML without a declaration; the exception's text if it can't be written. */
	public String toString() {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			return e.toString();
		}
	}
}

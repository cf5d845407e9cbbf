// Stand-in for the eibus holder of an XML node: the answer a method of the method execution
// server gives.
package com.eibus.util;

import org.w3c.dom.Node;

public class XMLNodeHolder {

	private Node value;

	public Node getValue() {
		return value;
	}

	public void setValue(Node value) {
		this.value = value;
	}
}

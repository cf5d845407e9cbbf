// Stand-in for com.ibm.as400.access.AS400Message (AS/400 Java toolbox): a message from a program call.
package com.ibm.as400.access;

public class AS400Message {

	private String text;

	AS400Message(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}

// Stand-in for com.ibm.as400.access.AS400Text (AS/400 Java toolbox): a fixed-length text field.
package com.ibm.as400.access;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Text of a fixed number of single-byte characters (ISO-8859-1 here), blank-padded. */
public class AS400Text {

	private int length;

	public AS400Text(int length, AS400 system) {
		this.length = length;
	}

	/** The text blank-padded or truncated to the field's length. */
	public byte[] toBytes(String text) {
		byte[] bytes = new byte[length];
		Arrays.fill(bytes, (byte) ' ');
		byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(value, 0, bytes, 0, Math.min(value.length, length));
		return bytes;
	}

	/** The String in the field's first length bytes, trailing blanks kept. */
	public Object toObject(byte[] bytes) {
		return new String(bytes, 0, Math.min(bytes.length, length), StandardCharsets.ISO_8859_1);
	}
}

// Stand-in for the broker host's growable character buffer.
package CxCommon;

import java.io.IOException;
import java.io.Writer;

/** A character buffer with the string searches its callers use. */
public class CxListBuffer {

	private final StringBuilder text;

	public CxListBuffer(int capacity) {
		text = new StringBuilder(capacity);
	}

	public CxListBuffer(String s) {
		text = new StringBuilder(s);
	}

	public CxListBuffer append(String s) {
		text.append(s);
		return this;
	}

	public CxListBuffer append(char c) {
		text.append(c);
		return this;
	}

	public int length() {
		return text.length();
	}

	public int indexOf(String s) {
		return text.indexOf(s);
	}

	public int indexOf(String s, int from) {
		return text.indexOf(s, from);
	}

	public int lastIndexOf(String s) {
		return text.lastIndexOf(s);
	}

	public boolean endsWith(String s) {
		return text.length() >= s.length() && text.substring(text.length() - s.length()).equals(s);
	}

	public String substring(int start, int end) {
		return text.substring(start, end);
	}

	/** The characters from start to end as a buffer of their own. */
	public CxListBuffer subList(int start, int end) {
		return new CxListBuffer(text.substring(start, end));
	}

	public void writeTo(Writer out) throws IOException {
		out.write(text.toString());
	}

	public String toString() {
		return text.toString();
	}
}

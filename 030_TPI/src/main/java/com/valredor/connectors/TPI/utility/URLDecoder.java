package com.valredor.connectors.TPI.utility;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

//-----------------------------------------------------------------------------
// Custom URLDecoder, the inverse of URLEncoder: '+' is a space and each
// percent-escaped byte is read back, the bytes as UTF-8.
//------------------------------------------------------------------------------

public class URLDecoder {

	private URLDecoder() { }

	/**
	 * A null string throws NullPointerException.
	 */
	public static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length()) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		try {
			return out.toString("UTF8");
		} catch (UnsupportedEncodingException uee) {
			// cannot happen
			return null;
		}
	}
}

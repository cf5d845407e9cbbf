/*
 * Wraps a string as an in-memory mail DataSource. The constructor parses the MIME type, falling
 * back to x-application-crossworld/x-businessobject on a parse error, and settles a charset
 * parameter for text types. getInputStream then encodes the string with that charset, or with
 * UTF-8 for non-text types.
 */
package com.valredor.connectors.EMail;

import com.valredor.connectors.EMail.utility.EMailConnectorUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;

public class AttachmentDataHandler implements DataSource {

	String mBOString;

	String mMimeType;

	String mCharset;

	String mName;

	ContentType mContentType;

	ByteArrayOutputStream mOutputStream;

	public AttachmentDataHandler(String name, String BOString, String mimeType, String charSet) {

		EMailConnectorUtil.traceWrite(5, "Enter AttachmentDataHandler()");

		mName= name;
		mBOString= BOString;
		mMimeType= mimeType;
		mCharset= charSet;

		try {
			mContentType= new ContentType(mimeType);

		} catch (Exception e) { // MessagingException or ParseException
			EMailConnectorUtil.traceWrite(5,
					"ParseException. mimeType=" + mimeType);

			// use the default content type "x-application-crossworld/x-businessobject"
			mContentType= new ContentType();
			mContentType.setPrimaryType("x-application-crossworld");
			mContentType.setSubType("x-businessobject");
		}

		if (mContentType.getPrimaryType().toLowerCase().equals("text")) {
			// No charset given: use US-ASCII if the text is 7bit, otherwise the default charset
			if (charSet==null) {
				// The probe copy passes a non-null charset, so the constructor does not recurse
				// again. If getEncoding reports "7bit", the UTF-8 bytes are plain ASCII, so
				// US-ASCII is used.
				AttachmentDataHandler tmpDS= new AttachmentDataHandler(name, BOString, mimeType, "UTF-8");
				String enc=MimeUtility.getEncoding(tmpDS); // "7bit" "quoted-printable" "base64"
				if (enc.toLowerCase().equals("7bit")) {
					charSet= "US-ASCII";
					mCharset= charSet;

				} else {
					// mCharset stays null on this path, so getInputStream falls back to the
					// platform default via getBytes(), matching this charset parameter.
					charSet= MimeUtility.mimeCharset(MimeUtility.getDefaultJavaCharset());
				}
			}
			mContentType.setParameter("charset", charSet);
		}

		// The string length is only the initial capacity; the buffer grows if more bytes are
		// written.
		mOutputStream= new ByteArrayOutputStream(mBOString.length());

		EMailConnectorUtil.traceWrite(5,
				"Construct DataSource for "+ mContentType.toString());
	}

	public InputStream getInputStream()
		throws IOException {
		InputStream in= null;
		if (mContentType.getPrimaryType().toLowerCase().equals("text")) {
			if (mCharset!=null) {
				// javaCharset maps the MIME charset name to the name Java's getBytes expects.
				in= new ByteArrayInputStream(mBOString.getBytes(MimeUtility.javaCharset(mCharset)));
			} else {
				in= new ByteArrayInputStream(mBOString.getBytes());
			}
		} else {
			in= new ByteArrayInputStream(mBOString.getBytes("UTF-8"));
		}
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		if (mOutputStream==null) {
			// Output not available.
			throw new IOException();
		}
		return mOutputStream;
	}

	public String getContentType() {
		return mContentType.toString();
	}

	public String getName() {
		return mName;
	}

}

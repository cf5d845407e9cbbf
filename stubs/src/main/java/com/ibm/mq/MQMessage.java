// Stand-in for the MQ client's message: the descriptor fields the project uses and a data buffer
// with a cursor. The text is coded in characterSet (1208 UTF-8, 819 ISO-8859-1, 437 the PC code
// page, other values UTF-8).
package com.ibm.mq;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MQMessage {

	public byte[] messageId = MQC.MQMI_NONE.clone();
	public byte[] correlationId = MQC.MQCI_NONE.clone();
	public int messageType = MQC.MQMT_DATAGRAM;
	public int report = MQC.MQRO_NEW_MSG_ID;
	public int feedback = 0;
	public String format = MQC.MQFMT_NONE;
	public int characterSet = 1208;
	public int encoding = 273;
	/** Tenths of a second; -1 never expires. */
	public int expiry = -1;
	public int priority = 4;
	public String replyToQueueName = "";
	public String replyToQueueManagerName = "";
	public String userId = "";

	private byte[] data = new byte[0];
	private int position;

	Charset charset() {
		switch (characterSet) {
		case 819:
			return StandardCharsets.ISO_8859_1;
		case 437:
			return Charset.forName("IBM437");
		default:
			return StandardCharsets.UTF_8;
		}
	}

	/** Writes at the cursor, replacing what is there and growing the data as needed. */
	public void write(byte[] bytes) {
		if (position + bytes.length > data.length) {
			data = Arrays.copyOf(data, position + bytes.length);
		}
		System.arraycopy(bytes, 0, data, position, bytes.length);
		position += bytes.length;
	}

	public void writeString(String text) throws IOException {
		write(text.getBytes(charset()));
	}

	public void readFully(byte[] bytes) throws IOException {
		if (getDataLength() < bytes.length) {
			throw new EOFException();
		}
		System.arraycopy(data, position, bytes, 0, bytes.length);
		position += bytes.length;
	}

	/** Reads the given number of characters. */
	public String readString(int length) throws IOException {
		String rest = new String(data, position, getDataLength(), charset());
		if (rest.length() < length) {
			throw new EOFException();
		}
		String text = rest.substring(0, length);
		position += text.getBytes(charset()).length;
		return text;
	}

	/** Reads up to the next line end, which it skips. */
	public String readLine() throws IOException {
		if (getDataLength() == 0) {
			throw new EOFException();
		}
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		while (position < data.length && data[position] != '\n') {
			line.write(data[position++]);
		}
		position = Math.min(position + 1, data.length);
		String text = new String(line.toByteArray(), charset());
		return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
	}

	public void seek(int offset) throws java.io.EOFException {
		if (offset < 0 || offset > data.length) {
			throw new EOFException();
		}
		position = offset;
	}

	/** All the data's bytes. */
	public int getMessageLength() {
		return data.length;
	}

	/** The bytes not yet read. */
	public int getDataLength() {
		return data.length - position;
	}

	public void clearMessage() {
		data = new byte[0];
		position = 0;
	}

	byte[] getData() {
		return data;
	}

	void setData(byte[] bytes) {
		data = bytes;
		position = 0;
	}
}

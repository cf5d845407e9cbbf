// Stand-in for the i2 CIS SDK's FileUtil: a text file read or written whole.
package com.i2.cis.util;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtil {

	/** Throws FileNotFoundException when the file does not exist. */
	public static String readFile(String name) throws IOException {
		FileInputStream in = new FileInputStream(name);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	public static void writeFile(String name, String text) throws IOException {
		FileWriter out = new FileWriter(name, StandardCharsets.UTF_8);
		try {
			out.write(text == null ? "" : text);
		} finally {
			out.close();
		}
	}
}

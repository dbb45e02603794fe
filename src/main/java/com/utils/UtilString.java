/*
 * Reads an input stream to its end in 1024-byte chunks and decodes the collected bytes as UTF-8.
 */
package com.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UtilString {
	
	/**
	 * 将输入流转换成String
	 */
	private static Integer BUFFER_SIZE = 1024;
	public static String InputStreamTOString(InputStream in) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		// count can be below the buffer size, so only that many bytes are written.
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);

		return new String(outStream.toByteArray(), "UTF-8");
	}
}

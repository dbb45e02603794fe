/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the digest as lowercase hex, optionally
 * cut to its middle 16 chars. Any exception inside, such as one caused by a null input, is printed
 * and the method returns the empty string.
 */
package com.md5;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * md5加密
	 * 
	 * @param plainText
	 *            明文（UTF-8）
	 * @param len
	 *            16: 32位小写结果的中间16位（第9到24位）；其他: 32位小写结果
	 */
	public static String Md5(String plainText, int len) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes("UTF-8"));
			byte[] b = md.digest();
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				int v = b[i] & 0xff;
				// Bytes below 16 get a leading zero, so 0x0a becomes "0a" and the full result is
				// always 32 chars before any cut.
				if (v < 16)
					buf.append("0");
				buf.append(Integer.toHexString(v));
			}
			result = buf.toString();
			if (len == 16) {
				result = result.substring(8, 24);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

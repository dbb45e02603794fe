package com.obdera.frame.crypto;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 32位小写md5（UTF-8）
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(str.getBytes("UTF-8"));
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				int v = b[i] & 0xff;
				if (v < 16)
					buf.append("0");
				buf.append(Integer.toHexString(v));
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

/*
 * Delegates to com.md5.MD5.Md5 with len 32, so it returns the full hex digest.
 */
package com.obdera.analysis.util;

public class MD5 {

	/**
	 * 32位小写md5（UTF-8）
	 */
	public static String getMD5(String str) {
		return com.md5.MD5.Md5(str, 32);
	}
}

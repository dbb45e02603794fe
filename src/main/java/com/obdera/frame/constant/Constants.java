/*
 * Shared constants: two pixel-format codes, member key and level strings, and a settable Android
 * ID.
 */
package com.obdera.frame.constant;

public class Constants {
	public static final int RGB_565 = 0;
	public static final int RGBA_8888 = 1;
	public static final String MEMBERL_KEY = "MEMBER_KEY_PLACEHOLDER";
	public static final String MEMBERL_LEVEL = "android";
	public static String ANDROID_ID = "";
}

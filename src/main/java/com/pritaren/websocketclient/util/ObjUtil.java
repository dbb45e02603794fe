/*
 * Static helpers that turn loosely typed objects into strings or numbers with a fallback default,
 * and that test strings for blankness or for membership in an array. Each converter starts from
 * the default and replaces it only when the input is non-null and of a handled type.
 */
package com.pritaren.websocketclient.util;

/**
 * 对象帮助类
 *
 */
public class ObjUtil {

	/**
	 * 对象转化为字符串
	 * 
	 * @param obj
	 * @return
	 */
	public static String obj2Str(Object obj) {
		return obj2Str(obj, "");
	}

	/**
	 * 对象转化为字符串
	 * 
	 * @param obj
	 * @return
	 */
	public static String obj2Str(Object obj, String defaultValue) {
		// A blank string keeps the default. Double and Float are truncated toward zero, so 3.7
		// gives "3" and -2.9 gives "-2".
		String result = defaultValue;
		if (obj != null) {
			if (obj instanceof String) {
				if (!isStrBlank((String) obj))
					result = (String) obj;
			} else if (obj instanceof Integer) {
				result = String.valueOf(((Integer) obj).intValue());
			} else if (obj instanceof Short) {
				result = String.valueOf(((Short) obj).shortValue());
			} else if (obj instanceof Double) {
				// 防止转化之后在数字后面出现.0
				result = String.valueOf((int) ((Double) obj).doubleValue());
			} else if (obj instanceof Float) {
				result = String.valueOf((int) ((Float) obj).floatValue());
			} else {
				result = obj.toString();
			}
		}
		return result;
	}

	/**
	 * 对象转化为整型
	 * 
	 * @param obj
	 * @return
	 */
	public static int getInt(Object obj) {
		return getInt(obj, 0);
	}

	/**
	 * 对象转化为整型
	 * 
	 * @param obj
	 * @return
	 */
	public static int getInt(Object obj, int defaultVal) {
		// Only Double and String are converted. Any other type, including Integer, returns the
		// default, as does an unparsable string such as "12a", whose exception is swallowed.
		int result = defaultVal;
		if (obj != null) {
			try {
				if (obj instanceof Double) {
					result = ((Double) obj).intValue();
				} else if (obj instanceof String) {
					result = Integer.parseInt((String) obj);
				}
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 对象转化为长整型
	 * 
	 * @param obj
	 * @return
	 */
	public static long getLong(Object obj) {
		return getLong(obj, 0);
	}

	/**
	 * Same rules as getInt: a Double is truncated, a String must parse as a long, and anything
	 * else keeps the default.
	 */
	public static long getLong(Object obj, long defaultVal) {
		long result = defaultVal;
		if (obj != null) {
			try {
				if (obj instanceof Double) {
					result = ((Double) obj).longValue();
				} else if (obj instanceof String) {
					result = Long.parseLong((String) obj);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 检测字符串是否为空(null,"","  ")
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isStrBlank(String str) {
		boolean retb = true;
		// Whitespace is judged by Character.isWhitespace, so " \t" counts as blank.
		if (str == null || "".equals(str)) {
			return true;
		}
		int strLen = str.length();
		if (strLen == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				retb = false;
				break;
			}
		}
		return retb;
	}

	/**
	 * 检测字符串是否不为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isStrNotBlank(String str) {
		return !isStrBlank(str);
	}

	/**
	 * 检测字符串是否存在于字符串数组中,可用来判断用户输入命令的有效性
	 * 
	 * @param strArr
	 *            命令数组
	 * @param str2find
	 *            输入的待检测的命令
	 * @return ture 存在 | false 不存在
	 */
	public static boolean contains(String[] strArr, String str2find) {
		boolean retb = false;
		if (strArr == null || strArr.length == 0 || str2find == null
				|| "".equals(str2find)) {
			return false;
		}
		int len = strArr.length;
		for (int i = 0; i < len; i++) {
			if (strArr[i].equals(str2find)) {
				retb = true;
				break;
			}
		}
		return retb;
	}
}

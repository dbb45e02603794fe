/*
 * Formats a Date as a timestamp string to the second, in the default time zone, using a new
 * formatter on each call.
 */
package com.obdera.frame.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 日期转为"yyyy-MM-dd HH:mm:ss"格式
	 */
	public static String getString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}

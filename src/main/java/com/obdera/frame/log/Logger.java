/*
 * Static wrappers that forward info, warning and error messages to android.util.Log with the
 * caller's tag.
 */
package com.obdera.frame.log;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

/*
 * Stores, per api name, the time of the last successful call in a private SharedPreferences file,
 * and compares it with a number of days to decide whether to call again.
 */
package com.obdera.frame.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.PritarenApp;

/**
 * 接口缓存：按接口名记下上次成功请求的时间，判断是否该再次请求
 */
public class ApiCache {
	private static final String SP_NAME = "api_cache";

	/**
	 * 距上次成功请求已满days天时返回true（从未请求过也为true，days为0时每次都为true）
	 * 
	 * @param days
	 *            缓存天数
	 * @param api
	 *            接口名
	 */
	public static boolean isUpdateCache(int days, String api) {
		long last = getPreferences().getLong(api, 0L);
		// 24L forces long arithmetic, so large day counts do not overflow int; for example, days 1
		// needs 86,400,000 ms to have passed. A missing key reads as 0.
		return System.currentTimeMillis() - last >= days * 24L * 3600 * 1000;
	}

	/**
	 * 记下接口这次成功请求的时间
	 * 
	 * @param api
	 *            接口名
	 */
	public static void setNowCacheFlag(String api) {
		// commit writes synchronously on the calling thread.
		getPreferences().edit().putLong(api, System.currentTimeMillis()).commit();
	}

	private static SharedPreferences getPreferences() {
		// Uses the application instance rather than a caller's Context.
		return PritarenApp.getInstance().getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
	}
}

/*
 * Parses JSON into the given class with the shared Gson; null input or any parse failure yields
 * null and prints the error.
 */
package com.pritaren.websocketclient.util;

import com.pritaren.websocketclient.websocket.common.Global;

public class BeanUtil {
	/** JSON 转换生成bean */
	public static <T> T transMap2Bean2(String json, Class<T> clz) {
		T t = null;
		if (json != null && clz != null) {
			try {
				t = Global.gson.fromJson(json, clz);
			} catch (Exception e) {
				System.out.println("transMap2Bean2 Error " + e.getLocalizedMessage());
			}
		}
		return t;
	}

}

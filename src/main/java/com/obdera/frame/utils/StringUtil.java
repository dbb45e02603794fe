/*
 * Appends the map entries to a base url as an encoded query string, starting with '?' or '&'
 * depending on whether the url already has a query.
 */
package com.obdera.frame.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 拼接请求地址：url?key=value&...，value按UTF-8编码
	 */
	public static String getRequestUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		// Example: base "a/b" with t = "x y" gives "a/b?t=x+y"; base "a/b?k=1" gives
		// "a/b?k=1&t=x+y".
		String sep = url.indexOf('?') == -1 ? "?" : "&";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sep).append(entry.getKey()).append('=');
			String value = entry.getValue() == null ? "" : entry.getValue();
			try {
				// URLEncoder turns spaces into '+'. Java always supports UTF-8, so the raw-value
				// fallback does not run in practice.
				sb.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(value);
			}
			sep = "&";
		}
		return sb.toString();
	}
}

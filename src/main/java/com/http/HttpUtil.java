/*
 * Static wrapper over one shared AsyncHttpClient. Both get methods pass straight through to it,
 * and results arrive on the handler the caller supplies.
 */
package com.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步http请求工具：所有请求共用一个AsyncHttpClient，结果回调到调用者的handler
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * get请求
	 */
	public static void get(String urlString, AsyncHttpResponseHandler res) {
		client.get(urlString, res);
	}

	/**
	 * 带参数的get请求，参数拼到url后面
	 */
	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.get(urlString, params, res);
	}
}

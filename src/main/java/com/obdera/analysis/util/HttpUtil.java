/*
 * Wraps Apache HttpClient for form POSTs and GETs. Each request turns its parameters into UTF-8
 * URL-encoded name-value pairs, creates a new DefaultHttpClient, logs the full URL with the
 * encoded query, and treats only status 200 as success. The three request methods differ in what
 * they return: the POST gives the body or null, the string GET gives the body, null or "error",
 * and the stream GET hands back the open response stream.
 */
package com.obdera.analysis.util;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/**
	 * Copies map entries into pairs in the map's iteration order, so with a HashMap the parameter
	 * order is unspecified; a null map throws NullPointerException.
	 */
	public static List<BasicNameValuePair> setParams(Map<String, String> param) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		Set<String> keySet = param.keySet();
		for (String key : keySet) {
			params.add(new BasicNameValuePair(key, param.get(key)));
		}
		return params;
	}
	
	public static String postUrlContent(String basicUrl,
			Map<String, String> paramMap) {

		List<BasicNameValuePair> params = setParams(paramMap);
		// Encoded only for the log line; the POST itself sends the pairs in the request body.
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		HttpPost httpPost = new HttpPost(basicUrl);
		Logger.i(TAG, "url:" + basicUrl + "?" + param);
		HttpClient httpClient = null;
		String responseData = null;
		try {
			// The body is form-urlencoded in UTF-8, so a value "a b" under key pkey is sent as
			// pkey=a+b.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpClient = new DefaultHttpClient();
			// Both timeouts are 5000 ms: one for opening the connection and one for the wait
			// between incoming data.
			httpClient.getParams().setParameter("http.connection.timeout", 5000);
			httpClient.getParams().setParameter("http.socket.timeout", 5000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any other status leaves responseData null, the same result as a thrown exception, so
			// callers cannot tell the two apart.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseData = EntityUtils.toString(httpResponse.getEntity());
				Logger.i(TAG, "result:" + responseData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Shuts down this call's connection manager on every path, including the early return
			// in the catch.
			httpClient.getConnectionManager().shutdown();
			Logger.i(TAG, "请求结束，释放资源!");
		}
		return responseData;
	}

	/**
	 * 通过get请求获得字符串
	 * 
	 * @param basicUrl
	 * @param params
	 * @return
	 */
	public static String getUrlContent(String basicUrl,
			List<BasicNameValuePair> params) {

		InputStream is = null;
		String responseData = null;
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		HttpGet getMethod = new HttpGet(basicUrl + "?" + param);
		Logger.i(TAG, "url:" + basicUrl + "?" + param);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(getMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.i(TAG, "statusCode:" + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
				byte[] data = StreamTools.getBytes(is);
				responseData = new String(data, "utf-8");
				Logger.i(TAG, "responseData:" + responseData);
			}
		} catch (Exception e) {
			// An exception returns the literal "error", while a non-200 status returns null, so
			// callers can tell the two apart.
			responseData = "error";
			e.printStackTrace();
			return responseData;
		} finally {
			// Closes the entity stream before shutting down the client; a failed close is printed
			// and does not change the result.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
		}
		return responseData;
	}

	/**
	 * 通过get请求获得输入流
	 * 
	 * @param basicUrl
	 * @param params
	 * @return
	 */
	public static InputStream getUrlInputStream(String basicUrl,
			List<BasicNameValuePair> params) {

		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		HttpGet getMethod = new HttpGet(basicUrl + "?" + param);
		Logger.i(TAG, "url:" + basicUrl + "?" + param);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(getMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.i(TAG, "statusCode:" + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				// The caller owns this stream and must read and close it; the client is not shut
				// down here, so the stream stays readable.
				return response.getEntity().getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception and a non-200 status both return null.
			return null;
		}
		return null;
	}
}

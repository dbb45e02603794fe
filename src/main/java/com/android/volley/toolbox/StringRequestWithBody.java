/*
 * Turns a URL with a query string into a form POST: the request goes to the part before the first
 * '?', and the part after it becomes the body, encoded with the params encoding and labelled as
 * form data.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * POST的StringRequest：传入带参数的url（url?a=1&b=2），请求发到问号前的地址，
 * 问号后的参数作为表单body提交
 */
public class StringRequestWithBody extends StringRequest {
	private final String body;

	public StringRequestWithBody(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, getPath(url), listener, errorListener);
		int pos = url.indexOf('?');
		body = pos == -1 ? "" : url.substring(pos + 1);
	}

	private static String getPath(String url) {
		int pos = url.indexOf('?');
		return pos == -1 ? url : url.substring(0, pos);
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			return body.getBytes(getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			return body.getBytes();
		}
	}
}

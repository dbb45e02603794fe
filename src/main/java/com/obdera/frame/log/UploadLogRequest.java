/*
 * Volley POST request that sends device ID, app key, version name, a content string and the time
 * as form parameters to a fixed endpoint. It signs them with an MD5 "pkey" and gives the raw
 * response body to the success listener as a string.
 */
package com.obdera.frame.log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.utils.DateUtil;

import java.util.HashMap;
import java.util.Map;

public class UploadLogRequest extends Request<String> {

	private static final String api = "http://manage.mobile.example/analysisApi/log/insertLog.shtm";
	private String deviceId;
	private String appKey;
	private String versionname;
	private String content;

	private Response.Listener<String> mListener;

	public UploadLogRequest(String deviceId, String appKey, String versionname,
			String content, Response.ErrorListener errListener,
			Response.Listener<String> successlistener) {
		// The URL passed here is empty because getUrl() below returns the fixed endpoint.
		super(Method.POST, "", errListener);
		this.deviceId = deviceId;
		this.appKey = appKey;
		this.versionname = versionname;
		this.content = content;
		mListener = successlistener;
	}

	@Override
	protected void deliverResponse(String response) {
		// A null success listener is tolerated; the response is then dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public String getUrl() {
		return api;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Computed on each call, so the "time" sent and the time inside pkey always match: pkey =
		// MD5(deviceId + appKey + time + key).
		String time = DateUtil.getCurrentDate();
		Map<String, String> params = new HashMap<String, String>();
		String paramString = deviceId + appKey + time + "PERSON_KEY_PLACEHOLDER";
		String pkey = MD5.getMD5(paramString);
		params.put("pkey", pkey);
		params.put("deviceid", deviceId);
		params.put("versionname", versionname);
		params.put("appkey", appKey);
		params.put("content", content);
		params.put("time", time);
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> res = null;
		try {
			String jsonStr = "";
			if (response != null) {
				// The body is decoded with the charset from the response headers; a null response
				// leaves it "".
				jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			}
			res = Response.success(jsonStr,HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any decoding failure becomes a VolleyError and goes to the error listener.
			res = Response.error(new VolleyError(e));
		}
		return res;
	}
}

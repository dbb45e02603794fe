/*
 * Asks the update server whether a newer app build exists and turns the reply into one of the two
 * callbacks. checkUpdate builds a signed GET url from the current time, app key, platform and
 * local version code, and queues it with the tag "Updater". The Volley listeners then parse the
 * JSON and call successListener or errorListener. Both listeners need to be set before
 * checkUpdate, because every response path calls one of them directly. release cancels queued
 * requests under that tag and drops the listeners and the context.
 */
package com.obdera.frame.update;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.PritarenApp;
import com.obdera.frame.constant.API;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.impl.IErrorListener;
import com.obdera.frame.impl.ISuccessListener;
import com.obdera.frame.log.Logger;
import com.obdera.frame.tool.ApiCache;
import com.obdera.frame.utils.AppUtil;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.pritebex.Global;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能: 检查app更新
 * 
 * 服务器返回 {"code":1,"vercode":3,"vername":"2.2.0","url":"安装包地址","info":"更新说明"}，
 * vercode大于本机版本号时成功回调(vername, url, info)，否则失败回调
 */
public class Updater implements API {
	/**
	 * This string is also the ApiCache key and, through TAG, the request tag that release cancels.
	 * UPDATE_URL comes from implementing the API interface.
	 */
	public static final String API = "Updater";
	private static final String TAG = Updater.API;

	private Context context;
	private ISuccessListener successListener;
	private IErrorListener errorListener;

	public Updater(Context context, boolean isAuto) {
		this.context = context;
	}

	public void setOnSucess(ISuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setOnError(IErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * 请求更新信息
	 */
	public void checkUpdate() {
		HashMap<String, String> params = new HashMap<String, String>();
		String time = DateUtil.getString(new Date());
		params.put("time", time);
		// The signature is the 32-char lowercase MD5 of the same time string followed by a fixed
		// suffix, so it changes every second.
		params.put("pkey", MD5.getMD5(time + "PKEY_SALT"));
		params.put("appkey", Global.appKey);
		params.put("platform", "1");
		params.put("vercode", String.valueOf(getVerCode()));
		// The params come from a HashMap, so their order in the query string is not fixed.
		String url = StringUtil.getRequestUrl(UPDATE_URL, params);
		StringRequest request = new StringRequest(url, new SuccessListener(),
				new UpdateErrorListener());
		PritarenApp.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * 取消未完成的请求，不再回调
	 */
	public void release() {
		PritarenApp.getInstance().cancelPendingRequests(TAG);
		successListener = null;
		errorListener = null;
		context = null;
	}

	private int getVerCode() {
		PackageInfo info = AppUtil.getPackageInfo(context);
		// 0 makes any positive server vercode count as newer.
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 请求成功回调
	 */
	class SuccessListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				// Any code other than 1 sends the raw response to the error callback. A body that
				// is not JSON, or lacks code, throws and ends in the catch below.
				if (json.getInt("code") != 1) {
					errorListener.onError("服务器返回失败：" + response);
					return;
				}
				// 服务器已答复，本次检查完成
				ApiCache.setNowCacheFlag(API);
				// Example: a server vercode of 3 against a local 2 calls the success callback,
				// while 3 against 3 reports "already latest" through the error callback. The
				// timestamp is stored in both cases. info may be missing and then becomes "", but
				// a missing vername or url throws.
				if (json.getInt("vercode") > getVerCode()) {
					successListener.onSucess(json.getString("vername"),
							json.getString("url"), json.optString("info"));
				} else {
					errorListener.onError("当前已是最新版本");
				}
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
				errorListener.onError("更新信息解析失败：" + e.toString());
			}
		}
	}

	/**
	 * 请求失败回调
	 */
	class UpdateErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.e(TAG, error.toString());
			errorListener.onError(error.toString());
		}
	}
}

/*
 * Sends one usage-duration value for this device to the analytics server. upload requires a
 * non-empty totaltime and an available network. It passes the time, pkey, appkey, totaltime and
 * deviceid parameters, with the base address, to StringUtil.getRequestUrl and queues a string
 * request for the result. The success listener notifies uploadCallBack, the optional callback and
 * the API cache flag; the error listener logs and notifies only the optional callback.
 */
package com.obdera.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.app.PritarenApp;
import com.obdera.frame.constant.API;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.impl.OnCallback;
import com.obdera.frame.log.Logger;
import com.obdera.frame.tool.ApiCache;
import com.obdera.frame.update.UploadCallBack;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.StringUtil;
import com.pritebex.Global;

import java.util.Date;
import java.util.HashMap;

/**
 * 功能: 提交使用时长
 */
public class AUseTime implements API {
	public static final String API = "AUseTime";
	private static final String TAG = AUseTime.API;
	private Context context;
	private UploadCallBack uploadCallBack;
	/**
	 * Replaced on each upload that passes the checks and read when a reply arrives, so pending
	 * replies go to the most recently stored callback.
	 */
	private OnCallback<String> callback;

	public AUseTime(Context context, UploadCallBack uploadCallBack) {
		this.context = context;
		this.uploadCallBack = uploadCallBack;
	}

	public void upload(String totaltime) {
		upload(totaltime, null);
	}

	/**
	 * 启动提交数据
	 * 
	 * @param totaltime
	 * @param callback
	 */
	public void upload(String totaltime, OnCallback<String> callback) {
		// A null or empty totaltime, or no network, returns without sending anything and without
		// calling any callback.
		if (!TextUtils.isEmpty(totaltime) && NetUtil.detectAvailable(context)) {
			this.callback = callback;
			if (callback != null) {
				callback.onPreExecute();
			}
			Logger.i(TAG, "提交使用时长：" + totaltime);
			HashMap<String, String> params = new HashMap<String, String>();
			String time = DateUtil.getString(new Date());
			// Derived from the same time string that is sent as the time parameter.
			String pkey = MD5.getMD5(time + "PKEY_SALT");
			params.put("time", time);
			params.put("pkey", pkey);
			params.put("appkey", Global.appKey);
			params.put("totaltime", totaltime);
			// The device id travels as its own parameter here, whereas the device-information
			// upload puts it inside its JSON content.
			params.put("deviceid", PhoneUtil.getDeviceID(context));
			String uploadUrl = StringUtil.getRequestUrl(
					"http://analytics.example/analysisApi/uploadUseTime.shtm", params);
			StringRequestWithBody request = new StringRequestWithBody(
					uploadUrl, new SuccessListener(), new UpdateErrorListener());
			PritarenApp.getInstance().addToRequestQueue(request, TAG);
		}

	}

	/**
	 * 上传成功回调
	 */
	class SuccessListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			// Only a success reaches uploadCallBack, which must be non-null. Errors are logged
			// and reach only the progress callback.
			uploadCallBack.uploadTotalTimeComplete();
			if (callback != null) {
				callback.onSuccess(response);
			}
			// Set only after a successful reply; errors leave the cache flag untouched.
			ApiCache.setNowCacheFlag(AUseTime.API);
			System.out.println("提交单次使用时间成功："+ response);

		}
	}

	/**
	 * 上传失败回调
	 */
	class UpdateErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.e(TAG, error.toString());
			if (callback != null) {
				callback.onFailure(error.toString());
			}
		}
	}

}

/*
 * Sends one device-information record, with a batch of run entries, to the analytics server.
 * upload first checks the network. It then fills the time, pkey, appkey and content parameters,
 * with content built as JSON by getBaseInfoJson, and queues a string request. The two inner
 * listeners handle the reply: success notifies uploadCallBack, the optional callback and the API
 * cache flag, while failure only logs and notifies the optional callback. The callback field is
 * shared between each upload call and the listeners of the requests it sends.
 */
package com.obdera.analysis;

import android.content.Context;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能: 提交手机信息
 */
public class APhoneInfo implements API {
	public static final String API = "APhoneInfo";
	private static final String TAG = APhoneInfo.API;

	private Context context;
	private UploadCallBack uploadCallBack;
	/**
	 * Set on every upload that reaches the network branch, even to null, and read by the listeners
	 * only when a reply arrives. A reply to an earlier request therefore goes to whichever
	 * callback the latest call stored.
	 */
	private OnCallback<String> callback;

	public APhoneInfo(Context context, UploadCallBack uploadCallBack) {
		this.context = context;
		this.uploadCallBack = uploadCallBack;
	}

	public void upload(String runString) {
		upload(runString, null);
	}

	/**
	 * 启动提交数据
	 * 
	 * @param runString
	 * @param callback
	 */
	public void upload(String runString, OnCallback<String> callback) {
		// Without a network nothing is sent and no callback is called, neither onPreExecute nor
		// onFailure.
		if (NetUtil.detectAvailable(context)) {
			this.callback = callback;
			if (callback != null) {
				callback.onPreExecute();
			}
			Logger.i(TAG, "upload  APhoneInfo=" + runString);
			HashMap<String, String> params = new HashMap<String, String>();
			String time = DateUtil.getString(new Date());
			// 获取将要传递的json格式文件
			String content = getBaseInfoJson(runString);
			// The key is the MD5 of the timestamp followed by a fixed suffix, so it changes with
			// the time value and is computed from the same string sent as the time parameter.
			String pkey = MD5.getMD5(time + "PKEY_SALT");
			params.put("time", time);
			params.put("pkey", pkey);
			params.put("appkey", Global.appKey);
			params.put("content", content);
			// 获取传递的url网络地址
			String uploadUrl = StringUtil.getRequestUrl(
					"http://analytics.example/analysisApi/batchUploadBaseInfo.shtm", params);
			StringRequestWithBody request = new StringRequestWithBody(uploadUrl, new SuccessListener(),
					new UpdateErrorListener());
			// TAG is both the log tag and the tag the request is queued under.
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
			uploadCallBack.uploadIphoneComplete();
			if (callback != null) {
				callback.onSuccess(response);
			}
			// The cache flag for this API name is set only here, after a successful reply.
			ApiCache.setNowCacheFlag(APhoneInfo.API);
			System.out.println("用户设备统计返回数据成功：" + response);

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
			System.out.println("用户设备统计返回数据失败：" + error.toString());
		}
	}

	/**
	 * 创建手机设备信息Json格式
	 * 
	 * @param runSP
	 *            应用使用时间信息
	 */
	private String getBaseInfoJson(String runSP) {
		// Device values are read once per call, and the operator and app version are copied into
		// every run item rather than into the phone object.
		String deviceid = PhoneUtil.getDeviceID(context);
		String version = PhoneUtil.getPhoneVersion(context);
		String brand = PhoneUtil.getBrandModel(context);
		String resolution = PhoneUtil.getResolution(context);
		String operator = PhoneUtil.getOperator(context);
		String appversion = PhoneUtil.getVerName(context);
		// If building the JSON throws, the exception is logged and this empty string is returned,
		// so upload still sends a request with empty content.
		String ret = "";
		JSONObject jObject = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			obj.put("deviceid", deviceid);
			// platform is always sent as the fixed string "1".
			obj.put("platform", "1");
			obj.put("version", version);
			obj.put("brand", brand);
			obj.put("resolution", resolution);
			jObject.put("phone", obj);
			JSONArray runs = new JSONArray();
			// runSP is a comma-separated list of network#runtime pairs. For example, "A#120,B#30"
			// yields two apprun items: A with runtime 120 and B with 30. An entry with no '#' is
			// skipped, and for "A#120#9" only the first two parts are used.
			String[] entries = runSP.split(",");
			for (String run : entries) {
				String[] parts = run.split("#");
				if (parts.length > 1) {
					JSONObject item = new JSONObject();
					String newwork = parts[0];
					String runtime = parts[1];
					item.put("network", newwork);
					item.put("runtime", runtime);
					item.put("operatorer", operator);
					item.put("appversion", appversion);
					runs.put(item);
				}
			}
			jObject.put("apprun", runs);
			ret = jObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return ret;
	}
}

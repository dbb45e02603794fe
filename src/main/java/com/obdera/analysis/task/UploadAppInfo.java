/*
 * Sends a list of application records to a collection endpoint as a signed form POST and returns
 * whether the server accepted it.
 */
package com.obdera.analysis.task;

import com.obdera.analysis.config.IConstants;
import com.obdera.analysis.util.HttpUtil;
import com.obdera.analysis.util.JsonUtil;
import com.obdera.analysis.util.Logger;
import com.obdera.analysis.util.MD5;
import com.obdera.analysis.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadAppInfo {
	private static final String TAG = "analysis";

	public static boolean upload(List<?> list) {
		boolean result = false;
		try {
			long submittime = TimeUtil.getTimemillisecond();
			// The signature is the MD5 of the submit time's decimal digits followed by
			// APP_DATA_KEY, and the same submittime is sent alongside it.
			String pkey = MD5.getMD5(submittime + IConstants.APP_DATA_KEY);
			String jsonstr = JsonUtil.getAppInfoJson(list);

			Map<String, String> params = new HashMap<String, String>();
			params.put("jsonstr", jsonstr);
			params.put("pkey", pkey);
			params.put("submittime", "" + submittime);

			String url = "http://data.collector.example/CollectMobileData";
			String json = HttpUtil.postUrlContent(url, params);
			// A reply of exactly "false" counts as failure. A null reply from postUrlContent makes
			// equals throw, and the catch logs it, so the method returns false.
			boolean isSuc = !json.equals("false");
			String message = isSuc ? "上传应用操作信息成功" : "上传应用操作信息失败";
			if (isSuc)
				result = true;
			Logger.i(TAG, message);
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
		return result;
	}
}

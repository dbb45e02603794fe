/*
 * Uploads device and app run-time information as a signed form POST, and reports success when the
 * reply passes StringUtil.isNotNull.
 */
package com.obdera.analysis.task;

import com.obdera.analysis.entity.AppRunTimeInfo;
import com.obdera.analysis.util.HttpUtil;
import com.obdera.analysis.util.JsonUtil;
import com.obdera.analysis.util.MD5;
import com.obdera.analysis.util.StringUtil;
import com.obdera.analysis.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadMobileInfo {

	/**
	 * 上传手机基本信息
	 * 
	 * @param appkey
	 * @param runtimeList
	 */
	public static boolean upload(String appkey,
			List<AppRunTimeInfo> runtimeList) {
		String time = TimeUtil.getCurrentDate();
		String overPassword = "YOUR_PKEY_SALT";
		// pkey is the MD5 of the current date string followed by the salt, and the time parameter
		// carries that same date string.
		String pkey = MD5.getMD5(time + overPassword);
		// runtimeList must hold at least one entry, because getMobileJson reads the first element
		// for the phone fields.
		String content = JsonUtil.getMobileJson(runtimeList);
		Map<String, String> params = new HashMap<String, String>();
		params.put("time", time);
		params.put("pkey", pkey);
		params.put("appkey", appkey);
		params.put("content", content);
		String url = "http://manage.mobile.collector.example/analysisApi/batchUploadBaseInfo.shtm";
		// postUrlContent returns null on a non-200 status or on any request failure.
		String result = HttpUtil.postUrlContent(url, params);
		return StringUtil.isNotNull(result);
	}
}

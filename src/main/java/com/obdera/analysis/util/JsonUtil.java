/*
 * Builds JSON payload strings for the upload tasks. getMobileJson nests one phone object, built
 * from the first run-time record, beside an apprun array that holds one object for each record.
 */
package com.obdera.analysis.util;

import com.obdera.analysis.entity.AppRunTimeInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static String getAppInfoJson(List<?> list) {
		return "";
	}
	
	public static String getMobileJson(List<AppRunTimeInfo> runtimeList) {
		JSONObject rootObj = new JSONObject();
		JSONObject phone = new JSONObject();
		JSONObject item;
		/**
		 * 添加手机系统参数，取自列表中的第一条记录
		 */
		AppRunTimeInfo runtimeInfo = runtimeList.get(0);
		JSONArray apprun = new JSONArray();
		try {
			phone.put("brand", runtimeInfo.getMobileModel());
			phone.put("deviceid", runtimeInfo.getDeviceId());
			phone.put("platform", runtimeInfo.getMobileSystem());
			phone.put("resolution", runtimeInfo.getResolution());
			phone.put("version", runtimeInfo.getSystemVersion());
			rootObj.put("phone", phone);
			/**
			 * 添加每条app运行信息
			 */
			for (AppRunTimeInfo info : runtimeList) {
				item = new JSONObject();
				item.put("appversion", info.getAppVersion());
				item.put("network", info.getNetType());
				item.put("operatorer", info.getOperator());
				item.put("runtime", info.getRunTime());
				item.put("uid", info.getUid());
				apprun.put(item);
			}
			rootObj.put("apprun", apprun);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObj.toString();
	}
}

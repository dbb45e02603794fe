/*
 * Turns the "msg" object of a JSON response into one NetLineInfoVO per key, each holding an
 * NetLineItemVO for every entry in that key's array. While parsing, it also writes the entry with
 * the highest "isDefault" value into Global.videoPlayUrl and Global.currentIp, so callers read the
 * chosen line from Global, not from the returned list.
 */
package com.app.service;

import com.app.vo.NetLineInfoVO;
import com.app.vo.NetLineItemVO;
import com.pritebex.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流媒体地址转换
 */
public class NetLineInfoParser {
	public static List<NetLineInfoVO> getFMSListFromJson(JSONObject jsonObject)
			throws JSONException, IOException {
		List<NetLineInfoVO> fmsList = new ArrayList<NetLineInfoVO>();
		JSONObject msgObj=jsonObject.getJSONObject("msg");
		Iterator<?> keys = msgObj.keys();
		// 取出优先级最大的的地址
		int maxPriority = 0;
		while (keys.hasNext()) {
			String key = (String) keys.next();
			JSONArray ips = msgObj.getJSONArray(key);
			int count = ips.length();
			
			NetLineInfoVO fmsInfoVo = new NetLineInfoVO();
			fmsInfoVo.setType(key);
			// 遍历该类型下的线路
			for (int i = 0; i < count; i++) {
				JSONObject obj = ips.getJSONObject(i);
				
				NetLineItemVO fmsItemVo = new NetLineItemVO();
				fmsItemVo.setIp(obj.getString("ip"));
				// Names are numbered from 1 within a key, e.g. key "x" gives "x1", "x2".
				fmsItemVo.setName(key + String.valueOf(i + 1));
				int priority = 0;
				if (obj.has("isDefault")) {
					priority = obj.getInt("isDefault");
				}
				// Unlike "isDefault", "resultType" and "ip" are required; a missing one throws
				// JSONException and aborts the whole parse.
				int type = obj.getInt("resultType");
				fmsItemVo.setType(type);
				fmsItemVo.setPriority(priority);
				fmsInfoVo.getItems().add(fmsItemVo);
				// 遍历所有地址取出优先级最大的
				if (priority > maxPriority) {
					maxPriority = priority;
					Global.videoPlayUrl = fmsItemVo; // 设置最佳播放地址
					Global.currentIp = fmsItemVo.getIp();
				}

			}
			fmsList.add(fmsInfoVo);
		}
		return fmsList;
	}

}

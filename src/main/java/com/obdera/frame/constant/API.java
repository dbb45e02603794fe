package com.obdera.frame.constant;

/**
 * 接口地址
 */
public interface API {
	// 检查app更新
	String UPDATE_URL = "http://manage.mobile.example/analysisApi/update/checkUpdate.shtm";
}

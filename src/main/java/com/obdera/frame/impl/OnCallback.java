package com.obdera.frame.impl;

/**
 * 请求进度回调
 */
public interface OnCallback<T> {
	/** 请求发出前 */
	void onPreExecute();

	/** 请求成功 */
	void onSuccess(T result);

	/** 请求失败 */
	void onFailure(String error);
}

package com.obdera.frame.impl;

/**
 * 请求进度回调
 */
public interface OnCallback<T> {
	/** 请求发出前 */
	void onPreExecute();
}

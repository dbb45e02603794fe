/*
 * Updater passes server, parse and network failures through this callback.
 */
package com.obdera.frame.impl;

/**
 * 失败回调
 */
public interface IErrorListener {
	void onError(String msg);
}

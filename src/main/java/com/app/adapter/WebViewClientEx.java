/*
 * Keeps clicked links inside the same WebView: each URL is loaded there and reported as handled.
 */
package com.app.adapter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面内的链接在本WebView中打开, 不交给系统浏览器
 */
public class WebViewClientEx extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}

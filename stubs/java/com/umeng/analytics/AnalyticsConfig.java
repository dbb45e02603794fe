// Stand-in for the Umeng analytics SDK's AnalyticsConfig (not served): the calls the app makes, recording nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}

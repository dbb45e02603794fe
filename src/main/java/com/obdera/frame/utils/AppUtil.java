/*
 * Reads this app's own PackageInfo from the PackageManager and returns null when the lookup fails.
 */
package com.obdera.frame.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtil {

	/**
	 * 本应用的包信息，取不到时返回null
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic package fields, which include versionCode and
			// versionName.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}

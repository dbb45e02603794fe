/*
 * Collects device and app facts as strings, read from the system on each call: network type,
 * device id, OS release, brand and model, screen size, SIM operator and app version name. Several
 * methods turn a missing value into "" or "none" so callers can build requests without null
 * checks.
 */
package com.obdera.frame.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * 手机信息
 */
public class PhoneUtil {

	/**
	 * 当前网络类型（见NetUtil.getNetType），无网络时为"none"
	 */
	public static String getNetWork(Context context) {
		String netType = NetUtil.getNetType(context);
		return netType == null ? "none" : netType;
	}

	/**
	 * 设备号：IMEI，取不到（无权限或无电话模块）时用ANDROID_ID
	 */
	public static String getDeviceID(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			deviceId = null;
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// "" when neither source gives a value.
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * 系统版本号
	 */
	public static String getPhoneVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 品牌 型号
	 */
	public static String getBrandModel(Context context) {
		return Build.BRAND + " " + Build.MODEL;
	}

	/**
	 * 分辨率：宽*高
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: "1080*1920", taken from the current display metrics in pixels.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 运营商名称
	 */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperatorName();
		// A null operator name becomes "".
		return operator == null ? "" : operator;
	}

	/**
	 * app版本名
	 */
	public static String getVerName(Context context) {
		PackageInfo info = AppUtil.getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}
}

/*
 * Runs background startup work when the service is created: on a network that is available and not
 * 2G, it uploads device info and accumulated usage time from shared preferences. It then builds an
 * Updater and checks for updates if ApiCache allows. Upload results come back through
 * UploadCallBack, whose handlers clear the matching preference so the same data is not sent again.
 */
package com.obdera.frame.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.obdera.analysis.APhoneInfo;
import com.obdera.analysis.AUseTime;
import com.obdera.frame.impl.IErrorListener;
import com.obdera.frame.impl.ISuccessListener;
import com.obdera.frame.log.Logger;
import com.obdera.frame.tool.ApiCache;
import com.obdera.frame.utils.NetUtil;
import com.pritebex.Global;

public class AppService extends Service implements UploadCallBack {
	public static final String TAG = "AppService";
	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// With no network or on 2G only the uploads are skipped; the update check below still
		// runs.
		if (NetUtil.detectAvailable(mContext) && !NetUtil.detect2G(mContext)) {
			// 上传设备信息
			uploadPhoneInfo();
			// 上传使用时长
			uploadUseTime();
		}
		checkUpdate();
	}

	private Updater updater;

	/** 检查app更新 */
	private void checkUpdate() {
		updater = new Updater(mContext, true);
		updater.setOnSucess(new ISuccessListener() {
			@Override
			public void onSucess(String... strings) {
				if (strings != null)
					Logger.i(TAG, "获取到升级信息");
			}
		});
		updater.setOnError(new IErrorListener() {
			@Override
			public void onError(String msg) {
				Logger.w(TAG, "未获取到升级信息：" + msg);
			}
		});
		// When isUpdateCache returns false, the listeners stay attached but no request is made.
		if (ApiCache.isUpdateCache(0, Updater.API)) {
			Logger.i(TAG, "开始检查更新");
			updater.checkUpdate();
		} else {
			Logger.i(TAG, "缓存未过期不升级");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updater != null)
			updater.release();
		Logger.i(TAG, "销毁AppService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// All work happens in onCreate, so the system is not asked to recreate the service after
		// killing it.
		return START_NOT_STICKY;
	}

	/** 上传设备信息 */
	private void uploadPhoneInfo() {
		String runSP = mContext.getSharedPreferences(Global.sharePreferenceName,
				Context.MODE_PRIVATE)
				.getString("runSP", "<unset>");
		String[] run = runSP.split(",");
		// With the "<unset>" default or the empty string that clearData leaves, run[0] has no '#',
		// so nothing is sent.
		if (run[0].contains("#") && ApiCache.isUpdateCache(3, APhoneInfo.API)) {
			Logger.i(TAG, "开始提交设备信息");
			new APhoneInfo(mContext.getApplicationContext(), AppService.this)
					.upload(runSP);
		}
	}

	/** 上传app使用时长 */
	private void uploadUseTime() {
		SharedPreferences sp = mContext.getSharedPreferences(Global.sharePreferenceName,
				Context.MODE_PRIVATE);
		String totalTime = sp.getString("totalTime", "0");
		SharedPreferences.Editor mEditor;
		Long newTime = Long.valueOf(totalTime);
		// Above 43200 seconds the stored total is reset, but newTime keeps the old value and is
		// still uploaded below.
		if (newTime > 12 * 3600L) {
			mEditor = sp.edit();
			mEditor.putString("totalTime", "0");
			mEditor.commit();
		}
		if (newTime > 0L && ApiCache.isUpdateCache(3, AUseTime.API)) {
			Logger.i(TAG, "开始提交使用时长");
			new AUseTime(mContext.getApplicationContext(), AppService.this).upload(String
					.valueOf(newTime));
		}
	}

	@Override
	public void uploadIphoneComplete() {
		clearData(true);
	}

	@Override
	public void uploadTotalTimeComplete() {
		clearData(false);
	}

	/**
	 * commit writes synchronously; true empties runSP, false sets totalTime to "0".
	 */
	private void clearData(Boolean isPhoneInfo) {
		SharedPreferences sp = getSharedPreferences(Global.sharePreferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		if (isPhoneInfo) {
			mEditor.putString("runSP", "");
		} else {
			mEditor.putString("totalTime", "0");
		}
		mEditor.commit();
	}

}

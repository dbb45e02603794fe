/*
 * Hosts the start page in a full-screen WebView and bridges it to native code. onCreate sets up
 * analytics and starts AppService once per process. When the network is available, it also records
 * device details in Global, configures the WebView, registers JavaScript interfaces, loads
 * UrlDefine.WEB_URL and initialises the image loader; otherwise it offers a dialog that leads to
 * the wireless settings. Page script calls setUserInfo, which fills Global, starts the WebSocket
 * service and, when the key matches, opens Welcome for a result that onActivityResult reports as a
 * toast. The back key is handed to the page, and onPause and onResume add up the usage time in
 * shared preferences.
 */
package com.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.elrotra.R;
import com.app.adapter.WebViewClientEx;
import com.obdera.frame.update.AppService;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.pritebex.Global;
import com.pritebex.UrlDefine;
import com.md5.MD5;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartActivity extends Activity {
	private static final String TAG = "StartActivity";
	private WebView webView = null;
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;
	private String time;
	private long startTime, stopTime;
	/**
	 * Static so that AppService is started only once per process, even when the activity is
	 * recreated.
	 */
	private static boolean isSubmitStatic = false;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 记录访问firstPage的时间,计算用户的使用时间
		startTime = new Date().getTime();
		// Must come before setContentView further down, otherwise the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 统计：debug模式
		MobclickAgent.setDebugMode(true);
		// 是否加密
		AnalyticsConfig.enableEncrypt(false);
		MobclickAgent.updateOnlineConfig(StartActivity.this);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setCatchUncaughtExceptions(true);
		if (!isSubmitStatic) {
			Intent patchService = new Intent(this, AppService.class);
			startService(patchService);
			isSubmitStatic = true;
		}

		// 设置教师状态，一进课堂默认为不在线状态
		Global.teacher_online = false;

		// The WebView is created in both branches, so onPause, onResume and onKeyDown always have
		// a view to call.
		this.webView = new WebView(this);

		setContentView(webView);
		// 离线处理
		if (!NetUtil.detectAvailable(this)) {
			// When offline no page is loaded, no JavaScript interface is registered and the image
			// loader is not initialised.
			showDialog("当前网络不可用，请检查网络设置");
		} else {

			// 获取手机版本号
			String ver = Build.VERSION.RELEASE;
			// 获取手机型号
			String xinhao = Build.MODEL;
			String applicationName = "";
			String vc = "";

			String deviceId = "";
			PackageManager pm = getPackageManager();
			PackageInfo pi;
			// If a lookup throws NameNotFoundException, the fields not yet filled stay empty
			// strings.
			try {
				pi = pm.getPackageInfo(getPackageName(), 0);
				// Appending to an empty string turns the integer version code into text.
				vc += pi.versionCode;
				ApplicationInfo applicationInfo = pm.getApplicationInfo(
						StartActivity.this.getPackageName(), 0);
				applicationName = (String) pm
						.getApplicationLabel(applicationInfo);

				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// The JSON is built by string concatenation, giving for example
			// {"platform":"<model>","appName":"<label>","OS":"android","OS_version":"<release>","client_type":1,"client_version":"<code>","deviceID":"<id>"}.
			Global.androidJsonStr = "{" + "\"platform\":" + "\"" + xinhao
					+ "\"," + "\"appName\":" + "\"" + applicationName + "\","
					+ "\"OS\":\"android\"," + "\"OS_version\":" + "\"" + ver
					+ "\"," + "\"client_type\":1," + "\"client_version\":\""
					+ vc + "\"," + "\"deviceID\":" + "\"" + deviceId + "\"}";

			// 添加支援js脚本等设置
			WebSettings ws = webView.getSettings();

			ws.setJavaScriptEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			ws.setLoadWithOverviewMode(true);
			ws.setUseWideViewPort(true);
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			ws.setSupportMultipleWindows(true);
			// Combined with the app cache, DOM storage and database being off below, every page
			// load goes to the network.
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			ws.setAllowFileAccess(true);

			// 禁用缓存
			ws.setAppCacheEnabled(false);
			// 禁用本地存储
			ws.setDomStorageEnabled(false);
			// 禁用数据库
			ws.setDatabaseEnabled(false);

			webView.setWebViewClient(new WebViewClientEx());
			webView.setWebChromeClient(new WebChromeClient());
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			// 暴露给JS的接口 (4.2 以前的系统不限定脚本能调的方法, 脚本可借反射执行任意代码, 不暴露)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				webView.addJavascriptInterface(this, "StartActivity");

			// The page loads before the two later interfaces are added.
			webView.loadUrl(UrlDefine.WEB_URL);
			// 暴露给JS的接口
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				webView.addJavascriptInterface(new Object() {
					public void clickOnAndroid() {
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {
							public void run() {
								// Calls the page's own wave() function.
								webView.loadUrl("javascript:wave()");
							}
						});
					}
				}, "demo");
			// 监听返回键
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				webView.addJavascriptInterface(new JsToJava(StartActivity.this),
						"getExitValue");

			// Images load on 3 threads with LIFO order, use a disk cache of 50 MB and 100 files
			// with MD5 file names, and time out after 5 s to connect and 30 s to read.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		        .threadPoolSize(3)    
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .denyCacheImageMultipleSizesInMemory()   
		        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))    
		        .memoryCacheSize(2 * 1024 * 1024)
		        .memoryCache(new WeakMemoryCache())
		        .discCacheSize(50 * 1024 * 1024)
		        .discCacheFileNameGenerator(new Md5FileNameGenerator())
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .discCacheFileCount(100)
		        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		        .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) 
		        .writeDebugLogs() 
		        .build();
			// Runs only on the online branch, so image display depends on this setup having
			// happened.
			ImageLoader.getInstance().init(config);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * 提示对话框
	 * 
	 */
	private void showDialog(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("设置网络",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = null;
						// Above API 10 the generic wireless-settings action is used; older systems
						// get the settings component by explicit name.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	// js传递参数让客户端set全局变量
	@JavascriptInterface
	public void setUserInfo(String courseCode, String userName, String userId,
			String userNick, String time, String key, String sid) {

		// The WebSocket service is started before the key is checked, so it starts even when the
		// check fails.
		this.initService();
		Global.userName = userName;
		Global.userNick = userNick;
		// An empty or missing nickname falls back to the user name.
		if (Global.userNick == null || Global.userNick.equals("")) {
			Global.userNick = Global.userName;
		}
		// The room id is fixed to "10" whatever the page sends.
		Global.roomId = "10";
		Global.userId = userId;
		Global.course_code = courseCode;
		this.time = time;
		Global.sid = sid;
		// The expected key is an MD5 of course code, user id, time, user name, a fixed string and
		// sid in that order; a mismatch silently skips opening Welcome.
		String encodeKey = Global.course_code + Global.userId + time
				+ Global.userName + "SALT_PLACEHOLDER" + sid;
		String newKey = MD5.Md5(encodeKey, 16);
		if (newKey.equals(key)) {
			// 欢迎页
			Intent intent = new Intent(StartActivity.this, Welcome.class);
			intent.putExtra("loginTime", time);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
		}
	}

	// 返回当前app版本
	@JavascriptInterface
	public int getAppVer() {
		// A constant version reported to page script, independent of the package version code.
		return 2;
	}

	/**
	 * Exposed to the page as getExitValue, it handles the page's answer to the back key.
	 */
	private class JsToJava {
		Context c;

		public JsToJava(Context c) {
			this.c = c;
		}

		@JavascriptInterface
		public void jsMethod(String paramFromJS) {
			// JavaScript interface calls arrive off the UI thread, so goBack is posted to the
			// WebView.
			if (paramFromJS.equals("0")) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.goBack();
					}
				});
			} else if (paramFromJS.equals("1")) {
				// Double-press exit: a press at 0 ms shows the toast, a second at 1500 ms exits,
				// and one at 2500 ms shows the toast again; other values are ignored.
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
			}

		}
	}

	// 选择webSocket启动服务
	private void initService() {
		Intent mIntent = new Intent();
		// The implicit action is limited to this package by setPackage, so only this app's service
		// can match it.
		mIntent.setAction("com.app.websocketServer");
		mIntent.setPackage(getPackageName());
		startService(mIntent);
	}

	/**
	 * call the mobile .param the mobile
	 */
	@JavascriptInterface
	public void startCall(String strMobile) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
				"tel", strMobile, null));
		startActivity(callIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Turns Welcome's result code into a toast; any other result code shows nothing.
		if (requestCode == 1) {
			if (resultCode == Global.RECODE_KICK_USER) {
				Toast.makeText(StartActivity.this, "你被请出了该教室!!!",
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == Global.RECODE_REOMVE_USER) {
				Toast.makeText(StartActivity.this, "你的帐户在其他地方登录!!!",
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == Global.REQUEST_FAIL) {
				Toast.makeText(StartActivity.this, "请求异常!!!",
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == Global.SOCKET_CONNECT_OUTTIMES) {
				Toast.makeText(StartActivity.this, "长连接连接异常!!!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	protected void onDestroy() {
		// Only logs; no state is saved here.
		super.onDestroy();
		System.out.println("初始界面的onDestroy方法");
	}

	protected void onPause() {
		super.onPause();
		stopTime = new Date().getTime();
		// 计算本次打开app的时间，并且累计在一起
		Global.useTotalTime = Global.useTotalTime
				+ (stopTime - startTime) / 1000;
		SharedPreferences sp = this.getSharedPreferences(
				Global.sharePreferenceName, Context.MODE_PRIVATE);

		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("totalTime", String.valueOf(Global.useTotalTime));
		System.out.println("初始界面的onPause方法____总时间：" + Global.useTotalTime);

		// 记录进入程序的网络和时间
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String netWork = PhoneUtil.getNetWork(this);

		String runTime = df1.format(Long.valueOf(stopTime));
		// Stored as "network#yyyy-MM-dd HH:mm", the network and the time this pause happened.
		String runsp = netWork + "#" + runTime;
		mEditor.putString("runSP", runsp);
		// commit writes synchronously, so both values are saved before the activity pauses.
		mEditor.commit();
		MobclickAgent.onPageEnd("StartActivity");
		MobclickAgent.onPause(this);
		webView.onPause();
	}

	protected void onResume() {
		super.onResume();
		System.out.println("初始界面的onResume方法");
		// Restarting the clock makes the next onPause count only the time since this resume.
		startTime = new Date().getTime();
		MobclickAgent.onPageStart("StartActivity"); // 统计页面（仅有入口方法的Activity只调用一次）
		MobclickAgent.onResume(this); // 统计时长
		webView.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once a page has loaded, the page's ifExit() decides what Back does and the key is
		// consumed; without a loaded page the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.getUrl() != null) {
			webView.loadUrl("javascript:ifExit()");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}

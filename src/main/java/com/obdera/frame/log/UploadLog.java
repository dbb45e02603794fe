/*
 * Uploads a local log text file in two stages. A background thread posts the file as multipart
 * form data, reads a one-line JSON reply, and if its "code" is "1" with a non-empty "result",
 * passes that value to a Volley request that records it with the device ID, app key and version.
 * Success empties the local file and sends UPLOAD_SUCCESS to the handler, while each failure
 * branch sends UPLOAD_FAULT. The static isUploading flag is shared by all instances, so a second
 * upload() returns while one is running; it is reset on success and on every failure branch.
 */
package com.obdera.frame.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.PritarenApp;
import com.obdera.analysis.util.PhoneUtil;
import com.obdera.analysis.util.StringUtil;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.utils.AppUtil;
import com.obdera.frame.utils.DateUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLog {

	private Context context;
	private String deviceId;
	private String appKey;
	private String versionName;
	/**
	 * Set by upload() before the thread starts, and read again by the success listener so that the
	 * same file is emptied.
	 */
	private File file;
	/**
	 * Must be non-null for an upload: only the Volley error branch checks it before sending.
	 */
	private Handler handler;
	/**
	 * Set before the worker thread starts and cleared only when an upload finishes or fails.
	 */
	public static boolean isUploading = false;
	/**
	 * When false, upload() returns at once without touching the file.
	 */
	public static boolean isNeedUploadLog = true; // 是否需要上传日志
	/**
	 * Sent to the handler as empty-message "what" values.
	 */
	public static final int UPLOAD_SUCCESS = 104;
	public static final int UPLOAD_FAULT = 105;

	/**
	 * Device ID, app key and version name are read once here and reused by uploadURLData.
	 */
	public UploadLog(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.deviceId = PhoneUtil.getDeviceUniqueID(context);
		this.appKey = PhoneUtil.getAppKey(context);
		this.versionName = PhoneUtil.getVerName(context);
	}

	public void upload() {
		if (isUploading) {
			return;
		}
		if (!isNeedUploadLog) {
			return;
		}
		String SDPATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String crashDebugPath = null;
		PackageInfo info = AppUtil.getPackageInfo(context);
		String packageName = "";
		if (info != null) {
			packageName = info.packageName;
		}
		// The log sits at the external storage root plus "/<package>.txt". For example, root
		// /storage/emulated/0 and package p give /storage/emulated/0/p.txt; a null PackageInfo
		// leaves root + "/.txt".
		crashDebugPath = SDPATH + File.separator + packageName;
		file = new File(crashDebugPath + ".txt");
		// A missing or empty file means nothing to send, and the return happens before isUploading
		// is set, so no reset is needed.
		if (!file.exists() || file.length() == 0) {
			return;
		}
		// Set on the calling thread before start(), so a call made before the worker runs is
		// already refused.
		isUploading = true;
		new Thread() {
			@Override
			public void run() {
				String time = DateUtil.getCurrentDate();
				String personKey = "PERSON_KEY_PLACEHOLDER";
				// Only the query value has spaces encoded as %20; the hash below uses the
				// unencoded time.
				String utime = time.replace(" ", "%20");
				String pkey = MD5.getMD5(time + personKey);
				String api = "http://manage.mobile.example/analysisApi/upload/getUploadFile.shtm";
				String uri = api + "?pkey=" + pkey + "&time=" + utime;
				HttpClient mHttpClient = new DefaultHttpClient();
				mHttpClient.getConnectionManager().closeIdleConnections(20,
						TimeUnit.SECONDS);
				String MULTIPART_FORM_DATA = "multipart/form-data";
				try {
					// Marks every part boundary in the body and must match the boundary given in
					// the Content-Type header.
					String BOUNDARY = "---------------------------239738083042818571953359096";
					URL urlObj = new URL(uri);
					HttpURLConnection con = (HttpURLConnection) urlObj
							.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setConnectTimeout(6 * 1000);
					con.setReadTimeout(25 * 1000);
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
							+ "; boundary=" + BOUNDARY);

					// Each field becomes "--BOUNDARY", a Content-Disposition line, a blank line,
					// then the value. HashMap order is unspecified, but the parts are told apart
					// by name.
					StringBuilder sb = new StringBuilder();
					Map<String, String> params = new HashMap<String, String>();
					String curDateStr = DateUtil.getString(new Date());
					params.put("origin", "YXFJ");
					params.put("time", curDateStr);
					// The salt is hashed with the same curDateStr that is sent as "time", so the
					// two fields stay consistent.
					params.put(
							"securecode",
							MD5.md54Picture("SECURE_CODE_SALT_PLACEHOLDER"
									+ curDateStr, 16));
					params.put("random", String.valueOf(new Random().nextLong()));
					for (Map.Entry<String, String> entry : params.entrySet()) {
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"" + "\r\n");
						sb.append("" + "\r\n");
						sb.append(entry.getValue());
						sb.append("\r\n");
					}

					DataOutputStream outputStream = new DataOutputStream(
							con.getOutputStream());
					// getBytes() uses the platform default charset.
					outputStream.write(sb.toString().getBytes());
					// 上传的表单参数部分

					String filename = "a.txt";
					outputStream
							.writeBytes("--"
									+ BOUNDARY
									+ "\r\n"
									+ "Content-Disposition: form-data; name=\"hello\"; filename=\""
									+ filename + "\"\r\n"
									+ "Content-Type: text/plain" + "\r\n\r\n"); // 上传的文件部分
					FileInputStream fStream = new FileInputStream(
							file.getAbsolutePath());

					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					// 向服务器写文件内容
					while ((length = fStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, length);
					}
					outputStream.writeBytes("\r\n");
					// The CRLF ends the file part, and the boundary followed by "--" closes the
					// whole multipart body.
					outputStream.writeBytes("--" + BOUNDARY + "--" + "\r\n"); // 数据结束标志
					outputStream.flush();
					outputStream.close();
					fStream.close();

					// On an HTTP error status this throws, which lands in the catch and reports
					// UPLOAD_FAULT.
					InputStream is = con.getInputStream();
					InputStreamReader isr = new InputStreamReader(is, "utf-8");
					BufferedReader br = new BufferedReader(isr);
					// Only the first line is read, so the reply must be single-line JSON; anything
					// else throws into the catch.
					String result = br.readLine();
					br.close();
					con.disconnect();
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					// optString gives "" when "code" is absent, so a missing code counts as
					// failure; trim accepts " 1 ".
					if (code == null || !"1".equals(code.trim())) {
						handler.sendEmptyMessage(UPLOAD_FAULT);
						isUploading = false;
						return;
					}
					String fileUrl = parse(result);
					if (StringUtil.isNotNull(fileUrl)) {
						// isUploading stays true here until one of the Volley listeners resets it.
						uploadURLData(fileUrl);
					} else {
						handler.sendEmptyMessage(UPLOAD_FAULT);
						isUploading = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(UPLOAD_FAULT);
					isUploading = false;
				}
			}
		}.start();
	}

	/**
	 * Hands the returned file URL to UploadLogRequest as its content and queues it on the
	 * application's request queue. Volley invokes the listeners later, so the final status comes
	 * from them.
	 */
	private void uploadURLData(String fileUrl) {
		UploadLogRequest req = new UploadLogRequest(deviceId, appKey,
				versionName, fileUrl, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.print(error.toString());
						isUploading = false;
						if (handler != null) {
							handler.sendEmptyMessage(UPLOAD_FAULT);
						}
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 清空原有日志文件
						if (file.exists()) {
							try {
								FileWriter fw = new FileWriter(file);
								fw.write("");
								fw.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						isUploading = false;
						handler.sendEmptyMessage(UPLOAD_SUCCESS);
					}

				});
		PritarenApp.getInstance().addToRequestQueue(req);
	}

	/**
	 * Returns the "result" value, or "" when the content is empty, has no such key, or is not
	 * valid JSON. For example, {"code":"1","result":"u"} gives "u".
	 */
	private String parse(String content) {
		String result = "";
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject jo = new JSONObject(content);
				if (jo.has("result")) {
					result = jo.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}

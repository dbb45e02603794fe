/*
 * Holds state shared across the process: a static instance set in onCreate, the course info and
 * line list handed between screens, and one lazily built Volley queue whose requests carry tags so
 * a group can be cancelled together. getInstance returns null until onCreate has run.
 */
package com.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.vo.CourseVO;
import com.app.vo.NetLineInfoVO;
import com.obdera.frame.utils.NetUtil;

import java.util.List;

/**
 * 应用全局状态：网络类型、课程信息、视频线路列表、Volley请求队列
 */
public class PritarenApp extends Application {
	public static final String TAG = "PritarenApp";
	private static PritarenApp instance;

	private RequestQueue requestQueue;
	// 课程（讲师）信息
	private CourseVO courseInfo;
	// FMS线路列表
	private List<NetLineInfoVO> netlineList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static PritarenApp getInstance() {
		return instance;
	}

	/**
	 * 当前网络类型："wifi"、"2g"、"3g"、"4g"等，无网络返回null
	 */
	public String getCurrentNetType(Context context) {
		return NetUtil.getNetType(context);
	}

	public CourseVO getCourseInfo() {
		return courseInfo;
	}

	public void setCourseInfo(CourseVO courseInfo) {
		this.courseInfo = courseInfo;
	}

	public List<NetLineInfoVO> getNetlineList() {
		return netlineList;
	}

	public void setNetlineList(List<NetLineInfoVO> netlineList) {
		this.netlineList = netlineList;
	}

	public RequestQueue getRequestQueue() {
		// The queue is built on first use from the application context, so one queue serves every
		// caller for the life of the process.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * 请求加入队列，tag为空时用默认TAG
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so untagged requests can still be cancelled with
		// cancelPendingRequests(TAG).
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * 取消该tag下未完成的请求
	 */
	public void cancelPendingRequests(Object tag) {
		// If no queue exists, nothing was ever added, so there is nothing to cancel and no queue
		// is created just to cancel.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}
}

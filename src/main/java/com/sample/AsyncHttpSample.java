/*
 * Four examples of asynchronous GET requests through HttpUtil against the host named by the
 * sample.host system property: one reads raw text, two read a JSON object, one reads a JSON array.
 * Each passes an anonymous handler whose callbacks run once the request returns, logging the body
 * or a failure, then a finish line.
 */
package com.sample;

import android.util.Log;

import com.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpSample {

	/**
	 * Log tag used by every handler below.
	 */
	private String logName="AsyncHttpSample";
	// 示例数据所在的服务器地址，-Dsample.host=主机名 可指向别的服务器
	public static String host=System.getProperty("sample.host", "192.168.190.30");
	
	/*
	 * 获取xml数据的例子
	 * */
	public void method1(){
		// host was read once when the class loaded, so changing the property afterwards does not
		// affect these paths.
		String path="http://"+host+"/android/xmltest.xml";
		//调用AsyncHttpClient 获取xmltest.xml 根据返回信息成功 还是 失败的回调函数 处理
		HttpUtil.get(path, new TextHttpResponseHandler() {
			
			// TextHttpResponseHandler hands over the body as a String, so the XML arrives unparsed
			// and is logged as it is.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i(logName, responseString);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i(logName, "onFailure");
			}
			
			// onFinish runs after either onSuccess or onFailure, so the finish line is logged last
			// on both paths.
			@Override
			public void onFinish() {
				super.onFinish();
				Log.i(logName, "onFinish");
			}
		});
	}
	/*
	 * 获取json数据的例子
	 * */
	public void method2(){
		String path="http://"+host+"/android/jsontest.html";
		HttpUtil.get(path, new JsonHttpResponseHandler(){
			// Only the JSONObject overload is overridden here, so a body that is a JSON array goes
			// to a callback this handler leaves at its default.
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String name="";
				try {
					// A missing name key throws JSONException, which is swallowed, so the log then
					// shows an empty name.
					name = response.getString("name");
				} catch (JSONException e) {}
				Log.i(logName, "method2:"+response.toString()+"取出的名字:"+name);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i(logName, "onFailure");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				Log.i(logName, "onFinish");
			}
		});
	}
	
	/*
	 * 获取json数组中的数据
	 * */
	public void method3(){
		String path="http://"+host+"/android/jsonarrtest.html";
		HttpUtil.get(path, new JsonHttpResponseHandler(){
			// The JSONArray overload, so a top-level JSON array lands here.
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				String name="";
				int arrlen=0;
				try {
					// Index 1 is the second element. With fewer than two elements this throws
					// after the length is read, so only the name stays empty.
					arrlen=response.length();
					JSONObject p1 = response.getJSONObject(1);//第二个人的信息
					name=p1.getString("name");
				} catch (JSONException e) {}
				
				Log.i(logName, "数组长度为："+arrlen+"第二个人的名字为："+name);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i(logName, "onFailure");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				Log.i(logName, "onFinish");
			}
		});
	}
	
	/*
	 * 发送GET请求 用get方法
	 * */
	public void method4(){
		String path="http://"+host+"/android/jsontest.html?";
		RequestParams rp=new RequestParams();
		rp.put("type", "1");//吧参数传入 URL
		// Same handling as method2, but with rp passed along; the method4 log prefix tells the two
		// apart.
		HttpUtil.get(path,rp, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String name="";
				try {
					name = response.getString("name");
				} catch (JSONException e) {}
				Log.i(logName, "method4:"+response.toString()+"取出的名字:"+name);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i(logName, "onFailure");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				Log.i(logName, "onFinish");
			}
		});
	}
}

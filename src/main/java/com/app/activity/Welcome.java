/*
 * Runs the loading screen that prepares a course session before the main scene opens, through a
 * chain of asynchronous HTTP calls. getRoomInfo sends a signed room request and stores the room id
 * in Global. On success, getConnectSocketServer registers the returned server addresses with
 * Common and asks ServerTimeService for the server time. The getTimeComplete callback then starts
 * getCourseInfo, which stores the course details on the application object and opens MainScene for
 * a result. A failure at any step goes to finishHandler, which reports Global.REQUEST_FAIL to the
 * caller and closes the screen.
 */
package com.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotra.R;
import com.app.PritarenApp;
import com.app.Common;
import com.app.service.ServerTimeService;
import com.app.vo.CourseVO;
import com.app.vo.ServerAddr;
import com.pritebex.Global;
import com.pritebex.UrlDefine;
import com.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.md5.MD5;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity implements ServerTimeService.IServerTimeCompleteEvent {
	
	private TextView loadingDescTxt;
	private ProgressBar progressBar;
	private IntentFilter filter;
	IntentFilter filter_conn ;
	IntentFilter filter_conn_outTimes ;

	private String wsPath;
	/**
	 * Request code used to open MainScene in startMain; onActivityResult reacts only to this code.
	 */
	static final int SEND_SMS_REQUEST = 1;
	/**
	 * Login time passed in by the caller, sent as the t parameter and also mixed into the request
	 * key.
	 */
	private String time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_layout);
		Intent intent = getIntent();
		// If the caller gave no "loginTime" extra this is null, and string concatenation then puts
		// the text "null" into both the key and the URL.
		time = intent.getStringExtra("loginTime");
		progressBar = (ProgressBar) findViewById(R.id.id_loading);
		progressBar.setMax(100);
		loadingDescTxt = (TextView)findViewById(R.id.loadingDesc) ;
		// The request is asynchronous, so the 1% progress below is shown before any reply arrives,
		// and the callbacks later raise it.
		getRoomInfo();
		progressBar.setProgress(1);
		loadingDescTxt.setText(this.getResources().getString(R.string.loading_desc) + "1%");
	}

	
	public void onPause()
	{
		super.onPause();
	}
	
	public void onResume()
	{
		super.onResume();
	}

	
	/**
	 * Shared failure path for every step of the chain: the caller receives Global.REQUEST_FAIL as
	 * the result code.
	 */
	private void finishHandler()
	{
		setResult(Global.REQUEST_FAIL);
		this.finish();
	}
	
	
	
	private void getRoomInfo()
	{
		Global.classRest =1;
		// The key is an MD5 digest of user id, user name, course code, login time and a fixed
		// suffix, joined in that order; the same time value is sent as t, so both must match for
		// the check to pass.
		String newKey = MD5.Md5(Global.userId + Global.userName + Global.course_code + time + "kcuf$%^gfw", 16);

		// Only the user name is URI-encoded; course code, user id, time and key are inserted as
		// they are.
		String url = UrlDefine.ROOMINFO + "?coursecode=" + Global.course_code + "&userId=" + Global.userId + "&username=" +  Uri.encode(Global.userName) +  "&t=" + time + "&key=" +newKey;
		HttpUtil.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// rtn is read as an int and turned into text, so only the number 1 passes; a
					// missing or non-numeric rtn throws JSONException and ends in finishHandler.
					String rtn = response.getInt("rtn") +"";
					if(rtn.equals("1"))
					{
						Global.roomId = response.getInt("roomid") +"";
						// The next request starts before the progress update below; both run on
						// the UI thread, so the update shows before that reply is handled.
						getConnectSocketServer();
						progressBar.setProgress(33);
						loadingDescTxt.setText(Welcome.this.getResources().getString(R.string.loading_desc)+ "33%") ;
					}
					else
					{
						Log.i("getRoomInfo--->>", "error!!");
						finishHandler();
					}

				} catch (JSONException e) {
					finishHandler();
				}catch(Exception ex)
				{
					finishHandler();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i("getRoomInfo--->>", "onFailure");
				finishHandler();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				Log.i("getRoomInfo--->>", "onFinish");
			}
			
		});
	}

	/**
	 * Called by ServerTimeService after serverTimeRequest(this) succeeds; it moves the chain on to
	 * the course-info step.
	 */
	public void getTimeComplete() {
		getCourseInfo();
	}

	/**
	 * Server-time failure ends the screen just as the other steps do.
	 */
	public void getTimeFail() {
		finishHandler();
	}


	
	
	/**
	 * 获取长连接服务器地址
	 * 
	 * */
	private void getConnectSocketServer()
	{
		String url = "http://socket.example/api/" + UrlDefine.GETLISTENURL;
		HttpUtil.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					// Here success is the text "200", unlike the "1" used by the room and course
					// replies.
					String success = response.getString("code");
					if(success.equals("200"))
					{
						JSONArray ipList = response.getJSONArray("list");		
						// Each list entry becomes a ServerAddr whose weight is used as the
						// priority; an empty list adds nothing but still goes on to the time
						// request.
						for(int i=0; i<ipList.length();i++)
						{
							JSONObject obj = ipList.getJSONObject(i);
							ServerAddr sAddr = new ServerAddr();
							sAddr.setAddr(obj.getString("addr"));
							sAddr.setPort(obj.getInt("port"));
							sAddr.setPriority(obj.getLong("weight"));
							Common.putAddrObj(sAddr);
						}
						// Passes this activity as the listener, so the reply comes back through
						// getTimeComplete or getTimeFail.
						ServerTimeService.serverTimeRequest(Welcome.this);
						progressBar.setProgress(60);
						loadingDescTxt.setText(Welcome.this.getResources().getString(R.string.loading_desc) + "42%") ;
						
					}
					else
					{
						finishHandler();
					}
				}catch(Exception ex)
				{
					Log.d("长连接异常--》》", "异常。。。。。",ex);
					finishHandler();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(Welcome.this, "分配长连接服务器失败！", Toast.LENGTH_LONG)
				.show();
				finishHandler();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	

	/**
	 * Passes MainScene's result code straight on to this activity's caller and closes the loading
	 * screen; results with other request codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (requestCode == SEND_SMS_REQUEST) {
			
			setResult(resultCode);
			this.finish();
		}
	}
	
	

	/***
	 *获取讲师信息
	 ***/
	private void getCourseInfo()
	{
		final Context context = this ;
		String url = UrlDefine.COURSEINFO_URL + "?coursecode=" + Global.course_code ;
		HttpUtil.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String tag = response.getString("code") ;
					// Any code other than "1", or a missing field, stops the chain through
					// finishHandler.
					if(tag.equals("1"))
					{
						CourseVO courseInfo = new CourseVO() ;
		
						courseInfo.teacherName = response.getString("teacherName");
						courseInfo.desc = response.getString("intro") ;
						courseInfo.roomName = response.getString("roomName") ;
						courseInfo.teacherImgUrl = response.getString("teacherImgUrl") ;
						// The course details are kept on the application object, so they stay
						// available after this activity finishes.
						PritarenApp appState = ((PritarenApp)getApplicationContext());
						appState.setCourseInfo(courseInfo);
						startMain();
						progressBar.setProgress(93);
						loadingDescTxt.setText(context.getResources().getString(R.string.loading_desc) + "93%") ;
					}
					else
					{
						finishHandler();
					}
				} catch (JSONException e) {
					finishHandler();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i("getCourseInfo-->>", "onFailure");
				finishHandler();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	


	private void startMain()
	{
		Intent intent = new Intent();
		intent.setClass(Welcome.this, MainScene.class);
		// Started for a result so that MainScene's outcome comes back through onActivityResult.
		Welcome.this.startActivityForResult(intent, SEND_SMS_REQUEST);
	}


}

/*
 * Requests the server's time over HTTP and keeps its offset from the local clock in static fields,
 * so the getters return local time plus that offset. The listener passed to the latest request
 * receives completion or failure, and failures re-issue the request until the shared counter
 * passes 3.
 */
package com.app.service;

import android.util.Log;

import com.pritebex.UrlDefine;
import com.http.HttpUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Date;

import org.apache.http.Header;

public class ServerTimeService
{
	/**
	 * Server minus local milliseconds; positive when the server clock is ahead. It stays 0 until a
	 * request succeeds.
	 */
	private static long timeGaps;
	private static int getTimeNum=0;
	private static  boolean isGetSucess = true;	
	private static IServerTimeCompleteEvent  tcEvent;
	
	public static void serverTimeRequest(IServerTimeCompleteEvent istcEvent)
	{
		tcEvent=istcEvent;
		String url = UrlDefine.REQUEST+UrlDefine.GETSERVICETIME;
		HttpUtil.get(url, new TextHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString)
			{
				// 只取 "=" 之前的时间部分
				int sep=responseString.indexOf("=");
				// Only text before "=" is kept, e.g. "12345=x" becomes "12345". If "=" is at index
				// 0, the text is left whole, and Long.parseLong then throws.
				if(sep>0)
				{
				    responseString=responseString.substring(0, sep);
				} 
				  
					long serverTime=Long.parseLong(responseString);
					timeGaps = serverTime-getLocalTime();
					isGetSucess = true;
				    tcEvent.getTimeComplete();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable)
			{
				Log.i("getServiceTime", "onFailure");
				getTimeNum++;
				// The fourth failure stops retrying and tells the caller, so the time offset is no longer
				// added until a later request succeeds.
				if(getTimeNum>3)
				{
					isGetSucess=false;
					tcEvent.getTimeFail();
				}else
				  serverTimeRequest(tcEvent);
			}
			@Override
			public void onFinish()
			{
				super.onFinish();
				Log.i("getServiceTime", "onFinish");
			}
		});
	}
	public static long getLocalTime(){
		Date curDate =  new Date(System.currentTimeMillis());
		return  curDate.getTime();
	}
	public static long getServerTime(){
		long serverTime=getLocalTime();
		if(isGetSucess)
			serverTime+=timeGaps;
		return  serverTime;
	}
	/**
	 * Integer division truncates, e.g. 12999 ms gives 12.
	 */
	public static Long getServerTimeSecond()
	{
		long serverTime=getLocalTime();
		if(isGetSucess)
			serverTime+=timeGaps;
		return  serverTime/1000;
	}
	public interface IServerTimeCompleteEvent{
		public void getTimeComplete();
		public void getTimeFail();
	}

	
}

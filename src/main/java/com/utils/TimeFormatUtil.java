package com.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtil {
	/*
	 * format 可以把long类型的数字转化为时间类型
	 * */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sm=new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	
	/**
	 * millis is milliseconds since the epoch, as Date takes it, not seconds.
	 */
	public static String formatTime(long millis){
		Date date=new Date(millis);
		return sm.format(date);
	}
}

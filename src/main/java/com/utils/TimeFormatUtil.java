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
	 * Date takes milliseconds since the epoch, so sec must be milliseconds, not seconds.
	 */
	public static String formatTime(long sec){
		Date date=new Date(sec);
		return sm.format(date);
	}
}

/*
 * Stores run records in the APP_RUNTIME_INFO table of the shared analysis database. The record
 * passed to the constructor is the one insertAppRunTimeInfo writes. Its runTime also selects the
 * rows that updateMobileSystem and updateUid change, so those updates match only once a row with
 * that runTime exists. getAppRunTimeInfos reads rows back as new objects, and
 * clearTableAppRunTimeInfo removes every row.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.entity.AppRunTimeInfo;
import com.obdera.analysis.entity.MobileSystem;

import java.util.ArrayList;
import java.util.List;

public class AppRunTimeInfoDbService {
	/**
	 * The shared connection from DbHelper; this class never closes it.
	 */
	private SQLiteDatabase db;

	private AppRunTimeInfo appRunTimeInfo;

	public AppRunTimeInfoDbService(Context context,
			AppRunTimeInfo appRunTimeInfo) {
		this.db = DbHelper.getInstance(context);
		this.appRunTimeInfo = appRunTimeInfo;
	}

	/**
	 * 添加运行信息
	 */
	public void insertAppRunTimeInfo() {
		// _id and datatype are not set here: SQLite assigns _id as an INTEGER PRIMARY KEY, and
		// datatype stays null.
		String insertSql = "insert into APP_RUNTIME_INFO(uid, runTime, appKey, "
				+ "netType, mobileSystem,"
				+ "mobileModel, systemVersion,"
				+ "appVersion, operator, deviceId, resolution) values (?,?,?,?,?,?,?,?,?,?,?)";
		Object[] obj = new Object[] { appRunTimeInfo.getUid(),
				appRunTimeInfo.getRunTime(), appRunTimeInfo.getAppKey(),
				appRunTimeInfo.getNetType(), appRunTimeInfo.getMobileSystem(),
				appRunTimeInfo.getMobileModel(),
				appRunTimeInfo.getSystemVersion(),
				appRunTimeInfo.getAppVersion(), appRunTimeInfo.getOperator(),
				appRunTimeInfo.getDeviceId(), appRunTimeInfo.getResolution() };
		// Failures are printed and swallowed, so callers get no signal when the row is not
		// written.
		try {
			db.execSQL(insertSql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMobileSystem(MobileSystem mobileSystem) {
		// datetime(runTime) normalizes the stored value to SQLite's YYYY-MM-DD HH:MM:SS form
		// before comparing, so rows match only when getRunTime() is already in that exact form.
		// Every row with that time is updated, not just one.
		String sql = "update APP_RUNTIME_INFO set mobileSystem = ?"
				+ " where datetime(runTime) = ?";
		try {
			db.execSQL(sql, new Object[] { mobileSystem.getValues(),
					appRunTimeInfo.getRunTime() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateUid(String uid) {
		String sql = "update APP_RUNTIME_INFO set uid = ?"
				+ " where datetime(runTime) = ?";
		try {
			db.execSQL(sql, new Object[] { uid, appRunTimeInfo.getRunTime() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<AppRunTimeInfo> getAppRunTimeInfos() {
		// Newest 50 rows by runTime. The column indexes below follow the order of this select
		// list.
		Cursor cursor = db
				.rawQuery(
						"select uid, runTime, appkey, netType, mobileSystem, mobileModel, systemVersion, appversion, operator, deviceid, resolution from APP_RUNTIME_INFO "
								+ " order by runTime desc limit 0,50", null);
		// Stays null when the query yields no rows, so callers must check for null rather than for
		// an empty list.
		List<AppRunTimeInfo> appRunTimeInfos = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				appRunTimeInfos = new ArrayList<AppRunTimeInfo>();
				while (cursor.moveToNext()) {
					AppRunTimeInfo appRunTimeInfo = new AppRunTimeInfo();
					appRunTimeInfo.setUid(cursor.getString(0));
					appRunTimeInfo.setRunTime(cursor.getString(1));
					appRunTimeInfo.setAppKey(cursor.getString(2));
					appRunTimeInfo.setNetType(cursor.getString(3));
					appRunTimeInfo.setMobileSystem(cursor.getString(4));
					appRunTimeInfo.setMobileModel(cursor.getString(5));
					appRunTimeInfo.setSystemVersion(cursor.getString(6));
					appRunTimeInfo.setAppVersion(cursor.getString(7));
					appRunTimeInfo.setOperator(cursor.getString(8));
					appRunTimeInfo.setDeviceId(cursor.getString(9));
					appRunTimeInfo.setResolution(cursor.getString(10));
					appRunTimeInfos.add(appRunTimeInfo);
				}
			}
			cursor.close();
		}
		return appRunTimeInfos;
	}

	public void clearTableAppRunTimeInfo() {
		try {
			// Removes every row, including ones that were never read back.
			db.execSQL("delete from APP_RUNTIME_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
}

/*
 * Stores and reads rows of the USER_REGISTER_INFO table through a SQLiteDatabase handle taken from
 * DbHelper when the object is built. The insert binds a UserRegisterInfo's nine fields as
 * parameters, the reader maps each row back by column position, and the clear method deletes every
 * row. Insert and clear print SQL errors instead of throwing them.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.entity.UserRegisterInfo;

import java.util.ArrayList;
import java.util.List;

public class UserRegisterDbService {

	/**
	 * Set once in the constructor; every method runs on this handle, so the table must already
	 * exist when they are called.
	 */
	private SQLiteDatabase db;

	public UserRegisterDbService(Context context) {
		this.db = DbHelper.getInstance(context);
	}

	/**
	 * 保存用户的注册信息
	 * 
	 * @param userRegisterInfo
	 */
	public void insertUserRegisterInfo(UserRegisterInfo userRegisterInfo) {
		// The nine placeholders are bound in column-list order, so the array below must keep that
		// same order; a null field binds SQL NULL.
		String sql = "insert into USER_REGISTER_INFO(datatype, userid, mobile,username, registerdate, website, latitude, appkey, deviceid) values (?,?,?,?,?,?,?,?,?)";
		Object[] obj = new Object[] { userRegisterInfo.getDatatype(),
				userRegisterInfo.getUserid(), userRegisterInfo.getMobile(),
				userRegisterInfo.getUsername(),
				userRegisterInfo.getRegisterdate(),
				userRegisterInfo.getWebsite(), userRegisterInfo.getLatitude(),
				userRegisterInfo.getAppkey(), userRegisterInfo.getDeviceid() };
		try {
			// Any failure, such as a missing table, is printed and swallowed, so the caller cannot
			// tell that the row was not saved.
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取注册用户信息
	 * 
	 * @return
	 */
	public List<UserRegisterInfo> getUserRegisterInfos() {
		String sql = "select datatype, userid, mobile,username, registerdate, website, latitude, appkey, deviceid from USER_REGISTER_INFO";
		Cursor cursor = db.rawQuery(sql, null);
		UserRegisterInfo userRegisterInfo;
		List<UserRegisterInfo> userregisterinfos = null;
		// Returns null rather than an empty list when the table has no rows, so callers must
		// null-check the result.
		if (cursor != null && cursor.getCount() > 0) {
			userregisterinfos = new ArrayList<UserRegisterInfo>();
			while (cursor.moveToNext()) {
				userRegisterInfo = new UserRegisterInfo();
				// Indexes 0 to 8 follow the SELECT column order; reordering the query means
				// renumbering these reads.
				userRegisterInfo.setDatatype(cursor.getString(0));
				userRegisterInfo.setUserid(cursor.getString(1));
				userRegisterInfo.setMobile(cursor.getString(2));
				userRegisterInfo.setUsername(cursor.getString(3));
				userRegisterInfo.setRegisterdate(cursor.getString(4));
				userRegisterInfo.setWebsite(cursor.getString(5));
				userRegisterInfo.setLatitude(cursor.getString(6));
				userRegisterInfo.setAppkey(cursor.getString(7));
				userRegisterInfo.setDeviceid(cursor.getString(8));
				userregisterinfos.add(userRegisterInfo);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return userregisterinfos;
	}

	public void clearTableUserRegisterInfo() {
		try {
			db.execSQL("delete from USER_REGISTER_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
}

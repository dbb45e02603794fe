/*
 * Keeps records of deleted videos in the DELETE_VIDEO_INFO table of the shared analysis database.
 * insertDeleteInfo adds one row per record, and getDeleteInfos reads rows back. The two delete
 * methods remove either all rows or the rows whose video ids appear in a given list.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.entity.DeleteInfo;

import java.util.ArrayList;
import java.util.List;

public class DeleteInfoDbService {
	private SQLiteDatabase db;

	public DeleteInfoDbService(Context context) {
		this.db = DbHelper.getInstance(context);
	}

	/**
	 * 添加删除视频记录
	 * 
	 * @param deleteInfo
	 */
	public void insertDeleteInfo(DeleteInfo deleteInfo) {
		String insertSql = "insert into DELETE_VIDEO_INFO"
				+ "(datatype, userid, cwareid, videoid, "
				+ "deldate, website, operdate, latitude, appkey, deviceid)"
				+ " values (?,?,?,?,?,?,?,?,?,?)";
		// The array order must match the column list above; _id is left to SQLite.
		Object[] obj = new Object[] { deleteInfo.getDatatype(),
				deleteInfo.getUserid(), deleteInfo.getCwareid(),
				deleteInfo.getVideoid(), deleteInfo.getDeldate(),
				deleteInfo.getWebsite(), deleteInfo.getOperdate(),
				deleteInfo.getLatitude(), deleteInfo.getAppkey(),
				deleteInfo.getDeviceid() };
		try {
			// Failures are printed and swallowed, so the caller is not told when the row is
			// missing.
			db.execSQL(insertSql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns the newest 50 rows by operdate, or an empty list when there are none, whereas the
	 * run-time service returns null in that case.
	 */
	public ArrayList<DeleteInfo> getDeleteInfos() {
		Cursor cursor = db
				.rawQuery(
						"select datatype, userid, cwareid, videoid, deldate, website, operdate, latitude, appkey, deviceid from DELETE_VIDEO_INFO "
								+ " order by operdate desc limit 0,50", null);
		ArrayList<DeleteInfo> deleteInfos = new ArrayList<DeleteInfo>();
		if (cursor != null) {
				while (cursor.moveToNext()) {
					DeleteInfo deleteInfo = new DeleteInfo();
					deleteInfo.setDatatype(cursor.getString(0));
					deleteInfo.setUserid(cursor.getString(1));
					deleteInfo.setCwareid(cursor.getString(2));
					deleteInfo.setVideoid(cursor.getString(3));
					deleteInfo.setDeldate(cursor.getString(4));
					deleteInfo.setWebsite(cursor.getString(5));
					deleteInfo.setOperdate(cursor.getString(6));
					deleteInfo.setLatitude(cursor.getString(7));
					deleteInfo.setAppkey(cursor.getString(8));
					deleteInfo.setDeviceid(cursor.getString(9));
					deleteInfos.add(deleteInfo);
				}
				cursor.close();
		}
		return deleteInfos ;
	}

	public void clearTableDeleteVideoInfo() {
		try {
			db.execSQL("delete from DELETE_VIDEO_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据视频id删除 DELETE_VIDEO_INFO table 的数据
	 */
	public void deleteFromVideoId(List<DeleteInfo> deleteInfos) {
		try {
			for (int i = 0; i < deleteInfos.size(); i++) {
				// Each entry runs its own delete and removes every row with that videoid,
				// duplicates included. An SQLException stops the loop and leaves later ids in
				// place. The lower-case table name works because SQLite table names are
				// case-insensitive.
				db.execSQL("delete from delete_video_info where videoid = ?",
						new Object[] { deleteInfos.get(i).getVideoid() });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

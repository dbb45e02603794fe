/*
 * Persists and reads VideoInfo records in the VIDEO_INFO table, using the DbHelper database handle
 * taken at construction. The insert binds thirteen fields in column order, the reader rebuilds
 * objects by column position, and the clear method empties the table. Write errors are printed
 * rather than thrown.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.entity.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoDbService {

	private SQLiteDatabase db;

	public VideoInfoDbService(Context context) {
		this.db = DbHelper.getInstance(context);
	}

	/**
	 * 视频信息存储 save video information
	 * 
	 * @param videoInfo
	 */
	public void insertVideoInfo(VideoInfo videoInfo) {
		// Thirteen columns match thirteen placeholders, and the array below must list its values
		// in this same order.
		String sql = "insert into VIDEO_INFO(datatype, userid, cwareid, videoid, ischarge, beginningtime, urltype, requestutl,website, operdate, latitude, appkey, deviceid) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// The ischarge boolean is bound by Android as the integer 1 or 0, so reading it back later
		// with getString(4) yields "1" or "0".
		Object[] obj = new Object[] { videoInfo.getDatatype(),
				videoInfo.getUserid(), videoInfo.getCwareid(),
				videoInfo.getVideoid(), videoInfo.isIscharge(),
				videoInfo.getBeginningtime(), videoInfo.getUrltype(),
				videoInfo.getRequestutl(), videoInfo.getWebsite(),
				videoInfo.getOperdate(), videoInfo.getLatitude(),
				videoInfo.getAppkey(), videoInfo.getDeviceid() };
		try {
			// Any SQL failure is printed and ignored, and the caller gets no signal that the row
			// was dropped.
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取视频信息
	 * 
	 * @return
	 */
	public List<VideoInfo> getVideoInfos() {
		String sql = "select datatype, userid, cwareid, videoid, ischarge, beginningtime, urltype, requestutl,website, operdate, latitude, appkey, deviceid from VIDEO_INFO";
		Cursor cursor = db.rawQuery(sql, null);
		VideoInfo videoInfo;
		List<VideoInfo> videoInfos = null;
		// A null result means the table was empty; otherwise each row becomes one VideoInfo, in
		// cursor order.
		if (cursor != null && cursor.getCount() > 0) {
			videoInfos = new ArrayList<VideoInfo>();
			while (cursor.moveToNext()) {
				videoInfo = new VideoInfo();
				// Positions 0 to 12 mirror the SELECT list, and column 4 holds ischarge read back
				// as text.
				videoInfo.setDatatype(cursor.getString(0));
				videoInfo.setUserid(cursor.getString(1));
				videoInfo.setCwareid(cursor.getString(2));
				videoInfo.setVideoid(cursor.getString(3));
				videoInfo.setIscharge(cursor.getString(4));
				videoInfo.setBeginningtime(cursor.getString(5));
				videoInfo.setUrltype(cursor.getString(6));
				videoInfo.setRequestutl(cursor.getString(7));
				videoInfo.setWebsite(cursor.getString(8));
				videoInfo.setOperdate(cursor.getString(9));
				videoInfo.setLatitude(cursor.getString(10));
				videoInfo.setAppkey(cursor.getString(11));
				videoInfo.setDeviceid(cursor.getString(12));
				videoInfos.add(videoInfo);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return videoInfos;
	}

	public void clearTableVideoInfo() {
		// Deletes all rows but keeps the table; SQL errors are printed and ignored.
		try {
			db.execSQL("delete from VIDEO_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}

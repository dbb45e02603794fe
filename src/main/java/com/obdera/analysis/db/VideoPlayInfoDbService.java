/*
 * Manages VIDEO_PLAY_INFO rows through the DbHelper database handle obtained in the constructor.
 * Play records are inserted with twelve bound fields and read back in batches of at most fifty,
 * ordered by operdate descending. Rows can be removed all at once, or by deleteFromOperadate,
 * which takes such a batch and deletes the rows whose operdate matches each entry. Errors in the
 * write paths are printed and swallowed.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.entity.VideoPlayInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayInfoDbService {

	private SQLiteDatabase db;

	public VideoPlayInfoDbService(Context context) {
		this.db = DbHelper.getInstance(context);
	}

	/**
	 * 保存视频播放信息
	 * 
	 * @param videoplayInfo
	 */
	public void insertVideoPlayInfo(VideoPlayInfo videoplayInfo) {
		// Twelve columns and twelve placeholders; the array below is bound by position in this
		// order.
		String sql = "insert into VIDEO_PLAY_INFO(datatype, userid, cwareid, videoid, endtime, playlen, requestutl,website, operdate, latitude, appkey, deviceid) values (?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] obj = new Object[] { videoplayInfo.getDatatype(),
				videoplayInfo.getUserid(), videoplayInfo.getCwareid(),
				videoplayInfo.getVideoid(), videoplayInfo.getEndtime(),
				videoplayInfo.getPlaylen(), videoplayInfo.getRequestutl(),
				videoplayInfo.getWebsite(), videoplayInfo.getOperdate(),
				videoplayInfo.getLatitude(), videoplayInfo.getAppkey(),
				videoplayInfo.getDeviceid() };
		try {
			db.execSQL(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取最近的50条视频播放信息
	 * 
	 * @return
	 */
	public ArrayList<VideoPlayInfo> getVideoPlayInfos() {
		// limit 0,50 skips no rows and keeps at most 50, so with 80 stored rows only the 50 with
		// the greatest operdate values come back.
		String sql = "select datatype, userid, cwareid, videoid, endtime, playlen, requestutl,website, operdate, latitude, appkey, deviceid from VIDEO_PLAY_INFO order by operdate desc limit 0,50";

		Cursor cursor = db.rawQuery(sql, null);
		// Unlike the other readers in this package, an empty table yields an empty list rather
		// than null.
		ArrayList<VideoPlayInfo> videoPlayInfos = new ArrayList<VideoPlayInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
				// Indexes 0 to 11 follow the SELECT column order above.
				videoPlayInfo.setDatatype(cursor.getString(0));
				videoPlayInfo.setUserid(cursor.getString(1));
				videoPlayInfo.setCwareid(cursor.getString(2));
				videoPlayInfo.setVideoid(cursor.getString(3));
				videoPlayInfo.setEndtime(cursor.getString(4));
				videoPlayInfo.setPlaylen(cursor.getString(5));
				videoPlayInfo.setRequestutl(cursor.getString(6));
				videoPlayInfo.setWebsite(cursor.getString(7));
				videoPlayInfo.setOperdate(cursor.getString(8));
				videoPlayInfo.setLatitude(cursor.getString(9));
				videoPlayInfo.setAppkey(cursor.getString(10));
				videoPlayInfo.setDeviceid(cursor.getString(11));
				videoPlayInfos.add(videoPlayInfo);
			}
			// The cursor is closed only after every row has been copied out.
			cursor.close();
		}
		return videoPlayInfos;
	}

	public void clearTableVideoPlayInfo() {
		try {
			db.execSQL("delete from VIDEO_PLAY_INFO");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For each entry, deletes every row whose operdate, passed through SQLite datetime(), equals
	 * that entry's operdate. Several rows sharing one value are all removed, and a stored value
	 * that datetime() cannot parse becomes NULL, which never matches.
	 */
	public void deleteFromOperadate(List<VideoPlayInfo> videoPlayInfos) {
		try {
			// The first SQL error leaves the loop, so later entries stay undeleted; a null list
			// throws NullPointerException, which this catch does not handle.
			for (VideoPlayInfo videoPlayInfo : videoPlayInfos) {
				db.execSQL("delete from video_play_info where datetime(operdate) = ?",
						new Object[] { videoPlayInfo.getOperdate() });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

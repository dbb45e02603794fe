/*
 * Opens the analysis SQLite database and defines its schema. getInstance lazily creates one helper
 * and one writable connection, both held in static fields, and hands that same connection to every
 * caller. release closes it, so the next getInstance opens a new one. When the database file is
 * first created, onCreate runs the fourteen CREATE TABLE statements held in instance fields. Each
 * table has an _id INTEGER PRIMARY KEY, a datatype column, and appkey and deviceid columns
 * alongside its own event fields.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper: onCreate runs only for a new file, and a higher value on an
	 * existing file routes to onUpgrade instead.
	 */
	private static final int VERSION = 1;
	private static final String DB_NAME = "analysis.db";
	/**
	 * Created by the first getInstance call with that call's context; later contexts are ignored
	 * until release clears it.
	 */
	@SuppressWarnings("unused")
	private static DbHelper dbHelper;

	/**
	 * The single writable connection returned to every caller, so closing it through one holder
	 * affects all the others.
	 */
	private static SQLiteDatabase database;

	// 用户应用运行信息
	private String APP_RUNTIME_INFO = "CREATE TABLE IF NOT EXISTS APP_RUNTIME_INFO ( "
			+ "_id INTEGER PRIMARY KEY, " + "datatype VARCHAR, "
			+ "uid NUMERIC, " + "runTime DATETIME, " + "appkey VARCHAR, "
			+ "netType VARCHAR, " + "mobileSystem VARCHAR, "
			+ "mobileModel VARCHAR, " + "systemVersion VARCHAR, "
			+ "appversion VARCHAR, " + "operator VARCHAR, "
			+ "deviceId NUMERIC, " + "resolution VARCHAR)";

	// 提交用户注册表
	private String USER_REGISTER_INFO = "CREATE TABLE IF NOT EXISTS USER_REGISTER_INFO ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "datatype VARCHAR, "
			+ "userid NUMERIC, "
			+ "mobile NUMERIC, "
			+ "username TEXT, "
			+ "registerdate DATETIME, "
			+ "website VARCHAR, "
			+ "latitude VARCHAR, "
			+ "appkey VARCHAR, " + "deviceid NUMERIC)";

	// 用户登录信息
	private String USER_LOGIN_INFO = "CREATE TABLE IF NOT EXISTS USER_LOGIN_INFO ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "datatype VARCHAR, "
			+ "userid NUMERIC, "
			+ "username TEXT, "
			+ "logindate DATETIME,"
			+ "website VARCHAR, "
			+ "latitude VARCHAR, "
			+ "appkey VARCHAR, " + "deviceid NUMERIC)";

	// 防数据作弊
	private String PREVENT_USER_INFO = "CREATE TABLE IF NOT EXISTS PREVENT_USER_INFO ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "datatype VARCHAR, "
			+ "userid NUMERIC, "
			+ "username TEXT, "
			+ "appkey VARCHAR ,"
			+ "netType VARCHAR, "
			+ "system VARCHAR, "
			+ "model VARCHAR, "
			+ "systemversion VARCHAR, "
			+ "appversion VARCHAR, "
			+ "operator VARCHAR, "
			+ "latitude VARCHAR, "
			+ "deviceid VARCHAR, "
			+ "operatedate DATETIME)";

	/**
	 * In SQLite, columns declared NUMERIC or DATETIME get numeric affinity and VARCHAR or TEXT
	 * columns get text affinity. Text that looks like a number is therefore stored as a number in
	 * columns such as userid and deviceid.
	 */
	private String VIDEO_INFO = "CREATE TABLE IF NOT EXISTS VIDEO_INFO ( "
			+ "_id INTEGER PRIMARY KEY, " + "datatype VARCHAR, "
			+ "userid NUMERIC, " + "cwareid NUMERIC, " + "videoid NUMERIC, "
			+ "ischarge VARCHAR, " + "beginningtime DATETIME, "
			+ "urltype VARCHAR," + "requestutl VARCHAR, " + "website VARCHAR, "
			+ "operdate DATETIME, " + "latitude VARCHAR, "
			+ "appkey VARCHAR, " + "deviceid NUMERIC)";

	private String VIDEO_PLAY_INFO = "CREATE TABLE IF NOT EXISTS VIDEO_PLAY_INFO ( "
			+ "_id INTEGER PRIMARY KEY, " + "datatype VARCHAR, "
			+ "userid NUMERIC, " + "cwareid NUMERIC, " + "videoid NUMERIC, "
			+ "endtime DATETIME, " + "playlen VARCHAR," + "requestutl VARCHAR, "
			+ "website VARCHAR, " + "operdate DATETIME, "
			+ "latitude VARCHAR, " + "appkey VARCHAR, " + "deviceid NUMERIC)";

	private String NOTE_INFO = "CREATE TABLE IF NOT EXISTS NOTE_INFO ( "
			+ "_id INTEGER PRIMARY KEY, " + "datatype VARCHAR, "
			+ "userid NUMERIC, " + "cwareid NUMERIC, " + "videoid NUMERIC, "
			+ "playposition DATETIME, " + "notecontent TEXT, "
			+ "jyid NUMERIC," + "requestutl VARCHAR, " + "website VARCHAR, "
			+ "operdate DATETIME, " + "latitude VARCHAR, "
			+ "appkey VARCHAR, " + "deviceid NUMERIC)";

	private String OPERAT_INFO = "CREATE TABLE IF NOT EXISTS OPERAT_INFO ( "
			+ "_id INTEGER PRIMARY KEY, " + "datatype VARCHAR, "
			+ "userid NUMERIC, " + "cwareid NUMERIC, " + "videoid NUMERIC, "
			+ "operatetype VARCHAR, " + "beforetime DATETIME, "
			+ "aftertime DATETIME, " + "speednum VARCHAR, "
			+ "effect VARCHAR, " + "lighter VARCHAR, " + "contrast VARCHAR, "
			+ "saturation VARCHAR, " + "requestutl VARCHAR, "
			+ "website VARCHAR, " + "operdate DATETIME, "
			+ "latitude VARCHAR, " + "appkey VARCHAR, " + "deviceid NUMERIC)";

	/**
	 * Written and read by DeleteInfoDbService, which sets every column except _id.
	 */
	private String DELETE_VIDEO_INFO = "CREATE TABLE IF NOT EXISTS DELETE_VIDEO_INFO ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "datatype VARCHAR, "
			+ "userid NUMERIC, "
			+ "cwareid NUMERIC, "
			+ "videoid NUMERIC, "
			+ "deldate DATETIME, "
			+ "website VARCHAR, "
			+ "operdate DATETIME, "
			+ "latitude VARCHAR, " + "appkey VARCHAR, " + "deviceid NUMERIC)";

	private String DOWNLOAD_VIDEO_INFO = "CREATE TABLE IF NOT EXISTS DOWNLOAD_VIDEO_INFO ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "datatype VARCHAR, "
			+ "userid NUMERIC, "
			+ "cwareid NUMERIC, "
			+ "videoid NUMERIC, "
			+ "downdate DATETIME, "
			+ "website VARCHAR, "
			+ "operdate DATETIME, "
			+ "latitude VARCHAR, "
			+ "appkey VARCHAR, " + "deviceid NUMERIC)";

	private String USER_DO_PROBLEM_INFO = "CREATE TABLE IF NOT EXISTS USER_DO_PROBLEM_INFO ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "datatype VARCHAR, "
			+ "userid NUMERIC, "
			+ "courseid NUMERIC, "
			+ "paperid NUMERIC, "
			+ "pointid NUMERIC, "
			+ "unitid NUMERIC, "
			+ "questionid NUMERIC, "
			+ "favid NUMERIC, "
			+ "examdate DATETIME, "
			+ "operdate DATETIME, "
			+ "website VARCHAR, "
			+ "latitude VARCHAR, "
			+ "appkey VARCHAR, " + "deviceid NUMERIC)";

	// 用户提交论坛回答问题记录
	private String USER_ANSWER_INFO = "CREATE TABLE IF NOT EXISTS USER_ANSWER_INFO ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "datatype VARCHAR, "
			+ "userid NUMERIC, "
			+ "contenttype VARCHAR, "
			+ "chapterid NUMERIC, "
			+ "pageid NUMERIC, "
			+ "themeid NUMERIC, "
			+ "sitecourseid NUMERIC, "
			+ "floor NUMERIC, "
			+ "operdate DATETIME, "
			+ "website VARCHAR, "
			+ "latitude VARCHAR, "
			+ "appkey VARCHAR, " + "deviceid NUMERIC)";

	private String USER_BUY_CLASS_INFO = "CREATE TABLE IF NOT EXISTS USER_BUY_CLASS_INFO ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "datatype VARCHAR, "
			+ "userid NUMERIC, "
			+ "subjectid NUMERIC, "
			+ "courseid NUMERIC, "
			+ "paydate DATETIME, "
			+ "operdate DATETIME, "
			+ "website VARCHAR, "
			+ "latitude VARCHAR, "
			+ "appkey VARCHAR, " + "deviceid NUMERIC)";

	private String USER_BUY_BOOK_INFO = "CREATE TABLE IF NOT EXISTS USER_BUY_BOOK_INFO ( "
			+ "_id INTEGER PRIMARY KEY, "
			+ "datatype VARCHAR, "
			+ "userid NUMERIC, "
			+ "bookid NUMERIC, "
			+ "paydate DATETIME, "
			+ "operdate DATETIME, "
			+ "website VARCHAR, "
			+ "latitude VARCHAR, "
			+ "appkey VARCHAR, "
			+ "deviceid NUMERIC)";

	/**
	 * Private, so instances come only from getInstance.
	 */
	private DbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * 释放数据库
	 */
	public static void release() {
		// database and dbHelper are both cleared, even when already null, so the next getInstance
		// builds a fresh helper and connection.
		if (database != null)
			database.close();
		database = null;
		dbHelper = null;
	}

	/**
	 * 初始化数据库
	 */

	public static SQLiteDatabase getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DbHelper(context);
		}
		if (database == null) {
			// getWritableDatabase creates the file and triggers onCreate if it does not exist yet;
			// later calls reuse the cached connection.
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Called by SQLiteOpenHelper only when the database file is first created, not on later
		// opens.
		createtable(db);
	}

	/**
	 * 创建所有表
	 * 
	 * @param db
	 */
	private void createtable(SQLiteDatabase db) {
		// All statements share one try, so an SQLException in one skips every table after it. With
		// IF NOT EXISTS, a statement whose table is already present does nothing.
		try {
			db.execSQL(APP_RUNTIME_INFO);
			db.execSQL(USER_REGISTER_INFO);
			db.execSQL(USER_LOGIN_INFO);
			db.execSQL(PREVENT_USER_INFO);
			db.execSQL(VIDEO_INFO);
			db.execSQL(VIDEO_PLAY_INFO);
			db.execSQL(NOTE_INFO);
			db.execSQL(OPERAT_INFO);
			db.execSQL(DELETE_VIDEO_INFO);
			db.execSQL(DOWNLOAD_VIDEO_INFO);
			db.execSQL(USER_DO_PROBLEM_INFO);
			db.execSQL(USER_ANSWER_INFO);
			db.execSQL(USER_BUY_CLASS_INFO);
			db.execSQL(USER_BUY_BOOK_INFO);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is empty, so a raised VERSION leaves all existing tables and rows as they are, and
	 * tables added to createtable are not created on an existing file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

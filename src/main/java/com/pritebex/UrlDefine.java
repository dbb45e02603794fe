/*
 * Server endpoint addresses stored as non-final statics, so they can be replaced at run time.
 */
package com.pritebex;

public class UrlDefine {

	public static String WEB_URL="http://m.liveapp.example";

	public static String REQUEST="http://www.liveapp.example/zbapi/api/live/";

	public static String CHECK_BUY_CLASS="http://www.liveapp.example/op/api/live/checkEnter.shtm";

	public static String ROOMINFO = "http://www.liveapp.example/zbapi/api/mobile/room_init.shtm"; //房间信息

	public static String GETSOCKETKEY ="http://www.liveapp.example/zbapi/liveService/encrypt.shtm"; //获取socket加密key

	/**
	 * ADDUSER, USER_LIST, GETSERVICETIME and GETLISTENURL hold only a page name rather than a full
	 * address, unlike the other fields.
	 */
	public static String ADDUSER = "adduser.shtm"; //添加用户

	public static String USER_LIST="userlist.shtm";

	public static String GETSERVICETIME="getcurtime.shtm"; //获取时间

	public static String GETLISTENURL="serverInfo.shtm"; // 获取socket地址
	

	public static String CHATUPLOADIMG="http://www.liveapp.example/zbapi/expupload/uploadImage.jsp"; // 图片上传地址(聊天)

	 public static String CHATIMGLOAD="http://gongxiang.liveapp.example/pic/chat/";// 图片下载地址(聊天)

	/**
	 * The query string carries #CSID#, #USERNAME#, #NICKNAME#, #MSGTYPE# and #KEY# markers in
	 * place of values.
	 */
	public static String UPLOAD_MEDIA="http://www.liveapp.example/zbapi/api/upload/uploadMediaRtn.shtm?csid=#CSID#&username=#USERNAME#&nickname=#NICKNAME#&msgtype=#MSGTYPE#&key=#KEY#";

	public static String PLAY_MEDIA="http://www.liveapp.example/chat/";

	public static String playUrls = "http://www.liveapp.example/zbapi/api/fms/ippolicy_failoverlist_zbcdn.shtm";

	public static String QUESTION_SEARCH_URL = "http://www.liveapp.example/zbapi/question/questionSearch.shtm";

	public static String COURSEINFO_URL = "http://www.liveapp.example/op/api/live/getZbCourseInfo.shtm";
}

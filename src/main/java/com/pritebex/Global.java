/*
 * Static fields holding app-wide session and room state, such as user identity, room and document
 * position, and screen and video sizes, alongside app identifiers. Every non-final field can be
 * reassigned by any class, so a value reflects whatever code last wrote it.
 */
package com.pritebex;

import com.app.vo.NetLineItemVO;

public class Global {
	public static String sid="";
	public static String userName="";
	public static String userNick="";
	public static String roomId="9";
	public static String userId="1";
	public static String docUrl="";
	public static String urlplaykey = "http://m.liveapp.example/api/live/services/getPollUrlPath.shtm"; // 播放key请求获取播放地址
	public static String JSESSIONID;
	public static String currentIp="";
	public static String teacherId;
	public static String sharePreferenceName = "liveappSharePreferences";

	/**
	 * Distinct integer codes 1 to 5 that tell request or result kinds apart; each must stay
	 * unique.
	 */
	public static final int SEND_SMS_REQUEST=1;
	public static final int RECODE_KICK_USER=2;

	public static final int RECODE_REOMVE_USER=3;

	public static final int REQUEST_FAIL=4;

	public static final int SOCKET_CONNECT_OUTTIMES=5;

	public static int screenW;

	public static int screenH;

	public static int docPage;

	public static int docId;

	public static String stuHasSpeak;

	public static String docName;

	public static Integer client_type =1;

	public static String AppName="示例移动直播";

	public static String AppVersion="2.1.0";

	public static String AppId = "liveapp";

	public static String domain = "liveapp";

	public static int onlineNum;

	public static Integer play_type=0;

	public static int chatMinW = 200;

	public static int topBarHeight = 30;

	public static String androidJsonStr;

	public static final String URLKEY = "YOUR_URL_KEY";

	public static NetLineItemVO videoPlayUrl;

	public static Long useTotalTime = 0L;

	public static int classRest;

	/**
	 * The defaults of 640 by 480 apply until other code assigns video dimensions.
	 */
	public static int videoWidth = 640;

	public static int videoHeight = 480;

	public static int shutuptag=0;

	public static int room_mode=3;

	public static String course_code="liveapp_418567";

	public static Boolean teacher_online=false;

	public static String teacherFlag="";

	public static String appKey="YOUR_APP_KEY";
}

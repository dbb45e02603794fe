/*
 * Names of command strings for drawing, document refresh and paging, chat, user join or leave,
 * questions, room mode, kicking and muting, video show or hide, and notices. The fields are not
 * final, so any code can reassign them at run time.
 */
package com.pritebex;

public class MessageDefine {

	public static String SEND_DRAW_PATH="send_draw_path";

	//文档刷新
	public static String DOC_REFREASH="doc_refreash";

	public static String PATH_CLEAN="send_clean";

	public static String DOC_TURNPAGE="doc_page";

	public static String DRAW_TEXT="send_draw_text";

	public static String SEND_MSG="sendmsg";

	public static String USER_JOIN="userjoin";

	public static String USER_LEAVE="userleave";

	public static String SHOW_QUESTION="showQuestion";

	public static String CLOSE_QUESTION="closeQuestion";

	public static String SENDANSWER_TOALL="sendAnswer_toAll";

	public static String ROOM_MODE="currentroommode";

	public static String USER_KICK="kicksign";

	public static String USER_KILL="killsign";

	public static String USER_REMOVE="removesign";

	public static String SHUTUP="shutup";

	public static String CLASS_REST="video_hidden";

	public static String CLASS_GOON="video_show";

	public static String NOTICE="send_vin";

}

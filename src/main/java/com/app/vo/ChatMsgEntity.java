/*
 * Audio or video chat message holding a path and a duration in seconds, from which getMediaShowLen
 * derives a button width.
 */
package com.app.vo;

/**
 * 音频(msgType 1)、视频(msgType 2)聊天消息
 */
public class ChatMsgEntity extends MsgEntity {
	/**最短显示宽度(px)*/
	private static final int MEDIA_MIN_LEN = 80;
	/**每秒增加的显示宽度(px)*/
	private static final int MEDIA_SECOND_LEN = 6;
	/**最长显示宽度(px)*/
	private static final int MEDIA_MAX_LEN = 200;

	/**本地文件路径或播放地址*/
	private String path;
	/**时长(秒)*/
	private int timeLen;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getTimeLen() {
		return timeLen;
	}

	public void setTimeLen(int timeLen) {
		this.timeLen = timeLen;
	}

	/**
	 * 按时长算出的消息按钮宽度(px)
	 */
	public int getMediaShowLen() {
		// The width starts at 80px and grows 6px per second up to 200px. For example, 10s gives
		// 140px, and 20s or more gives 200px.
		return Math.min(MEDIA_MIN_LEN + timeLen * MEDIA_SECOND_LEN, MEDIA_MAX_LEN);
	}
}

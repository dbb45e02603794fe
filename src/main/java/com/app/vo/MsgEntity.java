/*
 * Base chat message: id, type, sender nickname, send time, a mobile-origin flag, and upload state
 * and progress. The type chooses how the message is shown and which subclass it is cast to. Of the
 * subclasses, only ChatImgVO sets its type in its constructor; the others keep 0 unless setMsgType
 * is called.
 */
package com.app.vo;

/**
 * 聊天消息基类
 * msgType: 0 文本, 1 音频, 2 视频, 3 图片
 */
public class MsgEntity {
	/**消息序号*/
	private int id;
	/**消息类型*/
	private int msgType;
	/**发送人昵称*/
	private String name;
	/**发送时间*/
	private String date;
	/**"1" 为移动端发送*/
	private String fromMobile;
	/**上传状态: 0 未上传, 1 上传中, 2 上传成功, -1 上传失败*/
	private int uploadState;
	/**上传进度(0-100)*/
	private int uploadPro;

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public int getUploadPro() {
		return uploadPro;
	}

	public void setUploadPro(int uploadPro) {
		this.uploadPro = uploadPro;
	}
}

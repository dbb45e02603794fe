/*
 * Image chat message holding a local path, large and thumbnail remote addresses, a display size,
 * and optional text before and after the image. BarrageView joins preStr, the image marker and
 * backStr, treating null parts as empty.
 */
package com.app.vo;

/**
 * 图片聊天消息(msgType 3)
 */
public class ChatImgVO extends MsgEntity {
	/**本地图片路径*/
	private String path;
	/**大图地址*/
	private String remotePath_big;
	/**缩略图地址*/
	private String remotePath_small;
	/**显示宽度*/
	private float imgW;
	/**显示高度*/
	private float imgH;
	/**图片前的文字*/
	private String preStr;
	/**图片后的文字*/
	private String backStr;

	public ChatImgVO() {
		// The constructor sets msgType to 3, which BarrageView.getMsgText uses to cast a message
		// to this class. setMsgType can still change it later.
		setMsgType(3);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRemotePath_big() {
		return remotePath_big;
	}

	public void setRemotePath_big(String remotePath_big) {
		this.remotePath_big = remotePath_big;
	}

	public String getRemotePath_small() {
		return remotePath_small;
	}

	public void setRemotePath_small(String remotePath_small) {
		this.remotePath_small = remotePath_small;
	}

	public float getImgW() {
		return imgW;
	}

	public void setImgW(float imgW) {
		this.imgW = imgW;
	}

	public float getImgH() {
		return imgH;
	}

	public void setImgH(float imgH) {
		this.imgH = imgH;
	}

	public String getPreStr() {
		return preStr;
	}

	public void setPreStr(String preStr) {
		this.preStr = preStr;
	}

	public String getBackStr() {
		return backStr;
	}

	public void setBackStr(String backStr) {
		this.backStr = backStr;
	}
}

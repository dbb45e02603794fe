/*
 * Text chat message. BarrageView casts any type other than 1, 2 or 3 to this class.
 */
package com.app.vo;

/**
 * 文本聊天消息(msgType 0)
 */
public class ChatTextEntity extends MsgEntity {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

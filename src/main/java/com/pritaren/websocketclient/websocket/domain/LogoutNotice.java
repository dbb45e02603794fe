/*
 * Holds a logout notice read from JSON: a numeric reason code and a message explaining it.
 */
package com.pritaren.websocketclient.websocket.domain;

/**
 * 登出通知
 */
public class LogoutNotice {

	/**原因(Reason 的编号)*/
	private Integer reason;
	/**说明*/
	private String message;

	public Integer getReason() {
		return reason;
	}

	public String getMessage() {
		return message;
	}
}

/*
 * Holds a login answer read from JSON: a result code, where 0 means success, and a message
 * explaining it.
 */
package com.pritaren.websocketclient.websocket.domain;

/**
 * 登录应答
 */
public class LoginResp {

	/**结果码(0 成功)*/
	private Integer code;
	/**说明*/
	private String message;

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}

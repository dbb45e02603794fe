/*
 * Builds the login command sent to the server. It fixes cmd to "login", takes every other field in
 * the constructor, and turns all of them into JSON through the shared Gson instance.
 */
package com.pritaren.websocketclient.websocket.domain;

import com.pritaren.websocketclient.websocket.common.Global;

/**
 * 登录请求
 */
public class LoginReq {

	/**命令*/
	private String cmd = "login";
	/**用户名*/
	private String username;
	/**昵称*/
	private String nickname;
	/**房间号*/
	private String room;
	/**会话标识*/
	private String sid;
	/**客户端类型*/
	private Integer client;
	/**角色*/
	private Integer role;

	public LoginReq(String username, String nickname, String room, String sid, Integer client, Integer role) {
		this.username = username;
		this.nickname = nickname;
		this.room = room;
		this.sid = sid;
		this.client = client;
		this.role = role;
	}

	/** 发给服务器的JSON */
	@Override
	public String toString() {
		// Gson reads the fields directly, so cmd is always in the output without a getter and the
		// result is the JSON body, not a debug string.
		return Global.gson.toJson(this);
	}
}

/*
 * Serializable holder for one message from the group server. Only cmd, content and role have
 * setters; username, nickname, cnum, md5, time and client have getters only. cnum is a primitive
 * and reads 0 when unset, while role, time and client are boxed and may be null.
 */
package com.pritaren.websocketclient.websocket.domain;

import java.io.Serializable;

/**
 * 群消息(服务器下发的每条消息)
 */
public class GroupMsg implements Serializable {

	/**
	 * Because the value is fixed, Java serialization does not reject stored instances after fields
	 * change; change it only when old data must be refused.
	 */
	private static final long serialVersionUID = 1L;

	/**命令*/
	private String cmd;
	/**内容(JSON字符串)*/
	private String content;
	/**发送者用户名*/
	private String username;
	/**发送者昵称*/
	private String nickname;
	/**发送者角色*/
	private Integer role;
	/**在线人数*/
	private int cnum;
	/**发送者标识*/
	private String md5;
	/**发送时间*/
	private Long time;
	/**客户端类型*/
	private Integer client;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public Integer getRole() {
		return role;
	}

	public void setRole(Integer role) {
		this.role = role;
	}

	public int getCnum() {
		return cnum;
	}

	public String getMd5() {
		return md5;
	}

	public Long getTime() {
		return time;
	}

	public Integer getClient() {
		return client;
	}
}

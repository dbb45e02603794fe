/*
 * Disconnect reasons, each pairing a numeric code from 0 to 6 with a Chinese display message read
 * through getMsg.
 */
package com.pritaren.websocketclient.websocket.enums;

public enum Reason {

    NORMAL(0, "正常断开"),
    FORCED_OUT(1, "被挤出"),
    EMPTY(2, "空消息"),
    INVALID(3, "非法消息"),
    KICK(4, "被请出房间"),
    NOTLOGIN(5, "未登录"),
    FREQUENTREQUESTS(6, "消息发送过于频繁");

    private Integer reason;
    private String msg;

    Reason(int reason, String msg) {
        this.reason = reason;
        this.msg = msg;
    }
    
    public String getMsg() {
		return msg;
	}

    public Integer getReason() {
        return reason;
    }
}

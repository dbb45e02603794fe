package com.pritaren.websocketclient.websocket.interfaces;

import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.domain.LoginResp;
import com.pritaren.websocketclient.websocket.domain.LogoutNotice;

/**
 * WebSocket 事件处理
 */
public interface WebSocketHandler {

	/** 已连接 */
	void onConnected();

	/** 登录应答 */
	void onLogin(LoginResp resp);

	/** 登出通知(被请出、被挤出等) */
	void onLogout(LogoutNotice notice);

	/** 服务器下发的消息 */
	void onMsg(GroupMsg msg);

	/** 连接关闭 */
	void onClose(int code, String reason, boolean remote);

	/** 出错, msg 为出错时的消息(连接出错时为 null) */
	void onError(Exception ex, String msg);
}

/*
 * Builds the broadcast intents that screens send to WebSocketService. Each factory stores a type
 * and an optional content string in a Bundle under BUNDLE, on an intent whose action is ACTION.
 * The service reads them back and dispatches on the type. For TYPE_MSG, the content is a command
 * whose fields are joined by "|:|".
 */
package com.app.websocket;

import android.content.Intent;
import android.os.Bundle;

/**
 * 发给 socket 服务(WebSocketService)的广播
 */
public class WebSocketBroadType {

	/**广播action*/
	public static final String ACTION = "com.app.websocketSend";
	/**广播中的bundle*/
	public static final String BUNDLE = "websocketSend";
	/**类型*/
	public static final String TYPE = "sendType";
	/**内容*/
	public static final String CONTENT = "sendContent";

	/**连接并登录*/
	public static final String TYPE_CONNECT = "connect";
	/**群聊*/
	public static final String TYPE_GROUP_MSG = "groupMsg";
	/**答案*/
	public static final String TYPE_ANSWER = "answer";
	/**"|:|"分隔的命令*/
	public static final String TYPE_MSG = "msg";

	/** 连接 */
	public static Intent getConnectBundle() {
		return getBundle(TYPE_CONNECT, null);
	}

	/** 群聊, msg 为聊天内容 */
	public static Intent getSendGroupMsgBundle(String msg) {
		return getBundle(TYPE_GROUP_MSG, msg);
	}

	/** 答案, answer 为答案JSON */
	public static Intent getSendAnswerBundle(String answer) {
		return getBundle(TYPE_ANSWER, answer);
	}

	/** 命令: login_act|:|name|:|roomId|:|userId|:|userType, group_act|:|userId|:|msgJson|:|roomId, connect_act|:|uri */
	public static Intent getSendMsgBundle(String msg) {
		return getBundle(TYPE_MSG, msg);
	}

	/**
	 * Content may be null, as it is for connect. The service then treats the command field as
	 * empty.
	 */
	private static Intent getBundle(String type, String content) {
		Bundle bundle = new Bundle();
		bundle.putString(TYPE, type);
		bundle.putString(CONTENT, content);
		Intent intent = new Intent(ACTION);
		intent.putExtra(BUNDLE, bundle);
		return intent;
	}
}

package com.app;

import com.pritaren.websocketclient.websocket.CDELWebSocketClient;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.domain.LoginReq;
import com.pritaren.websocketclient.websocket.domain.LoginResp;
import com.pritaren.websocketclient.websocket.domain.LogoutNotice;
import com.pritaren.websocketclient.websocket.enums.UserRole;
import com.pritaren.websocketclient.websocket.interfaces.WebSocketHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import standin.StandInServer;

/** A second client of the classroom server, signed in as the teacher (or as another user). */
public class Teacher implements WebSocketHandler {
	public final List<GroupMsg> received = new CopyOnWriteArrayList<>();
	private final CDELWebSocketClient client;

	public Teacher(String userName, String room, UserRole role) throws Exception {
		client = new CDELWebSocketClient(this, StandInServer.WS_ADDR, StandInServer.WS_PORT, false);
		client.connectBlocking();
		client.login(new LoginReq(userName, userName, room, "", 2, role.getRole()));
	}

	public Teacher(String room) throws Exception {
		this("teacher", room, UserRole.ROLE_TEACHER);
	}

	/** Sends a command with its JSON content to the room. */
	public void send(String cmd, String json) throws Exception {
		client.sendMsg(cmd, new JSONObject(json));
	}

	/** The first message of the given command received so far whose content holds the text, or null. */
	public GroupMsg find(String cmd, String text) {
		for (GroupMsg msg : received) {
			if (cmd.equals(msg.getCmd()) && (text == null || String.valueOf(msg.getContent()).contains(text))) {
				return msg;
			}
		}
		return null;
	}

	public void close() {
		client.close();
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onLogin(LoginResp resp) {
	}

	@Override
	public void onLogout(LogoutNotice notice) {
	}

	@Override
	public void onMsg(GroupMsg msg) {
		received.add(msg);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception ex, String msg) {
	}
}

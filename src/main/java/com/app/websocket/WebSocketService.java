/*
 * Runs the app's WebSocket link. A receiver takes WebSocketBroadType intents and passes their type
 * and content to handleSend, which connects, logs in, or sends chat, answers and commands on the
 * current Connection. Each Connection is the callback object for one client. Callbacks from any
 * connection other than current are ignored, which is how a replaced or closed link goes quiet.
 * When a link closes, the service moves to the next address from Common, remembering addresses
 * that never opened. It broadcasts socket_connect_outTimes when it reaches a null or
 * already-failed address. Incoming messages are rebroadcast inside the package.
 */
package com.app.websocket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.app.Common;
import com.app.vo.ServerAddr;
import com.pritaren.websocketclient.websocket.CDELWebSocketClient;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.domain.LoginReq;
import com.pritaren.websocketclient.websocket.domain.LoginResp;
import com.pritaren.websocketclient.websocket.domain.LogoutNotice;
import com.pritaren.websocketclient.websocket.enums.Reason;
import com.pritaren.websocketclient.websocket.enums.UserRole;
import com.pritaren.websocketclient.websocket.interfaces.WebSocketHandler;
import com.pritebex.Global;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * socket 服务(action com.app.websocketServer): 连接、登录, 收到的消息转为 com.app.websocketReceive 广播,
 * 发送 WebSocketBroadType 广播来的聊天、答案和命令
 */
public class WebSocketService extends Service {

	private static final String TAG = "WebSocketService";

	private SendReceive sendReceive;
	/**当前连接, null 为已停止*/
	private volatile Connection current;
	/**当前地址在 Common 中的序号*/
	private int addrIndex;
	/**本轮连不上的地址*/
	private List<ServerAddr> failedAddrs = new ArrayList<ServerAddr>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sendReceive = new SendReceive();
		IntentFilter filter = new IntentFilter(WebSocketBroadType.ACTION);
		// Android 13 and later accept an export flag here. RECEIVER_NOT_EXPORTED keeps other apps
		// from delivering to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sendReceive, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sendReceive, filter);
		}
	}

	@Override
	public void onDestroy() {
		// close clears current before closing the client, so the resulting onClose is ignored and
		// no reconnect starts during teardown.
		close();
		unregisterReceiver(sendReceive);
		super.onDestroy();
	}

	/** 连接 Common 中第 index 个地址, 都连不上时发 socket_connect_outTimes */
	private void connectAddr(int index) {
		addrIndex = index;
		ServerAddr addr = Common.getAddrObj(index);
		// A null address, or one already in failedAddrs, ends the round: current is cleared and
		// outTimes is sent. For example, if A and B both fail to open, failedAddrs becomes {A, B}
		// and the null at index 2 ends the round.
		if (addr == null || failedAddrs.contains(addr)) {
			current = null;
			sendBroadcast(new Intent("socket_connect_outTimes").setPackage(getPackageName()));
			return;
		}
		connect(Common.getWebServerAddr(addr), addr);
	}

	private void connect(String uri, ServerAddr addr) {
		// Closing first makes the old Connection non-current, so its later onClose cannot trigger
		// a second move to another address.
		close();
		Connection conn = new Connection(addr);
		try {
			conn.client = new CDELWebSocketClient(new URI(uri), conn);
			// current is set before start, so callbacks from the starting client pass the this ==
			// current checks. If building the client throws, current stays null and no other
			// address is tried.
			current = conn;
			conn.client.start();
		} catch (Exception e) {
			Log.e(TAG, "连接失败 " + uri, e);
		}
	}

	private void close() {
		Connection conn = current;
		current = null;
		if (conn != null) {
			conn.client.close();
		}
	}

	/** 收到的消息发给 MainScene、ChatFragment、DocFragment */
	private void sendReceiveBroadcast(GroupMsg msg) {
		Bundle bundle = new Bundle();
		bundle.putString("webscoketType", "websokcetReceiver");
		bundle.putSerializable("websocketContent", msg);
		Intent intent = new Intent("com.app.websocketReceive");
		intent.putExtra("websocketMsg", bundle);
		// setPackage limits the broadcast to this app's own receivers.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/** 收到的内容发给测试页 WebsocketTestA */
	private void sendTestBroadcast(String content) {
		Bundle bundle = new Bundle();
		bundle.putString("messageContent", content);
		Intent intent = new Intent("com.app.websocketBroadcast");
		intent.putExtra("websocketBroadcast", bundle);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/** 处理 WebSocketBroadType 的广播 */
	private void handleSend(String type, String content) throws Exception {
		if (WebSocketBroadType.TYPE_CONNECT.equals(type)) {
			// A connect request starts a fresh round from the first address.
			failedAddrs.clear();
			connectAddr(0);
			return;
		}
		Connection conn = current;
		// Content is split on the literal "|:|". For example, "login_act|:|Tom|:|r1|:|u9|:|2"
		// gives [login_act, Tom, r1, u9, 2], and the login uses u9, Tom, r1 and user type 2. Null
		// content gives one empty field.
		String[] cmd = content == null ? new String[] { "" } : content.split("\\|:\\|");
		// connect_act works even with no connection. It opens the given URI with a null address,
		// so that link never logs in or moves to another address. A missing URI field throws, and
		// onReceive logs it.
		if (WebSocketBroadType.TYPE_MSG.equals(type) && "connect_act".equals(cmd[0])) {
			// connect_act|:|uri
			connect(cmd[1], null);
		} else if (conn == null) {
			// Without a connection, everything except connect and connect_act is dropped after a
			// warning.
			Log.w(TAG, "未连接, 不发送 " + content);
		} else if (WebSocketBroadType.TYPE_GROUP_MSG.equals(type)) {
			JSONObject json = new JSONObject();
			json.put("msg", content);
			conn.client.sendGroupMsg(json);
		} else if (WebSocketBroadType.TYPE_ANSWER.equals(type)) {
			// Answer content must be a JSON object string. If parsing fails, the exception reaches
			// onReceive, which logs it.
			conn.client.sendMsg("answer", new JSONObject(content));
		} else if ("login_act".equals(cmd[0])) {
			// login_act|:|name|:|roomId|:|userId|:|userType
			conn.client.login(new LoginReq(cmd[3], cmd[1], cmd[2], Global.sid, Global.client_type, Integer.valueOf(cmd[4])));
		} else if ("group_act".equals(cmd[0])) {
			// group_act|:|userId|:|msgJson|:|roomId
			conn.client.sendGroupMsg(new JSONObject(cmd[2]));
		}
	}

	private class SendReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getBundleExtra(WebSocketBroadType.BUNDLE);
			if (bundle != null) {
				try {
					// Any exception from handleSend is logged here and that broadcast is dropped.
					// This includes bad JSON, missing command fields, and a user type that is not
					// a number.
					handleSend(bundle.getString(WebSocketBroadType.TYPE), bundle.getString(WebSocketBroadType.CONTENT));
				} catch (Exception e) {
					Log.e(TAG, "发送失败", e);
				}
			}
		}
	}

	/**
	 * 一次连接的回调
	 */
	private class Connection implements WebSocketHandler {
		/**Common 中的地址, 测试页输入的地址为 null(不登录、不换地址)*/
		private final ServerAddr addr;
		private CDELWebSocketClient client;
		/**
		 * Records whether this link ever opened. onClose uses it to decide whether the address
		 * counts as failed.
		 */
		private boolean connected;

		Connection(ServerAddr addr) {
			this.addr = addr;
		}

		@Override
		public void onConnected() {
			connected = true;
			// connected is set before the check. Only the current link with a listed address logs
			// in, as a student, using the identity in Global.
			if (this != current || addr == null) {
				return;
			}
			try {
				client.login(new LoginReq(Global.userName, Global.userNick, Global.roomId, Global.sid,
						Global.client_type, UserRole.ROLE_STUDENT.getRole()));
			} catch (Exception e) {
				Log.e(TAG, "登录失败", e);
			}
		}

		@Override
		public void onLogin(LoginResp resp) {
			Log.i(TAG, "登录: " + resp.getCode() + " " + resp.getMessage());
			sendTestBroadcast(com.pritaren.websocketclient.websocket.common.Global.gson.toJson(resp));
		}

		@Override
		public void onLogout(LogoutNotice notice) {
			Log.i(TAG, "登出: " + notice.getReason() + " " + notice.getMessage());
			sendTestBroadcast(com.pritaren.websocketclient.websocket.common.Global.gson.toJson(notice));
			// Only the current link may end the session. Kick and forced-out reasons map to codes;
			// any other reason is only logged.
			if (this != current) {
				return;
			}
			int code;
			if (Reason.KICK.getReason().equals(notice.getReason())) {
				code = Global.RECODE_KICK_USER;
			} else if (Reason.FORCED_OUT.getReason().equals(notice.getReason())) {
				code = Global.RECODE_REOMVE_USER;
			} else {
				return;
			}
			// close clears current first, so this link's own onClose returns early and no other
			// address is tried after being sent away.
			close();
			// 被请出/被挤出: MainScene 以 code 结束教室
			GroupMsg msg = new GroupMsg();
			msg.setCmd(CDELWebSocketClient.LOGOUT);
			// A synthetic LOGOUT message carries the code as {"code":N} through the same receive
			// broadcast used for server messages.
			msg.setContent("{\"code\":" + code + "}");
			sendReceiveBroadcast(msg);
		}

		@Override
		public void onMsg(GroupMsg msg) {
			if (this != current) {
				return;
			}
			sendReceiveBroadcast(msg);
			sendTestBroadcast(com.pritaren.websocketclient.websocket.common.Global.gson.toJson(msg));
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			Log.i(TAG, "连接关闭: " + code + " " + reason + " " + remote);
			if (this != current) {
				return;
			}
			// A link opened by connect_act has no address, so closing it just marks the service as
			// stopped.
			if (addr == null) {
				current = null;
				return;
			}
			// 断开后换下一个地址
			if (connected) {
				failedAddrs.clear();
			} else {
				failedAddrs.add(addr);
			}
			connectAddr(addrIndex + 1);
		}

		@Override
		public void onError(Exception ex, String msg) {
			Log.e(TAG, "出错: " + msg, ex);
			// 连接出错: 关闭, 由 onClose 换地址(连接前出错时 onClose 随后就到)
			if (msg == null && this == current && client.isOpen()) {
				client.close();
			}
		}
	}
}

/*
 * Drives the app's WebSocket service end to end under Robolectric, with a Teacher client in the
 * same room standing in for the other side. Each test enters a classroom through Host, waits with
 * runUntil until the Teacher's received messages or the screen show the expected state, then
 * checks toasts and which activity is on top. The second test edits the static
 * Common.webSocketAddrs list through reflection and restarts StandInServer, and it restores both
 * in its finally block so later tests see the usual setup.
 */
package com.app.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.Common;
import com.app.Host;
import com.app.StandInTest;
import com.app.Teacher;
import com.app.activity.MainScene;
import com.app.activity.StartActivity;
import com.app.vo.ServerAddr;
import com.elrotra.R;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.enums.UserRole;
import com.pritebex.Global;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The socket service: the classroom's messages both ways, reconnect and the logout notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class WebSocketServiceTest extends StandInTest {

	@Test
	public void classroomMessagesGoBothWaysUntilKicked() throws Exception {
		Teacher teacher = new Teacher("10");
		try {
			Host host = new Host();
			MainScene main = host.enterClassroom("ws_relay");
			// counted in the room: the teacher sees the join, the app the same count
			assertTrue(host.runUntil(() -> joins(teacher, "ws_relay") == 1 && Global.onlineNum == join(teacher, "ws_relay").getCnum(), 5000));
			// The count comes from the app's own join message, so it must include at least the
			// teacher and this app.
			assertTrue(join(teacher, "ws_relay").getCnum() >= 2);

			// shows() below only matches text inside VISIBLE views, which is why this click
			// happens before the chat arrives.
			main.findViewById(R.id.chatInfoTxt).performClick();
			teacher.send("chat", "{\"msg\":\"同学们好\"}");
			assertTrue(host.runUntil(() -> shows(main, "同学们好"), 5000));

			teacher.send("notice", "{\"type\":1,\"content\":\"下课前交作业\"}");
			assertTrue(host.runUntil(() -> {
				PopupWindow window = shadowOf(Host.app()).getLatestPopupWindow();
				return window != null && window.isShowing() && shows(window.getContentView(), "下课前交作业");
			}, 5000));

			((TextView) main.findViewById(R.id.et_sendmessage)).setText("老师好");
			main.findViewById(R.id.btn_send).performClick();
			assertTrue(host.runUntil(() -> teacher.find("chat", "老师好") != null, 5000));
			assertEquals("ws_relay", teacher.find("chat", "老师好").getUsername());
			// The app sends the chat text wrapped as a JSON object in the content, not as the bare
			// string.
			assertEquals("{\"msg\":\"老师好\"}", teacher.find("chat", "老师好").getContent());

			teacher.send("kick", "{\"username\":\"ws_relay\"}");
			assertTrue(host.runUntil(() -> host.top() instanceof StartActivity, 5000));
			assertEquals("你被请出了该教室!!!", ShadowToast.getTextOfLatestToast());
			// Being kicked must stop the service too, not only leave the screen.
			assertFalse(host.services.containsKey(WebSocketService.class.getName()));
		} finally {
			teacher.close();
		}
	}

	@Test
	public void nextAddressAfterADeadOneClosedOnLeavingEndsWithFiveWhenNoneIsLeft() throws Exception {
		List<ServerAddr> addrs = addrs();
		// A copy is needed because addrs is the live list held by Common, and the finally block
		// restores it from this copy.
		List<ServerAddr> before = new ArrayList<ServerAddr>(addrs);
		Teacher teacher = new Teacher("10");
		// a dead server: takes the connection and drops it
		ServerSocket deadServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		AtomicInteger tried = new AtomicInteger();
		new Thread(() -> {
			try {
				while (true) {
					// Each accepted connection is closed at once and counted, so tried tells how
					// often the app reached the dead address. When deadServer is closed in
					// finally, accept throws and the catch ends this thread.
					deadServer.accept().close();
					tried.incrementAndGet();
				}
			} catch (Exception e) {
			}
		}).start();
		try {
			addrs.clear();
			ServerAddr dead = new ServerAddr();
			dead.setAddr("127.0.0.1");
			dead.setPort(deadServer.getLocalPort());
			addrs.add(dead);
			Host host = new Host();
			MainScene main = host.enterClassroom("ws_reconnect");
			// the dead address first, then the stand-in's from the server list
			assertTrue(host.runUntil(() -> joins(teacher, "ws_reconnect") == 1, 5000));
			// Exactly one attempt at the dead address is expected before the app moved on.
			assertEquals(1, tried.get());
			// the login's room state reaches the courseware before leaving
			assertTrue(host.runUntil(() -> main.findViewById(R.id.id_viewPager).getVisibility() == View.VISIBLE, 5000));
			// leaving the classroom stops the service, which closes its socket
			main.onBackPressed();
			// Confirms the leave dialog that onBackPressed opens.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(host.runUntil(() -> teacher.find("leave", null) != null, 5000));
			assertEquals("ws_reconnect", teacher.find("leave", null).getUsername());

			// back again (no earlier socket left to push this one out); then the server goes away
			host.enterClassroom("ws_reconnect");
			// The second join is counted only if the first socket closed on leaving; otherwise
			// there would be an earlier connection for this user to push out.
			assertTrue(host.runUntil(() -> joins(teacher, "ws_reconnect") == 2, 5000));
			// Gives the second session time to be dropped wrongly before checking that MainScene
			// is still on top.
			host.run(500);
			assertTrue(host.top() instanceof MainScene);
			StandInServer.stop();
			assertTrue(host.runUntil(() -> host.top() instanceof StartActivity, 10000));
			assertEquals("长连接连接异常!!!", ShadowToast.getTextOfLatestToast());
		} finally {
			teacher.close();
			deadServer.close();
			// StandInServer.stop() does nothing if the server is already stopped, so this
			// stop-then-start always leaves a fresh server for later tests.
			StandInServer.stop();
			StandInServer.start();
			addrs.clear();
			addrs.addAll(before);
		}
	}

	@Test
	public void signedInElsewhereEndsTheClassroomOnce() throws Exception {
		Teacher teacher = new Teacher("10");
		Teacher other = null;
		try {
			Host host = new Host();
			host.enterClassroom("ws_twice");
			assertTrue(host.runUntil(() -> joins(teacher, "ws_twice") == 1, 5000));
			// Signs in under the app's own user name, which makes the server push out the app's
			// earlier connection.
			other = new Teacher("ws_twice", "10", UserRole.ROLE_STUDENT);
			assertTrue(host.runUntil(() -> host.top() instanceof StartActivity, 5000));
			assertEquals("你的帐户在其他地方登录!!!", ShadowToast.getTextOfLatestToast());
			// pushed out, the app does not sign in again (that would push the other one out)
			host.run(1000);
			// The two joins are the app's and the other client's; a third join would mean the app
			// signed in again.
			assertEquals(2, joins(teacher, "ws_twice"));
		} finally {
			teacher.close();
			if (other != null) {
				other.close();
			}
		}
	}

	/**
	 * Counts every join message the teacher received for this user. Returns 0 if there are none.
	 */
	private static int joins(Teacher teacher, String user) {
		int n = 0;
		for (GroupMsg msg : teacher.received) {
			if ("join".equals(msg.getCmd()) && user.equals(msg.getUsername())) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Returns the first join for this user, or null if the teacher has received none.
	 */
	private static GroupMsg join(Teacher teacher, String user) {
		for (GroupMsg msg : teacher.received) {
			if ("join".equals(msg.getCmd()) && user.equals(msg.getUsername())) {
				return msg;
			}
		}
		return null;
	}

	private static boolean shows(android.app.Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	/**
	 * A depth-first search of the view tree. A view that is null or not VISIBLE stops the search
	 * down that branch, so hidden text never matches; a match is any TextView whose text contains
	 * the given string.
	 */
	private static boolean shows(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static List<ServerAddr> addrs() throws Exception {
		// The field is private and static, so it is read with a null receiver. The list it returns
		// is Common's own list, not a copy, so edits to it change which addresses the app uses.
		Field f = Common.class.getDeclaredField("webSocketAddrs");
		f.setAccessible(true);
		return (List<ServerAddr>) f.get(null);
	}
}

/*
 * Drives MainScene through Host against Teacher connections that send room commands (state,
 * switch, rest, notice), then checks the views, dialogs, popups, toasts and Global fields that
 * result. Messages arrive on other threads while Host steps the main looper, so most checks poll
 * with waitFor instead of asserting at once. Tests differ in order: some sign the teacher in
 * before entering the classroom, some after. idle jumps the looper clock to reach the 15 s offline
 * check, and network fakes a connectivity change and broadcasts it. host and clients are shared
 * with closeClients, which destroys every service Host started and closes each Teacher after the
 * test.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.activity.MainScene;
import com.app.activity.StartActivity;
import com.elrotra.R;
import com.pritaren.websocketclient.websocket.enums.UserRole;
import com.pritebex.Global;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The classroom (MainScene) as the teacher's events reach it: room state, join/leave, notices, dialogs, failures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ClassroomTest extends StandInTest {
	/**
	 * One Host per test instance; its services map holds each service the app started, keyed by
	 * class name, for closeClients to destroy.
	 */
	private final Host host = new Host();
	/**
	 * Every Teacher made through teacher() is kept here so closeClients can close it, even when
	 * the test fails midway.
	 */
	private final List<Teacher> clients = new ArrayList<>();

	/** Ends the student's connection too: its service would otherwise go on feeding the next test's screen. */
	@After
	public void closeClients() {
		// Services are destroyed before the Teacher clients close.
		host.services.values().forEach(s -> s.destroy());
		for (Teacher t : clients) {
			t.close();
		}
	}

	/** The teacher signs in to room 10 and sets its state (no rest, class mode, no gag). */
	private Teacher teacher(String state) throws Exception {
		Teacher t = new Teacher("10");
		clients.add(t);
		// The state goes out right after sign-in, so a classroom entered later finds it already
		// set.
		t.send("state", state == null ? "{\"is_rest\":0,\"mode\":3,\"is_gag\":0}" : state);
		return t;
	}

	/**
	 * A view counts as shown only if the top activity has it and Android's isShown holds, which
	 * includes its ancestors being visible.
	 */
	private boolean shown(int id) {
		View v = host.top().findViewById(id);
		return v != null && v.isShown();
	}

	/**
	 * Returns null rather than stale text when the view is absent or hidden, so waits can compare
	 * against a string without a null check.
	 */
	private String text(int id) {
		return shown(id) ? ((TextView) host.top().findViewById(id)).getText().toString() : null;
	}

	private void waitFor(BooleanSupplier condition) throws Exception {
		// Host.runUntil moves the looper clock with real time for up to 8 s and fails the test if
		// the condition never holds.
		assertTrue(host.runUntil(condition, 8000));
	}

	@Test
	public void roomStateOnEntry() throws Exception {
		teacher("{\"is_rest\":1,\"mode\":3,\"is_gag\":0,\"doc\":{\"id\":\"d1001\",\"name\":\"导数与微分\","
				+ "\"url\":\"http://www.liveapp.example/doc/mobile/d1001\",\"page_num\":3,\"page_count\":8}}");
		host.enterClassroom("room_state");
		// Page 3 of 8 from the doc in the state must appear as the page label "3/8页", while rest
		// mode shows the rest text over the video container.
		waitFor(() -> shown(R.id.id_video_container1) && shown(R.id.id_classRestTxt) && "3/8页".equals(text(R.id.id_page_num)));
		assertTrue(Global.teacher_online);
		assertFalse(shown(R.id.courseInfo_container));
	}

	@Test
	public void joinAndLeaveShowTheOnlineCount() throws Exception {
		teacher(null);
		host.enterClassroom("count_user");
		// The count arrives over the socket, so the test first waits for any non-empty label.
		waitFor(() -> text(R.id.onlineNumTxt) != null && text(R.id.onlineNumTxt).length() > 0);
		// The baseline n is whatever count the app holds once the label appears, not a fixed
		// number; the label must read it back.
		int n = Global.onlineNum;
		assertEquals("在线(" + n + ")", text(R.id.onlineNumTxt));
		// A student connection in room 10 must raise the label by one, and closing it must lower
		// it back; with n = 2 the label goes 2, 3, 2.
		Teacher other = new Teacher("count_other", "10", UserRole.ROLE_STUDENT);
		waitFor(() -> ("在线(" + (n + 1) + ")").equals(text(R.id.onlineNumTxt)));
		other.close();
		waitFor(() -> ("在线(" + n + ")").equals(text(R.id.onlineNumTxt)));
	}

	@Test
	public void teacherOfflineOnlyAfter15Seconds() throws Exception {
		host.enterClassroom("offline_user");
		waitFor(() -> shown(R.id.courseInfo_container));
		assertFalse(shown(R.id.id_video_container1));
		Teacher teacher = teacher(null);
		waitFor(() -> shown(R.id.id_video_container1) && !shown(R.id.courseInfo_container));
		// gone for 10 s, then back: the 15 s check finds the teacher online
		teacher.close();
		// Disconnecting clears Global.teacher_online at once, but the screen must not change until
		// 15 s have passed.
		waitFor(() -> !Global.teacher_online);
		// Ten seconds away, then back; six more seconds bring it to 16 s after leaving, past the
		// check, yet the video stays.
		idle(10);
		teacher = teacher(null);
		waitFor(() -> Global.teacher_online);
		idle(6);
		assertTrue(shown(R.id.id_video_container1));
		assertNotEquals("老师已经下线", text(R.id.teacher_state_txt));
		teacher.close();
		waitFor(() -> !Global.teacher_online);
		// Leaves again: at 14 s the video is still shown, and only the 15th second switches to the
		// offline text and hides the video.
		idle(14);
		assertTrue(shown(R.id.id_video_container1));
		idle(1);
		assertEquals("老师已经下线", text(R.id.teacher_state_txt));
		assertFalse(shown(R.id.id_video_container1));
	}

	/**
	 * idleFor jumps the looper clock at once, running tasks that come due; host.run then steps
	 * Host so anything those tasks start or stop is handled.
	 */
	private void idle(int seconds) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		host.run(100);
	}

	@Test
	public void switchModeAndRest() throws Exception {
		Teacher teacher = teacher(null);
		host.enterClassroom("switch_user");
		waitFor(() -> shown(R.id.id_video_container1) && shown(R.id.id_page_num) && shown(R.id.btn_commonDoc));
		// Mode 2 must swap the video container for the player container and hide the page label
		// and the document button.
		teacher.send("switch", "{\"mode\":2}");
		waitFor(() -> shown(R.id.id_player_container) && !shown(R.id.id_video_container1));
		assertFalse(shown(R.id.id_page_num));
		assertFalse(shown(R.id.btn_commonDoc));
		teacher.send("rest", "{\"tag\":1}");
		waitFor(() -> shown(R.id.id_classRestTxt));
		// Ending rest with mode 3 must bring back the video container and the page label.
		teacher.send("rest", "{\"tag\":0,\"mode\":3}");
		waitFor(() -> shown(R.id.id_video_container1) && !shown(R.id.id_classRestTxt) && shown(R.id.id_page_num));
	}

	@Test
	public void noticePopsUpUntilClosed() throws Exception {
		Teacher teacher = teacher(null);
		host.enterClassroom("notice_user");
		waitFor(() -> shown(R.id.id_video_container1));
		teacher.send("notice", "{\"type\":1,\"content\":\"下课后交作业\"}");
		// popup() reads the latest PopupWindow the app created, which may still be null before the
		// notice arrives.
		waitFor(() -> popup() != null && popup().isShowing());
		PopupWindow window = popup();
		assertEquals("下课后交作业", ((TextView) window.getContentView().findViewById(R.id.id_contentTxt)).getText().toString());
		// The click must dismiss the popup without any looper step, since isShowing is checked
		// right after.
		window.getContentView().findViewById(R.id.exitBtn1).performClick();
		assertFalse(window.isShowing());
		// type 2 is not shown
		teacher.send("notice", "{\"type\":2,\"content\":\"不弹出\"}");
		teacher.send("notice", "{\"type\":1,\"content\":\"第二条\"}");
		// The wait stops at the first new popup, so its text being the second notice shows the
		// type 2 notice opened none.
		waitFor(() -> popup() != window);
		assertEquals("第二条", ((TextView) popup().getContentView().findViewById(R.id.id_contentTxt)).getText().toString());
	}

	private PopupWindow popup() {
		return shadowOf(Host.app()).getLatestPopupWindow();
	}

	@Test
	public void networkTypeDialog() throws Exception {
		// Robolectric's network is mobile EDGE: the classroom suggests wifi
		MainScene main = host.enterClassroom("net_user");
		// The dialog is already up when enterClassroom returns, so no wait comes before it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前网络为非wifi，建议在wifi下看课！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button must open the wireless settings screen, read from the activity's
		// started-intent queue after the looper runs.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// Baseline count of dialogs shown so far; each later network change is judged against it.
		int shown = ShadowDialog.getShownDialogs().size();
		// wifi: nothing; 3G: the dialog again, closed by 继续看课; 3G again: nothing
		network(ConnectivityManager.TYPE_WIFI, 0);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After 继续看课 closes the dialog, the same UMTS network again must not bring it back, so the
		// count stays at shown + 1.
		assertFalse(dialog.isShowing());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	private void network(int type, int subType) throws Exception {
		// Replaces the active network with a connected one of the given type and subtype, then
		// broadcasts the connectivity change as the system would.
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
				NetworkInfo.State.CONNECTED));
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// 200 ms of stepping lets the app's receiver run before the caller counts dialogs.
		host.run(200);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		MainScene main = host.enterClassroom("back_user");
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出教室？", shadowOf(dialog).getMessage().toString());
		// The negative button must keep MainScene on top and unfinished.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(300);
		assertTrue(host.top() == main && !main.isFinishing());
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming finishes MainScene; Host.step then pops it, destroys it and hands its result
		// to StartActivity, which becomes the top.
		waitFor(() -> host.top() instanceof StartActivity);
	}

	@Test
	public void playAndHttpFailures() throws Exception {
		teacher(null);
		MainScene main = host.enterClassroom("fail_user");
		waitFor(() -> shown(R.id.video_view));
		// The fragment in the video container is kept so the test can see that a new one replaces
		// it.
		Object video = main.getSupportFragmentManager().findFragmentById(R.id.id_video_container1);
		// a play failure asks for the video again
		main.sendBroadcast(new Intent("play_exception"));
		// Recovery shows as a different fragment instance in the same container with its video
		// view visible again.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_video_container1) != video && shown(R.id.video_view));
		// an http failure ends the classroom with code 4
		main.sendBroadcast(new Intent("http_net_exception"));
		waitFor(() -> host.top() instanceof StartActivity);
		assertEquals("请求异常!!!", ShadowToast.getTextOfLatestToast());
	}
}

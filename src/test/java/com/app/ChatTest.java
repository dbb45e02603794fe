package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotra.R;
import com.pritebex.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Text chat in the classroom: sending, the message list, the barrage, the gag button, the list's limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ChatTest extends StandInTest {
	private final Host host = new Host();
	private Teacher teacher;

	/** Ends the student's connection too: its service would otherwise go on feeding the next test's screen. */
	@After
	public void close() throws Exception {
		host.services.values().forEach(s -> s.destroy());
		teacher.close();
	}

	/** The teacher sets the gag, the student enters; back once the room has the student. */
	private void enter(String user, String gag) throws Exception {
		teacher = new Teacher("10");
		teacher.send("gag", "{\"tag\":" + gag + "}");
		host.enterClassroom(user);
		waitFor(() -> teacher.received.stream().anyMatch(m -> "join".equals(m.getCmd()) && user.equals(m.getUsername())));
	}

	private <T extends View> T view(int id) {
		return host.top().findViewById(id);
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	/** Taps the window at the middle of the view; tells which of the field, picture and gag buttons took the touch. */
	private int touched(int id) {
		int[] reached = { 0 };
		for (int each : new int[] { R.id.et_sendmessage, R.id.btn_selectImg, R.id.id_shutUpBtn }) {
			view(each).setOnTouchListener((v, event) -> {
				reached[0] = reached[0] == 0 ? v.getId() : reached[0];
				return false;
			});
		}
		View target = view(id);
		int[] at = new int[2];
		target.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			host.top().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
		}
		return reached[0];
	}

	private void waitFor(BooleanSupplier condition) throws Exception {
		assertTrue(host.runUntil(condition, 8000));
	}

	@Test
	public void textChat() throws Exception {
		enter("chat_user", "0");
		ListView list = view(R.id.listview);
		// a tap on the classroom opens the input bar; the send button follows the field
		view(R.id.ll_root).performClick();
		assertTrue(view(R.id.id_chat_container).isShown());
		EditText field = view(R.id.et_sendmessage);
		assertFalse(view(R.id.btn_send).isShown());
		view(R.id.btn_send).performClick();
		field.setText("老师好");
		assertTrue(view(R.id.btn_send).isShown());
		assertFalse(view(R.id.btn_selectImg).isShown());
		view(R.id.btn_send).performClick();
		assertEquals("", field.getText().toString());
		assertTrue(view(R.id.btn_selectImg).isShown());
		// it reaches the room (the empty one was not sent) and comes back into the list
		waitFor(() -> teacher.find("chat", "老师好") != null && list.getCount() == 1);
		assertEquals(1, teacher.received.stream().filter(m -> "chat".equals(m.getCmd())).count());
		View own = list.getAdapter().getView(0, null, list);
		assertEquals(Global.userNick, text(own, R.id.tv_username));
		assertEquals("老师好", text(own, R.id.tv_chatcontent));
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(teacher.find("chat", "老师好").getTime()));
		assertEquals(time, text(own, R.id.tv_sendtime));
		assertEquals(R.drawable.phone, shadowOf(((ImageView) own.findViewById(R.id.iv_userhead)).getBackground()).getCreatedFromResId());
		// the teacher's messages: the barrage shows the newest, a tap on it opens the list
		teacher.send("chat", "{\"msg\":\"请看第三页\"}");
		teacher.send("chat", "{\"msg\":\"开始上课\"}");
		ViewGroup barrage = view(R.id.chatInfoTxt);
		waitFor(() -> list.getCount() == 3 && barrage.getChildCount() == 1);
		assertEquals("teacher：开始上课", ((TextView) barrage.getChildAt(0)).getText().toString());
		View other = list.getAdapter().getView(2, null, list);
		assertEquals("teacher", text(other, R.id.tv_username));
		assertEquals("开始上课", text(other, R.id.tv_chatcontent));
		assertEquals(R.drawable.computer, shadowOf(((ImageView) other.findViewById(R.id.iv_userhead)).getBackground()).getCreatedFromResId());
		assertFalse(list.isShown());
		barrage.performClick();
		assertTrue(list.isShown());
		assertFalse(barrage.isShown());
	}

	@Test
	public void gagFromRoomStateAndGagMessages() throws Exception {
		Global.shutuptag = 0;
		enter("gag_user", "1");
		waitFor(() -> view(R.id.id_shutUpBtn).getVisibility() == View.VISIBLE);
		// the gag button lies over the sending controls and takes their touches
		view(R.id.ll_root).performClick();
		waitFor(() -> view(R.id.et_sendmessage).getWidth() > 0);
		assertEquals(R.id.id_shutUpBtn, touched(R.id.et_sendmessage));
		assertEquals(R.id.id_shutUpBtn, touched(R.id.btn_selectImg));
		teacher.send("gag", "{\"tag\":0}");
		waitFor(() -> view(R.id.id_shutUpBtn).getVisibility() == View.GONE);
		assertEquals(R.id.et_sendmessage, touched(R.id.et_sendmessage));
		teacher.send("gag", "{\"tag\":1}");
		waitFor(() -> view(R.id.id_shutUpBtn).getVisibility() == View.VISIBLE);
		// a state message without a teacher change carries the gag as well
		teacher.send("state", "{\"is_gag\":0}");
		waitFor(() -> view(R.id.id_shutUpBtn).getVisibility() == View.GONE);
	}

	@Test
	public void listTrimmedPast200() throws Exception {
		enter("trim_user", "0");
		ListView list = view(R.id.listview);
		for (int i = 1; i < 200; i++) {
			teacher.send("chat", "{\"msg\":\"m" + i + "\"}");
		}
		assertTrue(host.runUntil(() -> list.getCount() == 199, 30000));
		teacher.send("chat", "{\"msg\":\"m200\"}");
		waitFor(() -> list.getCount() == 150);
		assertEquals("m51", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals("m200", ((TextView) list.getAdapter().getView(149, null, list).findViewById(R.id.tv_chatcontent)).getText().toString());
	}
}

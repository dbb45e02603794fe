/*
 * Enters the classroom as a student and drives it from a Teacher client in the same room, whose
 * rest and switch commands decide which stream plays and in which container. Assertions read the
 * player's opened address and the room's failure counter from private fields by reflection, then
 * wait with Host until the expected VideoFragment is in place and playing. The retry test moves
 * Robolectric's main looper clock by hand instead of waiting in real time. The changed play key
 * address is put back in finally, and leave() closes the classroom so the next test starts without
 * its player and socket.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.activity.MainScene;
import com.app.fragments.VideoFragment;
import com.app.service.NetLineInfoParser;
import com.app.vo.NetLineInfoVO;
import com.app.vo.NetLineItemVO;
import com.elrotra.R;
import com.media.IjkVideoView;
import com.pritebex.Global;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The teacher's video: line list, play address, class and desktop windows, line switch, retries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class VideoTest extends StandInTest {
	private static final String STREAM = "rtmp://%s.liveapp.example/videochat/room10_%s";

	@Test
	public void videoFollowsTheTeacherAndTheChosenLine() throws Exception {
		Host host = new Host();
		MainScene main = host.enterClassroom("video_mode");
		Teacher teacher = new Teacher(Global.roomId);
		try {
			assertPlays(host, main, R.id.id_video_container1, String.format(STREAM, "fms1", "class"));
			assertEquals(View.VISIBLE, main.findViewById(R.id.id_video_container1).getVisibility());
			// the same stream again keeps its player
			VideoFragment playing = video(main, R.id.id_video_container1);
			teacher.send("rest", "{\"tag\":0}");
			host.run(1500);
			// Rest tag 0 repeats the state already shown, and assertSame compares instances, so a
			// rebuilt but equal fragment would fail.
			assertSame(playing, video(main, R.id.id_video_container1));

			List<View> lines = openLines(host, main);
			StringBuilder shown = new StringBuilder();
			for (View line : lines) {
				// The current line is the one whose background was inflated from netline_selected,
				// and a star after its name marks it.
				boolean current = shadowOf(line.getBackground()).getCreatedFromResId() == R.drawable.netline_selected;
				shown.append(((TextView) line.findViewById(R.id.id_lineNameTXT)).getText()).append(current ? "* " : " ");
			}
			assertEquals("cdnA1* cdnA2 cdnB1 cdnB2 ", shown.toString());
			// Lines are matched by IP, so "fms2" finds the button whose item IP is
			// fms2.liveapp.example.
			line(lines, "fms2").performClick();
			// Choosing a line removes the line list fragment, and the stream then reopens on the
			// new host.
			assertTrue(host.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_netChange_container) == null, 5000));
			assertPlays(host, main, R.id.id_video_container1, String.format(STREAM, "fms2", "class"));

			// Mode 2 moves the stream to the desktop window, so the player container shows the
			// desktop stream on the chosen fms2 line and the class container is hidden.
			teacher.send("switch", "{\"mode\":2}");
			assertPlays(host, main, R.id.id_player_container, String.format(STREAM, "fms2", "desktop"));
			assertEquals(View.VISIBLE, main.findViewById(R.id.id_player_container).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.id_video_container1).getVisibility());

			teacher.send("rest", "{\"tag\":1}");
			// Rest tag 1 brings the class container back with its rest text shown and playback
			// stopped, while the desktop player is hidden.
			assertTrue(host.runUntil(() -> video(main, R.id.id_video_container1) != null && video(main, R.id.id_video_container1)
					.getView().findViewById(R.id.id_classRestTxt).getVisibility() == View.VISIBLE, 10000));
			assertFalse(view(video(main, R.id.id_video_container1)).isPlaying());
			assertEquals(View.GONE, main.findViewById(R.id.id_player_container).getVisibility());
		} finally {
			leave(host);
			teacher.send("rest", "{\"tag\":0,\"mode\":3}");
			teacher.close();
		}
	}

	/**
	 * A line that is down: the player's errors reopen the stream in place for five minutes, then
	 * play_exception asks for the address again; 15 failed asks in a row end the classroom (code 4).
	 */
	@Test
	public void errorsAreRetriedThenGiveUp() throws Exception {
		// Global.urlplaykey is app-wide static state, so the original value is restored in
		// finally.
		String playKey = Global.urlplaykey;
		Host host = new Host();
		MainScene main = host.enterClassroom("video_error");
		Teacher teacher = new Teacher(Global.roomId);
		try {
			assertPlays(host, main, R.id.id_video_container1, String.format(STREAM, "fms1", "class"));
			// Switches to a line whose stream fails to play.
			line(openLines(host, main), "fms-down").performClick();
			// the third failure within a minute prompts to switch lines
			assertTrue(host.runUntil(() -> "当前网络线路不好，请切换其他线路！".equals(ShadowToast.getTextOfLatestToast()), 10000));
			VideoFragment video = video(main, R.id.id_video_container1);
			// After the failures the fragment still holds the failing address and shows its
			// loading indicator.
			assertEquals(String.format(STREAM, "fms-down", "class"), path(video));
			assertEquals(View.VISIBLE, video.getView().findViewById(R.id.videoloading).getVisibility());

			// From here on, every fetch of the play address fails, so each ask adds to the room's
			// failure counter.
			Global.urlplaykey = "http://m.liveapp.example/api/live/services/none.shtm"; // 404
			set(video, "startTime", System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
			// the clock moves in small steps, not with real time, so a slow fetch lets no retry run early
			for (int i = 0; i < 1000 && failedFetches(main) == 0; i++) {
				// Each step advances the looper 50 ms and sleeps 10 ms of real time, for up to
				// 1000 steps, so a fetch running off the main thread has real time to finish
				// before the clock moves much further.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(10);
			}
			// Exactly one failure is expected, because the backdated startTime puts the next error
			// past the five-minute window, which triggers the first ask.
			assertEquals(1, failedFetches(main));
			// one ask a second; the 15th failure ends the room
			for (int i = 0; i < 20 && failedFetches(main) < 15; i++) {
				// The room has to stay open through failures 1 to 14.
				assertFalse(main.isFinishing());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			assertEquals(15, failedFetches(main));
			assertTrue(main.isFinishing());
			assertEquals(Global.REQUEST_FAIL, shadowOf(main).getResultCode());
		} finally {
			Global.urlplaykey = playKey;
			leave(host);
			teacher.close();
		}
	}

	/** The best line is the first with the highest isDefault above 0, over all types; names count from 1 per type. */
	@Test
	public void parserPicksTheBestLine() throws Exception {
		// Type a has a-1 at isDefault 1, and type b has both b-2 and b-3 at 3, the highest value,
		// so the first of those two, b-2, becomes the best line.
		JSONObject json = new JSONObject("{\"ret\":1,\"msg\":{"
				+ "\"a\":[{\"ip\":\"a-1\",\"isDefault\":1,\"resultType\":1},{\"ip\":\"a-2\",\"resultType\":1}],"
				+ "\"b\":[{\"ip\":\"b-1\",\"isDefault\":1,\"resultType\":2},{\"ip\":\"b-2\",\"isDefault\":3,\"resultType\":2},"
				+ "{\"ip\":\"b-3\",\"isDefault\":3,\"resultType\":2}]}}");
		List<NetLineInfoVO> list = NetLineInfoParser.getFMSListFromJson(json);
		assertEquals(2, list.size());
		assertEquals("b", list.get(1).getType());
		// The third item of b is named by its type plus its position counted from 1, giving "b3",
		// and its type comes from resultType 2.
		NetLineItemVO b3 = list.get(1).getItems().get(2);
		assertEquals("b3", b3.getName());
		assertEquals(Integer.valueOf(2), b3.getType());
		assertEquals("b-2", Global.videoPlayUrl.getIp());
		assertEquals("b-2", Global.currentIp);

		// no isDefault above 0: the best line stays as it was
		NetLineInfoParser.getFMSListFromJson(new JSONObject("{\"msg\":{\"c\":[{\"ip\":\"c-1\",\"isDefault\":0,\"resultType\":1},{\"ip\":\"c-2\",\"resultType\":1}]}}"));
		assertEquals("b-2", Global.videoPlayUrl.getIp());
	}

	private static VideoFragment video(MainScene main, int container) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(container);
		// Returns null unless the container holds a VideoFragment whose view exists, so callers
		// can use getView() on the result without another check.
		return f instanceof VideoFragment && f.getView() != null ? (VideoFragment) f : null;
	}

	private static int failedFetches(MainScene main) {
		// Reads MainScene's private failure counter by reflection, and a primitive int field comes
		// back boxed as an Integer.
		return (Integer) get(main, "QueryFailedCount");
	}

	private static IjkVideoView view(VideoFragment f) {
		return (IjkVideoView) f.getView().findViewById(R.id.video_view);
	}

	/** the address the fragment's video view opened */
	private static String path(VideoFragment f) {
		return (String) get(view(f), "mPath");
	}

	private static void assertPlays(Host host, MainScene main, int container, String url) throws Exception {
		boolean ok = host.runUntil(() -> {
			VideoFragment f = video(main, container);
			// A fragment in the container is not enough: it must have opened exactly this address
			// and be playing.
			return f != null && url.equals(path(f)) && view(f).isPlaying();
		}, 10000);
		VideoFragment f = video(main, container);
		assertTrue("playing " + (f == null ? null : path(f)), ok);
		assertEquals(View.GONE, f.getView().findViewById(R.id.videoloading).getVisibility());
	}

	/** taps the line button and returns the line list's buttons once shown */
	private static List<View> openLines(Host host, MainScene main) throws Exception {
		main.findViewById(R.id.btn_showNetLine).performClick();
		List<View> lines = new ArrayList<>();
		// The list is rebuilt on every poll, since the fragment or its views may not exist yet or
		// may change between polls.
		host.runUntil(() -> {
			lines.clear();
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.id_netChange_container);
			if (f != null && f.getView() != null) {
				collect(f.getView(), lines);
			}
			return lines.size() == 4;
		}, 5000);
		assertEquals(4, lines.size());
		return lines;
	}

	private static void collect(View v, List<View> out) {
		// A view tagged with a NetLineItemVO counts as a line button, and its children are not
		// searched.
		if (v.getTag() instanceof NetLineItemVO) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static View line(List<View> lines, String host) {
		for (View line : lines) {
			if (((NetLineItemVO) line.getTag()).getIp().equals(host + ".liveapp.example")) {
				return line;
			}
		}
		throw new AssertionError("no line " + host);
	}

	/** leaves the classroom, so that its player and socket stop before the next test */
	private static void leave(Host host) throws Exception {
		if (host.top() instanceof MainScene) {
			host.top().finish();
		}
		// Waits until the classroom is gone and Host has no services left running.
		host.runUntil(() -> !(host.top() instanceof MainScene) && host.services.isEmpty(), 5000);
	}

	private static Object get(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so the field must be declared
			// there and not inherited.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// The exception is wrapped as unchecked so that get can be used from methods like
			// path() that declare no exception.
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}

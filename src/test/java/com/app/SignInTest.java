package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.app.activity.StartActivity;
import com.elrotra.R;
import com.pritebex.UrlDefine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Sign-in on the start page, the loading screen, then the classroom with the course's info. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SignInTest extends StandInTest {

	@Test
	public void signInOpensTheClassroom() throws Exception {
		Host host = new Host();
		host.enterClassroom("signin_user");
		// The course name fills in only after loading, so the test waits up to 5000 ms for any
		// text before comparing it exactly.
		assertTrue(host.runUntil(() -> ((TextView) host.top().findViewById(R.id.courseName_txt)).getText().length() > 0, 5000));
		assertEquals("高等数学（上）第三讲", ((TextView) host.top().findViewById(R.id.courseName_txt)).getText().toString());
	}

	@Test
	public void wrongKeyStaysOnTheStartPage() throws Exception {
		Host host = new Host();
		StartActivity start = host.launch(StartActivity.class);
		JSONObject user = Launcher.signIn("signin_other");
		// Every field comes from the signed-in user except the key, which is replaced, so only the
		// key differs from a real sign-in.
		start.setUserInfo(user.getString("courseCode"), user.getString("userName"), user.getString("userId"),
				user.getString("userNick"), user.getString("time"), "0000000000000000", user.getString("sid"));
		host.run(1000);
		// After a second of running, no new screen may have come on top.
		assertSame(start, host.top());
	}

	/** A course the server does not know, or no server time: loading ends with code 4 and the start page says so. */
	@Test
	public void loadingFailureReturnsToTheStartPage() throws Exception {
		// GETSERVICETIME is static state shared by the whole app, so it is saved here and put back
		// in finally even when an assertion fails.
		String time = UrlDefine.GETSERVICETIME;
		try {
			failsToLoad("signin_none&course=none");
			UrlDefine.GETSERVICETIME = "none.shtm";
			failsToLoad("signin_notime");
		} finally {
			UrlDefine.GETSERVICETIME = time;
		}
	}

	private static void failsToLoad(String user) throws Exception {
		Host host = new Host();
		StartActivity start = host.launch(StartActivity.class);
		JSONObject v = Launcher.signIn(user);
		// Clears earlier toasts so that a toast from a previous case cannot satisfy the wait
		// below.
		ShadowToast.reset();
		start.setUserInfo(v.getString("courseCode"), v.getString("userName"), v.getString("userId"),
				v.getString("userNick"), v.getString("time"), v.getString("key"), v.getString("sid"));
		// The user string is the failure message, which tells which of the two cases did not
		// return.
		assertTrue(user, host.runUntil(() -> host.top() == start && "请求异常!!!".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}
}

package com.app;

import com.app.activity.StartActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as a user would (README): StartActivity from the launcher intent,
 * the sign-in page's call of setUserInfo with the stand-in's values, the main looper kept running
 * for -Dlaunch.seconds, and a PNG of the last screen in target/launch.png.
 * Run: mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.user=..] [-Dlaunch.key=..]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Host host = new Host();
		StartActivity start = host.launch(StartActivity.class);
		JSONObject user = signIn(System.getProperty("launch.user", "student"));
		start.setUserInfo(user.getString("courseCode"), user.getString("userName"), user.getString("userId"),
				user.getString("userNick"), user.getString("time"),
				System.getProperty("launch.key", user.getString("key")), user.getString("sid"));
		host.run(Long.getLong("launch.seconds", 20) * 1000);
		System.out.println("Screen: " + host.top().getClass().getSimpleName() + ", " + host.screenshot("launch.png"));
	}

	/** What the sign-in page's script receives from the stand-in. */
	static JSONObject signIn(String user) throws Exception {
		try (InputStream in = new URL("http://m.liveapp.example/signin?user=" + user).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}
}

/*
 * Robolectric tests for the start-up service that uploads device info and use time and then checks
 * for updates. They run against a local server that logs each post as a JSON line holding api and
 * params. Each test sets the network, the stored run record and the stored total time in shared
 * preferences. It then starts the app or the service, and polls that log through posts() until the
 * expected posts appear. An api_cache timestamp per upload decides whether that upload is due, and
 * the tests move those timestamps to land inside or outside the three-day window.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.app.activity.StartActivity;
import com.obdera.analysis.AUseTime;
import com.obdera.frame.impl.OnCallback;
import com.obdera.frame.update.AppService;
import com.obdera.frame.update.UploadCallBack;
import com.pritebex.Global;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** AppService: device info and use time uploaded on a usable network when due, the update check. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
	private static final String PHONE = "/analysisApi/batchUploadBaseInfo.shtm";
	private static final String USE_TIME = "/analysisApi/uploadUseTime.shtm";
	private static final String UPDATE = "/analysisApi/update/checkUpdate.shtm";
	/**
	 * This is the temp directory handed to the server. Its analytics.log is shared by every test
	 * in the class, so it is deleted before each one.
	 */
	private static Path store;
	/**
	 * startApp replaces this Host, so each simulated process start gets a fresh one.
	 */
	private Host host = new Host();

	@BeforeClass
	public static void server() throws Exception {
		store = Files.createTempDirectory("appservice");
		System.setProperty("standin.store", store.toString());
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
		System.clearProperty("standin.store");
	}

	@Before
	public void clearLog() throws Exception {
		// With no log, posts() reads an empty text, so every count starts at zero.
		Files.deleteIfExists(store.resolve("analytics.log"));
	}

	@Test
	public void firstStartUploadsAndChecksSecondStartWithinCacheUploadsNothing() throws Exception {
		network(ConnectivityManager.TYPE_WIFI, 0);
		// runSP takes the form network#time, and the assertions below read the two halves back as
		// separate fields.
		stored("wifi#2026-12-18 08:00", "600");
		startApp();
		// Finishing waits for the update check and for both stored values to be reset, "0" and "".
		// The reset is the sign that both uploads went through.
		assertTrue(host.runUntil(() -> posts(UPDATE).size() == 1 && "0".equals(sp().getString("totalTime", null))
				&& "".equals(sp().getString("runSP", null)), 10000));
		// The content param is itself a JSON string, so it is parsed a second time to reach the
		// apprun array.
		JSONObject run = new JSONObject(posts(PHONE).get(0).getString("content")).getJSONArray("apprun").getJSONObject(0);
		assertEquals("wifi", run.getString("network"));
		assertEquals("2026-12-18 08:00", run.getString("runtime"));
		assertEquals("600", posts(USE_TIME).get(0).getString("totaltime"));

		stored("wifi#2026-12-18 09:00", "300");
		startApp();
		assertTrue(host.runUntil(() -> posts(UPDATE).size() == 2, 10000));
		// This extra second gives any late upload time to reach the log before the counts are
		// checked.
		host.run(1000);
		assertEquals(1, posts(PHONE).size());
		assertEquals(1, posts(USE_TIME).size());
		// No upload ran within the cache window, so the new total of 300 stays stored rather than
		// being reset.
		assertEquals("300", sp().getString("totalTime", null));
	}

	@Test
	public void noUploadOfflineOrOn2G() throws Exception {
		stored("wifi#2026-12-18 08:00", "600");
		// A null active network means offline. The EDGE subtype set further on counts as 2G, and
		// neither start may post.
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startService(1);
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		startService(2);
		assertEquals(0, posts(PHONE).size() + posts(USE_TIME).size());
		assertEquals("600", sp().getString("totalTime", null));
		assertEquals("wifi#2026-12-18 08:00", sp().getString("runSP", null));
	}

	@Test
	public void cacheOfThreeDaysAndTwelveHourLimit() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		// sent 2 days ago: not due; past 12 h the stored time is reset without an upload
		cachedDaysAgo(2);
		// 12 * 3600 + 1 = 43201 seconds is just past twelve hours, and is reset to "0". Exactly
		// 43200 is kept, so the limit is strictly greater-than.
		stored("4g#2026-12-18 08:00", String.valueOf(12 * 3600 + 1));
		startService(1);
		assertEquals("0", sp().getString("totalTime", null));
		stored("4g#2026-12-18 08:00", String.valueOf(12 * 3600));
		startService(2);
		assertEquals(String.valueOf(12 * 3600), sp().getString("totalTime", null));
		assertEquals(0, posts(PHONE).size() + posts(USE_TIME).size());
		// sent 3 days ago: due again; a time past 12 h is still sent as it was
		cachedDaysAgo(3);
		stored("4g#2026-12-18 08:00", "50000");
		startService(3);
		assertTrue(host.runUntil(() -> posts(PHONE).size() == 1 && posts(USE_TIME).size() == 1, 5000));
		assertEquals("50000", posts(USE_TIME).get(0).getString("totaltime"));
	}

	@Test
	public void progressCallbackHearsTheEnd() throws Exception {
		network(ConnectivityManager.TYPE_WIFI, 0);
		List<String> heard = new ArrayList<>();
		UploadCallBack done = new UploadCallBack() {
			public void uploadIphoneComplete() {}
			public void uploadTotalTimeComplete() {}
		};
		// This calls upload directly, without the service, so only its callback order is checked:
		// onPreExecute and then onSuccess.
		new AUseTime(Host.app(), done).upload("600", new OnCallback<String>() {
			public void onPreExecute() { heard.add("start"); }
			public void onSuccess(String result) { heard.add("success"); }
			public void onFailure(String error) { heard.add("failure"); }
		});
		assertTrue(host.runUntil(() -> heard.size() == 2, 5000));
		assertEquals("[start, success]", heard.toString());
	}

	/** The app started in a new process (StartActivity starts AppService once per process). */
	private void startApp() throws Exception {
		// The static once-per-process flag is cleared by reflection so StartActivity starts
		// AppService again, as a new process would.
		Field once = StartActivity.class.getDeclaredField("isSubmitStatic");
		once.setAccessible(true);
		once.setBoolean(null, false);
		host = new Host();
		host.launch(StartActivity.class);
	}

	/** Starts the service and waits for its update check (the n-th one in this test). */
	private void startService(int n) throws Exception {
		// Only create() runs. The n-th update check in the log is the sign the service did its
		// work, and the 500 ms run lets uploads after it arrive.
		Robolectric.buildService(AppService.class).create();
		// Log counts build up across calls within one test, so callers pass the running total, 1,
		// 2 or 3.
		assertTrue(host.runUntil(() -> posts(UPDATE).size() == n, 10000));
		host.run(500);
	}

	private static void network(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				subtype, true, NetworkInfo.State.CONNECTED));
	}

	private static void cachedDaysAgo(int days) {
		// 24L keeps the arithmetic in long. For example, 3 days is 259,200,000 ms before now.
		long at = System.currentTimeMillis() - days * 24L * 3600 * 1000;
		// Both upload keys get the same time, so both uploads are due or not due together.
		Host.app().getSharedPreferences("api_cache", Context.MODE_PRIVATE).edit().putLong("APhoneInfo", at)
				.putLong("AUseTime", at).commit();
	}

	private static void stored(String runSP, String totalTime) {
		// commit writes synchronously, so the service sees the values as soon as it starts.
		sp().edit().putString("runSP", runSP).putString("totalTime", totalTime).commit();
	}

	private static SharedPreferences sp() {
		return Host.app().getSharedPreferences(Global.sharePreferenceName, Context.MODE_PRIVATE);
	}

	/** The parameters of the stand-in's stored posts to the given path (whole lines only). */
	private static List<JSONObject> posts(String api) {
		List<JSONObject> list = new ArrayList<>();
		try {
			Path log = store.resolve("analytics.log");
			String text = Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
			// Cutting at the last newline drops a line still being written. "a\nb" keeps only
			// "a\n", and text with no newline becomes "", whose single empty piece is skipped.
			for (String line : text.substring(0, text.lastIndexOf('\n') + 1).split("\n")) {
				if (!line.isEmpty() && api.equals(new JSONObject(line).getString("api"))) {
					list.add(new JSONObject(line).getJSONObject("params"));
				}
			}
		} catch (Exception e) {
			// Wrapping unchecked lets the lambdas given to runUntil call posts() without handling
			// checked exceptions.
			throw new IllegalStateException(e);
		}
		return list;
	}
}

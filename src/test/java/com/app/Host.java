package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.activity.MainScene;
import com.app.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of Android under Robolectric, for runs and tests: launches an activity as the
 * launcher intent would, starts the activities and services that the app starts, hands results
 * back, and keeps the main looper running with the clock following real time.
 */
public class Host {
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private long lastStep;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Grants the manifest's permissions, as a user would at install, and starts the activity. */
	public <T extends Activity> T launch(Class<T> cls) throws Exception {
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app()).grantPermissions(info.requestedPermissions);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), cls);
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		lastStep = System.currentTimeMillis();
		return controller.get();
	}

	/** Signs the user in on the start page as its script would and waits for the classroom. */
	public MainScene enterClassroom(String user) throws Exception {
		StartActivity start = launch(StartActivity.class);
		JSONObject values = Launcher.signIn(user);
		start.setUserInfo(values.getString("courseCode"), values.getString("userName"), values.getString("userId"),
				values.getString("userNick"), values.getString("time"), values.getString("key"), values.getString("sid"));
		if (!runUntil(() -> top() instanceof MainScene, 20000)) {
			throw new AssertionError("no classroom: " + top());
		}
		return (MainScene) top();
	}

	public Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** Runs the main looper for the given time. */
	public void run(long millis) throws Exception {
		runUntil(() -> false, millis);
	}

	/** Runs the main looper until the condition holds or the time is up; tells whether it held. */
	public boolean runUntil(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void step() throws Exception {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
		lastStep = now;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ComponentName name = serviceOf(intent);
			ServiceController<? extends Service> service = services.get(name.getClassName());
			if (service == null) {
				service = Robolectric.buildService((Class) Class.forName(name.getClassName()), intent).create();
				services.put(name.getClassName(), service);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = services.remove(serviceOf(intent).getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		Activity top = top();
		if (top == null) {
			return;
		}
		ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		if (started != null && started.intent.getComponent() != null) {
			Class cls = Class.forName(started.intent.getComponent().getClassName());
			activities.add(Robolectric.buildActivity(cls, started.intent).setup());
		} else if (top.isFinishing() && activities.size() > 1) {
			ActivityController<? extends Activity> done = activities.remove(activities.size() - 1);
			int code = shadowOf(top).getResultCode();
			Intent data = shadowOf(top).getResultIntent();
			done.pause().stop().destroy();
			shadowOf(top()).receiveResult(done.getIntent(), code, data);
		}
	}

	private static ComponentName serviceOf(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		return app().getPackageManager().resolveService(intent, 0).serviceInfo.getComponentName();
	}

	/** Writes a PNG of the top activity's window under target/. */
	public File screenshot(String name) throws Exception {
		View view = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

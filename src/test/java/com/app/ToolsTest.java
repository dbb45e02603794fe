package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.WebsocketTestA;
import com.elrotra.R;
import com.obdera.analysis.db.DbHelper;
import com.pritaren.websocketclient.util.BeanUtil;
import com.pritaren.websocketclient.util.ObjUtil;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.sample.AsyncHttpSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The socket test screen, the sample requests, and DbHelper, ObjUtil and BeanUtil. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends StandInTest {

	@Test
	public void testScreenConnectsToTheTypedAddressLogsInAndChats() throws Exception {
		// Connected first and closed in finally, so a failed assertion does not leave its socket
		// open.
		Teacher teacher = new Teacher("64");
		try {
			Host host = new Host();
			// The intent names the package as well as the action, since Android does not start
			// services from implicit intents.
			Host.app().startService(new Intent("com.app.websocketServer").setPackage(Host.app().getPackageName()));
			WebsocketTestA screen = host.launch(WebsocketTestA.class);
			host.run(200);
			TextView shown = (TextView) screen.findViewById(R.id.txtcontent);
			((EditText) screen.findViewById(R.id.et_uri)).setText("ws://socket.example:" + StandInServer.WS_PORT);
			((EditText) screen.findViewById(R.id.et_name)).setText("tools_user");
			screen.findViewById(R.id.btn_connect).performClick();
			// Connecting and logging in are separate clicks, and a second of running passes
			// between them before login is pressed.
			host.run(1000);
			screen.findViewById(R.id.btn_login).performClick();
			assertTrue(host.runUntil(() -> shown.getText().toString().contains("\"code\":0"), 5000));
			((EditText) screen.findViewById(R.id.et_msg)).setText("hello from the test screen");
			screen.findViewById(R.id.btn_send).performClick();
			// The message has to travel through the server to the teacher's client, which matches
			// it by command and text.
			assertTrue(host.runUntil(() -> teacher.find("chat", "hello from the test screen") != null, 5000));
			teacher.send("chat", "{\"msg\":\"hello from the teacher\"}");
			assertTrue(host.runUntil(() -> shown.getText().toString().contains("hello from the teacher"), 5000));
			assertTrue(shown.getText().toString().contains("hello from the test screen"));
		} finally {
			teacher.close();
		}
	}

	@Test
	public void sampleRequestsLogTheirParsedResults() throws Exception {
		System.setProperty("sample.host", "www.liveapp.example");
		AsyncHttpSample sample = new AsyncHttpSample();
		sample.method1();
		sample.method2();
		sample.method3();
		sample.method4();
		// Each of the four methods logs one result line besides onFinish, so the wait ends once
		// four such lines exist.
		assertTrue(new Host().runUntil(() -> ShadowLog.getLogsForTag("AsyncHttpSample").stream()
				.filter(l -> !l.msg.equals("onFinish")).count() == 4, 10000));
		String logs = ShadowLog.getLogsForTag("AsyncHttpSample").stream().map(l -> l.msg).reduce("", (a, b) -> a + b + "\n");
		assertFalse(logs, logs.contains("onFailure"));
		assertTrue(logs, logs.contains("<name>李四</name>"));
		assertTrue(logs, logs.contains("method2:{\"id\":1,\"name\":\"张三\",\"age\":20}取出的名字:张三"));
		assertTrue(logs, logs.contains("数组长度为：3第二个人的名字为：李四"));
		assertTrue(logs, logs.contains("method4:{\"id\":1,\"name\":\"张三\",\"age\":20}取出的名字:张三"));
	}

	@Test
	public void dbHelperCreatesTheAnalysisTables() throws Exception {
		SQLiteDatabase db = DbHelper.getInstance(Host.app());
		// Counts tables in sqlite_master but leaves out android_metadata and the other android_
		// tables that Android itself creates, so only the app's own tables are counted.
		try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = ? AND name NOT LIKE ?",
				new String[] { "table", "android_%" })) {
			c.moveToFirst();
			assertEquals(14, c.getInt(0));
		}
		// A second getInstance returns the same database object, not a new one.
		assertTrue(db == DbHelper.getInstance(Host.app()));
		DbHelper.release();
	}

	@Test
	public void objUtilAndBeanUtil() {
		assertTrue(ObjUtil.isStrBlank(" \t"));
		assertFalse(ObjUtil.isStrBlank(" a"));
		// The double 3.0 comes back as "3", without the ".0".
		assertEquals("3", ObjUtil.obj2Str(3.0));
		assertEquals("x", ObjUtil.obj2Str("  ", "x"));
		assertEquals(12, ObjUtil.getInt("12"));
		// An unparsable number gives the fallback, so "1x" yields 7.
		assertEquals(7, ObjUtil.getInt("1x", 7));
		GroupMsg msg = BeanUtil.transMap2Bean2("{\"cmd\":\"chat\",\"content\":\"hi\",\"cnum\":2}", GroupMsg.class);
		assertNotNull(msg);
		assertEquals("chat", msg.getCmd());
		// Malformed JSON yields null rather than an exception.
		assertNull(BeanUtil.transMap2Bean2("[not json", GroupMsg.class));
	}
}

package com.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.app.activity.MainScene;
import com.app.activity.StartActivity;
import com.app.activity.WebsocketTestA;
import com.app.activity.Welcome;
import com.app.fragments.ChatFragment;
import com.app.fragments.DocFragment;
import com.elrotra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every screen is created and resumed in its host, its layout inflated with the R ids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScreensTest {

	@Test
	public void screensOpen() throws Exception {
		// Only whether the start page stayed open is checked, not its views.
		Activity start = new Host().launch(StartActivity.class);
		assertFalse(start.isFinishing());

		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		assertNotNull(welcome.findViewById(R.id.id_loading));
		assertNotNull(welcome.findViewById(R.id.loadingDesc));

		FragmentActivity main = Robolectric.buildActivity(MainScene.class).setup().get();
		assertNotNull(main.findViewById(R.id.chatInfoTxt));
		assertNotNull(main.findViewById(R.id.id_page_num));
		// instanceof is false for null, so each check fails both when the container holds no
		// fragment and when it holds another type.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_chat_container) instanceof ChatFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_doc_container) instanceof DocFragment);
		assertNotNull(main.findViewById(R.id.courseName_txt));

		Activity test = Robolectric.buildActivity(WebsocketTestA.class).setup().get();
		assertFalse(test.isFinishing());
	}
}

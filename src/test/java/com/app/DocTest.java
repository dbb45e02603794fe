package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotra.R;
import com.pritebex.Global;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Courseware (DocFragment with DrawPan) against the stand-in: course info while the teacher is away,
 * pages from the teacher's flips, the teacher's drawing, the teacher gone after 15 s. Pages are
 * 800x600 (stubs/data/courseware.json), shown 640x480 on a 800x480 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocTest extends StandInTest {
	private static final String DOC1 = "http://www.liveapp.example/doc/mobile/d1001";
	private static final String DOC2 = "http://www.liveapp.example/doc/mobile/d1002";
	private static final int BLUE = 0xff0000ff, RED = 0xffff0000;
	private Teacher teacher;

	@After
	public void teacherLeaves() {
		if (teacher != null) {
			teacher.close();
		}
	}

	/** The course info while the teacher is away; the teacher's drawing before any document does no harm. */
	@Test
	public void courseInfoWhileTheTeacherIsAway() throws Exception {
		Host host = new Host();
		host.enterClassroom("doc_away");
		ImageView head = (ImageView) host.top().findViewById(R.id.id_tHead_img);
		assertTrue(host.runUntil(() -> width(head.getDrawable()) == 120, 10000));
		assertEquals(View.GONE, host.top().findViewById(R.id.tHead_loading).getVisibility());
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.courseInfo_container).getVisibility());
		assertEquals("高等数学（上）第三讲", text(host, R.id.courseName_txt));
		assertEquals("主讲:王老师", text(host, R.id.teacher_txt));
		assertTrue(text(host, R.id.courseDesc_txt).contains("导数的定义"));
		assertEquals(View.GONE, pager(host).getVisibility());

		teacher = new Teacher("10");
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.courseInfo_container).getVisibility() == View.GONE, 5000));
		assertEquals("老师已经进入教室，正在进行课前设置，请耐心等待！", text(host, R.id.teacher_state_txt));

		// drawing before any document is open, then the first document
		teacher.send("draw", "{\"type\":1,\"color\":255,\"linewidth\":4,\"page_id\":1,\"path\":\"500,100,500,500\"}");
		teacher.send("drawtext", "{\"loc_x\":100,\"loc_y\":400,\"color\":255,\"message\":\"早\",\"fontsize\":40,\"fontwidth\":300,\"page_id\":1}");
		teacher.send("flip", flip(DOC1, 1, 8));
		assertTrue(host.runUntil(() -> loaded(host, 1), 5000));
	}

	/** The teacher's pages show and turn with the teacher; a line and a text drawn by the teacher appear and clear. */
	@Test
	public void teacherPagesAndDrawing() throws Exception {
		Host host = classWithPages("doc_pages", 2);
		assertEquals(8, pager(host).getAdapter().getCount());
		assertEquals(1, pager(host).getCurrentItem());
		assertEquals("2/8页", text(host, R.id.id_page_num));

		teacher.send("flip", flip(DOC1, 3, 8));
		assertTrue(host.runUntil(() -> pager(host).getCurrentItem() == 2 && loaded(host, 3), 5000));
		assertEquals("3/8页", text(host, R.id.id_page_num));
		assertEquals(View.GONE, host.top().findViewById(R.id.tip_txt).getVisibility());

		teacher.send("draw", "{\"type\":1,\"color\":255,\"linewidth\":4,\"page_id\":3,\"path\":\"500,100,500,500\"}");
		teacher.send("drawtext", "{\"loc_x\":100,\"loc_y\":400,\"color\":16711680,\"message\":\"老师写字\",\"fontsize\":40,"
				+ "\"fontwidth\":300,\"page_id\":3}");
		assertTrue(host.runUntil(() -> count(host, 3, RED, 0, 0, 640, 480) > 0, 5000));
		// 0.8 of the page's coordinates: the line at x 400 from y 80 to 400, the text from (80, 320 + 10dp)
		assertTrue(count(host, 3, BLUE, 396, 100, 404, 380) > 500);
		assertEquals(0, count(host, 3, BLUE, 420, 0, 640, 480));
		assertTrue(count(host, 3, RED, 80, 330, 300, 390) > 50);
		assertEquals(0, count(host, 3, RED, 0, 395, 640, 480));
		host.screenshot("doc_drawing.png");

		teacher.send("cleardraw", "{\"page_id\":3}");
		assertTrue(host.runUntil(() -> count(host, 3, BLUE, 0, 0, 640, 480) + count(host, 3, RED, 0, 0, 640, 480) == 0, 5000));
		host.screenshot("doc_cleared.png");
	}

	@Test
	public void pageChangeRules() throws Exception {
		Host host = classWithPages("doc_rules", 2);
		View tip = host.top().findViewById(R.id.tip_txt);
		pager(host).setCurrentItem(4);
		host.run(200);
		assertEquals("5/8页", text(host, R.id.id_page_num));
		assertEquals(View.VISIBLE, tip.getVisibility());

		// away from the teacher's page: a flip leaves the student's page and keeps the tip, which goes back
		flipAndWait(host, DOC1, 4, 8);
		assertEquals(4, pager(host).getCurrentItem());
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		host.run(200);
		assertEquals(3, pager(host).getCurrentItem());
		assertEquals("4/8页", text(host, R.id.id_page_num));
		assertEquals(View.GONE, tip.getVisibility());

		// on the teacher's page: a flip turns the page
		flipAndWait(host, DOC1, 5, 8);
		assertEquals(4, pager(host).getCurrentItem());
		assertEquals(View.GONE, tip.getVisibility());

		pager(host).setCurrentItem(0);
		host.run(200);
		assertEquals(View.VISIBLE, tip.getVisibility());
		host.top().findViewById(R.id.btn_commonDoc).performClick();
		host.run(200);
		assertEquals(4, pager(host).getCurrentItem());
		assertEquals(View.GONE, tip.getVisibility());

		// another document opens at the teacher's page wherever the student is
		pager(host).setCurrentItem(0);
		flipAndWait(host, DOC2, 2, 5);
		assertEquals(5, pager(host).getAdapter().getCount());
		assertEquals(1, pager(host).getCurrentItem());
		assertEquals("2/5页", text(host, R.id.id_page_num));
		assertEquals(View.GONE, tip.getVisibility());
	}

	/** On a narrower screen the page fills the width (600x450, 0.75); drawings are kept per page. */
	@Test
	@Config(qualifiers = "w600dp-h480dp-land")
	public void drawingScaledToTheShownPage() throws Exception {
		Host host = classWithPages("doc_scale", 2);
		teacher.send("draw", "{\"type\":1,\"color\":255,\"linewidth\":4,\"page_id\":2,\"path\":\"400,100,400,500\"}");
		teacher.send("draw", "{\"type\":1,\"color\":255,\"linewidth\":4,\"page_id\":3,\"path\":\"200,100,200,500\"}");
		assertTrue(host.runUntil(() -> count(host, 2, BLUE, 296, 80, 304, 370) > 500, 5000));
		assertEquals(0, count(host, 2, BLUE, 310, 0, 600, 450));
		assertEquals(0, count(host, 2, BLUE, 0, 0, 290, 450));

		// another page's drawing shows when that page is opened, and the page left keeps its own
		pager(host).setCurrentItem(2);
		assertTrue(host.runUntil(() -> count(host, 3, BLUE, 146, 80, 154, 370) > 500, 5000));
		pager(host).setCurrentItem(1);
		host.run(200);
		assertTrue(count(host, 2, BLUE, 296, 80, 304, 370) > 500);

		// a page cleared while another is shown opens empty
		teacher.send("cleardraw", "{\"page_id\":3}");
		teacher.send("flip", flip(DOC1, 3, 8));
		assertTrue(host.runUntil(() -> pager(host).getCurrentItem() == 2, 5000));
		assertEquals(0, count(host, 3, BLUE, 0, 0, 600, 450));
	}

	@Test
	public void teacherGoneAfter15Seconds() throws Exception {
		Host host = classWithPages("doc_gone", 2);
		teacher.close();
		assertTrue(host.runUntil(() -> !Global.teacher_online, 5000));
		idle(14);
		assertEquals(View.VISIBLE, pager(host).getVisibility());
		assertEquals(View.GONE, host.top().findViewById(R.id.teacher_state_txt).getVisibility());
		idle(2);
		assertEquals(View.GONE, pager(host).getVisibility());
		assertEquals("老师已经下线", text(host, R.id.teacher_state_txt));
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.teacher_state_txt).getVisibility());
		assertEquals(View.GONE, host.top().findViewById(R.id.id_page_num).getVisibility());

		// back within 15 s: the pages stay
		teacher = new Teacher("10");
		assertTrue(host.runUntil(() -> pager(host).getVisibility() == View.VISIBLE, 5000));
		teacher.close();
		assertTrue(host.runUntil(() -> !Global.teacher_online, 5000));
		teacher = new Teacher("10");
		assertTrue(host.runUntil(() -> Global.teacher_online, 5000));
		idle(16);
		assertEquals(View.VISIBLE, pager(host).getVisibility());
		assertEquals(View.GONE, host.top().findViewById(R.id.teacher_state_txt).getVisibility());

		// the student leaves within 15 s of the teacher: the check does not outlive the classroom
		teacher.close();
		assertTrue(host.runUntil(() -> !Global.teacher_online, 5000));
		host.top().finish();
		assertTrue(host.runUntil(() -> host.activities.size() == 2, 5000));
		idle(16);
	}

	/** The teacher shows the given page of DOC1 before the student comes in; waits for the page's picture. */
	private Host classWithPages(String user, int page) throws Exception {
		teacher = new Teacher("10");
		teacher.send("flip", flip(DOC1, page, 8));
		Host host = new Host();
		host.enterClassroom(user);
		assertTrue(host.runUntil(() -> pager(host).getVisibility() == View.VISIBLE && loaded(host, page), 10000));
		return host;
	}

	private static String flip(String url, int page, int count) {
		return "{\"url\":\"" + url + "\",\"name\":\"课件\",\"page_num\":" + page + ",\"page_count\":" + count + "}";
	}

	/** The teacher flips; runs until the student's app has had the message. */
	private void flipAndWait(Host host, String url, int page, int count) throws Exception {
		teacher.send("flip", flip(url, page, count));
		String sent = "\"page_num\":" + page + ",\"page_count\":" + count;
		host.runUntil(() -> teacher.find("flip", sent) != null, 2000);
		host.run(300);
	}

	/** Lets the main looper's clock move on, as the 15 s wait would. */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static ViewPager pager(Host host) {
		return (ViewPager) host.top().findViewById(R.id.id_viewPager);
	}

	private static String text(Host host, int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	private static int width(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** The pager's view of the page (its id is the page's position), or null. */
	private static View page(Host host, int page) {
		return pager(host).findViewById(page - 1);
	}

	private static boolean loaded(Host host, int page) {
		View item = page(host, page);
		return item != null && width(((ImageView) item.findViewById(R.id.docImage)).getDrawable()) == 800;
	}

	/** Pixels of the colour in the rectangle of the page's drawing, drawn as the screen would. */
	private static int count(Host host, int page, int color, int left, int top, int right, int bottom) {
		View pan = page(host, page).findViewById(R.id.draw_pan);
		Bitmap bitmap = Bitmap.createBitmap(pan.getWidth(), pan.getHeight(), Bitmap.Config.ARGB_8888);
		pan.draw(new Canvas(bitmap));
		int n = 0;
		for (int y = top; y < Math.min(bottom, bitmap.getHeight()); y++) {
			for (int x = left; x < Math.min(right, bitmap.getWidth()); x++) {
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}
}

/*
 * Questions sent by a Teacher connection are answered in MainScene and checked against the
 * fragments, messages and tallies that follow. enter signs in through Host, then opens a Teacher
 * connection to Global.roomId; ask sends a question id and waits for its fragment. The test clicks
 * option rows and submits, checks the grading text and logo, then reads the single answer message
 * the Teacher received. More student connections send answers so the result fragment's tally can
 * be checked. host, main and teacher are set by enter and read by every helper, so enter must run
 * first in each test.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.activity.MainScene;
import com.elrotra.R;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.enums.UserRole;
import com.pritebex.Global;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Questions from the teacher: each type answered and graded, the answer sent, the room's answers tallied. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class QuestionTest extends StandInTest {
	/**
	 * Null until enter runs; closeClients checks for null because a test may fail before that.
	 */
	private Host host;
	private MainScene main;
	private Teacher teacher;
	/**
	 * Student connections made by student(), closed after the test along with the teacher.
	 */
	private final List<Teacher> students = new ArrayList<>();

	/** Ends this test's socket service, so its client does not hand the next test's classroom its messages. */
	@After
	public void closeClients() {
		if (host != null) {
			for (ServiceController<?> s : host.services.values()) {
				s.destroy();
			}
		}
		for (Teacher t : students) {
			t.close();
		}
		if (teacher != null) {
			teacher.close();
		}
	}

	/**
	 * The test picks A, then C; a single-choice question keeps only the last pick.
	 */
	@Test
	public void singleChoice() throws Exception {
		enter("q_single");
		Fragment radio = ask("q1001", R.id.id_radio_container);
		assertEquals("单选题", text(radio, R.id.titleType));
		assertEquals("函数 f(x)=x² 在 x=1 处的导数是多少？", text(radio, R.id.subjectContent));
		assertEquals("C", text(row(radio, 2), R.id.optionName));
		assertEquals("2", text(row(radio, 2), R.id.optionContent));
		// A is clicked first and C second, so A must fall back to the unselected image.
		row(radio, 0).performClick();
		row(radio, 2).performClick();
		assertEquals(R.drawable.radiobtn, image(row(radio, 0), R.id.radioSelected));
		assertEquals(R.drawable.radioselectedbtn, image(row(radio, 2), R.id.radioSelected));
		submit(radio);
		assertEquals("您答对了！正确答案是C", text(radio, R.id.warnTxt));
		assertEquals(R.drawable.correctlogo, image(radio.getView(), R.id.correntLogo));
		assertFalse(radio.getView().findViewById(R.id.submitBtn).isEnabled());
		// 提交后不能再选
		row(radio, 1).performClick();
		assertEquals(R.drawable.radiobtn, image(row(radio, 1), R.id.radioSelected));
		// The answer is sent as the option's index, C giving "2", not its letter or text.
		assertEquals("q_single", sent("{\"type\":1,\"answer\":\"2\"}").getUsername());

		Fragment result = waitFor(R.id.id_result_container);
		assertEquals("当前回答情况(共1人回答):", text(result, R.id.resultWarn));
		// One answer so far, all on C, so row 2 shows 100%.
		assertEquals("100%", text(row(result, 2), R.id.singleOptionTxt));
		// 统计框不遮住对错
		assertFalse(Rect.intersects(onScreen(result.getView()), onScreen(radio.getView().findViewById(R.id.warnTxt))));
		// With three answers (A, C, C), A is 1 of 3 and C 2 of 3; the expected figures are
		// truncated, so 2/3 gives 66 and not 67, and an option with no answers shows a bare "0".
		student("q_single_b").send("answer", "{\"type\":1,\"answer\":\"0\"}");
		student("q_single_c").send("answer", "{\"type\":1,\"answer\":\"2\"}");
		tally(result, 3);
		assertEquals("A", text(row(result, 0), R.id.singleOptionName));
		assertEquals("33%", text(row(result, 0), R.id.singleOptionTxt));
		assertEquals("0", text(row(result, 1), R.id.singleOptionTxt));
		assertEquals("66%", text(row(result, 2), R.id.singleOptionTxt));
		assertEquals(66, ((ProgressBar) row(result, 2).findViewById(R.id.progress_horizontal)).getProgress());
	}

	@Test
	public void multipleChoice() throws Exception {
		enter("q_multi");
		// 新题换下还在显示的旧题
		ask("q1001", R.id.id_radio_container);
		// A second question while the first is shown must replace it, so the container ends up
		// with one child.
		teacher.send("question", "{\"id\":\"q1002\",\"updatetime\":1}");
		assertTrue(host.runUntil(() -> shown(R.id.id_radio_container) != null && "多选题".equals(text(shown(R.id.id_radio_container), R.id.titleType)), 5000));
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.id_radio_container)).getChildCount());
		Fragment radio = waitFor(R.id.id_radio_container);
		assertEquals("多选题", text(radio, R.id.titleType));
		assertEquals("y=|x|", text(row(radio, 1), R.id.checkContent));
		// 选的次序不论; 再点一次取消
		row(radio, 2).performClick();
		row(radio, 1).performClick();
		row(radio, 0).performClick();
		row(radio, 1).performClick();
		// 取消再选
		row(radio, 0).performClick();
		row(radio, 0).performClick();
		assertEquals(R.drawable.checkbtn, image(row(radio, 1), R.id.checkSelected));
		assertEquals(R.drawable.checkselectedbtn, image(row(radio, 0), R.id.checkSelected));
		submit(radio);
		assertEquals("您答对了！正确答案是AC", text(radio, R.id.warnTxt));
		sent("{\"type\":2,\"answer\":\"0,2\"}");

		Fragment result = waitFor(R.id.id_result_container);
		// Of four answers only "0,2" matches exactly, given by this user and q_multi_b, so the
		// single "正确" row shows 2 of 4, 50%.
		student("q_multi_b").send("answer", "{\"type\":2,\"answer\":\"0,2\"}");
		student("q_multi_c").send("answer", "{\"type\":2,\"answer\":\"0,1,2\"}");
		student("q_multi_d").send("answer", "{\"type\":2,\"answer\":\"2\"}");
		tally(result, 4);
		assertEquals(1, list(result).getCount());
		assertEquals("正确", text(row(result, 0), R.id.singleOptionName));
		assertEquals("50%", text(row(result, 0), R.id.singleOptionTxt));
	}

	@Test
	public void trueOrFalse() throws Exception {
		enter("q_bool");
		Fragment radio = ask("q1003", R.id.id_radio_container);
		assertEquals("是非题", text(radio, R.id.titleType));
		assertEquals("对", text(row(radio, 0), R.id.boolName));
		assertEquals("错", text(row(radio, 1), R.id.boolName));
		// Row 0 is 对, sent as "1", as the next check shows.
		row(radio, 0).performClick();
		submit(radio);
		assertEquals("您答对了！正确答案是对", text(radio, R.id.warnTxt));
		// 第一个选项以 "1" 发出, 与答案的存法相同
		sent("{\"type\":3,\"answer\":\"1\"}");

		Fragment result = waitFor(R.id.id_result_container);
		// One answer each way gives 50% on row 0.
		student("q_bool_b").send("answer", "{\"type\":3,\"answer\":\"0\"}");
		tally(result, 2);
		assertEquals("50%", text(row(result, 0), R.id.singleOptionTxt));
		// Closing the result leaves the question open; the question is closed separately.
		result.getView().findViewById(R.id.closeBtn).performClick();
		assertTrue(host.runUntil(() -> shown(R.id.id_result_container) == null, 2000));
		assertNotNull(shown(R.id.id_radio_container));
		radio.getView().findViewById(R.id.closeBtn).performClick();
		assertTrue(host.runUntil(() -> shown(R.id.id_radio_container) == null, 2000));
	}

	@Test
	public void writtenAnswer() throws Exception {
		enter("q_subject");
		Fragment subject = ask("q1004", R.id.id_subject_container);
		assertEquals("主观题", text(subject, R.id.titleType));
		assertEquals("简述导数的几何意义。", text(subject, R.id.subjectContent1));
		View warn = subject.getView().findViewById(R.id.warnTxt);
		EditText edit = (EditText) subject.getView().findViewById(R.id.anserEdit);
		// Whitespace alone counts as empty: the warning shows and the field stays editable.
		edit.setText("   ");
		submit(subject);
		assertTrue(warn.isShown());
		assertTrue(edit.isEnabled());
		edit.setText("切线的斜率");
		// Five characters leave 195, so the limit is 200.
		assertEquals("(剩余195个字符)", text(subject, R.id.wordCountWarn));
		submit(subject);
		// A valid submit locks the field and shows the reference answer.
		assertFalse(edit.isEnabled());
		assertTrue(subject.getView().findViewById(R.id.anserContent).isShown());
		assertEquals("导数是曲线在该点处切线的斜率。", text(subject, R.id.anserContent));
		sent("{\"type\":4,\"answer\":\"切线的斜率\"}");
		// A written answer opens no tally; after 300 ms the result container is still empty.
		host.run(300);
		assertNull(shown(R.id.id_result_container));
		subject.getView().findViewById(R.id.closeBtn).performClick();
		assertTrue(host.runUntil(() -> shown(R.id.id_subject_container) == null, 2000));
	}

	/** Nothing picked: a warning, nothing sent; answers given before one's own are tallied; a new question starts anew; closing. */
	@Test
	public void emptySubmitEarlierAnswersAndClosing() throws Exception {
		enter("q_rules");
		Fragment radio = ask("q1001", R.id.id_radio_container);
		submit(radio);
		assertEquals("请选择之后再点提交！", text(radio, R.id.warnTxt));
		assertEquals(R.drawable.warnlogo, image(radio.getView(), R.id.correntLogo));
		assertTrue(radio.getView().findViewById(R.id.submitBtn).isEnabled());
		// Two answers given before this user's own submit are tallied later.
		student("q_rules_b").send("answer", "{\"type\":1,\"answer\":\"3\"}");
		student("q_rules_c").send("answer", "{\"type\":1,\"answer\":\"3\"}");
		// Waiting until q_rules_c's answer has reached the teacher makes sure both earlier answers
		// were sent before the checks.
		assertTrue(host.runUntil(() -> answers("q_rules_c").size() == 1, 5000));
		host.run(300);
		assertNull(shown(R.id.id_result_container));
		assertEquals(0, answers("q_rules").size());

		row(radio, 1).performClick();
		submit(radio);
		assertEquals("您答错了！正确答案是C", text(radio, R.id.warnTxt));
		Fragment result = waitFor(R.id.id_result_container);
		// The tally counts 3: the two earlier answers on D plus this user's B, so B is 33% and D
		// 66%.
		tally(result, 3);
		assertEquals("33%", text(row(result, 1), R.id.singleOptionTxt));
		assertEquals("66%", text(row(result, 3), R.id.singleOptionTxt));

		// 空的题号关闭提问和统计
		teacher.send("question", "{\"id\":\"\",\"updatetime\":2}");
		assertTrue(host.runUntil(() -> shown(R.id.id_radio_container) == null && shown(R.id.id_result_container) == null, 5000));
		// 新题重新统计; 个数相同而选错
		radio = ask("q1002", R.id.id_radio_container);
		row(radio, 0).performClick();
		row(radio, 1).performClick();
		submit(radio);
		assertEquals("您答错了！正确答案是AC", text(radio, R.id.warnTxt));
		assertEquals(R.drawable.errorlogo, image(radio.getView(), R.id.correntLogo));
		result = waitFor(R.id.id_result_container);
		tally(result, 1);
		assertEquals("0", text(row(result, 0), R.id.singleOptionTxt));
		// 模式切换也关闭
		teacher.send("switch", "{\"mode\":" + (Global.room_mode == 2 ? 3 : 2) + "}");
		assertTrue(host.runUntil(() -> shown(R.id.id_radio_container) == null, 5000));
	}

	private void enter(String user) throws Exception {
		host = new Host();
		main = host.enterClassroom(user);
		// The teacher connects after the student enters, and 300 ms of stepping lets the
		// connection settle before the first question.
		teacher = new Teacher(Global.roomId);
		host.run(300);
	}

	private Teacher student(String name) throws Exception {
		// A ROLE_STUDENT connection in the same room whose answers reach the tally like the user's
		// own.
		Teacher s = new Teacher(name, Global.roomId, UserRole.ROLE_STUDENT);
		students.add(s);
		return s;
	}

	/** The teacher asks the question; returns the fragment shown in the container. */
	private Fragment ask(String id, int container) throws Exception {
		// updatetime is 1 for every question ask sends.
		teacher.send("question", "{\"id\":\"" + id + "\",\"updatetime\":1}");
		return waitFor(container);
	}

	private static void submit(Fragment f) {
		f.getView().findViewById(R.id.submitBtn).performClick();
	}

	/** The answer the teacher got from this classroom's user, once. */
	private GroupMsg sent(String content) throws Exception {
		// After the first answer arrives, 200 ms more passes so a duplicate would be caught by the
		// size check.
		assertTrue(host.runUntil(() -> answers(Global.userName).size() > 0, 5000));
		host.run(200);
		List<GroupMsg> got = answers(Global.userName);
		assertEquals(1, got.size());
		assertEquals(content, got.get(0).getContent());
		return got.get(0);
	}

	/**
	 * Picks from everything the teacher received the answer commands whose username matches.
	 */
	private List<GroupMsg> answers(String user) {
		List<GroupMsg> got = new ArrayList<>();
		for (GroupMsg m : teacher.received) {
			if ("answer".equals(m.getCmd()) && user.equals(m.getUsername())) {
				got.add(m);
			}
		}
		return got;
	}

	private void tally(Fragment result, int answers) throws Exception {
		// The header text carries the answer count, so the wait ends only once that many answers
		// are tallied; 100 ms then lets the rows update.
		assertTrue(host.runUntil(() -> text(result, R.id.resultWarn).equals("当前回答情况(共" + answers + "人回答):"), 5000));
		host.run(100);
	}

	private Fragment waitFor(int container) throws Exception {
		assertTrue(host.runUntil(() -> shown(container) != null, 5000));
		host.run(100);
		return shown(container);
	}

	private Fragment shown(int container) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(container);
		// Null unless the fragment is in the container with a view that is shown, so a closed
		// question or result reads as null.
		return f != null && f.getView() != null && f.getView().isShown() ? f : null;
	}

	private static ListView list(Fragment f) {
		View v = f.getView().findViewById(R.id.radioOptions);
		// Question fragments list their options in radioOptions; result fragments use
		// resultOptionList instead.
		return (ListView) (v != null ? v : f.getView().findViewById(R.id.resultOptionList));
	}

	private static View row(Fragment f, int i) {
		ListView list = list(f);
		// getChildAt indexes only the visible children, so the first visible position is
		// subtracted; a row scrolled out of view gives null.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static Rect onScreen(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
	}

	private static int image(View v, int id) {
		// Robolectric records which resource each drawable came from, so images are compared by
		// resource id.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Fragment f, int id) {
		return text(f.getView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}

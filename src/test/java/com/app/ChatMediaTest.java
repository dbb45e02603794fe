/*
 * Robolectric tests of chat pictures and voice and video clips, driven through the classroom
 * screen. A Teacher client in the same room receives what the student sends and sends messages
 * back for the list to show. enter() sets main, list and teacher, and every test depends on it
 * running first. leave() destroys the app's services and closes the teacher afterwards. The nested
 * Gallery provider serves the files that pickFromGallery registers. Other helpers fake touches,
 * the recorder's output and the passing of looper time.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.MainScene;
import com.app.fragments.ChatFragment;
import com.app.fragments.ChatSelectPicFragment;
import com.app.fragments.ImageFragment;
import com.app.fragments.VideoPreviewFragment;
import com.app.vo.ChatImgVO;
import com.app.vo.ChatMsgEntity;
import com.elrotra.R;
import com.pritebex.Global;
import com.pritebex.UrlDefine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Chat pictures and voice clips: sent, received, opened, played, a failed upload retried. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ChatMediaTest extends StandInTest {
	/**
	 * This is a new Host for each test instance. enter() uses it to open the classroom, and its
	 * services are destroyed in leave().
	 */
	private final Host host = new Host();
	private MainScene main;
	private ListView list;
	private Teacher teacher;

	@Test
	public void pictureGoesUpAndOthersOpenFullScreen() throws Exception {
		enter("media_pic_user");
		// A one-element array lets the observer record the highest upload progress seen across
		// every adapter change.
		int[] shownPro = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				shownPro[0] = Math.max(shownPro[0], ((ChatImgVO) list.getAdapter().getItem(0)).getUploadPro());
			}
		});
		pickFromGallery(picture("class.jpg", 0));
		String sent = sent("[@0,");
		// The picture tag must hold tag 0, a big .jpg name, a small name ending in _s.jpg and two
		// dimensions.
		assertTrue(sent, sent.matches("\\[@0,\\w+\\.jpg,\\w+_s\\.jpg,80\\.0,80\\.0@\\]"));
		assertEquals(2, ((ChatImgVO) list.getAdapter().getItem(0)).getUploadState());
		assertTrue(shownPro[0] > 0);

		// the teacher's picture (the one just sent) shows from CHATIMGLOAD; one's own echo adds nothing
		say(sent);
		assertTrue(host.runUntil(() -> list.getCount() == 2, 5000));
		host.run(300);
		assertEquals(2, list.getCount());
		// The small path is CHATIMGLOAD plus the third comma field of the tag, which is the _s
		// name.
		assertEquals(UrlDefine.CHATIMGLOAD + sent.split(",")[2], ((ChatImgVO) list.getAdapter().getItem(1)).getRemotePath_small());
		View item = row(1);
		ImageView thumb = (ImageView) item.findViewById(R.id.btn_img_back);
		// The row is ready once the loading view is gone and the thumbnail holds a decoded bitmap.
		assertTrue(host.runUntil(() -> item.findViewById(R.id.imgloading).getVisibility() == View.GONE
				&& thumb.getDrawable() instanceof BitmapDrawable, 5000));

		// a tap opens it full screen, a tap on it closes it
		thumb.performClick();
		host.run(200);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_image_container) instanceof ImageFragment);
		ImageView full = (ImageView) main.findViewById(R.id.image);
		assertTrue(host.runUntil(() -> full.getDrawable() instanceof BitmapDrawable, 5000));
		assertEquals(View.GONE, main.findViewById(R.id.errorWarn).getVisibility());
		// A down then an up on the full-screen image counts as a tap, which removes the
		// ImageFragment.
		touch(full, MotionEvent.ACTION_DOWN, 10);
		touch(full, MotionEvent.ACTION_UP, 10);
		host.run(500);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.id_image_container));
	}

	@Test
	public void voiceClipGoesUpAgainAfterAFailureAndOthersClipsPlay() throws Exception {
		enter("media_voice_user");
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created is kept in creation order, so players.get(0), get(1) and
		// get(2) are the audio, first video and second video players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		main.findViewById(R.id.btn_recorde_av).performClick();
		// One busy upload makes the first clip's upload fail, as the following block expects.
		StandInServer.busyUploads.set(1);
		View talk = main.findViewById(R.id.btn_recorde_a);
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rcChat_popup).getVisibility());
		// The 2000 ms held between down and up gives the clip its length of 2 seconds.
		speak();
		idle(2000);
		touch(talk, MotionEvent.ACTION_UP, 10);
		assertEquals(View.GONE, main.findViewById(R.id.rcChat_popup).getVisibility());
		assertEquals(2, ((ChatMsgEntity) list.getAdapter().getItem(0)).getTimeLen());

		// the busy server refuses it; its button sends it again
		assertTrue(host.runUntil(() -> list.getChildAt(0).findViewById(R.id.uploadFailLogo).getVisibility() == View.VISIBLE, 10000));
		assertEquals("上传失败!", ShadowToast.getTextOfLatestToast());
		// Nothing reached the teacher before the retry, so the failed upload sent no chat message.
		assertNull(teacher.find("chat", "[@2,"));
		row(0).findViewById(R.id.uploadFailLogo).performClick();
		String sent = sent("[@2,");
		// The voice tag holds tag 2, an .mp4 name, the length 2 and horizontal.
		assertTrue(sent, sent.matches("\\[@2,\\w+\\.mp4,2,horizontal@\\]"));

		// others' voice and video clips show with their length and play when tapped
		String clip = sent.split(",")[1];
		// The shadow player only plays sources with registered media info. This one lasts 1500 ms,
		// which sets when playback reaches its end.
		DataSource source = DataSource.toDataSource(UrlDefine.PLAY_MEDIA + clip);
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1500, 0));
		// The same clip is sent as tag 2 with 3 seconds and as tag 1 with 5 seconds. Tag 2 shows
		// in the audio length view and tag 1 in the video one.
		say("[@2," + clip + ",3,horizontal@]");
		say("[@1," + clip + ",5,horizontal@]");
		assertTrue(host.runUntil(() -> list.getCount() == 3, 5000));
		assertEquals("3\"", ((TextView) row(1).findViewById(R.id.txt_audio_timeLen)).getText().toString());
		assertEquals("5\"", ((TextView) row(2).findViewById(R.id.txt_video_timeLen)).getText().toString());

		TextView play = (TextView) row(1).findViewById(R.id.btn_audio_back);
		play.performClick();
		idle(300);
		assertEquals(source, shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());
		assertTrue(((AnimationDrawable) play.getCompoundDrawables()[0]).isRunning());
		// After the 1500 ms duration the player has ended and the speaker animation has stopped.
		idle(1500);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertFalse(((AnimationDrawable) play.getCompoundDrawables()[0]).isRunning());

		row(2).findViewById(R.id.btn_video_back).performClick();
		host.run(200);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_videoPlay_container) instanceof VideoPreviewFragment);
		SurfaceView surface = (SurfaceView) main.findViewById(R.id.full_videoView);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			// Robolectric's fake holder never creates the surface itself, so each callback is
			// called by hand. Video playback only starts after this.
			callback.surfaceCreated(surface.getHolder()); // the window system's part
		}
		host.run(200);
		assertEquals(source, shadowOf(players.get(1)).getDataSource());
		assertTrue(players.get(1).isPlaying());
		// A tap on the surface closes the preview and ends its player.
		surface.performClick();
		host.run(200);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.id_videoPlay_container));

		// a clip still playing stops when the classroom is left
		row(2).findViewById(R.id.btn_video_back).performClick();
		host.run(200);
		SurfaceView again = (SurfaceView) main.findViewById(R.id.full_videoView);
		shadowOf(again).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(again.getHolder()));
		host.run(200);
		assertTrue(players.get(2).isPlaying());
		// Finishing the activity must end the still-playing third player.
		main.finish();
		assertTrue(host.runUntil(() -> host.top() != main, 5000));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
	}

	/** ChatFragment.parseMsg: the text around a picture, also after a line break, a voice clip's length in fractions of a second, an unclosed tag as text. */
	@Test
	public void othersMessagesAreParsed() throws Exception {
		enter("media_parse_user");
		// The text before and after a picture tag goes into the row's preStr and backStr views.
		say("看这个[@0,big.jpg,small.jpg,90,60@]好图");
		// A length of 3.6 is shown as 3 seconds, so the fraction is cut off, not rounded.
		say("[@2,clip.mp4,3.6,horizontal@]");
		// [BR] becomes a newline, kept in the text before the picture.
		say("第一行[BR][@0,big.jpg,small.jpg,90,60@]");
		// "[@" followed by 8000 characters and no closing tag must come out unchanged as a plain
		// text row.
		String open = "[@" + "很长的话".repeat(2000);
		say(open);
		assertTrue(host.runUntil(() -> list.getCount() == 4, 5000));
		assertEquals("第一行\n", ((TextView) row(2).findViewById(R.id.id_preStr)).getText().toString());
		assertEquals(open, ((TextView) row(3).findViewById(R.id.tv_chatcontent)).getText().toString());
		ChatImgVO img = (ChatImgVO) list.getAdapter().getItem(0);
		assertEquals(UrlDefine.CHATIMGLOAD + "big.jpg", img.getRemotePath_big());
		assertEquals(60f, img.getImgH(), 0f);
		assertEquals("看这个", ((TextView) row(0).findViewById(R.id.id_preStr)).getText().toString());
		assertEquals("好图", ((TextView) row(0).findViewById(R.id.id_backStr)).getText().toString());
		assertEquals("3\"", ((TextView) row(1).findViewById(R.id.txt_audio_timeLen)).getText().toString());
	}

	/** ChatFragment.onActivityResult: only png/jpg/jpeg pictures of 3 MB at most go in. */
	@Test
	public void galleryPictureOfOtherFormatOrOverThreeMegabytesIsRefused() throws Exception {
		enter("media_size_user");
		// 3145729 bytes is 3 × 1024 × 1024 + 1, one byte over. Exactly 3145728 with an upper-case
		// .PNG name is accepted further on.
		pickFromGallery(picture("big.jpg", 3145729));
		assertEquals("图片超出(3MB)允许大小！！！", ShadowToast.getTextOfLatestToast());
		// picture() writes PNG bytes for anim.gif as well, and it is still refused while ok.PNG
		// with PNG bytes goes in.
		pickFromGallery(picture("anim.gif", 0));
		assertEquals("图片格式不支持！！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		pickFromGallery(picture("ok.PNG", 3145728));
		assertEquals(1, list.getCount());
	}

	/** The camera writes the photo where it was asked to and answers with an empty intent. */
	@Test
	public void cameraPhotoGoesIn() throws Exception {
		enter("media_cam_user");
		main.findViewById(R.id.btn_selectImg).performClick();
		host.run(200);
		((ChatSelectPicFragment) main.getSupportFragmentManager().findFragmentByTag(ChatFragment.EVALUATE_DIALOG))
				.getDialog().findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The photo is written to the EXTRA_OUTPUT path the app asked for, because the result
		// intent carries no data.
		try (FileOutputStream out = new FileOutputStream(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		host.run(300);
		assertEquals(1, list.getCount());
		// This waits for the photo's picture tag to reach the teacher.
		sent("[@0,");
	}

	/** btn_recorde_a: too short, slid up, and stopped by itself at 20 s. */
	@Test
	public void recordingTooShortOrSlidUpIsDroppedAndStopsAtTwentySeconds() throws Exception {
		enter("media_rec_user");
		// This switches the input bar to voice, which shows btn_recorde_a.
		main.findViewById(R.id.btn_recorde_av).performClick();
		View talk = main.findViewById(R.id.btn_recorde_a);
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		speak();
		idle(1000);
		touch(talk, MotionEvent.ACTION_UP, 10);
		assertEquals("时间太短录制失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		// The too-short clip's file is removed as well, so the recordings folder is empty.
		assertEquals(0, recordings().length);

		// Pressing at y=100 and moving to y=40 slides 60 pixels up, which shows the cancel prompt.
		// Releasing there drops the clip.
		touch(talk, MotionEvent.ACTION_DOWN, 100);
		speak();
		idle(2000);
		touch(talk, MotionEvent.ACTION_MOVE, 40);
		assertEquals(main.getString(R.string.recorde_stopP), ((TextView) main.findViewById(R.id.txt_aRecPrompt)).getText().toString());
		touch(talk, MotionEvent.ACTION_UP, 40);
		assertEquals(0, list.getCount());
		assertEquals(0, recordings().length);

		touch(talk, MotionEvent.ACTION_DOWN, 10);
		speak();
		// After 10 of the 20 seconds the countdown shows 10. After 11 more seconds recording has
		// stopped by itself at 20 and the clip is in the list.
		idle(10000);
		TextView countdown = (TextView) main.findViewById(R.id.txt_audio_countdown);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertEquals("10", countdown.getText().toString());
		idle(11000);
		assertEquals(View.GONE, main.findViewById(R.id.rcChat_popup).getVisibility());
		assertEquals(1, list.getCount());
		assertEquals(20, ((ChatMsgEntity) list.getAdapter().getItem(0)).getTimeLen());
		// The later release adds no second row.
		touch(talk, MotionEvent.ACTION_UP, 10);
		sent(",20,horizontal@]");
		assertEquals(1, list.getCount());
	}

	/** Enters the classroom with the teacher in it and opens the chat as a user would: a tap on the screen shows the input bar, a tap on the barrage the list. */
	private void enter(String user) throws Exception {
		// Mounted external storage lets the recordings folder and the picture files be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = host.enterClassroom(user);
		// The teacher joins the room that enterClassroom stored in Global.roomId.
		teacher = new Teacher(Global.roomId);
		main.findViewById(R.id.ll_root).performClick();
		main.findViewById(R.id.chatInfoTxt).performClick();
		host.run(100);
		list = (ListView) main.findViewById(R.id.listview);
	}

	/** Closes the app's socket (its service), so that the next test's room has no stale client relaying into it. */
	@After
	public void leave() throws Exception {
		// Clearing the listener stops later tests from adding to this test's players list.
		ShadowMediaPlayer.setCreateListener(null);
		if (teacher != null) {
			teacher.close();
		}
		host.services.values().forEach(service -> service.destroy());
	}

	/** The chat text the teacher received that holds the given text. */
	private String sent(String text) throws Exception {
		// This waits up to 10 s for the message and returns the msg field of its JSON content.
		assertTrue(host.runUntil(() -> teacher.find("chat", text) != null, 10000));
		return new JSONObject(teacher.find("chat", text).getContent()).getString("msg");
	}

	private void say(String msg) throws Exception {
		// The teacher's chat content is JSON with the text under msg, matching what sent() reads.
		teacher.send("chat", new JSONObject().put("msg", msg).toString());
	}

	/** The gallery: content://media/external/images/media/N opens file N and gives its path as _data. */
	public static class Gallery extends ContentProvider {
		/**
		 * This list is shared by all instances. The last path segment of a URI is an index into
		 * it, so pickFromGallery points at size - 1.
		 */
		static final List<File> files = new ArrayList<>();

		private static File file(Uri uri) {
			return files.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// This is a single-row cursor whose _data column holds the file's absolute path,
			// whatever projection is asked for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file(uri).getAbsolutePath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// openFile can only declare FileNotFoundException, so any other failure is
				// rethrown unchecked.
				return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider only serves reads, so insert, delete and update change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture in the phone's storage, padded to the given length. */
	private static File picture(String name, long length) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Only lower-case .jpg names get JPEG bytes. Every other name, including ok.PNG and
			// anim.gif, gets PNG bytes.
			bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Padding never truncates: a length of 0 keeps the compressed size, and larger lengths
			// add trailing zero bytes.
			raf.setLength(Math.max(length, raf.length()));
		}
		return file;
	}

	/** The picture button, the dialog's gallery button, and the gallery's answer with the file. */
	private void pickFromGallery(File file) throws Exception {
		// Registering under the "media" authority makes MediaStore image URIs resolve to Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.files.add(file);
		main.findViewById(R.id.btn_selectImg).performClick();
		host.run(200);
		ChatSelectPicFragment dialog = (ChatSelectPicFragment) main.getSupportFragmentManager().findFragmentByTag(ChatFragment.EVALUATE_DIALOG);
		dialog.getDialog().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The answer URI ends in the new file's index, such as .../images/media/0 for the first
		// file.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (Gallery.files.size() - 1))));
		host.run(300);
	}

	/** The microphone's part: the recorder stand-in writes nothing into the clip it records. */
	private void speak() throws Exception {
		File[] files = recordings();
		// This writes 2048 zero bytes into the last file listed, so the recording is not empty.
		try (FileOutputStream out = new FileOutputStream(files[files.length - 1])) {
			out.write(new byte[2048]);
		}
	}

	private File[] recordings() {
		// listFiles gives null if chatappV does not exist yet.
		return new File(Environment.getExternalStorageDirectory(), "chatappV").listFiles();
	}

	/** Runs the main looper's clock ahead, as the user holds on. */
	private static void idle(long millis) {
		// idleFor moves the paused main looper's clock forward and runs the tasks that come due,
		// such as the recorder's timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The touch always lands at x = 10, so only y, and the moves between y values, matter.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	/** The list's row for the given position, scrolled into view. */
	private View row(int position) throws Exception {
		list.setSelection(position);
		host.run(100);
		// getChildAt counts from the first visible row. For example, position 2 with first visible
		// 1 gives child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}

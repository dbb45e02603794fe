/*
 * Plays a video stream in an IjkVideoView and recovers from open and playback failures that the
 * view reports back through a Handler. onCreateView loads the native player and binds the views.
 * Unless the fragment is in state-only mode, it then calls play_start, which gives the view this
 * fragment's handler. Error messages show the loading indicator, count failures for a switch-line
 * toast and stop playback. They then either restart playback or, once five minutes have passed
 * since the view was created, broadcast "play_exception". classRest and classGoOn stop and restart
 * playback around a break, and player calls synchronize on the static lock, which is shared by
 * every instance and by outside callers.
 */
package com.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotra.R;
import com.pritebex.Global;
import com.media.AndroidMediaController;
import com.media.IjkVideoView;
import com.utils.TimeFormatUtil;

import java.util.Date;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements android.gesture.GestureOverlayView.OnGestureListener, SensorEventListener {
	private View view;
	private IjkVideoView mVideoView;
	private TextView currentTime;
	private ProgressBar videoProgress;
	private boolean isClassVideo;
	private String file_name;
	private Context mContext;

	private SeekUpdater seekUpdater;

	private Long startTime;

	/**
	 * Retry window in milliseconds, 300000, measured from startTime.
	 */
	private final int fiveMin = 5 * 60 * 1000;
	private Handler handler;

	/**
	 * When 1, the error branch of the handler returns at once, so no retry or broadcast happens.
	 */
	public int player_over = 0;
	public final int MSG_LOAD_FINISHED = 10;
	public final int MSG_LOAD_UNFINISHED = 11;
	public final int MSG_OPEN_ERROR = 12;
	public final int MSG_OPEN_OK = 13;
	public final int MSG_PLAYER_EXCEPTION = 15;
	public final int MSG_SEEK_UPDATE = 30;

	private static AudioManager mAudioManager;
	private AndroidMediaController mMediaController;
	/**
	 * Static, so the played-seconds count is shared by all instances and survives view recreation.
	 * It is advanced by SeekUpdater.refresh.
	 */
	private static long playedDuration = 0;//已经播放的时长

	private boolean showState = false; 
	private TextView onlineNumTxt;

	private TableLayout mHudView;
	/**
	 * Global.classRest is compared with this value to decide whether the loading indicator may
	 * appear.
	 */
	private static int CLASSISREST = 0;

	// 视频播放异常相应变量
	private int openErrorNumber = 0;
	/**
	 * Start of the current 60-second failure window used with openErrorNumber by openErrorPrompt.
	 * 0 means no failure has been recorded yet.
	 */
	private long firstOpenErrorTime = 0;
	private Toast toast = null;
	public static Object lock = new Object();
	private RelativeLayout surfaceContainer;
	private TextView classRestTxt;

	private View menuContainer;

	/**
	 * Settings come through the constructor instead of arguments, hence the suppressed lint check
	 * that expects fragments to have a no-argument constructor. With onlyShowState true, the break
	 * notice is shown and playback never starts on creation.
	 */
	@SuppressLint("ValidFragment")
	public VideoFragment(String fname, boolean classVideo, boolean onlyShowState) {
		isClassVideo = classVideo;
		file_name = fname;
		showState = onlyShowState;
	}

	@SuppressLint("ShowToast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.video_layout, container, false);
		mMediaController = new AndroidMediaController(this.getActivity(), false);
		// Start of the five-minute retry window. It is reset each time the view is created.
		startTime = new Date().getTime();
		// The native player libraries must be loaded before the IjkVideoView opens anything.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		mVideoView = (IjkVideoView) view.findViewById(R.id.video_view);

		initSensor();
		mContext = this.getActivity();

		// Created in onCreateView, so it runs on the main thread's looper. The video view posts
		// its load and error codes here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case MSG_LOAD_FINISHED:
						// 加载完成
						Log.i("videoframgment", "MSG_LOAD_FINISHED");
						videoProgress.setVisibility(View.GONE);
						break;
					case MSG_LOAD_UNFINISHED:
						Log.i("videoframgment", "MSG_LOAD_UNFINISHED");
						loadingShow();
						break;
					case MSG_OPEN_ERROR:
						// No break follows: an open failure falls through and is handled exactly
						// like a playback exception.
						Log.i("videoframgment", "MSG_OPEN_ERROR");
						// 打开失败与播放异常处理相同
					case MSG_PLAYER_EXCEPTION:
						Log.i("videoframgment", "MSG_PLAYER_EXCEPTION");
							synchronized (lock) {
								// This early return also skips super.handleMessage.
								if (player_over == 1)
									return;
								loadingShow();
								openErrorPrompt();
								mVideoView.stopPlayback();
								Long end = new Date().getTime();
								// Example: a failure three minutes after startTime stops and
								// reopens the same path. One at six minutes leaves playback
								// stopped and broadcasts to the activity instead.
								if (end - startTime < fiveMin) {
									play_start(file_name);
								} else {
									Intent intent = new Intent("play_exception");
									getActivity().sendBroadcast(intent);
								}
							}

						break;
					case MSG_OPEN_OK:
						Log.i("videoframgment", "MSG_OPEN_OK");
						break;
					case MSG_SEEK_UPDATE: {
						Log.i("videoframgment", "MSG_SEEK_UPDATE");
						break;
					}
					default:
						Log.i("handleMessage msg:", String.valueOf(msg.what));
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		videoProgress = (ProgressBar) view.findViewById(R.id.videoloading);
		classRestTxt = (TextView) view.findViewById(R.id.id_classRestTxt);
		onlineNumTxt = (TextView) view.findViewById(R.id.onlineNumTxt);
		updateOnlineNum();
		// State-only mode shows the break notice and hides the spinner instead of loading
		// anything.
		if (showState) {
			classRestTxt.setVisibility(View.VISIBLE);
			videoProgress.setVisibility(View.GONE);
		}
		mVideoView.setMode(isClassVideo);
		if (!showState)
			play_start(file_name);

		return view;
	}

	/**
	 * A single Toast is reused, so repeated prompts replace the text of the visible one rather
	 * than queueing behind it.
	 */
	protected void showToast(String msg, int length) {
		// toast的合并思想
		if (toast == null) {
			toast = Toast.makeText(mContext, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	private void loadingShow(){
		// The spinner appears only when Global.classRest is not 0.
		if(Global.classRest!=CLASSISREST){
			videoProgress.setVisibility(View.VISIBLE);
		}
	}
	// 视频加载失败相关提示
	public void openErrorPrompt() {
		// Example: failures at 0 s, 20 s and 40 s bring the count to 1, 2, then 3, which shows the
		// toast and restarts the window at 40 s. A failure more than 60 s after the window start
		// resets both values, so the next failure counts as 1.
		openErrorNumber++;
		long currentTime = getCurrentTimeHS();
		if (firstOpenErrorTime == 0) {
			//第一次加载失败
			firstOpenErrorTime = currentTime;
		} else if ((currentTime - firstOpenErrorTime) < 60000) {
			//60秒内加载失败
			if (openErrorNumber >= 3) {
				//错误次数达到3次提示切换线路
				showToast("当前网络线路不好，请切换其他线路！", Toast.LENGTH_SHORT);
				firstOpenErrorTime = currentTime;
				openErrorNumber = 0;
			}
		} else {
			//60秒外加载失败
			firstOpenErrorTime = currentTime;
			openErrorNumber = 0;
		}
	}

	private long getCurrentTimeHS() {
		return new Date().getTime();
	}

	public void updateOnlineNum() {
		if (onlineNumTxt != null)
			onlineNumTxt.setText("在线(" + Global.onlineNum + ")");
	}

	// 设置静音切换
	public void set_video_audio(int r_video) {
		synchronized (lock) {
		}

	}

	// 画面切换
	public void set_video_state(int r_video) {
		synchronized (lock) {
			if (mVideoView != null) {
				// A value of 1 shows the video surface; any other value removes it from the
				// layout.
				if (r_video == 1) {
					mVideoView.setVisibility(View.VISIBLE);
				} else {
					mVideoView.setVisibility(View.GONE);
				}
			}
		}
	}

	// 暂停播放
	public void player_pause() {
		synchronized (lock) {
			mVideoView.pause();
		}
	}

	// 继续播放
	public void player_resume() {
		// Resuming reloads file_name through play_start rather than calling resume on the view.
		synchronized (lock) {
			play_start(file_name);
		}
	}

	// 播放相应视频
	protected void play_start(String fName) {
		Log.i("videofragment",String.valueOf(file_name));

		// The handler and player_resume already hold lock when they reach this point. Java
		// monitors are reentrant, so entering again here does not block.
		synchronized (lock) {
			// A detached fragment has no activity to play into, so the call does nothing.
			if (this.getActivity() == null)
				return;
			loadingShow();
			mVideoView.setMediaController(mMediaController);
			mVideoView.setHudView(mHudView);
			if (file_name != null) {
				mVideoView.setVideoPath(file_name);
				// Registering the handler is what routes the view's load and error codes back to
				// handleMessage.
				mVideoView.setHandler(handler);
				mVideoView.start();
			}
		}
	}

	// 停止播放
	public void destory_player() {
		synchronized (lock) {
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
		}
	}

	private void initEvent() {
	}
	public void enableSensor(int sensortype, boolean enable) {
	}

	private void initSensor() {
	}

	/**
	 * Counts played seconds by reposting MSG_SEEK_UPDATE to the handler every 1000 ms. isWorking
	 * keeps startIt from queueing a second chain.
	 */
	private class SeekUpdater {
		boolean isWorking = false;

		public void startIt() {
			if (!isWorking) {
				handler.sendEmptyMessage(MSG_SEEK_UPDATE);
				isWorking = true;
			}
		}

		public void stopIt() {
			this.isWorking = false;
			// Removing pending messages ends the chain that refresh keeps rescheduling.
			handler.removeMessages(MSG_SEEK_UPDATE);
		}

		public void refresh() {
			if (currentTime != null) {
				currentTime.setText(TimeFormatUtil.formatTime(playedDuration));
				playedDuration++;
			}
			handler.sendEmptyMessageDelayed(MSG_SEEK_UPDATE, 1000);
		}
	}

	// 课程休息
	public void classRest() {
		// Any exception, for example from views that are not bound yet because onCreateView has
		// not run, is printed and swallowed rather than passed to the caller.
		try {
			videoProgress.setVisibility(View.GONE);
			classRestTxt.setVisibility(View.VISIBLE);
			// Playback is stopped only when a non-empty path was given.
			if (mVideoView != null && file_name!=null && !file_name.isEmpty()) {
				mVideoView.stopPlayback();
			}
			if (seekUpdater != null) {
				seekUpdater.stopIt();
			}
			set_video_state(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开始上课
	public void classGoOn() {
		// The null check allows this to be called before the view exists; set_video_state checks
		// mVideoView itself.
		if (classRestTxt != null)
			classRestTxt.setVisibility(View.GONE);
		set_video_state(1);
		if (mVideoView != null && file_name!=null && !file_name.isEmpty()) {
			play_start(file_name);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public void onPause() {
		super.onPause();
		enableSensor(1, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

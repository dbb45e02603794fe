/*
 * A video surface that drives one IjkMediaPlayer through a small state machine and posts the MSG_*
 * values to an optional Handler. setVideoPath calls openVideo, which drops any old player, builds
 * a new one, wires up the four listeners and calls prepareAsync. The prepared, completion, error
 * and info callbacks then update mCurrentState and send messages. mTargetState keeps what the
 * caller last asked for, so a start() made during preparation is carried out in onPrepared. The
 * surface callback attaches or detaches the display whenever the SurfaceHolder appears or goes
 * away, whenever the player was created.
 */
package com.media;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 用 IjkMediaPlayer 播放直播地址的视频控件。
 * 加载、打开、出错情况以消息发给 setHandler 给出的 Handler(消息值与 VideoFragment 相同)。
 */
public class IjkVideoView extends SurfaceView implements MediaController.MediaPlayerControl {
	private static final String TAG = "IjkVideoView";

	/**加载完成*/
	public static final int MSG_LOAD_FINISHED = 10;
	/**加载中*/
	public static final int MSG_LOAD_UNFINISHED = 11;
	/**打开失败*/
	public static final int MSG_OPEN_ERROR = 12;
	/**打开成功*/
	public static final int MSG_OPEN_OK = 13;
	/**播放中出错*/
	public static final int MSG_PLAYER_EXCEPTION = 15;

	/**
	 * These are the values of mCurrentState and mTargetState; the HUD shows the raw number, for
	 * example 1 while preparing.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;

	private String mPath;
	private IjkMediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * mCurrentState is what the player is doing now. mTargetState is what the caller last asked
	 * for, and it survives a player replacement in openVideo because release(false) keeps it.
	 */
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private Handler mHandler;
	private MediaController mMediaController;
	private TableLayout mHudView;
	/**课堂模式(小窗口): 铺满控件; 否则按视频比例显示*/
	private boolean mClassMode;
	/**
	 * Both are set in onPrepared and stay 0 until then, so onMeasure falls back to the measure
	 * spec and skips aspect fitting.
	 */
	private int mVideoWidth;
	private int mVideoHeight;

	public IjkVideoView(Context context) {
		super(context);
		initVideoView();
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView();
	}

	public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	/**
	 * Shared by all three constructors. It registers the surface callback, so mSurfaceHolder
	 * follows surface creation and destruction, and makes the view focusable.
	 */
	private void initVideoView() {
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * @param classMode true 课堂视频, false 桌面视频
	 */
	public void setMode(boolean classMode) {
		mClassMode = classMode;
		// requestLayout runs onMeasure again, so the switch between filling the view and keeping
		// the aspect ratio takes effect at once.
		requestLayout();
	}

	/**
	 * 接收播放状态消息的Handler
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 显示播放信息的表格, 可为null
	 */
	public void setHudView(TableLayout hudView) {
		mHudView = hudView;
		// The HUD is rebuilt right away, so it shows the current url and state.
		updateHud();
	}

	public void setMediaController(MediaController controller) {
		// The old controller is hidden before it is replaced. attachMediaController binds the new
		// one only if a player already exists; otherwise openVideo binds it later.
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		attachMediaController();
	}

	public void setVideoPath(String path) {
		mPath = path;
		// Opening starts at once; requestLayout and invalidate let the view remeasure for the new
		// source.
		openVideo();
		requestLayout();
		invalidate();
	}

	public void stopPlayback() {
		// This also works with no player. Unlike release(false), it clears both states, so a
		// start() requested before preparation is forgotten.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		if (mMediaController != null) {
			mMediaController.hide();
		}
		updateHud();
	}

	private void openVideo() {
		// A null path leaves any existing player untouched.
		if (mPath == null) {
			return;
		}
		// release(false) drops the previous player but keeps mTargetState, so a start() asked for
		// earlier still applies once the new source is prepared.
		release(false);
		try {
			mMediaPlayer = new IjkMediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setDataSource(mPath);
			// If the surface does not exist yet, surfaceCreated sets the display later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// The state is set only after prepareAsync returns. An exception from setDataSource or
			// prepareAsync goes to the catch, which sets both states to ERROR and posts
			// MSG_OPEN_ERROR.
			mCurrentState = STATE_PREPARING;
			// The controller is bound now but disabled, because PREPARING is not a playback state;
			// onPrepared enables it.
			attachMediaController();
		} catch (Exception ex) {
			Log.w(TAG, "Unable to open content: " + mPath, ex);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			sendMsg(MSG_OPEN_ERROR);
		}
		updateHud();
	}

	private void release(boolean clearTargetState) {
		// This acts only when a player exists. With false, the requested target state is kept.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (clearTargetState) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	private void attachMediaController() {
		if (mMediaPlayer != null && mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			// The controller is anchored to the parent when the parent is a View, and to this view
			// otherwise.
			View anchorView = getParent() instanceof View ? (View) getParent() : this;
			mMediaController.setAnchorView(anchorView);
			mMediaController.setEnabled(isInPlaybackState());
		}
	}

	private void sendMsg(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	private IjkMediaPlayer.OnPreparedListener mPreparedListener = new IjkMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IjkMediaPlayer mp) {
			// Marks the player PREPARED and reads the video size. When both sides are non-zero, it
			// fixes the surface buffer to that size and remeasures. It posts MSG_OPEN_OK and then
			// MSG_LOAD_FINISHED, then starts playback if start() was called before preparation
			// finished.
			mCurrentState = STATE_PREPARED;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				requestLayout();
			}
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}
			sendMsg(MSG_OPEN_OK);
			sendMsg(MSG_LOAD_FINISHED);
			if (mTargetState == STATE_PLAYING) {
				start();
			}
			updateHud();
		}
	};

	private IjkMediaPlayer.OnCompletionListener mCompletionListener = new IjkMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IjkMediaPlayer mp) {
			// 直播流结束即播放中断
			mCurrentState = STATE_IDLE;
			// Both states go back to IDLE, so touches no longer toggle the controller and a new
			// setVideoPath is needed to play again.
			mTargetState = STATE_IDLE;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			sendMsg(MSG_PLAYER_EXCEPTION);
			updateHud();
		}
	};

	private IjkMediaPlayer.OnErrorListener mErrorListener = new IjkMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IjkMediaPlayer mp, int what, int extra) {
			Log.d(TAG, "Error: " + what + "," + extra);
			// An error while still PREPARING is reported as MSG_OPEN_ERROR; a later one, for
			// example during PLAYING, is reported as MSG_PLAYER_EXCEPTION.
			boolean opening = mCurrentState == STATE_PREPARING;
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			sendMsg(opening ? MSG_OPEN_ERROR : MSG_PLAYER_EXCEPTION);
			updateHud();
			// Returning true reports the error as handled.
			return true;
		}
	};

	private IjkMediaPlayer.OnInfoListener mInfoListener = new IjkMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IjkMediaPlayer mp, int what, int extra) {
			// Buffering start and end map to MSG_LOAD_UNFINISHED and MSG_LOAD_FINISHED; every
			// other info code is ignored.
			if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_START) {
				sendMsg(MSG_LOAD_UNFINISHED);
			} else if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_END) {
				sendMsg(MSG_LOAD_FINISHED);
			}
			return true;
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The player is kept, and surfaceCreated attaches the next surface to it.
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before the video size is known, getDefaultSize(0, spec) gives the spec size for AT_MOST
		// and EXACTLY, and 0 for UNSPECIFIED.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (!mClassMode && mVideoWidth > 0 && mVideoHeight > 0) {
			// 按视频比例缩小到控件内
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 只切换控制条, 不消费触摸, 父容器仍可拖动
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return false;
	}

	private void updateHud() {
		if (mHudView == null) {
			return;
		}
		// The rows are cleared and rebuilt on every call, showing the url and the numeric state.
		mHudView.removeAllViews();
		addHudRow("url", mPath);
		addHudRow("state", String.valueOf(mCurrentState));
	}

	private void addHudRow(String name, String value) {
		TableRow row = new TableRow(getContext());
		TextView nameView = new TextView(getContext());
		nameView.setText(name);
		TextView valueView = new TextView(getContext());
		valueView.setText(value);
		row.addView(nameView);
		row.addView(valueView);
		mHudView.addView(row);
	}

	private boolean isInPlaybackState() {
		// True only for PREPARED, PLAYING and PAUSED with a live player; it gates every
		// MediaPlayerControl call below.
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	@Override
	public void start() {
		// Before preparation this only sets mTargetState, and onPrepared calls start() again once
		// the player is ready.
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		// Only a playing player is paused. A target of PAUSED also stops onPrepared from starting
		// playback on its own.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public int getDuration() {
		// -1 means the duration is not known yet; the player's long millisecond value is narrowed
		// to int.
		return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// No buffering progress is reported.
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	/** 直播不能回退 */
	@Override
	public boolean canSeekBackward() {
		return false;
	}

	/** 直播不能快进 */
	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public int getAudioSessionId() {
		// No audio session id is reported.
		return 0;
	}
}

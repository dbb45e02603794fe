/*
 * Plays one clip at a time. mediaPlay builds a fresh player wired to this object's callbacks and
 * prepares it asynchronously, and playback starts in onPrepared. Completion, an error or a setup
 * exception all go through playOver, which releases the player and notifies the listener. Call
 * setSurfaceHolder before mediaPlay so a video has a display.
 */
package com.app.mediaPlay;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * 播放聊天中的音频、视频片段。播放结束或出错时释放播放器并回调 IMediaPlayerComplete.stopPlayer()
 */
public class MediaPlayerHandler implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/**
	 * 播放结束回调
	 */
	public interface IMediaPlayerComplete {
		void stopPlayer();
	}

	/**视频*/
	public static final int TYPE_VIDEO = 1;
	/**音频*/
	public static final int TYPE_AUDIO = 2;

	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private IMediaPlayerComplete playerComplete;

	public MediaPlayerHandler(IMediaPlayerComplete complete) {
		playerComplete = complete;
	}

	/**
	 * 视频显示的Surface
	 */
	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	/**
	 * 播放
	 * @param path 本地文件或网络地址
	 * @param type 1 视频, 2 音频
	 */
	public void mediaPlay(String path, int type) {
		// Releasing first stops any clip still playing, so only one player exists at a time.
		releasePlayMedia();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (type == TYPE_VIDEO && surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("MediaPlayerHandler", "播放失败：" + path, e);
			playOver();
		}
	}

	/**
	 * 停止并释放播放器
	 */
	public void releasePlayMedia() {
		if (mediaPlayer != null) {
			MediaPlayer mp = mediaPlayer;
			// The field is cleared before stopping, so callbacks from the old player no longer
			// match mediaPlayer.
			mediaPlayer = null;
			try {
				if (mp.isPlaying()) {
					mp.stop();
				}
			} catch (IllegalStateException e) {
			}
			mp.release();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Ignores a prepare callback from a player that has since been replaced.
		if (mp == mediaPlayer) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playOver();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("MediaPlayerHandler", "播放出错 what:" + what + " extra:" + extra);
		playOver();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void playOver() {
		releasePlayMedia();
		if (playerComplete != null) {
			playerComplete.stopPlayer();
		}
	}
}

/*
 * Plays a recorded video full screen on a SurfaceView through a MediaPlayerHandler, taking the
 * path from the "videoPath" argument. Playback starts only once a surface exists: either in
 * surfaceCreated, or immediately when the surface is already there. The player is released when
 * the view is destroyed and when the preview closes. Tapping the video, or the player's completion
 * callback, goes through stopPlayer, which releases the player and asks the hosting MainScene to
 * close the preview.
 */
package com.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elrotra.R;
import com.app.activity.MainScene;
import com.app.mediaPlay.MediaPlayerHandler;

public class VideoPreviewFragment extends Fragment implements MediaPlayerHandler.IMediaPlayerComplete {
	private SurfaceView mySurfaceView; // SurfaceView对象：(视图组件)视频显示
	private SurfaceHolder mySurfaceHolder; // SurfaceHolder对象：(抽象接口)SurfaceView支持类
	private String videoPath; // 视频路径
	private MediaPlayerHandler videoMediaPlayer; // 自定义视频播放操作类
	/**
	 * Follows the surface lifecycle so playMedia knows whether to start now or wait for
	 * surfaceCreated.
	 */
	private boolean isSurfaceCreated = false;
	// 视频播放窗口视图
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fullscreen_video, container, false);

		String vPath = "";
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			vPath = bundle.getString("videoPath");
		}

		// 取得组件
		mySurfaceView = (SurfaceView) view.findViewById(R.id.full_videoView);
		// Both flags place the video surface above the window so other views of the fragment do
		// not cover it.
		mySurfaceView.setZOrderMediaOverlay(true);
		mySurfaceView.setZOrderOnTop(true);
		// 监听
		mySurfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 stopPlayer();				 
			}
		});
		// 调用播放视频的方法
		playMedia(vPath);
		return view;
	}


	// 播放视频的方法
	public void playMedia(String vPath) {
		videoPath = vPath;
		// Any previous player is released before a new one is made, so repeated calls hold one
		// player at a time.
		releasePlayMedia();
		videoMediaPlayer = new MediaPlayerHandler(this);
		mySurfaceHolder = mySurfaceView.getHolder();
		mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mySurfaceHolder.setKeepScreenOn(true);
		mySurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				System.out.println("surfaceDestroyed");
				isSurfaceCreated = false;
			}

			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				System.out.println("开始播放2");
				isSurfaceCreated = true;
				// The holder is attached before mediaPlay so the player has a surface to render
				// into.
				videoMediaPlayer.setSurfaceHolder(mySurfaceHolder);
				videoMediaPlayer.mediaPlay(videoPath, MediaPlayerHandler.TYPE_VIDEO);
			}

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
				System.out.println("surfaceChanged");
			}
		});
		// 已创建的Surface不会再回调surfaceCreated，直接播放
		if (isSurfaceCreated) {
			videoMediaPlayer.setSurfaceHolder(mySurfaceHolder);
			videoMediaPlayer.mediaPlay(videoPath, MediaPlayerHandler.TYPE_VIDEO);
		}
	}

	public void releasePlayMedia() {
		if (videoMediaPlayer != null) {
			try {
				// If release throws, the field is not cleared, so the next call tries the same
				// player again.
				videoMediaPlayer.releasePlayMedia();
				videoMediaPlayer = null;
			} catch (Exception e) {
				System.out.println("录制视频播放停止异常");
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releasing here stops playback whenever the view goes away, even if the preview was never
		// closed by a tap.
		releasePlayMedia();
	}

	/**
	 * Called by the surface tap and, as the IMediaPlayerComplete callback, by the player. The
	 * activity check skips closing when the fragment is already detached.
	 */
	@Override
	public void stopPlayer() {
		releasePlayMedia();
		if(this.getActivity()!=null){
			((MainScene) this.getActivity()).closeVideoPreview();
		}
	}
}

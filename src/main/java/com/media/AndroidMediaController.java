/*
 * Thin subclass of the platform MediaController that only passes the context and the fast-forward
 * flag to the superclass constructor.
 */
package com.media;

import android.content.Context;
import android.widget.MediaController;

/**
 * IjkVideoView 的播放控制条
 */
public class AndroidMediaController extends MediaController {

	/**
	 * @param useFastForward 是否显示快进快退按钮
	 */
	public AndroidMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}
}

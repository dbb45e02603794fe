// Stand-in for the native ijkplayer (not served): it renders nothing and only reports prepared or error.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.InetAddress;

/**
 * prepareAsync resolves the source's host on a worker thread and reports on the looper of the
 * thread that called it: prepared for an rtmp://, http:// or https:// source whose host resolves,
 * error otherwise. Nothing is reported after release.
 */
public class IjkMediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_ERROR_IO = -1004;

	public interface OnPreparedListener {
		void onPrepared(IjkMediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(IjkMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(IjkMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(IjkMediaPlayer mp, int what, int extra);
	}

	private String dataSource;
	private OnPreparedListener onPreparedListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;
	private OnInfoListener onInfoListener;
	private volatile boolean released;
	private boolean prepared;
	private boolean playing;

	/** Nothing to load in the stand-in. */
	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}

	public void setDataSource(String path) throws IOException {
		dataSource = path;
	}

	/**
	 * The holder is ignored in this stub, whereas ijkplayer renders video onto the given surface.
	 */
	public void setDisplay(SurfaceHolder sh) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	/**
	 * This stub only resolves the host and never opens the stream, unlike ijkplayer, which
	 * prepares the media natively before reporting prepared.
	 */
	public void prepareAsync() {
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		final Handler handler = new Handler(looper);
		final String source = dataSource;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = canOpen(source);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (released) {
							return;
						}
						if (ok) {
							prepared = true;
							if (onPreparedListener != null) {
								onPreparedListener.onPrepared(IjkMediaPlayer.this);
							}
						} else if (onErrorListener != null) {
							onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
						}
					}
				});
			}
		}, "IjkMediaPlayer-prepare").start();
	}

	private static boolean canOpen(String source) {
		if (source == null) {
			return false;
		}
		int sep = source.indexOf("://");
		if (sep <= 0) {
			return false;
		}
		String scheme = source.substring(0, sep).toLowerCase();
		if (!scheme.equals("rtmp") && !scheme.equals("http") && !scheme.equals("https")) {
			return false;
		}
		// host: after "://", before path, query, user info and port
		String host = source.substring(sep + 3);
		int end = host.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = host.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		host = host.substring(0, end);
		host = host.substring(host.lastIndexOf('@') + 1);
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		if (host.isEmpty()) {
			return false;
		}
		try {
			InetAddress.getByName(host);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void start() throws IllegalStateException {
		if (!prepared) {
			throw new IllegalStateException("not prepared");
		}
		playing = true;
	}

	public void pause() throws IllegalStateException {
		playing = false;
	}

	public void stop() throws IllegalStateException {
		playing = false;
		prepared = false;
	}

	public void release() {
		released = true;
		playing = false;
		prepared = false;
		onPreparedListener = null;
		onCompletionListener = null;
		onErrorListener = null;
		onInfoListener = null;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** A live stream has no duration. */
	public long getDuration() {
		return 0;
	}

	/**
	 * This stub always returns 0, whereas ijkplayer reports the playback position in milliseconds.
	 */
	public long getCurrentPosition() {
		return 0;
	}

	/**
	 * Seeking does nothing in this stub.
	 */
	public void seekTo(long msec) throws IllegalStateException {
	}

	/**
	 * Width and height are always 0 in this stub, whereas ijkplayer reports the decoded video
	 * size.
	 */
	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}
}

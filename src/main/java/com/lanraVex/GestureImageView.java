/*
 * Image view that draws its drawable through a matrix built from fitScale, which fits the whole
 * image in the view; scale, the extra zoom between 1 and MAX_SCALE; and the image centre x, y in
 * view coordinates. Touches go to a scale detector, and to a gesture detector when no pinch is
 * running. Those detectors drag, fling, zoom or report taps. Each change runs clampPosition and
 * then applyMatrix. A new drawable or a size change resets to the fitted, centred state.
 */
package com.lanraVex;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/*
ClassName:GestureImageView

PackageName:com.lanraVex

Description:图片控件 双指缩放、拖动、甩动, 单击触发点击事件

*/
public class GestureImageView extends ImageView {

	/**最大放大倍数*/
	private static final float MAX_SCALE = 5.0f;
	/**动画每帧间隔(ms)*/
	private static final int FRAME_TIME = 16;

	private Matrix drawMatrix;
	/**图片适应控件时的缩放*/
	private float fitScale = 1f;
	/**在适应控件基础上的缩放倍数*/
	private float scale = 1f;
	/**图片中心点在控件中的坐标*/
	private float x, y;
	private GestureImageViewListener gestureImageViewListener;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	/**正在运行的动画*/
	private Animation animation;
	/**
	 * Uptime of the previous frame, so each update receives the real elapsed milliseconds even
	 * when a frame arrives late.
	 */
	private long lastTime;

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (animation == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			long time = now - lastTime;
			lastTime = now;
			if (animation.update(GestureImageView.this, time)) {
				postDelayed(this, FRAME_TIME);
			} else {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		drawMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling so the finger takes over at once.
				animationStop();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// GestureDetector gives the old position minus the new one, so the values are
				// negated to move the image with the finger.
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float dx, float dy) {
						// Fling offsets go through moveBy, so a fling is clamped to the same
						// bounds as a drag.
						moveBy(dx, dy);
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (gestureImageViewListener != null) {
					gestureImageViewListener.onTouch(e.getX(), e.getY());
				}
				// onTouchEvent consumes every event, so the view's click is fired here after a
				// confirmed single tap.
				performClick();
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous event, so it multiplies the
				// current scale. zoomTo then clamps the result.
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		// This first reset runs with a zero size. onSizeChanged repeats it once the view has real
		// dimensions.
		reset();
	}

	public void setGestureImageViewListener(GestureImageViewListener listener) {
		gestureImageViewListener = listener;
	}

	/**
	 * 开始动画, 每帧以距上一帧的毫秒数调用 update, 返回false时结束
	 */
	public void animationStart(Animation anim) {
		// Any running animation is replaced, so only one chain of frames is posted.
		animationStop();
		animation = anim;
		lastTime = SystemClock.uptimeMillis();
		postDelayed(animator, FRAME_TIME);
	}

	public void animationStop() {
		removeCallbacks(animator);
		animation = null;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用, 那时还未初始化
		if (drawMatrix != null) {
			// After init, a new image drops any animation and returns to the fitted, centred
			// state.
			animationStop();
			reset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// While a pinch is running, the gesture detector sees nothing, so the same fingers do not
		// also scroll or fling.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true for every event keeps the whole gesture sequence coming to the detectors.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		animationStop();
		super.onDetachedFromWindow();
	}

	// 图片居中并适应控件大小
	private void reset() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		scale = 1f;
		x = w / 2f;
		y = h / 2f;
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
			// Example: a 1000x500 image in a 500x500 view gives min(0.5, 1.0) = 0.5, so it shows
			// at 500x250, centred.
			fitScale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
		} else {
			fitScale = 1f;
		}
		applyMatrix();
	}

	// 以 (focusX, focusY) 为中心缩放
	private void zoomTo(float newScale, float focusX, float focusY) {
		// Zoom stays between the fitted size and MAX_SCALE times it.
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		// Keeps the focus point fixed on screen by scaling the centre's distance from it by
		// newScale/scale. For example, with focus 100 and centre 200, going from scale 1 to 2
		// moves the centre to 300.
		x = focusX + (x - focusX) * newScale / scale;
		y = focusY + (y - focusY) * newScale / scale;
		scale = newScale;
		clampPosition();
		applyMatrix();
		if (gestureImageViewListener != null) {
			gestureImageViewListener.onScale(scale);
		}
	}

	private void moveBy(float dx, float dy) {
		x += dx;
		y += dy;
		clampPosition();
		applyMatrix();
		if (gestureImageViewListener != null) {
			gestureImageViewListener.onPosition(x, y);
		}
	}

	// 图片比控件小的方向居中, 比控件大的方向不露出边缘
	private void clampPosition() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float s = fitScale * scale;
		float imgW = d.getIntrinsicWidth() * s;
		float imgH = d.getIntrinsicHeight() * s;
		int w = getWidth();
		int h = getHeight();
		if (imgW <= w) {
			x = w / 2f;
		} else {
			// Keeps the image edges outside the view. For example, with a 500px view and an
			// 800px-wide image, x is held between 100 and 400.
			x = Math.max(w - imgW / 2f, Math.min(imgW / 2f, x));
		}
		if (imgH <= h) {
			y = h / 2f;
		} else {
			y = Math.max(h - imgH / 2f, Math.min(imgH / 2f, y));
		}
	}

	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float s = fitScale * scale;
		drawMatrix.reset();
		// The order matters: move the image centre to the origin, scale, then move it to (x, y).
		// Scaling last would also scale the offset.
		drawMatrix.postTranslate(-d.getIntrinsicWidth() / 2f, -d.getIntrinsicHeight() / 2f);
		drawMatrix.postScale(s, s);
		drawMatrix.postTranslate(x, y);
		setImageMatrix(drawMatrix);
	}
}

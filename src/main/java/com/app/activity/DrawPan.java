/*
 * A custom View that replays saved drawing strokes and text onto an off-screen ARGB bitmap and
 * shows that bitmap in onDraw. Nothing can be drawn until the size is known from onSizeChanged or
 * setWH, because updatePaint runs init lazily and init needs a positive width. Each stroke passes
 * through setDrawVO: color and width are stored, updatePaint applies them, setPaintType picks
 * pencil, marker or eraser, and setPath builds the path from x,y pairs and commits it to the cache
 * bitmap. setDrawText lays text out with a StaticLayout onto the same bitmap, and clearScreen
 * swaps in a blank bitmap.
 */
package com.app.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.app.vo.DrawPathVO;
import com.app.vo.DrawTextVO;

import java.util.ArrayList;

public class DrawPan extends View {
	/**
	 * Static, like paintWidth, so the style and width are shared by every DrawPan instance rather
	 * than kept per view.
	 */
	private static Paint.Style paintStyle = android.graphics.Paint.Style.STROKE;
	private Path path;
	private static int paintWidth = 3;
	private int paintColor = Color.RED;
	private Paint paint;
	private Canvas cacheCanvas;
	private Bitmap cacheBitmap;
	private Paint BitmapPaint;
	private float sclaleW, sclaleH;
	private int width, height;
	private float pX, pY;
	/**
	 * Becomes true once init has created the bitmap, paint and path; onDraw draws nothing before
	 * that.
	 */
	private Boolean inited = false;
	/**
	 * Stroke-type codes compared with DrawPathVO.paintType in setPaintType; any other code keeps
	 * the plain paint.
	 */
	private static String PENCIL = "1";
	private static String MAGIC = "2";
	private static String EARSE = "3";
	private Canvas canvas;
	private BitmapFactory.Options bmOptions;

	public DrawPan(Context context) {
		super(context);
		bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = false;
		// 每个像素占用2byte内存
		bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmOptions.inPurgeable = true;
		bmOptions.inInputShareable = true;
		bmOptions.inDither = false;
		// 位图可以被回收
		bmOptions.inPurgeable = true;
		// 12K
		bmOptions.inTempStorage = new byte[12 * 1024];
	}

	public DrawPan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recorded so that init can size the cache bitmap; setWH sets the same fields for callers
		// that know the size before layout.
		width = w;
		height = h;
	}

	private void init() {
		// While width is still 0 nothing is created and inited stays false, so the next
		// updatePaint call tries again.
		if (width > 0) {
			// The cache bitmap accumulates everything drawn so far; cacheCanvas writes into it.
			cacheBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
			// 实例化画笔
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// 贝塞尔曲线类
			path = new Path();
			BitmapPaint = new Paint();
			inited = true;
		}
	}

	public void setWH(int w, int h) {
		width = w;
		height = h;
	}

	public void ondestroy() {
		if (cacheCanvas != null) {
			cacheCanvas = null;
		}
		if (cacheBitmap != null) {
			// Recycling frees the bitmap's pixels, and nulling both fields drops the references to
			// it.
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
	}

	private void updatePaint() {
		// The lazy init must run first so that paint exists before it is configured.
		if (!inited) {
			init();
		}
		// Forces full opacity: a stored color of 0x00FF0000 becomes 0xFFFF0000, opaque red,
		// whatever alpha it carried.
		paintColor = paintColor | 0xff000000;
		if (paint != null) {
			paint.setColor(paintColor);
			paint.setStyle(paintStyle);
			paint.setStrokeWidth(paintWidth);
		} else {
			init();
			paint.setColor(paintColor);
			paint.setStyle(paintStyle);
			paint.setStrokeWidth(paintWidth);
		}
	}

	// 当控件放大移动时,会执行该方法
	@Override
	protected void onDraw(Canvas canvas) {
		// Until init has run there is no path or paint to draw with.
		if (inited) {
			// Kept so that clearScreen can tell the view has been drawn at least once.
			this.canvas = canvas;
			BitmapPaint = new Paint();
			if (cacheBitmap == null) {
				cacheBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
			}

			// Shows the cached strokes and text, then the live path, which is normally empty
			// because setPath resets it after each stroke.
			canvas.drawBitmap(cacheBitmap, 0, 0, BitmapPaint);
			canvas.drawPath(path, paint);
		}
	}

	// 设置画笔的模式
	private void setPaintType(DrawPathVO pathVo) {
		// Cleared first so that an eraser mode from the previous stroke does not carry into this
		// one.
		paint.setXfermode(null);
		if (pathVo.paintType.equals(MAGIC)) {
			paintStyle = android.graphics.Paint.Style.STROKE;
			// Set after updatePaint has applied an opaque color, since a later setColor would
			// overwrite it; 119 of 255 gives a translucent marker.
			paint.setAlpha(119);
		} else if (pathVo.paintType.equals(PENCIL)) {
			paintStyle = android.graphics.Paint.Style.STROKE;
		} else if(pathVo.paintType.equals(EARSE)) {
			 paint.setColor(Color.BLACK);
		   // DST_OUT removes the bitmap's existing pixels where the stroke passes, so the black
		   // color matters only through its alpha.
		   paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		   // The eraser is three times the line size: lineSize 4 gives a 12-pixel stroke.
		   paint.setStrokeWidth(pathVo.lineSize * 3);
		}
	}

	// 解析保存的绘画数据
	public void setDrawInfo(ArrayList<DrawPathVO> drawInfo) {
		// Strokes are replayed in list order, so later strokes paint over earlier ones.
		for (int i = 0; i < drawInfo.size(); i++) {
			DrawPathVO pathVo = drawInfo.get(i);
			setDrawVO(pathVo);
		}
	}

	// 解析保存的文字
	public void setDrawTextArr(ArrayList<DrawTextVO> textArr) {
		for (int i = 0; i < textArr.size(); i++) {
			DrawTextVO textVo = textArr.get(i);
			setDrawText(textVo);
		}
	}

	/**
	 * The order matters: the shared fields are set, updatePaint applies them, setPaintType adjusts
	 * the mode, and then setPath draws.
	 */
	public void setDrawVO(DrawPathVO pathVo) {
		paintColor = pathVo.color;
		paintWidth = pathVo.lineSize;
		updatePaint();
		setPaintType(pathVo);
		setPath(pathVo.path);
	}

	public void setPath(float[] posArray) {
		// An empty array draws nothing; otherwise the entries are read as x,y pairs.
		if(posArray.length == 0){
			return;
		}
		path.moveTo(px2dip(posArray[0]), px2dip(posArray[1]));
		// Example: [10,20,30,40,50] moves to (10,20), draws a line to (30,40) and ignores the
		// unpaired 50; each value first passes through px2dip.
		for (int i = 2; i < posArray.length; i += 2) {
			if (i + 1 < posArray.length) {
				path.lineTo(px2dip(posArray[i]), px2dip(posArray[i + 1]));
			}
		}
		// The stroke is committed to the cache bitmap, then the path is reset so the next stroke
		// starts fresh and onDraw does not draw it twice.
		cacheCanvas.drawPath(path, paint);
		path.reset();
		invalidate();
	}

	public void clearScreen() {
		// Does nothing until onDraw has run once.
		if (canvas != null) {
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			path.reset();
			// 新建一个空白的bitmap对象
			cacheBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			// A new blank bitmap replaces the old one, discarding every stroke and text drawn so
			// far.
			cacheCanvas = new Canvas(cacheBitmap);
			invalidate();
		}
	}

	// 输出文字
	public void setDrawText(DrawTextVO textVo) {
		paintColor = textVo.color;
		paintColor = paintColor | 0xff000000;
		TextPaint textPaint = new TextPaint();
		// The setColor call below overrides this black.
		textPaint.setARGB(0xff, 0, 0, 0);
		textPaint.setColor(paintColor);
		textPaint.setTextSize(textVo.fontSize);
		textPaint.setAntiAlias(true);
		// This is 10 dp in pixels; at density 2.0 it gives 20.5, which is added to posY so the
		// text is drawn lower.
		float targetY = calculateDpToPx(10);
		// Makes sure init has created cacheBitmap before a canvas is wrapped around it.
		updatePaint();
		Canvas textCanvas = new Canvas(cacheBitmap);
		// Lines wrap at textWidth plus 5 pixels, with single line spacing.
		StaticLayout layout = new StaticLayout(textVo.text, textPaint,
				(int) textVo.textWidth + 5, Layout.Alignment.ALIGN_NORMAL,
				1.0F, 0.0F, false);
		// 添加十的幅度防止文字在上座座标中截断
		textCanvas.translate(textVo.posX, textVo.posY + targetY);
		layout.draw(textCanvas);
		invalidate();
	}

	/**
	 * Converts DP unit to equivalent pixels, depending on device density.
	 * 
	 * @param padding_in_dp
	 *            Device independent density.
	 */
	private float calculateDpToPx(int padding_in_dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// Example: 10 dp at density 1.5 gives 15.5.
		return padding_in_dp * scale + 0.5f;
	}

	private float px2dip(float pxValue) {
		// The divisor comes from the system densityDpi: 240 gives 1.5, so 300 becomes 200; 160 and
		// any unlisted value give 1 and leave the value unchanged; 120 uses the view's own
		// density.
		final float densityScale = Resources.getSystem().getDisplayMetrics().densityDpi;
		float scaledDensity = 1;
		if (densityScale == 240) {
			scaledDensity = densityScale / 160;
		} else if (densityScale == 160) {
			scaledDensity = 1;
		} else if (densityScale == 120) {
			scaledDensity = getResources().getDisplayMetrics().density;
		}
		return pxValue / scaledDensity;
	}

}

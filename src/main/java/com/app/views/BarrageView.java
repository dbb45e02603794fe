/*
 * Slides the newest chat message across the view from right to left. setData drops any message
 * still moving, builds a single-line TextView, measures it, centres it vertically and places it at
 * the right edge. moveRunnable then shifts it every FRAME_TIME ms until its right end passes the
 * left edge. removeItem is the one place that stops the frames and removes the view. setData,
 * setVisible and the runnable all call it.
 */
package com.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vo.ChatImgVO;
import com.app.vo.ChatTextEntity;
import com.app.vo.MsgEntity;

/**
 * 弹幕: 最新的一条聊天消息从右向左滑过; 新消息到来时替换正在滑动的消息
 */
public class BarrageView extends RelativeLayout {
	/**每帧间隔(ms)*/
	private static final int FRAME_TIME = 20;
	/**字号(sp)*/
	private static final int TEXT_SIZE = 16;
	/**每帧移动距离(dp)*/
	private static final int MOVE_SPEED = 2;

	private BarrageItem curItem;
	/**是否显示弹幕*/
	private boolean isShow = true;

	private final Runnable moveRunnable = new Runnable() {
		@Override
		public void run() {
			if (curItem == null) {
				return;
			}
			float x = curItem.textView.getTranslationX() - curItem.moveSpeed;
			// The message is off screen once x plus its measured width drops below zero, that is,
			// when its right end has passed the left edge.
			if (x + curItem.textMeasuredWidth < 0) {
				// 已滑出左边
				removeItem();
			} else {
				curItem.textView.setTranslationX(x);
				postDelayed(this, FRAME_TIME);
			}
		}
	};

	public BarrageView(Context context) {
		super(context);
	}

	public BarrageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarrageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示一条新消息
	 */
	public void setData(MsgEntity msg) {
		if (!isShow || msg == null) {
			return;
		}
		removeItem();
		BarrageItem item = new BarrageItem();
		item.text = msg.getName() + "：" + getMsgText(msg);
		item.textSize = TEXT_SIZE;
		item.textColor = Color.WHITE;
		item.textView = new TextView(getContext());
		item.textView.setSingleLine(true);
		item.textView.setText(item.text);
		item.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
		item.textView.setTextColor(item.textColor);
		Paint paint = item.textView.getPaint();
		// The width is the measured text rounded up plus padding. It serves both as the layout
		// width and in the off-screen test.
		item.textMeasuredWidth = (int) Math.ceil(paint.measureText(item.text)) + item.textView.getPaddingLeft()
				+ item.textView.getPaddingRight();
		// Speed scales with screen density but never drops below 1px per frame. For example, 2dp
		// at density 1.5 gives 3px every 20ms.
		item.moveSpeed = (int) Math.max(1, MOVE_SPEED * getResources().getDisplayMetrics().density);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		// Centres the text line vertically. If the view is shorter than the text, or has not been
		// laid out yet, the top margin is 0.
		item.verticalPos = Math.max(0, (getHeight() - textHeight) / 2);

		LayoutParams lp = new LayoutParams(item.textMeasuredWidth, LayoutParams.WRAP_CONTENT);
		lp.topMargin = item.verticalPos;
		addView(item.textView, lp);
		// 从右边开始
		item.textView.setTranslationX(getWidth());
		curItem = item;
		postDelayed(moveRunnable, FRAME_TIME);
	}

	/**
	 * 显示或隐藏弹幕, 隐藏时清掉正在滑动的消息
	 */
	public void setVisible(boolean visible) {
		isShow = visible;
		if (!visible) {
			removeItem();
		}
		setVisibility(visible ? VISIBLE : GONE);
	}

	private void removeItem() {
		removeCallbacks(moveRunnable);
		if (curItem != null) {
			removeView(curItem.textView);
			curItem = null;
		}
	}

	// 消息的显示文字
	private String getMsgText(MsgEntity msg) {
		// Types 1 and 2 show a placeholder. Type 3 is cast to ChatImgVO, and every other type to
		// ChatTextEntity, so the message object must be the matching subclass or the cast throws.
		switch (msg.getMsgType()) {
		case 1:
			return "[语音]";
		case 2:
			return "[视频]";
		case 3:
			ChatImgVO img = (ChatImgVO) msg;
			return (img.getPreStr() == null ? "" : img.getPreStr()) + "[图片]"
					+ (img.getBackStr() == null ? "" : img.getBackStr());
		default:
			String text = ((ChatTextEntity) msg).getText();
			// Newlines become spaces because the TextView is single-line.
			return text == null ? "" : text.replace("\n", " ");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching stops the frame callbacks. The TextView itself stays until the next
		// removeItem.
		removeCallbacks(moveRunnable);
		super.onDetachedFromWindow();
	}
}

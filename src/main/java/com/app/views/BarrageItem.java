/*
 * Holds one barrage entry's text, measured width, styling, view, speed and vertical position.
 */
package com.app.views;

import android.widget.TextView;

public class BarrageItem {
    public String text;
    public int textMeasuredWidth;
    public int textSize;
    public int textColor;
    //视图对象
    public TextView textView;
    //运动速度
    public int moveSpeed;
    //垂直位置
    public int verticalPos;
}

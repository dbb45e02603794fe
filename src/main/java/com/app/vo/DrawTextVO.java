package com.app.vo;

/**
 * 一段手写文字
 */
public class DrawTextVO {
	/**字号*/
	public int fontSize;
	/**颜色*/
	public int color;
	/**文字宽度*/
	public float textWidth;
	/**横坐标*/
	public float posX;
	/**纵坐标*/
	public float posY;
	/**文字*/
	public String text;
}

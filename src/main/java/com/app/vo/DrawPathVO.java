package com.app.vo;

/**
 * 一笔手绘
 */
public class DrawPathVO {
	/**颜色*/
	public int color;
	/**线宽*/
	public int lineSize;
	/**点坐标 x0,y0,x1,y1...*/
	public float[] path;
	/**画笔类型: "1" 铅笔, "2" 荧光笔, "3" 橡皮*/
	public String paintType;
}

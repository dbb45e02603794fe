package com.app.domain;

import java.io.Serializable;

/**
 * <p>
 * 输入文本信息类
 * </p>
 */
public class DrawText implements Serializable {
	private static final long serialVersionUID = -2234990820585370603L;

	/**
	 * The coordinates and fontwidth are primitive floats, so they read 0.0 until set.
	 */
	private float loc_x;

	private float loc_y;
	/**颜色*/
	private Integer color;
	/**信息内容*/
	private String message;
	/**字号*/
	private Integer fontsize;
	/**页码*/
	private Integer page_id;	
	/**字宽*/
	private float fontwidth;
	/**文档id*/
	private String doc_id;

	/**
	 * 页码
	 * @return
	 */
	public Integer getPage_id() {
		return page_id;
	}
	/**
	 * 页码
	 * @param page_id
	 */
	public void setPage_id(Integer page_id) {
		this.page_id = page_id;
	}
	/**
	 * 文档id
	 * @return
	 */
	public String getDoc_id() {
		return doc_id;
	}
	/**
	 * 文档id
	 * @param doc_id
	 */
	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}
	/**
	 * 字号
	 * @return
	 */
	public Integer getFontsize() {
		return fontsize;
	}
	/**
	 * 字号
	 * @param fontsize
	 */
	public void setFontsize(Integer fontsize) {
		this.fontsize = fontsize;
	}
	/**
	 * 颜色
	 * @return
	 */
	public Integer getColor() {
		return color;
	}
	/**
	 * 字宽
	 * @return
	 */
	public float getFontwidth() {
		return fontwidth;
	}
	/**
	 * 字宽
	 * @param fontwidth
	 */
	public void setFontwidth(Integer fontwidth) {
		// Takes an Integer and stores it as a float, so setFontwidth(3) makes getFontwidth()
		// return 3.0f. A null argument throws NullPointerException when unboxed.
		this.fontwidth = fontwidth.intValue();
	}
	/**
	 * 颜色
	 * @param color
	 */
	public void setColor(Integer color) {
		this.color = color;
	}
	/**
	 * 横坐标
	 * @return
	 */
	public float getLoc_x() {
		return loc_x;
	}
	/**
	 * 横坐标
	 * @param loc_x
	 */
	public void setLoc_x(Integer loc_x) {
		// Same Integer-to-float storage as fontwidth: setLoc_x(12) gives 12.0f. A null argument
		// throws NullPointerException.
		this.loc_x = loc_x.intValue();
	}
	/**
	 * 纵坐标
	 * @return
	 */
	public float getLoc_y() {
		return loc_y;
	}
	/**
	 * 纵坐标
	 * @param loc_y
	 */
	public void setLoc_y(Integer loc_y) {
		this.loc_y = loc_y.intValue();
	}
	/**
	 * 信息内容
	 * @return
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * 信息内容
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}

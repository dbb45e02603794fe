package com.app.domain;

import java.io.Serializable;

/**
 * 手绘信息类
 */
public class DrawInfo implements Serializable {
	private static final long serialVersionUID = -8002990820585370603L;
	/**手绘类型*/
	private Integer type;
	/**颜色*/
	private Integer color;
	/**线宽*/
	private Integer linewidth;
	/**文档id*/
	private String doc_id;
	/**页码*/
	private Integer page_id;	
	/**地址*/
	private String path;
	/**
	 * 手绘类型
	 * @return
	 */
	public Integer getType() {
		return type;
	}
	/**
	 * 手绘类型
	 * @param type
	 */
	public void setType(Integer type) {
		this.type = type;
	}
	/**
	 * 颜色
	 * @return
	 */
	public Integer getColor() {
		return color;
	}
	/**
	 * 颜色
	 * @param color
	 */
	public void setColor(Integer color) {
		this.color = color;
	}
	/**
	 * 线宽
	 * @return
	 */
	public Integer getLinewidth() {
		return linewidth;
	}
	/**
	 * 线宽
	 * @param linewidth
	 */
	public void setLinewidth(Integer linewidth) {
		this.linewidth = linewidth;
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
	 * 地址
	 * @return
	 */
	public String getPath() {
		return path;
	}
	/**
	 * 地址
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * 获取手绘点的坐标集合
	 * @return
	 */
	public float[] getPathPoints() {
		// path is a comma-separated list of numbers. For example "10,20,30.5,40" gives [10.0,
		// 20.0, 30.5, 40.0]. A null path throws NullPointerException and a non-numeric item throws
		// NumberFormatException.
		String[] coordinates = this.path.split(",");
		float[] arrayPoint = new float[coordinates.length];
		for (int i = 0; i < coordinates.length; i++) {
			arrayPoint[i] = Float.parseFloat(coordinates[i]);
		}
		return arrayPoint;
	}
}

package com.app.domain;

import java.io.Serializable;

/**
 * 讲义(翻页)信息类
 */
public class LectureInfo implements Serializable {
	private static final long serialVersionUID = -4102990820585370603L;
	/**讲义地址*/
	private String url;
	/**讲义名称*/
	private String name;
	/**当前页码*/
	private Integer page_num;
	/**总页数*/
	private Integer page_count;

	/**
	 * 讲义地址
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * 讲义名称
	 * @return
	 */
	public String getName() {
		return name;
	}
	/**
	 * 当前页码
	 * @return
	 */
	public Integer getPage_num() {
		return page_num;
	}
	/**
	 * 总页数
	 * @return
	 */
	public Integer getPage_count() {
		return page_count;
	}
}

/*
 * Groups streaming lines under one type. items starts as an empty list, and getItems returns that
 * same list, so callers add lines through it.
 */
package com.app.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一类流媒体线路
 */
public class NetLineInfoVO {
	/**线路类型*/
	private String type;
	/**该类型下的线路*/
	private List<NetLineItemVO> items = new ArrayList<NetLineItemVO>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<NetLineItemVO> getItems() {
		return items;
	}
}

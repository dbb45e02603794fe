/*
 * One streaming line: its address, name, CDN type and priority. type is an Integer and may be
 * null; priority is an int that stays 0 if never set.
 */
package com.app.vo;

/**
 * 一条流媒体线路
 */
public class NetLineItemVO {
	/**线路地址*/
	private String ip;
	/**线路名称*/
	private String name;
	/**cdn类型(resultType)*/
	private Integer type;
	/**优先级(isDefault)*/
	private int priority;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}

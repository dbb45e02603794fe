/*
 * Address, port and weight of a long-connection server. Since equals is not overridden,
 * WebSocketService's failedAddrs.contains matches only the same object.
 */
package com.app.vo;

/**
 * 长连接(webSocket)服务器地址
 */
public class ServerAddr {
	/**地址*/
	private String addr;
	/**端口*/
	private Integer port;
	/**权重*/
	private long priority;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public long getPriority() {
		return priority;
	}

	public void setPriority(long priority) {
		this.priority = priority;
	}
}

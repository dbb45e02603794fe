package com.app;

import com.app.vo.ServerAddr;

import java.util.ArrayList;
import java.util.List;

public class Common {
	private static List<ServerAddr> webSocketAddrs = new ArrayList<ServerAddr>();
	
	public static ServerAddr getAddrObj(int index){
		int size = webSocketAddrs.size();
		// The index wraps around the list, so with 3 entries index 4 returns entry 1; an empty
		// list gives null.
		return size == 0 ? null : webSocketAddrs.get(index % size);
	}
	
	public static void putAddrObj(ServerAddr sd){
		webSocketAddrs.add(sd);
	}

	/**webSocket请求地址*/
	public static String getWebServerAddr(ServerAddr sd){
		StringBuffer sb  = new StringBuffer();
		sb.append("ws://").append(sd.getAddr()).append(":").append(sd.getPort().toString());
		return sb.toString();
	}
	
}

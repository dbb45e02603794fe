/*
 * Wraps a WebSocket connection. Every outgoing string is LZ-string compressed to UTF-16. Each
 * incoming text frame is decompressed, parsed as a JSON array and dispatched element by element to
 * a WebSocketHandler according to its cmd field. The handler is fixed at construction and also
 * receives open, close and error events. Callers run start(), wait for onConnected, then call
 * login() and send; sending earlier raises NotYetConnectedException.
 */
package com.pritaren.websocketclient.websocket;

import com.pritaren.websocketclient.util.BeanUtil;
import com.pritaren.websocketclient.util.LZString;
import com.pritaren.websocketclient.util.ObjUtil;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.domain.LoginReq;
import com.pritaren.websocketclient.websocket.domain.LoginResp;
import com.pritaren.websocketclient.websocket.domain.LogoutNotice;
import com.pritaren.websocketclient.websocket.exception.WebSocketException;
import com.pritaren.websocketclient.websocket.interfaces.WebSocketHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocketClient
 */
public class CDELWebSocketClient extends WebSocketClient {

     /**登录*/
    public static final String LOGIN = "login";
    /**登出*/
    public static final String LOGOUT = "logout";

    /**登录请求*/
    private LoginReq loginReq;
    /**群聊对象*/
    private GroupMsg groupMsg = new GroupMsg();
    /**处理类*/
    private WebSocketHandler handler;

    public CDELWebSocketClient(WebSocketHandler handler, String ip, int port, boolean secure) throws URISyntaxException {
    	
    	super(getURI(ip,port, secure));
        this.handler = handler;
    }

    public CDELWebSocketClient(URI serverURI, WebSocketHandler handler) {
    	super(serverURI);
        this.handler = handler;
    }

	private static URI getURI(String ip, int port, boolean secure)
			throws URISyntaxException {
		StringBuffer uri = new StringBuffer();
		if (secure) {
			uri.append("wss://");
		} else {
			uri.append("ws://");
		}
		uri.append(ip);
		uri.append(":");
		uri.append(port);
		return new URI(uri.toString());
	}

    /** 方法不公开 */
    @Override
    @Deprecated
    public void connect() {
        super.connect();
    }
    
    /**
     * 登录
     *
     * @param login
     * @throws WebSocketException
     */
    public void login(LoginReq login) throws WebSocketException {
        // Inputs are validated before the request is stored. The request's toString() is what goes
        // over the wire, compressed by send(String).
        if (login == null)
            throw new WebSocketException("LoginReq is null!");
        if (handler == null)
            throw new WebSocketException("WebSocketHandler is null!");
        loginReq = login;
        this.send(loginReq.toString());
    }

    /**
     * 开始
     * @throws WebSocketException
     */
    public void start() throws WebSocketException {
        // The handler is checked first because every callback below dereferences it.
        if (handler == null)
            throw new WebSocketException("WebSocketHandler is null!");
        super.connect();
    }


    @Override
    public void onClose(int code, String reason, boolean remote) {
    	handler.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
    	handler.onError(ex,null);
    }

    @Override
    public void onMessage(String msg) {
        try {
        	// Frames must be LZ-string UTF-16 data. A malformed frame can throw
        	// StringIndexOutOfBoundsException, which is caught below and reported with the frame
        	// text.
        	msg = LZString.decompressFromUTF16(msg);
        	System.out.println(msg);
            JSONArray josnObj = new JSONArray(msg);
            int count = josnObj.length();
            for (int i = 0; i < count; i++) {
            	JSONObject obj =  josnObj.getJSONObject(i);
            	// getString throws if cmd is missing, which ends the whole loop and reports the
            	// error, so later elements in that frame are skipped. An empty or whitespace cmd
            	// only skips its own element.
            	String cmd = obj.getString("cmd");
            	if(ObjUtil.isStrBlank(cmd)){
            		continue;
            	}
            	
            	switch (cmd)
            	{
                    case LOGIN:
                    	LoginResp resp = BeanUtil.transMap2Bean2(obj.toString(), LoginResp.class);
                    	handler.onLogin(resp);
                        break;
                    case LOGOUT:
                    	LogoutNotice notice = BeanUtil.transMap2Bean2(obj.toString(), LogoutNotice.class);
                    	handler.onLogout(notice);
                        break;
                    // Any cmd other than login or logout is mapped to GroupMsg. A shape Gson
                    // cannot map yields null, and that null is still passed to the handler.
                    default:
                        GroupMsg groupMsg = BeanUtil.transMap2Bean2(obj.toString(), GroupMsg.class);
                        handler.onMsg(groupMsg);
                        break;
                }

            }

        } catch (StringIndexOutOfBoundsException  e) {
        	handler.onError(e, msg);
        } catch (Exception e) {
        	handler.onError(e, msg);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        handler.onConnected();
    }

    @Override
    public void send(byte[] data) throws NotYetConnectedException {
        super.send(data);
    }
    
    @Override
    public void send(String msg) throws NotYetConnectedException {
    	// Every string sent is compressed here, including login and sendMsg output; byte frames
    	// above go out unchanged.
    	msg = LZString.compressToUTF16(msg);
        super.send(msg);
    }

    public void sendGroupMsg(JSONObject json) throws NotYetConnectedException {
        if (json != null)
            sendMsg("chat", json);
    }
    
    public void sendMsg(String cmd, JSONObject json) throws NotYetConnectedException {
    	if (json != null) {
			try {
				// The payload is nested as a string: cmd "chat" with {"a":1} sends
				// {"cmd":"chat","content":"{\"a\":1}"}. A JSONException drops the message
				// silently, and a null json sends nothing.
				JSONObject message = new JSONObject();
				message.put("cmd", cmd);
				message.put("content", json.toString());
	            this.send(message.toString());
			} catch (JSONException e) {
			}
     	   
        }
    }
    
    public WebSocketHandler getHandler() {
		return handler;
	}
}

/*
 * Checked exception for a null login request or handler in the client.
 */
package com.pritaren.websocketclient.websocket.exception;

public class WebSocketException extends Exception {

	private static final long serialVersionUID = 6860574748514383273L;

	public WebSocketException(String msg) {
		super(msg);
	}
}

/*
 * A test screen that turns the user's typed server address, name, room and message into
 * "|:|"-delimited command strings, wraps each with WebSocketBroadType.getSendMsgBundle and sends
 * it as a broadcast. Text coming back arrives through a receiver for the
 * "com.app.websocketBroadcast" action and is appended to the content view. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it lives only as long as the activity.
 */
package com.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotra.R;
import com.app.websocket.WebSocketBroadType;

import java.util.Date;

import org.json.JSONObject;

public class WebsocketTestA extends Activity implements OnClickListener
{
	private EditText et_uri,et_name,et_roomId,et_msg;
	private Button btn_connect,btn_login,btn_send;
	private TextView txtcontent;
	
	private String socketUri = "ws://192.168.192.142:8103";
	private MainBroadcast mainB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.websocket_test);
		
		et_uri=(EditText)findViewById(R.id.et_uri);
		et_name=(EditText)findViewById(R.id.et_name);
		et_roomId=(EditText)findViewById(R.id.et_roomId);
		et_msg=(EditText)findViewById(R.id.et_msg);
		
		btn_connect=(Button)findViewById(R.id.btn_connect);
		btn_login=(Button)findViewById(R.id.btn_login);
		btn_send=(Button)findViewById(R.id.btn_send);
		
		txtcontent=(TextView)findViewById(R.id.txtcontent);
		
		//click
		btn_connect.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
		et_uri.setText(socketUri);
		et_name.setText("testuser");
		et_roomId.setText("64");
		mainB = new MainBroadcast();
		// Registration is paired with the unregister in onDestroy; dropping either side leaks the
		// receiver past the activity.
		registerReceiver(mainB, new IntentFilter("com.app.websocketBroadcast"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	@Override
	protected void onDestroy()
	{
		if (mainB != null)
		{
			this.unregisterReceiver(mainB);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		String name = et_name.getText().toString();
		// The typed name doubles as both userId and nickName, and userType is fixed at "0".
		String userId=name,nickName=name,userType="0";
		String roomId = et_roomId.getText().toString();
		System.out.println(et_uri.getText());
		switch (v.getId())
		{
			case R.id.btn_connect:
				// connect_act|:|uri
				sendBroadcast(WebSocketBroadType.getSendMsgBundle("connect_act" + "|:|" + et_uri.getText()));
				break;
			case R.id.btn_send:
				String msg = et_msg.getText().toString();
				
				Date date = new Date();
				// sendtime is the epoch milliseconds written as a decimal string.
				String dateStr=Long.toString(date.getTime());
				// 发送消息内容
				String msgCmdStr = "{\"cmd\":\"sendmsg\",\"csid\":\"" + roomId + "\",\"msg\":" + JSONObject.quote(msg).replace("|", "\\u007c") + ","
						+ "\"username\":\"" + userId + "\",\"nickname\":\"" + nickName + "\","
						+ "\"usertype\":0,\"sendtime\":\"" + dateStr + "\",\"msgtype\":0,"
						+ "\"hashkey\":\"" + userId + "\",\"event\":\"chatroomnotification_" + roomId + "\"}";
				// cmd_type|:|username|:|msgcmd|:|roomid
				String msgcmd = "group_act" + "|:|" + userId + "|:|" + msgCmdStr + "|:|" + roomId;
				sendBroadcast(WebSocketBroadType.getSendMsgBundle(msgcmd));
				break;
			case R.id.btn_login:
				// For name testuser and room 64 this yields
				// login_act|:|testuser|:|64|:|testuser|:|0.
				String logincmd = "login_act" + "|:|" + name + "|:|" + roomId +
								"|:|" + userId+""+"|:|"+userType;
				sendBroadcast(WebSocketBroadType.getSendMsgBundle(logincmd));
				break;
		}
	}

	// Broadcast
	private class MainBroadcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context ctx, Intent inte)
		{
			System.out.println("MainBroadcast。。。。uri：" + inte.getAction());
			if (inte.getAction().equals("com.app.websocketBroadcast"))
			{
				// A broadcast without this bundle is ignored; a bundle lacking messageContent
				// appends the text "null".
				Bundle mBundle = inte.getBundleExtra("websocketBroadcast");
				if (null != mBundle)
				{
					String msg = mBundle.getString("messageContent");
					// Receivers registered without a handler run onReceive on the main thread, so
					// the TextView can be updated directly.
					txtcontent.append(msg + "\n");
				}
			}
		}
	}
}

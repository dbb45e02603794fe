/*
 * Runs the landscape live-class screen. It lays out a document area, a chat panel, a barrage strip
 * and a draggable floating video, and swaps fragments in their containers as the class changes. At
 * start it loads the server line list over HTTP; a successful load calls videoChangeHandler, which
 * posts QueryPlayUrlThread to fetch and decrypt the stream address for the current room mode and
 * build a VideoFragment for it. Socket messages arrive as broadcasts to ReceiveBroadcase, which
 * updates shared Global state (room mode, rest flag, teacher presence, online count) and drives
 * questions, answers, notices and video changes. Receivers are registered in onResume and
 * unregistered in onPause, and video fragment swaps are serialized on VideoFragment.lock.
 */
package com.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotra.R;
import com.app.PritarenApp;
import com.app.domain.QuestionType;
import com.app.fragments.ChatFragment;
import com.app.fragments.DocFragment;
import com.app.fragments.ImageFragment;
import com.app.fragments.NetChangeFragment;
import com.app.fragments.RadioFragment;
import com.app.fragments.ResultFragment;
import com.app.fragments.SubjectFragment;
import com.app.fragments.VideoFragment;
import com.app.fragments.VideoPreviewFragment;
import com.app.mediaPlay.MediaPlayerHandler;
import com.app.service.NetLineInfoParser;
import com.app.service.ServerTimeService;
import com.app.views.BarrageView;
import com.app.vo.ChatMsgEntity;
import com.app.vo.MsgEntity;
import com.app.vo.NetLineInfoVO;
import com.app.vo.QuestionVO;
import com.app.websocket.WebSocketBroadType;
import com.obdera.analysis.util.MD5;
import com.obdera.frame.utils.PhoneUtil;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.enums.UserRole;
import com.pritebex.Global;
import com.pritebex.UrlDefine;
import com.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.utils.DES;
import com.utils.JSONEX;
import com.utils.UtilString;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class MainScene extends FragmentActivity implements MediaPlayerHandler.IMediaPlayerComplete, View.OnTouchListener{
	
	// Room mode values compared with Global.room_mode; class mode shows the floating teacher
	// video, and any other mode is handled as a desktop live stream.
	private static int ROOMMODE_VIDEO = 1;	
	
    private static int ROOMMODE_DESKTOP = 2;
	
    private static int ROOMMODE_CLASS = 3;	
    
    // Network type string that checkNetType treats as Wi-Fi; any other non-null type can trigger
    // the warning dialog.
    private static String NETTYPE_WIFI = "wifi";
	
	private RelativeLayout videoContainer1, imageContainer, videoPlayContainer,
	docContainer, deskVideoContainer, radioContainer, subjectContainer,
	resultContainer, bulleContainer, root;
	
	private RelativeLayout chatContainer;
	
	private ChatFragment chatFragment;
	
	private VideoFragment videoFragment;
	
	private RadioFragment radioFragment;
	
	private SubjectFragment subjectFragment;
	
	private ResultFragment resultFragment;
    
	private ImageFragment imageFragment;
	
	private VideoPreviewFragment videoPlayFragment;
	
	private DocFragment docFragment;
	
	private NetChangeFragment netChangeFragment;
	
	private FragmentTransaction ft;
	
    private ImageView img_chatIcon_open;
    
    // chatIsVisible selects which scale animation clickChatIcon runs and whether videoClick
    // positions the preview; menuShow records whether the chat input bar is open so
    // chatInputBarHandler can toggle it.
    private Boolean chatIsVisible = true,onlyAudio=false,menuShow=false;
    
    private int screenWidth;
    
	// spaceV is the screen height minus 30dp, used to centre the video preview vertically; imgW is
	// the screen width and gapsH the width difference worked out in the scale methods.
	private int spaceV,gapsH,chatWidth,imgW;
	
	// Scale factor for the document container, set once in initView from the width beside the chat
	// column divided by imgW.
	private float scaleWH;
	
	private ScaleAnimation scaleAnim1;
	
	private AnimationDrawable curAudioAnim;
	
	private MediaPlayerHandler audioMediaPlayer;
	
    private ArrayList<QuestionVO> questionAnswers=new ArrayList<QuestionVO>(); //用于单题的答题结果
    
    // answerQuestioned becomes true once this user submits, after which incoming answers refresh
    // the result view instead of being collected; initAnswerView records whether the result
    // fragment exists for the current question.
    private Boolean initAnswerView=false,answerQuestioned;
    
    // teacherQuestionVo is the question fetched from the server and shown; studentQuestionVo is
    // the answer currently shown in the result view.
    private QuestionVO teacherQuestionVo,studentQuestionVo;
    
    private TextView pageNumTxt,teacherPageTxt;
    
    private RelativeLayout teacherStatus;
    
    private Button  goTeacherPageBtn;
    
    private List<NetLineInfoVO> fmsList;
    
    // Last non-null network type seen; because it starts as the text "null", the first non-Wi-Fi
    // check always differs from it and shows the dialog.
    private String oldNetType="null";
    
    private ReceiveBroadcase msgReceive;
    
    private NetworkStateReceiver netReceive;
    
    private IntentFilter filter,otherMsgFilter,playExceptionFilter,hgttpMsgFilter;
    
    private Handler handler;
    
    // Offset between the finger and the floating video's margins, recorded on ACTION_DOWN and
    // reused on each ACTION_MOVE.
    private int _xDelta,_yDelta;
    
    // Resume and pause timestamps in milliseconds, used to add session time to
    // Global.useTotalTime.
    private long startTime,stopTime;
    
    private BarrageView chatBulle;
    
    // Held while QueryPlayUrlThread reads the rest flag and room mode and builds the matching
    // video.
    private Object mode_lock=new Object();
    
    // QueryPlayUrlHandler runs on the main thread and QueryPlayUrlThread is posted to it for each
    // stream query and retry; QueryFailedCount counts consecutive failed queries and is reset to 0
    // on any non-null response.
    private Handler QueryPlayUrlHandler;
    private Runnable QueryPlayUrlThread;
    private Integer QueryFailedCount=0;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main_scene);
		// The class starts out not resting, so the first stream query builds a live video rather
		// than the rest window.
		Global.classRest=0;
		// initView must run first because initEvent and showDoc use the views and the fragment
		// manager state it sets up.
		initView();
		initEvent();
		showDoc();
		// Handles message code 1 by showing a toast advising Wi-Fi; other codes are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						Toast.makeText(getApplicationContext(), "建议在wifi下看课！",Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		/*
		 * 查询播放地址
		 */
		QueryPlayUrlHandler=new Handler();
		// Removing its own callbacks first means several posts made before it runs collapse into
		// one query, since the first run drops the rest. The handler and this runnable must exist
		// before loadFmsConfig below, because a successful server-list response calls
		// videoChangeHandler, which posts this runnable.
		QueryPlayUrlThread=new Runnable() {
			public void run() {
				QueryPlayUrlHandler.removeCallbacks(QueryPlayUrlThread);
				synchronized(mode_lock){
					// While the class rests, a window is built with "rest" as the url and isPlay
					// false; otherwise class mode builds the floating video and shows the page
					// number, and any other mode builds the desktop stream and hides it.
					if(Global.classRest==0){
						if(Global.room_mode==ROOMMODE_CLASS){
							showClassVideo();
							pageNumTxt.setVisibility(View.VISIBLE);
						}else{
							showDeskVideo();
							pageNumTxt.setVisibility(View.GONE);
						}
					}else{
						createClassWindow("rest",false); //当前休息
					}
				}
			}
		};
		/*
		 * 加载服务器列表
		 */
		loadFmsConfig();
		/*
		 * 监测网络类型
		 */
		checkNetType();
		/*
		 * 默认隐藏聊天输入栏
		 */
		hideChatInputBar();
		/*
		 * 通知socket 连接
		 */
		sendBroadcast(WebSocketBroadType.getConnectBundle());
	}
	
	// Hides the input bar and drops the barrage strip back to the bottom edge; showChatInputBar
	// below does the reverse.
	private void hideChatInputBar(){
		chatContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams para =(RelativeLayout.LayoutParams) bulleContainer.getLayoutParams();
		para.bottomMargin=0;
		bulleContainer.setLayoutParams(para);
		menuShow=false;
	}
	public void showChatInputBar(){
		chatContainer.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams para =(RelativeLayout.LayoutParams) bulleContainer.getLayoutParams();
		// Lifts the barrage strip to sit above the input bar; at density 2.0, 47dp gives 47*2+0.5
		// = 94.5, cast to 94 px.
		para.bottomMargin=(int) calculateDpToPx(47); //向上提47dp
		bulleContainer.setLayoutParams(para);
		menuShow=true;
	}
	/*
	 * 检查网络类型
	 */
    private void checkNetType(){
    	 // A null type means no network: only a toast is shown and oldNetType is kept, so the next
    	 // type is compared with the one seen before the outage.
    	 PritarenApp appState = ((PritarenApp) getApplicationContext());
    	 String netType=appState.getCurrentNetType(MainScene.this);
         if(netType==null){
        	 Toast.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接情况！",Toast.LENGTH_LONG).show();
         }else{
        	 // The dialog appears only for a non-Wi-Fi type that differs from the last one, e.g.
        	 // wifi followed by another type prompts once, and the same type reported again does
        	 // not.
        	 if(!NETTYPE_WIFI.equals(netType) && !oldNetType.equals(netType)){
        		 showDialog("当前网络为非wifi，建议在wifi下看课！");
        	 }
        	 oldNetType=netType;
         }
    }
    
    /*
     * 网络提示
     */
    private void showDialog(final String msg){
    	AlertDialog.Builder builder = new AlertDialog.Builder(MainScene.this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("设置网络", new android.content.DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
             dialog.dismiss();
		     Intent intent;
		     // Above API 10 the public wireless-settings action is used; older releases open the
		     // settings component explicitly with a VIEW action.
		     if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
		         intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		     }else{
			     intent = new Intent();
			     ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			     intent.setComponent(component);
			     intent.setAction("android.intent.action.VIEW");
		     }
		     startActivity(intent);
          }
        });

        builder.setNegativeButton("继续看课", new android.content.DialogInterface.OnClickListener() {
        	  @Override
              public void onClick(DialogInterface dialog, int which) { 
                 dialog.dismiss();
              }  
          });  
        builder.create().show();
    }
    
    @Override
	public void onBackPressed() {
		// Back never leaves directly; it always goes through the confirmation dialog.
		showBackDialog();
	}
    
    private void confirmExit(){
		// With an enlarged image open, confirming only closes the image; otherwise the activity
		// backs out, its fragments are removed and it finishes with result -1.
		if (imageFragment == null) {
			super.onBackPressed();
			// Locked on VideoFragment.lock so player teardown does not interleave with
			// createDeskWindow, createClassWindow or removeClassVideo.
			synchronized(VideoFragment.lock){
				ft = getSupportFragmentManager().beginTransaction();
				ft.remove(docFragment);
				ft.remove(chatFragment);
				if (videoFragment != null) {
					videoFragment.destory_player();
					ft.remove(videoFragment);
				}
				ft.commit();
			}
			// -1 is the value of Activity.RESULT_OK and marks a local exit.
			userKickedHandler(-1);
		} else {
			closeImg();
		}
    }
	private void showBackDialog() {

		// Not cancelable, so the dialog closes only through its two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_TRADITIONAL);
		builder.setMessage("确认退出教室？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						confirmExit();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

    /*
     * 添加Broadcast广播接收过滤
     */
    private void initBroadcastListener(){
    	// Called from every onResume: the receiver and filters are created once and reused, while
    	// registration is repeated because onPause unregisters them.
    	if(msgReceive == null){
    		msgReceive = new ReceiveBroadcase();
    	}
    	if (filter == null) {
			filter = new IntentFilter("com.app.websocketReceive");
		}
		// The same receiver gets four actions, namely socket messages, heartbeat timeout, HTTP
		// failure and player failure; onReceive tells them apart by action.
		registerLocalReceiver(msgReceive, filter);
		/*
		 * 加入心跳次数监听
		 */
		if (otherMsgFilter == null) {
			otherMsgFilter= new IntentFilter("socket_connect_outTimes");
		}
		registerLocalReceiver(msgReceive, otherMsgFilter);
		/*
		 * http连接异常
		 */
		if (hgttpMsgFilter == null) {
			hgttpMsgFilter= new IntentFilter("http_net_exception");
		}
		registerLocalReceiver(msgReceive, hgttpMsgFilter);
		/*
		 * 播放异常
		 */
		if (playExceptionFilter == null) {
			playExceptionFilter= new IntentFilter("play_exception");
		}
		registerLocalReceiver(msgReceive, playExceptionFilter);
		
		/*
		 * 添加网络监听
		 */
		if (netReceive == null) {
			netReceive=new NetworkStateReceiver();
		}
        // The connectivity broadcast comes from the system, so it is registered with the plain
        // overload rather than through registerLocalReceiver.
        IntentFilter filter = new IntentFilter();      
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");      
        registerReceiver(netReceive, filter);
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter){
    	// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
    	// not reach it; earlier releases use the two-argument form.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		registerReceiver(receiver, intentFilter);
    	}
    }
	
	private void initEvent() {
		// A tap on the background toggles the chat input bar and collapses the chat list back to
		// the barrage strip; tapping the barrage opens the full chat list.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chatInputBarHandler();
				hideChatPannel();
			}
		});
		chatBulle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChatPanel();
			}
		});
		videoContainer1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	
	public void goTeacherPage(){
		if(docFragment!=null){
			docFragment.docTurnPage();
		}
	}
	
	// Hides the barrage strip and shows the chat container with its list; hideChatPannel restores
	// the barrage and hides the list but leaves the chat container's visibility as it is.
	private void showChatPanel(){
		bulleContainer.setVisibility(View.GONE);
		chatBulle.setVisible(false);
		chatContainer.setVisibility(View.VISIBLE);
		chatFragment.showListView();
	}
	
	public void hideChatPannel(){
		bulleContainer.setVisibility(View.VISIBLE);
		chatBulle.setVisible(true);
		chatFragment.hideListView();
	}
	/*
	 * 聊天切换
	 */
	public void chatInputBarHandler(){
		if(!menuShow){
			showChatInputBar();
		}else{
			hideChatInputBar();
		}
	}
	public void showChatInfo(MsgEntity msg){
		chatBulle.setData(msg);
	}
	/*
	 * 添加Doc动画监听
	 */
	private void addDocAnimalEvent(){
		scaleAnim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	@SuppressWarnings("unused")
	private void removeChatView(){
	}

	// The chat fragment is added on the back stack before the rest of the layout is measured, and
	// the screen size is also stored in Global.
	private void initView() {
		chatFragment = new ChatFragment();
		chatContainer = (RelativeLayout) findViewById(R.id.id_chat_container);
		docContainer = (RelativeLayout) findViewById(R.id.id_doc_container);
		videoContainer1 = (RelativeLayout) findViewById(R.id.id_video_container1);
		deskVideoContainer = (RelativeLayout) findViewById(R.id.id_player_container);
		radioContainer = (RelativeLayout) findViewById(R.id.id_radio_container);
		subjectContainer = (RelativeLayout) findViewById(R.id.id_subject_container);
		resultContainer = (RelativeLayout) findViewById(R.id.id_result_container);
		imageContainer = (RelativeLayout) findViewById(R.id.id_image_container);
		videoPlayContainer = (RelativeLayout) findViewById(R.id.id_videoPlay_container);
		root = (RelativeLayout) findViewById(R.id.ll_root);
		ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.id_chat_container, chatFragment);
		ft.addToBackStack(null);
		ft.commit();
		DisplayMetrics dm = new DisplayMetrics(); 
		MainScene.this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenWidth=dm.widthPixels;
		int  screenHeight=dm.heightPixels;
		Global.screenH=dm.heightPixels;
		Global.screenW=dm.widthPixels;
		
		// E.g. 1080 px tall at density 2.0: 30dp is 60.5 px, so spaceV is (int)1019.5 = 1019.
		spaceV=(int) (screenHeight-calculateDpToPx(30));
		RelativeLayout.LayoutParams docContainerLayout = (RelativeLayout.LayoutParams) docContainer
				.getLayoutParams();
		docContainerLayout.width=screenWidth;
		  
		
		pageNumTxt=(TextView) findViewById(R.id.id_page_num);
		pageNumTxt.getPaint().setFakeBoldText(true);
		
		bulleContainer=(RelativeLayout) findViewById(R.id.id_menu_container);
		chatBulle=(BarrageView) findViewById(R.id.chatInfoTxt);
		
		imgW=Global.screenW;
		// Ratio of the width beside the chat column to the document width; e.g. 1920 px wide with
		// a 320 px chat column gives 1600/1920 ≈ 0.83.
		scaleWH=((screenWidth-chatWidth)*1.00f/imgW);
		
		/*
		 * 课堂模式 视频大图初始位置
		 */
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int)calculateDpToPx(200), (int)calculateDpToPx(150));
		// Places the 200x150dp floating video at the top right: at 1920 px wide and density 2.0,
		// 200dp is (int)400.5 = 400 px, so leftMargin is 1520.
		lp1.leftMargin =screenWidth-(int)calculateDpToPx(200);
		videoContainer1.setLayoutParams(lp1);
		// onTouch in this activity makes the floating video draggable.
		videoContainer1.setOnTouchListener(this);
	}
	
	// Decides the video layout from Global.room_mode and Global.teacher_online; the stream itself
	// is fetched later by QueryPlayUrlThread, posted after 10ms in class mode and 100ms in desktop
	// mode.
	private void videoChangeHandler(){
		if(Global.room_mode==ROOMMODE_CLASS){
			if(Global.teacher_online){
				if(chatFragment != null){
					chatFragment.classModeHandler(true);
				}
				QueryPlayUrlHandler.postDelayed(QueryPlayUrlThread, 10);
			}else{
		        //状态控制
				videoContainer1.setVisibility(View.GONE);
				// Teacher offline in class mode: the floating video is hidden, its fragment
				// removed, and the chat fragment told class mode is off.
				removeClassVideo();
				if(chatFragment != null){
					chatFragment.classModeHandler(false);
				}
			}
		}else{ //桌面直播
			if(Global.teacher_online){
				QueryPlayUrlHandler.postDelayed(QueryPlayUrlThread ,100);
			}else{
				removeClassVideo();
			}
			// Desktop mode never uses the floating container, so it is hidden whether or not the
			// teacher is online, and taps on the desktop player toggle the chat just like taps on
			// the background.
			videoContainer1.setVisibility(View.GONE);
			hideBtnsHandler(); //隐藏页码和widget
			pageNumTxt.setVisibility(View.GONE);
			deskVideoContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					chatInputBarHandler();
					hideChatPannel();
				}
			});
		}
	}
	/*
	 * 隐藏页码和IM组件
	 */
	private void hideBtnsHandler(){
		pageNumTxt.setVisibility(View.GONE);
		//状态控制区域
		if(chatFragment != null){
			chatFragment.deskModeHandler();
		}
	}
	/*
	 * 显示文档信息
	 */
	private void showDoc(){
		// An existing document fragment is removed before a new one is added, so only one sits in
		// the doc container.
		removeDocFragment();
		ft = getSupportFragmentManager().beginTransaction();
		docFragment = new DocFragment();
		ft.add(R.id.id_doc_container, docFragment);
		ft.addToBackStack(null);
		ft.commit();		
	}
	
	private void removeDocFragment(){
		if(docFragment!=null){
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(docFragment);
			ft.commit();
			docFragment=null;
		}
	}

	/**
	 * 用户退出(被踢)
	 * retCode :-1 本地 4：http故障 5：socket故障
	 */
	private void userKickedHandler(int retCode){
		// retCode is handed back as the activity result before finishing; ReceiveBroadcase passes
		// socket logout codes and Global failure codes here.
		setResult(retCode);
		finish();
	}
	
	private void stopSocketService(){
		// Since Android 5, services must be stopped with an explicit intent, hence the package set
		// on this action.
		Intent mIntent = new Intent();  
		mIntent.setAction("com.app.websocketServer");
		mIntent.setPackage(getPackageName());
		stopService(mIntent);
	}
	
	
	protected void onStart() {
		super.onStart();
		System.out.println("总界面的onStart方法");
	}

	@Override
	protected void onPause() {
		// Pauses playback and unregisters both receivers registered in onResume, so socket
		// messages are not handled while the screen is in the background.
		super.onPause();
		if (videoFragment != null) {
			videoFragment.player_pause();
		}
		// onResume always runs before onPause and registers msgReceive, so it is unregistered here
		// without a check.
		unregisterReceiver(msgReceive);
		if(netReceive!=null){
			unregisterReceiver(netReceive);
		}
		// Session seconds are added with integer division, e.g. resumed at 1,000,000 ms and paused
		// at 1,095,900 ms adds 95 seconds.
		stopTime = new Date().getTime();
		// 总使用时长
		Global.useTotalTime += (stopTime - startTime) / 1000;
		SharedPreferences sp = getSharedPreferences(Global.sharePreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("totalTime", String.valueOf(Global.useTotalTime));
		System.out.println("总界面的onPause方法____总时间：" + Global.useTotalTime);
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String netWork = PhoneUtil.getNetWork(this);
		String runTime = df1.format(stopTime);
		// Stored as the network name and the pause time joined by '#', in the form name#yyyy-MM-dd
		// HH:mm.
		String runsp = netWork + "#" + runTime;
		mEditor.putString("runSP", runsp);
		// commit writes synchronously, so the totals are saved before onPause returns.
		mEditor.commit();
		MobclickAgent.onPageEnd( "MainScreen" );
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("总界面的onResume方法");
		if (videoFragment != null) {
			videoFragment.player_resume();
		}
		// Registration on each resume pairs with the unregistration in onPause.
		initBroadcastListener();
		startTime = new Date().getTime();
		MobclickAgent.onPageStart( "MainScreen" );
	}
	
	/**
	 * 更新页码
	 * @param currPage
	 * 当前页码
	 * @param totalPage
	 * 页码总数
	 */
	public void updatePage(int currPage,int totalPage){
		// E.g. page 3 of 12 shows as 3/12页.
		pageNumTxt.setText(currPage+"/"+ totalPage+"页");
	}
	/**
	 * 老师翻页
	 * @param teacherPage
	 * @param totalPage
	 */
	public void updateTeacherStatus(int teacherPage,int totalPage){
	}
	
	/*
	 * 显示提示语
	 */
	public void showCommonTip(Boolean hide){
		if(chatFragment!=null){
			chatFragment.showCommonTip(hide);
		}
	}
	
	public void docChange(){
		
	}
	public void stopVideo(){
	    // Clearing the url fields lets the next stream query rebuild the player even when the
	    // address has not changed.
	    oldVideoUrl="";
		removeClassVideo();
		closeVideoPreview();
		deskVideoContainer.setVisibility(View.GONE);
		videoContainer1.setVisibility(View.GONE);
	}
	/*
	 * 监听老师在线
	 */
	private void teacherOnline(){
		// Queues a stream query after 100ms, then tells the document and chat fragments the
		// teacher is present.
		QueryPlayUrlHandler.postDelayed(QueryPlayUrlThread, 100);
		if(docFragment!=null){
			docFragment.teacherOnline();
		}
		if(chatFragment!=null){
			chatFragment.showCommonTip(false);
		}
	}
	
	// w, h and notPinch are not read; docFragment must be non-null when this is called.
	public void docScaleChange(int w,int h,Boolean notPinch){
		//刷新文档的位置
		docFragment.resetImgPos();
	}
	/**
	 * Dp转换像素
	 * @param padding_in_dp dp值
	 * @return 像素值
	 */
	private float calculateDpToPx(int padding_in_dp){
		 // Adding 0.5 makes the later int cast round to nearest, e.g. 47dp at density 1.5 gives
		 // 71.0, cast to 71.
		 final float scale = getResources().getDisplayMetrics().density;
		 return padding_in_dp * scale + 0.5f;
	}
	@Override
	protected void onDestroy() {
		// Stops the socket service first so no more socket messages are produced for this screen.
		stopSocketService();
		/*
		 * 终止视频加载线程
		 */
		QueryFailedCount=20;
		QueryPlayUrlHandler.removeCallbacks(QueryPlayUrlThread);
		System.out.println("总界面的onDestroy方法");
		if (videoFragment != null) {
			videoFragment.destory_player();
		}
		// References are cleared so this instance no longer holds the views and fragments, and the
		// layout is swapped for an empty one before super.onDestroy.
		root=null;
		chatFragment=null;
	    docFragment=null;
		videoFragment= null;
		radioFragment=null;
		subjectFragment =null;
		resultFragment =null;
	    imageFragment = null;
		videoPlayFragment=null;
		netChangeFragment=null;
		ft =null;
		chatContainer =null;
	    docContainer =null;
		videoContainer1 = null;
		deskVideoContainer = null;
		radioContainer = null;
		subjectContainer = null;
		resultContainer = null;
		imageContainer = null;
		videoPlayContainer = null;
		msgReceive = null;
		scaleAnim1 = null;
		curAudioAnim = null;
		audioMediaPlayer = null;
		pageNumTxt = null;
		teacherStatus = null;
		goTeacherPageBtn = null;
		teacherPageTxt = null;
		teacherQuestionVo = null;
		questionAnswers = null;
		studentQuestionVo = null;
		img_chatIcon_open = null;
		fmsList = null;
	    msgReceive = null;
		netReceive = null;
		filter=null;
		otherMsgFilter=null;
		hgttpMsgFilter=null;
		handler = null;
		playExceptionFilter=null;
	    chatBulle = null;
		bulleContainer =null;
		setContentView(R.layout.view_null);
		super.onDestroy();
	}
	
	
	public void backBtnClick(View view){
		onBackPressed();
	}
	/*
	 * 播放录音
	 */
	public void audioClick(View view){
		// Plays only when getCurRecordType returns -1, which the inline comment reads as no
		// recording playing; a video preview is closed and any earlier audio player released
		// first, so only one plays at a time.
		if(chatFragment.getCurRecordType()==-1){ //当前视频录音没有播放
			closeVideoPreview();
			chatFragment.audioClick(view);
			String path=chatFragment.getMediaPath(view);
			releaseAudioPlay();
			audioMediaPlayer=new MediaPlayerHandler(this);
		    // The button's left compound drawable is cast to an AnimationDrawable; it animates
		    // until stopPlayer or stopAudioAnim stops it.
		    curAudioAnim = (AnimationDrawable) ((Button)view).getCompoundDrawables()[0];
			if (curAudioAnim != null) {
				curAudioAnim.start();
			}
			//开始播放
			audioMediaPlayer.mediaPlay(path,MediaPlayerHandler.TYPE_AUDIO);
		}
	}
	/*
	 * 视频上传重试
	 */
	public void uploadFailClick_video(View view){ 
		// The retry view hides itself and its tag carries the message to re-upload; the tag is
		// cast to MsgEntity here and to ChatMsgEntity in the audio variant below.
		if(chatFragment!=null){
			view.setVisibility(View.GONE);
			MsgEntity msg=(MsgEntity)view.getTag();
			chatFragment.reUploadVideoAudio(msg);
		}
	}
	/*
	 * 音频上传重试
	 */
	public void uploadFailClick_audio(View view){ 
		if(chatFragment!=null){
			view.setVisibility(View.GONE);
			ChatMsgEntity msg=(ChatMsgEntity)view.getTag();
			chatFragment.reUploadVideoAudio(msg);
		}
	}
	
	private void releaseAudioPlay(){
		if(audioMediaPlayer!=null){
			//先释放录音
			audioMediaPlayer.releasePlayMedia();
			audioMediaPlayer=null;
		}
	}
	/*
	 * 点击播放视频
	 */
	public void videoClick(View view){
		// The audio animation is stopped, then the first tap creates the preview fragment with the
		// path as its argument; later taps reuse that fragment and just switch media.
		if(chatFragment.getCurRecordType()==-1){
			chatFragment.videoClick(view);
			String path=chatFragment.getMediaPath(view);
			System.out.println("视频背景点击事件");
			stopAudioAnim();
			if(videoPlayFragment == null){
				ft = getSupportFragmentManager().beginTransaction();
				// 参数
				Bundle bundle = new Bundle();
				bundle.putString("videoPath", path);
				videoPlayFragment = new VideoPreviewFragment();
				videoPlayFragment.setArguments(bundle);
				videoPlayContainer.setVisibility(View.VISIBLE);
				if(chatIsVisible){ //聊天可见
					// Centres the preview in the area left of the chat column: e.g. 1920 px wide,
					// chat 0, video 640x480 and spaceV 1019 give leftGaps 640, rightGaps 640 and
					// bottomGasp (1019-480)/2 = 269, then top 329 and bottom 239 after the +60/-30
					// shift.
					int leftGaps=(screenWidth-chatWidth-Global.videoWidth)/2;
					int bottomGasp=(spaceV-Global.videoHeight)/2;
					
					int rightGaps;
					// If the video is wider than the free space, it is pinned to the left edge and
					// the right margin takes all the remaining width.
					if(leftGaps<=0){
						leftGaps=0;
						rightGaps=screenWidth-Global.videoWidth;
					}else{
						rightGaps=leftGaps+chatWidth;
					}
					ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(videoPlayContainer.getLayoutParams());
					int topGasp=bottomGasp+60;
					bottomGasp=bottomGasp-30;
					
					margin.setMargins(leftGaps, topGasp, rightGaps, bottomGasp);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
					layoutParams.height=Global.videoHeight;
					layoutParams.width=Global.videoWidth;
					videoPlayContainer.setLayoutParams(layoutParams);
				}
				ft.add(R.id.id_videoPlay_container, videoPlayFragment);
				ft.commit();
			}else{
				videoPlayFragment.playMedia(path);
			}
		}
	}
	
	public void closeVideoPreview(){
		if(videoPlayFragment!=null){
			videoPlayFragment.releasePlayMedia();
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(videoPlayFragment);
			ft.commit();
			videoPlayFragment=null;
		}
	}
	/*
	 * 点击图片放大
	 */
	public void imgClick1(View view){
		// Each tap creates a new ImageFragment in the image container; while imageFragment is set,
		// confirming back closes it instead of leaving.
		String path=chatFragment.getMediaPath(view);
		ft = getSupportFragmentManager().beginTransaction();
		// 参数
		Bundle bundle = new Bundle();
		bundle.putString("imagePath", path);
		imageFragment = new ImageFragment();
		imageFragment.setArguments(bundle);
		imageContainer.setVisibility(View.VISIBLE);
		ft.add(R.id.id_image_container, imageFragment);
		ft.commit();
	}
	
	public void closeImg(){
		if(imageFragment!=null){
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(imageFragment);
			ft.commit();
			imageFragment=null;
		}
	}
	/*
	 * 是否隐藏左边栏
	 */
	public void clickChatIcon(View view) {
		// Toggles the document container size: when the chat is hidden it scales from full size to
		// scaleWH over 800ms; otherwise scaleDocContainer scales back to full size over 300ms.
		img_chatIcon_open = (ImageView) view;
		if (!chatIsVisible) {
			img_chatIcon_open
					.setImageResource(R.drawable.showchatlogo);
			chatIsVisible = true;
			// The pivot is the left edge (x 0.0) at the vertical centre (y 0.5), so the document
			// shrinks toward the left; setFillAfter keeps the final scale after the animation
			// ends.
			scaleAnim1 = new ScaleAnimation(1.0f, 
					scaleWH,
					1.0f, 
					scaleWH,
					Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim1.setDuration(800);
			addDocAnimalEvent();
			gapsH=screenWidth-imgW;
			if(docFragment!=null){
				updateDocPos(true);
			}
			scaleAnim1.setFillAfter(true);
			docContainer.setAnimation(scaleAnim1);
			scaleAnim1.start();
		} else {	
			scaleDocContainer();
		}
	}
	
	private void scaleDocContainer(){
		// Marks the chat hidden and animates back to full size; showDeskVideo also calls this so
		// the desktop stream gets the full width.
		chatIsVisible = false;
		scaleAnim1 = new ScaleAnimation(scaleWH, 
				1.0f,
				scaleWH, 
				1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim1.setDuration(300);
		gapsH=screenWidth-imgW;
		if(docFragment!=null){
			updateDocPos(false);
		}
		scaleAnim1.setFillAfter(true);
		docContainer.setAnimation(scaleAnim1);
		scaleAnim1.start();
	}
	
	/**
	 * 添加网络切换画面
	 */
	public void addNetChangeFragment(){
		// Only one network-change fragment exists at a time; repeated calls while it is shown do
		// nothing.
		if(netChangeFragment==null){
			netChangeFragment=new NetChangeFragment();
			ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.id_netChange_container, netChangeFragment);
			ft.commit();
		}
	}
	
	public void closeNetChangeFragment(){
		if(netChangeFragment!=null){
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(netChangeFragment);
			netChangeFragment=null;
			ft.commit();
		}
	}
	
	public void netLineChange(){
		videoChangeHandler();
	}
	
	// currentVideoUrl is the address of the player now built, compared by createDeskWindow and
	// createClassWindow so the same stream is not rebuilt; empty means none.
	private String currentVideoUrl="",oldVideoUrl="";
	/*
	 * 通过http request获取url
	 */
	@SuppressWarnings("deprecation")
	private String getUrlFromServerByHttp(Integer mode) throws Exception{
		// The query names the rtmp protocol, the room mode, the CDN type of the selected line and
		// fixed userType and byteRate values; the session cookie from Global is sent with it.
		String surl=Global.urlplaykey+"?type=rtmp&mode="+mode.toString()+"&cdnType="+Global.videoPlayUrl.getType().toString()+"&userType=20&byteRate=hd";
		URL url = new URL(surl);
		HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
	    //添加cookie
	    httpConn.setRequestProperty("Cookie", Global.JSESSIONID);
		httpConn.setAllowUserInteraction(false);
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setRequestMethod("GET");
		httpConn.connect();
		// Only status 200 yields the body; any other status returns null, which callers count as a
		// failed attempt.
		if(httpConn.getResponseCode()==200){
		 	//返回字符串
	 		return UtilString.InputStreamTOString(httpConn.getInputStream());
		}else{
			return null;
		}
	}
	/*
	 * 主线程不能访问网络: 在另一个线程请求播放地址, 等它的结果
	 */
	private String getUrlOffMainThread(final Integer mode) throws Exception{
		// Android forbids network I/O on the main thread, so the request runs on a new thread
		// while task.get blocks the caller until it finishes; an exception thrown there comes back
		// wrapped in ExecutionException and lands in the callers' catch blocks.
		FutureTask<String> task=new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				return getUrlFromServerByHttp(mode);
			}
		});
		new Thread(task).start();
		return task.get();
	}
	/*
	 * 显示桌面直播流
	 */
	private void showDeskVideo(){
		// The desktop stream uses the full width, so an open chat column is collapsed first.
		if(chatIsVisible){
			scaleDocContainer();
		}
        try {
        	String response=getUrlOffMainThread(ROOMMODE_DESKTOP);
        	if(response!=null){
        		 QueryFailedCount=0;
        		// The body is cut just after the '}' of the first "}=" marker, e.g.
        		// {"desc":"..."}=tail becomes {"desc":"..."}; without the marker nothing is built
        		// and no retry is posted.
        		int pos=response.indexOf("}=");
				if(pos!=-1){
					response=response.substring(0,pos+1);
					String result=DES.decryptDES(new JSONObject(response).getString("desc"),"DES_KEY_PLACEHOLDER");
					result="rtmp://"+Global.videoPlayUrl.getIp()+"/videochat/"+result;
			    	createDeskWindow(result,true);
				}
        	}else{
        		// A null response retries every second; the 15th consecutive failure broadcasts
        		// http_net_exception, which ReceiveBroadcase turns into an exit with
        		// Global.REQUEST_FAIL.
        		QueryFailedCount++;
        		if(QueryFailedCount<15){
        			QueryPlayUrlHandler.postDelayed(QueryPlayUrlThread, 1000);
        		}else{
        			Intent intent = new Intent("http_net_exception");
    				sendBroadcast(intent);
        		}
        	}
		} catch (Exception e) {
			// Exceptions are counted and retried the same way as null responses.
			e.printStackTrace();
			QueryFailedCount++;
    		if(QueryFailedCount<15){
    			QueryPlayUrlHandler.postDelayed(QueryPlayUrlThread, 1000);
    		}else{
    			Intent intent = new Intent("http_net_exception");
				sendBroadcast(intent);
    		}
		}
	}

	// Under VideoFragment.lock, a new desktop player is built only if playurl differs from
	// currentVideoUrl; the old one is torn down first and the new fragment gets the class flag
	// false and the inverse of isPlay.
	private void createDeskWindow(String playurl,boolean isPlay){
		synchronized(VideoFragment.lock){
			if(!playurl.equals(currentVideoUrl)){
				removeClassVideo();
				deskVideoContainer.setVisibility(View.VISIBLE);
				videoFragment=new VideoFragment(playurl,false,!isPlay);
				currentVideoUrl=playurl;
				ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.id_player_container, videoFragment);
				ft.commit();
			}
		}
	}
	
	/*
	 * 显示课堂模式
	 */
	private void showClassVideo(){
		try {
			// Same fetch, parse and retry steps as showDeskVideo but with the class mode value,
			// and the decrypted path is trimmed before use.
			String response=getUrlOffMainThread(ROOMMODE_CLASS);
	        if(response!=null){
	        	QueryFailedCount=0;
	        	int pos=response.indexOf("}=");
				if(pos!=-1){
					response=response.substring(0,pos+1);
					String result=DES.decryptDES(new JSONObject(response).getString("desc"),"DES_KEY_PLACEHOLDER");
					result=result.trim();
					result="rtmp://"+Global.videoPlayUrl.getIp()+"/videochat/"+result;
					createClassWindow(result,true);
				}
	        }else{
	        	QueryFailedCount++;
        		if(QueryFailedCount<15){
        			QueryPlayUrlHandler.postDelayed(QueryPlayUrlThread, 1000);
        		}else{
        			Intent intent = new Intent("http_net_exception");
    				sendBroadcast(intent);
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
			QueryFailedCount++;
    		if(QueryFailedCount<15){
    			QueryPlayUrlHandler.postDelayed(QueryPlayUrlThread, 1000);
    		}else{
    			Intent intent = new Intent("http_net_exception");
				sendBroadcast(intent);
    		}
		}
	}
	
	// Builds the floating class player with the class flag true; unlike the desktop version it
	// always tells the chat fragment class mode is on, even when the url is unchanged, e.g. on
	// repeated "rest" calls.
	private void createClassWindow(String playurl,boolean isPlay){
		synchronized(VideoFragment.lock){
			if(!playurl.equals(currentVideoUrl)){
				videoContainer1.setVisibility(View.VISIBLE);
				removeClassVideo();
				deskVideoContainer.setVisibility(View.GONE);
				
				videoFragment=new VideoFragment(playurl,true,!isPlay);
				currentVideoUrl=playurl;
				ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.id_video_container1, videoFragment);
				ft.commit();
				
			}
		}
		/*
		 * 状态控制区域
		 */
		if(chatFragment!=null){
			chatFragment.classModeHandler(true);
		}
	}
	
	// Destroys the player and removes its fragment under the shared lock, then empties
	// currentVideoUrl so the same address can be built again.
	private void removeClassVideo(){
		synchronized(VideoFragment.lock){
			if(videoFragment!=null){
				videoFragment.destory_player();
				ft = getSupportFragmentManager().beginTransaction();
				ft.remove(videoFragment);
				ft.commit();
				currentVideoUrl="";
			}
		}
	}
	
	private void updateDocPos(Boolean showChat){
		if(showChat){
			if(gapsH==0){
			}
		}
	}
	/**
	 * 暂停音频动画
	 */
	private void stopAudioAnim(){
		// selectDrawable(0) returns the button to its first frame after stopping.
		if(curAudioAnim!=null){
			curAudioAnim.stop();
			curAudioAnim.selectDrawable(0);
		}
	}
	/* 
	 * 音频播放结束时回调
	 */
	@Override
	public void stopPlayer() {
		// Called by MediaPlayerHandler when audio playback ends.
		stopAudioAnim();
	}
	/**
	 * 老师离线
	 */
	public void teacherOffline(){
		// Tears down every video view, then hides the page number and puts the chat fragment into
		// desktop mode.
		stopVideo();
		hideBtnsHandler();
	}
	/*
	 * 获取FMS服务器列表文件
	 * @return 服务器列表
	 */
	public List<NetLineInfoVO> getFMSList(){
		return fmsList;
	}
	/*
	 * 展示提问
	 */
	private void showQuestion(QuestionVO vo){
		// Any type other than subjective goes to RadioFragment and subjective to SubjectFragment;
		// an existing fragment of that kind is removed in the same transaction, and the question
		// is passed under "studentVo".
		ft = getSupportFragmentManager().beginTransaction();
		// 参数
		Bundle bundle = new Bundle();
		bundle.putSerializable("studentVo", vo);
		if(vo.questionType != QuestionType.QUESTION_TYPE_SUBJECT.intValue()){ //选择题
			if(radioFragment!=null){
				ft.remove(radioFragment);
			}
			radioFragment = new RadioFragment();
			radioFragment.setArguments(bundle);
			radioContainer.setVisibility(View.VISIBLE);
			ft.add(R.id.id_radio_container, radioFragment);
			ft.commit();
		}else{
			if(subjectFragment!=null){
				ft.remove(subjectFragment);
			}
			subjectFragment = new SubjectFragment();
			subjectFragment.setArguments(bundle);
			subjectContainer.setVisibility(View.VISIBLE);
			ft.add(R.id.id_subject_container, subjectFragment);
			ft.commit();
		}
	}
	/*
	 * 关闭试题
	 */
	public void closeQuestion(){
		// Removes every question-related fragment; each close method does nothing when its
		// fragment is absent.
		closeRadioFrament();
		closeSubjectFrament();
		closeResultFrament();
	}
	/**
	 *关闭单选提问 
	 */
	public void closeRadioFrament(){
		if(radioFragment!=null){
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(radioFragment);
			ft.commit();
			radioFragment = null;
		}
	}
	
	/**
	 * 关闭主观题
	 */
	public void closeSubjectFrament(){
		if(subjectFragment!=null){
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(subjectFragment);
			ft.commit();
			subjectFragment=null;
		}
	}
	/*
	 * 关闭试题统计框
	 */
	public void closeResultFrament(){
		if(resultFragment!=null){
			ft = getSupportFragmentManager().beginTransaction();
			ft.remove(resultFragment);
			ft.commit();
			resultFragment = null;
		}
	}
	/*
	 * 结果统计分析
	 */
	public void showResult(QuestionVO vo){
		// Passes the answers collected before this user submitted, plus the teacher's question, to
		// a fresh ResultFragment that replaces any existing one.
		studentQuestionVo=vo;
		ft = getSupportFragmentManager().beginTransaction();
		// 参数
		Bundle bundle = new Bundle();
		bundle.putSerializable("questionVoList", questionAnswers);
		bundle.putSerializable("teacherQuestionVo", teacherQuestionVo);
		if(resultFragment!=null){
			ft.remove(resultFragment);
		}
		resultFragment = new ResultFragment();
		resultFragment.setArguments(bundle);
		ft.add(R.id.id_result_container, resultFragment);
		ft.commit();
	}
	//Result 初始化完成
	public void loadResultComplete(){
		// Entry point for the result fragment to trigger a refresh of the shown answer.
		updateQuesetionAnswer();
	}
	
	private void updateQuesetionAnswer(){
		// Nothing is shown for subjective questions or before this user has submitted;
		// teacherQuestionVo must already be set.
		if(teacherQuestionVo.questionType==QuestionType.QUESTION_TYPE_SUBJECT.intValue() || !answerQuestioned){
			return;
		}
		if(resultFragment!=null){
			resultContainer.setVisibility(View.VISIBLE);
		}
		// The first call creates the result fragment; after that the latest answer is passed with
		// setData.
		if(!initAnswerView){
			showResult(studentQuestionVo);
			initAnswerView=true;
		}else{
			resultFragment.setData(studentQuestionVo);
		}
	}
	
	/*
	 * 提交答案到socket服务器
	 */
	public void submitAnswerToAll(QuestionVO vo){
		// Setting answerQuestioned first switches processAnswer from collecting answers to
		// refreshing the result view.
		answerQuestioned=true;
		String answerStr="";
		if(vo.questionType==QuestionType.QUESTION_TYPE_SUBJECT.intValue()){
			answerStr=vo.answer[0];
		}else{
			// Objective answers are joined with commas, and any entry not starting with a digit is
			// replaced by 0, e.g. [1, x, 3] becomes "1,0,3" once the trailing comma is cut.
			for(int i=0;i<vo.answer.length;i++){
				String answer = vo.answer[i];
				if (!Character.isDigit(answer.charAt(0))) {
					vo.answer[i] = "0";
				}
				answerStr+=vo.answer[i]+",";
			}
			answerStr=answerStr.substring(0, answerStr.length()-1);
		}
		try {
			JSONObject json = new JSONObject();
			json.put("type", vo.questionType);
			json.put("answer",answerStr);
			// Sent to the socket service as {"type":...,"answer":...}; a JSONException drops the
			// submission without notice.
			sendBroadcast(WebSocketBroadType.getSendAnswerBundle(json.toString()));
		} catch (JSONException e) {
			
		}
	}
	
	/*
	 * 获取问题
	 */
    private void getQuestion(final String questionId,long updateTime){
    	// The current time, the question id and the update time form the query; the response
    	// arrives on the async HTTP client callback.
    	String url="http://www.edu-live.example/live/question/questionSearch.shtm?t="+String.valueOf(new Date().getTime())+"&_id="+questionId+"&updateTime="+updateTime;
    	Log.i("MainScene", "获取提问接口："+url);
    	HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getInt("state")==1){
						JSONArray questionList=response.getJSONArray("questions");
						QuestionVO questionVo = null;
						JSONObject jsonObj=null;
						int iSize=questionList.length();
						// Each entry is parsed into a QuestionVO, but only the last one in the
						// array is kept after the loop and shown.
						for(int i=0;i<iSize;i++){
							jsonObj= questionList.getJSONObject(i);
							questionVo=new QuestionVO();
							questionVo.questionId=jsonObj.getString("_id");
							 //答案
							JSONArray answers=jsonObj.getJSONArray("answer");
							questionVo.answer = new String[answers.length()];
							for (int j=0;j<answers.length();j++) {
								questionVo.answer[j] = answers.getString(j);
							}
							// The server keys "lable" and "teacherId" fill label and teacherName
							// as they stand.
							questionVo.label=jsonObj.getString("lable");
							questionVo.courseCode=jsonObj.getString("courseCode");
							JSONArray options=jsonObj.getJSONArray("opt");
							questionVo.option = new String[options.length()];
							for (int j=0;j<options.length();j++) {
								questionVo.option[j] = options.getString(j);
							}
							questionVo.questionContent =jsonObj.getString("problem");
							questionVo.teacherName =jsonObj.getString("teacherId");
							questionVo.questionType=jsonObj.getInt("type");
						}
						// Stored as teacherQuestionVo before it is shown, because
						// updateQuesetionAnswer reads its type; any parse error leaves the
						// question unshown.
						if(questionVo!=null){
							teacherQuestionVo=questionVo;
							showQuestion(questionVo);
						}
					}
				} catch (JSONException e) {
				}catch (Exception e) {
				}
			}
			
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
            
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw screen coordinates are used so the offset stays valid while the view itself moves.
		final int X = (int) event.getRawX();
	    final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	                // On press the finger's offset from the margins is kept; e.g. pressing at x
	                // 1600 with leftMargin 1520 stores _xDelta 80, so moving to x 1000 sets
	                // leftMargin 920.
	                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
	                _xDelta = X - lParams.leftMargin;
	                _yDelta = Y - lParams.topMargin;
	                break;
	            case MotionEvent.ACTION_UP:
	             break;
	            case MotionEvent.ACTION_POINTER_DOWN:
	             break;
	            case MotionEvent.ACTION_POINTER_UP:
	             break;
	            case MotionEvent.ACTION_MOVE:
	                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
	                layoutParams.leftMargin = X - _xDelta;
	                // Each margin is clamped between -100dp and the screen size minus 100dp, so
	                // part of the 200x150dp view always stays on screen.
	                if(X - _xDelta>=screenWidth-(int)calculateDpToPx(100)){
	                	layoutParams.leftMargin =screenWidth-(int)calculateDpToPx(100);
	                }
	                if(X - _xDelta<=-(int)calculateDpToPx(100)){
	                	layoutParams.leftMargin =-(int)calculateDpToPx(100);
	                }
	                layoutParams.topMargin = Y - _yDelta;
	                if(Y - _yDelta<=-(int)calculateDpToPx(100)){
	                	layoutParams.topMargin= -(int)calculateDpToPx(100);
	                }
	               if(Y - _yDelta >=Global.screenH-(int)calculateDpToPx(100)){
	            	   layoutParams.topMargin=Global.screenH-(int)calculateDpToPx(100);
	                }
	                layoutParams.alignWithParent = false;
	                v.setLayoutParams(layoutParams);
	            v.invalidate();
	            break;
	        }
	        
	        // Returning true consumes every touch on the floating video, so taps on it do not
	        // reach the view's own click handling.
	        return true;
	 }
	
    // The request is signed with the MD5 of the server time in seconds followed by the hash
    // literal, and the same time is sent as nowtime.
    private void loadFmsConfig(){
    	/*
	     * 加载FMS服务器配置
	     */
        Long serverTime=ServerTimeService.getServerTimeSecond();
		String HASHKEY="HASH_KEY_PLACEHOLDER";
		String md5Key=MD5.getMD5(serverTime+HASHKEY);
		String url=UrlDefine.playUrls+"?key="+md5Key+"&nowtime="+serverTime.toString();
		HttpUtil.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,String response) {
				Log.i("fmsConfigLoaded-->>>", response);
				// Uses the same "}=" trim as the stream queries; a missing marker broadcasts
				// http_net_exception, which ends the session through ReceiveBroadcase.
				int pos=response.indexOf("}=");
				if(pos==-1){
					Intent intent = new Intent("http_net_exception");
					sendBroadcast(intent);
				}
				int end=pos+1;
				try {
					String content=response.substring(0, end);
					JSONObject josnObj=new JSONObject(content);
					if(josnObj!=null){
						// Only ret 1 is accepted: the parsed line list is stored here and in the
						// application object, then videoChangeHandler starts the first stream
						// query.
						if(josnObj.getInt("ret")==1){
							fmsList=NetLineInfoParser.getFMSListFromJson(josnObj);
							PritarenApp appState = ((PritarenApp) getApplicationContext());
							appState.setNetlineList(MainScene.this.fmsList);
							/*
							 * 获取视频流
							 */
						   videoChangeHandler();
						}
					}
				} catch (Exception e) {
					sendBroadcast(new Intent("http_net_exception"));
				}
			}
			
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            	// A failed request is only logged; no retry is made and no failure broadcast is
            	// sent.
            	Log.i("fmsConfig load fail-->>", "onFailure");
            }
            
			@Override
			public void onFinish() {
				super.onFinish();
				Log.i("fmsConfig onFinish-->>", "onFinish");
			}
		});
    }
    /*
     * 公告弹框
     */
	private void showNotice(String content) {
	    final LayoutInflater inflator = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    final View view = inflator.inflate(R.layout.notice_dialog, null);
	    // Shows the notice text in a 300dp-wide popup centred on screen that does not take focus;
	    // its close button dismisses it.
	    final PopupWindow window=new PopupWindow(view, (int)calculateDpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
	    final TextView contentText=(TextView) view.findViewById(R.id.id_contentTxt);
	    Button closeBtn = (Button) view.findViewById(R.id.exitBtn1);
	    closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();	
			}
		});
	    contentText.setText(content);
	    window.setAnimationStyle(android.R.style.Animation);
	    window.setOutsideTouchable(true);
	    window.update();
	    window.setFocusable(false);
	    window.showAtLocation(view,Gravity.CENTER,0,0);
	}
	/*
	 * 问题处理
	 */
	private void processQuestin(long updateTime,String questionId){
		// A non-empty id fetches and shows the new question; an empty or null id closes all
		// question views. Either way the collected answers and submit state are reset for the next
		// question.
		if(!"".equals(questionId) && questionId!=null){
			getQuestion(questionId,updateTime);
			questionAnswers.clear();
			answerQuestioned=false;
			initAnswerView=false;
		}else{
			closeQuestion();
			questionAnswers.clear();
			answerQuestioned=false;
			initAnswerView=false;
		}
	}
	
	private void processAnswer(GroupMsg msg,JSONObject objJson){
		try {
			// Builds an answer from another user's socket message; objective answers are split on
			// commas, e.g. "1,0,3" becomes three entries, while subjective text stays whole.
			QuestionVO questionVo =new QuestionVO();
			questionVo.studentName=msg.getUsername();
			questionVo.questionType =objJson.getInt("type");
			String answers=objJson.getString("answer");
			if(questionVo.questionType != QuestionType.QUESTION_TYPE_SUBJECT.intValue()){ //非主观题答案
				questionVo.answer=answers.split(",");
			}else{
				questionVo.answer=new String[]{answers};
			}
			// Before this user submits, answers are collected for the result list; afterwards each
			// one becomes the shown answer and refreshes the result view.
			if(!answerQuestioned){
				this.questionAnswers.add(questionVo);
			}else{
				studentQuestionVo=questionVo; //动态改变
				updateQuesetionAnswer();
			}
		} catch (JSONException e) {
			
		}
	}
	
	private void processModeChange(Integer mode){
		// Acts only when the mode differs from Global.room_mode: the new mode is stored, open
		// questions are closed and the video layout is redone.
		if(mode!=null){
			if(mode!=Global.room_mode){
				Global.room_mode=mode;
				closeQuestion();
				videoChangeHandler();
			}
		}
	}
	
	private void processClassState(Integer state,Integer mode){
		// Applies a possible mode change, stores the rest flag (null counts as 0), then redoes the
		// video layout; a query already queued by the mode change is merged with this one by
		// QueryPlayUrlThread.
		processModeChange(mode);
		processRest(state);
		videoChangeHandler();
	}
	
	private void processRest(Integer state){
		Global.classRest=state==null?0:state;
	}
	
	private void teacherStateChange(GroupMsg msg,JSONObject jsonState,Integer teacherState){
		// State 1 marks the teacher online, records the user name and the md5 flag later matched
		// by a "leave" message, and queues a stream query; any other value marks the teacher
		// offline and warns the document fragment.
		if(teacherState!=null){
			if(teacherState==1){ 
				Global.teacherId=msg.getUsername();
				Global.teacher_online=true;
				teacherOnline();
				try {
					Global.teacherFlag=jsonState.getString("md5");
				} catch (Exception e) {
				}
			}else{ 
				Global.teacher_online=false;
				if(docFragment!=null){
					docFragment.teacherPreOffline();
				}
			}
		}
	}
	
	private void SendLectureChangeMsg(GroupMsg msg,String content){
		// Re-broadcasts the doc part of a room state as a socket-style "flip" message on
		// com.app.websocketReceive for receivers of socket messages; ReceiveBroadcase has no
		// "flip" branch and ignores it.
		GroupMsg lectureGroup=new GroupMsg();
		lectureGroup.setRole(msg.getRole());
		lectureGroup.setCmd("flip");
		lectureGroup.setContent(content);
		Bundle lectureBundle = new Bundle();
		lectureBundle.putString("webscoketType","websokcetReceiver");
		lectureBundle.putSerializable("websocketContent",lectureGroup);
		Intent lectureIntent = new Intent("com.app.websocketReceive");
		lectureIntent.putExtra("websocketMsg",lectureBundle);
		sendBroadcast(lectureIntent);
	}
	/*
	 * 发送禁言变化消息
	 */
	private void SendGAGMsg(GroupMsg msg,int gag){
		GroupMsg gagGroup=new GroupMsg();
		gagGroup.setRole(msg.getRole());
		gagGroup.setCmd("gag");
		// E.g. gag 1 gives the content {"tag":1}, sent as a "gag" message the same way as the flip
		// message above.
		String gagContent="{\"tag\":"+gag+"}";
		gagGroup.setContent(gagContent);
		Bundle gagBundle = new Bundle();
		gagBundle.putString("webscoketType","websokcetReceiver");
		gagBundle.putSerializable("websocketContent",gagGroup);
		Intent gagpIntent = new Intent("com.app.websocketReceive");
		gagpIntent.putExtra("websocketMsg",gagBundle);
		sendBroadcast(gagpIntent);
	}
	private void processRoomState(GroupMsg msg){
		// Rest and mode are written to Global before the teacher state is handled, so a stream
		// query queued by teacherOnline reads the new values.
		String states=msg.getContent();
		try {
			JSONObject stateJson= new JSONObject(states);
			Integer teacherState=JSONEX.getInteger(stateJson,"state");
			Integer rest= JSONEX.getInteger(stateJson,"is_rest");
			Integer mode=JSONEX.getInteger(stateJson,"mode"); 
			/*
			 * 休息状态变更
			 */
			if(rest!=null){
				Global.classRest=rest;
			}
			/*
			 * 房间模式变化
			 */
			if(mode!=null){
				Global.room_mode=mode;
			}
			/*
			 * 老师隐现监听
			 */
			if(teacherState!=null){ //老师变化才回调
				teacherStateChange(msg,stateJson,teacherState);
			}
			/*
			 * 禁言状态
			 */
			Integer gag=JSONEX.getInteger(stateJson, "is_gag");
			if(gag!=null){
				SendGAGMsg(msg,gag);
			}
			/*
			 * 翻页
			 */
			JSONObject lectureJson=stateJson.getJSONObject("doc");
			if(lectureJson!=null){
				SendLectureChangeMsg(msg,lectureJson.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 消息广播接收
	 * 
	 */
	public class ReceiveBroadcase extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches by action: socket messages by their cmd, and the three failure actions to
			// an exit or a video rebuild.
			if(intent.getAction().equals("com.app.websocketReceive")){
				Bundle bundle =intent.getBundleExtra("websocketMsg");
				if(bundle!=null){
					String receiveType=bundle.getString("webscoketType");
					// socket消息接收
					if("websokcetReceiver".equals(receiveType)){
						GroupMsg msg=(GroupMsg) bundle.getSerializable("websocketContent");
						if(msg!=null){
							String content=msg.getContent();
							if(content!=null){
								Log.i("websocekt", content);
							}else{
								Log.i("websocekt cmd: %s ", msg.getCmd());
							}
							/*
							 * 接收到socket的信息
							 */
							try {
								 // Each socket command parses its own content; a JSON or null
								 // error is logged and the message dropped.
								 if("question".equals(msg.getCmd())){  //提问
									JSONObject objJson=new JSONObject(content);
									String questionId =objJson.getString("id");
									Long updateTime=objJson.getLong("updatetime");
									processQuestin(updateTime,questionId);
								}else if("answer".equals(msg.getCmd())){ //答案
									JSONObject objJson=new JSONObject(content);
									processAnswer(msg,objJson);
								}else if("switch".equals(msg.getCmd())){ //模式改变
									JSONObject objJson=new JSONObject(content);
									Integer mode=objJson.getInt("mode");
									processModeChange(mode);
								}else if("rest".equals(msg.getCmd())){ //课堂状态
									JSONObject objJson=new JSONObject(content);
									Integer state=JSONEX.getInteger(objJson,"tag");
									Integer mode=JSONEX.getInteger(objJson,"mode");
									processClassState(state,mode);
								}else if("join".equals(msg.getCmd())){ //加入
							        // join and leave carry the current online count, which the
							        // video fragment is told to redisplay.
							        Global.onlineNum=msg.getCnum();
									if(videoFragment!=null){
										videoFragment.updateOnlineNum();
									}
									if(UserRole.ROLE_TEACHER.getRole().equals(msg.getRole())){ //如果加入老师
										Global.teacherId=msg.getUsername();
							        	Global.teacher_online=true;
							        	Global.teacherFlag=msg.getMd5();
							        	teacherOnline();
							        }
								}else if("notice".equals(msg.getCmd())){ //公告
									JSONObject objJson=new JSONObject(content);
									Integer type =  objJson.getInt("type");
									// Notices of type 2 are not shown.
									if(!type.equals(2)){
										String notice=objJson.getString("content");
										showNotice(notice);
									}
							    }else if("state".equals(msg.getCmd())){  //房间初始化状态
							    	 processRoomState(msg);
							    }else if("leave".equals(msg.getCmd())){ //离开
							    	Global.onlineNum=msg.getCnum();
							    	if(videoFragment!=null){
							    		videoFragment.updateOnlineNum();
							    	}
							    	if(UserRole.ROLE_TEACHER.getRole().equals(msg.getRole())){ 
							    		// A teacher leaving counts as offline only if its md5
							    		// matches the flag stored when it came online; a leave
							    		// with a different md5 is ignored.
							    		if(Global.teacherFlag.equals(msg.getMd5())){ 
							    			Global.teacher_online=false;
											if(docFragment!=null){
												docFragment.teacherPreOffline();
											}
							    		}
							        }
							    }else if("logout".equals(msg.getCmd())){ //被请出或被挤出(2/3)
							    	// The code in the content becomes the activity result before
							    	// finishing.
							    	userKickedHandler(new JSONObject(content).getInt("code"));
							    }
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}else if(intent.getAction().equals("socket_connect_outTimes")) { //心跳超时断开
				userKickedHandler(Global.SOCKET_CONNECT_OUTTIMES);
			}else if(intent.getAction().equals("http_net_exception")){ //http 异常
				userKickedHandler(Global.REQUEST_FAIL);
			}else if(intent.getAction().equals("play_exception")){ //播放异常
				// play_exception clears currentVideoUrl so createDeskWindow or createClassWindow
				// rebuilds even for the same address, then the layout and stream query are redone.
				currentVideoUrl=""; //播放器已停止, 同一地址也重建
				videoChangeHandler();
			}
		}
	}
	
	 /**
    * 网络监听
    */
    public class NetworkStateReceiver extends BroadcastReceiver{
    	/**
    	 * Each connectivity broadcast re-runs checkNetType, which prompts only when the type
    	 * changes to a non-Wi-Fi one.
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		 /* 网络变化时检查网络类型 */
    		checkNetType();
    	}
    }
}

/*
 * Runs a chat screen that shows group messages, sends text, and records, queues and uploads voice
 * clips, short videos and picked images. Incoming messages arrive as broadcasts caught by
 * ChatReceiveBroadcase, are turned into entities by parseMsg and appended through addMsgToList to
 * a list shown by ChatMsgViewAdapter, while outgoing text and post-upload media tokens leave as
 * broadcasts built by sendGroupMsgHandler. Touch events on the record button drive
 * startMediaRecorder, a one-second countdown that caps clips at 20 seconds, and stopMediaRecorder,
 * which turns the finished file into an entity. Media entities then pass through an upload queue
 * guarded by lock, where one upload runs at a time and each HTTP callback advances to the next.
 * The fields record_state, curRecordType, recordTime and isCanceled carry the recording state
 * between these steps.
 */
package com.app.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotra.R;
import com.app.activity.MainScene;
import com.app.adapter.ChatMsgViewAdapter;
import com.app.service.ServerTimeService;
import com.app.vo.ChatImgVO;
import com.app.vo.ChatMsgEntity;
import com.app.vo.ChatTextEntity;
import com.app.vo.MsgEntity;
import com.app.websocket.WebSocketBroadType;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritebex.Global;
import com.pritebex.UrlDefine;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.md5.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

	/**
	 * Directory "chatappV" under external storage where recordings are created as temp files;
	 * onCreateView creates it if it is absent.
	 */
	private File dir;
	/**
	 * File of the current or latest recording, audio or video alike; stopMediaRecorder either
	 * deletes it on cancel or puts its path into the outgoing entity.
	 */
	private File myRecAudioFile;
	private Button btnSendMessage, btnSeletImg, btnRecord, btnWordInput,
			btnRecordeA, btnCommon, btnHideVideo, btnNetLine;
	private Button shutUpBtn;

	private EditText sendMessage;
	private View rcChat_popup;
	private TextView txt_vRecPrompt;
	private TextView txt_aRecPrompt;
	
	private ImageView soundVolume;
	private TextView txt_video_countdown;
	private TextView txt_audio_countdown;
	private MediaRecorder recorder;
	/**
	 * Y coordinate at touch-down; move events compare against it to decide whether a swipe up
	 * cancels the recording.
	 */
	private float downY;
	private String msgType;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	private View view;
	private AnimationDrawable curAudioAnim;

	/**
	 * Guards curUploadChatMsgEntity and the head of uploadList, so that queueing, advancing and
	 * the HTTP callbacks cannot start two uploads at once.
	 */
	private Object lock = new Object();
	private LinearLayout recorde_stat;
	/**
	 * 1 while the record panel replaces the text input, 0 in text mode; imgBtnHandler shows the
	 * image button only in text mode.
	 */
	private int stat = 0;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera myCamera;
	private static final int VIDEO_WIDTH = 320;
	private static final int VIDEO_HEIGHT = 240;
	/**
	 * Messages backing the adapter, shared with it directly, so every add or remove here must be
	 * followed by notifyDataSetChanged; getMediaPath also indexes into it by view tag.
	 */
	private List<MsgEntity> mDataArrays = Collections
			.synchronizedList(new ArrayList<MsgEntity>());
	/**
	 * Receives every added message as well; nothing in this class removes from it.
	 */
	private List<MsgEntity> chatInfoDataList = new ArrayList<MsgEntity>();

	/**
	 * Posts mPollTask every POLL_INTERVAL ms to refresh the volume image while audio is recording.
	 */
	private Handler micHandler = new Handler();
	private boolean isPlayingVideo = false;
	private Handler countDownHandler = new Handler();
	/**
	 * Whole seconds elapsed in the current recording, counted by countDownPollTask; a value of 1
	 * or less on release marks the clip as too short.
	 */
	private int recordTime = 0;
	/**
	 * 当前录音状态，-1(没有录制)，1(有录制)
	 */
	private int record_state = -1;
	/**
	 * Bounds used by addImgToEditor to scale the displayed size of a sent image.
	 */
	private float imgMaxW = 100.0f;
	private float imgMaxH = 80.0f;
	private String MSG_IMG = "0";
	private String MSG_VIDEO = "1";
	private String MSG_AUDIO = "2";

	private String UPLOAD_MSG_VIDEO = "1";
	private String UPLOAD_MSG_AUDIO = "2";

	/**
	 * When true at stop time the recording file is deleted instead of sent; set by a swipe up, by
	 * a too-short release and by onDestroy, and reset after a cancelled stop.
	 */
	private boolean isCanceled = false;
	
	
	/**
	 * Entity whose upload is in flight, or null when the queue is idle; while set it is also the
	 * first element of uploadList.
	 */
	private MsgEntity curUploadChatMsgEntity=null;
	
	private LayoutInflater inflate;
	/**
	 * 是否设置摄像机视频帧率
	 */
	private boolean isSetVideoFrameRate=true;
	
	/**
	 * Counts failed recordVideo attempts; retries continue while the count is at most 3, so a
	 * persistent failure gives four attempts, and nothing here resets it.
	 */
	private int  recordVideoErrorNum=0;
	
					  
	/**
	 * Both are created lazily on the first resume, then registered on every resume and
	 * unregistered on every pause.
	 */
	private   IntentFilter filter; 
	private    ChatReceiveBroadcase  receive;   
	
	
	/**
	 * Inflates the layout, finds the views, configures the preview surface and recording
	 * directory, and binds the adapter; deskModeHandler, shutUpHandler and initEvents come last
	 * because they use the views found here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate=inflater;
		view = inflater.inflate(R.layout.chat_layout, container, false);

		// The policy only logs disk and network access on this thread through penaltyLog, so such
		// access is reported without stopping the app.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// Resetting both flags makes a recreated view start idle, so the touch listeners accept a
		// new press.
		curRecordType = -1;
		record_state = -1;
		recorde_stat = (LinearLayout) view.findViewById(R.id.recorde_panel);
		sendMessage = (EditText) view.findViewById(R.id.et_sendmessage);
		btnSendMessage = (Button) view.findViewById(R.id.btn_send);
		btnSeletImg = (Button) view.findViewById(R.id.btn_selectImg);
		btnRecord = (Button) view.findViewById(R.id.btn_recorde_av);
		btnCommon = (Button) view.findViewById(R.id.btn_commonDoc);
		btnHideVideo = (Button) view.findViewById(R.id.btn_showTeacherVideo);
		btnHideVideo.setVisibility(View.GONE);
		btnWordInput = (Button) view.findViewById(R.id.btn_wordInput);
		btnRecordeA = (Button) view.findViewById(R.id.btn_recorde_a);
		btnNetLine = (Button) view.findViewById(R.id.btn_showNetLine);

		mSurfaceView = (SurfaceView) view.findViewById(R.id.videoView);
		// Puts the camera preview surface above the window's other content, with a transparent
		// format where nothing is drawn.
		mSurfaceView.setZOrderMediaOverlay(true);
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

		mSurfaceHolder = mSurfaceView.getHolder();
		// A fixed 320x240 buffer matches the size recordVideo gives the recorder.
		mSurfaceHolder.setFixedSize(VIDEO_WIDTH, VIDEO_HEIGHT);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setKeepScreenOn(true);

		File defaultDir = Environment.getExternalStorageDirectory();
		String path = defaultDir.getAbsolutePath() + File.separator + "chatappV"
				+ File.separator;
		dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates only the last path level and its result is not checked; createTempFile
			// later throws IOException if the directory is missing.
			dir.mkdir();
		}

		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new ChatMsgViewAdapter(mDataArrays, inflate);
		mListView.setAdapter(mAdapter);

		rcChat_popup = view.findViewById(R.id.rcChat_popup);
		soundVolume = (ImageView) view.findViewById(R.id.volume);
		txt_video_countdown = (TextView) view
				.findViewById(R.id.txt_video_countdown);
		txt_audio_countdown = (TextView) view
				.findViewById(R.id.txt_audio_countdown);
		common_tip = (TextView) view.findViewById(R.id.tip_txt);
		
		txt_aRecPrompt = (TextView) view.findViewById(R.id.txt_aRecPrompt);
		txt_vRecPrompt = (TextView) view.findViewById(R.id.txt_vRecPrompt);
		sendMessage.addTextChangedListener(new EditChangedListener());
		// The upload queue is created here, so addUploadQueueing and reUploadVideoAudio need the
		// view to have been created first.
		uploadList = new ArrayList<MsgEntity>();

		shutUpBtn = (Button) view.findViewById(R.id.id_shutUpBtn);

		// isClassMode starts true and teacherOnline false, so on a first creation this condition
		// holds and desk mode is applied; it is equivalent to !isClassMode || !teacherOnline.
		if (!isClassMode || isClassMode && !teacherOnline) {
			deskModeHandler();
		}
		shutUpHandler();
		initEvents();
		return view;
	}
	
	private TextView common_tip;
	private boolean commonTipIsShow=false;
	/**
	 * Records the requested visibility in commonTipIsShow so that classModeHandler can restore the
	 * tip after desk mode hid it.
	 */
	public void showCommonTip(boolean value){
		if(value){
			commonTipIsShow=true;
			common_tip.setVisibility(View.VISIBLE);
		}else{
			commonTipIsShow=false;
			common_tip.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the cancel flag before stopping makes stopMediaRecorder delete any recording
		// still in progress instead of queueing it for upload.
		isCanceled = true;
		stopMediaRecorder();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so chat broadcasts are handled only while the
		// fragment is resumed.
		getActivity().unregisterReceiver(receive);   
	}

	@Override
	public void onResume() {
		super.onResume();
		initBroadcastListener(); 
	}

	public void showListView() {
		mListView.setVisibility(View.VISIBLE);
	}

	public void hideListView() {
		mListView.setVisibility(View.GONE);
	}

	private void initEvents() {
		btnRecordeA.setOnTouchListener(onATouchListener);

		btnSendMessage.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Empty text is ignored; a sent text message is added to the list only when the
				// broadcast echoes it back through parseMsg.
				String contString = sendMessage.getText().toString();
				if (contString.length() > 0) {
					sendGroupMsgHandler(contString);
					sendMessage.setText("");
				}
			}
		});

		mSurfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the preview hides it only after videoClick has set isPlayingVideo;
				// releasePlayMedia then clears that flag.
				if (isPlayingVideo) {
					mSurfaceView.setVisibility(View.GONE);
					releasePlayMedia();
				}
			}
		});

		btnSeletImg.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				addSelectImgFragment();
			}
		});

		btnRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switches the bottom bar to record mode: the record panel and the text-mode
				// button appear and the text input and its buttons are hidden.
				recorde_stat.setVisibility(View.VISIBLE);
				sendMessage.setVisibility(View.GONE);
				btnSendMessage.setVisibility(View.GONE);
				btnSeletImg.setVisibility(View.GONE);
				btnRecord.setVisibility(View.GONE);
				btnWordInput.setVisibility(View.VISIBLE);
				stat = 1;
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0); // 强制隐藏键盘 			
			}
		});
		// Returns to text mode; imgBtnHandler then shows either the image button or the send
		// button depending on whether the box holds text.
		btnWordInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(sendMessage, InputMethodManager.SHOW_FORCED); // 强制显示键盘 
				recorde_stat.setVisibility(View.GONE);
				sendMessage.setVisibility(View.VISIBLE);
				btnSendMessage.setVisibility(View.VISIBLE);
				btnRecord.setVisibility(View.VISIBLE);
				btnWordInput.setVisibility(View.GONE);
				stat = 0;
				imgBtnHandler();
			}
		});

		btnCommon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainScene) getActivity()).goTeacherPage();
			}
		});
		
		common_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainScene) getActivity()).goTeacherPage();
			}
		});


		btnNetLine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainScene) getActivity()).addNetChangeFragment();
			}
		});
	}
	public static final String EVALUATE_DIALOG = "evaluate_dialog";
	public static final int REQUEST_EVALUATE = 0x110;

	private void addSelectImgFragment() {
		ChatSelectPicFragment selectPicDialog = new ChatSelectPicFragment();
		// Sets this fragment as the dialog's target with REQUEST_EVALUATE so that the dialog can
		// reach it.
		selectPicDialog.setTargetFragment(this, REQUEST_EVALUATE);
		selectPicDialog.show(getFragmentManager(), EVALUATE_DIALOG);
	}

	private void initBroadcastListener(){
				if(receive == null) {
		            receive = new ChatReceiveBroadcase();  
		        }
		        if(filter == null) {
		            filter = new IntentFilter("com.app.websocketReceive");  
		        }
		        // From Android 13 a runtime receiver must state whether it is exported;
		        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
		            getActivity().registerReceiver(receive, filter, Context.RECEIVER_NOT_EXPORTED);
		        } else {
		            getActivity().registerReceiver(receive,filter); 
		        }
	}
	

	/**
	 * Takes a picked or captured image in three ways: request 1 decodes the URI's file path,
	 * request 2 resolves a content URI to a file path through MediaStore and checks type and size,
	 * and a result without a URI saves the "data" thumbnail bitmap as a JPEG; each successful
	 * route ends in addImgToEditor.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The previous bitmap is recycled first because every branch below overwrites photo.
		destoryBimap();
		System.out.println("拍摄的数据：" + data);
		if (data != null) {
			Uri mImageCaptureUri = data.getData();
			String path = null;
			Boolean isSuccess = false;
			System.out.println("data.getData()：" + data.getData());
			if (mImageCaptureUri != null) {
				switch (requestCode) {
				case 1:
					path = mImageCaptureUri.getPath();
					BitmapFactory.Options option = new BitmapFactory.Options();
					// A sample size of 1 decodes the file at full resolution.
					option.inSampleSize = 1;
					photo = BitmapFactory.decodeFile(path, option);
					if (photo != null && path != null) {
						addImgToEditor(photo, path);
					}
					break;
				case 2:
					try {
						photo = MediaStore.Images.Media.getBitmap(
								getActivity().getContentResolver(),
								mImageCaptureUri);
						// A document id has the form "image:42"; the part after the colon is the
						// MediaStore _ID used to look up the DATA column, the image's file path.
						String wholeID = DocumentsContract
								.getDocumentId(mImageCaptureUri);
						String id = wholeID.split(":")[1];// 解析出id
						String[] column = { MediaStore.Images.Media.DATA };
						String sel = MediaStore.Images.Media._ID + "=?";
						Cursor cursor = getActivity()
								.getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										column, sel, new String[] { id },
										null);
		
						int colunm_index = cursor
								.getColumnIndex(column[0]);
						cursor.moveToFirst();
						path = cursor.getString(colunm_index);
						cursor.close();
						System.out.println("图片的地址为：" + path);
						if (path != null) {
							isSuccess = true;
						}
						// Fallback: query the URI itself for the DATA column when the document-id
						// lookup gave no path.
						if (!isSuccess) {
							photo = MediaStore.Images.Media.getBitmap(
									getActivity().getContentResolver(),
									mImageCaptureUri);
							
							if (photo != null) {
								String[] pojo = { MediaStore.Images.Media.DATA };
								cursor = getActivity().managedQuery(mImageCaptureUri,pojo, null, null, null);
								colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								path = cursor.getString(colunm_index);
								System.out.println("图片的地址为：" + path);
								if (path != null) {
									isSuccess = true;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					/**
					 * 再次尝试通过 managedQuery 获取图片路径
					 */
					try {
						// This second attempt sits in its own try block, so it still runs when the
						// document-id route threw, for example on a URI that is not a document
						// URI.
						if (!isSuccess) {
							photo = MediaStore.Images.Media.getBitmap(
									getActivity().getContentResolver(),
									mImageCaptureUri);
							if (photo != null) {
								String[] pojo = { MediaStore.Images.Media.DATA };
								Cursor cursor = getActivity().managedQuery(mImageCaptureUri,pojo, null, null, null);
								int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								path = cursor.getString(colunm_index);
								System.out.println("图片的地址为：" + path);
								if (path != null) {
									isSuccess = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					if (isSuccess) {
						// The suffix test is case-sensitive and accepts exactly these five
						// endings.
						if (path.endsWith(".png") || path.endsWith(".PNG") || (path.endsWith(".jpg")) || path.endsWith(".JPG")
								|| path.endsWith(".jpeg")) {
							// 3145728 bytes is 3 × 1024 × 1024, the 3 MB limit shown in the toast.
							if ((new File(path).length() > 3145728)) {
								showToast("图片超出(3MB)允许大小！！！");
							} else {
								addImgToEditor(photo, path);
							}
						} else {
							Toast.makeText(getActivity(), "图片格式不支持！！", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getActivity(), "你的手机不支持该操作!!!", Toast.LENGTH_SHORT)
						.show();

					}
					break;
				}
			} else {
				System.out.println("data.getExtras():" + data.getExtras());
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The thumbnail is saved under "chatapp" with the current time in milliseconds
					// as its file name, so the path passed on points at a real file.
					photo = extras.getParcelable("data");
					if (photo != null) {
						String saveDir = Environment.getExternalStorageDirectory() + "/chatapp";
						File imageDir = new File(saveDir);
						if (!imageDir.exists()) {
							imageDir.mkdir();
						}
						Date date = new Date();
						String fileName = String.valueOf(date.getTime()) + ".jpeg";
						if (saveBitmap(photo, saveDir, fileName)) {
							addImgToEditor(photo, saveDir + "/" + fileName);
						}
					}
				}
			}
		}

	}

	/**
	 * Replaces any file of the same name with a JPEG at quality 80 and returns true only when
	 * writing, flushing and closing all succeed.
	 */
	private Boolean saveBitmap(Bitmap bm, String storage, String picName) {
		Boolean ret = false;
		File f = new File(storage, picName);
		if (f != null) {
			if (f.exists()) {
				f.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();
				ret = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private void destoryBimap() {
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	/**
	 * Picks the first front-facing camera, or index 0 when none is found or the API predates
	 * camera enumeration, and opens it only if none is held; unlock hands the camera to
	 * MediaRecorder through setCamera.
	 */
	@SuppressLint("NewApi")
	private void get_camera() throws Exception {
		int camIndex = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					camIndex = i;
					break;
				}
			}
		}
		if (myCamera == null) {
			myCamera = Camera.open(camIndex);
			myCamera.unlock();
		}

	}

	/**
	 * Recording needs mounted external storage because output files go into dir.
	 */
	private boolean hasSDCard() {
		// 判断是否有存储卡
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Records up to 20 seconds of 320x240 H.264 video with AAC audio from the front camera into a
	 * temp .mp4 in dir; the setters follow MediaRecorder's required order: sources, then output
	 * format, then encoders and sizes, then prepare and start.
	 */
	@SuppressLint("NewApi")
	private void recordVideo() {
		if (hasSDCard()) {
			try {
				curRecordType = 2;
				get_camera();
				recorder = new MediaRecorder();
				recorder.setCamera(myCamera);
				String myRecFileName = UUID.randomUUID().toString();
				// A random UUID prefix keeps names distinct; createTempFile adds its own digits
				// before ".mp4".
				myRecAudioFile = File.createTempFile(myRecFileName, ".mp4", dir);
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
				
				//录制失败重试时不再设置帧率
				if(isSetVideoFrameRate){
					recorder.setVideoFrameRate(10);
				}
				
				// 设置所记录最大持续时间（单位毫秒）
				recorder.setMaxDuration(20 * 1000);
				recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
				mSurfaceView.setVisibility(View.VISIBLE);
				txt_vRecPrompt.setVisibility(View.VISIBLE);
				recorder.setPreviewDisplay(mSurfaceHolder.getSurface());
				recorder.prepare();
				recorder.start();
				// record_state becomes 1 only after start succeeds, so a failed attempt leaves the
				// touch listeners treating the fragment as idle.
				record_state = 1;
				startCountDown(2);
			} catch (Exception e) {
				// On failure the recorder and camera are released and, while the error count
				// allows, another attempt runs one second later without a frame rate setting.
				recordVideoErrorNum++;
				System.out.println("recordVideo" + e.getMessage());
				stopRecordReleaseCamera();
				//如果为录制失败则重试三次
				if(recordVideoErrorNum<=3){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isSetVideoFrameRate=false;
							recordVideo();
						}
					}, 1000);
				}
			}
		} else {
			showToast("没有找到SD卡，无法录制！");
		}
	}

	/**
	 * Records up to 20 seconds of AAC audio from the microphone into a temp .mp4, then starts the
	 * volume animation and the countdown in audio mode.
	 */
	@SuppressLint("NewApi")
	private void recordAudio() {
		if (hasSDCard()) {
			try {
				curRecordType=1;
				recorder = new MediaRecorder();
				String myRecFileName = UUID.randomUUID().toString();
				myRecAudioFile = File.createTempFile(myRecFileName, ".mp4",
						dir);
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置音频的来源
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 设置所录制的声音文件格式
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 设置所使用的音频编码方式
				// 设置所记录最大持续时间（单位毫秒）
				recorder.setMaxDuration(20 * 1000);
				recorder.setOutputFile(myRecAudioFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
				startMicAnim();
				startCountDown(1);
				record_state=1;
			} catch (IOException e) {
				e.printStackTrace();
				stopRecordReleaseCamera();
				stopMediaRecorder();
			}
		} else {
			showToast("没有找到SD卡，无法录制！");
		}
	}

	/**
	 * Acts only when idle; it stops any playback state and, for a type other than 2, shows the
	 * pressed button state and popup before recordAudio; type 2 starts nothing in this method.
	 */
	private void startMediaRecorder(int recordType) {
		if (record_state == -1) {
			releasePlayMedia();
			if (recordType != 2) {
				btnRecordeA.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
				btnRecordeA.setText(R.string.recorde_stop);
				rcChat_popup.setVisibility(View.VISIBLE);
				recordAudio();
			}
		}
	}
	
	
	/**
	 * Once the message list reaches 200 entries, addMsgToList removes its oldest 50.
	 */
	private final int listMaxSize=200;
	
	private final int removelistSize=50;
	
	/**
	 * Collects every trimmed entity across calls; removeAll uses it to drop them from mDataArrays.
	 */
	private List<MsgEntity> mRemovedDataArrays = Collections.synchronizedList(new ArrayList<MsgEntity>());
	
	/**
	 * 音频按钮点击事件
	 */
	private OnTouchListener onATouchListener=new OnTouchListener(){

		// Press starts audio recording, release stops it, and a vertical drag toggles cancellation
		// with a gap between the two thresholds so the state does not flicker.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 switch (event.getAction())  
	         {  
			 case MotionEvent.ACTION_DOWN:
				 if (record_state == -1) {
						downY = event.getY(); // 记录按下时的Y轴坐标
						startMediaRecorder(1);
				}
	            break;  
	           case MotionEvent.ACTION_UP:  
	        	   if (record_state != -1) {
	        		   // recordTime counts whole seconds, so releasing at about 1.5 s gives 1 and
	        		   // cancels the clip.
	        		   if(recordTime <= 1){
	        			   isCanceled = true;// 录制时间过短则不作为音频发送
	        			   showToast("时间太短录制失败");
	        		   }
	        		   stopMediaRecorder();
				  }
	            break;  
	           case MotionEvent.ACTION_MOVE:  
	        	   float moveY = event.getY();
           			// 当手指向上滑，会根据当前滑动的Y轴的距离进行是否取消录音的判断
					if (downY - moveY > 50.0F) {
						isCanceled = true;
						txt_aRecPrompt.setText(R.string.recorde_stopP);
					}
					if (downY - moveY < 20.0F) {
						isCanceled = false;
						txt_aRecPrompt.setText(R.string.recorde_cancelP);
					}
					break;
	         }  
			 return true;
		}
	};
	
	
	/**
	 * 视频按钮点击事件
	 */
	private OnTouchListener onVTouchListener=new OnTouchListener(){

		// Same gestures as the audio listener, but with the video prompt, and stopMediaRecorder
		// runs on every release even when nothing is recording.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 switch (event.getAction())  
	         {  
			 case MotionEvent.ACTION_DOWN:
				 if (record_state == -1) {
						downY = event.getY(); // 记录按下时的Y轴坐标
						startMediaRecorder(2);
				}
	            break;  
	           case MotionEvent.ACTION_UP:  
	        	   if (record_state != -1) {
	        		   if(recordTime <= 1){
	        			   // 录制时间过短则不作为视频发送
	                       isCanceled = true;
	                       showToast("时间太短录制失败");
	        		   }
	        	   }
	        	   stopMediaRecorder();
	            break;  
	           case MotionEvent.ACTION_MOVE:  
	        	   float moveY = event.getY();
        			// 当手指向上滑，会根据当前滑动的Y轴的距离进行是否取消录音的判断
					if (downY - moveY > 50.0F) {
						isCanceled = true;
						 txt_vRecPrompt.setText(R.string.recorde_stopP);
					}
					if (downY - moveY < 20.0F) {
						isCanceled = false;
						txt_vRecPrompt.setText(R.string.recorde_cancelP);
					}
					break;
	         }  
			 return true;
		}
		
	};
	
	/**
	 * Restores the audio button unless video was recording; when a recording is active it releases
	 * the recorder, builds an entity of type 2 (video) or 1 (audio), then either deletes the file
	 * on cancel or shows it locally and queues it for upload.
	 */
	private void stopMediaRecorder() {
		if(curRecordType!=2){
			btnRecordeA.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
			btnRecordeA.setText(R.string.recorde_a);
			rcChat_popup.setVisibility(View.GONE);
		}
		if (record_state != -1) {
			stopRecordReleaseCamera();
			ChatMsgEntity entity = new ChatMsgEntity();
			// The id is the list size before this entity is added, which is the index it will
			// take.
			entity.setId(mDataArrays.size());
			if (curRecordType == 2) {
				msgType = UPLOAD_MSG_VIDEO;
				entity.setMsgType(2);
			} else {
				msgType = UPLOAD_MSG_AUDIO;
				stopMicAnim();
				entity.setMsgType(1);
			}
			// stopCountDown runs before curRecordType is reset because hideRecordTimeText reads it
			// to choose which countdown text to hide.
			stopCountDown();
			curRecordType=-1;
			record_state = -1;
			if (isCanceled) {
				// 取消录制
				try {
					myRecAudioFile.delete();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				isCanceled = false;
			} else {
				entity.setPath(myRecAudioFile.getAbsolutePath());
				entity.setTimeLen(recordTime);
				entity.setName(Global.userNick);
				entity.setFromMobile("1");// 标记为移动端发送
				recordTime = 0;
				File file=new File(myRecAudioFile.getAbsolutePath());
				// A file of 10 bytes or less is treated as a failed recording and deleted instead
				// of sent.
				if(file.length()<= 10){
					Toast.makeText(getActivity(), "录音异常", Toast.LENGTH_SHORT).show();
					file.delete();
				}else{
					// Own media is shown right away with server time; parseMsg skips own media
					// when the broadcast comes back, so it does not appear twice.
					addMsgToList(entity, ""+ServerTimeService.getServerTime());
					addUploadQueueing(entity);
				}
			}
		}
	}

	/**
	 * Blocks the calling thread for one second, then detaches listeners, stops, resets and
	 * releases the recorder; if stop throws, the recorder is still released, and the camera is
	 * always freed when held.
	 */
	private void stopRecordReleaseCamera() {
		// 停止录音
		if (recorder != null) {
			try {
				Thread.sleep(1000);
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);  
				recorder.stop();
				recorder.reset();
				recorder.release();
				recorder = null;
			} catch (Exception ex) {
				System.out.println("停止录制异常：" + ex.getMessage());
				recorder.release();
				recorder = null;
			}
		}
		if (myCamera != null) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
	}

	private List<MsgEntity> uploadList ;

	/**
	 * Appends to the queue and starts an upload right away if none is running.
	 */
	private void addUploadQueueing(MsgEntity entity) {
		uploadList.add(entity);
		startMediaUpload();
	}

	/**
	 * Starts the head of the queue only when no upload is running; the head stays in the list
	 * until startNextMediaUpload removes it, and upload state 1 marks it as in progress.
	 */
	private void startMediaUpload() {
		synchronized (lock) {
			if (curUploadChatMsgEntity == null&&uploadList.size()>0) {
				curUploadChatMsgEntity = uploadList.get(0);
				curUploadChatMsgEntity.setUploadState(1);
				addParams();
			}
		}
	}

	/**
	 * Drops the finished head and clears the current entity, then starts the next queued item if
	 * there is one.
	 */
	private void startNextMediaUpload() {
		synchronized (lock) {
			if (uploadList.size() > 0) {
				uploadList.remove(0);
				curUploadChatMsgEntity = null;
			}
			startMediaUpload();
		}
	}

	/**
	 * Maps entity type 1 (audio) to MSG_AUDIO "2" and type 2 (video) to MSG_VIDEO "1"; any other
	 * type gives an empty string.
	 */
	private String getMsgTypeByChatMsgEntity(int msgTypeData) {
		String uploadMsgType = "";
		switch (msgTypeData) {
		case 1:// 音频
			uploadMsgType = MSG_AUDIO;
			break;
		case 2:// 视频
			uploadMsgType = MSG_VIDEO;
			break;

		}
		return uploadMsgType;
	}
	
	/**
	 * 根据禁言标记控制禁言按钮的显示与否
	 */
	private void shutUpHandler(){
		// A shutuptag of 0 hides the shut-up button; any other value shows it.
		if(Global.shutuptag == 0){
			shutUpBtn.setVisibility(View.GONE);
		}else{
			shutUpBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the request for the current entity: types 1 and 2 go to the UPLOAD_MEDIA template
	 * with file, room, user, nick, type and key substituted, type 3 goes to the image upload URL
	 * with name and size, and type 0 sends nothing; a missing file marks the upload failed and
	 * advances the queue.
	 */
	private void addParams() {
		if (Global.roomId != "" && Global.userName != "") {
			String uploadMsgType = this.getMsgTypeByChatMsgEntity(curUploadChatMsgEntity.getMsgType());
			// The key is MD5.Md5 over room id, user name, upload type and a fixed suffix, called
			// with 16.
			String key = MD5.Md5(Global.roomId+ Global.userName + uploadMsgType + "SIGN_SALT_PLACEHOLDER", 16);
			RequestParams params = new RequestParams();
			File file;
			try {
				if (curUploadChatMsgEntity.getMsgType() == 0) {
					
				} else if(curUploadChatMsgEntity.getMsgType() == 1||curUploadChatMsgEntity.getMsgType() == 2){
					String url = UrlDefine.UPLOAD_MEDIA;
					url=url.replace("#CSID#", Global.roomId);
					url=url.replace("#USERNAME#", Global.userName);
					url=url.replace("#NICKNAME#", Global.userNick).replace("#MSGTYPE#", uploadMsgType).replace("#KEY#", key);
					file = new File(((ChatMsgEntity) curUploadChatMsgEntity).getPath());
					if (file != null) {
						params.put("file", file);
						asyncHttpSendMessage(url, params);
					}
				}else if(curUploadChatMsgEntity.getMsgType() == 3){
					file = new File(((ChatImgVO) curUploadChatMsgEntity).getPath());
					if (file != null) {
						sendMessage.setText("");
						String fileName = file.getName();
						// These characters are stripped from the file name because it goes into
						// the query string without encoding; for example "a=b.jpg" becomes
						// "ab.jpg".
						String[] filterArr = { "&", "/*", ":", "=" };
						for (int i = 0; i < filterArr.length; i++) {
							fileName = fileName.replace(filterArr[i], "");
						}

						String url = UrlDefine.CHATUPLOADIMG + "?imagename="+ fileName + "&imageWidth="+ ((ChatImgVO) this.curUploadChatMsgEntity).getImgW()+ "&imageHeight="+ ((ChatImgVO) this.curUploadChatMsgEntity).getImgH();
						params.put("file", file);
						asyncHttpSendMessage(url, params);
					}
				}
			} catch (FileNotFoundException e) {
				showToast("文件不存在");
				curUploadChatMsgEntity.setUploadState(-1);
				startNextMediaUpload();
			}
		}
	}

	/**
	 * Posts with a new client for each request; the callbacks update the current entity's state
	 * and progress, broadcast the resulting message token, and always move the queue on through
	 * startNextMediaUpload except in the paths that return early.
	 */
	private void asyncHttpSendMessage(String url, RequestParams params) {
		AsyncHttpClient client = new AsyncHttpClient();
		System.out.println("asyncUrl:" + url);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					synchronized (lock) {
						if (curUploadChatMsgEntity != null) {
							curUploadChatMsgEntity.setUploadState(2);
							mAdapter.notifyDataSetChanged();
							// The response is decoded as GB2312 and trimmed before it is parsed.
							String res = new String(responseBody, "GB2312");
							res = res.trim();
							
							if (curUploadChatMsgEntity.getMsgType() == 2) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(res);
									if(jsonObject == null){
										return;
									}
									// The server's "path" becomes a token such as
									// "[@1,abc.mp4,5,horizontal@]" for a 5-second video, which
									// parseMsg on other clients turns back into a playable entity.
									String path = jsonObject.getString("path");
									String contString = "[@" + MSG_VIDEO + ","
											+ path + ","+ ((ChatMsgEntity) curUploadChatMsgEntity).getTimeLen() +",horizontal@]";
									sendGroupMsgHandler(contString);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (curUploadChatMsgEntity.getMsgType() == 1) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(res);
									if(jsonObject == null){
										return;
									}
									String path = jsonObject.getString("path");
									String contString = "[@" + MSG_AUDIO + ","
											+ path + ","+ ((ChatMsgEntity) curUploadChatMsgEntity).getTimeLen() +",horizontal@]";
									sendGroupMsgHandler(contString);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (curUploadChatMsgEntity.getMsgType() == 3) {
								// A body of the literal text "null" means the image upload failed.
								if (res.equals("null")) {
									curUploadChatMsgEntity.setUploadState(-1);
									showFileUploadPro(0);
									showToast("图片上传失败(可能您的图片过大)！！！");
									startNextMediaUpload();
									return;
								}
								String imgRemoteUrl = res;
								// The image token carries the remote URL and the displayed width
								// and height, for example "[@0,url,100.0,80.0@]".
								currentImgInfo = "[@" + MSG_IMG + ","
										+ imgRemoteUrl + ","
										+ ((ChatImgVO) curUploadChatMsgEntity).getImgW() + ","
										+ ((ChatImgVO) curUploadChatMsgEntity).getImgH() + "@]";
								sendGroupMsgHandler(currentImgInfo);
							}
							showFileUploadPro(0);
							startNextMediaUpload();
							System.out.println("上传成功：" + res);
						}
					}
				} catch (UnsupportedEncodingException ex) {
					System.out.println("异常：" + ex.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				synchronized (lock) {
					if (curUploadChatMsgEntity != null) {
						// The failed entity stays in the message list with state -1, so
						// reUploadVideoAudio can queue it again.
						curUploadChatMsgEntity.setUploadState(-1);
						showFileUploadPro(0);
						startNextMediaUpload();
						Toast.makeText(getActivity(), "上传失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Integer percent, for example 51200 of 204800 bytes gives 25; values over 100 are
				// not shown.
				int pro = bytesWritten * 100 / totalSize;
				if (pro <= 100) {
					showFileUploadPro(pro);
				}
				System.out.println("*****上传：" + pro);
			}
		});
	}

	private Bitmap photo;
	private String currentImgInfo;

	/**
	 * Stamps the entity with sendTime, a millisecond timestamp string, formatted as "yyyy-MM-dd
	 * HH:mm:ss", adds it to both lists, notifies the host activity, refreshes and scrolls the
	 * view, then trims old entries; exceptions inside the try block are only logged.
	 */
	private void addMsgToList(MsgEntity entity, String sendTime) {

		String formatT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(Long.parseLong(sendTime)));
		entity.setDate(formatT);
		
		try {
			synchronized (mDataArrays) {
				mDataArrays.add(entity);
			}
			synchronized (chatInfoDataList){
				chatInfoDataList.add(entity);
			}
			
			((MainScene) getActivity()).showChatInfo(entity);
			
			mAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(mListView.getCount() - 1);
			
			// Example: the add that makes 200 entries moves entries 0 to 49 into the removed list
			// and removeAll leaves 150.
			if(mDataArrays.size() >= listMaxSize){
				for(int i=0;i<removelistSize;i++){
					mRemovedDataArrays.add(mDataArrays.get(i));
				}
				synchronized (mDataArrays) {
					mDataArrays.removeAll(mRemovedDataArrays);
				}
				
				mAdapter.notifyDataSetChanged();
				mListView.smoothScrollToPosition(mListView.getCount() - 1);
			}
			
		
		System.out.println("****************************************");
		System.out.println("mListView集合中总长度："+mListView.getCount());
		System.out.println("mListView集合中已显示总长度："+mListView.getChildCount());
		System.out.println("****************************************");
		
			
		} catch (Exception ex) {
			System.out.println("list插入数据异常：" + ex.getMessage());
		}
	}

	/**
	 * Scales the displayed size: a narrow image taller than 80 is set to height 80 with width
	 * scaled to match, an image within 100x80 keeps its size, and any other image is set to height
	 * 80 with proportional width; the entity then goes to the list and the upload queue.
	 */
	private void addImgToEditor(Bitmap bitmap, String path) {
		System.out.println("bitmap.getWidth():" + bitmap.getWidth()
				+ " bitmap.getHeight()" + bitmap.getHeight());
		ChatImgVO imgVo = new ChatImgVO();
		if (bitmap.getWidth() <= imgMaxW && bitmap.getHeight() > imgMaxH) {
			imgVo.setImgH(imgMaxH);
			// Example: 60x120 gives height 80 and width 60 × 80 / 120 = 40.
			imgVo.setImgW(bitmap.getWidth() * imgVo.getImgH() / bitmap.getHeight());
		} else if (bitmap.getWidth() <= imgMaxW && bitmap.getHeight() <= imgMaxH) {
			imgVo.setImgW(bitmap.getWidth());
			imgVo.setImgH(bitmap.getHeight());
		} else {
			imgVo.setImgH(imgMaxH);
			// Example: 200x160 gives height 80 and width 80 × 200 / 160 = 100; a wide, short image
			// such as 300x40 gives width 600.
			imgVo.setImgW(imgVo.getImgH() * bitmap.getWidth() / bitmap.getHeight());
		}
		imgVo.setPath(path);
		imgVo.setRemotePath_big("file://"+path);
		imgVo.setRemotePath_small("file://"+path);
		imgVo.setName(Global.userNick);
		imgVo.setFromMobile("1");
		addMsgToList(imgVo, ""+ServerTimeService.getServerTime());
		addUploadQueueing(imgVo);
	}

	/**
	 * With an empty box the send button hides and the image button shows only in text mode; with
	 * text, the send button replaces the image button.
	 */
	private void imgBtnHandler() {
		if (sendMessage.getText().toString().length() == 0) {
			if (stat == 0) {
				btnSeletImg.setVisibility(View.VISIBLE);
			}
			btnSendMessage.setVisibility(View.GONE);
		} else {
			btnSeletImg.setVisibility(View.GONE);
			btnSendMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends nothing over the network here; it only broadcasts the message intent for the websocket
	 * side to send.
	 */
	private void sendGroupMsgHandler(String msg) {
		Intent msgI=WebSocketBroadType.getSendGroupMsgBundle(msg);
		getActivity().sendBroadcast(msgI); 
	}


	/**
	 * The current entity must be non-null; each caller runs while an upload is current.
	 */
	private void showFileUploadPro(int progress) {
		curUploadChatMsgEntity.setUploadPro(progress);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * getMaxAmplitude returns the peak since the previous call; dividing by 2700 maps it to
	 * roughly 0 to 12, for example 8100 gives 3.0.
	 */
	public double getAmplitude() {
		return (recorder != null) ? (recorder.getMaxAmplitude() / 2700.0) : 0;

	}

	private void startMicAnim() {
		micHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stopMicAnim() {
		micHandler.removeCallbacks(mPollTask);
		soundVolume.setImageResource(R.drawable.amp1);
	}

	private static final int POLL_INTERVAL = 300;

	/**
	 * Reposts itself every 300 ms until stopMicAnim removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			double amp = getAmplitude();
			updateDisplay(amp);
			micHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Truncates the scaled amplitude and maps each pair of values to one image: 0–1 gives amp1, up
	 * to 10–11 for amp6, and anything higher gives amp7.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			soundVolume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			soundVolume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			soundVolume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			soundVolume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			soundVolume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			soundVolume.setImageResource(R.drawable.amp6);
			break;
		default:
			soundVolume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * Keeps the left compound drawable of the tapped button as the running animation so that
	 * releasePlayMedia can stop it; the cast requires that drawable to be an AnimationDrawable.
	 */
	public void audioClick(View view) {
		mSurfaceView.setVisibility(View.GONE);
		curAudioAnim = (AnimationDrawable) ((Button) view).getCompoundDrawables()[0];
	}

	public void videoClick(View view) {
		System.out.println("里边的点击事件");
		mSurfaceView.setVisibility(View.GONE);
		isPlayingVideo = true;
	}

	private boolean isClassMode = true;

	/**
	 * 更新成桌面模式
	 */
	public void deskModeHandler() {
		// The flag is updated even before the view exists; the null check skips the view changes
		// in that case.
		isClassMode = false;
		if (btnCommon != null) {
			btnCommon.setVisibility(View.GONE);
			common_tip.setVisibility(View.GONE);
			btnHideVideo.setVisibility(View.GONE);
		}
	}

	private boolean teacherOnline = false;

	/**
	 * 更新成课堂模式
	 * 
	 * @param teacherOnline
	 *            老师是否在线
	 */
	public void classModeHandler(boolean teacherOnline) {
		// Stores the teacher state read by onCreateView; the tip's visibility follows the last
		// showCommonTip call.
		isClassMode = true;
		this.teacherOnline = teacherOnline;
		if (btnCommon != null) {
			btnCommon.setVisibility(View.VISIBLE);
			if(commonTipIsShow){
				common_tip.setVisibility(View.VISIBLE);
			}else{
				common_tip.setVisibility(View.GONE);
			}
				btnHideVideo.setVisibility(View.GONE);
		}
	}

	public String getMediaPath(View view) {
		// The view's tag holds the entity's index in mDataArrays; images return their big remote
		// path and other entities their local or play path.
		int selectedIndex = Integer.parseInt(view.getTag().toString());
		MsgEntity entity = mDataArrays.get(selectedIndex);
		if (entity == null) {
			return null;
		}else if(entity.getMsgType()==3){
			return  ((ChatImgVO) entity).getRemotePath_big();
		}else {
			return  ((ChatMsgEntity) entity).getPath();
		}
	}

	private void stopAudioAnim() {
		if (curAudioAnim != null) {
			curAudioAnim.stop();
			curAudioAnim.selectDrawable(0);
		}
	}

	/**
	 * Stops the audio button animation and hides the preview surface, leaving the fragment in a
	 * not-playing state.
	 */
	private void releasePlayMedia() {

		stopAudioAnim();

		mSurfaceView.setVisibility(View.INVISIBLE);

		isPlayingVideo = false;
	}
	
	private int curRecordType;
	
	/**
	 * -1：没有类型，1：音频，2：视频
	 */
	public int getCurRecordType(){
		// Returns -1 for no recording, 1 for audio and 2 for video.
		return curRecordType;
	}
	

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each tick adds a second and shows the remaining time; on the 20th tick the remaining time is
	 * 0, the task stops posting and stopMediaRecorder ends the clip.
	 */
	private Runnable countDownPollTask = new Runnable() {
		@Override
		public void run() {
			recordTime++;
			int remainTime = 20 - recordTime;
			setShowRecordTime(remainTime);
			if (recordTime < 20) {
				countDownHandler.postDelayed(countDownPollTask, 1000);
			} else {
				countDownHandler.removeCallbacks(countDownPollTask);
				stopMediaRecorder();
			}
		}
	};

	private void startCountDown(int recordType) {
		recordTime = 0;
		curRecordType = recordType;
		// Nothing appears at first because setShowRecordTime shows only values of 10 or less, so
		// the number becomes visible with 10 seconds left.
		setShowRecordTime(20);
		countDownHandler.postDelayed(countDownPollTask, 1000);
	}

	private void stopCountDown() {
		countDownHandler.removeCallbacks(countDownPollTask);
		hideRecordTimeText();
	}

	private void setShowRecordTime(int time) {
		if (time <= 10) {
			if (curRecordType == 1) {
				txt_audio_countdown.setText("" + time);
				txt_audio_countdown.setVisibility(View.VISIBLE);
			} else {
				txt_video_countdown.setText("" + time);
				System.out.println("txt_video_countdown.getVisibility():"+txt_video_countdown.getVisibility());
				txt_video_countdown.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Chooses the text from curRecordType, so it must run while that field still holds the
	 * finished recording's type.
	 */
	private void hideRecordTimeText(){
		if(curRecordType == 2){
			txt_video_countdown.setVisibility(View.GONE);
		}else{
			txt_audio_countdown.setVisibility(View.GONE);
		}
	}

	class EditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit re-evaluates which of the image and send buttons to show.
			imgBtnHandler();
		}

	}

	/**
	 * Replaces "[BR]" with newlines, then looks for the first "[@...@]" token: image, video and
	 * audio tokens from other users become media entities, while own media is skipped; a message
	 * without a token becomes a text entity, and own text also clears the input box.
	 */
	private void parseMsg(String msg, String userNick, String sendTime,
			String userName, String fromMobile) {
		Pattern pattern = Pattern.compile("\\[@+([\\s\\S]*?)@\\]");
		String s = msg.replaceAll("\\[BR\\]", "\n");
		Matcher match = pattern.matcher(s);
		boolean isOwn = false;
		if (userName.equals(Global.userName)) {
			isOwn = true;
		}
		if (match.find()) {
			// 第一个匹配字符的索引
			// 最后一个匹配字符之后的索引
			int startIndex = match.start();
			int endIndex = match.end();
				if (endIndex <= s.length()) {
					// Example: "[@2,abc.mp4,5,horizontal@]" yields fields "2", "abc.mp4", "5" and
					// "horizontal"; the substring skips the leading "[@" and the trailing "@]".
					String[] imgInfo = s.substring(startIndex + 2, endIndex - 2)
							.split(",");
					String preStr = s.substring(0, startIndex);
					String backStr = "";

					// Text after the token is kept only when the token does not end the string;
					// only image entities store this text and the text before the token.
					if (s.length() >= endIndex + 1) {
						backStr = s.substring(endIndex);
					}
					String img_type = imgInfo[0];
					if (img_type.equals(MSG_IMG)) {
							if (!isOwn) {
								ChatImgVO imgVo = new ChatImgVO();
								imgVo.setName(userNick);
								imgVo.setRemotePath_small(UrlDefine.CHATIMGLOAD + imgInfo[2]);
								imgVo.setRemotePath_big(UrlDefine.CHATIMGLOAD + imgInfo[1]);
								imgVo.setImgW(Float.parseFloat(imgInfo[3]));
								imgVo.setImgH(Float.parseFloat(imgInfo[4]));
								imgVo.setMsgType(3);
								imgVo.setPreStr(preStr);
								imgVo.setBackStr(backStr);
								imgVo.setFromMobile(fromMobile);
								addMsgToList(imgVo, sendTime);
							}

					} else if (img_type.equals(MSG_VIDEO)) {
						if (!isOwn) {
							ChatMsgEntity entity = new ChatMsgEntity();
							entity.setName(userNick);
							entity.setMsgType(2);
							entity.setPath(UrlDefine.PLAY_MEDIA + imgInfo[1]);
							entity.setTimeLen(Integer.parseInt(imgInfo[2]));
							entity.setFromMobile(fromMobile);
							addMsgToList(entity, sendTime);
						} else {
							System.out.println("自己发的视频消息不显示");
						}
					} else if (img_type.equals(MSG_AUDIO)) {
						if (!isOwn) {
							ChatMsgEntity entity = new ChatMsgEntity();
							entity.setName(userNick);
							entity.setMsgType(1);
							entity.setPath(UrlDefine.PLAY_MEDIA + imgInfo[1]);
							// The length is parsed as a float and truncated, so "4.7" gives 4
							// seconds.
							int len=(int) Float.parseFloat(imgInfo[2]);
							entity.setTimeLen(len);
							entity.setFromMobile(fromMobile);
							addMsgToList(entity, sendTime);
						} else {
							System.out.println("自己发的音频消息不显示");
						}
					}
				}
		} else {
			ChatTextEntity entity = new ChatTextEntity();
			entity.setMsgType(0);
			entity.setText(s);
			entity.setName(userNick);
			entity.setFromMobile(fromMobile);
			addMsgToList(entity, sendTime);

			if (isOwn) {
				sendMessage.setText("");
			}
		}
	}
	
	
	/**
	 * The "msg" field of the content JSON is the chat text passed to parseMsg with sender, time
	 * and client type; parse errors are ignored and the message is dropped.
	 */
	private void processChat(GroupMsg msg) {
	 try{
		  String message=msg.getContent();
		  String co=new JSONObject(message).getString("msg");
		  parseMsg(co,msg.getNickname(),msg.getTime().toString(),msg.getUsername(),String.valueOf(msg.getClient()));
		 }catch(JSONException ex){
			 
		 }catch(Exception ex){
			 
		 }
	}
	
	/**
	 * Stores the "tag" value as the global shut-up flag and refreshes the button; a bad value
	 * leaves the flag unchanged.
	 */
	private void processGAG(GroupMsg msg){
		try{
			String message=msg.getContent();
			String gag=new JSONObject(message).getString("tag");
			Global.shutuptag=Integer.valueOf(gag);
			shutUpHandler();
		}catch(JSONException ex){
		}catch(Exception ex){
		}
	}
	
	
	
   public class  ChatReceiveBroadcase extends BroadcastReceiver{

		/**
		 * Accepts only the websocket action, with a "websocketMsg" bundle whose type is
		 * "websokcetReceiver", and routes the GroupMsg by command: "chat" goes to processChat and
		 * "gag" to processGAG.
		 */
		@Override
		public void onReceive(Context arg0, Intent intent) {	
			if(intent.getAction().equals("com.app.websocketReceive")){
				Bundle bundle=intent.getBundleExtra("websocketMsg");
				if(bundle!=null){
					String receiveType=bundle.getString("webscoketType");
					if("websokcetReceiver".equals(receiveType)){
						GroupMsg msg=(GroupMsg)bundle.getSerializable("websocketContent");
						if(msg!=null){
							if("chat".equals(msg.getCmd())){
								processChat(msg);
							}else if("gag".equals(msg.getCmd())){
								processGAG(msg);
							}
						}
					}
				}
			}
		}
		   
	   }

	/**
	 * 将消息重新加入上传队列
	 * @param entity
	 */
	public void reUploadVideoAudio(MsgEntity entity){
		// Puts an entity back into the upload queue, for example after a failed upload left it in
		// state -1.
		addUploadQueueing(entity);
	}

}

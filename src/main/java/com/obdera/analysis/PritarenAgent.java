/*
 * Records user and learning events from an Android app into local database tables and later
 * uploads them in batches. init must run first: it keeps the application context, the domain type
 * and the device system, and builds one shared AppRunTimeInfo whose app key and device id are
 * stamped on each stored record. Each record method checks the isCollectInfo switch, rejects empty
 * required fields by logging an error, fills an entity and hands it to a per-entity DbService for
 * storage. uploadAppCollectData reads those tables on a background thread when on WiFi and clears
 * a table only after its upload reports success. release clears the shared static state again.
 */
package com.obdera.analysis;

import android.content.Context;

import com.obdera.analysis.db.AppRunTimeInfoDbService;
import com.obdera.analysis.db.DbHelper;
import com.obdera.analysis.db.DeleteInfoDbService;
import com.obdera.analysis.db.DownloadVideoInfoDbService;
import com.obdera.analysis.db.NoteInfoDbService;
import com.obdera.analysis.db.OperatInfoDbService;
import com.obdera.analysis.db.PreventUserInfoDbService;
import com.obdera.analysis.db.UserAnswerInfoDbService;
import com.obdera.analysis.db.UserBuyBookInfoDbService;
import com.obdera.analysis.db.UserBuyClassInfoDbService;
import com.obdera.analysis.db.UserDoProblemInfoDbService;
import com.obdera.analysis.db.UserLoginDbService;
import com.obdera.analysis.db.UserRegisterDbService;
import com.obdera.analysis.db.VideoInfoDbService;
import com.obdera.analysis.db.VideoPlayInfoDbService;
import com.obdera.analysis.entity.ActionType;
import com.obdera.analysis.entity.AppRunTimeInfo;
import com.obdera.analysis.entity.DeleteInfo;
import com.obdera.analysis.entity.DoaminType;
import com.obdera.analysis.entity.DownloadVideoInfo;
import com.obdera.analysis.entity.MobileSystem;
import com.obdera.analysis.entity.NoteInfo;
import com.obdera.analysis.entity.OperatInfo;
import com.obdera.analysis.entity.PreventUserInfo;
import com.obdera.analysis.entity.UserAnswerInfo;
import com.obdera.analysis.entity.UserBuyBookInfo;
import com.obdera.analysis.entity.UserBuyClassInfo;
import com.obdera.analysis.entity.UserDoProblemInfo;
import com.obdera.analysis.entity.UserLoginInfo;
import com.obdera.analysis.entity.UserRegisterInfo;
import com.obdera.analysis.entity.VideoInfo;
import com.obdera.analysis.entity.VideoPlayInfo;
import com.obdera.analysis.task.UploadAppInfo;
import com.obdera.analysis.task.UploadMobileInfo;
import com.obdera.analysis.util.Logger;
import com.obdera.analysis.util.NetUtil;
import com.obdera.analysis.util.PhoneUtil;
import com.obdera.analysis.util.StringUtil;
import com.obdera.analysis.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @描述 用户行为数据收集类
 * 
 */
public class PritarenAgent {
	/**
	 * Application context saved by init and passed to every DbService and to the WiFi check. It is
	 * null before init and after release.
	 */
	private static Context context;
	public final static String TAG = "PritarenAgent";
	/**
	 * Lower bound that the runtime-info table size is compared against in uploadAppCollectData.
	 * Because it is 0, that check only excludes an empty table, and the tighter limit of 40 rows
	 * below it decides the upload.
	 */
	public static final int SYNC_BIG_DATA = 0;
	/**
	 * Device system last given to init or setDeviceType. It is read only through the shared
	 * AppRunTimeInfo, which receives it when built or updated.
	 */
	private static MobileSystem mobileSystem;
	/**
	 * Single shared holder for app key, device id, network, model and versions, and the logged-in
	 * uid. The record methods store a row only while it is non-null, so nothing is stored before
	 * init or after release.
	 */
	private static AppRunTimeInfo appRunTimeInfo = null;
	/**
	 * Domain type whose getName() is written into the website field of the records that carry one.
	 */
	private static DoaminType webType;
	/**
	 * Global collection switch, true by default. When false, the record methods return without
	 * validating or storing anything.
	 */
	private static boolean isCollectInfo = true;

	/**
	 * Releases the database helper first and then drops the shared state. After this call, record
	 * methods store nothing until init runs again, because appRunTimeInfo is null.
	 */
	public static void release() {
		DbHelper.release();
		webType = null;
		mobileSystem = null;
		appRunTimeInfo = null;
		context = null;
	}

	/**
	 * Does nothing when _webType is null. Any exception inside, such as a null _context, is
	 * printed and swallowed, which leaves the fields assigned before the failure in place.
	 */
	public static void init(Context _context, DoaminType _webType, MobileSystem _mobileSystem) {
		if (_webType != null && !"".equals(_webType)) {
			try {
				// Keeps the application context rather than the caller's context, so the static
				// field does not hold on to an Activity or other short-lived component.
				context = _context.getApplicationContext();
				mobileSystem = _mobileSystem;
				webType = _webType;
				// AppRunTimeInfo is built only once. A later init keeps the existing object, so a
				// different _mobileSystem passed then reaches it only through setDeviceType. After
				// release it is null again and gets rebuilt here.
				if (appRunTimeInfo == null) {
					appRunTimeInfo = new AppRunTimeInfo(context, mobileSystem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置设备类型
	 * 
	 * @param _mobileSystem
	 *            设备类型
	 */
	public static void setDeviceType(MobileSystem _mobileSystem) {
		// Requires init to have run. Otherwise appRunTimeInfo is null and the call fails inside
		// the try, although mobileSystem has already been replaced by then.
		try {
			mobileSystem = _mobileSystem;
			// The runtime info keeps the system as a string built from the enum's numeric value,
			// for example "" + 2 gives "2". The database row is then updated through
			// AppRunTimeInfoDbService so later uploads carry it.
			appRunTimeInfo.setMobileSystem("" + mobileSystem.getValues());
			AppRunTimeInfoDbService dbService = new AppRunTimeInfoDbService(context, appRunTimeInfo);
			dbService.updateMobileSystem(mobileSystem);
			Logger.i(TAG, "设置设备类型为：" + mobileSystem.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置WEB类型
	 * 
	 * @param _webType
	 *            WEB类型
	 */
	public static void setWebType(DoaminType _webType) {
		// Affects only records created after this call, because each record reads
		// webType.getName() when it is built.
		webType = _webType;
	}
	/**
	 * Only the record methods consult this flag. uploadAppCollectData still sends rows already
	 * stored.
	 */
	public static void setIsCollectInfo(boolean _isCollectInfo) {
			isCollectInfo = _isCollectInfo;
	}

	/**
	 * 收集用户注册信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param phone
	 *            手机号
	 * @param userName
	 *            用户名
	 */
	public static void registerUser(String uid, String phone, String userName) {
		// Exceptions thrown anywhere here, including inside the DbService, are printed and
		// swallowed, so the caller never sees a failure.
		try {
			if (isCollectInfo) {
				// Checks run in order and only the first empty field is logged. uid and userName
				// are required, while phone may be empty and is stored as given.
				if (StringUtil.isEmpty(uid)) {
					Logger.e(TAG, "registerUser()中uid不可为空");
				} else if (StringUtil.isEmpty(userName)) {
					Logger.e(TAG, "registerUser()中userName不可为空");
				} else {
					// Without init no row is written, but the info log below still runs, so that
					// message does not prove that a row was stored.
					if (appRunTimeInfo != null) {
						UserRegisterInfo userRegisterInfo = new UserRegisterInfo();
						userRegisterInfo.setAppkey(appRunTimeInfo.getAppKey());
						userRegisterInfo.setDatatype("register");
						userRegisterInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						userRegisterInfo.setMobile(phone);
						// The registration date comes from the device clock at the moment of the
						// call, not from any server value.
						userRegisterInfo.setRegisterdate(TimeUtil.getCurrentDate());
						userRegisterInfo.setUserid(uid);
						userRegisterInfo.setUsername(userName);
						userRegisterInfo.setWebsite(webType.getName());
						UserRegisterDbService dbService = new UserRegisterDbService(context);
						dbService.insertUserRegisterInfo(userRegisterInfo);
					}
					Logger.i(TAG, "收集用户注册信息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户登录信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param userName
	 *            用户名
	 */
	public static void loginUser(String uid, String userName) {
		// Same pattern as registerUser. uid and userName are required and all failures are
		// swallowed.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(uid)) {
					Logger.e(TAG, "loginUser()中uid不可为空");
				} else if (StringUtil.isEmpty(userName)) {
					Logger.e(TAG, "loginUser()中userName不可为空");
				} else {
					// The login row is written first, and then the shared runtime info takes the
					// uid. Both steps are skipped when init has not run.
					if (appRunTimeInfo != null) {
						UserLoginInfo userLoginInfo = new UserLoginInfo();
						userLoginInfo.setAppkey(appRunTimeInfo.getAppKey());
						userLoginInfo.setDatatype("login");
						userLoginInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						userLoginInfo.setLogindate(TimeUtil.getCurrentDate());
						userLoginInfo.setUserid(uid);
						userLoginInfo.setUsername(userName);
						userLoginInfo.setWebsite(webType.getName());
						UserLoginDbService dbService = new UserLoginDbService(context);
						dbService.insertUserLoginInfo(userLoginInfo);

						// The uid is set in memory and persisted through updateUid, so the
						// runtime-info rows uploaded later are tied to this user.
						appRunTimeInfo.setUid(uid);
						AppRunTimeInfoDbService runTimeDbService = new AppRunTimeInfoDbService(context, appRunTimeInfo);
						runTimeDbService.updateUid(uid);

					}
					Logger.i(TAG, "收集用户登录信息");
					Logger.i(TAG, "设置用户登录ID成功");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集被阻止登录用户信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param userName
	 *            用户名
	 */
	public static void preventUserLogin(String uid, String userName) {
		// Records a blocked login. It requires uid and userName, and unlike the login record it
		// copies the device details from the runtime info as well.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(uid)) {
					Logger.e(TAG, "preventUserLogin()中uid不可为空");
				} else if (StringUtil.isEmpty(userName)) {
					Logger.e(TAG, "preventUserLogin()中userName不可为空");
				} else {
					if (appRunTimeInfo != null) {
						PreventUserInfo preventUserInfo = new PreventUserInfo();
						// These entity setters carry letter prefixes. The record has no website
						// field, so webType is not read here.
						preventUserInfo.setA_datatype("prevent_user");
						preventUserInfo.setB_userid(uid);
						preventUserInfo.setC_username(userName);
						preventUserInfo.setD_appkey(appRunTimeInfo.getAppKey());
						preventUserInfo.setE_network(appRunTimeInfo.getNetType());
						preventUserInfo.setF_system(appRunTimeInfo.getMobileSystem());
						preventUserInfo.setG_model(appRunTimeInfo.getMobileModel());
						preventUserInfo.setH_systemversion(appRunTimeInfo.getSystemVersion());
						preventUserInfo.setI_appversion(appRunTimeInfo.getAppVersion());
						preventUserInfo.setJ_operator(appRunTimeInfo.getOperator());
						// Latitude is always stored as an empty string. No location value is read
						// anywhere in this class.
						preventUserInfo.setK_latitude("");
						preventUserInfo.setL_deviceid(appRunTimeInfo.getDeviceId());
						preventUserInfo.setM_operatedate(TimeUtil.getCurrentDate());
						PreventUserInfoDbService dbService = new PreventUserInfoDbService(context);
						dbService.insertPreventUserInfo(preventUserInfo);
					}
					Logger.i(TAG, "收集被阻止登录用户信息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 退出登录，清空用户ID
	 * 
	 */
	public static void exitLogin() {
		// Does not check isCollectInfo and does nothing before init.
		try {
			if (appRunTimeInfo != null) {
				// Clears only the in-memory uid. No DbService is called here, so a uid already
				// written to the runtime-info table by loginUser stays there.
				appRunTimeInfo.setUid("");
				Logger.i(TAG, "退出登录，清空用户ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录用户看课视频信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param cwareid
	 *            视频课件ID
	 * @param videoid
	 *            视频ID
	 * @param isCharge
	 *            是否收费
	 * @param beginTime
	 *            看课开始时间
	 * @param requestUrl
	 *            请求的url
	 */
	public static void courseUserPlayVideoRecord(String uid, String cwareid, String videoid, boolean isCharge, String beginTime,
			String requestUrl) {
		// uid is not validated in this method, so an empty or null uid is stored as passed. The
		// remaining five arguments are required.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(cwareid)) {
					Logger.e(TAG, "courseUserPlayVideoRecord()中cwareid不可为空");
				} else if (StringUtil.isEmpty(videoid)) {
					Logger.e(TAG, "courseUserPlayVideoRecord()中videoid不可为空");
				} else if (StringUtil.isEmpty(isCharge + "")) {
					Logger.e(TAG, "courseUserPlayVideoRecord()中isCharge不可为空");
				} else if (StringUtil.isEmpty(beginTime)) {
					Logger.e(TAG, "courseUserPlayVideoRecord()中beginTime不可为空");
				} else if (StringUtil.isEmpty(requestUrl)) {
					Logger.e(TAG, "courseUserPlayVideoRecord()中requestUrl不可为空");
				} else {
					if (appRunTimeInfo != null) {
						VideoInfo videoInfo = new VideoInfo();
						videoInfo.setAppkey(appRunTimeInfo.getAppKey());
						videoInfo.setBeginningtime(beginTime);
						videoInfo.setCwareid(cwareid);
						videoInfo.setDatatype("videoplay_video");
						videoInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						// The charge flag is stored as the text "true" or "false".
						videoInfo.setIscharge(isCharge+"");
						videoInfo.setOperdate(TimeUtil.getCurrentDate());
						videoInfo.setRequestutl(requestUrl);
						// The URL type is fixed to "http" whatever scheme requestUrl uses.
						videoInfo.setUrltype("http");
						videoInfo.setUserid(uid);
						videoInfo.setVideoid(videoid);
						videoInfo.setWebsite(webType.getName());
						VideoInfoDbService dbService = new VideoInfoDbService(context);
						dbService.insertVideoInfo(videoInfo);
					}
					Logger.i(TAG, "收集用户看课视频信息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录用户课视频播放进度信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param cwareid
	 *            视频课件ID
	 * @param videoid
	 *            视频ID
	 * @param endTime
	 *            看课结束时的视频播放进度的时间
	 * @param playlen
	 *            播放总时间
	 * @param requestUrl
	 *            请求的url
	 */
	public static void courseUserPlayVideoPositionRecord(String uid, String cwareid, String videoid, String endTime, String playlen,
			String requestUrl) {
		// Records playback progress. endTime and playlen are free-form strings stored unchanged,
		// and uid is again optional.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(cwareid)) {
					Logger.e(TAG, "courseUserPlayVideoPositionRecord()中cwareid不可为空");
				} else if (StringUtil.isEmpty(videoid)) {
					Logger.e(TAG, "courseUserPlayVideoPositionRecord()中videoid不可为空");
				} else if (StringUtil.isEmpty(endTime)) {
					Logger.e(TAG, "courseUserPlayVideoPositionRecord()中endTime不可为空");
				} else if (StringUtil.isEmpty(playlen)) {
					Logger.e(TAG, "courseUserPlayVideoPositionRecord()中playlen不可为空");
				} else if (StringUtil.isEmpty(requestUrl)) {
					Logger.e(TAG, "courseUserPlayVideoPositionRecord()中requestUrl不可为空");
				} else {
					if (appRunTimeInfo != null) {
						VideoPlayInfo videoInfo = new VideoPlayInfo();
						videoInfo.setAppkey(appRunTimeInfo.getAppKey());
						videoInfo.setEndtime(endTime);
						videoInfo.setCwareid(cwareid);
						// Rows of this type go to a separate table that uploadAppCollectData sends
						// only after more than 40 rows have accumulated.
						videoInfo.setDatatype("videoplay_play");
						videoInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						videoInfo.setPlaylen(playlen);
						videoInfo.setOperdate(TimeUtil.getCurrentDate());
						videoInfo.setRequestutl(requestUrl);
						videoInfo.setUserid(uid);
						videoInfo.setVideoid(videoid);
						videoInfo.setWebsite(webType.getName());
						VideoPlayInfoDbService dbService = new VideoPlayInfoDbService(context);
						dbService.insertVideoPlayInfo(videoInfo);
					}
					Logger.i(TAG, "收集用户看课信息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录用户笔记信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param cwareid
	 *            视频课件ID
	 * @param videoid
	 *            视频ID
	 * @param requestUrl
	 *            请求的url
	 * @param playposition
	 *            笔记对应视频位置
	 * @param notecontent
	 *            用户笔记内容
	 * @param jyid
	 *            用户笔记标识ID，用于区分笔记，必填
	 */
	public static void courseUserNoteRecord(String uid, String cwareid, String videoid, String playposition, String notecontent,
			String jyid, String requestUrl) {
		// jyid is required along with cwareid, videoid, playposition and notecontent. requestUrl
		// is not validated and may be empty.
		try {
			if (isCollectInfo) {
				
			if (StringUtil.isEmpty(cwareid)) {
				Logger.e(TAG, "courseUserNoteRecord()中cwareid不可为空");
			} else if (StringUtil.isEmpty(videoid)) {
				Logger.e(TAG, "courseUserNoteRecord()中videoid不可为空");
			} else if (StringUtil.isEmpty(playposition)) {
				Logger.e(TAG, "courseUserNoteRecord()中playposition不可为空");
			} else if (StringUtil.isEmpty(notecontent)) {
				Logger.e(TAG, "courseUserNoteRecord()中notecontent不可为空");
			} else if (StringUtil.isEmpty(jyid)) {
				Logger.e(TAG, "courseUserNoteRecord()中jyid不可为空");
			} else {
				if (appRunTimeInfo != null) {
					NoteInfo noteInfo = new NoteInfo();
					noteInfo.setAppkey(appRunTimeInfo.getAppKey());
					noteInfo.setPlayposition(playposition);
					noteInfo.setCwareid(cwareid);
					noteInfo.setDatatype("videoplay_note");
					noteInfo.setDeviceid(appRunTimeInfo.getDeviceId());
					// Each tab, newline and carriage return is removed, not replaced by a space.
					// For example "a\tb\r\nc" is stored as "abc".
					noteInfo.setNotecontent(notecontent.replaceAll("\t|\n|\r", ""));
					noteInfo.setJyid(jyid);
					noteInfo.setOperdate(TimeUtil.getCurrentDate());
					noteInfo.setRequestutl(requestUrl);
					noteInfo.setUserid(uid);
					noteInfo.setVideoid(videoid);
					noteInfo.setWebsite(webType.getName());
					NoteInfoDbService dbService = new NoteInfoDbService(context);
					dbService.insertNoteInfo(noteInfo);
				}
				Logger.i(TAG, "收集用户笔记信息");
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records a player action. Besides cwareid, videoid and beforeTime, the required fields depend
	 * on the action type: CHANGE_SPEED needs speedNum; CHANGE_VIDEO_EFFECT, VOLUME and
	 * SET_FRONT_OR_BG need effect; SET_COLOR needs lighter. For other action types those fields
	 * may be empty.
	 */
	public static void courseUserActionRecord(String uid, String cwareid, String videoid, ActionType actionType, String beforeTime,
			String afterTime, String speedNum, String effect, String lighter, String requestUrl) {
		try {
			if (isCollectInfo) {
				
			if (StringUtil.isEmpty(cwareid)) {
				Logger.e(TAG, "courseUserActionRecord()中cwareid不可为空");
			} else if (StringUtil.isEmpty(videoid)) {
				Logger.e(TAG, "courseUserActionRecord()中videoid不可为空");
			} else if (StringUtil.isEmpty(beforeTime)) {
				Logger.e(TAG, "courseUserActionRecord()中beforeTime不可为空");
			} else if (actionType.equals(ActionType.CHANGE_SPEED) && StringUtil.isEmpty(speedNum)) {
				Logger.e(TAG, "courseUserActionRecord()中speedNum不可为空");
			} else if (actionType.equals(ActionType.CHANGE_VIDEO_EFFECT) && StringUtil.isEmpty(effect)) {
				Logger.e(TAG, "视频效果切换：courseUserActionRecord()中effect不可为空");
			} else if (actionType.equals(ActionType.VOLUME) && StringUtil.isEmpty(effect)) {
				Logger.e(TAG, "设置音量：courseUserActionRecord()中effect不可为空");
			} else if (actionType.equals(ActionType.SET_FRONT_OR_BG) && StringUtil.isEmpty(effect)) {
				Logger.e(TAG, "设置字体和背景颜色：courseUserActionRecord()中effect不可为空");
			} else if (actionType.equals(ActionType.SET_COLOR) && StringUtil.isEmpty(lighter)) {
				Logger.e(TAG, "courseUserActionRecord()中lighter不可为空");
			} else {
				if (appRunTimeInfo != null) {
					OperatInfo operatInfo = new OperatInfo();
					operatInfo.setAppkey(appRunTimeInfo.getAppKey());
					// The operation type is stored as the enum's numeric value turned into text.
					operatInfo.setOperatetype(actionType.getValues() + "");
					operatInfo.setBeforetime(beforeTime);
					operatInfo.setAftertime(afterTime);
					// Contrast and saturation are always stored as empty strings.
					operatInfo.setContrast("");
					operatInfo.setEffect(effect);
					operatInfo.setLighter(lighter);
					operatInfo.setSaturation("");
					operatInfo.setSpeednum(speedNum);
					operatInfo.setCwareid(cwareid);
					operatInfo.setDatatype("videoplay_operate");
					operatInfo.setDeviceid(appRunTimeInfo.getDeviceId());
					operatInfo.setOperdate(TimeUtil.getCurrentDate());
					operatInfo.setRequestutl(requestUrl);
					operatInfo.setUserid(uid);
					operatInfo.setVideoid(videoid);
					operatInfo.setWebsite(webType.getName());
					OperatInfoDbService dbService = new OperatInfoDbService(context);
					dbService.insertOperatInfo(operatInfo);
				}
				Logger.i(TAG, "收集用户笔记信息");
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录用户删除视频课件信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param cwareid
	 *            视频课件ID
	 * @param videoid
	 *            视频ID
	 */
	public static void courseUserDeleteVideoRecord(String uid, String cwareid, String videoid) {
		// Only cwareid and videoid are required. uid may be empty.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(cwareid)) {
					Logger.e(TAG, "courseUserDeleteVideoRecord()中cwareid不可为空");
				} else if (StringUtil.isEmpty(videoid)) {
					Logger.e(TAG, "courseUserDeleteVideoRecord()中videoid不可为空");
				} else {
					if (appRunTimeInfo != null) {
						DeleteInfo deleteInfo = new DeleteInfo();
						deleteInfo.setAppkey(appRunTimeInfo.getAppKey());
						deleteInfo.setCwareid(cwareid);
						deleteInfo.setDatatype("videoplay_del");
						// Delete date and operation date come from two separate calls to
						// getCurrentDate, so they can differ if the clock rolls over between them.
						deleteInfo.setDeldate(TimeUtil.getCurrentDate());
						deleteInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						deleteInfo.setOperdate(TimeUtil.getCurrentDate());
						deleteInfo.setUserid(uid);
						deleteInfo.setVideoid(videoid);
						deleteInfo.setWebsite(webType.getName());
						DeleteInfoDbService dbService = new DeleteInfoDbService(context);
						dbService.insertDeleteInfo(deleteInfo);
					}
					Logger.i(TAG, "收集用户删除视频信息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录用户下载视频信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param cwareid
	 *            视频课件ID
	 * @param videoid
	 *            视频ID
	 */
	public static void courseUserDownloadVideoRecord(String uid, String cwareid, String videoid) {
		// Same shape as the delete record. Rows go to a table that is uploaded only after more
		// than 30 rows.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(cwareid)) {
					Logger.e(TAG, "courseUserDownloadVideoRecord()中cwareid不可为空");
				} else if (StringUtil.isEmpty(videoid)) {
					Logger.e(TAG, "courseUserDownloadVideoRecord()中videoid不可为空");
				} else {
					if (appRunTimeInfo != null) {
						DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();
						downloadVideoInfo.setAppkey(appRunTimeInfo.getAppKey());
						downloadVideoInfo.setCwareid(cwareid);
						downloadVideoInfo.setDatatype("videoplay_down");
						downloadVideoInfo.setDowndate(TimeUtil.getCurrentDate());
						downloadVideoInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						downloadVideoInfo.setOperdate(TimeUtil.getCurrentDate());
						downloadVideoInfo.setUserid(uid);
						downloadVideoInfo.setVideoid(videoid);
						downloadVideoInfo.setWebsite(webType.getName());
						DownloadVideoInfoDbService dbService = new DownloadVideoInfoDbService(context);
						dbService.insertDownloadVideoInfo(downloadVideoInfo);
					}
					Logger.i(TAG, "收集用户下载视频信息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录用户做题信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param courseid
	 *            课程ID
	 * @param paperid
	 *            试卷ID
	 * @param pointid
	 *            知识点ID
	 * @param unitid
	 *            章节单元ID
	 * @param questionid
	 *            试题ID
	 */
	public static void examUserRecord(String uid, String courseid, String paperid, String pointid, String unitid, String questionid,
			Boolean isFav) {
		// isFav must be non-null: isFav.toString() throws on null, and the catch swallows it with
		// nothing stored. For any non-null value the text is "true" or "false", so the emptiness
		// check that follows never fires.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(courseid)) {
					Logger.e(TAG, "examUserRecord()中courseid不可为空");
				} else if (StringUtil.isEmpty(questionid)) {
					Logger.e(TAG, "examUserRecord()中questionid不可为空");
				} else if (StringUtil.isEmpty(isFav.toString())) {
					Logger.e(TAG, "examUserRecord()中favid不可为空");
				} else {
					if (appRunTimeInfo != null) {
						UserDoProblemInfo userDoProblemInfo = new UserDoProblemInfo();
						userDoProblemInfo.setAppkey(appRunTimeInfo.getAppKey());
						userDoProblemInfo.setCourseid(courseid);
						userDoProblemInfo.setDatatype("qz");
						userDoProblemInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						userDoProblemInfo.setExamdate(TimeUtil.getCurrentDate());
						userDoProblemInfo.setQuestionid(questionid);
						// The favourite flag is stored in the favid field as "true" or "false".
						userDoProblemInfo.setFavid(isFav.toString());
						userDoProblemInfo.setOperdate(TimeUtil.getCurrentDate());
						userDoProblemInfo.setPaperid(paperid);
						userDoProblemInfo.setPointid(pointid);
						userDoProblemInfo.setUnitid(unitid);
						userDoProblemInfo.setUserid(uid);
						userDoProblemInfo.setWebsite(webType.getName());
						UserDoProblemInfoDbService dbService = new UserDoProblemInfoDbService(context);
						dbService.insertUserDoProblemInfo(userDoProblemInfo);
					}
					Logger.i(TAG, "收集用户做题信息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录用户做题信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param ebookID
	 *            电子书ID
	 * @param paperverwid
	 *            试卷version
	 * @param chaptered
	 *            知识点ID
	 * @param sectionid
	 *            章节单元ID
	 * @param questionid
	 *            试题ID
	 * @param useranswer
	 *            用户答案
	 */
	public static void examEbookRecord(String uid, String ebookID, String paperverwid, String chaptered, String sectionid,
			String questionid, String useranswer) {
		// Reuses the problem entity with remapped fields: ebookID goes to courseid, paperverwid to
		// paperid, chaptered to pointid, sectionid to unitid and useranswer to favid. The datatype
		// "ebook_qz" tells these rows apart from the "qz" rows written by examUserRecord.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(ebookID)) {
					Logger.e(TAG, "examEbookRecord()中ebookID不可为空");
				} else if (StringUtil.isEmpty(chaptered)) {
					Logger.e(TAG, "examEbookRecord()中chaptered不可为空");
				} else if (StringUtil.isEmpty(sectionid)) {
					Logger.e(TAG, "examEbookRecord()中sectionid不可为空");
				} else if (StringUtil.isEmpty(questionid)) {
					Logger.e(TAG, "examEbookRecord()中questionid不可为空");
				} else if (StringUtil.isEmpty(useranswer)) {
					Logger.e(TAG, "examEbookRecord()中useranswer不可为空");
				} else {
					if (appRunTimeInfo != null) {
						UserDoProblemInfo userDoProblemInfo = new UserDoProblemInfo();
						userDoProblemInfo.setAppkey(appRunTimeInfo.getAppKey());
						userDoProblemInfo.setCourseid(ebookID);
						userDoProblemInfo.setDatatype("ebook_qz");
						userDoProblemInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						userDoProblemInfo.setExamdate(TimeUtil.getCurrentDate());
						userDoProblemInfo.setQuestionid(questionid);
						userDoProblemInfo.setFavid(useranswer);
						userDoProblemInfo.setOperdate(TimeUtil.getCurrentDate());
						userDoProblemInfo.setPaperid(paperverwid);
						userDoProblemInfo.setPointid(chaptered);
						userDoProblemInfo.setUnitid(sectionid);
						userDoProblemInfo.setUserid(uid);
						userDoProblemInfo.setWebsite(webType.getName());
						UserDoProblemInfoDbService dbService = new UserDoProblemInfoDbService(context);
						// Uses updateUserDoProblemInfo rather than an insert. How an existing row
						// is matched or added is decided inside that service.
						dbService.updateUserDoProblemInfo(userDoProblemInfo);
					}
					Logger.i(TAG, "收集用户做题信息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户答疑信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param contentType
	 *            版块
	 * @param chapterid
	 *            章
	 * @param pageid
	 *            页
	 * @param themeid
	 *            主题
	 * @param siteCourseid
	 *            课程ID
	 * @param floorNum
	 *            楼层
	 */
	public static void faqUserRecord(String uid, String contentType, String chapterid, String pageid, String themeid,
			String siteCourseid, String floorNum) {
		// Only contentType and siteCourseid are required. Chapter, page, theme and floor may be
		// empty and are stored as given.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(contentType)) {
					Logger.e(TAG, "faqUserRecord()中contentType不可为空");
				} else if (StringUtil.isEmpty(siteCourseid)) {
					Logger.e(TAG, "faqUserRecord()中siteCourseid不可为空");
				} else {
					if (appRunTimeInfo != null) {
						UserAnswerInfo userAnswerInfo = new UserAnswerInfo();
						userAnswerInfo.setAppkey(appRunTimeInfo.getAppKey());
						userAnswerInfo.setChapterid(chapterid);
						userAnswerInfo.setContenttype(contentType);
						userAnswerInfo.setDatatype("faq");
						userAnswerInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						userAnswerInfo.setFloor(floorNum);
						userAnswerInfo.setOperdate(TimeUtil.getCurrentDate());
						userAnswerInfo.setPageid(pageid);
						userAnswerInfo.setSitecourseid(siteCourseid);
						userAnswerInfo.setThemeid(themeid);
						userAnswerInfo.setUserid(uid);
						userAnswerInfo.setWebsite(webType.getName());
						UserAnswerInfoDbService dbService = new UserAnswerInfoDbService(context);
						dbService.insertUserAnswerInfo(userAnswerInfo);
					}
					Logger.i(TAG, "收集用户答疑信息");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户购课信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param subjectid
	 *            科目ID
	 * @param courseid
	 *            课程ID
	 */
	public static void courseUserBuy(String uid, String subjectid, String courseid) {
		// Both subjectid and courseid must be non-empty. The operation date and the payment date
		// are both taken from the current device time.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(subjectid)) {
					Logger.e(TAG, "courseUserBuy()中subjectid不可为空");
				} else if (StringUtil.isEmpty(courseid)) {
					Logger.e(TAG, "courseUserBuy()中courseid不可为空");
				} else {
					if (appRunTimeInfo != null) {
						UserBuyClassInfo userBuyClassInfo = new UserBuyClassInfo();
						userBuyClassInfo.setAppkey(appRunTimeInfo.getAppKey());
						userBuyClassInfo.setCourseid(courseid);
						userBuyClassInfo.setDatatype("paycourse");
						userBuyClassInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						userBuyClassInfo.setOperdate(TimeUtil.getCurrentDate());
						userBuyClassInfo.setPaydate(TimeUtil.getCurrentDate());
						userBuyClassInfo.setSubjectid(subjectid);
						userBuyClassInfo.setUserid(uid);
						userBuyClassInfo.setWebsite(webType.getName());
						UserBuyClassInfoDbService dbService = new UserBuyClassInfoDbService(context);
						dbService.insertUserBuyClassInfo(userBuyClassInfo);
					}
					Logger.i(TAG, "收集用户购课信息");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户购书信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param bookid
	 *            书籍ID
	 */
	public static void bookUserBuy(String uid, String bookid) {
		// Only bookid is required. As in the other purchase record, both dates come from the
		// device clock.
		try {
			if (isCollectInfo) {
				if (StringUtil.isEmpty(bookid)) {
					Logger.e(TAG, "bookUserBuy()中bookid不可为空");
				} else {
					if (appRunTimeInfo != null) {
						UserBuyBookInfo userBuyBookInfo = new UserBuyBookInfo();
						userBuyBookInfo.setAppkey(appRunTimeInfo.getAppKey());
						userBuyBookInfo.setBookid(bookid);
						userBuyBookInfo.setDatatype("paybook");
						userBuyBookInfo.setDeviceid(appRunTimeInfo.getDeviceId());
						userBuyBookInfo.setOperdate(TimeUtil.getCurrentDate());
						userBuyBookInfo.setPaydate(TimeUtil.getCurrentDate());
						userBuyBookInfo.setUserid(uid);
						userBuyBookInfo.setWebsite(webType.getName());
						UserBuyBookInfoDbService dbService = new UserBuyBookInfoDbService(context);
						dbService.insertUserBuyBookInfo(userBuyBookInfo);
					}
					Logger.i(TAG, "收集用户购书信息");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传收集的数据（仅在WiFi下）
	 */
	public static void uploadAppCollectData() {
		// The WiFi check runs on the calling thread. When it fails nothing is read or sent, and
		// the rows stay stored for a later call. Each successful check starts a new thread, and
		// separate calls do not coordinate with each other.
		if (NetUtil.detectWifi(context)) {
			new Thread() {
				@Override
				public void run() {
					// One try block covers the whole upload, so an exception at any step stops all
					// the steps after it. Tables that were already cleared stay cleared.
					try {
						// The eight small event tables are merged into this one list so that they
						// go out in a single upload.
						List<Object> objList = new ArrayList<Object>();
						List<UserRegisterInfo> registerInfos = null;
						List<UserLoginInfo> loginInfos = null;
						List<PreventUserInfo> preventInfos = null;
						List<VideoInfo> videoInfos = null;
						List<NoteInfo> noteInfos = null;
						List<UserAnswerInfo> userAnswerInfos = null;
						List<UserBuyClassInfo> userBuyClassInfos = null;
						List<UserBuyBookInfo> userBuyBookInfos = null;
						UserRegisterDbService registDbService = new UserRegisterDbService(context);
						registerInfos = registDbService.getUserRegisterInfos();
						if (registerInfos != null && registerInfos.size() > 0) {
							objList.addAll(registerInfos);
						}
						UserLoginDbService loginDbService = new UserLoginDbService(context);
						loginInfos = loginDbService.getUserLoginInfos();
						if (loginInfos != null && loginInfos.size() > 0) {
							objList.addAll(loginInfos);
						}
						PreventUserInfoDbService preventDbService = new PreventUserInfoDbService(context);
						preventInfos = preventDbService.getPreventUserInfos();
						if (preventInfos != null && preventInfos.size() > 0) {
							objList.addAll(preventInfos);
						}
						VideoInfoDbService videoDbService = new VideoInfoDbService(context);
						videoInfos = videoDbService.getVideoInfos();
						if (videoInfos != null && videoInfos.size() > 0) {
							objList.addAll(videoInfos);
						}
						NoteInfoDbService noteDbService = new NoteInfoDbService(context);
						noteInfos = noteDbService.getNoteInfos();
						if (noteInfos != null && noteInfos.size() > 0) {
							objList.addAll(noteInfos);
						}
						UserAnswerInfoDbService answerDbService = new UserAnswerInfoDbService(context);
						userAnswerInfos = answerDbService.getUserAnswerInfos();
						// From here on the returned lists are used without a null check. A null
						// result throws, is caught below, and stops the rest of the upload.
						if (userAnswerInfos.size() > 0) {
							objList.addAll(userAnswerInfos);
						}
						UserBuyClassInfoDbService buyClassInfoDbService = new UserBuyClassInfoDbService(context);
						userBuyClassInfos = buyClassInfoDbService.getUserBuyClassInfos();
						if (userBuyClassInfos.size() > 0) {
							objList.addAll(userBuyClassInfos);
						}
						UserBuyBookInfoDbService buyBookInfoDbService = new UserBuyBookInfoDbService(context);
						userBuyBookInfos = buyBookInfoDbService.getUserBuyBookInfos();
						if (userBuyBookInfos.size() > 0) {
							objList.addAll(userBuyBookInfos);
						}
						// All eight tables are cleared only when the one combined upload succeeds.
						// On failure every row stays and is sent again next time.
						if (objList.size() > 0) {
							if (UploadAppInfo.upload(objList)) {
								registDbService.clearTableUserRegisterInfo();
								loginDbService.clearTableUserLoginInfo();
								preventDbService.clearTablePreventUserInfo();
								videoDbService.clearTableVideoInfo();
								noteDbService.clearTableNoteInfo();
								answerDbService.clearTableUserAnswerInfo();
								buyClassInfoDbService.clearTableUserBuyClassInfo();
								buyBookInfoDbService.clearTableUserBuyBookInfo();
							}
							// The list is local, so clearing it only drops references before the
							// large tables are handled.
							objList.clear();
						}
						// 以下数据量较大，累积到一定条数后才上传
						VideoPlayInfoDbService videoPlayDbService = new VideoPlayInfoDbService(context);
						List<VideoPlayInfo> videoPlayInfos = videoPlayDbService.getVideoPlayInfos();
						// Larger tables are sent one per upload and only above their thresholds.
						// For example, 40 play rows stay stored and 41 rows are uploaded and then
						// cleared.
						if (videoPlayInfos != null && videoPlayInfos.size() > 40) {
							if (UploadAppInfo.upload(videoPlayInfos)) {
								videoPlayDbService.clearTableVideoPlayInfo();
							}
						}
						OperatInfoDbService opreatDbService = new OperatInfoDbService(context);
						List<OperatInfo> opreatInfos = opreatDbService.getOperatInfos();
						// Operation rows follow the same rule of more than 40 rows. A failed
						// upload leaves this table untouched without blocking the tables after it.
						if (opreatInfos != null && opreatInfos.size() > 40) {
							if (UploadAppInfo.upload(opreatInfos)) {
								opreatDbService.clearTableOperatInfo();
							}
						}
						UserDoProblemInfoDbService doProblemDbService = new UserDoProblemInfoDbService(context);
						List<UserDoProblemInfo> doProblemInfos = doProblemDbService.getUserDoProblemInfos();
						// Problem rows, including the ebook rows written through
						// updateUserDoProblemInfo, are uploaded once more than 40 are stored.
						if (doProblemInfos != null && doProblemInfos.size() > 40) {
							if (UploadAppInfo.upload(doProblemInfos)) {
								doProblemDbService.clearTableUserDoProblemInfo();
							}
						}
						DeleteInfoDbService deleteDbService = new DeleteInfoDbService(context);
						List<DeleteInfo> deleteInfos = deleteDbService.getDeleteInfos();
						// Delete rows use a lower threshold: 21 or more rows trigger an upload.
						if (deleteInfos != null && deleteInfos.size() > 20) {
							if (UploadAppInfo.upload(deleteInfos)) {
								deleteDbService.clearTableDeleteVideoInfo();
							}
						}
						DownloadVideoInfoDbService downloadDbService = new DownloadVideoInfoDbService(context);
						List<DownloadVideoInfo> downloadInfos = downloadDbService.getDownloadVideoInfos();
						// Download rows are uploaded once more than 30 are stored, so 30 rows wait
						// and 31 are sent.
						if (downloadInfos != null && downloadInfos.size() > 30) {
							if (UploadAppInfo.upload(downloadInfos)) {
								downloadDbService.clearTableDownloadVideoInfo();
							}
						}
						// This service is built with the current shared runtime info, which is
						// what gets written back after the table is cleared.
						AppRunTimeInfoDbService appRunTimeInfoDbService = new AppRunTimeInfoDbService(context,appRunTimeInfo);
						List<AppRunTimeInfo> appRunTimeInfos = appRunTimeInfoDbService.getAppRunTimeInfos();
						if (appRunTimeInfos.size() > SYNC_BIG_DATA) {
							if (appRunTimeInfos.size() > 40) {
								// Runtime rows go through UploadMobileInfo, together with an app
								// key read from PhoneUtil rather than from the shared runtime
								// info.
								if (UploadMobileInfo.upload(PhoneUtil.getAppKey(context), appRunTimeInfos)) {
									appRunTimeInfoDbService.clearTableAppRunTimeInfo();
									// After a successful upload the table is emptied and the
									// current runtime info is inserted again, so a row for the
									// running session remains for later updates such as updateUid
									// and updateMobileSystem.
									appRunTimeInfoDbService.insertAppRunTimeInfo();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}

/*
 * Shows a lecture document as a swipeable row of page images and overlays the teacher's live pen
 * strokes and text on each page. Websocket messages arrive as broadcasts while the fragment is
 * resumed; the receiver dispatches them by command to handlers that store strokes and text per
 * page and paint them on the visible page's DrawPan. docChange rebuilds the page URLs, the adapter
 * and the per-document caches. The first page image to load fixes the factors that map the
 * teacher's coordinates to screen pixels. Teacher online state decides whether course info, a
 * notice or the pager is shown, and going offline is confirmed only after a 15-second delay.
 */
package com.app.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrotra.R;
import com.app.PritarenApp;
import com.app.activity.DrawPan;
import com.app.activity.MainScene;
import com.app.domain.DrawInfo;
import com.app.domain.DrawText;
import com.app.domain.LectureInfo;
import com.app.vo.BitmapData;
import com.app.vo.CourseVO;
import com.app.vo.DrawPathVO;
import com.app.vo.DrawTextVO;
import com.pritaren.websocketclient.util.BeanUtil;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.enums.UserRole;
import com.pritebex.Global;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * currentPage, teacherPage and oldPage are one-based, while ViewPager positions and the keys of
 * every per-page map are zero-based, so the code converts with plus or minus 1 throughout.
 */
public class DocFragment extends Fragment {
	private View view;
	private RelativeLayout pagerContainer;
	private ViewPager viewPager;
	private View currentImgItem;
	private View imageLayout;
	private TextView courseDesc;
	private ScrollView scrollView;
	/**
	 * DrawPan of the page now on screen; live strokes and text are painted on it only when their
	 * page equals currentPage.
	 */
	private DrawPan currentDrawPan;
	
	private Handler handler;
	
	private RelativeLayout courseInfoC;
	
	/**
	 * 大小缩放比例
	 */
	private float scaleWidth = 0;
	
	/**
	 * Set together with scaleWidth in loadImgComplete as displayed size divided by original image
	 * size; both stay 0 until the first page image has loaded.
	 */
	private float scaleHeight = 0;
	
	/**
	 * Multiplies by the display density and adds 0.5 so that a later int cast rounds, e.g. 10 dp
	 * at density 1.5 gives 15.5, which truncates to 15.
	 */
	private float calculateDpToPx(int padding_in_dp){
		final float scale = getResources().getDisplayMetrics().density;  
		return padding_in_dp * scale + 0.5f; 
	}
	
	
	/**
	 * True when the image's width/height ratio exceeds the screen's, e.g. a 1080x1920 screen gives
	 * 0.5625 and a 4:3 page gives 1.333, so loadImgComplete fits that page to the full width.
	 */
	private Boolean isH(float docScale) {
		return ( float ) imgMaxW / imgMaxH < docScale;
	}
	
	
	/**
	 * 根据画板尺寸更新图片缩放位置
	 */
	public void updateImgPos(int leftGaps, int topGasp, int rightGaps, int bottomGaps) {
		// May be called before onCreateView has run initView, when the container does not exist
		// yet.
		if(pagerContainer != null) {
			// Copies the current params so that the margins can be set, then wraps them in
			// RelativeLayout params that fill the parent; the margins are what shrink the pager
			// inside it.
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(pagerContainer.getLayoutParams());
	    	margin.setMargins(leftGaps, topGasp, rightGaps, bottomGaps);
	    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
	    	layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
	    	layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
	    	pagerContainer.setLayoutParams(layoutParams);
		}
    }
	
	/**
	 * Drops any margins set by updateImgPos; unlike that method it assumes initView has already
	 * run.
	 */
	public void resetImgPos() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
    	layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    	pagerContainer.setLayoutParams(layoutParams);
	}
	
	int docId;
	/**
	 * 文件地址
	 */
	String docUrl = "";
	
	/**
	 * 文掉页数
	 */
	int totalPage;
	
	/**
	 * 当前页
	 */
	int currentPage;
	
	/**
	 * 老师当前页
	 */
	int teacherPage;
	
	/**
	 * 前一页
	 */
	int oldPage;
	
	/**
	 * 画板缓存
	 */
	@SuppressLint("UseSparseArrays") private HashMap<Integer, DrawPan> drawPanList = new HashMap<Integer, DrawPan>();
	
	/**
	 * 画笔列表
	 */
	@SuppressLint("UseSparseArrays") private HashMap<Integer, ArrayList<DrawPathVO>> currentDrawPathList = new HashMap<Integer, ArrayList<DrawPathVO>>();
	
	/**
	 * 当前显示文本
	 */
	private HashMap<Integer, ArrayList<DrawTextVO>> currentDrawTextList = new HashMap<Integer, ArrayList<DrawTextVO>>();
	
	/**
	 * Page titles "1" to "n", appended by docChange; getPageTitle reads them by position.
	 */
	ArrayList<String> pagesList = new ArrayList<String>();
	
	
	/**
	 * 文档画笔缓存
	 */
	private HashMap<Integer, HashMap<Integer, ArrayList<DrawPathVO>>> docsPath = new HashMap<Integer, HashMap<Integer,ArrayList<DrawPathVO>>>();
	
	/**
	 * 文档写文本缓存，画笔缓存
	 */
	private HashMap<Integer, HashMap<Integer, ArrayList<DrawTextVO>>> docsTextPath = new HashMap<Integer, HashMap<Integer, ArrayList<DrawTextVO>>>();	

	/**
	 * initView must run before anything touches the views. Global.screenW/screenH become the
	 * bounding box for page images, and the image options must be built before showCourseInfo or
	 * docChange starts any load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.doc_layout, container, false);
		imgMaxW = Global.screenW;
		imgMaxH = Global.screenH;
		initView();
		initEvent();
		docUrl = Global.docUrl;
		// A missing or non-positive stored page falls back to the first page, e.g. Global.docPage
		// 0 gives currentPage 1.
		currentPage = (Global.docPage <= 0) ?1 :Global.docPage;
		teacherPage = currentPage;
		
		// Pages are shown unscaled in RGB_565, which uses 2 bytes per pixel, are cached in memory
		// and on disk, and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.default_thead)
					.resetViewBeforeLoading(true)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.NONE)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.build();
		// 1、检查当前老师状态，老师上线、未上线 加载课程信息 以及 文档
		
		if(Global.teacher_online) {
			// Relies on docUrl having been read from Global just above.
			checkHasDocHandler();
		}else {
			// With the teacher offline, the course card is shown and the activity is told to lay
			// out for the full screen width.
			showCourseInfo();
			docScaleChange(Global.screenW, imgMaxH, true);
		}
		
		/**
		 * 延迟确认老师是否仍然下线
		 */
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Skips work if the thread has been interrupted.
				if(!Thread.currentThread().isInterrupted()) {
					switch(msg.what) {
						case 1:
							// Re-checks the flag when the message is delivered, so a teacher who
							// reconnects within the delay is never reported offline.
							if(!Global.teacher_online){
								teacherOffline();
							}
							break;
					}
				}
				super.handleMessage(msg);
			}
			
		};
		
		return view;
	}
	
	
	
	/**
	 * Posts what=1 after 15000 ms; the handler exists only after onCreateView, and onDestroy
	 * removes any pending message.
	 */
	public void teacherPreOffline(){
		handler.sendEmptyMessageDelayed(1, 1000*15);
	}
	
	
	/**
	 * 是否有文件
	 */
	private void checkHasDocHandler() {
		// A null URL leaves the screen unchanged; an empty one shows a waiting notice instead of
		// the pager.
		if(docUrl!=null) {
			if(!docUrl.equals("")) {
				// 初始化检查获取图片高度 来得到 图片调整比例
				docChange();
				// The pager is revealed only after docChange has given it an adapter.
				teacherStateTxt.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
			}else {
				if(viewPager !=null) {
					viewPager.setVisibility(View.GONE);
				}
				teacherStateTxt.setVisibility(View.VISIBLE);
				teacherStateTxt.setText("老师已经进入教室，正在进行课前设置，请耐心等待！");
				// Without a document, the activity is told to lay out for the full screen width.
				docScaleChange(Global.screenW, imgMaxH, true);
			}
		}
	}
	
	
	/**
	 * Hides the pager, shows the offline notice, resets the layout to full width and forwards the
	 * event to the host, which must be a MainScene.
	 */
	private void teacherOffline() {
		if(viewPager != null) {
			viewPager.setVisibility(View.GONE);
		}
		teacherStateTxt.setVisibility(View.VISIBLE);
		teacherStateTxt.setText("老师已经下线");
		docScaleChange(Global.screenW, imgMaxH, true);
		((MainScene)getActivity()).teacherOffline();
	}
	
	/**
	 * Hides the course card first, then shows either the document or the waiting notice.
	 */
	public void teacherOnline() {
		if(courseInfoC != null) {
			courseInfoC.setVisibility(View.GONE);
		}
		checkHasDocHandler();
	}
	
	/**
	 * Course data comes from the application object; when it is null, only the empty card is made
	 * visible.
	 */
	private void showCourseInfo() {
		courseInfoC.setVisibility(View.VISIBLE);
		PritarenApp appState = (PritarenApp )getActivity().getApplicationContext();
		CourseVO courseInfo = appState.getCourseInfo();
		TextView courseName = (TextView)view.findViewById(R.id.courseName_txt);
		if(courseInfo !=null) {
			courseName.setText(courseInfo.roomName);
			courseName.setMovementMethod(ScrollingMovementMethod.getInstance());
			TextView teacherName = (TextView)view.findViewById(R.id.teacher_txt);
			teacherName.setText("主讲:"+courseInfo.teacherName);
			courseDesc = (TextView)view.findViewById(R.id.courseDesc_txt);
			// The description is treated as HTML markup and is scrollable within its TextView.
			courseDesc.setText(Html.fromHtml(courseInfo.desc));
			courseDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
			final ProgressBar headProgress = (ProgressBar)view.findViewById(R.id.tHead_loading);
			headProgress.setVisibility(View.VISIBLE);
			final ImageView teacherHead = (ImageView)view.findViewById(R.id.id_tHead_img);
			
			try{
				// With no teacher image URL, the spinner is hidden at once rather than waiting on
				// a load.
				if(courseInfo.teacherImgUrl !=null && !courseInfo.teacherImgUrl.equals("")) {
					ImageLoader.getInstance().displayImage(courseInfo.teacherImgUrl, teacherHead, options, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							((ImageView)view).setImageBitmap(loadedImage);
							headProgress.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							headProgress.setVisibility(View.GONE);
						}
					});
				}else {
					headProgress.setVisibility(View.GONE);
				}
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Shared status line for both the waiting notice and the offline notice.
	 */
	TextView teacherStateTxt;
	
	/**
	 * 目前缺省，等待实现功能
	 */
	private void initEvent() {

	}

	/**
	 * Looks up the views that every later method assumes are present.
	 */
	private void initView() {
		viewPager = (ViewPager)view.findViewById(R.id.id_viewPager);
		viewPager.setOnPageChangeListener(new DocPageChangeLisenter());
		teacherStateTxt = (TextView)view.findViewById(R.id.teacher_state_txt);
		courseInfoC  = (RelativeLayout)view.findViewById(R.id.courseInfo_container);
		pagerContainer = (RelativeLayout)view.findViewById(R.id.id_pager_container);
	}
	
	
	/**
	 * Only page selection matters; scroll callbacks are left empty.
	 */
	public class DocPageChangeLisenter implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position 0 is page 1.
			currentPage = position + 1;
			((MainScene)getActivity()).updatePage(currentPage,totalPage); 
			((MainScene) getActivity()).showChatInputBar();
			// The tip is shown while the student views a page other than the teacher's.
			if(teacherPage != currentPage){
				((MainScene) getActivity()).showCommonTip(true);
			}else{
				((MainScene) getActivity()).showCommonTip(false);
			}
			// instantiateItem sets each page layout's id to its position, so this finds the layout
			// if the pager has created it; otherwise the previous pan remains in currentDrawPan
			// after being destroyed.
			currentImgItem = view.findViewById(position);
			// Releases the old page's pan before switching to the new one.
			destoryDrawPan();
			if(currentImgItem != null) {
				currentDrawPan = (DrawPan)currentImgItem.findViewById(R.id.draw_pan);
				// Replays the strokes and text stored for the newly selected page.
				drawPath();
			}
		}
	}
	
	/**
	 * 请空画笔数据
	 * @param page
	 */
	private void cleanDrawPath(int page) {
		// Only the visible page's pan is wiped on screen; the stored lists for any page are
		// emptied but kept in their maps.
		if(page == currentPage) {
			if(currentDrawPan != null) {
				currentDrawPan.clearScreen();
			}
		}
		if(currentDrawPathList.containsKey(page-1)){
			ArrayList<DrawPathVO> pathArr = currentDrawPathList.get(page - 1);
			pathArr.clear();
		}
		if(currentDrawTextList.containsKey(page-1)){
			ArrayList<DrawTextVO> textArr  = currentDrawTextList.get(page-1);
			textArr.clear();
		}
	}
		
	/**
	 * 写字
	 * @param page
	 * @param textVo
	 */
	private void setDrawText(int page, DrawTextVO textVo) {
		// Text is stored for its page whether or not that page is visible, so drawPath can replay
		// it later.
		if(!currentDrawTextList.containsKey(page - 1)){
			ArrayList<DrawTextVO> textArr = new ArrayList<DrawTextVO>();
			textArr.add(textVo);
			currentDrawTextList.put(page - 1, textArr);
		}else{
			ArrayList<DrawTextVO> textArr = currentDrawTextList.get(page - 1);
			textArr.add(textVo);
		}
		// Drawn live only on the page currently shown.
		if((page == currentPage) && ( currentDrawPan != null)){
			currentDrawPan.setDrawText(textVo);
		}
	}
	
	
	
	/**
	 * 画笔
	 * @param page
	 * @param type
	 * @param color
	 * @param lineSize
	 * @param pathList
	 */
	public void setDrawPath(int page, String type, int color,int lineSize, float[] pathList){
		// Points are converted to screen pixels when they arrive, using the scale factors in
		// effect at that moment.
		DrawPathVO pathVo = new DrawPathVO();
		pathVo.color = color;
		pathVo.lineSize = lineSize;
		pathVo.path = convertArr(pathList);
		pathVo.paintType = type;
		// Creates the page's list on the first stroke and appends to it afterwards; the list lives
		// in the current document's docsPath entry.
		if(!currentDrawPathList.containsKey(page - 1)){
			ArrayList<DrawPathVO> pathArr = new ArrayList<DrawPathVO>();
			pathArr.add(pathVo);
			currentDrawPathList.put(page - 1, pathArr);
		}else {
			ArrayList<DrawPathVO> pathArr = currentDrawPathList.get(page - 1);
			pathArr.add(pathVo);
		}
		
		if((page == currentPage) && (currentDrawPan != null)){
			currentDrawPan.setDrawVO(pathVo);
		}
	}
	
	
	/**
	 * Points come interleaved as x,y pairs: even indexes use scaleWidth and odd indexes use
	 * scaleHeight, e.g. [100, 50] with both factors at 1.125 gives [112.5, 56.25]. With an odd
	 * length, the last x is scaled alone.
	 */
	private float[] convertArr(float[] arr){
		float[] newArr = new float[arr.length];
		for(int i = 0 ;i < arr.length; i += 2){
			newArr[i] = arr[i] * scaleWidth;
			if(i+1 < arr.length){
				newArr[i+1] = arr[i+1] * scaleHeight;
			}
		}
		return newArr;
	}
	
	
	
	
	/**
	 * 图片
	 */
	DisplayImageOptions options;
	/**
	 * Bounding box for page images, set from the screen size in onCreateView.
	 */
	private int imgMaxW = 0;
	private int imgMaxH = 0;
	
	
	/**
	 * Last aspect ratio reported to the activity; docScaleChange is sent only when the ratio
	 * changes.
	 */
	private float docScaleNum = 0;
	
	/**
	 * 更新文档
	 */
	public void docChange(){
		// Resetting both flags makes the next instantiateItem choose the current pan again and the
		// next loaded image recompute the scale factors.
		docInited = false;
		docFirstPage = false;
		destoryDrawPan();
		// Each document keeps its own stroke and text caches under Global.docId, so returning to a
		// document restores what was drawn on it.
		if(docsPath.containsKey(Global.docId)) {
			currentDrawPathList = docsPath.get(Global.docId);
		} else {
			currentDrawPathList = new HashMap<Integer, ArrayList<DrawPathVO>>();
			docsPath.put(Global.docId, currentDrawPathList);
		}
		if(docsTextPath.containsKey(Global.docId)) {
			currentDrawTextList = docsTextPath.get(Global.docId);
		} else {
			currentDrawTextList = new HashMap<Integer, ArrayList<DrawTextVO>>();
			docsTextPath.put(Global.docId, currentDrawTextList);
		}
		
		// A totalPage of 0 gives an empty pager.
		imageUrls = new String[totalPage];
		
		for(int i = 0 ;i < totalPage; i++) {
			// Page URLs follow docUrl + "/" + page + ".jpg", e.g. page 3 becomes ".../3.jpg";
			// loadImgComplete parses the number back out of this form.
			String imgUrl = docUrl + "/"+  (i + 1)+".jpg";
			imageUrls[i] = imgUrl;
			String page = String.valueOf(i + 1);
			pagesList.add(page);
		}
		
		((MainScene)getActivity()).updatePage(currentPage, totalPage);
		
		((MainScene)getActivity()).docChange();
		
		try {
			viewPager.setAdapter(new DocAdapter(imageUrls));
			// Page 1 selects position 0.
			if(currentPage -1 <= totalPage) {
				viewPager.setCurrentItem(currentPage - 1);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds one page layout per image URL, holding the image and a DrawPan on top of it.
	 */
	public class DocAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		DocAdapter(String[] images) {
			this.images = images;
			inflater =  getActivity().getLayoutInflater();
		}
		
		
		@Override
		public int getCount() {
			return images.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return pagesList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own layout view.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		      // Removes the page layout from the pager when it leaves the offscreen range.
		      ImageView imageView = (ImageView)(((FrameLayout) object).findViewById(R.id.docImage));
		      try{
		    	  BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
		      }catch(Exception ex){
		    	  
		      }
		      container.removeView((View) object);
		 }
		
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Setting the id to the position is what lets onPageSelected find this layout with
			// findViewById.
			imageLayout = inflater.inflate(R.layout.doc_img_pager1, view, false);
			imageLayout.setId(position);
			assert imageLayout != null;
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.docImage);
			final ProgressBar loading =(ProgressBar)imageLayout.findViewById(R.id.docImgloading);
			DrawPan pan = (DrawPan)imageLayout.findViewById(R.id.draw_pan);
			// Placeholder size until loadImgComplete sets the real displayed size.
			pan.setWH(200, 200); 
			// Until the current pan is found, pans are collected by position; getCurrentDrawPan
			// takes the one for currentPage and then stops the collecting.
			if(!docInited) {
				if(!drawPanList.containsKey(position)) {
					drawPanList.put(position, pan);
				}
				getCurrentDrawPan();
			}
			ImageLoader.getInstance().displayImage(images[position], imageView, options,new SimpleImageLoadingListener(){
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					// An IO error triggers one retry on a URL with "mobile" replaced by "upload";
					// the other failure types are only logged.
					String message = null;
					switch(failReason.getType()){
						case IO_ERROR :
							message = "Input/Output error";
							String url = imageUri.replace("mobile", "upload");
							reloadImg(url,(ImageView)view, loading);
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message ="Unknown error";
							break;
						default :
							break;
					}
					Log.d("docPageloadFail", message);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					loadImgComplete(imageUri, view, loadedImage);
					loading.setVisibility(View.GONE);
				}
	        });
			// Each page layout is inserted at index 0 of the pager's children.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

	}
	
	/**
	 * Removing the pending check keeps teacherOffline from running after the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(1);
	}
	
	
	/**
	 * Pairs with the registration made in onResume, so broadcasts are handled only while the
	 * fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receive);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		initBroadcastListener();	
	}
	

	
	/**
	 * 当前画板 关闭当前画笔
	 */
	private void destoryDrawPan() {
		// Lets the pan release its drawing state before it is replaced.
		if(currentDrawPan != null) {
			currentDrawPan.ondestroy();
		}
	}
	
	
	/**
	 * 获取当前画板
	 */
	private void getCurrentDrawPan() {
		// E.g. currentPage 3 needs the pan at key 2; this succeeds only once that page has been
		// instantiated, and it then ends the collecting in instantiateItem.
		if(drawPanList.containsKey(currentPage - 1)) {
			currentDrawPan = drawPanList.get(currentPage - 1);
			drawPanList.clear();
			docInited = true;
		}
	}
	
	/**
	 * Jumps to the teacher's page, or to the first page if teacherPage is below 1. Setting oldPage
	 * equal to the page now shown makes later flips keep following the teacher.
	 */
	public void docTurnPage() {
		if(teacherPage >= 1) {
			viewPager.setCurrentItem(teacherPage - 1);
		} else {
			viewPager.setCurrentItem(0);
		}
		currentPage = teacherPage;
		oldPage = teacherPage;
	}
	
	/**
	 * 画图
	 */
	private void drawPath() {
		// Clears the pan before replaying so that strokes are not drawn twice.
		if(currentDrawPan != null) {
			currentDrawPan.clearScreen();
			if(currentDrawPathList.containsKey(currentPage - 1)){
				ArrayList<DrawPathVO> pathArr = currentDrawPathList.get(currentPage - 1);
				currentDrawPan.setDrawInfo(pathArr);
			}
			if(currentDrawTextList.containsKey(currentPage - 1)){
				ArrayList<DrawTextVO> textArr = currentDrawTextList.get(currentPage-1);
				currentDrawPan.setDrawTextArr(textArr);
			}
		}
	}
	
	
	/**
	 * The listener matches the first attempt's but does not retry again on an IO error, so each
	 * page gets at most one fallback URL.
	 */
	private void reloadImg(String imgUrl, ImageView imageView,final ProgressBar loading) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				String message = null;
				switch(failReason.getType()){
					case IO_ERROR :
						message = "Input/Output error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message ="Unknown error";
						break;
					default :
						break;
				}
				Log.d("docPageloadFail", message);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				loadImgComplete(imageUri, view, loadedImage);
				loading.setVisibility(View.GONE);
			}
        });
	}
	
	
	/**
	 * Only the first image to load sets the sizes. E.g. a 1080x1920 box and a 960x720 image give a
	 * ratio of 1.333, so the image is fitted to the width at 1080x810 and both scale factors
	 * become 1.125. Later pages reuse these sizes.
	 */
	private void loadImgComplete(String imageUri, View view, Bitmap loadedImage) {
		if(!docFirstPage) {
			originalWidht = loadedImage.getWidth();
			originalHeight = loadedImage.getHeight();
			tempScale = (float)loadedImage.getWidth() / loadedImage.getHeight();
			Boolean isW;
			if(isH(tempScale)) {
				isW =true;
				targetWidht = imgMaxW;
				targetHeight = ( int )(targetWidht / tempScale);
			}else {
				isW = false;
				targetHeight = imgMaxH;
				targetWidht = (int)(targetHeight * tempScale );
			}
			// The activity is told about the new layout only when the aspect ratio differs from
			// the last one reported.
			if(tempScale != docScaleNum){
				docScaleNum = tempScale;
				docScaleChange(targetWidht, targetHeight, isW);
			}
			// 根据原始画图，与现实画图，进行两点的缩放，坐标缩放比例，因为画图数据是根究原有引尺寸进行计算的
			scaleWidth = ( float ) targetWidht / originalWidht;
			scaleHeight = ( float ) targetHeight / originalHeight;
			docFirstPage = true;
		}
		// The pan lives in the same page layout as the image, so it is found through the image's
		// parent.
		DrawPan pan = (DrawPan) ((View) view.getParent()).findViewById(R.id.draw_pan);
		// The pan and the image get the same size so that the scaled stroke coordinates line up
		// with the page.
		FrameLayout.LayoutParams panParam = (FrameLayout.LayoutParams)pan.getLayoutParams();
		panParam.width = targetWidht;
		panParam.height = targetHeight;
		pan.setWH(targetWidht, targetHeight);
		// 从图片地址中解析页码
		int imgStartIndex = imageUri.lastIndexOf("/");
		int pointIndex = imageUri.lastIndexOf(".");
		int imgPage = Integer.parseInt(imageUri.substring(imgStartIndex+1, pointIndex));
		if(imgPage  == currentPage){
			drawPath();
		}
		FrameLayout.LayoutParams imgParam = (FrameLayout.LayoutParams)view.getLayoutParams();
		imgParam.width = targetWidht;
		imgParam.height = targetHeight;
		((ImageView) view).setImageBitmap(loadedImage);
		// Tapping a page toggles the chat input bar and hides the chat panel in the host activity.
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainScene)getActivity()).chatInputBarHandler();
				((MainScene)getActivity()).hideChatPannel();
			}});
	}
	
	
	

	
	String docPageNum;
	
	/**
	 * Defaults before any page has loaded; targetWidht and targetHeight copy imgMaxW and imgMaxH
	 * at construction, when both are still 0.
	 */
	private int originalWidht = 960;
	private int originalHeight = 720;
	private float tempScale = 0.75f;
	private int targetWidht = imgMaxW;
	private int targetHeight = imgMaxH;
	
	/**
	 * True once the pan for currentPage has been taken from drawPanList.
	 */
	private boolean docInited = false;
	/**
	 * True once the scale factors have been computed from a loaded page image.
	 */
	private boolean docFirstPage = false;
	String[] imageUrls;
	
	
	
	Button goTeacherPageBtn;
	

	
	/**
	 * 文档变化通知
	 */
	private void docScaleChange(int docW, int docH, Boolean isW) {
		// Forwards the size to the host activity; exceptions, such as when the fragment is
		// detached and getActivity() returns null, are printed.
		try{
			((MainScene)getActivity()).docScaleChange(docW, docH, isW);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	

	
	
	/**
	 * 接收消息
	 */
	private final int UPDATEDATA = 1;
	/**
	 * Created once and re-registered on every resume.
	 */
	private DocReceiveBroadcase receive = null;
	private IntentFilter filter = null;
	/**
	 * Registers for the websocket broadcast action; it must be balanced by the unregister call in
	 * onPause.
	 */
	private void initBroadcastListener() {
		if(receive == null){
			receive = new DocReceiveBroadcase();
		}
		if(filter == null){
			filter = new IntentFilter("com.app.websocketReceive");
		}
		
		getActivity().registerReceiver(receive, filter);
		
	}
	
	/**
	 * If the student was on the teacher's previous page, the view follows the flip; otherwise the
	 * student's page is kept and the tip is shown. E.g. with both on page 2, a flip to 5 makes
	 * oldPage 2 equal currentPage, so the view jumps to 5.
	 */
	private void teacherPageChange() {
		if(oldPage == currentPage){
			docTurnPage();
			((MainScene) getActivity()).showCommonTip(false);
		}else{
			((MainScene) getActivity()).showCommonTip(true);
		}
	}
	
	/**
	 * Handles websocket broadcasts and routes each command to a drawing, clearing or page-change
	 * handler.
	 */
	public class DocReceiveBroadcase extends BroadcastReceiver {
		
		
		/**
		 * 画笔
		 * @param msg
		 */
		private void DrawPen(GroupMsg msg) {
			 // Strokes are taken only from the teacher role; the content is JSON mapped onto
			 // DrawInfo.
			 if(msg.getRole().equals(UserRole.ROLE_TEACHER.getRole())){
				String infos  = msg.getContent();
				if(infos != null && !infos.equals("")){
					DrawInfo penInfo = BeanUtil.transMap2Bean2(infos, DrawInfo.class);
					if(penInfo != null) {
						setDrawPath(penInfo.getPage_id(), String.valueOf(penInfo.getType()), penInfo.getColor(), penInfo.getLinewidth(), penInfo.getPathPoints());
					}
				}
			 }
		}
		
		/**
		 * 写字
		 * @param msg
		 */
		private void DrawText(GroupMsg msg) {
			// Text position is scaled here because setDrawText stores the value object as given;
			// no role check is made.
			String infos = msg.getContent();
			if(infos != null && !infos.equals("")){
				DrawText bean = BeanUtil.transMap2Bean2(infos, DrawText.class);
				if(bean != null){
					DrawTextVO textVo = new DrawTextVO();
					textVo.fontSize = bean.getFontsize().intValue();
					textVo.color = bean.getColor();
					textVo.textWidth = bean.getFontwidth();
					textVo.posX = bean.getLoc_x() * scaleWidth;
					textVo.posY = bean.getLoc_y() * scaleHeight;
					textVo.text = bean.getMessage();
					setDrawText(bean.getPage_id(), textVo);
				}
			}
		}
		
		/**
		 * 清屏
		 * @param msg
		 */
		private void DrawClean(GroupMsg msg) {
			// Content is JSON with a "page_id" string; malformed JSON or a non-numeric page is
			// ignored.
			String cleanCmd = msg.getContent();
			JSONObject jsonObj;
			try{
				jsonObj = new JSONObject(cleanCmd);
				String page = jsonObj.getString("page_id");
				if(page != null){
					int pageNum = Integer.parseInt(page);
					cleanDrawPath(pageNum);
				}
			}catch(JSONException ex){
				
			}catch(Exception ex){
				
			}
		}
		
		/**
		 * A new URL loads a new document at its given page; the same URL, or a null one, is
		 * treated as a page flip.
		 */
		private void LectureChange(GroupMsg msg) {
			String infos  = msg.getContent();
			if(infos != null && !infos.equals("")){
				LectureInfo lectureInfo = BeanUtil.transMap2Bean2(infos, LectureInfo.class);
				if(lectureInfo != null) {
					String tmpUrl = lectureInfo.getUrl();
					if(tmpUrl != null && !tmpUrl.equals(docUrl)){
						docUrl = tmpUrl;
						Global.docName = lectureInfo.getName();
						// 程序第一次设置
						docPageNum = String.valueOf(lectureInfo.getPage_num());
						// The teacher's page becomes both the shown page and teacherPage, so the
						// new document starts in step with the teacher.
						currentPage = Integer.valueOf(docPageNum);
						teacherPage = currentPage;
						totalPage = lectureInfo.getPage_count();
						// Must follow setting totalPage, since docChange sizes the URL array from
						// it.
						docChange();
						((MainScene)getActivity()).showCommonTip(false);
						viewPager.setVisibility(View.VISIBLE);
						teacherStateTxt.setVisibility(View.GONE);
					}else { // 页码 翻页
						// The previous teacher page is saved before the update so that
						// teacherPageChange can tell whether the student was following.
						int pageNum = lectureInfo.getPage_num();
						oldPage = teacherPage;
						teacherPage = pageNum;
						teacherPageChange();
					}
				}
			}
		}
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only messages of the websokcetReceiver type carrying a GroupMsg are dispatched, by
			// their cmd value.
			if(intent.getAction().equals("com.app.websocketReceive")){
				Bundle bundle = intent.getBundleExtra("websocketMsg");
				if(bundle != null){
					String receiveType = bundle.getString("webscoketType");
					if("websokcetReceiver".equals(receiveType)){
						GroupMsg msg = (GroupMsg)bundle.getSerializable("websocketContent");
						if(msg != null ) {
							if("draw".equals(msg.getCmd())){
								DrawPen(msg);
							}else if("flip".equals(msg.getCmd())) {
								LectureChange(msg);
							}else if("drawtext".equals(msg.getCmd())) {
								DrawText(msg);
							}else if("cleardraw".equals(msg.getCmd())){
								DrawClean(msg);
							}
						}
					}
				}
			}
		}
	}
	
	

	

	
	/**
	 * Bound to the looper of the thread that creates the fragment; an UPDATEDATA message sets a
	 * bitmap on the image view carried in its BitmapData.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEDATA:
				Bundle data = msg.getData();
				BitmapData bitmapData = data.getParcelable("bitmap");
				bitmapData.imageView.setImageBitmap(bitmapData.bitmap);
				break;

			default:
				break;
			}
		};
	};
}

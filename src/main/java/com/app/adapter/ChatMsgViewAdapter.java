/*
 * Shows a chat message list in which each row is laid out by its message type: 1 audio, 2 video, 3
 * image, and any other value text. getView inflates a layout for that type once and keeps its
 * views in a ViewHolder set as the row's tag. Recycled rows reuse the holder and only rebind the
 * data. Audio, video and image rows also show an upload progress bar, sized by setUploadPro, and a
 * failure button, toggled by setUploadFailLogo. Image rows load their small remote picture through
 * ImageLoader with the display options built in the constructor.
 */
package com.app.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrotra.R;
import com.app.vo.ChatImgVO;
import com.app.vo.ChatMsgEntity;
import com.app.vo.ChatTextEntity;
import com.app.vo.MsgEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, not copied, and is read again on every call, so its
     * changes show up on the next redraw.
     */
    private List<MsgEntity> coll;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
  
    public ChatMsgViewAdapter(List<MsgEntity> coll, LayoutInflater inflate){
        this.coll = coll;
        mInflater = inflate;
        // Image display options: placeholders for an empty URI and for a failed load, a reset
        // before each load, a disc cache, exact scaling, RGB_565 bitmaps, EXIF orientation
        // handled, and a 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.ic_empty)
        .showImageOnFail(R.drawable.ic_error)
        .resetViewBeforeLoading(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
    }

    @Override
    public int getCount() {
    	
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
    /**
     * The message type is used directly as the view type, so every type must lie between 0 and
     * getViewTypeCount() - 1, that is 0 to 3.
     */
    @Override
    public int getItemViewType(int position) {
        MsgEntity entity = coll.get(position);
        return entity.getMsgType();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        MsgEntity entity = coll.get(position);
        int msgType = entity.getMsgType();
        // Android recycles a row only into a row of the same view type, so a reused holder always
        // has the views that this message type needs.
        if (convertView == null) {
        	viewHolder = new ViewHolder();
        	//音频信息，视频信息，图片信息，文本信息使用不同的布局文件
        	if(msgType == 1)
        	{
        		convertView = mInflater.inflate(R.layout.chatting_item_msg_audio, null);
        		viewHolder.btnAudio = (Button)convertView.findViewById(R.id.btn_audio_back);
        		viewHolder.tvAudioTxt = (TextView)convertView.findViewById(R.id.txt_audio_timeLen);
        		viewHolder.uploadPro = (ImageView)convertView.findViewById(R.id.iv_upload_pro);
        		viewHolder.uploadFailLogo = (Button)convertView.findViewById(R.id.uploadFailLogo);
        	}
        	else if(msgType == 2)
        	{
        		convertView = mInflater.inflate(R.layout.chatting_item_msg_video, null);
        		viewHolder.btnVideo = (Button)convertView.findViewById(R.id.btn_video_back);
        		viewHolder.tvVideoTxt = (TextView)convertView.findViewById(R.id.txt_video_timeLen);
        		viewHolder.uploadPro = (ImageView)convertView.findViewById(R.id.iv_upload_pro);
        		viewHolder.uploadFailLogo = (Button)convertView.findViewById(R.id.uploadFailLogo);
        	}
        	else if(msgType == 3)
        	{
        		convertView = mInflater.inflate(R.layout.chatting_item_msg_img_right, null);
        		viewHolder.btnImg = (ImageButton)convertView.findViewById(R.id.btn_img_back);
        		viewHolder.uploadPro = (ImageView)convertView.findViewById(R.id.iv_upload_pro);
        		viewHolder.uploadFailLogo = (Button)convertView.findViewById(R.id.uploadFailLogo);
        		viewHolder.preStrTxt = (TextView)convertView.findViewById(R.id.id_preStr) ;
        		viewHolder.backStrTxt = (TextView)convertView.findViewById(R.id.id_backStr) ;
        	}
        	else
        	{
        		convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
        		viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_chatcontent);
        	}
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.msgType = msgType;
            // -1 marks a fresh holder, so the check on position in the image branch always loads
            // the picture the first time.
            viewHolder.position = -1 ;
            viewHolder.head = (ImageView)convertView.findViewById(R.id.iv_userhead);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**初始化数据**/
        //时间
        viewHolder.tvSendTime.setText(entity.getDate());
        //用户
        viewHolder.tvUserName.setText(entity.getName());
        // A fromMobile value of "1" shows the phone icon; any other value shows the computer icon.
        if(entity.getFromMobile().equals("1"))
        {
        	viewHolder.head.setBackgroundResource(R.drawable.phone);
        }
        else
        {
        	viewHolder.head.setBackgroundResource(R.drawable.computer);
        }
        // Tags the button with the row position so a click handler can find the message; the
        // button width is set from the entity's display length.
        if(viewHolder.msgType == 1)
        {
        	ChatMsgEntity audioEntity = (ChatMsgEntity)entity ;
        	viewHolder.btnAudio.setTag(position);
        	viewHolder.tvAudioTxt.setText(audioEntity.getTimeLen() + "\"");
        	
			LinearLayout.LayoutParams paraA = (LinearLayout.LayoutParams)viewHolder.btnAudio.getLayoutParams();
			paraA.width = audioEntity.getMediaShowLen();
			
			viewHolder.btnAudio.setLayoutParams(paraA);
			setUploadPro(viewHolder.uploadPro, audioEntity) ;
			// The failure button carries the entity itself, so a retry can reach the message
			// without looking up its position.
			viewHolder.uploadFailLogo.setTag(entity);
			/***加载上传失败按钮****/
			setUploadFailLogo(viewHolder.tvAudioTxt,viewHolder.uploadFailLogo,audioEntity) ;
        	viewHolder.position = position ;
        }
        else if(msgType == 2)
        {
        	ChatMsgEntity videoEntity = (ChatMsgEntity)entity ;
        	viewHolder.btnVideo.setTag(position);
        	viewHolder.tvVideoTxt.setText(videoEntity.getTimeLen() + "\"");
			LinearLayout.LayoutParams paraV = (LinearLayout.LayoutParams)viewHolder.btnVideo.getLayoutParams();
			paraV.width = videoEntity.getMediaShowLen();
			viewHolder.btnVideo.setLayoutParams(paraV);
			
			setUploadPro(viewHolder.uploadPro, videoEntity) ;
			viewHolder.uploadFailLogo.setTag(videoEntity);
			setUploadFailLogo(viewHolder.tvVideoTxt, viewHolder.uploadFailLogo, videoEntity) ;
        	viewHolder.position = position ;
        }
        else if(msgType == 3)
        {
			ChatImgVO imgEntity = (ChatImgVO)entity ;
			viewHolder.btnImg.setTag(position);
			final ProgressBar loading = (ProgressBar)convertView.findViewById(R.id.imgloading);
			// The button is 2 px wider and taller than the stored image size; for example, a
			// 120×80 image gives a 122×82 button.
			viewHolder.btnImg.setLayoutParams(new FrameLayout.LayoutParams((int)imgEntity.getImgW() + 2, (int)imgEntity.getImgH() + 2));
			String url = imgEntity.getRemotePath_small();
			// The text before and after the picture is shown only when it is non-empty; otherwise
			// it is GONE, so recycled rows don't keep old text.
			if(imgEntity.getPreStr() != null && imgEntity.getPreStr().length() > 0)
			{
				viewHolder.preStrTxt.setVisibility(View.VISIBLE);
				viewHolder.preStrTxt.setText(imgEntity.getPreStr()) ;
			}
			else
			{
				viewHolder.preStrTxt.setVisibility(View.GONE);
			}
			
			if(imgEntity.getBackStr() != null && imgEntity.getBackStr().length() > 0)
			{
				viewHolder.backStrTxt.setVisibility(View.VISIBLE);
				viewHolder.backStrTxt.setText(imgEntity.getBackStr()) ;
			}
			else
			{
				viewHolder.backStrTxt.setVisibility(View.GONE);
			}
			
			
			setUploadPro(viewHolder.uploadPro, imgEntity) ;
			viewHolder.uploadFailLogo.setTag(imgEntity);
			setUploadFailLogo(null, viewHolder.uploadFailLogo, imgEntity) ;
			// The picture reloads only when the holder last showed a different position, so
			// redrawing the same row does not fetch and fade it in again.
			if(viewHolder.position != position)
			{
				viewHolder.position = position ;
				ImageLoader.getInstance().displayImage(url, viewHolder.btnImg, options, 
					new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The spinner found in this row stays visible until the load fails or
						// completes.
						loading.setVisibility(View.VISIBLE);
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Turns the failure type into a readable log message; the spinner is
						// hidden in every case.
						switch (failReason.getType()) {
							case IO_ERROR:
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
								message = "Unknown error";
								break;
						}
						Log.d("loadChatImg",message);
						loading.setVisibility(View.GONE);
					}
	
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ImageView)view).setImageBitmap(loadedImage);
						loading.setVisibility(View.GONE);
					}
				});
			}
        }
        else
        {
        	ChatTextEntity textEntiy = (ChatTextEntity)entity ;
        	viewHolder.tvContent.setText(textEntiy.getText());
        }
 
        return convertView;
    }

	/**
	 * Holds a row's views so they are looked up once when the row is inflated; msgType records
	 * which layout was inflated, and position records the row last bound.
	 */
	public class ViewHolder {
		public Button btnAudio;
		public Button btnVideo;
		public ImageButton btnImg;
        public TextView tvContent;
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvAudioTxt ;
        public TextView tvVideoTxt ;
        public TextView preStrTxt;
        public TextView backStrTxt ;
        public int msgType;
        public ImageView head;
        public ImageView uploadPro;
        public Button uploadFailLogo ;
        public View view ;
        public int position ;
    }
	
	
	/**
	 * An upload state of -1 shows the failure button and hides the duration text; any other state
	 * does the reverse. Image rows pass null for the text, so only the button changes.
	 */
	private void setUploadFailLogo(TextView text,Button btn,MsgEntity entity)
	{
		// upload state -1 means the upload failed
		if(entity.getUploadState() == -1)
		{
			if(text != null)
				text.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
		}
		else
		{
			if(text != null)
				text.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the progress bar width from the upload percentage, and expects types 1, 2 or 3, since
	 * the casts depend on them.
	 */
	private void setUploadPro(ImageView iv, MsgEntity entity)
	{
		LinearLayout.LayoutParams paraProV =  (LinearLayout.LayoutParams)iv.getLayoutParams();
		int proW = 0 ;
		if(entity.getMsgType() == 1 || entity.getMsgType() == 2)
		{
			int uploadPro = entity.getUploadPro();
			// Multiplying before dividing keeps precision until the end; for example, a show
			// length of 220 at 50% gives (220 − 20) × 50 / 100 = 100.
			proW = (((ChatMsgEntity)entity).getMediaShowLen() - 20)  * uploadPro / 100 ;
		}
		else
		{
			float uploadPro = entity.getUploadPro();
			// For images the bar scales with the image width; for example, a width of 160 at 25%
			// gives 160 / 100 × 25 = 40.
			proW = (int) (((ChatImgVO)entity).getImgW() / 100.0f * uploadPro); 
		}
		System.out.println("********上传计算进度的进度：///////：" + entity.getUploadPro());
		System.out.println("********上传计算进度的宽度///////////：" + proW);
		paraProV.width = proW ;
		iv.setLayoutParams(paraProV);
	}
}

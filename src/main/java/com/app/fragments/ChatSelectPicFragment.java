/*
 * Dialog that offers to take a photo with the camera or pick one from the gallery, then hands the
 * result to a target fragment. onClick starts the camera with request code 1, writing to a new
 * timestamp-named JPEG whose Uri is kept in imageUri, or the gallery picker with request code 2.
 * imageUri is saved and restored across recreation, so onActivityResult can still name the photo
 * when the camera returns no data. On success the result is copied into a new Intent, passed to
 * getTargetFragment, and the dialog closes.
 */
package com.app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrotra.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ChatSelectPicFragment extends DialogFragment implements
		View.OnTouchListener, View.OnClickListener {
	private Button btn_take_photo, btn_pick_photo, btn_cancel;

	private View view;
	private LinearLayout layout;
	private String imagePath;

	/**
	 * 保存拍完照的照片路径
	 */
	private Uri imageUri = null;

	public ChatSelectPicFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window setup runs before inflation: no title bar, anchored bottom-right, transparent
		// background so only the inflated panel shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getAttributes().gravity = Gravity.RIGHT
				| Gravity.BOTTOM;
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Restores the camera Uri if the fragment was recreated while the camera was open.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		view = inflater.inflate(R.layout.pic_select_dialog, container, false);
		btn_take_photo = (Button) view.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) view.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		layout = (LinearLayout) view.findViewById(R.id.pop_layout);
		initEvent();
		return view;
	}

	private void initEvent() {
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap inside the panel only shows a hint.
				Toast.makeText(
						getActivity().getApplicationContext(),
						"提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});
		btn_cancel.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_take_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			if(Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)){
				System.out.println("有sdcard！");
				try {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// 确定照片保存路径
						String path = Environment.getExternalStorageDirectory().getAbsoluteFile()
								+ "/cdel";
						File file = new File(path);
						if (!file.exists()) {
							file.mkdir();
						}
						Date date = new Date();
						// Named from the current time in milliseconds, so each shot gets a new
						// file. If the name already exists, that file is reused and not recreated.
						String imgname = String.valueOf(date.getTime()) + ".jpg";
						imgname = imgname.trim();
						File newFile = new File(path, imgname);
						if (!newFile.exists()) {
							try {
								newFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								// Leaves the switch without starting the camera when the file
								// can't be created.
								break;
							}
						}
						Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Stored before launching so onActivityResult can find the photo after the
						// camera returns.
						imageUri = Uri.fromFile(newFile);
						imagePath = imageUri.getPath();
						// 指定照片保存路径（SD卡）
						takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(takeIntent, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.btn_pick_photo:
			// 打开手机相册
			try {

				Intent openPhotoIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 2 marks a gallery pick. If no app handles the intent, the exception
				// is swallowed and nothing happens.
				startActivityForResult(openPhotoIntent, 2);
			} catch (ActivityNotFoundException anfe) {
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreateView.
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		System.out.println("onConfigurationChanged");

		// shortConfig is the same object as newConfig, so in landscape the orientation field is
		// rewritten to portrait before super sees it. Portrait passes through unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("横屏");
			Configuration shortConfig = newConfig;
			shortConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
			newConfig.setTo(shortConfig);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("竖屏");
		}
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击确定按钮
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled camera or gallery leaves the dialog open and
		// forwards nothing.
		if (resultCode == Activity.RESULT_OK) {
			Intent nowIntent = new Intent();
			// 如果data为空表示拍照
			if (data == null || data.getData() == null && data.getExtras() == null) {
				// For request code 2 with empty data, the forwarded intent stays empty.
				if (requestCode == 1) {
					nowIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					nowIntent.setData(imageUri);
				}
			} else {
				if(data.getExtras()!=null){
					nowIntent.putExtras(data.getExtras());
				}
				if(data.getData()!=null){
					nowIntent.setData(data.getData());
				}
			}
			// Forwarded with the original codes so the target can tell the camera (1) from the
			// gallery (2). Without a target the result is dropped, but the dialog still closes.
			if (getTargetFragment() != null) {
				getTargetFragment().onActivityResult(requestCode, resultCode,
						nowIntent);
			}
			dismiss();
		}
	}

}

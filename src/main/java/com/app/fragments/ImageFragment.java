/*
 * Shows one image full screen, taking its path from the "imagePath" argument and loading it with
 * Universal Image Loader into a gesture view. If loading fails, the image view is hidden and an
 * error panel shown; on success the panel is hidden. A click on the image, the root view or the
 * error panel asks the host activity, which must be MainScene, to close the image.
 */
package com.app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrotra.R;
import com.app.activity.MainScene;
import com.lanraVex.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 全屏显示单张图片
 */
public class ImageFragment extends Fragment {

	private DisplayImageOptions options;
	private GestureImageView imageView;
	private View view;
	private ImageView errorView;
	private RelativeLayout errorWarn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fullscreen_image, container, false);
		// Must run before loadImage, because the loader singleton needs initializing and options
		// must exist before displayImage uses them.
		setImageLoadOption();
		errorWarn = (RelativeLayout) view.findViewById(R.id.errorWarn);
		imageView = (GestureImageView) view.findViewById(R.id.image);
		errorView = (ImageView) view.findViewById(R.id.loading_image);
		Bundle bundle = getArguments();
		String imagePath = "";
		if (bundle != null) {
			imagePath = bundle.getString("imagePath");
		}
		imageView.setOnClickListener(new MyOnClickListener());
		view.setOnClickListener(new MyOnClickListener());
		errorWarn.setOnClickListener(new MyOnClickListener());
		loadImage(imagePath);
		return view;
	}
	
	/**
	 * 关闭图片的点击事件
	 */
	public class MyOnClickListener implements View.OnClickListener {

		/**
		 * The cast needs a MainScene host; any other activity makes the click throw
		 * ClassCastException.
		 */
		@Override
		public void onClick(View v) {
			((MainScene) getActivity()).closeImg();
		}

	}

	/**
	 * 加载图片文件
	 * 
	 * @param imgPathIn
	 */
	private void loadImage(String imgPathIn) {
		// Loading is asynchronous; the result arrives through the listener callbacks below.
		ImageLoader.getInstance().displayImage(imgPathIn, imageView,
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						System.out.println("failReason.getType():"+failReason.getType());
						// Hides the image and shows the error panel, which also closes the image
						// when clicked.
						imageView.setVisibility(View.GONE);
						errorWarn.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						// Hides the error panel in case an earlier failure showed it, then sets
						// the loaded bitmap on the target view.
						errorWarn.setVisibility(View.GONE);
						((ImageView) view).setImageBitmap(loadedImage);
					}
				});
	}

	/**
	 * 图片加载设置
	 */
	private void setImageLoadOption() {
		// Runs on each onCreateView, initializing the shared loader with a default configuration
		// built from the application context.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity().getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		// RGB_565 uses 2 bytes per pixel where ARGB_8888 uses 4, so decoded images take half the
		// memory but lose alpha. Images are cached in memory and on disk, and ic_launcher stands
		// in when loading fails.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_launcher)// 不能显示图片时显示的图
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}

/*
 * Pairs a loaded bitmap with the ImageView that should show it. Only the bitmap is written to the
 * parcel, so an object rebuilt by CREATOR has a null imageView.
 */
package com.app.vo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * 加载好的图片及要显示它的控件, 经 Handler 消息的 Bundle 传递
 * (imageView 只在本进程内有效, 不写入 Parcel)
 */
public class BitmapData implements Parcelable {
	public Bitmap bitmap;
	public ImageView imageView;

	public BitmapData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// imageView is not written. It is only usable when the object reaches the receiver without
		// being parcelled.
		dest.writeParcelable(bitmap, flags);
	}

	public static final Parcelable.Creator<BitmapData> CREATOR = new Parcelable.Creator<BitmapData>() {
		@Override
		public BitmapData createFromParcel(Parcel source) {
			BitmapData data = new BitmapData();
			data.bitmap = source.readParcelable(Bitmap.class.getClassLoader());
			return data;
		}

		@Override
		public BitmapData[] newArray(int size) {
			return new BitmapData[size];
		}
	};
}

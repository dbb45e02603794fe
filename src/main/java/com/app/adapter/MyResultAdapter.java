/*
 * Lists the results of an exam question, one row per ProgressVO, each with the option name, a
 * percentage text and a horizontal progress bar. getView inflates a row and caches its three views
 * in a ViewHodler tag the first time, then rebinds all three on every call, so recycled rows don't
 * keep stale values.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrotra.R;
import com.app.vo.ProgressVO;

import java.util.ArrayList;

/**
 * 考试选项结果展示服务类，包括自定义的viewholder
 */
public class MyResultAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<ProgressVO> coll;

	/**
	 * The list is held by reference, so later changes to it appear once the list view asks the
	 * adapter again.
	 */
	public MyResultAdapter(Context context, ArrayList<ProgressVO> options) {
		this.coll = options;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.coll.size();
	}

	@Override
	public Object getItem(int position) {
		return this.coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.result_single_radio,
					null);
			viewHodler = new ViewHodler();
			viewHodler.singleOptionName = (TextView) convertView
					.findViewById(R.id.singleOptionName);
			viewHodler.singleOptionTxt = (TextView) convertView
					.findViewById(R.id.singleOptionTxt);
			viewHodler.progress_horizontal = (ProgressBar) convertView
					.findViewById(R.id.progress_horizontal);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		viewHodler.singleOptionName.setText(coll.get(position).getOptionName());
		viewHodler.singleOptionTxt.setText(coll.get(position).getOptionPecent());
		// The value goes straight to setProgress; it isn't derived from the percentage text shown
		// above it.
		viewHodler.progress_horizontal.setProgress(coll.get(position).getOptionValue());

		return convertView;
	}

	public final class ViewHodler {
		public TextView singleOptionName;
		public TextView singleOptionTxt;
		public ProgressBar progress_horizontal;
	}

}

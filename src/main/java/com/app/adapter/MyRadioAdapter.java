/*
 * Shows the answer options of one exam question as list rows and records which ones the taker
 * picks: types 1 and 3 keep one picked index, type 2 keeps a list of picked indexes. getView
 * inflates a layout for the type, binds the texts and redraws each row's selection image. The
 * click listener attached to each newly created row updates OptionVO.state, radioAnserIndex or
 * checkAnserIndex and swaps row images directly. Each OptionVO points back to the holder last
 * bound to it, which the handler uses to reset other rows. After submitClickBool, clicks change
 * nothing, and the getters expose the picks.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotra.R;
import com.app.vo.OptionVO;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 考试选择题服务类
 */
public class MyRadioAdapter extends BaseAdapter {

	/**之前点击的radio索引*/
	private int itemClicked = -1;
	/**当前的radio索引*/
	private int currentPosition;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so the caller's OptionVO items get their state and viewHolder
	 * fields written here.
	 */
	private ArrayList<OptionVO> data;
	/**1,单选题 2,多选题 3,判断题*/
	private int type;
	/**radio的答案索引*/
	private int radioAnserIndex = -1;
	/**选项是否被提交*/
	private Boolean submitClick = false;
	/**checkbox的
	 * 答案索引*/
	private ArrayList<Integer> checkAnserIndex = new ArrayList<Integer>();

	/**
	 * type picks both the row layout and the selection mode, using the same codes as QuestionType:
	 * 1 single choice, 2 multiple choice, 3 true/false.
	 */
	public MyRadioAdapter(Context context, ArrayList<OptionVO> data, int type) {
		this.data = data;
		this.type = type;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are stable only while the list order is unchanged.
		return position;
	}

	/**
	 * Linear scan that returns the first option, in list order, whose last bound holder equals v,
	 * or null if none does.
	 */
	public OptionVO get_vo(ViewHodler v) {
		OptionVO vo = null;
		for (OptionVO vo2 : data) {
			if (vo2.viewHolder!=null && vo2.viewHolder.equals(v)) {
				vo = vo2;
				break;
			}
		}
		return vo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler holder = null;
		final OptionVO optionVo = data.get(position);
		System.out.println("点击的position："+position);
		currentPosition = position;
		// Only new rows get a listener. A recycled row keeps its listener, which reads the
		// position from the tag at click time and so follows the rebinding.
		if (convertView == null) {
			holder = new ViewHodler();
			switch (type) {
			case 1:		
				convertView = inflater.inflate(R.layout.radio_option, null);
				holder.optionName = (TextView) convertView.findViewById(R.id.optionName);
				holder.optionContent = (TextView) convertView.findViewById(R.id.optionContent);
				holder.optionImage = (ImageView) convertView.findViewById(R.id.radioSelected);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.check_option, null);
				holder.optionName = (TextView) convertView.findViewById(R.id.checkName);
				holder.optionContent = (TextView) convertView.findViewById(R.id.checkContent);
				holder.optionImage = (ImageView) convertView.findViewById(R.id.checkSelected);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.bool_option, null);
				holder.optionName = (TextView) convertView.findViewById(R.id.boolName);
				holder.optionImage = (ImageView) convertView.findViewById(R.id.boolSelected);
				break;
			}
			holder.view = convertView;
			holder.position = position;
			// Links the option to its row so the click handler can reach other rows' images
			// through data.
			optionVo.viewHolder = holder;
			convertView.setTag(holder);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!submitClick)
					{
						// The position comes from the tag and not the captured parameter, because
						// getView may have rebound this row to another option since.
						ViewHodler clickedHolder = (ViewHodler) v.getTag();
						System.out.println("点击的position2："+clickedHolder.position);
						OptionVO optionVo = data.get(clickedHolder.position);
						// The clicked option is marked for every type, but for type 2 getView
						// draws from checkAnserIndex and ignores state.
						optionVo.state=1;
						optionSwitch:
						switch (type) {
						case 1:
						case 3:
							radioAnserIndex = clickedHolder.position;//radio的答案索引只保留1个。
							ViewHodler selectedHolder = null;
							// Resets every other option to state 0 and the plain image, and shows
							// the clicked one as selected. Example: four options, click on row 2
							// gives radioAnserIndex 2, rows 0, 1 and 3 get radiobtn and row 2 gets
							// radioselectedbtn.
							for (int i = 0; i < data.size(); i++) {
								OptionVO vo = data.get(i);
								if(clickedHolder.position!=i) {
									// Once the clicked option has been passed, later options that
									// still point at the same recycled holder don't reset its
									// image.
									if(vo.viewHolder!=null && !vo.viewHolder.equals(selectedHolder)){
										vo.viewHolder.optionImage.setImageResource(R.drawable.radiobtn);
									}
									vo.state=0;
								} else {
									optionVo.state=1;
									selectedHolder = vo.viewHolder;
									vo.viewHolder.optionImage.setImageResource(R.drawable.radioselectedbtn);
								}
							}
							break;

						case 2:
							// Toggles the clicked index. The list is sorted and then scanned: a
							// match is removed and unchecked, and reaching the last element
							// without a match appends the index. Example: [3,1] sorts to [1,3]; a
							// click on 1 removes it, leaving [3]; a click on 2 then appends,
							// giving [3,2]. Each break optionSwitch skips the empty-list branch
							// below.
							Boolean checkedReplace = false;
							int checkIndex = clickedHolder.position;
							ImageView checkImageview = clickedHolder.optionImage;
							Collections.sort(checkAnserIndex);
							for (int i = 0; i < checkAnserIndex.size(); i++) {
								if(checkAnserIndex.get(i)==checkIndex){
									checkedReplace = true;
									checkAnserIndex.remove(i);
									checkImageview.setImageResource(R.drawable.checkbtn);
									break optionSwitch;
								} else if(i==checkAnserIndex.size()-1&&!checkedReplace){
									checkImageview.setImageResource(R.drawable.checkselectedbtn);
									checkAnserIndex.add(clickedHolder.position);
									break optionSwitch;
								}
							}
							// With an empty list the loop never runs, so the first pick is stored
							// here.
							if(checkAnserIndex.size()==0) {//一个都没选。
								checkAnserIndex.add(clickedHolder.position);//保存答案索引
								checkImageview.setImageResource(R.drawable.checkselectedbtn);
							}
							break;
						}
					}
				}
			});
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		
		// The true/false layout has no content view, so optionContent stays null for type 3.
		if(type!=3) {//判断题没有选项内容
			holder.optionContent.setText(optionVo.optionContent);
		}
		holder.optionName.setText(optionVo.optionName);
		// A recycled holder takes the position it now shows, which the click handler reads back.
		holder.position = position;
		optionVo.viewHolder = holder;	
		// Checkbox images are redrawn from the picked indexes, types 1 and 3 from state, so a
		// recycled row shows this option's own selection.
		if(type!=2) {
			ImageView optionImage = optionVo.viewHolder.optionImage;
			if(optionVo.state==0) {
				optionImage.setImageResource(R.drawable.radiobtn);
			}else {
				optionImage.setImageResource(R.drawable.radioselectedbtn);
			}
		} else {
			holder.optionImage.setImageResource(checkAnserIndex.contains(position) ? R.drawable.checkselectedbtn : R.drawable.checkbtn);
		}
		
		return convertView;
	}

	public final class ViewHodler {
		public TextView optionName;
		public TextView optionContent;
		public ImageView optionImage;
		public View view;
		public int position;
	}
	/**
	 * 获取radio答案索引
	 * @return
	 */
	public int getRadioSelePosition() {
		// Stays -1 until a type 1 or 3 option is clicked.
		return radioAnserIndex;
	}
	/**
	 * 提交答案后不可以选择了
	 */
	public void submitClickBool(){
		// Blocks only the click handler; getView still redraws the existing picks.
		this.submitClick = true;
	}
	/**
	 * 获取checkbox的答案索引数组
	 * @return
	 */
	public ArrayList<Integer> getCheckSelePosition() {
		// Returns the live list, not a copy. Its order is whatever the last click left: sorted
		// before each toggle, with a new index appended at the end.
		return checkAnserIndex;
	}

}

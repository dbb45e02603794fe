/*
 * Shows the network lines held by the application object as one list row per line type, each row
 * filled with one button per line, and highlights the button whose IP equals Global.currentIp.
 * Tapping a different line stores its IP and item in Global, repaints every button recorded in the
 * adapter, then asks MainScene to switch line and close this fragment. The close button asks
 * MainScene to close it as well. The host activity must be a MainScene and the application context
 * a PritarenApp, because both are cast without checks.
 */
package com.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotra.R;
import com.app.PritarenApp;
import com.app.activity.MainScene;
import com.app.vo.NetLineInfoVO;
import com.app.vo.NetLineItemVO;
import com.components.FixGridLayout;
import com.pritebex.Global;

import java.util.ArrayList;
import java.util.List;

public class NetChangeFragment  extends Fragment{
	private View view;
	private Button closeBtn;
	private  ListView  lineList;
	private List<NetLineInfoVO> netlineInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//根據視圖填充器來產生視圖。
		
		view    = inflater.inflate(R.layout.netchange_layout, container,false);
		// The close button is wired before the null check below, so it still works when no lines
		// are available.
		closeBtn = (Button)view.findViewById(R.id.id_closeBtn);
		
		
		PritarenApp appState = ((PritarenApp)getActivity().getApplicationContext());
		
		netlineInfo = appState.getNetlineList();
		
		
		// With no line list the ListView keeps no adapter and shows nothing.
		if(netlineInfo != null){
			lineList = (ListView)view.findViewById(R.id.id_lineList);
			lineList.setAdapter(new NetChangeAdpter(getActivity(),netlineInfo));
		}
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			 @Override
	            public void onClick(View v) {
				  ((MainScene) getActivity()).closeNetChangeFragment();
	            }
		});

		
		return view;
	}
	
	/**
	 * Repaints each given button from the NetLineItemVO in its tag: the one whose IP equals
	 * Global.currentIp gets the selected drawable, all others the border drawable.
	 */
	private void selectedNetLine(ArrayList<View>  viewList){
		for(int i =0 ;i <viewList.size(); i++){
			View  lineItemBtnLayout = viewList.get(i);
			NetLineItemVO netlineItemVo = (NetLineItemVO)lineItemBtnLayout.getTag();
			
			if(!netlineItemVo.getIp().equals(Global.currentIp))
				lineItemBtnLayout.setBackgroundResource(R.drawable.netline_boader);
			else
				lineItemBtnLayout.setBackgroundResource(R.drawable.netline_selected);
		}
	}
	
	 /**
	  * Holder for one row's views, stored as that row's tag.
	  */
	 public final class NetlineItem {
		   public TextView   typeTXT;
		   public FixGridLayout    btnContainer;
	 }
	 
    public class NetChangeAdpter extends BaseAdapter {
    	 private Context context;											//運行上下文
		 private List<NetLineInfoVO> data;
		 private LayoutInflater layoutInflater;
		 private NetlineItem item;
		 /**
		  * Every button built by getView is appended here, across all rows, so a click can repaint
		  * the whole list, not just its own row.
		  */
		 private ArrayList<View>  viewList = new ArrayList<View>();
		 private  boolean  hasSelectedLine = false;
		 
		public NetChangeAdpter(Context context, List<NetLineInfoVO> data) {
    		 this.context = context;   
             this.data = data ;
             this.layoutInflater = LayoutInflater.from(context);   
		}
		@Override
		public int getCount() {
			 return data.size() ;  
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and a new holder instead of reusing convertView, so the
			// button container always starts empty before this row's buttons are added.
			item = null ;
			NetLineInfoVO  infoVo = data.get(position);
			item = new NetlineItem();     
            convertView = layoutInflater.inflate(R.layout.netline_item, null);
			item.typeTXT = (TextView)convertView.findViewById(R.id.id_lineTypeTXT);
			item.btnContainer = (FixGridLayout)convertView.findViewById(R.id.id_itemContainer);
            // Cells are 40dp by 120dp in pixels; at density 2.0 that is 80 and 240 (40 * 2 + 0.5 =
            // 80.5, cut to 80 by the cast).
            item.btnContainer.setmCellHeight((int)calculateDpToPx(40));
            item.btnContainer.setmCellWidth((int)calculateDpToPx(120));
            item.btnContainer.setWidth(parent.getWidth());
            
			convertView.setTag(item);
			
			for(int i=0; i< infoVo.getItems().size();i++){
				final  NetLineItemVO netlineItemVo = infoVo.getItems().get(i);
				//每一個item的按鈕
				View     lineItemBtnLayout = layoutInflater.inflate(R.layout.netline_item_btn, null);
				item.btnContainer.addView(lineItemBtnLayout);
				
				// The VO rides on the view's tag so the click handler and the repaint loop can
				// recover the line from the view alone.
				lineItemBtnLayout.setTag(netlineItemVo);
				
				viewList.add(lineItemBtnLayout);
				
				 
				TextView  lineNameTXT = (TextView)lineItemBtnLayout.findViewById(R.id.id_lineNameTXT);
				
				lineNameTXT.setText(netlineItemVo.getName());
				ImageView  lineStatusIcon = (ImageView)lineItemBtnLayout.findViewById(R.id.id_lineStatusIcon);
				
				// The status icon is the same drawable for every line.
				lineStatusIcon.setImageResource(R.drawable.netgood);
				
				
				// Only the entry whose IP equals currentIp is highlighted, as in the click loop below.
				if(netlineItemVo.getIp().equals(Global.currentIp)){
					lineItemBtnLayout.setBackgroundResource(R.drawable.netline_selected);
				}
				else{
					lineItemBtnLayout.setBackgroundResource(R.drawable.netline_boader);
				}
				
			    lineItemBtnLayout.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// The line is read from the tapped view's tag, not from the loop variable.
		            	NetLineItemVO   targetVo = (NetLineItemVO)v.getTag();
		            	
		            	Log.d("rtmp ip---->>",targetVo.getIp());
		            	
		            	// Tapping the line that is already current does nothing, and the fragment
		            	// stays open.
		            	if(!targetVo.getIp().equals(Global.currentIp)){
		            		
		            		Global.currentIp = targetVo.getIp();
		            		Global.videoPlayUrl = targetVo;
		            		
			            	 for(int i =0 ;i <viewList.size(); i++){
		 			        	 View  lineItemBtnLayout = viewList.get(i);
		 			        	 NetLineItemVO netlineItemVo = (NetLineItemVO)lineItemBtnLayout.getTag();
		 			        	 
		 			        	 if(!netlineItemVo.getIp().equals(Global.currentIp))
		 							lineItemBtnLayout.setBackgroundResource(R.drawable.netline_boader);
		 						 else
		 							lineItemBtnLayout.setBackgroundResource(R.drawable.netline_selected);
		 					}
			            	 ((MainScene)getActivity()).netLineChange();
			            	 ((MainScene) getActivity()).closeNetChangeFragment();
		            	}
		            }
		          });
			}
			item.typeTXT.setText(infoVo.getType());
			return convertView;
		}
    }
    /**
     * The added 0.5 makes the caller's int cast round to the nearest pixel: 40dp at density 1.33
     * gives 53.2 + 0.5 = 53.7, cast to 53. It calls getResources, so the fragment must be
     * attached.
     */
    private float calculateDpToPx(int padding_in_dp){
	    final float scale = getResources().getDisplayMetrics().density;
	    return padding_in_dp * scale + 0.5f;	
    }
}

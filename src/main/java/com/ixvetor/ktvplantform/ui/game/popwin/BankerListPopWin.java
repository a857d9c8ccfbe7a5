/*
 * Shows a centered popup that lists players as numbered nicknames. The constructor inflates the
 * layout and builds the popup once. setBankerListData swaps in a new list and refreshes the
 * adapter, and showPopwin refreshes again before showing the popup over the activity's view. The
 * inner adapter reads the bankerList field on every call, so replacing that reference is enough
 * for the next refresh to use the new list.
 */
package com.ixvetor.ktvplantform.ui.game.popwin;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.packet.model.PlayerDetails;
import com.ixvetor.ktvplantform.ui.game.BlackjackInGameActivity;

import java.util.ArrayList;
import java.util.List;

public class BankerListPopWin {
	private BlackjackInGameActivity bjIngameActivity = null;
	private LayoutInflater factory = null;
	private PopupWindow popwin = null;
	private View parentView = null;
	private ListView listview = null;
	private ListAdapter listAdapter = null;
	/**
	 * Starts as an empty list so the adapter can be created and report zero rows before any data
	 * arrives.
	 */
	private List<PlayerDetails> bankerList = null;
	private float width,height,m_scaleW,m_scaleH;
	public BankerListPopWin(BlackjackInGameActivity ingame,float w,float h,float _m_scaleW,float _m_scaleH){
		bjIngameActivity = ingame;
		width = w;
		height = h;
		m_scaleW = _m_scaleW;
		m_scaleH = _m_scaleH;
		factory = LayoutInflater.from(bjIngameActivity);
		bankerList = new ArrayList<PlayerDetails>();
		initPopwin();
	}
	
	private void initPopwin(){
		parentView = factory.inflate(R.layout.bj_popwin_banker_list, null);
		listview = (ListView) parentView.findViewById(R.id.lv_banker_list_container);
		if(bankerList != null){
			listAdapter = new ListAdapter();
			listview.setAdapter(listAdapter);
		}
		// The size is a fraction of the passed dimensions: for 1200 by 720 the popup is 500 by
		// 630. The empty BitmapDrawable background and outside-touchable let a touch outside the
		// window dismiss it.
		popwin = new PopupWindow(parentView,(int)(width * 5/12), (int)(height * 7/8),true);
		popwin.setBackgroundDrawable(new BitmapDrawable());
		popwin.setOutsideTouchable(true);
	}
	
	/**
	 * 设置上庄玩家数据
	 * @param list
	 */
	public void setBankerListData(List<PlayerDetails> list){
		// Keeps the caller's list by reference and does not copy it, so later changes to that list
		// appear after the next refresh.
		this.bankerList = list;
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示窗口
	 */
	public void showPopwin(){
		if(popwin == null){
			popwin = new PopupWindow(parentView,(int)(width / 3),(int)(height * 7/8),true);
			popwin.setBackgroundDrawable(new BitmapDrawable());
			popwin.setOutsideTouchable(true);
		}
		listAdapter.notifyDataSetChanged();
		popwin.showAtLocation(bjIngameActivity.getView(), Gravity.CENTER, 0, 0);
	}
	
	private class ViewHolder{
		private TextView order_tv = null;
		private TextView nickName_tv = null;
	}
	
	private class ListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return bankerList.size();
		}
		@Override
		public Object getItem(int position) {
			return bankerList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = factory.inflate(R.layout.bj_item_listview_banker_list, null);
				viewHolder.order_tv = (TextView) convertView.findViewById(R.id.tv_item_banker_list_order);
				viewHolder.nickName_tv = (TextView) convertView.findViewById(R.id.tv_item_banker_list_nickname);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PlayerDetails player = bankerList.get(position);
			String nickName = player.nickName;
			// The rank is one-based: position 0 shows as 1 followed by the 、 separator.
			viewHolder.order_tv.setText((position + 1) + "、");
			viewHolder.nickName_tv.setText(nickName);
			return convertView;
		}
		
	}
}

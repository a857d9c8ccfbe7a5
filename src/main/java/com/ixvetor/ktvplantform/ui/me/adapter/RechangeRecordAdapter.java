/*
 * Adapts a list of recharge records for an Android list, using the same two-sided row layout as
 * the exchange records. Even positions fill the left half and odd positions fill the right.
 * getView inflates the row once, caches its views in a ViewHolder kept as the view's tag, and
 * calls ViewHolder.initView on every bind. initView writes only the recharge time, given coins and
 * given amount. Each side's detail container is emptied and hidden, so no detail list is shown.
 */
package com.ixvetor.ktvplantform.ui.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.wechat.services.models.RechargeDetail;

import java.util.List;

public class RechangeRecordAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater factory = null; 
	/**
	 * Held by reference; getCount and initView read it on each call.
	 */
	private List<RechargeDetail> items = null;
	
	public RechangeRecordAdapter(Context context, List<RechargeDetail> items) {	
		this.context = context;
		this.factory = LayoutInflater.from(context);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		ViewHolder viewHolder = null;
		// Views are found only when a new row is inflated; recycled rows get their holder back
		// from the tag.
		if(convertView == null) {
			
			viewHolder = new ViewHolder();
			convertView = factory.inflate(R.layout.listview_me_recharge_record, null);
			
			viewHolder.leftContainer_lv = (LinearLayout)convertView.findViewById(R.id.lv_listview_me_record_container_left);
			viewHolder.leftDate_tv = (TextView)convertView.findViewById(R.id.tv_listview_me_record_date_left);
			viewHolder.leftGold_tv = (TextView)convertView.findViewById(R.id.tv_listview_me_record_gold_left);
			viewHolder.leftBalance_tv = (TextView)convertView.findViewById(R.id.tv_listview_me_record_balance_left);
			viewHolder.leftContentContainer_lv = (LinearLayout)convertView.findViewById(R.id.lv_listview_me_record_content_list_left);
			

			viewHolder.rightContainer_lv = (LinearLayout)convertView.findViewById(R.id.lv_listview_me_record_container_right);
			viewHolder.rightDate_tv = (TextView)convertView.findViewById(R.id.tv_listview_me_record_date_right);
			viewHolder.rightGold_tv = (TextView)convertView.findViewById(R.id.tv_listview_me_record_gold_right);
			viewHolder.rightBalance_tv = (TextView)convertView.findViewById(R.id.tv_listview_me_record_balance_right);
			viewHolder.rightContentContainer_lv = (LinearLayout)convertView.findViewById(R.id.lv_listview_me_record_content_list_right);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Called for new and recycled rows alike, so all visible fields are rewritten here.
		viewHolder.initView(position);
		return convertView;
	}
	
	private class ViewHolder {
		
		private LinearLayout leftContainer_lv = null;
		private TextView leftDate_tv;
		private TextView leftGold_tv;
		private TextView leftBalance_tv;
		private LinearLayout leftContentContainer_lv = null;
		
		private LinearLayout rightContainer_lv = null;
		private TextView rightDate_tv;
		private TextView rightGold_tv;
		private TextView rightBalance_tv;
		private LinearLayout rightContentContainer_lv = null;
		
		/**
		 * Reads the record at this position from the adapter's items list, so the position must be
		 * within its size.
		 */
		private void initView(int position) {
			
			RechargeDetail item = items.get(position);
			
			String time = item.getRechargeTime();
			int coins = item.getGivedCoins();
			double amounts = item.getGivedAmounts();
			
			// Even rows are shown on the left side, odd rows on the right side
			if(position % 2 == 0) {
				
				this.leftContainer_lv.setVisibility(View.VISIBLE);
				this.rightContainer_lv.setVisibility(View.INVISIBLE);
				// Hidden on each bind so a recycled row shows no detail area.
				this.leftContentContainer_lv.setVisibility(View.GONE);
				
				this.leftDate_tv.setText(time);
				this.leftGold_tv.setText(new StringBuilder().append(coins).toString());
				this.leftBalance_tv.setText(new StringBuilder().append(amounts).toString());
				
				// Clears any children in the shared layout's detail container; nothing is added
				// back in this adapter.
				this.leftContentContainer_lv.removeAllViews();
				
			}
			
			if(position % 2 == 1) {
				
				this.leftContainer_lv.setVisibility(View.INVISIBLE);
				this.rightContainer_lv.setVisibility(View.VISIBLE);
				this.rightContentContainer_lv.setVisibility(View.GONE);
				
				this.rightDate_tv.setText(time);
				this.rightGold_tv.setText(new StringBuilder().append(coins).toString());
				this.rightBalance_tv.setText(new StringBuilder().append(amounts).toString());

				this.rightContentContainer_lv.removeAllViews();
			}
		}
	}
}

/*
 * Adapts a list of exchange orders for an Android list, drawing each order into one two-sided row
 * layout where even positions fill the left half and odd positions fill the right half. getView
 * inflates the row once, caches its views in a ViewHolder stored as the view's tag, and then calls
 * ViewHolder.initView on every bind. initView reads the order from the adapter's items list, fills
 * the date, coin and amount fields, and rebuilds a collapsible list of order details under a
 * divider image. Tapping the visible half shows or hides that detail list, which starts hidden on
 * each bind.
 */
package com.ixvetor.ktvplantform.ui.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.utils.BitmapUtils;
import com.ixvetor.prototypes.PaymentTerms;
import com.ixvetor.wechat.services.models.OrderDetail;
import com.ixvetor.wechat.services.models.OrdersResultComposite;

import java.util.List;

public class ExchangeRecordAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater factory = null; 
	/**
	 * Held as passed in, so getCount, getItem and initView always reflect the list's current
	 * contents; callers change it and then notify the adapter.
	 */
	private List<OrdersResultComposite> items = null;
	
	public ExchangeRecordAdapter(Context context, List<OrdersResultComposite> items) {	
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
		// The id is the position itself, so ids are stable only while the list order stays fixed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		ViewHolder viewHolder = null;
		// A null convertView means the list has no row to recycle, so views are looked up once
		// here; recycled rows reuse the holder from their tag.
		if(convertView == null) {
			
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the root's own layout params are not resolved against
			// the list.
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
		// Runs on both new and recycled rows, so every field it touches must be reset there rather
		// than relying on the row's previous state.
		viewHolder.initView(position);
		return convertView;
	}
	
	/**
	 * Inner class so initView can read the adapter's items, context and factory directly.
	 */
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
		
		private void initView(int position) {
			
			OrdersResultComposite item = items.get(position);
			String finishTime = item.getFinishTime();
			int totalCoins = item.getTotalCoins();
			double totalAmounts = item.getTotalAmounts();
			// Assumes getResult() is non-null; the detail rows below are built from this list.
			List<OrderDetail> orderDetailsList = item.getResult().getDetails();
			
			// Even rows are shown on the left side, odd rows on the right side
			if(position % 2 == 0) {
				
				this.leftContainer_lv.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the unused half's space, so the visible half
				// stays on its side.
				this.rightContainer_lv.setVisibility(View.INVISIBLE);
				// Collapsed on every bind, so a recycled row never carries over an expanded state.
				this.leftContentContainer_lv.setVisibility(View.GONE);
				
				this.leftDate_tv.setText(finishTime);
				this.leftGold_tv.setText(new StringBuilder().append(totalCoins).toString());
				this.leftBalance_tv.setText(new StringBuilder().append(totalAmounts).toString());
				
				// Needed because a recycled row still holds the previous order's detail views;
				// without clearing, rows would pile up on each scroll.
				this.leftContentContainer_lv.removeAllViews();
				
				// The divider is added first so it sits above the detail rows; the bitmap is read
				// again on each bind.
				ImageView lineView = new ImageView(context);
		    	lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			    lineView.setScaleType(ImageView.ScaleType.FIT_XY);
			    lineView.setImageBitmap(BitmapUtils.readBitmapByStream(context, R.drawable.icon_me_record_horizontal_line));
			    this.leftContentContainer_lv.addView(lineView);
		    	
				int orderDetailsLength = orderDetailsList.size();
				for(int i=0;i<orderDetailsLength;i++) {
					
					// One inflated item per order detail.
					RelativeLayout llView = (RelativeLayout)factory.inflate(R.layout.listview_me_record_inside_item, null);
					OrderDetail orderDetail = orderDetailsList.get(i);
					
					TextView name_tv = (TextView)llView.findViewById(R.id.tv_listview_me_record_inside_item_name);
					TextView type_tv = (TextView)llView.findViewById(R.id.tv_listview_me_record_inside_item_gold_title);
					TextView num_tv = (TextView)llView.findViewById(R.id.tv_listview_me_record_inside_item_gold_num);
					
					name_tv.setText(orderDetail.getName());
					// COIN shows the coin label with the detail's coin count; MONEY shows the
					// money label with its price. Any other value leaves both fields as the
					// freshly inflated layout sets them.
					if(orderDetail.getPaymentTerms() == PaymentTerms.COIN) {
						type_tv.setText("金币");
						num_tv.setText(new StringBuilder().append(orderDetail.getCoin()).toString());
					}
					else if(orderDetail.getPaymentTerms() == PaymentTerms.MONEY) {
						type_tv.setText("零钱");
						num_tv.setText(new StringBuilder().append(orderDetail.getPrice()).toString());
					}
					
					this.leftContentContainer_lv.addView(llView);
				}
				
				// Replaces any listener left from an earlier bind, so each tap toggles only this
				// row's detail list between GONE and VISIBLE.
				leftContainer_lv.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
					
						if(leftContentContainer_lv.getVisibility() == View.GONE) {
							leftContentContainer_lv.setVisibility(View.VISIBLE);
						}
						else {
							leftContentContainer_lv.setVisibility(View.GONE);
						}
					}
				});
			}
			
			// Mirrors the even branch for the right half, with the same clearing, divider, detail
			// rows and toggle.
			if(position % 2 == 1) {
				
				this.leftContainer_lv.setVisibility(View.INVISIBLE);
				this.rightContainer_lv.setVisibility(View.VISIBLE);
				this.rightContentContainer_lv.setVisibility(View.GONE);
				
				this.rightDate_tv.setText(finishTime);
				this.rightGold_tv.setText(new StringBuilder().append(totalCoins).toString());
				this.rightBalance_tv.setText(new StringBuilder().append(totalAmounts).toString());

				this.rightContentContainer_lv.removeAllViews();
				
				ImageView lineView = new ImageView(context);
		    	lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			    lineView.setScaleType(ImageView.ScaleType.FIT_XY);
			    lineView.setImageBitmap(BitmapUtils.readBitmapByStream(context, R.drawable.icon_me_record_horizontal_line));
			    this.rightContentContainer_lv.addView(lineView);
			    
				int orderDetailsLength = orderDetailsList.size();
				for(int i=0;i<orderDetailsLength;i++) {
					
					RelativeLayout llView = (RelativeLayout)factory.inflate(R.layout.listview_me_record_inside_item, null);
					OrderDetail orderDetail = orderDetailsList.get(i);
					
					TextView name_tv = (TextView)llView.findViewById(R.id.tv_listview_me_record_inside_item_name);
					TextView type_tv = (TextView)llView.findViewById(R.id.tv_listview_me_record_inside_item_gold_title);
					TextView num_tv = (TextView)llView.findViewById(R.id.tv_listview_me_record_inside_item_gold_num);
					
					name_tv.setText(orderDetail.getName());
					if(orderDetail.getPaymentTerms() == PaymentTerms.COIN) {
						type_tv.setText("金币");
						num_tv.setText(new StringBuilder().append(orderDetail.getCoin()).toString());
					}
					else if(orderDetail.getPaymentTerms() == PaymentTerms.MONEY) {
						type_tv.setText("零钱");
						num_tv.setText(new StringBuilder().append(orderDetail.getPrice()).toString());
					}
					
					this.rightContentContainer_lv.addView(llView);
				}
				
				rightContainer_lv.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						if(rightContentContainer_lv.getVisibility() == View.GONE) {
							rightContentContainer_lv.setVisibility(View.VISIBLE);
						}
						else {
							rightContentContainer_lv.setVisibility(View.GONE);
						}
					}
				});
			}
			
		}
		
	}
}

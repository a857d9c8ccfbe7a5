/*
 * Binds a list of CommodityInfo items to order rows that show name, quantity and price. getView
 * inflates a row only when no recycled view is given. It caches the row's three text views in a
 * ViewHolder, which is kept as the view's tag.
 */
package com.ixvetor.ktvplantform.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.CommodityInfo;

import java.util.List;

/**
 * 确认支付界面订单列表的适配器
 */
public class OrderListAdapter extends BaseAdapter {

	private List<CommodityInfo> items = null;
	private LayoutInflater factory = null;

	public OrderListAdapter(Context context, List<CommodityInfo> items) {
		// The list is kept by reference, not copied, so getCount and getView always read its
		// current contents.
		this.items = items;
		factory = LayoutInflater.from(context);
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
		// Ids are row positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = factory.inflate(R.layout.listview_order_confirmpayment_orderlist_items, null);
			viewHolder.name_tv = (TextView) convertView.findViewById(R.id.tv_listview_order_cpt_orderlist_name);
			viewHolder.num_tv = (TextView) convertView.findViewById(R.id.tv_listview_order_cpt_orderlist_num);
			viewHolder.price_tv = (TextView) convertView.findViewById(R.id.tv_listview_order_cpt_orderlist_price);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its ViewHolder, so only the texts below are rebound.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CommodityInfo commodityInfo = items.get(position);
		viewHolder.name_tv.setText(commodityInfo.name);
		viewHolder.num_tv.setText(commodityInfo.currentNum + "份");
		viewHolder.price_tv.setText(commodityInfo.price + "元");
		return convertView;
	}

	private static class ViewHolder {
		private TextView name_tv = null;
		private TextView num_tv = null;
		private TextView price_tv = null;
	}
}

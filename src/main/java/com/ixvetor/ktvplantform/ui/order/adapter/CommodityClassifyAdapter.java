/*
 * Backs a category list in which each row is a map holding a "name" String and a "num" Integer. It
 * shows the count only when the count is non-zero and highlights one selected row. getView
 * recycles rows through a ViewHolder kept in the view tag, and initView rebinds text, count and
 * colours from the map on every call. reSetCategoryNum writes into the shared maps and
 * reSetSelectedCategory moves the highlight; both call notifyDataSetChanged so the visible rows
 * rebind.
 */
package com.ixvetor.ktvplantform.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;

import java.util.HashMap;
import java.util.List;

/**
 * 商品分类适配器类<br>
 */
public class CommodityClassifyAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> items = null;
	private LayoutInflater factory = null;
	/**记录理应被选中的项目位置，默认为0**/
	private int defaultFocus = 0;

	public CommodityClassifyAdapter(Context context, List<HashMap<String, Object>> items, int defaultCategoryFocus) {
		this.context = context;
		this.items = items;
		this.defaultFocus = defaultCategoryFocus;
		factory = LayoutInflater.from(this.context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = factory.inflate(R.layout.listview_order_commodityclassify_item, null);
			viewHolder.commodityClassifyName_tv = (TextView) convertView.findViewById(R.id.tv_listview_commodityclassify_name);
			viewHolder.num_tv = (TextView) convertView.findViewById(R.id.tv_listview_commodityclassify_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.initView(position);

		return convertView;
	}

	/**
	 * 重设某种分类被选中的数量
	 * @param position
	 * @param changeNum
	 */
	public void reSetCategoryNum(int position, int changeNum) {
		HashMap<String, Object> map = items.get(position);
		// Writes into the caller's map object, so the list passed to the constructor reflects the
		// new count as well.
		map.put("num", changeNum);
		notifyDataSetChanged();
	}

	/**
	 * 重新设定被选中的菜单栏
	 * @param position
	 */
	public void reSetSelectedCategory(int position) {
		defaultFocus = position;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		/**商品分类名称**/
		private TextView commodityClassifyName_tv = null;
		/**某个分类的派了几份**/
		private TextView num_tv = null;

		private void initView(int position) {
			HashMap<String, Object> map = items.get(position);
			String name = (String) map.get("name");
			// Every map must hold an Integer under "num"; a missing value fails when it is unboxed
			// to int.
			int num = (Integer) map.get("num");

			commodityClassifyName_tv.setText(name);
			if (num == 0) {
				// INVISIBLE rather than GONE keeps the badge's space in the row layout.
				num_tv.setVisibility(View.INVISIBLE);
			} else {
				num_tv.setVisibility(View.VISIBLE);
				num_tv.setText(String.valueOf(num));
			}

			// 监测当前被选中项
			if (defaultFocus == position) {
				commodityClassifyName_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
				commodityClassifyName_tv.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				commodityClassifyName_tv.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
				commodityClassifyName_tv.setTextColor(context.getResources().getColor(R.color.gray));
			}
		}
	}

}

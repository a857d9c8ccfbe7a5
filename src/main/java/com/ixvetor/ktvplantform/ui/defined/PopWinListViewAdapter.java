/*
 * Adapter that shows each string of a fixed array as one row, reusing recycled row views, with the
 * position as the item id.
 */
package com.ixvetor.ktvplantform.ui.defined;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;

/**
 * 弹出窗口中的文字列表
 */
public class PopWinListViewAdapter extends BaseAdapter {

	private Context context = null;
	private String[] array = null;

	public PopWinListViewAdapter(Context context, String[] array) {
		this.context = context;
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.length;
	}

	@Override
	public Object getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the root layout params from the row XML are not applied
			// and the list supplies its own.
			convertView = LayoutInflater.from(context).inflate(R.layout.popwin_listview_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_popwin_listview_item);
		textView.setText(array[position]);
		return convertView;
	}
}

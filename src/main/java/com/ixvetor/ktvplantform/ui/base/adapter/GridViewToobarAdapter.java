/*
 * Supplies the toolbar grid with one image cell per Toobar item, all cells sharing the given total
 * width equally. getView reuses a recycled convertView through the ItemView holder stored as its
 * tag. ItemView.initView then picks the image: the cell at currentFocus shows the drawable
 * resource from menu_img_selected at that same position, and every other cell shows the item's own
 * bitmap.
 */
package com.ixvetor.ktvplantform.ui.base.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.Toobar;

import java.util.List;

public class GridViewToobarAdapter extends BaseAdapter {

	private List<Toobar> items;
	private Context context;
	private int width;
	private int currentFocus = 0;
	/**
	 * Indexed by item position, so it needs an entry at least at index currentFocus.
	 */
	private int[] menu_img_selected = null;

	/**
	 * Toolbar适配器
	 */
	public GridViewToobarAdapter(Context context, List<Toobar> items, int width, int currentFocus, int[] menu_img_selected) {
		this.context = context;
		this.items = items;
		this.width = width;
		this.currentFocus = currentFocus;
		this.menu_img_selected = menu_img_selected;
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
		ItemView group;
		if (convertView == null) {
			group = new ItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_toobar_item, null);
			group.toobarImage = (ImageView) convertView.findViewById(R.id.iv_gridview_toobar_image);
			group.toobarRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.gridview_toobar);

			// Storing the holder as the tag lets a recycled view skip the findViewById lookups on
			// later calls.
			convertView.setTag(group);
		} else {
			group = (ItemView) convertView.getTag();
		}
		group.initView(position);
		return convertView;
	}

	public class ItemView {
		ImageView toobarImage;
		RelativeLayout toobarRelativeLayout;

		private void initView(int position) {
			Toobar toobar = items.get(position);
			if (position == currentFocus) {
				toobarImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), menu_img_selected[position]));
			} else {
				toobarImage.setImageBitmap(toobar.getItemImage());
			}
			// Integer division: a width of 1000 over 3 items gives each cell 333 pixels, at the
			// full height of the grid row.
			toobarRelativeLayout.setLayoutParams(new AbsListView.LayoutParams(width / items.size(), AbsListView.LayoutParams.MATCH_PARENT));
		}
	}
}

/*
 * Grid adapter over one folder's ImageItems. Each cell decodes a thumbnail of about 100 px and
 * shows the selection mark from the item's flag. A click opens ClipPictureActivity with the image
 * path and closes the hosting screen, so the Activity passed in must be an ImageGridActivity for
 * the cast to work.
 */
package com.ixvetor.ktvplantform.photo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvetor.ktvplantform.R;

import java.util.List;

/**
 * 一个相册文件夹里的图片；点一张进入裁剪界面
 */
public class ImageGridAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageItem> dataList;

	public ImageGridAdapter(Activity act, List<ImageItem> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_grid, null);
		}
		final ImageItem item = dataList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		ImageView selected = (ImageView) convertView.findViewById(R.id.isselected);
		// The thumbnail is decoded every time the cell is bound, on the calling thread.
		image.setImageBitmap(AlbumHelper.decodeFile(item.imagePath, 100));
		selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		// The listener is set again on every bind because a recycled view may now show another
		// item; the final item captures the current one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, ClipPictureActivity.class);
				intent.putExtra("path", item.imagePath);
				act.startActivity(intent);
				((ImageGridActivity) act).destroyActivity();
			}
		});
		return convertView;
	}
}

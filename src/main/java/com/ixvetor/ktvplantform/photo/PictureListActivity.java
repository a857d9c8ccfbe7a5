/*
 * Lists the album folders found by AlbumHelper in a grid, each cell showing the folder name, its
 * image count and its first image. Tapping a folder starts ImageGridActivity with that folder's
 * image list as an extra and closes this screen. The folders are read once, in create(), on the UI
 * thread.
 */
package com.ixvetor.ktvplantform.photo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 相册文件夹列表，点一个文件夹进入它的图片
 */
public class PictureListActivity extends BaseActivity {

	private List<ImageBucket> dataList;
	private GridView gridView;
	private ImageView back_iv;

	@Override
	protected void create() {
		super.setContentView(R.layout.activity_image_bucket);
		AlbumHelper helper = AlbumHelper.getInstance();
		// init has to come first because getImagesBucketList queries through the resolver that
		// init stores.
		helper.init(getApplicationContext());
		dataList = helper.getImagesBucketList();
		back_iv = (ImageView) findViewById(R.id.iv_picturelist_back);
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new BucketAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PictureListActivity.this, ImageGridActivity.class);
				// The cast holds because AlbumHelper builds each imageList as an ArrayList.
				intent.putExtra("imagelist", (Serializable) dataList.get(position).imageList);
				startActivity(intent);
				// 选完图片后直接回到“我的中心”
				finish();
			}
		});
	}

	private class BucketAdapter extends BaseAdapter {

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
				// factory is the LayoutInflater set up by BaseActivity before create() runs.
				convertView = factory.inflate(R.layout.item_image_bucket, null);
			}
			// AlbumHelper creates each bucket together with its first image, so imageList.get(0)
			// below always has an element.
			ImageBucket bucket = dataList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(bucket.count));
			((ImageView) convertView.findViewById(R.id.image))
					.setImageBitmap(AlbumHelper.decodeFile(bucket.imageList.get(0).imagePath, 100));
			return convertView;
		}
	}
}

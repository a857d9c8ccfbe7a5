/*
 * Shows a list of BookDetails rows, each with a name, an address, a distance in metres and an
 * image loaded by Universal Image Loader. getView inflates a row only when no recycled view is
 * offered, and keeps its child views in a ViewHolder stored as the row's tag. ViewHolder.initView
 * then binds the item at that position every time. Image loading uses the options and loader
 * configured once in the constructor. AnimateFirstDisplayListener fades an image in the first time
 * its URL finishes loading.
 */
package com.ixvetor.ktvplantform.ui.book.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.BookDetails;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 预订Adapter
 */
public class BookAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount and getItem always read the caller's current
	 * list.
	 */
	private List<BookDetails> items		=	null;
	private Context	context				=	null;
	private	LayoutInflater	factory		=	null;

	private DisplayImageOptions options								=	null;
	private ImageLoaderConfiguration config							=	null;
	private ImageLoader imageLoader									=	null;
	private ImageLoadingListener animateFirstListener				=	null;

	public BookAdapter(Context context , List<BookDetails> items){
		this.context	=	context;
		this.items		=	items;
		this.factory	=	LayoutInflater.from(context);
		animateFirstListener = new AnimateFirstDisplayListener(); 
		// The placeholder shows while loading, and the default image shows on failure or an empty
		// URI. Images are cached on disk only. RGB_565 uses 2 bytes per pixel instead of
		// ARGB_8888's 4. IN_SAMPLE_INT decodes large images downsampled by an integer factor.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageOnFail(R.drawable.ktv_image_default)
		.showImageForEmptyUri(R.drawable.ktv_image_default)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();

		// LRU memory cache of 2 * 1024 * 1024 = 2097152 bytes. Images kept in memory are decoded
		// to at most 180 x 300 pixels, and five threads load images.
		config = new ImageLoaderConfiguration.Builder(context)
		.memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
		.memoryCacheExtraOptions(180, 300)
		.threadPoolSize(5) 											//线程池大小
		.build();

		// getInstance returns the library's process-wide singleton, so this loader and its
		// configuration are shared with other code using ImageLoader.
		imageLoader		=	ImageLoader.getInstance();
		imageLoader.init(config);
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
		// The id is the position itself, so it does not follow an item that moves in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row can be reused: inflate one and cache its child views in
		// the tag, which the else branch reads back.
		if(null == convertView){
			viewHolder	=	new ViewHolder();
			convertView	=	factory.inflate(R.layout.listview_book_item, null);
			viewHolder.ktvItemContainer	=	(RelativeLayout) convertView.findViewById(R.id.listview_book_item_container);
			viewHolder.ktvImage_iv		=	(ImageView) convertView.findViewById(R.id.iv_book_img);
			viewHolder.ktvName_tv		=	(TextView) convertView.findViewById(R.id.tv_book_ktv_name);
			viewHolder.ktvAddress_tv	=	(TextView) convertView.findViewById(R.id.tv_book_ktv_describ);
			viewHolder.ktvDistance_tv	=	(TextView) convertView.findViewById(R.id.tv_book_ktv_distance);
			convertView.setTag(viewHolder);
		}else{
			viewHolder	=	(ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so every field of a reused row is overwritten for
		// this position.
		viewHolder.initView(position);
		return convertView;
	}

	private class ViewHolder{

		private RelativeLayout	ktvItemContainer	=	null;
		private ImageView 	ktvImage_iv				=	null;
		private TextView	ktvName_tv				=	null;
		private TextView	ktvAddress_tv			=	null;
		private TextView	ktvDistance_tv			=	null;

		private void initView(int position){
			// Rows alternate colours by parity: position 4 gives 4 % 2 = 0 and is white, position
			// 3 gives 1 and is light gray.
			if(position % 2 == 0)
				ktvItemContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
			else
				ktvItemContainer.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
			BookDetails ktvInfo = items.get(position);
			// A recycled row's texts are cleared where this item has none.
			if(!TextUtils.isEmpty(ktvInfo.name))
				ktvName_tv.setText(ktvInfo.name);
			else
				ktvName_tv.setText("");
			if(!TextUtils.isEmpty(ktvInfo.address))
				ktvAddress_tv.setText(ktvInfo.address);
			else
				ktvAddress_tv.setText("");
			// The distance string gets a metre suffix, so "350" is shown as "350m".
			if(!TextUtils.isEmpty(ktvInfo.distance))
				ktvDistance_tv.setText(ktvInfo.distance + "m");
			else
				ktvDistance_tv.setText("");
			// An empty URL shows the default image, per the options. The listener is shared by all
			// rows.
			imageLoader.displayImage(ktvInfo.imgUrl, ktvImage_iv, options, animateFirstListener);
		}
	}

	/**
	 * Remembers every URL that has completed once. A repeat load of the same URL, from cache or on
	 * a recycled row, appears without the fade. Entries are never removed.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		// 初次显示的图片列表
		 List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so no animation runs and the URL is not
			// recorded.
			if(loadedImage != null){
				ImageView imageView = (ImageView) view;
				// 是否是第一次显示
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if(firstDisplay){
					//显示进入动画
					FadeInBitmapDisplayer.animate(imageView, 500); 
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

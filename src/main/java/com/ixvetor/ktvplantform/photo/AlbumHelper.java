/*
 * A lazily created singleton that scans the device's external images and groups them into album
 * folders. init must be called with a Context before getImagesBucketList, because the query uses
 * the ContentResolver stored there. Each ImageBucket holds its ImageItems and a count. decodeFile
 * loads a downsampled bitmap for thumbnails and the crop screen.
 */
package com.ixvetor.ktvplantform.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册帮助类：从 MediaStore 读出所有图片，按所在文件夹分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;

	public static AlbumHelper getInstance() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 得到图片文件夹列表，每个文件夹带它的图片（ArrayList，可放进 intent）
	 */
	public List<ImageBucket> getImagesBucketList() {
		// A LinkedHashMap keeps folders in first-seen order, and rows come newest first, so the
		// folder with the latest modified image is listed first.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { Media._ID, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, Media.DATE_MODIFIED + " desc");
		if (cur != null) {
			while (cur.moveToNext()) {
				// Column indexes follow the columns array: 0 id, 1 path, 2 bucket id, 3 bucket
				// name.
				ImageBucket bucket = buckets.get(cur.getString(2));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(cur.getString(2), bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.imagePath = cur.getString(1);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cur.close();
		}
		// Returns an empty list when the cursor is null or has no rows.
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * 按需缩小读取本地图片，边长不小于 reqSize
	 */
	static Bitmap decodeFile(String path, int reqSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size while both halved sides stay at least reqSize. For example, a
		// 4000x3000 image with reqSize 720 stops at 4, giving about 1000x750, because 8 would make
		// the height 375.
		while (opts.outWidth / (opts.inSampleSize * 2) >= reqSize && opts.outHeight / (opts.inSampleSize * 2) >= reqSize) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}

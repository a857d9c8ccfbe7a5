/*
 * Loads bitmaps from resources and reshapes them. Sampled loading measures the image first,
 * decodes it at a reduced power-of-two size, then scales it to the exact size asked for. The other
 * helpers redraw an existing bitmap at a new size or cut a centred circle from it. Helpers that
 * take a bitmap return a new one and leave the input untouched.
 */
package com.ixvetor.ktvplantform.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * 图片加载与处理
 */
public class BitmapUtils {

	/**
	 * 以流的方式读取资源图片（原尺寸，不按屏幕密度缩放）
	 */
	public static Bitmap readBitmapByStream(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * 按所需宽高采样读取资源图片（ARGB_4444），结果正好是reqWidth x reqHeight
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		return decodeSampled(res, resId, reqWidth, reqHeight, Bitmap.Config.ARGB_4444);
	}

	/**
	 * 同上，ARGB_8888
	 */
	public static Bitmap decodeSampledBitmapFromResourceByARGB_8888(Resources res, int resId, int reqWidth, int reqHeight) {
		return decodeSampled(res, resId, reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
	}

	private static Bitmap decodeSampled(Resources res, int resId, int reqWidth, int reqHeight, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeResource(res, resId, options);
		// The largest power of two that keeps both sides at least the requested size.
		int inSampleSize = 1;
		// Example: a 1000x800 image asked for at 200x150. Halving to 500x400 and then to 250x200
		// still fits, so the size goes to 2 and then 4. The next halving gives a width of 125,
		// below 200, so decoding uses 4 and yields 250x200.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		Bitmap bmp = BitmapFactory.decodeResource(res, resId, options);
		if (bmp == null || reqWidth <= 0 || reqHeight <= 0) {
			// A failed decode comes back as null instead of being scaled.
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, true);
	}

	/**
	 * 缩放到给定宽高（ARGB_4444）
	 */
	public static Bitmap getScaleBitmapC4444(Bitmap bitmap, float width, float height) {
		Bitmap result = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(result);
		// The null source rect stretches the whole bitmap into the target with filtering. The int
		// casts truncate fractional sizes.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, (int) width, (int) height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * 裁成圆形：取中间的正方形，圆外透明
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// The opaque circle is drawn first, and SRC_IN then keeps bitmap pixels only inside it,
		// leaving the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centred square: a 300x200 bitmap gives size 200 and source rect (50,0)-(250,200).
		Rect src = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
		return output;
	}
}

/*
 * Holds state shared across the whole process: a static instance set in onCreate, session fields
 * such as the token, user and login flag, and booking and cart lists that screens read and write
 * directly. It also keeps a bitmap memory cache. getInstance returns null until onCreate has run.
 */
package com.ixvetor.ktvplantform.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.ixvetor.ktvplantform.bean.BookDetails;
import com.ixvetor.ktvplantform.bean.CommodityInfo;
import com.ixvetor.ktvplantform.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：终端token、登录用户、列表缓存和图片内存缓存
 */
public class MainApplication extends Application {

	private static MainApplication instance = null;

	/** 终端token */
	public String terminalToken = null;
	/** 游戏连接id */
	public String newConnectionId = null;
	public String oldConnectionId = null;
	/** 当前登录用户 */
	public UserInfo user = null;
	/** 登录状态 */
	public boolean loginState = false;
	/** 订场列表缓存 */
	public List<BookDetails> ktvList = new ArrayList<BookDetails>();
	public List<BookDetails> cinemaList = new ArrayList<BookDetails>();
	public List<BookDetails> repastList = new ArrayList<BookDetails>();
	/** 购物车 */
	public List<CommodityInfo> shopcartList = new ArrayList<CommodityInfo>();

	// An eighth of the heap, counted in kilobytes.
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts in kilobytes so the unit matches the cache limit: a 100x100 ARGB_8888 bitmap
			// is 40000 bytes, which counts as 39 KB after integer division.
			return bitmap.getByteCount() / 1024;
		}
	};

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An entry already cached under the key is kept, and null keys or bitmaps are ignored.
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}
}

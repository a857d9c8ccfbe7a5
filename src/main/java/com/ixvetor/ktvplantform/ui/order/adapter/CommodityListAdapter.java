/*
 * Lists commodities with add and minus buttons and keeps track of the order being built: the total
 * count and price, nine per-category counters and a cart list. Every tap goes through addNum,
 * minusNum or removeCommodity. Each of these changes the commodity's own currentNum, the totals
 * and the matching counter, then posts two messages to the handler given to the constructor: what
 * 100 with a Bundle of totals and the category count, and what 101 with the cart list. Rows are
 * bound through a ViewHolder that loads pictures with Universal Image Loader, configured in the
 * constructor, and attaches new click listeners on every bind.
 */
package com.ixvetor.ktvplantform.ui.order.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.CommodityInfo;
import com.ixvetor.prototypes.CommodityCategories;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 下单界面商品列表的适配器
 * 
 */
public class CommodityListAdapter extends BaseAdapter {

	/**
	 * Context对象
	 */
	private Context context = null;

	/**
	 * 商品列表数据集
	 */
	private List<CommodityInfo> items = null;

	/**
	 * 还原界面用
	 */
	private LayoutInflater factory = null;

	// *******************************图片加载工具*****************************************
	private DisplayImageOptions options = null;
	private ImageLoaderConfiguration config = null;
	private ImageLoader imageLoader = null;
	/**
	 * The listener's static URI list means the fade-in decision is made per URI across all adapter
	 * instances.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	// ***************************全局数据**********************************************
	/** 当前点单总数量 **/
	private volatile int totalNum = 0;

	/** 当前点单总价格 **/
	private volatile double totalPrice = 0;

	/** 当前商品可购买的数量不能超过99 **/
	private Toast toast = null;

	/** 消息管理者进行消息的发送 **/
	private Handler handler = null;

	/** 根据品牌类别存储下单信息 **/
	public volatile int goldItemsNum = 0;
	/**
	 * Within this class these counters change only through addCurrentCategoryNum and
	 * minusCurrentCategoryNum; each holds the units ordered in one category.
	 */
	public volatile int setMenuNum = 0;
	public volatile int beersNum = 0;
	public volatile int foreignWinesNum = 0;
	public volatile int drinksNum = 0;
	public volatile int dryAndGlaceFruitNum = 0;
	public volatile int cookedFoodNum = 0;
	public volatile int snacksNum = 0;
	public volatile int othersNum = 0;

	/** 当前分类已点的数量 **/
	private volatile int currentCategoryNum = 0;

	/** 当点单时，全部商品及数量存储在此 **/
	private List<CommodityInfo> shopcartCommodity = new ArrayList<CommodityInfo>();

	/** bundle标签 **/
	public static final String TOTLENUM = "totleNum";
	/**
	 * Keys of the Bundle built in sendMessage; receivers read the values back with these same
	 * constants.
	 */
	public static final String CURRENTNUM = "currentNum";
	public static final String CATEGORY = "category";
	public static final String TOTALPRICE = "totalPrice";

	public CommodityListAdapter(Context context, List<CommodityInfo> items, Handler handler) {
		this.context = context;
		this.items = items;
		factory = LayoutInflater.from(this.context);
		this.handler = handler;

		// Pictures are cached in memory only, decoded as RGB_565 and drawn with 20-pixel rounded
		// corners. ic_empty is shown while loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(context.getResources().getDrawable(R.drawable.ic_empty))
				.showImageOnFail(R.drawable.ic_empty)
				.showImageOnLoading(R.drawable.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();

		// The memory cache keeps decoded images within 240 by 240 and evicts least recently used
		// entries beyond 2*1024*1024 = 2,097,152 bytes; five threads load images in parallel.
		config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(240, 240)
				.memoryCache(new LRULimitedMemoryCache(2*1024*1024))
				.threadPoolSize(5)
				.build();
		// ImageLoader is a process-wide singleton, so this configuration belongs to the one
		// instance that every getInstance() caller shares.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		// Built once and reused for every tap beyond the 99-unit limit in addNum.
		toast = Toast.makeText(context, "限点99份哦", Toast.LENGTH_SHORT);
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
			convertView = factory.inflate(R.layout.listview_order_commoditylist_item, null);
			viewHolder.commodityImage_iv = (ImageView) convertView.findViewById(R.id.iv_listview_order_commoditylist_img);
			viewHolder.commodityName_tv = (TextView) convertView.findViewById(R.id.tv_listview_order_commoditylist_commodity_name);
			viewHolder.commodityPrice_tv = (TextView) convertView.findViewById(R.id.tv_listview_order_commoditylist_payment_num);
			viewHolder.minus_btn = (Button) convertView.findViewById(R.id.btn_listview_order_commoditylist_minus_num);
			viewHolder.add_btn = (Button) convertView.findViewById(R.id.btn_listview_order_commoditylist_add_num);
			viewHolder.currentNum_tv = (TextView) convertView.findViewById(R.id.tv_listview_order_commoditylist_current_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.initView(position);

		return convertView;
	}

	public void removeCommodity(CommodityInfo commodity) {
		shopcartCommodity.remove(commodity);
		// currentNum is read here before it is zeroed below. For example, with 3 units at 12.5,
		// totalNum drops by 3, totalPrice by 37.5 and the category counter by 3.
		totalNum -= commodity.currentNum;
		totalPrice -= commodity.currentNum * commodity.price;
		currentCategoryNum = minusCurrentCategoryNum(commodity.category, commodity.currentNum);

		// Posted after the totals change, because sendMessage reads totalNum and totalPrice at the
		// moment it is called.
		sendMessage(currentCategoryNum, commodity.category);

		commodity.currentNum = 0;

		notifyDataSetChanged();
		// 发送一次购物车信息
		sendShopcartData();
	}

	/**
	 * 减商品
	 * @param commodity
	 */
	public void minusNum(CommodityInfo commodity) {
		// A zero count returns without changing anything, so this path never takes a count or
		// total below what was added.
		if (commodity.currentNum == 0)
			return;

		// An item not yet in the cart is added first so that indexOf below finds it; contains and
		// indexOf compare through CommodityInfo.equals.
		if (!shopcartCommodity.contains(commodity)) {
			shopcartCommodity.add(commodity);
		}

		int positionInShopcart = shopcartCommodity.indexOf(commodity);
		commodity.currentNum -= 1;
		// Going from 1 to 0 drops the entry from the cart; otherwise the cart entry receives the
		// new count.
		if (commodity.currentNum == 0) {
			shopcartCommodity.remove(positionInShopcart);
		} else {
			shopcartCommodity.get(positionInShopcart).currentNum = commodity.currentNum;
		}
		totalNum -= 1;
		totalPrice -= commodity.price;

		currentCategoryNum = minusCurrentCategoryNum(commodity.category, 1);

		sendMessage(currentCategoryNum, commodity.category);

		notifyDataSetChanged();
		// 发送一次购物车信息
		sendShopcartData();
	}

	/**
	 * 增加某种商品的数量
	 * @param commodity
	 */
	public void addNum(CommodityInfo commodity) {
		// The limit is 99 units per item. At 98 a tap raises the count to 99; at 99 the toast
		// shows and nothing else changes.
		if (commodity.currentNum >= 99) {
			toast.show();
		} else {
			if (!shopcartCommodity.contains(commodity)) {
				shopcartCommodity.add(commodity);
			}
			int positionInShopcart = shopcartCommodity.indexOf(commodity);

			commodity.currentNum += 1;

			shopcartCommodity.get(positionInShopcart).currentNum = commodity.currentNum;

			totalNum += 1;
			totalPrice += commodity.price;

			currentCategoryNum = addCurrentCategoryNum(commodity.category, 1);

			sendMessage(currentCategoryNum, commodity.category);
			notifyDataSetChanged();

			// 发送一次购物车信息
			sendShopcartData();
		}
	}

	/**
	 * 点击下单类别事件改变
	 * @param category
	 * @param changeNum
	 * @return
	 */
	public int addCurrentCategoryNum(CommodityCategories category, int changeNum) {
		// Nine independent checks each compare category with one constant; the matching counter
		// takes changeNum and its new value is returned. A category matching none of them returns
		// 0 and changes nothing, and category must not be null because equals is called on it.
		int currentCategoryNum = 0;
		if (category.equals(CommodityCategories.GOLD_ITEMS)) {
			goldItemsNum += changeNum;
			currentCategoryNum = goldItemsNum;
		}
		if (category.equals(CommodityCategories.SET_MENU)) {
			setMenuNum += changeNum;
			currentCategoryNum = setMenuNum;
		}
		if (category.equals(CommodityCategories.BEERS)) {
			beersNum += changeNum;
			currentCategoryNum = beersNum;
		}
		if (category.equals(CommodityCategories.FOREIGN_WINES)) {
			foreignWinesNum += changeNum;
			currentCategoryNum = foreignWinesNum;
		}
		if (category.equals(CommodityCategories.DRINKS)) {
			drinksNum += changeNum;
			currentCategoryNum = drinksNum;
		}
		if (category.equals(CommodityCategories.DRY_AND_GLACE_FRUIT)) {
			dryAndGlaceFruitNum += changeNum;
			currentCategoryNum = dryAndGlaceFruitNum;
		}
		if (category.equals(CommodityCategories.COOKED_FOOD)) {
			cookedFoodNum += changeNum;
			currentCategoryNum = cookedFoodNum;
		}
		if (category.equals(CommodityCategories.SNACKS)) {
			snacksNum += changeNum;
			currentCategoryNum = snacksNum;
		}
		if (category.equals(CommodityCategories.OTHERS)) {
			othersNum += changeNum;
			currentCategoryNum = othersNum;
		}
		return currentCategoryNum;
	}

	/**
	 * Mirrors addCurrentCategoryNum with subtraction and no floor at zero; removeCommodity passes
	 * an item's whole count here.
	 */
	public int minusCurrentCategoryNum(CommodityCategories category, int changeNum) {
		int currentCategoryNum = 0;
		if (category.equals(CommodityCategories.GOLD_ITEMS)) {
			goldItemsNum -= changeNum;
			currentCategoryNum = goldItemsNum;
		}
		if (category.equals(CommodityCategories.SET_MENU)) {
			setMenuNum -= changeNum;
			currentCategoryNum = setMenuNum;
		}
		if (category.equals(CommodityCategories.BEERS)) {
			beersNum -= changeNum;
			currentCategoryNum = beersNum;
		}
		if (category.equals(CommodityCategories.FOREIGN_WINES)) {
			foreignWinesNum -= changeNum;
			currentCategoryNum = foreignWinesNum;
		}
		if (category.equals(CommodityCategories.DRINKS)) {
			drinksNum -= changeNum;
			currentCategoryNum = drinksNum;
		}
		if (category.equals(CommodityCategories.DRY_AND_GLACE_FRUIT)) {
			dryAndGlaceFruitNum -= changeNum;
			currentCategoryNum = dryAndGlaceFruitNum;
		}
		if (category.equals(CommodityCategories.COOKED_FOOD)) {
			cookedFoodNum -= changeNum;
			currentCategoryNum = cookedFoodNum;
		}
		if (category.equals(CommodityCategories.SNACKS)) {
			snacksNum -= changeNum;
			currentCategoryNum = snacksNum;
		}
		if (category.equals(CommodityCategories.OTHERS)) {
			othersNum -= changeNum;
			currentCategoryNum = othersNum;
		}
		return currentCategoryNum;
	}

	private class OnClickListenerImpl implements View.OnClickListener {

		/**
		 * The item is captured when the listener is built, so a click acts on the commodity bound
		 * at that time rather than on a position looked up later.
		 */
		private CommodityInfo commodity = null;

		public OnClickListenerImpl(int position) {
			this.commodity = items.get(position);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_listview_order_commoditylist_minus_num:
				minusNum(commodity);
				break;
			case R.id.btn_listview_order_commoditylist_add_num:
				addNum(commodity);
				break;
			default:
				break;
			}
		}
	}

	private class ViewHolder {
		private Button minus_btn;
		private TextView currentNum_tv;
		private ImageView commodityImage_iv;
		private TextView commodityName_tv;
		private TextView commodityPrice_tv;
		private Button add_btn;

		private void initView(int position) {
			CommodityInfo commodity = items.get(position);
			// ***********图片加载****************
			String url = commodity.picUrl;
			imageLoader.displayImage(url, commodityImage_iv, options, animateFirstListener);
			commodityName_tv.setText(commodity.name);
			commodityPrice_tv.setText(String.valueOf(commodity.price) + "元");
			// A zero count shows empty text and hides the minus button, so a row with nothing
			// ordered offers only the add button.
			if (commodity.currentNum > 0)
				currentNum_tv.setText(String.valueOf(commodity.currentNum));
			else {
				currentNum_tv.setText("");
			}
			if (commodity.currentNum == 0) {
				minus_btn.setVisibility(View.INVISIBLE);
			} else {
				minus_btn.setVisibility(View.VISIBLE);
			}
			// New listeners replace the old ones on every bind because a recycled row may now show
			// a different commodity.
			setListener(position);
		}

		private void setListener(int position) {
			minus_btn.setOnClickListener(new OnClickListenerImpl(position));
			add_btn.setOnClickListener(new OnClickListenerImpl(position));
		}

	}

	/** 发送总数，分类数量，分类标题 **/
	private void sendMessage(int currentNum, CommodityCategories category) {
		// Message what 100 carries the totals as they stand at this call, together with the given
		// category count and the category's toString() text.
		Message msg = handler.obtainMessage(100);
		Bundle bundle = new Bundle();
		bundle.putInt(TOTLENUM, totalNum);
		bundle.putInt(CURRENTNUM, currentNum);
		bundle.putString(CATEGORY, category.toString());
		bundle.putDouble(TOTALPRICE, totalPrice);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private void sendShopcartData() {
		Message msg = handler.obtainMessage(101);
		// obj is the live cart list, not a copy, so later taps change what any receiver holding it
		// sees.
		msg.obj = shopcartCommodity;
		handler.sendMessage(msg);
	}

	/**
	 * Overwrites the total without touching the cart or the category counters; the next message
	 * reports from this value.
	 */
	public void resetTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public void resetTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so every adapter and loader thread shares one record of URIs
		 * already shown; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Only the first completed load of a URI fades in over 500 ms. Later loads, such
				// as a recycled row reloading from the memory cache, appear without animation.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}

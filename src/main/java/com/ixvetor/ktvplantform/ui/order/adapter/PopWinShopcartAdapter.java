/*
 * Feeds a ListView with the cart's CommodityInfo rows, each showing name, quantity with "份" and
 * price with "元", plus a lower panel holding delete, minus and add buttons. Tapping a row's upper
 * part toggles that panel, and notifyDataSetChanged redraws every row so at most one panel stays
 * open. Button taps never change the list here; they post message 104, 102 or 103 to the supplied
 * Handler with the commodity as obj, and the handler's owner must apply the change. The public
 * volatile category counters are not touched in this class.
 */
package com.ixvetor.ktvplantform.ui.order.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.CommodityInfo;

import java.util.List;

/**
 * 点击购物车按钮弹出的窗口中lv的适配器
 * 
 */
public class PopWinShopcartAdapter extends BaseAdapter {
	private Handler handler = null;
	private List<CommodityInfo> items = null;
	private LayoutInflater factory;
	/**
	 * Index of the row whose upper part was tapped last; with isFocus it decides which single row
	 * shows its panel, e.g. tapping row 2 while closed gives focusPosition 2, isFocus true.
	 */
	private int focusPosition = 0;
	private boolean isFocus = false;
	// 金盏台子的数量
	public volatile int goldItemsNum = 0;
	// 套餐的数量
	public volatile int setMenuNum = 0;
	// 啤酒的数量
	public volatile int beersNum = 0;
	// 洋酒的数量
	public volatile int foreignWinesNum = 0;
	// 饮料的数量
	public volatile int drinksNum = 0;
	// 干果蜜饯的数量
	public volatile int dryAndGlaceFruitNum = 0;
	// 熟食的数量
	public volatile int cookedFoodNum = 0;
	// 零食的数量
	public volatile int snacksNum = 0;
	// 其他的数量
	public volatile int othersNum = 0;
	public static final String CATEGORY = "category";
	public static final String CHANGEPRICE = "changePrice";
	public static final String CHANGENUM = "changeNum";
	public static final String CURRENTNUM = "currentNum";

	/**
	 * The list is kept by reference, so changes the handler's owner makes to it appear once the
	 * adapter is notified; the context only builds the inflater.
	 */
	public PopWinShopcartAdapter(Context context, List<CommodityInfo> items, Handler handler) {
		this.items = items;
		factory = LayoutInflater.from(context);
		this.handler = handler;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when there is no recycled view; the holder is stored in the
		// tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = factory.inflate(
					R.layout.listview_order_popwin_shopcartlist_item, null);
			viewHolder.top_rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_listview_order_shopcartlist_item_above);
			viewHolder.bottom_rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_listview_order_shopcartlist_item_below);
			viewHolder.name_tv = (TextView) convertView
					.findViewById(R.id.tv_listview_order_shopcartlist_item_name);
			viewHolder.num_tv = (TextView) convertView
					.findViewById(R.id.tv_listview_order_shopcartlist_item_num);
			viewHolder.price_tv = (TextView) convertView
					.findViewById(R.id.tv_listview_order_shopcartlist_item_price);
			viewHolder.delete_btn = (Button) convertView
					.findViewById(R.id.iv_listview_order_shopcartlist_item_delete);
			viewHolder.minus_btn = (Button) convertView
					.findViewById(R.id.btn_listview_order_shopcart_minus_num);
			viewHolder.add_btn = (Button) convertView
					.findViewById(R.id.btn_listview_order_shopcart_add_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for fresh and recycled views alike, because a recycled view may now stand for a
		// different position and needs new text, panel state and listeners.
		viewHolder.initData(position);
		return convertView;
	}

	/**
	 * ViewHolder模式
	 * 
	 */
	private class ViewHolder {
		private RelativeLayout top_rl = null;
		private RelativeLayout bottom_rl = null;
		private TextView name_tv = null;
		private TextView num_tv = null;
		private TextView price_tv = null;
		private Button delete_btn = null;
		private Button minus_btn = null;
		private Button add_btn = null;

		private void initData(int position) {
			CommodityInfo commodityInfo = items.get(position);
			name_tv.setText(commodityInfo.name);
			num_tv.setText(commodityInfo.currentNum + "份");
			price_tv.setText(commodityInfo.price + "元");
			setVisiableOfBottomView(position);
			// Each button gets a listener bound to this position, so the commodity it reports
			// matches the row as currently drawn.
			delete_btn.setOnClickListener(new OnClickListenerImpl(position));
			minus_btn.setOnClickListener(new OnClickListenerImpl(position));
			add_btn.setOnClickListener(new OnClickListenerImpl(position));
		}

		/**
		 * 通过传递过来的值显示点击item时所对应的最底部view
		 * 
		 * @param position
		 */
		private void setVisiableOfBottomView(final int position) {
			// The two conditions are exact opposites, so exactly one branch runs and a recycled
			// view never keeps a stale open panel.
			if (position == focusPosition && isFocus) {
				bottom_rl.setVisibility(View.VISIBLE);
			}
			if (position != focusPosition || !isFocus) {
				bottom_rl.setVisibility(View.GONE);
			}
			top_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles on the panel's own visibility, not on isFocus, so tapping a row
					// other than the open one opens it and the redraw closes the old one.
					if (bottom_rl.getVisibility() == View.VISIBLE) {
						bottom_rl.setVisibility(View.GONE);
						isFocus = false;
					} else {
						bottom_rl.setVisibility(View.VISIBLE);
						isFocus = true;
					}
					focusPosition = position;
					notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * 里面OnClickListener的实现
	 * 
	 */
	private class OnClickListenerImpl implements View.OnClickListener {
		private CommodityInfo commodity = null;

		/**
		 * @param position
		 */
		public OnClickListenerImpl(int position) {
			// The commodity is captured when the listener is built, not looked up at click time.
			commodity = items.get(position);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// 删除
			case R.id.iv_listview_order_shopcartlist_item_delete:
				// 向handler发送删除动作，并传递数据
				Message msgRemove = handler
						.obtainMessage(104);
				msgRemove.obj = commodity;
				handler.sendMessage(msgRemove);
				// Closes any open panel, since removal shifts later rows and focusPosition would
				// otherwise point at a different item.
				isFocus = false;
				notifyDataSetChanged();
				break;
			// 减一
			case R.id.btn_listview_order_shopcart_minus_num:
				// 向handler发送减1动作，并传递数据
				Message msgMinus = handler
						.obtainMessage(102);
				msgMinus.obj = commodity;
				handler.sendMessage(msgMinus);
				// sendMessage only queues the message, so this redraw runs before the handler acts
				// on it.
				notifyDataSetChanged();
				break;
			// 加一
			case R.id.btn_listview_order_shopcart_add_num:
				// 向handler发送加1动作，并传递数据
				Message msgAdd = handler
						.obtainMessage(103);
				msgAdd.obj = commodity;
				handler.sendMessage(msgAdd);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

}

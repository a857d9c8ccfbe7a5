/*
 * Lets the user pay for the items in application.shopcartList. create turns each cart item into an
 * OrderEntity and, if the network is up, an Order task submits them to get an order id. Pressing
 * confirm with a password then runs OrderConfirm with that id. If no id exists yet, Order runs
 * first and starts OrderConfirm itself once the id arrives. orderId, paymentSucceed and popWin are
 * shared between the click handler and both tasks, which run their result callbacks on the UI
 * thread.
 */
package com.ixvetor.ktvplantform.ui.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.apps.stagePropertyServices.models.OrderConfirmEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrderEntity;
import com.ixvetor.apps.stagePropertyServices.models.OrdersResult;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.CommodityInfo;
import com.ixvetor.ktvplantform.thrifthttp.OrderClient;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.order.adapter.OrderListAdapter;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.ixvetor.ktvplantform.utils.NetworkUtils;
import com.ixvetor.prototypes.GenericResult;
import com.ixvetor.prototypes.GenericStates;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认支付
 */
public class ConfirmPaymentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 返回
	 */
	private ImageView back_iv;

	/**
	 * 支付金额(价格)
	 */
	private TextView paymentMoney_tv = null;

	/**
	 * 订单详情
	 */
	private TextView orderDetails_tv = null;

	/**
	 * 展开订单列表
	 */
	private ImageView downArrow_iv = null;

	/**
	 * 订单列表
	 */
	private ListView orderList_lv = null;
	/**
	 * Built over application.shopcartList only by initOrderList, which runs once an Order task
	 * returns an id.
	 */
	private OrderListAdapter orderListAdapter = null;

	/**
	 * 用户账户余额
	 */
	private TextView balanceOfAccount_tv = null;

	/**
	 * 包间
	 */
	private TextView room_tv = null;

	/**
	 * 支付密码
	 */
	private EditText password_et = null;

	/**
	 * 确认支付
	 */
	private Button confirmPayment_btn = null;

	/**
	 * 取消支付
	 */
	private Button canclePayment_btn = null;

	/**
	 * 总价
	 */
	private double totalPrice;

	/**
	 * Room label from the "numOfRoom" extra, shown in room_tv.
	 */
	private String room;

	private String[] roomArr;

	/**
	 * One OrderEntity per cart item (id, currentNum, paymentTerms); every Order task sends this
	 * whole list.
	 */
	private List<OrderEntity> orderList = new ArrayList<OrderEntity>();

	/**
	 * Null until an Order task succeeds; the confirm button uses it to choose between submitting
	 * the order and confirming payment.
	 */
	private String orderId = null;

	/**
	 * Set only when OrderConfirm gets SUCCESS; from then on the confirm button re-shows the popup
	 * instead of sending anything.
	 */
	private boolean paymentSucceed = false;

	/**
	 * Replaced on each showPopWin; closePopWin and onPause dismiss only the most recent one.
	 */
	private PopupWindow popWin = null;

	private LinearLayout paymentSucceed_ll = null;

	private Button confirmBtn = null;

	/**
	 * Submits one order built from the shopping cart. The returned order id is needed later by
	 * OrderConfirm. When the network is unavailable nothing is submitted and orderId stays null;
	 * the confirm button then submits it first.
	 */
	@Override
	protected void create() {
		// The layout must be set before initBasicView looks up views, and initData writes into
		// those views, so this order is required.
		super.setContentView(R.layout.activity_order_confirmpayment);
		initBasicView();
		initData();
		// Cleared before rebuilding so the list matches the cart exactly.
		orderList.clear();
		int size = application.shopcartList.size();
		for (int i = 0; i < size; i++) {
			CommodityInfo commodity = application.shopcartList.get(i);
			OrderEntity entity = new OrderEntity(commodity.id, commodity.currentNum, commodity.paymentTerms);
			orderList.add(entity);
		}
		if (NetworkUtils.isNetWorkAvaliable(context)) {

			new Order().execute();

		}

	}

	/**
	 * Called after an order id arrives. It attaches the adapter when the cart is non-empty, and
	 * the list ends hidden until the details text or arrow is tapped.
	 */
	private void initOrderList() {
		// 订单列表适配器
		if (application.shopcartList != null && application.shopcartList.size() > 0) {
			orderListAdapter = new OrderListAdapter(context, application.shopcartList);

			orderList_lv.setAdapter(orderListAdapter);
			orderList_lv.setVisibility(View.VISIBLE);
		}

		orderList_lv.setVisibility(View.GONE);
	}

	/**
	 * 初始化基本视图
	 */
	private void initBasicView() {
		back_iv = (ImageView) findViewById(R.id.iv_order_confirmpayment_back);
		back_iv.setOnClickListener(this);
		paymentMoney_tv = (TextView) findViewById(R.id.tv_order_confirmpayment_payment_num);
		balanceOfAccount_tv = (TextView) findViewById(R.id.tv_order_confirmpayment_balance_of_account_num);
		room_tv = (TextView) findViewById(R.id.tv_order_confirmpayment_balcony_colon_num);
		orderList_lv = (ListView) findViewById(R.id.listview_order_confirmpayment_orderlist);
		// Starts hidden; onClick toggles it.
		orderList_lv.setVisibility(View.GONE);
		orderDetails_tv = (TextView) findViewById(R.id.tv_order_confirmpayment_orderdetails);
		downArrow_iv = (ImageView) findViewById(R.id.iv_order_confirmpayment_down_arrow);
		password_et = (EditText) findViewById(R.id.et_order_confirmpayment_password);
		confirmPayment_btn = (Button) findViewById(R.id.btn_order_confirmpayment_confirm);
		canclePayment_btn = (Button) findViewById(R.id.btn_order_confirmpayment_cancle);
		orderDetails_tv.setOnClickListener(this);
		downArrow_iv.setOnClickListener(this);
		confirmPayment_btn.setOnClickListener(this);
		canclePayment_btn.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Needs the starting intent to carry extras; getExtras returns null otherwise and the next
		// line throws.
		Bundle bundle = this.getIntent().getExtras();
		// getDouble gives 0.0 when "totalPrice" is absent.
		totalPrice = bundle.getDouble("totalPrice");
		room = bundle.getString("numOfRoom");
		roomArr = bundle.getStringArray("roomArr");
		paymentMoney_tv.setText(String.valueOf(totalPrice));
		balanceOfAccount_tv.setText(String.valueOf(application.user.coin));
		room_tv.setText(room);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_confirmpayment_back:

			onBackPressed();
			break;
		case R.id.tv_order_confirmpayment_orderdetails:
		case R.id.iv_order_confirmpayment_down_arrow:

			// Toggles the list, but it expands only when the cart has at least one item.
			if (orderList_lv.getVisibility() == View.VISIBLE) {
				orderList_lv.setVisibility(View.GONE);
			} else if (orderList_lv.getVisibility() == View.GONE) {
				if (application.shopcartList.size() > 0) {
					orderList_lv.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.btn_order_confirmpayment_confirm:

			String password = password_et.getText().toString();

			// An empty password stops here, so no task starts and the keyboard stays open.
			if (TextUtils.isEmpty(password)) {
				showToast("支付密码不能为空");
				return;
			}

			// If the order is already paid, the popup is shown and no password is sent. An order
			// not yet submitted (it failed, or there was no network at start) is submitted first
			// and paid with this password once it has its id.
			if (NetworkUtils.isNetWorkAvaliable(context) && !paymentSucceed) {

				if (orderId == null) {
					new Order().execute(password);
				} else {
					new OrderConfirm().execute(orderId, password);
				}

			} else if (paymentSucceed) {
				showPopWin();
			} else {
				showToast("当前网络不可用");
			}

			// Reached for every non-empty password, whichever branch ran.
			hideSoftInputFromWindow();
			break;
		case R.id.btn_order_confirmpayment_cancle:

			onBackPressed();
			break;
		// The OK button inside the success popup; showPopWin registers this activity as its
		// listener.
		case R.id.btn_order_confirmpaymet_wfp_confirm:

			closePopWin();
			break;
		default:
			break;
		}

	}

	private void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(password_et.getWindowToken(), 0);
	}

	private void showPopWin() {
		// The popup view is inflated again on each call, so its views and listener are fresh each
		// time.
		View popView = factory.inflate(R.layout.popwin_order_confirmpayment_waiting_for_payment, null);
		paymentSucceed_ll = (LinearLayout) popView.findViewById(R.id.ll_order_confirmpaymet_wfp_succeed);
		// A square box whose side is the inherited width value.
		paymentSucceed_ll.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		paymentSucceed_ll.setVisibility(View.VISIBLE);
		confirmBtn = (Button) popView.findViewById(R.id.btn_order_confirmpaymet_wfp_confirm);
		confirmBtn.setOnClickListener(this);
		// Focusable, so the full-screen popup receives touches until dismissed.
		popWin = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		if (popWin != null && !popWin.isShowing()) {
			popWin.showAtLocation(confirmPayment_btn, Gravity.CENTER, 0, 0);
		}
	}

	private void closePopWin() {

		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the popup when the activity leaves the foreground.
		closePopWin();
	}

	/**
	 * 提交订单
	 */
	private class Order extends AsyncTask<String, Integer, String> {
		/** The payment password when the confirm button submitted this order, else null. */
		private String password = null;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... values) {

			// create runs this task with no arguments, and the confirm button passes the password,
			// so password stays null only for the first case.
			if (values.length > 0) {
				password = values[0];
			}
			// Blocking network call, kept in doInBackground off the UI thread.
			OrdersResult ordersRe = OrderClient.order(orderList, application.terminalToken);
			// DENIED, ERROR, FAILED, an unknown state or a null result all give null, which
			// onPostExecute shows as a submit failure.
			if (ordersRe != null) {
				if (ordersRe.state == GenericStates.DENIED) {
					return null;
				} else if (ordersRe.state == GenericStates.ERROR) {
					return null;
				} else if (ordersRe.state == GenericStates.FAILED) {
					return null;
				} else if (ordersRe.state == GenericStates.SUCCESS) {
					return ordersRe.getOrdersId();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			closeProgressDialog();
			if (result == null) {
				showToast("订单提交失败，请稍后重试");
			} else {
				// The id is stored before chaining, so a later confirm press skips resubmitting.
				orderId = result;
				initOrderList();
				super.onPostExecute(result);
				// Completes the payment the user started with the confirm button before the order
				// had an id.
				if (password != null) {
					new OrderConfirm().execute(orderId, password);
				}
			}
		}
	}

	/**
	 * 订单确认
	 */
	private class OrderConfirm extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... values) {
			// Arguments arrive as (orderId, password), the order both callers use.
			OrderConfirmEntity entity = new OrderConfirmEntity(values[0], values[1]);
			GenericResult genericRe = OrderClient.orderConfirm(entity, application.terminalToken);
			// Maps the server state to a string for onPostExecute: ERROR and a null result both
			// return null and show the server error toast.
			if (genericRe != null) {
				if (genericRe.State == GenericStates.DENIED) {
					return "DENIED";
				} else if (genericRe.State == GenericStates.ERROR) {
					return null;
				} else if (genericRe.State == GenericStates.FAILED) {
					return "FAILED";
				} else if (genericRe.State == GenericStates.SUCCESS) {
					return "SUCCESS";
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			closeProgressDialog();
			if (result == null) {
				showToast("服务器异常，请稍后再试");
			} else if (result.equals("DENIED")) {
				showToast("连接服务器失败");
			} else if (result.equals("FAILED")) {
				showToast("支付密码错误");
			} else if (result.equals("SUCCESS")) {
				// The flag is set before the popup so that later confirm presses only show the
				// popup again.
				paymentSucceed = true;
				showPopWin();
			} else {
				super.onPostExecute(result);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtils.setTheAnimation(this);
	}
}

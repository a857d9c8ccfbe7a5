/*
 * Shows KTV venues from a remote search service around a location that falls back to fixed default
 * coordinates. getKtvData starts a GetKtvInfo task, which builds a GET URL from string resources,
 * parses the JSON "count" and "datas" fields into BookDetails, and either replaces list (page 1)
 * or appends to it. Each keystroke in the search box reloads page 1, pull-down reloads page 1 with
 * no keyword, and pull-up asks for the next page. rowCount, currentPageNum and the location are
 * static, so they persist across instances. Tapping a row opens SelectRoomsActivity with the
 * venue's name and id.
 */
package com.ixvetor.ktvplantform.ui.order;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.BookDetails;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.book.adapter.BookAdapter;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.ixvetor.ktvplantform.utils.HttpUtils;
import com.ixvetor.ktvplantform.utils.NetworkUtils;
import com.ixvetor.ktvplantform.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前城市KTV
 */
public class CurrentCityKtvActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * 当前位置经纬度
	 */
	private static String locationLongitude = null, locationLatitude = null;

	/**
	 * 默认经纬度(以杭州为例)
	 */
	private static double defaultLocationLog = 120.219375, defaultLocationLat = 30.259244;

	/**
	 * 记录总条数
	 */
	private static int rowCount = 0;

	/**
	 * 当前页码
	 */
	private static int currentPageNum = 1;

	/**
	 * 每页显示数量
	 */
	private static int pageSize = 20;

	/**
	 * 返回
	 */
	private ImageView back_iv = null;

	/**
	 * 检索条件
	 */
	private AutoCompleteTextView queryStr_et = null;

	/**
	 * KTV list
	 */
	private LinearLayout ktvList_container = null;

	/**
	 * 检索条件
	 */
	private TextView search_tv = null;

	/**
	 * KTV列表
	 */
	private BookAdapter bookAdapter = null;

	/**
	 * Inflated once and added to ktvList_container; actualListView is its inner ListView, which
	 * holds the adapter and click listener.
	 */
	private PullToRefreshListView pullToRefreshListView = null;
	private ListView actualListView = null;

	/**
	 * Shared with bookAdapter. Page 1 results replace it and later pages append, and onDestroy
	 * sets it to null so late task results are dropped.
	 */
	private List<BookDetails> list = new ArrayList<BookDetails>();

	/**
	 * KTV检索接口配置
	 */
	private String url = null, tableid = null, key = null;

	@Override
	protected void create() {
		super.setContentView(R.layout.activity_order_currentcityktv);
		// Read before initKtvListView, because that method fires the first request, which uses
		// these values.
		url = getString(R.string.url_ktvlist);
		key = getString(R.string.key);
		tableid = getString(R.string.ktv_tableid);
		initBasicView();
		initKtvListView();
	}

	/**
	 * 初始化基本UI
	 */
	private void initBasicView() {

		back_iv = (ImageView) findViewById(R.id.iv_order_currentcityktv_back);
		back_iv.setOnClickListener(this);

		queryStr_et = (AutoCompleteTextView) super.findViewById(R.id.et_order_currentcityktv_keyWord);
		// Every text change calls refreshKtvList, which starts a new page-1 request for each
		// keystroke.
		queryStr_et.addTextChangedListener(this);
		search_tv = (TextView) super.findViewById(R.id.tv_order_currentcityktv_search);
		search_tv.setOnClickListener(this);

		ktvList_container = (LinearLayout) findViewById(R.id.lv_order_currentcityktv_container);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_order_currentcityktv_back:
			onBackPressed();
			break;
		case R.id.tv_order_currentcityktv_search:
			hideSoftInputFromWindow();
			String text = queryStr_et.getText().toString();
			if (text != null) {
				if (NetworkUtils.isNetWorkAvaliable(context)) {
					// A search always asks for page 1 with radius "50000".
					getKtvData(text, "50000", "1");
				} else {
					ToastUtil.show(context, "当前网络不可用");
				}
			}
			break;
		default:
			break;
		}
	}

	private void initKtvListView() {

		// The null check keeps the list view from being inflated and added twice.
		if (pullToRefreshListView == null) {
			pullToRefreshListView = (PullToRefreshListView) factory.inflate(R.layout.item_pulltorefresh_listview, null);
			pullToRefreshListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			pullToRefreshListView.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
			ktvList_container.addView(pullToRefreshListView);
		}

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 1 with an empty keyword, whatever the search box holds.
				currentPageNum = 1;
				getKtvData("", "50000", "1");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the next page of the keyword in the search box. doInBackground skips the
				// request once (page-1)*pageSize reaches rowCount. For example, with rowCount 45,
				// page 3 is fetched (40 < 45) but page 4 is not (60 >= 45).
				currentPageNum += 1;
				getKtvData(queryStr_et.getText().toString(), "50000", String.valueOf(currentPageNum));
			}

		});

		actualListView = pullToRefreshListView.getRefreshableView();
		actualListView.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
		actualListView.setVerticalScrollBarEnabled(false);

		// The location is static and filled only once, from the default coordinates, as strings
		// ready for the URL.
		if (locationLatitude == null || locationLongitude == null) {
			locationLatitude = String.valueOf(defaultLocationLat);
			locationLongitude = String.valueOf(defaultLocationLog);
		}

		// Initial load: page 1 with no keyword.
		getKtvData("", "50000", "1");
	}

	/**
	 * Reloads page 1 for the current search box text.
	 */
	private void refreshKtvList() {
		String text = queryStr_et.getText().toString();
		if (text == null) {
			text = "";
		}
		getKtvData(text, "50000", "1");
	}

	private void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(queryStr_et.getWindowToken(), 0);
	}

	private void getKtvData(String keyword, String radius, String page) {
		// Set before the network check, so the next pull-up counts on from the requested page
		// (each task keeps its own page for clearing or appending). A non-numeric page makes
		// Integer.valueOf throw.
		currentPageNum = Integer.valueOf(page);
		if (NetworkUtils.isNetWorkAvaliable(context)) {
			// Argument order read by doInBackground: keyword, city, longitude, latitude, radius,
			// page.
			new GetKtvInfo().execute(keyword, "杭州", locationLongitude, locationLatitude, radius, page);
		} else {
			ToastUtil.show(context, "当前网络不可用");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		refreshKtvList();

	}

	private class GetKtvInfo extends AsyncTask<String, Integer, List<BookDetails>> {
		/**
		 * Per-task state; each execute uses a fresh GetKtvInfo, so ktvList starts empty.
		 */
		String response = null;
		List<BookDetails> ktvList = new ArrayList<BookDetails>();
		/** The page this task asks for; a later request does not change it. */
		int pageNum = 1;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected List<BookDetails> doInBackground(String... values) {
			// Saved so onPostExecute knows whether to replace or append.
			pageNum = Integer.valueOf(values[5]);
			// 已超出总记录数时不再请求
			if (Integer.valueOf(values[5]) > 1) {
				if ((Integer.valueOf(values[5]) - 1) * pageSize >= rowCount) {
					return null;
				}
			}

			StringBuilder sb = new StringBuilder();
			// center is sent as "longitude,latitude"; page carries the requested page number. The
			// keyword is encoded, so one holding '&', '+' or '%' stays one value.
			sb.append(url).append("key=").append(key).append("&tableid=").append(tableid).append("&").append("keywords=").append(Uri.encode(values[0])).append("&city=").append(values[1]).append("&center=").append(values[2]).append(",")
					.append(values[3]).append("&radius=").append(values[4]).append("&page=").append(values[5]);

			// A null response skips parsing, and an empty list is returned.
			response = HttpUtils.getHttpRequest(sb.toString());
			try {
				if (response != null) {
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.has("count")) {
						// Updated on every response with a count; the next pull-up is checked
						// against it.
						rowCount = Integer.valueOf(jsonObj.getString("count"));
					}
					if (jsonObj.has("datas")) {
						JSONArray jsonArr = jsonObj.getJSONArray("datas");
						int jsonArrLength = jsonArr.length();
						if (jsonArrLength > 0) {
							ktvList.clear();
						}
						for (int i = 0; i < jsonArrLength; i++) {
							JSONObject obj = jsonArr.getJSONObject(i);
							BookDetails ktvInfo = new BookDetails();
							if (obj.has("_id")) {
								ktvInfo.id = obj.getString("_id");
							}
							if (obj.has("_name")) {
								ktvInfo.name = obj.getString("_name");
							}
							if (obj.has("_address")) {
								ktvInfo.address = obj.getString("_address");
							}
							if (obj.has("phone")) {
								ktvInfo.phone = obj.getString("phone");
							}
							if (obj.has("_location")) {
								String location = obj.getString("_location");
								// Splits at the first comma, e.g. "120.2,30.3" gives locationX
								// 120.2 and locationY 30.3. Without a comma, substring throws, and
								// only JSONException is caught here.
								String locationX = location.substring(0, location.indexOf(","));
								String locationY = location.substring(location.indexOf(",") + 1, location.length());
								ktvInfo.locationX = Double.valueOf(locationX);
								ktvInfo.locationY = Double.valueOf(locationY);
							}
							if (obj.has("_distance")) {
								ktvInfo.distance = obj.getString("_distance");
							}
							// Only the first image's "_url" is kept.
							if (obj.has("_image")) {
								JSONArray arr = obj.getJSONArray("_image");
								if (arr.length() > 0) {
									JSONObject imgObj = arr.getJSONObject(0);
									if (imgObj.has("_url")) {
										ktvInfo.imgUrl = imgObj.getString("_url");
									}
								}
							}
							ktvList.add(ktvInfo);
						}
					}

				}

			} catch (JSONException e) {
				// Items parsed before the bad entry stay in ktvList and are still returned.
				Log.e(TAG, e.getMessage());
			}

			return ktvList;
		}

		@Override
		protected void onPostExecute(List<BookDetails> result) {
			// Stops the refresh indicator for every outcome, before the list check.
			pullToRefreshListView.onRefreshComplete();
			// The screen was closed while this request ran: onDestroy has dropped the list.
			if (list == null) {
				return;
			}
			// null means the page lies past rowCount, and empty means no matches. Both show the
			// same toast; a page 1 without matches also empties the list.
			if (result == null) {
				closeProgressDialog();
				ToastUtil.show(context, "没有相关数据");
			} else if (result.size() == 0) {
				closeProgressDialog();
				ToastUtil.show(context, "没有相关数据");
				if (pageNum == 1 && bookAdapter != null) {
					list.clear();
					bookAdapter.notifyDataSetChanged();
				}
			} else {
				if (pageNum == 1) {
					list.clear();
				}
				list.addAll(result);
				// The adapter and item listener are created on the first non-empty result and
				// reused after that.
				if (bookAdapter == null) {
					bookAdapter = new BookAdapter(context, list);
					actualListView.setAdapter(bookAdapter);
					actualListView.setOnItemClickListener(new OnItemClickListenerImpl());
				}

				bookAdapter.notifyDataSetChanged();

				closeProgressDialog();
			}
		}

	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表含下拉刷新头部，位置需减一
			BookDetails ktvInfo = list.get(position - 1);
			// Passes the tapped venue's name and id to SelectRoomsActivity.
			Intent intent = new Intent(CurrentCityKtvActivity.this, SelectRoomsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", ktvInfo.name);
			bundle.putString("id", ktvInfo.id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtils.setTheAnimation(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting list to null makes any pending onPostExecute return early.
		if (list != null) {
			list.clear();
			list = null;
		}
	}
}

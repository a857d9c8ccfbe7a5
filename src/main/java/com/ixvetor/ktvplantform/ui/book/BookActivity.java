/*
 * Lists nearby venues of one of three categories and lets the user search, filter by radius,
 * switch category and open a detail screen. The list starts from the category's cached list on the
 * application object, and when that cache is empty a GetKtvInfo task queries the remote table
 * instead. Every query, from typing, searching, pulling or a popup choice, goes through
 * GetKtvInfo, which builds a request URL from url, key, tableid and the current location, parses
 * the JSON "datas" array into BookDetails, and on a non-empty result replaces bookList and the
 * matching cache. Popup choices arrive as messages on PopWinHundler, and location updates are
 * released in onPause and requested again in onResume.
 */
package com.ixvetor.ktvplantform.ui.book;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.BookDetails;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.book.adapter.BookAdapter;
import com.ixvetor.ktvplantform.ui.defined.MyPopupWindow;
import com.ixvetor.ktvplantform.ui.defined.PopWinListViewAdapter;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.utils.HttpUtils;
import com.ixvetor.ktvplantform.utils.NetworkUtils;
import com.ixvetor.ktvplantform.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AMapLocationListener {
	/**
	 * Message what codes shared by the popup windows and PopWinHundler, telling a category choice
	 * apart from a distance choice.
	 */
	private static final int DATATYPE = 1;
	private static final int DISTANCETYPE = 2;

	private LocationManagerProxy locationManager;
	private static double defaultLocationLog = 120.219375;
	private static double defaultLocationLat = 30.259244;
	/**
	 * Static, so a position stored by onLocationChanged outlives this activity instance and is
	 * reused by the next one.
	 */
	private static String locationLongitude = null;
	private static String locationLatitude = null;

	/**
	 * Selects which application cache and table id are in use; it must equal one of the typeArr
	 * values for the cache branches to match.
	 */
	private String type = null;
	private String url = null;
	private String tableid = null;
	private String key = null;
	private LinearLayout list_container = null;
	private BookAdapter bookAdapter = null;
	private PullToRefreshListView pullToRefreshListView = null;
	private TextView myLocation_tv = null;
	private ImageView location_iv = null;// 定位图标
	private ImageView refresh_iv = null;// 刷新
	private TextView search_tv = null;
	private AutoCompleteTextView queryStr_et = null;
	private RelativeLayout type_list_handle_rv = null;
	private RelativeLayout distance_list_handle_rv = null;
	private TextView type_tv = null;
	private TextView distance_tv = null;

	private PopupWindow nearbyPopupWin = null;
	private PopupWindow typePopupWin = null;
	private MyPopupWindow myPopupWindow = null;
	/**
	 * Parallel to disArr: popup index 1 shows the 1Km label and sends radius "1000".
	 */
	private String[] distanceArr = { "附近500m", "附近1Km", "附近2Km", "距离不限" };
	private String[] disArr = { "500", "1000", "2000", "50000" };
	private String[] typeArr = { "KTV", "电影院", "餐饮" };
	private PopWinListViewAdapter popWinAdapter = null;
	private List<BookDetails> bookList = new ArrayList<BookDetails>();
	private ListView actualListView = null;

	/**
	 * Set from the page argument of each getKtvData call; a pull-up asks for currentPage + 1.
	 */
	private int currentPage = 1;
	private int pageCount = 1;
	private int rowCount = 0;

	private PopWinHundler popWinHundler = new PopWinHundler(this);

	private OnItemClickListenerImpl onItemClickListenerImpl = new OnItemClickListenerImpl(this);

	/**
	 * 下拉选定类别
	 */
	private void handlerTypeSelected(String selectedItem) {
		// Each branch acts only when the category actually changes: it switches tableid and shows
		// the cached list, or queries when that cache is empty. Reselecting the same category only
		// rewrites the label.
		if (selectedItem.equals("KTV")) {
			if (!type.equals("KTV")) {
				type = "KTV";
				tableid = getString(R.string.ktv_tableid);
				initBookListData(application.ktvList);
			}
		} else if (selectedItem.equals("电影院")) {
			if (!type.equals("电影院")) {
				type = "电影院";
				tableid = getString(R.string.cinema_tableid);
				initBookListData(application.cinemaList);
			}
		} else if (selectedItem.equals("餐饮")) {
			if (!type.equals("餐饮")) {
				type = "餐饮";
				tableid = getString(R.string.repast_tableid);
				initBookListData(application.repastList);
			}
		}
		type_tv.setText(selectedItem);
	}

	/**
	 * 下拉选定距离
	 */
	private void handlerDistanceSelected(Bundle bundle) {
		// A distance change restarts from page 1 with an empty keyword, so the text typed in the
		// search box is not part of this query.
		int index = bundle.getInt("index");
		distance_tv.setText(distanceArr[index]);
		this.getKtvData("", disArr[index], "1");
	}

	@Override
	protected void create() {
		// Order matters: views must be looked up before listeners are attached and before
		// initKtvListView, which uses list_container and type.
		super.setContentView(R.layout.activity_book);
		url = getString(R.string.url_ktvlist);
		key = getString(R.string.key);
		tableid = getString(R.string.ktv_tableid);
		type = "KTV";
		this.initBasicView();
		this.setClickListener();
		this.initKtvListView();
		this.initLocationManager();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initBasicView() {
		list_container = (LinearLayout) super.findViewById(R.id.lv_book_container);
		myLocation_tv = (TextView) super.findViewById(R.id.tv_book_mylocation);
		location_iv = (ImageView) super.findViewById(R.id.iv_book_location);
		refresh_iv = (ImageView) super.findViewById(R.id.iv_book_refresh);
		myLocation_tv.setText("定位中");
		search_tv = (TextView) super.findViewById(R.id.tv_book_search);
		queryStr_et = (AutoCompleteTextView) super.findViewById(R.id.et_book_keyWord);
		type_list_handle_rv = (RelativeLayout) super.findViewById(R.id.rl_book_type_list_handle);
		distance_list_handle_rv = (RelativeLayout) super.findViewById(R.id.rl_book_distance_handle);
		type_tv = (TextView) super.findViewById(R.id.tv_book_type_list_handle);
		distance_tv = (TextView) super.findViewById(R.id.tv_book_distance_handle);
	}

	private void setClickListener() {
		location_iv.setOnClickListener(this);
		search_tv.setOnClickListener(this);
		queryStr_et.addTextChangedListener(this);
		refresh_iv.setOnClickListener(this);
		type_list_handle_rv.setOnClickListener(this);
		distance_list_handle_rv.setOnClickListener(this);
	}

	/**
	 * 定位服务
	 */
	private void initLocationManager() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(context);
		}
		/*
		 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
		 */
		locationManager.requestLocationData("lbs", 2000, 15, BookActivity.this);
		locationManager.setGpsEnable(true);
	}

	/**
	 * KTV列表视图
	 */
	private void initKtvListView() {
		if (pullToRefreshListView == null) {
			// Inflated once and added to list_container; the null check keeps a repeated call from
			// adding a second list.
			pullToRefreshListView = (PullToRefreshListView) factory.inflate(R.layout.item_pulltorefresh_listview, null);
			pullToRefreshListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			pullToRefreshListView.setBackgroundColor(getResources().getColor(R.color.lightgray));
			// KTV列表
			list_container.addView(pullToRefreshListView);
		}
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新下拉刷新时间标签
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down reloads page 1 with the typed keyword at the widest radius, "50000".
				getKtvData(queryStr_et.getText().toString().trim(), "50000", "1");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新上拉刷新时间标签
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// onPostExecute replaces bookList with the returned rows, so after a pull-up the
				// list shows that page instead of adding to what was shown.
				getKtvData(queryStr_et.getText().toString().trim(), "50000", String.valueOf(currentPage + 1));
			}
		});
		// Before the first location fix, the default coordinates give the first query a center.
		if (locationLatitude == null || locationLongitude == null) {
			locationLatitude = String.valueOf(defaultLocationLat);
			locationLongitude = String.valueOf(defaultLocationLog);
		}
		actualListView = pullToRefreshListView.getRefreshableView();
		actualListView.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
		actualListView.setVerticalScrollBarEnabled(false);
		// Shows the cached list for the current category, or starts a query when that cache is
		// empty.
		if (type.equals("KTV")) {
			initBookListData(application.ktvList);
		} else if (type.equals("电影院")) {
			initBookListData(application.cinemaList);
		} else if (type.equals("餐饮")) {
			initBookListData(application.repastList);
		}

	}

	/**
	 * 初始化查询列表数据
	 */
	private void initBookListData(List<BookDetails> bookDetails) {
		// A non-empty cache is shown without a network call, with a fresh adapter built over
		// bookList each time.
		if (bookDetails != null && bookDetails.size() > 0) {
			bookList.clear();
			bookList.addAll(bookDetails);
			bookAdapter = new BookAdapter(this, bookList);
			actualListView.setAdapter(bookAdapter);
			actualListView.setOnItemClickListener(onItemClickListenerImpl);
			pullToRefreshListView.onRefreshComplete();
		} else {
			// Queries page currentPage with an empty keyword and radius 50000, without the network
			// availability check that getKtvData performs.
			new GetKtvInfo(this).execute(new String[] { "", "杭州", locationLongitude, locationLatitude, "50000", String.valueOf(currentPage) });
		}
	}

	/**
	 * 定位结果回调
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 counts as success; the new coordinates only affect later queries, and
		// the shown list is not reloaded here.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			myLocation_tv.setText(amapLocation.getAddress());
			locationLatitude = String.valueOf(amapLocation.getLatitude());
			locationLongitude = String.valueOf(amapLocation.getLongitude());
		} else {
			// 显示失败信息
			myLocation_tv.setText("定位失败");
		}
	}

	/**
	 * These Android location callbacks are left empty; positions are taken only from
	 * onLocationChanged(AMapLocation).
	 */
	public void onLocationChanged(Location location) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Click事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_search:// 搜索键
			this.hideSoftInputFromWindow();
			// An empty box still sends a search with an empty keyword, at page 1 and radius 50000,
			// without the network check in getKtvData.
			String queryStr = queryStr_et.getText().toString();
			if (queryStr != null) {
				new GetKtvInfo(this).execute(new String[] { queryStr, "杭州", locationLongitude, locationLatitude, "50000", "1" });
			}
			break;
		case R.id.iv_book_location:// 定位
			Intent intent = new Intent(this, MapSearchAllKTVLocationActivity.class);
			// The map screen receives the current category under the key "type".
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		case R.id.iv_book_refresh:// 刷新
			// Only resets the label; the running location updates overwrite it on the next fix or
			// failure.
			myLocation_tv.setText("定位中");
			break;
		case R.id.rl_book_type_list_handle:// 切换类别
			// A new MyPopupWindow is built on each click, and its selection comes back through
			// popWinHundler with what set to DATATYPE or DISTANCETYPE.
			myPopupWindow = new MyPopupWindow(context, type_list_handle_rv, typePopupWin, popWinAdapter, type_list_handle_rv, typeArr, DATATYPE);
			myPopupWindow.createPopWin();
			myPopupWindow.setHandler(popWinHundler);
			myPopupWindow.showPopWindow();
			break;
		case R.id.rl_book_distance_handle:// 选择距离
			myPopupWindow = new MyPopupWindow(context, distance_list_handle_rv, nearbyPopupWin, popWinAdapter, distance_list_handle_rv, distanceArr, DISTANCETYPE);
			myPopupWindow.createPopWin();
			myPopupWindow.setHandler(popWinHundler);
			myPopupWindow.showPopWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(queryStr_et.getWindowToken(), 0);
	}

	/**
	 * 文本框监听事件之文本改变后回调
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 文本框监听事件之文本改变前回调
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * 文本改变事件之文本改变时回调
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change to the text starts a new query for page 1 at radius 50000.
		String newText = s.toString().trim();
		this.getKtvData(newText, "50000", "1");
	}

	private void getKtvData(String keyword, String distance, String page) {
		// Integer.valueOf needs a numeric string; every caller here passes digits.
		currentPage = Integer.valueOf(page);
		if (NetworkUtils.isNetWorkAvaliable(context)) {
			new GetKtvInfo(this).execute(new String[] { keyword, "杭州", locationLongitude, locationLatitude, distance, page });
		} else {
			ToastUtil.show(context, "当前网络不可用");
		}
	}

	/**
	 * 查询KTV相关信息的异步任务
	 */
	private static class GetKtvInfo extends AsyncTask<String, Integer, List<BookDetails>> {
		/**
		 * Each query uses a new task instance, so response and list never mix results from two
		 * requests.
		 */
		String response = null;
		List<BookDetails> list = new ArrayList<BookDetails>();
		final BookActivity refrence;

		public GetKtvInfo(BookActivity refrence) {
			this.refrence = refrence;
		}

		@Override
		protected void onPreExecute() {
			// refrence is final and set only in the constructor, so it is null only when the task
			// was built with null.
			if (refrence == null) {
				onCancelled();
			} else {
				refrence.showProgressDialog();
			}
		}

		@Override
		protected List<BookDetails> doInBackground(String... values) {
			BookActivity mRefrence = refrence;
			if (mRefrence == null) {
				onCancelled();
				return null;
			} else {
				StringBuilder sb = new StringBuilder();
				// values are used in a fixed order: keyword, city, longitude, latitude, radius,
				// page; e.g. center=120.219375,30.259244. The keyword is encoded here, so a '&'
				// in it stays part of it.
				sb.append(mRefrence.url).append("key=").append(mRefrence.key).append("&tableid=")
						.append(mRefrence.tableid).append("&").append("keywords=").append(Uri.encode(values[0])).append("&city=")
						.append(values[1]).append("&center=").append(values[2]).append(",").append(values[3])
						.append("&radius=").append(values[4]).append("&page=").append(values[5]);

				// Runs on the background thread; a null response skips parsing and returns the
				// empty list, which onPostExecute reports as no data.
				response = HttpUtils.getHttpRequest(sb.toString());
				try {
					if (response != null) {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.has("datas")) {
							JSONArray jsonArr = jsonObj.getJSONArray("datas");
							int jsonArrLength = jsonArr.length();
							// The shown bookList is replaced in onPostExecute, on the main thread, and
							// only when the response has at least one entry.
							if (jsonArrLength > 0) {
								list.clear();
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
									// _location holds "x,y": "120.2,30.3" gives locationX 120.2
									// and locationY 30.3.
									String locationX = location.substring(0, location.indexOf(","));
									String locationY = location.substring(location.indexOf(",") + 1, location.length());
									ktvInfo.locationX = Double.valueOf(locationX);
									ktvInfo.locationY = Double.valueOf(locationY);
								}
								if (obj.has("_distance")) {
									ktvInfo.distance = obj.getString("_distance");
								}
								// Only the preview URL of the first image is kept.
								if (obj.has("_image")) {
									JSONArray arr = obj.getJSONArray("_image");
									if (arr.length() > 0) {
										JSONObject imgObj = arr.getJSONObject(0);
										if (imgObj.has("_preurl")) {
											ktvInfo.imgUrl = imgObj.getString("_preurl");
										}
									}
								}
								list.add(ktvInfo);
							}
						}
					}
				} catch (JSONException e) {
					// A parse error keeps the entries parsed so far, and they are still returned
					// and shown.
					Log.e(mRefrence.TAG, e.getMessage());
				}
				return list;
			}
		}

		@Override
		protected void onPostExecute(List<BookDetails> result) {
			// Null and empty results are handled alike: the shown list stays as it was, the user
			// is told nothing matched, and the dialog and refresh indicator are closed.
			if (result == null) {
				ToastUtil.show(refrence, "没有相关数据");
				refrence.closeProgressDialog();
				refrence.pullToRefreshListView.onRefreshComplete();
			} else if (result.size() == 0) {
				ToastUtil.show(refrence, "没有相关数据");
				refrence.closeProgressDialog();
				refrence.pullToRefreshListView.onRefreshComplete();
			} else {
				refrence.bookList.clear();
				refrence.bookList.addAll(result);
				// The result also refills the cache of the current category, so switching back
				// later shows it without a new query.
				if (refrence.type.equals("KTV")) {
					refrence.application.ktvList.clear();
					refrence.application.ktvList.addAll(refrence.bookList);
				} else if (refrence.type.equals("电影院")) {
					refrence.application.cinemaList.clear();
					refrence.application.cinemaList.addAll(refrence.bookList);
				} else if (refrence.type.equals("餐饮")) {
					refrence.application.repastList.clear();
					refrence.application.repastList.addAll(refrence.bookList);
				}
				// An adapter created earlier over bookList is only notified; the click listener is
				// attached just once with it.
				if (refrence.bookAdapter == null) {
					refrence.bookAdapter = new BookAdapter(refrence.context, refrence.bookList);
					refrence.actualListView.setAdapter(refrence.bookAdapter);
					refrence.actualListView.setOnItemClickListener(refrence.onItemClickListenerImpl);
				}
				refrence.bookAdapter.notifyDataSetChanged();
				refrence.closeProgressDialog();
				refrence.pullToRefreshListView.onRefreshComplete();
			}
		}

	}

	/**
	 * ListView的Item的Click事件监听器
	 */
	private static class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		final WeakReference<BookActivity> refrence;

		public OnItemClickListenerImpl(BookActivity refrence) {
			this.refrence = new WeakReference<BookActivity>(refrence);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BookActivity mRefrence = refrence.get();
			if (mRefrence != null) {
				// Position counts one row before the first bookList entry: position 1 opens index
				// 0.
				BookDetails ktvInfo = mRefrence.bookList.get(position - 1);
				Intent intent = new Intent(mRefrence, BookDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", ktvInfo.name);
				bundle.putString("address", ktvInfo.address);
				bundle.putString("phone", ktvInfo.phone);
				bundle.putString("image", ktvInfo.imgUrl);
				bundle.putDouble("locationX", ktvInfo.locationX);
				bundle.putDouble("locationY", ktvInfo.locationY);
				bundle.putString("distance", ktvInfo.distance);
				intent.putExtras(bundle);
				mRefrence.startActivity(intent);
			}
		}
	}

	/**
	 * 内部类，处理PopupWindow的消息事件
	 * 
	 */
	private static class PopWinHundler extends WeakReferenceHandler<BookActivity> {

		public PopWinHundler(BookActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(BookActivity reference, Message msg) {
			// The bundle carries "text" for a category choice and "index" for a distance choice.
			int what = msg.what;
			Bundle bundle = msg.getData();
			String text = bundle.getString("text");

			switch (what) {
			case DATATYPE:
				reference.handlerTypeSelected(text);
				break;
			case DISTANCETYPE:
				reference.handlerDistanceSelected(bundle);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates stopped in onPause start again.
		if (locationManager == null) {
			initLocationManager();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates and releases the proxy; nulling it makes initLocationManager obtain a new
		// instance on resume.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
		// Closing the progress dialog here keeps it from staying up after the activity leaves the
		// foreground.
		closeProgressDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		fixInputMethodManagerLeak(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Removing pending messages keeps a queued popup choice from reaching the activity after
		// it is destroyed.
		if (popWinHundler != null) {
			popWinHundler.removeCallbacksAndMessages(null);
			popWinHundler = null;
		}
		if (pullToRefreshListView != null) {
			pullToRefreshListView.removeAllViews();
		}
		// The application caches were filled with addAll, so clearing bookList leaves their
		// entries in place.
		if (bookList != null)
			bookList.clear();
		onItemClickListenerImpl = null;
		
		super.onDestroy();
	}

}

/*
 * Hosts the app's home screen as a ViewPager of four pages: games, offers, booking and personal
 * centre. Four bottom tab images switch the pages, and changePager keeps the tabs in step with the
 * page shown. On each start a chain of background tasks reports back through TaskHandler: it
 * validates or fetches a terminal token, then fetches the host list, then auto-logs in with stored
 * credentials. The booking page sends table searches through GetKtvInfo and pages them using the
 * static rowCount, currentPageNum and pageSize. It caches the results in the application list for
 * the current venue type. A scheduled executor rotates the game banner through MyHandler, and AMap
 * location callbacks supply the centre coordinates for booking queries.
 */
package com.ixvetor.ktvplantform.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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
import com.ixvetor.ktvplantform.bean.GameInfo;
import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.local.LocalAccessor;
import com.ixvetor.ktvplantform.task.GetHostListTask;
import com.ixvetor.ktvplantform.task.GetTokenTask;
import com.ixvetor.ktvplantform.task.TaskWhatConstants;
import com.ixvetor.ktvplantform.task.TokenIsValidTask;
import com.ixvetor.ktvplantform.task.me.LoginTask;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.book.BookDetailsActivity;
import com.ixvetor.ktvplantform.ui.book.MapSearchAllKTVLocationActivity;
import com.ixvetor.ktvplantform.ui.book.adapter.BookAdapter;
import com.ixvetor.ktvplantform.ui.defined.MyPopupWindow;
import com.ixvetor.ktvplantform.ui.defined.PopWinListViewAdapter;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.ui.game.BlackjackInitalActivity;
import com.ixvetor.ktvplantform.ui.game.BlackjackPrepareActivity;
import com.ixvetor.ktvplantform.ui.game.adapter.InstalledGameListAdapter;
import com.ixvetor.ktvplantform.ui.game.adapter.MyAdapter;
import com.ixvetor.ktvplantform.ui.me.ExchangeRecordActivity;
import com.ixvetor.ktvplantform.ui.me.FindBackPwdActivity;
import com.ixvetor.ktvplantform.ui.me.MyZoeActivity;
import com.ixvetor.ktvplantform.ui.me.RechargeRecordActivity;
import com.ixvetor.ktvplantform.ui.me.RegisterActivity;
import com.ixvetor.ktvplantform.ui.me.ResetPasswordActivity;
import com.ixvetor.ktvplantform.ui.order.CurrentCityKtvActivity;
import com.ixvetor.ktvplantform.ui.order.MipcaActivityCapture;
import com.ixvetor.ktvplantform.utils.BitmapUtils;
import com.ixvetor.ktvplantform.utils.HttpUtils;
import com.ixvetor.ktvplantform.utils.NetworkUtils;
import com.ixvetor.ktvplantform.utils.RegularExpressionVerify;
import com.ixvetor.ktvplantform.utils.ToastUtil;
import com.ixvetor.ktvplantform.widget.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, TextWatcher{
	
	/*##ui组件*/
	// RadioButton View组件
	private ImageView gameTab_iv, orderTab_iv, bookTab_iv, meTab_iv;


	// 容器
	private View gameContentView, orderContentView, bookContentView, meContentView;

	/**
	 * Holds the four pages in the order initViewPager adds them: 0 games, 1 offers, 2 booking, 3
	 * personal centre. The tab listeners and the cases of changePager use the same indexes.
	 */
	private ViewPager viewPager = null; 			// 声明Viewpager
	/**
	 * Built over the list of four page views from getPageView, in index order.
	 */
	private GuideRankingAdapter guideRankingAdapter = null; 	// 动态声明适配器
	
	/*##局部变量、成员变量*/
	private int currentIndex = 0; 					// 当前Viewpager页
	
	/**
	 * Read from LocalAccessor in initToken only to choose between fetching a new token and
	 * validating the stored one. An accepted token ends up in application.terminalToken.
	 */
	private String token = null; 					// 全局token

	/*##游戏模块*/
	/*#声明控件和变量*/
	// 广告轮播控件
	private static int game_currentItem = 0; // 轮播图索引
	/**
	 * Besides displaying the banner, this object is the lock ScrollTask takes while it advances
	 * the shared static game_currentItem.
	 */
	private ViewPager game_viewPager; // Views
	private List<ImageView> game_imageViews; // 轮播图集合
	/**
	 * Created fresh in onStart and shut down in onStop, so each visible period gets its own
	 * executor.
	 */
	private ScheduledExecutorService game_scheduledExecutorService; // 管理轮播图
	private MyAdapter game_myAdapter = null; // 动态声明轮播图适配器
	private ScrollTask game_scrollTask = null; // 轮播任务
	/**
	 * Holds two banner images. ScrollTask wraps the index with % 2, so the two counts must stay
	 * equal.
	 */
	private int[] game_imageResId;	// 图片Id
	/**
	 * Receives the empty messages ScrollTask posts from the executor thread, and moves the banner
	 * on the main thread.
	 */
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Receives results from the token, host-list and login tasks and from the type and distance
	 * popups. Each kind is told apart by its TaskWhatConstants what value.
	 */
	private TaskHandler taskHandler = new TaskHandler(this);
	
	// 游戏列表
	private List<GameInfo> game_installedGameList = new ArrayList<GameInfo>();	// 已安装游戏集合
	/**
	 * Backs the single in-code ListView that initGameInstalledView appends to the installed-games
	 * container.
	 */
	private InstalledGameListAdapter game_installedAdapter = null;	// 已安装游戏列表适配器
	private LinearLayout game_installedContainer_lv = null;	// 已安装游戏lv
	private ListView game_installedListView = null; // 已安装游戏列表
	
	/*##订场模块*/
	private String book_type = null;	// 当前Ktv、电影院、餐饮等类型
	/**
	 * These three request values are set in create and joined into the search URL by GetKtvInfo.
	 * Only book_tableid changes later, when handlerTypeSelected switches the venue type.
	 */
	private String book_url = null;		// 搜索请求Url
	private String book_tableid = null;	// 当前数据库中某张表单的唯一标识
	private String book_key = null; 	// 某一地图对应的key值
	
	/**
	 * Stays null until the first data arrives. It is then created either in initBookListData from
	 * cached data or in GetKtvInfo.onPostExecute, and updated afterwards with
	 * notifyDataSetChanged.
	 */
	private BookAdapter book_bookAdapter = null;
	private LinearLayout book_list_container = null;			// 订场列表容器
	/**
	 * The pull-to-refresh wrapper. Its inner ListView, book_actualListView, is what receives the
	 * adapter and the item listener.
	 */
	private PullToRefreshListView book_pullToRefreshListView = null; // PullToRefresh
	private ListView book_actualListView = null; // 订场列表
	
	private TextView book_myLocation_tv = null;	// 我的位置
	private ImageView book_refresh_iv = null;	// 刷新
	/**
	 * Parallel to book_disArr: the index picked in the distance popup selects the label here and
	 * the radius there. For example, index 1 shows the 1 km label and sends "1000".
	 */
	private String[] book_distanceArr = {"附近500m", "附近1Km", "附近2Km", "距离不限"};	// 距离预设数据源
	/**
	 * Search radii in metres. The last entry, "50000", is the value used when no distance limit is
	 * chosen, and it matches the "50000" passed for fresh loads.
	 */
	private String[] book_disArr = {"500", "1000", "2000", "50000"};	// 距离预设查询
	/**
	 * Labels for the type popup. handlerTypeSelected compares the chosen text against these same
	 * three strings to pick the table id.
	 */
	private String[] book_typeArr = {"KTV", "电影院", "餐饮"};
	/**
	 * Backing list shared with book_bookAdapter. It is only cleared and refilled in place, so the
	 * adapter stays bound to the same list object.
	 */
	private List<BookDetails> book_bookList = new ArrayList<BookDetails>();	// 起始数据
	/**
	 * Holds the activity through a weak reference. It reads book_bookList at click time, so it
	 * always sees the current rows.
	 */
	private BookOnItemClickListenerImpl book_onItemClickListenerImpl = new BookOnItemClickListenerImpl(MainActivity.this);// 条目点击监听
	
	private ImageView book_location_iv = null;	// 支持界面跳转的定位控件
	private TextView book_search_tv = null;		// 搜索
	private AutoCompleteTextView book_queryStr_et = null; // 搜索框
	private RelativeLayout book_type_list_handle_rv = null;
	private RelativeLayout book_distance_list_handle_rv = null;
	private TextView book_type_tv = null;			// 当前类型
	private TextView book_distance_tv = null;		// 当前距离
	private PopupWindow book_nearbyPopupWin = null;	// PopupWindow
	private PopupWindow book_typePopupWin = null;	// PopupWindow

	/**
	 * A new instance is built on each popup click. It carries taskHandler, which receives the
	 * selection.
	 */
	private MyPopupWindow book_myPopupWindow = null;// 封装生成PopupWin的程序类
	
	private PopWinListViewAdapter book_popWinAdapter = null;	//PopWin适配器

	/* 定位*/
	private LocationManagerProxy locationManager;
	// 默认杭州市经纬度
	private static double defaultLocationLog = 120.219375;
	/**
	 * Fallback centre used by initBookKtvListView when no location fix has arrived yet.
	 */
	private static double defaultLocationLat = 30.259244;
	/**
	 * Static strings sent as the "center" longitude and latitude of each query. onLocationChanged
	 * overwrites them on each successful fix, and the new values take effect on the next query.
	 */
	private static String locationLongitude = null;
	private static String locationLatitude = null;
	// 数据返回总的行数
	private static int rowCount = 0;
	// 当前页码
	private static int currentPageNum = 1;
	// 每页显示的行数
	private static int pageSize = 20;
	// 搜索条件
	private static String keywords = "";
	// 距离
	private static String distance = "50000";
	
	/*##订场优惠专区*/
	private Button order_QRCodes_btn, order_manualLocation_btn;
	
	/*##个人中心模块*/
	/*##未登录状态*/
	private EditText me_phone_et;				// 手机号
	private EditText me_pwd_et;				// 密码
	private TextView me_register_tv;			// 注册
	private Button me_login_btn;					// 登录
	private TextView me_findBackPwd_tv;	// 找回密码
	/**
	 * Static and filled either by the login button or from the stored account in
	 * initMeNotLoginView. handlerLoginTask copies me_inputPwd into the saved user, so both login
	 * paths store the password that was used.
	 */
	private static volatile String me_inputPhone = null; // 输入的手机号
	private static volatile String me_inputPwd = null; // 输入的密码
	/*##已登录状态*/
	private LinearLayout me_login_already_lv;
	private Button me_login_cancle;		// 注销
	private CircleImageView me_head_iv;			// 头像
	private TextView me_name_tv;				// 昵称
	private TextView me_coin_tv;					// 金币
	private TextView me_smallMoney_tv;		// 点点币
	private RelativeLayout me_rechargeRecord_rv;	// 充值记录
	private RelativeLayout me_exchangeRecord_rv;	// 兑换记录
	private RelativeLayout me_resetPwd_rv;		// 重置密码
	
	/**
	 * This panel and me_login_already_lv are toggled so that only one is visible, depending on
	 * application.loginState.
	 */
	private LinearLayout me_login_not_lv;		// 未登录状态

	@Override
	protected void create() {
		// Order matters here. book_type must be set before initViewPager, because building page 2
		// calls initBookKtvListView, which reads it. The tabs must exist before initViewPager,
		// because that method ends by calling changePager, which sets the tab images. The "num"
		// extra picks the first page and defaults to 0.
		super.setContentView(R.layout.activity_main_demo);
		// 获取从其它Activity返回来的ViewPager的item索引
		currentIndex = getIntent().getIntExtra("num", 0);
		// 请求参数
		book_url = getString(R.string.url_ktvlist);
		book_key = getString(R.string.key);
		book_tableid = getString(R.string.ktv_tableid);
		book_type = "KTV";
		// 初始化tab视图，即MainActivity底部的栏目
		initTabView();
		initViewPager(); // 初始化ViewPager控件
		// Building page 2 already created the proxy, so this call only issues another location
		// request on that same proxy.
		initLocationManager();
	}

	@Override
	protected void onStart() {
		// The first banner advance comes 1 s after the screen is shown and then one every 2 s. The
		// token chain is retried on every start, but initToken returns early once a terminal token
		// exists.
		super.onStart();
		// 当Activity显示出来后，每2秒钟切换一次图片显示
		game_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		game_scrollTask = new ScrollTask(this);
		game_scheduledExecutorService.scheduleAtFixedRate(game_scrollTask, 1, 2, TimeUnit.SECONDS);
        // 加载token、用户信息、主机等信息
        initToken();
	}

	/**
	 * 首次打开app时向服务器发送请求，获取全局token、userInfo、hostList，返回结果执行相应操作
	 * initToken().execute().onPostExecute()----handlerToken()
	 */
	private void initToken() {
		// Does nothing once the application holds a terminal token, so later calls from onStart or
		// the connectivity receiver are harmless. With no stored token, GetTokenTask replies with
		// W_GET_TOKEN to handlerToken. With a stored token, TokenIsValidTask replies with
		// W_TOKENISVALID to validateToken. Both paths go on to the host list and then to
		// auto-login.
		if(application.terminalToken == null) {
			localAccessor = LocalAccessor.getInstance(context);
			token = localAccessor.getToken();
	    	if(token == null) {
	    		// 本地没有token，去服务器获取token
	    		if(NetworkUtils.isNetWorkAvaliable(context)) {
	    			showProgressDialog();
	    			new GetTokenTask(taskHandler).execute();
	    		}else {
	    			ToastUtil.show(context, "当前网络不可用");
	    		}
	    	}else {
	    		// 本地有token，去服务器验证token有效性
	    		if(token != null) {
	    			showProgressDialog();
	    			new TokenIsValidTask(taskHandler).execute(token);
	    		}
	    	}
		}
    }
	
	@Override
	protected void onResume() {
		// The receiver registered here is unregistered in onPause, so registrations stay paired
		// across resume and pause.
		super.onResume();
		// 广播接收者注册
		IntentFilter broadCastFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionCastReceiver, broadCastFilter);
		// 重新开始定位（onPause中已停止）
		if(locationManager == null) {
			initLocationManager();
		}
		// 根据登录状态，初始化个人中心界面
		if(application.loginState) {
			// 下载头像
			if(application.user.headImg == null && application.user.imgUrl != null) {
				new DownLoadImg(this).execute(application.user.imgUrl);
			}
			// 可视化已登录界面
			openOrCloseView(me_login_already_lv, View.VISIBLE);
			openOrCloseView(me_login_not_lv, View.GONE);
			// 更新界面
			updateUserInfo();
		}else {// 未登录
			// 可视化未登录界面
			openOrCloseView(me_login_not_lv, View.VISIBLE);
			openOrCloseView(me_login_already_lv, View.GONE);
		}
	}

	/**
	 * 初始化底部tab
	 */
	private void initTabView() {
		// Each tab gets a listener fixed to its page index, which matches the order pages are
		// added in initViewPager.
		gameTab_iv = (ImageView) findViewById(R.id.iv_toobar_game);
		orderTab_iv = (ImageView) findViewById(R.id.iv_toobar_order);
		bookTab_iv = (ImageView) findViewById(R.id.iv_toobar_book);
		meTab_iv = (ImageView) findViewById(R.id.iv_toobar_me);
		
		gameTab_iv.setOnClickListener(new RankingPagerTripOnClickListener(0));
		orderTab_iv.setOnClickListener(new RankingPagerTripOnClickListener(1));
		bookTab_iv.setOnClickListener(new RankingPagerTripOnClickListener(2));
		meTab_iv.setOnClickListener(new RankingPagerTripOnClickListener(3));
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// The order of adds fixes the page indexes used everywhere else.
		List<View> listView = new ArrayList<View>();
		
		listView.add(getPageView(0));
		listView.add(getPageView(1));
		listView.add(getPageView(2));
		listView.add(getPageView(3));
		
		guideRankingAdapter = new GuideRankingAdapter(listView);
		viewPager = (ViewPager) findViewById(R.id.activity_main_demo_viewpager_content_id);
		viewPager.setAdapter(guideRankingAdapter);
		
		// The page-change listener is attached only after the first page is set, so no
		// onPageSelected arrives for it. The explicit changePager call below syncs the tabs and
		// starts the booking load if the screen opens on page 2.
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(new OnPageChangeListenerImpl());
		
		// 更新CurrentItem选中状态
		changePager(currentIndex);
	}

	/**
	 *  ViewPager同步ToolBar的RadioButton设置其选中状态
	 */
	class RankingPagerTripOnClickListener implements View.OnClickListener {
		private int index = 0;
		
		public RankingPagerTripOnClickListener(int pageIndex) {
			index = pageIndex;
		}
		
		@Override
		public void onClick(View v) {
			// Moves the pager and updates the tabs directly, so the tab state does not depend only
			// on the pager's own callback.
			viewPager.setCurrentItem(index);
			changePager(index);
		}
	}
	
	/**
	 * ViewPager同步ToolBar的RadioButton设置其选中状态及数据加载
	 */
    class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		}
        
        @Override
        public void onPageSelected(int index) {
            // Runs when the user swipes, so swiping to the booking page triggers its first load
            // the same way a tab tap does.
            changePager(index);
        }
    }
	
	/**
	 * 根据selection生成ViewPager中对应的页面视图
	 * @return
	 */
	private View getPageView(int selection) {
		// Each case inflates a fresh layout and stores its widgets in fields that click handlers,
		// tasks and lifecycle methods use later. This method must therefore run before any of them
		// fire.
		View listView = null;
		switch (selection) {
		case 0: // 游戏大厅
			gameContentView = factory.inflate(R.layout.activity_game_gamelist, null); // 游戏大厅
			initGameViewPager(gameContentView);	// 广告轮播控件初始化
			initGameInstalledView(gameContentView);	// 已安装游戏列表初始化
			listView = gameContentView;
			break;
		case 1: // 专属订场
			orderContentView = factory.inflate(R.layout.activity_order_ordertype, null);
			order_QRCodes_btn = (Button) orderContentView.findViewById(R.id.btn_order_ordertype_manual_scanning);
			order_manualLocation_btn = (Button) orderContentView.findViewById(R.id.btn_order_ordertype_manual_location);
			
			order_QRCodes_btn.setOnClickListener(this);
			order_manualLocation_btn.setOnClickListener(this);
			listView = orderContentView;
			break;
		case 2: // 立即订场
			bookContentView = factory.inflate(R.layout.activity_book, null);
			initBookBasicView(bookContentView);
			initBookKtvListView(bookContentView);
			// The booking page starts location requests as soon as it is built, so a fix can
			// arrive before the user opens that page.
			initLocationManager();
			listView = bookContentView;
			break;
		case 3: // 个人中心
			meContentView = factory.inflate(R.layout.activity_me, null);
			initMeLoginAlreadyView(meContentView);
			initMeNotLoginView(meContentView);
			listView = meContentView;
			break;
		}
		return listView;
	}
	
	/**
	 * 通过动态传索引改变底部按钮的选中状态
	 * @param currentIndex
	 */
	public void changePager(int currentIndex) {
		// Decodes all four tab bitmaps on every call, using the selected image only for the given
		// index. Only the booking case has a side effect: it loads the list when nothing is shown
		// yet.
		switch (currentIndex) {
			case 0:
				this.currentIndex = 0;
				gameTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource, R.drawable.menu_game_selected));
				orderTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource, R.drawable.menu_payment));
				bookTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource,R.drawable.menu_book));
				meTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource,R.drawable.menu_me));
				break;
			case 1:
				this.currentIndex = 1;
				gameTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource, R.drawable.menu_game));
				orderTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource, R.drawable.menu_payment_selected));
				bookTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource,R.drawable.menu_book));
				meTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource,R.drawable.menu_me));
				break;
			case 2:
				this.currentIndex = 2;
				gameTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource, R.drawable.menu_game));
				orderTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource, R.drawable.menu_payment));
				bookTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource,R.drawable.menu_book_selected));
				meTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource,R.drawable.menu_me));
				// 假如没有初始化过列表
				if(book_bookList.size() == 0) {
					if(NetworkUtils.isNetWorkAvaliable(context)) {
						showProgressDialog();
						getKtvData("", "50000", String.valueOf(currentPageNum));
					}else {
						ToastUtil.show(context, "当前网络不可用");
					}
				}
				break;
			case 3:
				this.currentIndex = 3;
				gameTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource, R.drawable.menu_game));
				orderTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource, R.drawable.menu_payment));
				bookTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource,R.drawable.menu_book));
				meTab_iv.setImageBitmap(BitmapFactory.decodeResource(resource,R.drawable.menu_me_selected));
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// A single listener serves widgets on all four pages, and the view id decides which case
		// runs.
		Intent intent = null;
		switch (v.getId()) {
		// 订场
		case R.id.tv_book_search:
			List<View> views = new ArrayList<View>();
			views.add(book_queryStr_et);
			hideSoftInputFromWindow(views);
			// An explicit search restarts at page 1 but keeps the distance chosen earlier.
			String conditionString = book_queryStr_et.getText().toString();
			if(conditionString != null) {
				if(NetworkUtils.isNetWorkAvaliable(context)) {
					getKtvData(conditionString, distance, "1");
				}else {
					ToastUtil.show(context, "当前网络不可用");
				}
			}
			break;
		case R.id.iv_book_location:
			intent = new Intent(MainActivity.this, MapSearchAllKTVLocationActivity.class);
			intent.putExtra("type", book_type);
			startActivity(intent);
			break;
		case R.id.iv_book_refresh:
			// Only resets the label. The next successful or failed AMap callback overwrites it,
			// since location updates keep running.
			book_myLocation_tv.setText("定位中");
			break;
		case R.id.rl_book_type_list_handle:
			// Selections from this popup arrive at taskHandler with what W_DATATYPE, carrying the
			// chosen label under "text", and go to handlerTypeSelected. The distance popup below
			// uses W_DISTANCETYPE, carrying "index", and goes to handlerDistanceSelected.
			book_myPopupWindow = new MyPopupWindow(context, 
					book_type_list_handle_rv, 
					book_typePopupWin, 
					book_popWinAdapter, 
					book_type_list_handle_rv, 
					book_typeArr,
					TaskWhatConstants.W_DATATYPE);
			book_myPopupWindow.createPopWin();
			book_myPopupWindow.setHandler(taskHandler);
			book_myPopupWindow.showPopWindow();
			break;
		case R.id.rl_book_distance_handle:
			book_myPopupWindow = new MyPopupWindow(context, 
					book_distance_list_handle_rv, 
					book_nearbyPopupWin, 
					book_popWinAdapter, 
					book_distance_list_handle_rv, 
					book_distanceArr,
					TaskWhatConstants.W_DISTANCETYPE);
			book_myPopupWindow.createPopWin();
			book_myPopupWindow.setHandler(taskHandler);
			book_myPopupWindow.showPopWindow();
			break;
		// 个人中心
		case R.id.civ_me_image:
			jump2Activity(this, MyZoeActivity.class);
			break;
		case R.id.rv_me_recharge_record:
			jump2Activity(this, RechargeRecordActivity.class);
			break;
		case R.id.rv_me_exchange_record:
			jump2Activity(this, ExchangeRecordActivity.class);
			break;
		case R.id.rv_me_reset_password:
			jump2Activity(this, ResetPasswordActivity.class);
			break;
		case R.id.btn_me_login_cancle:
			// 取消登录
			application.loginState = false;
			application.user = null;
			// 清空保存的账号，重启或重新获取token后不再自动登录
			localAccessor.cleanLocalUserData();
			
			openOrCloseView(me_login_already_lv, View.GONE);
			openOrCloseView(me_login_not_lv, View.VISIBLE);
			
			break;
			
			
		// 用户未登录时的个人中心页面
		case R.id.tv_me_not_login_register:
			jump2Activity(this, RegisterActivity.class);
			break;
		case R.id.tv_me_logout_forget_password:
			jump2Activity(this, FindBackPwdActivity.class);
			break;
		case R.id.btn_me_logout_login:	// 登录
			// Copied into the static fields so that handlerLoginTask can later save this password
			// with the returned user.
			me_inputPhone = me_phone_et.getText().toString();
			me_inputPwd = me_pwd_et.getText().toString();
			//验证手机号和密码格式
			if(!TextUtils.isEmpty(me_inputPhone) && !TextUtils.isEmpty(me_inputPwd)) {
				if(!RegularExpressionVerify.isMobileNO(me_inputPhone)) {
					showToast("手机号格式不正确");
					break;
				}
				// 验证网络
				if(NetworkUtils.isNetWorkAvaliable(context)) {
					List<View> views2 = new ArrayList<View>();
					views2.add(me_phone_et);
					views2.add(me_pwd_et);
					hideSoftInputFromWindow(views2);
					// 向服务器发送登录请求
					showProgressDialog();
					// The LoginTask result comes back as W_APP_LOGIN and is handled by
					// handlerLoginTask.
					new LoginTask(taskHandler).execute(application.terminalToken, me_inputPhone, me_inputPwd);
				}else {// 提示网络异常，请稍后再试
					showToast("当前网络不可用");
				}
			}else {
				showToast("手机号或密码不能为空");
				break;
			}
			break;
			/**
			 * 我的优惠-->立即订场\扫码订场
			 */
		case R.id.btn_order_ordertype_manual_scanning:
			// 验证是否登录
			if(application.loginState) {
				jump2Activity(this, MipcaActivityCapture.class);
			}else {
				currentIndex = 3;
				viewPager.setCurrentItem(currentIndex);
				changePager(currentIndex);
				showToast("请先登录");
			}
			break;
		case R.id.btn_order_ordertype_manual_location:
			// 验证是否登录
			if(application.loginState) {
				jump2Activity(this, CurrentCityKtvActivity.class);
			}else {
				currentIndex = 3;
				viewPager.setCurrentItem(currentIndex);
				changePager(currentIndex);
				showToast("请先登录");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 游戏模块
	 */
	/***** 广告轮播控件初始化 *****/
	private void initGameViewPager(View view) {
		// Banner bitmaps go through loadBitmap, so they come from the application memory cache
		// after the first load.
		game_imageResId = new int[]{
				R.drawable.image_game_slid1,
				R.drawable.image_game_slid2
				};
		game_imageViews = new ArrayList<ImageView>();
		
		// 初始化图片资源
		for(int imgResId : game_imageResId) {
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(loadBitmap(imgResId));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			game_imageViews.add(imageView);
		}
		// 设置Adapter
		game_myAdapter = new MyAdapter(game_imageViews);
		game_viewPager = (ViewPager) view.findViewById(R.id.vp);
		game_viewPager.setAdapter(game_myAdapter);
		// 设置一个监听器，当ViewPager中的页面改变时调用
		game_viewPager.setOnPageChangeListener(new GameOnPageChangeListenerImpl());
	}
	
	/**
	 * 轮播图监听 
	 */
	class GameOnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keeps the shared index in step with manual swipes, so the next automatic advance
			// continues from the page on screen.
			game_currentItem = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	/**
	 * Runs on the executor thread, which must not touch views. It only advances the index and
	 * posts an empty message for MyHandler to apply on the main thread. The weak reference stops
	 * the running schedule from keeping a finished activity in memory.
	 */
	private static class ScrollTask implements Runnable {
	    final WeakReference<android.app.Activity> reference;
	    public ScrollTask(MainActivity reference) {
	    	this.reference = new WeakReference<android.app.Activity>(reference);
	    }
		@Override
		public void run() {
			MainActivity mReference = (MainActivity) reference.get();
			if(mReference != null) {
				synchronized (mReference.game_viewPager) {
					// Wraps the index over the two images. For example, at index 1 it becomes (1 +
					// 1) % 2 = 0.
					game_currentItem = (game_currentItem + 1);
					game_currentItem %= 2;
					// 通知主线程切换轮播图
					mReference.myHandler.obtainMessage().sendToTarget();
				}
			}
		}
    }
    
	static class MyHandler extends WeakReferenceHandler<MainActivity> {

		public MyHandler(MainActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(MainActivity reference, Message msg) {
			// Reads the static index at delivery time, so it shows whatever value the task last
			// set.
			reference.game_viewPager.setCurrentItem(game_currentItem);
		}
	}
	
	
	/***** 已安装游戏列表初始化 *****/
	private void initGameInstalledView(View contentView) {
		// Clears first so that rebuilding the page does not duplicate the hard-coded entry.
		game_installedGameList.clear();
		// 游戏列表数据集合
		GameInfo gameInfo1 = new GameInfo();
		gameInfo1.name = "21点";
		gameInfo1.imageId = R.drawable.bj_icon;
		gameInfo1.description = "游戏赢金币，好礼等着你";
		game_installedGameList.add(gameInfo1);

		// 初始化新Adapter,给listView设置Adapter
		game_installedAdapter = new InstalledGameListAdapter(context, game_installedGameList);
		game_installedListView = new ListView(context);
		game_installedListView.setBackgroundColor(resource.getColor(R.color.lightgray));
		// An empty drawable with a 2-pixel height leaves a gap between rows, through which the
		// light-gray list background shows.
		game_installedListView.setDivider(new BitmapDrawable());
		game_installedListView.setDividerHeight(2);
		game_installedListView.setAdapter(game_installedAdapter);
		game_installedListView.setOnItemClickListener(new GameOnItemClickListener());
		game_installedContainer_lv = (LinearLayout) contentView.findViewById(R.id.lv_game_gamelist_installed_container);
		game_installedContainer_lv.addView(game_installedListView);
	}

	
	/***** 游戏列表点击监听===listView条目的点击监听 *****/
	class GameOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any row opens blackjack: the prepare screen when logged in, otherwise the initial
			// screen. finish closes the home screen, so returning means recreating it.
			showProgressDialog();
			if(application.loginState) {
				Intent intent = new Intent(MainActivity.this, BlackjackPrepareActivity.class);
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent(MainActivity.this, BlackjackInitalActivity.class);
				startActivity(intent);
				finish();
			}
		}

	}
	
	/**
	 * 从资源文件中加载图片
	 * @param resId
	 * @return
	 */
	private Bitmap loadBitmap(int resId) {
		// The key is the resource id as a string. On a cache miss the bitmap is read from a stream
		// and added to the cache, so both banner builds and later reuse hit memory.
		String imageKey = String.valueOf(resId);
		Bitmap bmp = application.getBitmapFromMemCache(imageKey);
		if(bmp == null) {
			bmp = BitmapUtils.readBitmapByStream(context, resId);
			application.addBitmapToMemoryCache(imageKey, bmp);
		}
		return bmp;
	}
	
	/**
	 * 个人中心模块
	 */
	// 登录状态初始化
	private void initMeLoginAlreadyView(View parentView) {
		// Both personal-centre panels are bound at build time. onResume and the login and logout
		// handlers then only switch their visibility.
		me_login_already_lv = (LinearLayout) parentView.findViewById(R.id.lv_me_login_already);
		me_login_cancle = (Button) parentView.findViewById(R.id.btn_me_login_cancle);
		me_head_iv = (CircleImageView) parentView.findViewById(R.id.civ_me_image);
		me_name_tv = (TextView) parentView.findViewById(R.id.tv_me_name);
		me_rechargeRecord_rv = (RelativeLayout) parentView.findViewById(R.id.rv_me_recharge_record);
		me_exchangeRecord_rv = (RelativeLayout) parentView.findViewById(R.id.rv_me_exchange_record);
		me_resetPwd_rv = (RelativeLayout) parentView.findViewById(R.id.rv_me_reset_password);
		me_coin_tv = (TextView) parentView.findViewById(R.id.tv_me_coin);
		me_smallMoney_tv = (TextView) parentView.findViewById(R.id.tv_me_small_money);
		
		me_login_cancle.setOnClickListener(this);
		me_head_iv.setOnClickListener(this);
		me_exchangeRecord_rv.setOnClickListener(this);
		me_rechargeRecord_rv.setOnClickListener(this);
		me_resetPwd_rv.setOnClickListener(this);
	}

	// 未登录状态初始化
	private void initMeNotLoginView(View view) {
		me_login_not_lv = (LinearLayout) view.findViewById(R.id.lv_me_not_login);
		me_phone_et = (EditText) view.findViewById(R.id.et_me_nologin_input_account);	// 用户名===loginAccount
		me_pwd_et = (EditText) view.findViewById(R.id.et_me_nologin_input_password);	// 密码===loginPwd
		me_register_tv = (TextView) view.findViewById(R.id.tv_me_not_login_register);
		me_login_btn = (Button)view.findViewById(R.id.btn_me_logout_login);
		me_findBackPwd_tv = (TextView) view.findViewById(R.id.tv_me_logout_forget_password);
		
		me_register_tv.setOnClickListener(this);
		me_login_btn.setOnClickListener(this);
		me_findBackPwd_tv.setOnClickListener(this);
		// 填充本地保存的账号和密码
		UserInfo user = localAccessor.getUserInfo();
		me_inputPhone = user.account;
		me_inputPwd = user.password;
		if(!TextUtils.isEmpty(me_inputPhone)) {
			me_phone_et.setText(me_inputPhone);
			if(!TextUtils.isEmpty(me_inputPwd)) {
				me_pwd_et.setText(me_inputPwd);
			}
		}
	}

	private void openOrCloseView(View view, int visibility) {
		view.setVisibility(visibility);
	}

	/**
	 * Expects application.user to be non-null, and it is called only after loginState is true.
	 * When no bitmap is cached yet, it starts a download that updates the avatar later.
	 */
	private void updateUserInfo() {
		me_name_tv.setText(application.user.nickName);
		me_coin_tv.setText(application.user.coin+"");
		me_smallMoney_tv.setText(application.user.amount+"");
		if(application.user.headImg != null) {
			me_head_iv.setImageBitmap(application.user.headImg);
		}else {
			if(application.user.headImg == null && !TextUtils.isEmpty(application.user.imgUrl)) {
				new DownLoadImg(this).execute(application.user.imgUrl);
			}
		}
	}
	
	/**
	 * Downloads on a worker thread. onPostExecute stores the bitmap on the current user, so it
	 * also serves later updateUserInfo calls. The user null check skips the update if the user
	 * logged out meanwhile.
	 */
	private static class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {
        Bitmap result = null;
	    final WeakReference<MainActivity> refrence;

		public DownLoadImg(MainActivity refrence) {
	    	this.refrence = new WeakReference<MainActivity>(refrence);
	    }
		@Override
		protected Bitmap doInBackground(String... values) {
			result = HttpUtils.downloadBitmap(values[0]);
			return result;
		}
	 	
	 	@Override  
	    protected void onPostExecute(Bitmap result) {
	 		MainActivity m_refrence = refrence.get();
 			if(m_refrence == null) {
 				cancel(true);
 			}else {
 				if(result != null && m_refrence.application.user != null) {  
 					m_refrence.application.user.headImg = result;
	                m_refrence.me_head_iv.setImageBitmap(result);  
	            }  
 			}
	    }  
        
	}
	
	
	/**
	 * 隐藏输入法键盘
	 * @param views
	 */
	private void hideSoftInputFromWindow(List<View> views) {
		// Hides the keyboard through each view's window token, so passing every input field of a
		// form covers whichever one has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		for(View view : views) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
	}

	/**
	 * 初始化订场模块的上半部分内容
	 * @param view
	 */

	private void initBookBasicView(View view) {
		// Wires the search, location, refresh and filter controls to this activity's onClick. It
		// also makes the keyword box report each edit to afterTextChanged.
		book_list_container = (LinearLayout) view.findViewById(R.id.lv_book_container);
		book_myLocation_tv = (TextView) view.findViewById(R.id.tv_book_mylocation);
		book_location_iv = (ImageView) view.findViewById(R.id.iv_book_location);	// 自定义定位变更
		book_refresh_iv = (ImageView) view.findViewById(R.id.iv_book_refresh);		// 刷新定位
		book_myLocation_tv.setText("定位中");
		
		
		book_search_tv = (TextView) view.findViewById(R.id.tv_book_search);			// 搜索
		book_queryStr_et = (AutoCompleteTextView) view.findViewById(R.id.et_book_keyWord);	// 搜索关键字
		book_type_list_handle_rv = (RelativeLayout) view.findViewById(R.id.rl_book_type_list_handle);
		book_distance_list_handle_rv = (RelativeLayout) view.findViewById(R.id.rl_book_distance_handle);
		book_type_tv = (TextView) view.findViewById(R.id.tv_book_type_list_handle);	// 当前类型
		book_distance_tv = (TextView) view.findViewById(R.id.tv_book_distance_handle);	// 当前距离
		book_location_iv.setOnClickListener(this);
		
		book_search_tv.setOnClickListener(this);
		// 订场模糊检索
		book_queryStr_et.addTextChangedListener(this);
		
		
		book_refresh_iv.setOnClickListener(this);
		// 类型、距离筛选
		book_type_list_handle_rv.setOnClickListener(this);
		book_distance_list_handle_rv.setOnClickListener(this);
		
	}

	/**
	 * 初始化ktv列表模块视图
	 */
	private void initBookKtvListView(View view) {
		// The wrapper is inflated and added to the container only once.
		if(book_pullToRefreshListView == null) {
			book_pullToRefreshListView = 
					(PullToRefreshListView) factory.inflate(R.layout.item_pulltorefresh_listview, null);
			book_pullToRefreshListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			book_pullToRefreshListView.setBackgroundColor(getResources().getColor(R.color.lightgray));
			book_list_container.addView(book_pullToRefreshListView);
		}
		
		// 下拉滚动条和上拉加载更多条设定的事件接口
		book_pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			//下拉滚动条
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down empties the rows and reloads page 1 with the last keywords and
				// distance.
				book_bookList.clear();
				getKtvData(keywords, distance, "1");
			}
			//上拉加载更多
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page. For example, with page 2 loaded and rowCount 40,
				// page 3 is requested, and GetKtvInfo returns null because (3 - 1) * 20 >= 40,
				// which shows the no-data toast.
				currentPageNum += 1;
				getKtvData(keywords, distance, String.valueOf(currentPageNum));
			}
		});
		// Seeds the query centre before any fix arrives. It does not overwrite coordinates already
		// set by onLocationChanged.
		if(locationLatitude == null || locationLongitude == null) {
			// 初始化为默认位置
			locationLatitude = String.valueOf(defaultLocationLat);
			locationLongitude = String.valueOf(defaultLocationLog);
		}
		book_actualListView = book_pullToRefreshListView.getRefreshableView();
		book_actualListView.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
		book_actualListView.setVerticalScrollBarEnabled(false);
		// Shows the cached rows for the current venue type, if any. An empty cache leaves the list
		// empty, so changePager(2) fetches from the server.
		if(book_type.equals("KTV")) {
			initBookListData(application.ktvList);
		}else if(book_type.equals("电影院")) {
			initBookListData(application.cinemaList);
		}else if(book_type.equals("餐饮")) {
			initBookListData(application.repastList);
		}
	}

	/**
	 * 初始化实现基本列表效果
	 */
	private void initBookListData(List<BookDetails> bookDetails) {
		// Sets the next page from the cached size. For example, 45 cached rows with pageSize 20
		// give 45 / 20 + 1 = 3. Null or empty input changes nothing.
		if(bookDetails != null && bookDetails.size() > 0) {
			int size = bookDetails.size();
			currentPageNum = size / pageSize + 1;
			book_bookList.clear();
			book_bookList.addAll(bookDetails);
			book_bookAdapter = new BookAdapter(this, book_bookList);
			book_actualListView.setAdapter(book_bookAdapter);
			book_actualListView.setOnItemClickListener(book_onItemClickListenerImpl);
			book_pullToRefreshListView.onRefreshComplete();	// 刷新完毕，隐藏PullToRefreshListView
		}
	}

	/**
	 * 首先判断网络是否接通，再请求订场列表数据
	 * getKtvData.execute().onPostExecute()
	 */
	private void getKtvData(String keywords, String distanceText, String currentPageNum) {
		// These assignments write the static fields, which the parameters shadow. Pull-to-refresh,
		// afterTextChanged and GetKtvInfo.onPostExecute read the saved values later.
		this.keywords = keywords;
		this.distance = distanceText;
		// Callers always pass digit strings such as "1" or String.valueOf of an int, so the parse
		// succeeds.
		this.currentPageNum = Integer.valueOf(currentPageNum);
		// 获取的数据保存到application中，切换界面时从application中取，避免重复网络请求
		if(NetworkUtils.isNetWorkAvaliable(context)) {
			// Argument order is fixed by GetKtvInfo: 0 keywords, 1 city, 2 longitude, 3 latitude,
			// 4 radius, 5 page.
			new GetKtvInfo(MainActivity.this).execute(keywords, "杭州", locationLongitude, locationLatitude, distanceText, currentPageNum);
		}else {
			// Offline, the pull-to-refresh indicator still has to be stopped, or it would keep
			// spinning.
			book_pullToRefreshListView.onRefreshComplete();
			ToastUtil.show(context, "当前网络不可用");
		}
	}
	
	
	
	/**
	 * 参数	city=杭州&center=120.219375,30.259244&radius=100&page=1&
	 * @功能说明：封装json数据
	 */
	private static class GetKtvInfo extends AsyncTask<String, Integer, List<BookDetails>> {
		
		/**
		 * The URL is built and the JSON response parsed on the worker thread. Results are applied
		 * on the main thread in onPostExecute, and the list cache for the current type is
		 * refreshed there too.
		 */
		String response = null;
		List<BookDetails> list = new ArrayList<BookDetails>();
		final MainActivity refrence;
		public GetKtvInfo(MainActivity refrence) {
	    	this.refrence = refrence;
	    }
		
		@Override
		protected void onPreExecute() {
			// The reference is final and set from the constructor, which is always given the
			// activity.
			if(refrence == null) {
				onCancelled();
			}else {
				refrence.showProgressDialog();
			}
		}
		
		@Override
		protected synchronized List<BookDetails> doInBackground(String... values) {
			MainActivity mRefrence = refrence;
			if(mRefrence == null) {
				onCancelled();
				return null;
			}else {
				// page =1,请求第1页数据；pageNum>1请求第pageNum页数据
				int num = Integer.valueOf(values[5]);
				// Stops paging past the known total. For example, with rowCount 35, page 2 passes
				// (20 < 35) but page 3 returns null (40 >= 35). Page 1 always goes through.
				if(num > 1 && ((num - 1) * pageSize) >= rowCount) {
					return null;
				}else {
					StringBuilder sb = new StringBuilder();
					// book_url is followed directly by "key=", so it must already end with its
					// query separator. Only the keywords are URI-encoded. The radius and page are
					// appended as given.
					sb.append(mRefrence.book_url).append("key=").append(mRefrence.book_key)
					.append("&tableid=").append(mRefrence.book_tableid)
					.append("&").append("keywords=").append(Uri.encode(values[0]))
					.append("&city=").append(values[1])
					.append("&center=").append(values[2]).append(",").append(values[3])
					.append("&radius=").append(values[4])
					.append("&page=").append(values[5]);
					response = HttpUtils.getHttpRequest(sb.toString());
					
					try {
						if(response != null) { // 数据取回后解析
							JSONObject jsonObj = new JSONObject(response);
							
							if(jsonObj.has("count")) {
								// Updates the total row count from each response. The page guard
								// above uses it on the next request.
								rowCount = Integer.valueOf(jsonObj.getString("count"));
							}
							
							if(jsonObj.has("datas")) {
								JSONArray jsonArr = jsonObj.getJSONArray("datas");
								
								int jsonArrLength = jsonArr.length();
								// Empties the result list before filling it, and only when the
								// server returned rows.
								if(jsonArrLength>0) {
									list.clear();
								}
								for(int i=0; i<jsonArrLength; i++) {
									JSONObject obj = jsonArr.getJSONObject(i);		// ktv对象
									BookDetails ktvInfo = new BookDetails();
									if(obj.has("_id")) 
										ktvInfo.id = obj.getString("_id");
									if(obj.has("_name")) 
										ktvInfo.name = obj.getString("_name");
									if(obj.has("_address")) 
										ktvInfo.address = obj.getString("_address");
									if(obj.has("phone")) 
										ktvInfo.phone = obj.getString("phone");
									// _location格式为"经度,纬度"
									String location = null;
									String longitude = null;
									if(obj.has("_location")){
										location = obj.getString("_location");
										// Splits "_location" at its first comma into longitude and
										// latitude. For example, "120.1,30.2" gives locationX
										// 120.1 and locationY 30.2.
										longitude = location.substring(0, location.indexOf(","));
										location = location.substring(location.indexOf(",")+1, location.length());
										ktvInfo.locationX = Double.valueOf(longitude);
										ktvInfo.locationY = Double.valueOf(location);
									}
									
									if(obj.has("_distance")) {
										ktvInfo.distance = obj.getString("_distance");
									}
									if(obj.has("_image")){
										// Only the first entry of "_image" is used, and only its
										// "_preurl".
										JSONArray arr = obj.getJSONArray("_image");
										if(arr.length()>0) {
											JSONObject imgObj = arr.getJSONObject(0);
											if(imgObj.has("_preurl")) {
												ktvInfo.imgUrl = imgObj.getString("_preurl");
											}
										}
									}
									list.add(ktvInfo);
								}
							}
						}
					} catch (JSONException e) {
						// On a parse error the rows parsed so far are still returned.
						Log.e(mRefrence.TAG, e.getMessage());
					}
				}
				return list;
			}
		}

		@Override
		protected void onPostExecute(List<BookDetails> result) {
			// A null result means the page guard stopped the request. An empty list means the
			// server sent no rows.
			refrence.book_pullToRefreshListView.onRefreshComplete();	// 刷新完毕，隐藏PullToRefreshListView
			if(result == null) {
				refrence.book_pullToRefreshListView.onRefreshComplete();
				refrence.closeProgressDialog();
				// 没有相关数据
				ToastUtil.show(refrence, "没有相关数据");
			}else if(result.size() == 0) {
				refrence.book_pullToRefreshListView.onRefreshComplete();
				refrence.closeProgressDialog();
				// 新的搜索（第一页）没有结果时，不再显示之前的结果
				if(currentPageNum == 1 && refrence.book_bookAdapter != null) {
					refrence.book_bookList.clear();
					refrence.book_bookAdapter.notifyDataSetChanged();
				}
				// 没有相关数据
				ToastUtil.show(refrence, "没有相关数据");
			}else {
				// 请求第一页时清空原有数据
				if(currentPageNum == 1)
					refrence.book_bookList.clear();
				refrence.book_bookList.addAll(result);
				if(refrence.book_type.equals("KTV")) {
					refrence.application.ktvList.clear();
					refrence.application.ktvList.addAll(refrence.book_bookList);
				}else if(refrence.book_type.equals("电影院")) {
					refrence.application.cinemaList.clear();
					refrence.application.cinemaList.addAll(refrence.book_bookList);
				}else if(refrence.book_type.equals("餐饮")) {
					refrence.application.repastList.clear();
					refrence.application.repastList.addAll(refrence.book_bookList);
				}
				// 初始化适配器、设置给适配器设置数据源
				if(refrence.book_bookAdapter == null) {
					refrence.book_bookAdapter = new BookAdapter(refrence.context, refrence.book_bookList);
					refrence.book_actualListView.setAdapter(refrence.book_bookAdapter);
					// 给listView设置条目监听
					refrence.book_actualListView.setOnItemClickListener(refrence.book_onItemClickListenerImpl);
				}
				// 这样写是为了避免重复加载，如果每次初始化book_bookAdapter，listView则要重新定义OnItemClickListener
				refrence.book_bookAdapter.notifyDataSetChanged();
				refrence.closeProgressDialog();
			}
		}
	}
	
	
	/**
	 * 给ListView的Item设置单击监听
	 */
	private static class BookOnItemClickListenerImpl implements AdapterView.OnItemClickListener {
	    final WeakReference<MainActivity> refrence;
	    public BookOnItemClickListenerImpl(MainActivity refrence) {
	    	this.refrence = new WeakReference<MainActivity>(refrence);
	    }
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			MainActivity mRefrence = refrence.get();
			if(mRefrence != null) {
				// ListView的positon从1开始计数
				BookDetails ktvInfo = mRefrence.book_bookList.get(position - 1);
				Intent intent = new Intent(mRefrence, BookDetailsActivity.class);
				Bundle bundle = new Bundle();
				// BookDetailsActivity reads these bundle keys, so renaming them here breaks the
				// details screen.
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
	
	/*定位相关*/
	private void initLocationManager() {
		// Reuses an existing proxy. The request asks AMap for "lbs" updates at most every 2000 ms
		// or 15 m, with GPS enabled, and results arrive in onLocationChanged(AMapLocation).
		if(locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(context);
		}
		locationManager.requestLocationData("lbs", 2000, 15, this);
		locationManager.setGpsEnable(true);
	}
	
	/**
	 * The plain Android callbacks are required by the listener interface. Only the AMapLocation
	 * overload below acts on updates.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// An error code of 0 marks a good fix. The new coordinates are stored for the next query
		// but do not trigger one.
		if(location != null && location.getAMapException().getErrorCode() == 0) {
			book_myLocation_tv.setText(location.getAddress());
			locationLatitude = String.valueOf(location.getLatitude());
			locationLongitude = String.valueOf(location.getLongitude());
		}else {
			book_myLocation_tv.setText("定位失败");
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	protected void onPause() {
		// Pairs with the registration in onResume. The proxy is stopped, destroyed and nulled so
		// onResume builds a new one.
		unregisterReceiver(connectionCastReceiver);
		if(locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
		super.onPause();
	}

	/**
	 * 停止轮播图切换
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 停止滑动
		game_scheduledExecutorService.shutdown();
		closeProgressDialog();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the whole app process is ended, not just this screen.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	
	@Override
	protected void onDestroy() {
		// Clearing both handlers' queues and nulling them stops late banner ticks or task results
		// from reaching this activity after it is destroyed.
		fixInputMethodManagerLeak(this);
		
		// 游戏模块
		if (game_installedListView != null) {
			game_installedContainer_lv.removeView(game_installedListView);
			game_installedListView.clearFocus();
			game_installedListView = null;
		}
		if(game_installedGameList != null) {
			game_installedGameList.clear();
			game_installedGameList = null;
		}
		if(game_imageViews != null) {
			// Removing the list from itself empties it.
			game_imageViews.removeAll(game_imageViews);
		}
		game_scrollTask = null;
		if(myHandler != null) {
			myHandler.removeCallbacksAndMessages(null);
			myHandler = null;
		}
		
		if(taskHandler != null) {
			taskHandler.removeCallbacksAndMessages(null);
			taskHandler = null;
		}
		
		// 订场首页
		if(book_pullToRefreshListView != null) {
			book_pullToRefreshListView.removeAllViews();
		}
		if(book_bookList != null) {
			book_bookList.clear();
		}
		book_onItemClickListenerImpl = null;
		super.onDestroy();
	}

	/*#网络模块广播监听*/
	private BroadcastReceiver connectionCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any connected Wi-Fi or mobile network counts as success and restarts the token
			// chain. initToken ignores the call once a token is held.
			boolean success = false;
			ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取wifi状态信息
			NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
				success = true;
			}
			// 获取mobile网络状态信息
			NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
				success = true;
			}
			// 网络连接成功后初始化token
			if(success) {
				initToken();
			}
		}
	};
	
	/**
	 * Routes each message by its what value. The bundle keys read here ("tokenIsValid", "token",
	 * "host", "normalLogin", "text", "index") must match what the tasks and popups send.
	 */
	private static class TaskHandler extends WeakReferenceHandler<MainActivity> {

		public TaskHandler(MainActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(MainActivity reference, Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();
			switch (what) {
			case TaskWhatConstants.W_TOKENISVALID:	// token有效性验证
				boolean tokenIsValid = bundle.getBoolean("tokenIsValid");
				reference.validateToken(tokenIsValid);
				break;
			case TaskWhatConstants.W_GET_TOKEN:		// 获取token
				String token = bundle.getString("token");
				reference.handlerToken(token);
				break;
			case TaskWhatConstants.W_GET_HOST:		// 获取hostlist
				// 获取host是否可用
				if(!bundle.getBoolean("host")) {
					ToastUtil.show(reference, "网络连接超时");
					reference.closeProgressDialog();
				}else {
					// 2.登录验证
					reference.userLogin();
				}
				break;
			case TaskWhatConstants.W_APP_LOGIN:		// 登录
				reference.handlerLoginTask(msg, bundle);
				break;
			case TaskWhatConstants.W_DATATYPE:	// 类型选择
				reference.handlerTypeSelected(bundle.getString("text"));
				break;
			case TaskWhatConstants.W_DISTANCETYPE:	// 距离选择
				reference.handlerDistanceSelected(bundle);
				break;
			}
		}
	}
	

	/**
	 * A valid stored token is copied into the application and the host list is requested. An
	 * invalid one triggers a fresh fetch, whose result returns through W_GET_TOKEN to
	 * handlerToken.
	 */
	private void validateToken(boolean tokenIsValid) {
		
		if(tokenIsValid) {
			application.terminalToken = localAccessor.getToken();
			// 向服务器请求hostlist信息
			new GetHostListTask(taskHandler).execute(application.terminalToken);
		}else {
			new GetTokenTask(taskHandler).execute();
		}
	}

	/**
	 * A null token means the fetch failed, so the chain stops with a toast. Otherwise the token is
	 * kept in memory and saved locally before the host-list request.
	 */
	private void handlerToken(String token) {
		if(token == null) {
			ToastUtil.show(this, "网络连接超时");
			closeProgressDialog();
		}else {
			application.terminalToken = token;
			localAccessor.updateToken(token);
			// 向服务器请求hostlist信息
			new GetHostListTask(taskHandler).execute(application.terminalToken);
		}
	}
	
	/**
	 * 使用本地保存的账号密码自动登录
	 * userLogin().execute().onPostExecute().handlerLoginTask().
	 */
	private void userLogin() {
		// Uses the stored account. Without both an account and a password, which is the case after
		// logout, the chain ends by closing the progress dialog.
		UserInfo user = localAccessor.getUserInfo();
		// 验证用户的account和password不为null
		if(!TextUtils.isEmpty(user.account) && !TextUtils.isEmpty(user.password)) {
			new LoginTask(taskHandler).execute(application.terminalToken, user.account, user.password);
		}else {
			closeProgressDialog();
		}
	}
	
	
	private void handlerLoginTask(Message msg, Bundle bundle) {
		// On success the returned UserInfo becomes the application user. It is given the password
		// in me_inputPwd, then saved locally so the next auto-login has it, and the logged-in
		// panel is shown.
		if(bundle.getBoolean("normalLogin")) {
			// 可视化登录成功界面
			application.user = (UserInfo) msg.obj;
			application.user.password = me_inputPwd;
			application.loginState = true;
			localAccessor.updateUserInfo(application.user);
			updateUserInfo();
			openOrCloseView(me_login_not_lv, View.GONE);
			openOrCloseView(me_login_already_lv, View.VISIBLE);
			closeProgressDialog();
		}else {
			closeProgressDialog();
			showToast("用户名或密码错误");
		}
	}
	
	/**
	 * 处理所选择的类型，Ktv、电影、餐饮等
	 * @param text
	 */
	private void handlerTypeSelected(String text) {
		// 类型一切换，重置关键字为空
		keywords = "";
		// This setText also fires afterTextChanged, which sends its own page-1 query.
		book_queryStr_et.setText(keywords);
		// 距离重置，并设置为全局搜索
		book_distance_tv.setText(book_distanceArr[3]);
		if(text.equals("KTV")) {
			// The table id changes only when the type actually differs from the current one.
			if(!book_type.equals("KTV")) {
				book_type = "KTV";
				book_tableid = getString(R.string.ktv_tableid);
			}
		}else if(text.equals("电影院")) {
			if(!book_type.equals("电影院")) {
				book_type = "电影院";
				book_tableid = getString(R.string.cinema_tableid);
			}
		}else if(text.equals("餐饮")) {
			if(!book_type.equals("餐饮")) {
				book_type = "餐饮";
				book_tableid = getString(R.string.repast_tableid);
			}
		}
		
		book_type_tv.setText(text);
		// Cleared so that the page-1 result replaces the rows instead of being appended to another
		// type's list.
		book_bookList.clear();
		getKtvData(keywords, "50000", "1");
	}
	
	// 按所选距离重新获取列表
	private void handlerDistanceSelected(Bundle bundle) {
		// The popup sends the index of the chosen row. For example, index 2 shows the 2 km label
		// and queries with radius "2000", keeping the current keywords.
		int index = bundle.getInt("index");
		book_distance_tv.setText(book_distanceArr[index]);
		getKtvData(keywords, book_disArr[index], "1");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit runs a page-1 search with the trimmed text and the current distance. Clearing
		// the box searches with empty keywords.
		String newText = s.toString().trim();
		getKtvData(newText, distance, "1");
	}
}

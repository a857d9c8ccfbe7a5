/*
 * Shows the goods menu for one room: a category list on one side, a pull-to-refresh list of goods,
 * and a bottom cart bar with a popup cart. create() reads the store, machine and room from the
 * intent extras, builds the category list, and starts GetCommodityListTask. The task fetches every
 * item in one large page, counts items per category, and fills detailsList. The list and cart
 * adapters receive myHandler and post messages back to it, and the handler updates the totals, the
 * cart bar, the per-category badges and the popup cart. Tapping a category jumps the list to that
 * category's first item, and scrolling highlights the category of the top row.
 */
package com.ixvetor.ktvplantform.ui.order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.apps.stagePropertyServices.models.CommoditiesResult;
import com.ixvetor.apps.stagePropertyServices.models.CommodityDetail;
import com.ixvetor.apps.stagePropertyServices.models.CommodityQueryEntity;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.CommodityInfo;
import com.ixvetor.ktvplantform.thrifthttp.OrderClient;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.ui.order.adapter.CommodityClassifyAdapter;
import com.ixvetor.ktvplantform.ui.order.adapter.CommodityListAdapter;
import com.ixvetor.ktvplantform.ui.order.adapter.PopWinShopcartAdapter;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.ixvetor.ktvplantform.utils.NetworkUtils;
import com.ixvetor.prototypes.CommodityCategories;
import com.ixvetor.prototypes.GenericStates;
import com.ixvetor.prototypes.Pager;
import com.ixvetor.prototypes.PagerResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品列表界面
 * */
public class CommodityListActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back_iv = null;
	private TextView title_tv = null;
	/** 底部动态显示的布局 */
	private RelativeLayout bottomView_rl = null;
	/** 底部购物车的图标按钮 */
	private ImageView shopcart_iv = null;
	/** 底部购物车的总数量 */
	private TextView totalNum_tv = null;
	/** 底部购物车的已选择的按钮 */
	private Button selected_btn = null;
	/** 底部购物车的总价格 */
	private TextView totalPrice_tv = null;
	/** 商品列表 的容器*/
	private LinearLayout commodityListContainer_ll = null;
	/**
	 * Inflated once in initCommodityListView; actualListView is the ListView inside it, and that
	 * inner list holds the adapter and scroll listener.
	 */
	private PullToRefreshListView pullToRefreshListView = null;
	private ListView actualListView = null;
	/**商品分类列表视图*/
	private ListView commodityClassify_lv = null;
	
	/**
	 * storeId, machineId, ktvName and numOfRoom come from the launching intent's extras; storeId
	 * must parse as an int for the commodity query.
	 */
	private String storeId = null;
	private String machineId = null;
	private String ktvName = null;
	private String numOfRoom = null;
	/** 商品分类数组*/
	private String[] classifyArr = null;
	/** 获取的商品列表集合*/
	private List<CommodityInfo> detailsList = new ArrayList<CommodityInfo>();
	/** 购物车列表集合*/
	private List<CommodityInfo> shopcartList = new ArrayList<CommodityInfo>();
	/** 商品列表适配器*/
	private CommodityListAdapter commodityListAdapter = null;
	/** 分类列表适配器*/
	private CommodityClassifyAdapter commodityClassifyAdapter = null;
	/** 购物车列表适配器*/
	private PopWinShopcartAdapter popWinShopcartAdapter = null;
	/** 获取商品列表的任务，界面销毁时取消*/
	private GetCommodityListTask getCommodityListTask = null;
	/** 弹出窗口背景*/
	private PopupWindow popWin_bg = null;
	/**
	 * Created once on first use; its content view and adapter are rebuilt on each initShopCartWin
	 * call.
	 */
	private PopupWindow popWin_shopCart = null;
	/** 分页参数*/
	private volatile int pageNum = 0;
	/**
	 * Paging fields are written by doInBackground on a worker thread and read on the UI thread,
	 * hence volatile.
	 */
	private volatile int pagesCount = 1;
	/**
	 * pagesCount and rowsCount are copied from the server's pager result; nothing shown reads them
	 * afterwards.
	 */
	private volatile int rowsCount = 0;
	/** 默认每页条数*/
	private static int pageSize = 1000;
	/** 当前查询的页数*/
	private volatile int currentPageNum = 1;
	/**
	 * Room list passed through from the intent extras to ConfirmPaymentActivity unchanged.
	 */
	private String[] roomArr = null;
	/** 记录当前选中的商品种类*/
	private int currentCategoryNum = 0;
	/** 记录当前选中的商品种类名*/
	private String currentCategory = null;
	/** 购物车中商品的总数量*/
	private volatile int totalNum = 0;
	/** 购物车中商品的总价格*/
	private volatile double totalPrice = 0.00d;
	/**
	 * Row index the classify adapter starts with focused; 0 is the first category.
	 */
	private int defaultFocus = 0;
	/** 金选商品的数量*/
	public volatile int goldItemsNum = 0;
	/** 套餐菜单的数量*/
	public volatile int setMenuNum = 0;
	/** 啤酒的数量*/
	public volatile int beersNum = 0;
	/** 洋酒的数量*/
	public volatile int foreignWinesNum = 0;
	/** 饮料的数量*/
	public volatile int drinksNum = 0;
	/** 干果及糖果的数量*/
	public volatile int dryAndGlaceFruitNum = 0;
	/** 熟食的数量*/
	public volatile int cookedFoodNum = 0;
	/** 零食的数量*/
	public volatile int snacksNum = 0;
	/** 其他产品的数量*/
	public volatile int othersNum = 0;
	/** 金选商品的总数量*/
	public volatile int goldItemsTotalNum = 0;
	/** 套餐菜单的总数量*/
	public volatile int setMenuTotalNum = 0;
	/** 啤酒的总数量*/
	public volatile int beersTotalNum = 0;
	/** 洋酒的总数量*/
	public volatile int foreignWinesTotalNum = 0;
	/** 饮料的总数量*/
	public volatile int drinksTotalNum = 0;
	/** 干果及糖果的总数量*/
	public volatile int dryAndGlaceFruitTotalNum = 0;
	/** 熟食的总数量*/
	public volatile int cookedFoodTotalNum = 0;
	/** 零食的总数量*/
	public volatile int snacksTotalNum = 0;
	/** 其他产品的总数量*/
	public volatile int othersTotalNum = 0;
	/**
	 * A category's position here is the index used by categoryNumArr, categoryTotalNumArr, the
	 * classify rows and the handler's lookup. The two count arrays below copy the int fields'
	 * values (all zero) at construction and are then updated in place, so the named fields
	 * themselves keep their initial values.
	 */
	private CommodityCategories[] categories = new CommodityCategories[]{
			CommodityCategories.GOLD_ITEMS,
			CommodityCategories.SET_MENU,
			CommodityCategories.BEERS,
			CommodityCategories.FOREIGN_WINES,
			CommodityCategories.DRINKS,
			CommodityCategories.DRY_AND_GLACE_FRUIT,
			CommodityCategories.COOKED_FOOD,
			CommodityCategories.SNACKS,
			CommodityCategories.OTHERS
	};
	
	/** 处理消息的Handler*/
	private MyHandler myHandler = new MyHandler(this);
	/** 分类列表集合*/
	private List<HashMap<String, Object>> classifyList = new ArrayList<HashMap<String,Object>>();
	/** 放置分类数量*/
	private int[] categoryNumArr = new int[]{
			goldItemsNum,
			setMenuNum,
			beersNum,
			foreignWinesNum,
			drinksNum,
			dryAndGlaceFruitNum,
			cookedFoodNum,
			snacksNum,
			othersNum
	};
	/** 放置分类总数量*/
	private int[] categoryTotalNumArr = new int[]{
			goldItemsTotalNum,
			setMenuTotalNum,
			beersTotalNum,
			foreignWinesTotalNum,
			drinksTotalNum,
			dryAndGlaceFruitTotalNum,
			cookedFoodTotalNum,
			snacksTotalNum,
			othersTotalNum
	};
	
	/**
	 * Receives the messages that the list and cart adapters post through the myHandler they are
	 * given: 100 carries totals, 101 the new cart list, and 102, 103 and 104 the item whose count
	 * went down, went up or was removed.
	 */
	private static class MyHandler extends WeakReferenceHandler<CommodityListActivity> {
		public MyHandler(CommodityListActivity activity) {
			super(activity);
		}
		@Override
		protected void handleMessage(CommodityListActivity activity, Message msg) {
			switch (msg.what) {
				case 100:
					//更新购物车总数量、总价格及当前分类数量
					Bundle bundle = msg.getData();
					// Each total is stored before its setter runs, because the setters read the
					// fields rather than take arguments; a total of zero hides the cart bar and
					// closes the popup.
					activity.totalNum = bundle.getInt("totleNum");
					activity.setShopCartTotalNum();
					activity.totalPrice = bundle.getDouble("totalPrice");
					activity.setTotalPrice();
					activity.currentCategoryNum = bundle.getInt("currentNum");
					activity.currentCategory = bundle.getString("category");
					activity.syncSelectedCategoryNum();
					break;
				case 101:
					//购物车更新之后，初始化购物车View视图
					activity.shopcartList = (List<CommodityInfo>)msg.obj;
					activity.initShopCartWin();
					break;
				case 103:
					//点击加号刷新列表
					activity.commodityListAdapter.addNum((CommodityInfo)msg.obj);
					break;
				case 102:
					//点击减号刷新列表
					activity.commodityListAdapter.minusNum((CommodityInfo)msg.obj);
					break;
				case 104:
					//点击删除按钮刷新列表
					activity.commodityListAdapter.removeCommodity((CommodityInfo)msg.obj);
					break;
			}
		}
	}
	
	/**
	 * 设置动态显示的底部购物车的总数量
	 * */
	private void setShopCartTotalNum() {
		// 设置购物车上的总数量
		if(totalNum == 0){
			totalNum_tv.setVisibility(View.INVISIBLE);
			closeShopCartPopWin();
		} else {
			totalNum_tv.setVisibility(View.VISIBLE);
			totalNum_tv.setText(String.valueOf(totalNum));
		}
		if(null != commodityListAdapter) {
			commodityListAdapter.resetTotalNum(totalNum);
		}
		updateBottomViewVisiable();
	}

	/**
	 * 设置动态显示的底部购物车的总价格
	 * */
	private void setTotalPrice() {
		totalPrice_tv.setText(totalPrice+"元");
		if(null != commodityListAdapter) {
			commodityListAdapter.resetTotalPrice(totalPrice);
		}
	}
	
	/**
	 * Finds the category whose toString equals currentCategory, stores currentCategoryNum at that
	 * index, and pushes it to the classify row's badge. For example, with a match at index 2 and a
	 * count of 3, categoryNumArr[2] becomes 3 and row 2 shows 3. It returns the match, or null
	 * when nothing matches, in which case nothing changes.
	 */
	private CommodityCategories syncSelectedCategoryNum() {
		CommodityCategories selectedCategory = null;
		int length = categories.length;
		for(int i=0; i<length; i++){
			if(categories[i].toString().equals(currentCategory)){
				categoryNumArr[i] = currentCategoryNum;
				commodityClassifyAdapter.reSetCategoryNum(i, categoryNumArr[i]);
				selectedCategory = categories[i];
				break;
			}
		}
		return selectedCategory;		
	}
	
	/** ++++++++++++++++++++++++++++++++++++++++++ OVERRIDE METHOD ++++++++++++++++++++++++++++++++++++++++++++**/
	
	@Override
	protected void create() {
		// Order matters: views are bound first, initData needs the extras, the classify adapter
		// must exist before the task's onPostExecute selects a category, and setTotalPrice shows
		// the starting 0.0元.
		super.setContentView(R.layout.activity_order_commoditylist);
		initBasicView();
		Bundle bundle = getIntent().getExtras();
		ktvName = bundle.getString("name");
		numOfRoom = bundle.getString("numOfRoom");
		storeId = bundle.getString("storeId");
		machineId = bundle.getString("machineId");
		roomArr = bundle.getStringArray("roomArr");
		initData();
		initCommodityClassify();
		initCommodityListView();
		setTotalPrice();
	}

	/** 初始化基础控件*/
	private void initBasicView() {
		back_iv = (ImageView) findViewById(R.id.iv_order_commoditylist_back);
		back_iv.setOnClickListener(this);
		title_tv = (TextView)findViewById(R.id.tv_order_commoditylist_ktvname);
		commodityListContainer_ll = (LinearLayout)findViewById(R.id.lv_order_commoditylist_commodity);
		commodityClassify_lv = (ListView)findViewById(R.id.listview_order_commoditylist_classify);
		bottomView_rl = (RelativeLayout)findViewById(R.id.rv_order_commoditylist_bottom);
		updateBottomViewVisiable();
		shopcart_iv = (ImageView)findViewById(R.id.iv_order_commoditylist_shopcart);
		shopcart_iv.setOnClickListener(this);
		totalNum_tv = (TextView)findViewById(R.id.tv_order_commoditylist_shopcart_num);
		totalPrice_tv = (TextView)findViewById(R.id.tv_order_commoditylist_total_price);
		selected_btn = (Button)findViewById(R.id.btn_order_commoditylist_selected);
		selected_btn.setOnClickListener(this);
	}
	
	/** 更新底部动态布局的显示状态*/
	private void updateBottomViewVisiable() {
		if(totalNum == 0){
			bottomView_rl.setVisibility(View.GONE);
		} else {
			bottomView_rl.setVisibility(View.VISIBLE);
		}
	}
	
	/** 数据的初始化*/
	private void initData() {
		// setShopCartTotalNum here runs with totalNum 0 and no list adapter yet, so the count and
		// bottom bar start hidden.
		title_tv.setText(ktvName+"-"+numOfRoom);
		setShopCartTotalNum();
	}

	/** 商品分类初始化*/
	private void initCommodityClassify() {
		// The resource array drives the row count and is indexed into categoryNumArr, so it must
		// have at most nine entries, in the same order as categories.
		classifyArr = getResources().getStringArray(R.array.commodity_classify_list);
		int length = classifyArr.length;
		for(int i=0; i<length; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name",classifyArr[i]);
			map.put("num",categoryNumArr[i]);
			classifyList.add(map);
		}
		commodityClassifyAdapter = new CommodityClassifyAdapter(context, classifyList, defaultFocus);
		commodityClassify_lv.setAdapter(commodityClassifyAdapter);
		commodityClassify_lv.setVerticalScrollBarEnabled(false);
		commodityClassify_lv.setOnItemClickListener(new OnItemClickListenerImpl());
	}
	
	/**
	 * 给分类列表设置监听
	 * */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Sums the totals of all earlier categories to get the index of the tapped category's
			// first item. For example, with totals 3, 5, … and position 2, item is 8 and the list
			// jumps to row 9. The extra one skips one leading row ahead of the first goods row.
			int item = 0;
			for(int i=0;i<position;i++){
				item += categoryTotalNumArr[i];
			}
			actualListView.setSelectionFromTop(item+1, 0);
			// getChildCount covers only the rows currently laid out, so only those are recoloured.
			int length = parent.getChildCount();
			for(int i=0; i<length; i++){
				View childView = parent.getChildAt(i);
				TextView categoryName_tv = (TextView)childView.findViewById(R.id.tv_listview_commodityclassify_name);
				//点击列表Item改变其背景颜色
				if(i == position){
					categoryName_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
					categoryName_tv.setTextColor(context.getResources().getColor(R.color.red));
				} else {
					categoryName_tv.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
					categoryName_tv.setTextColor(context.getResources().getColor(R.color.gray));
				}
			}
		}
		
	}

	/** 商品列表的初始化*/
	private void initCommodityListView () {
		if(pullToRefreshListView == null){
			pullToRefreshListView = (PullToRefreshListView) factory.inflate(R.layout.item_pulltorefresh_listview, null);
			pullToRefreshListView.setVerticalScrollBarEnabled(false);
			pullToRefreshListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			pullToRefreshListView.setBackgroundColor(context.getResources().getColor(R.color.white));
			commodityListContainer_ll.addView(pullToRefreshListView);
		}
		actualListView = pullToRefreshListView.getRefreshableView();
		actualListView.setBackgroundColor(context.getResources().getColor(R.color.white));
		actualListView.setDivider(new ColorDrawable(Color.GRAY));
		actualListView.setDividerHeight(1);
        actualListView.setVerticalScrollBarEnabled(false);
		//如果有网络则获取菜单数据
		if(NetworkUtils.isNetWorkAvaliable(context)){
			// pageNum starts at 0, so the first request asks for page 1 at the default size of
			// 1000.
			currentPageNum = this.pageNum + 1;
			Pager pager = new Pager(pageSize,currentPageNum);
			// Integer.parseInt throws NumberFormatException if storeId is null or not numeric.
			// Without a network, no task starts and the list stays empty.
			CommodityQueryEntity queryEntity = new CommodityQueryEntity(pager,null,null,Integer.parseInt(storeId),this.machineId);
			getCommodityListTask = new GetCommodityListTask();
			getCommodityListTask.execute(queryEntity);
		}
	}
	
	/**
	 * 获取商品列表
	 * */
	private class GetCommodityListTask extends AsyncTask<CommodityQueryEntity, Integer, List<CommodityInfo>> {
		private List<CommodityDetail> commodityList = null;
		private List<CommodityInfo> commodityInfoList = new ArrayList<CommodityInfo>();
		private PagerResult pageResult = null;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected List<CommodityInfo> doInBackground(CommodityQueryEntity... params) {
			// Runs on the worker thread with the application's terminal token.
			CommoditiesResult commoditiesRe= OrderClient.getCommodities(CommodityListActivity.this.application.terminalToken, params[0]);
			// A null result and the DENIED, ERROR and FAILED states all return null, and
			// onPostExecute treats null as a failure and leaves the screen.
			if(commoditiesRe == null){
				return null;
			}else if(commoditiesRe.state == GenericStates.DENIED){
				return null;
			}else if(commoditiesRe.state == GenericStates.ERROR){
				return null;
			}else if(commoditiesRe.state == GenericStates.FAILED){
				return null;
			}else if(commoditiesRe.state == GenericStates.SUCCESS){
				this.pageResult = commoditiesRe.getPagerResult();
				// These writes happen off the UI thread. currentPageNum takes the page number the
				// server reports, so onPostExecute's page-1 check follows the server's answer.
				CommodityListActivity.this.pageNum = this.pageResult.getPageNum();
				// pageSize is static, so the server's page size also becomes the default for later
				// instances of this activity.
				CommodityListActivity.pageSize = this.pageResult.getPageSize();
				CommodityListActivity.this.pagesCount = this.pageResult.getPagesCount();
				CommodityListActivity.this.rowsCount = this.pageResult.getRowsCount();
				CommodityListActivity.this.currentPageNum = CommodityListActivity.this.pageNum;
				this.commodityList = commoditiesRe.getCommodityDetail();
				if(this.commodityList != null){
					int length = this.commodityList.size();
					// An empty list is also returned as null, which means a store with no goods
					// shows the failure toast.
					if(length <= 0){
						return null;
					} else {
						for(int i=0; i<length; i++){
							CommodityDetail commodityDetail = this.commodityList.get(i);
							CommodityInfo commodityInfo = new CommodityInfo();
							commodityInfo.id = commodityDetail.id;
							commodityInfo.name = commodityDetail.name;
							commodityInfo.paymentTerms = commodityDetail.paymentTerms;
							commodityInfo.price = commodityDetail.price;
							commodityInfo.coin = commodityDetail.coin;
							commodityInfo.picUrl = commodityDetail.picUrl;
							commodityInfo.category = commodityDetail.category;
							commodityInfo.description = commodityDetail.description;
							commodityInfo.commodityOrderBy = commodityDetail.commodityOrderBy;
							// Every fetched item starts with a selected count of 0.
							commodityInfo.currentNum = 0;
							// Adds one to this item's category total, still on the worker thread;
							// onItemClick later uses these totals for its jump offsets.
							CommodityListActivity.this.setCategoryNum(commodityDetail);
							commodityInfoList.add(commodityInfo);
						}
						return commodityInfoList;
					}
				} 
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CommodityInfo> result) {
			closeProgressDialog();
			if(result == null){
				showToast("获取数据失败,请稍后重试");
				// On failure the screen closes through onBackPressed, which also plays the exit
				// animation.
				onBackPressed();
			}else{
				//如果当前是获取第一页商品信息，则先清空现有的数据
				if(CommodityListActivity.this.currentPageNum == 1){
					detailsList.clear();
				}
				detailsList.addAll(result);
				// The adapter and scroll listener are attached only once; later loads just notify
				// the adapter of changes.
				if(commodityListAdapter == null){
					commodityListAdapter = new CommodityListAdapter(context, detailsList,myHandler);
					actualListView.setAdapter(commodityListAdapter);
					actualListView.setOnScrollListener(new OnScrollListenerImpl());
				} else {
					commodityListAdapter.notifyDataSetChanged();
				}
				pullToRefreshListView.onRefreshComplete();
				// result is non-empty at this point, so index 0 exists, and the first item's
				// category becomes highlighted.
				setDefaultSelectedCategory(0);
			}
		}
	}
	
	/**
	 * 商品列表滚动监听<br>
	 * 滚到第几行则设置为分类列表默认选中第几项
	 * */
	private class OnScrollListenerImpl implements AbsListView.OnScrollListener{
		/**
		 * Cached from onScroll because onScrollStateChanged does not receive the first visible
		 * position.
		 */
		private int firstVisibleItem = 0;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//滚动状态变化时
			setDefaultSelectedCategory(Math.max(firstVisibleItem - actualListView.getHeaderViewsCount(), 0));
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.iv_order_commoditylist_back:
			onBackPressed();
			break;
		case R.id.iv_order_commoditylist_shopcart:
			//显示购物车列表
			createPopwinBg();
			showShopcartWindow();
			break;
		case R.id.btn_order_commoditylist_selected:
			//已选
			if(shopcartList == null || shopcartList.size() != 0){
				Intent intent = new Intent(this, ConfirmPaymentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("totalPrice", this.totalPrice);
				bundle.putString("numOfRoom", this.numOfRoom);
				bundle.putStringArray("roomArr", this.roomArr);
				// The application-wide list is cleared and then refilled, so it mirrors this cart
				// exactly for ConfirmPaymentActivity.
				application.shopcartList.clear();
				application.shopcartList.addAll(shopcartList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}
	
	/** 购物车弹出窗*/
	private void showShopcartWindow(){
		initShopCartWin();
		int xOffset = 0;
		// The popup is height*2/3 tall, so shifting it up by that amount puts its bottom edge at
		// the top of the bottom bar. For example, with height 1800, the popup is 1200 tall and is
		// shown 1200 px above the bar.
		int yOffset = - height * 2/3;
		int[] location = new int[2];
		bottomView_rl.getLocationOnScreen(location);
		popWin_shopCart.showAtLocation(bottomView_rl, Gravity.NO_GRAVITY , location[0]+xOffset, location[1]+yOffset);
	}

	/** 初始化弹出窗*/
	private void initShopCartWin() {
		if(popWin_shopCart == null){
			// The third argument makes the popup focusable. The initial content is replaced by
			// setContentView below.
			popWin_shopCart = new PopupWindow(bottomView_rl,ViewGroup.LayoutParams.MATCH_PARENT,height * 2/3,true);
		}
		// The content is inflated anew on each call so the new adapter is bound to the current
		// shopcartList.
		View shopCartView = LayoutInflater.from(context).inflate(R.layout.popwin_order_commoditylist_cartlist, null);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
		shopCartView.startAnimation(anim);
		ListView shopcartListView = (ListView)shopCartView.findViewById(R.id.listview_popwin_order_commoditylist_cartlist);
		popWinShopcartAdapter = new PopWinShopcartAdapter(context, shopcartList, myHandler);
		shopcartListView.setAdapter(popWinShopcartAdapter);
		shopcartListView.setVerticalScrollBarEnabled(false);
		popWin_shopCart.setContentView(shopCartView);
		// A background drawable plus outside-touchable lets a touch outside dismiss the popup, and
		// onDismiss then removes the dimming window.
		popWin_shopCart.setBackgroundDrawable(new BitmapDrawable());
		popWin_shopCart.setOutsideTouchable(true);
		popWin_shopCart.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				closePopWinBg();
			}
		});
	}
	
	/** 关闭购物车*/
	private void closeShopCartPopWin() {
		// Dismissing also fires onDismiss, which calls closePopWinBg; the isShowing checks make
		// the repeated close a no-op.
		if(popWin_shopCart != null && popWin_shopCart.isShowing()){
			popWin_shopCart.dismiss();
		}
		closePopWinBg();
	}
	
	/** 创建背景透明的窗口*/
	private void createPopwinBg() {
		View bg_popView = View.inflate(context, R.layout.popwin_bg_transparent_75, null);
		//透明窗口高度为屏幕高度的一半
		popWin_bg = new PopupWindow(bg_popView,ViewGroup.LayoutParams.MATCH_PARENT,height/2);
		popWin_bg.showAtLocation(bottomView_rl, Gravity.NO_GRAVITY, 0, 0);
	}
	
	/** 关闭背景透明窗口*/
	private void closePopWinBg() {
		if(popWin_bg != null && popWin_bg.isShowing()){
			popWin_bg.dismiss();
		}
	}
	
	/** 设置分类列表的默认选中项*/
	private void setDefaultSelectedCategory(int firstVisibleItem) {
		// firstVisibleItem must be a valid index into detailsList, or get throws. An item whose
		// category matches no entry in categories leaves the selection unchanged.
		CommodityInfo commodityInfo = detailsList.get(firstVisibleItem);
		int length = categories.length;
		for(int i=0; i<length; i++){
			if(commodityInfo.category.equals(categories[i])){
				commodityClassifyAdapter.reSetSelectedCategory(i);
				break;
			}
		}
	}
	
	/** 统计各商品分类的总数*/
	private void setCategoryNum(CommodityDetail commodityDetail) {
		// The categories are checked in index order and the first match is counted once; a
		// category matching none of the nine adds nothing.
		if(commodityDetail.category.equals(categories[0])) {
			//金选
			categoryTotalNumArr[0] += 1;
		}else if(commodityDetail.category.equals(categories[1])) {
			//套餐
			categoryTotalNumArr[1] += 1;
		}else if(commodityDetail.category.equals(categories[2])) {
			//啤酒
			categoryTotalNumArr[2] += 1;
		}else if(commodityDetail.category.equals(categories[3])) {
			//洋酒
			categoryTotalNumArr[3] += 1;
		}else if(commodityDetail.category.equals(categories[4])) {
			//饮料
			categoryTotalNumArr[4] += 1;
		}else if(commodityDetail.category.equals(categories[5])) {
			//干果及糖果
			categoryTotalNumArr[5] += 1;
		}else if(commodityDetail.category.equals(categories[6])) {
			//熟食
			categoryTotalNumArr[6] += 1;
		}else if(commodityDetail.category.equals(categories[7])) {
			//零食
			categoryTotalNumArr[7] += 1;
		}else if(commodityDetail.category.equals(categories[8])) {
			//其他
			categoryTotalNumArr[8] += 1;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both popups are closed when the screen pauses; the second close finds the background
		// already dismissed.
		closeShopCartPopWin();
		closePopWinBg();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtils.setTheAnimation(this);
		
	}
	
	@Override
	protected void onDestroy() {
		// A list load still running must not reach onPostExecute once the lists below are gone.
		if(getCommodityListTask != null){
			// false lets the network call in doInBackground run to completion; only onPostExecute
			// is skipped once the task is cancelled.
			getCommodityListTask.cancel(false);
		}
		commodityListAdapter = null;
		commodityClassifyAdapter = null;
		popWinShopcartAdapter = null;
		if(classifyList != null){
			classifyList.clear();
			classifyList = null;
		}
		if(detailsList != null){
			detailsList.clear();
			detailsList = null;
		}
		if(shopcartList != null){
			shopcartList.clear();
			shopcartList = null;
		}
		if(myHandler != null){
			// Drops pending adapter messages so none is handled after the adapters and lists have
			// been nulled.
			myHandler.removeCallbacksAndMessages(null);
			myHandler = null;
		}
		super.onDestroy();
	}
	
	/** -------------------- 解决 InputMethodManager mCurRootView泄漏 引起内存泄漏 Begin ------------------ **/
	@Override
	public void finish() {
		// The base class helper runs before the activity finishes.
		fixInputMethodManagerLeak(this);
		super.finish();
	}

	/** -------------------- 解决 InputMethodManager mCurRootView泄漏 引起内存泄漏 END ------------------ **/
}

/*
 * Shows the user's exchange records, read from WebChatClient.getOrders, in a pull-to-refresh list,
 * one page at a time. The first load asks for page 1 with a size of 10. Each pull raises pageNum
 * and asks for the next page, which is appended. After each successful response, the server's
 * PagerResult replaces pageNum, pagesCount, pageSize and rowsCount; the pull listener then
 * compares these to stop at the last page. The screen registers with scManager on create and
 * unregisters on back.
 */
package com.ixvetor.ktvplantform.ui.me;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.thrifthttp.WebChatClient;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.me.adapter.ExchangeRecordAdapter;
import com.ixvetor.ktvplantform.utils.ToastUtil;
import com.ixvetor.prototypes.GenericStates;
import com.ixvetor.prototypes.PagerResult;
import com.ixvetor.wechat.services.models.OrdersCompositeResult;
import com.ixvetor.wechat.services.models.OrdersResultComposite;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRecordActivity extends BaseActivity implements OnClickListener {
	private ImageView back_iv = null;
	private LinearLayout listContainer = null;
	private PullToRefreshListView pullToRefreshListView = null;
	private ExchangeRecordAdapter adapter = null;
	private ListView actualListView = null;
	/**
	 * The one list instance the adapter is built over: page 1 clears it and later pages append to
	 * it, so notifyDataSetChanged is enough to show new rows.
	 */
	private List<OrdersResultComposite> ordersResultCompositeList = new ArrayList<OrdersResultComposite>();

	/**
	 * Page numbers start at 1; pagesCount stays 0 until a successful response carries a
	 * PagerResult.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private int pagesCount = 0;
	private int rowsCount = 0;

	@Override
	protected void create() {
		super.setContentView(R.layout.activity_me_exchange_record);
		scManager.pushActivity(this);
		listContainer = (LinearLayout) findViewById(R.id.lv_me_exchange_record_container);
		back_iv = (ImageView) findViewById(R.id.iv_me_exchange_record_back);
		back_iv.setOnClickListener(this);
		initListView();
	}

	private void initListView() {
		// The list view is inflated and added to the container only once, even if initListView
		// runs again.
		if (pullToRefreshListView == null) {
			pullToRefreshListView = (PullToRefreshListView) factory.inflate(R.layout.item_pulltorefresh_listview, null);
			pullToRefreshListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			listContainer.addView(pullToRefreshListView);
		}
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Only exact equality stops paging. For example, with pagesCount 3 and pageNum 3,
				// a pull ends with a toast and no request. Before the first successful response
				// pagesCount is 0, so a pull still asks for the next page.
				if(pageNum == pagesCount){
					// No task runs on this branch, so the pull indicator has to be closed here.
					pullToRefreshListView.onRefreshComplete();
					ToastUtil.show(context, "已经加载全部数据");
				} else{
					// Raised before the request; onPostExecute lowers it again if the page comes
					// back null.
					pageNum++;
					// Arguments are pageSize then pageNum, read as params[0] and params[1] and
					// passed to getOrders after the token.
					new GetExchangeData().execute(new String[] { String.valueOf(pageSize), String.valueOf(pageNum) });
				}
			}
		});
		actualListView = pullToRefreshListView.getRefreshableView();
		actualListView.setDividerHeight(0);
		actualListView.setDivider(null);
		actualListView.setCacheColorHint(0);
		actualListView.setVerticalScrollBarEnabled(false);
		// The initial load of the current page (page 1 on first creation), which runs without a
		// pull.
		new GetExchangeData().execute(new String[] { String.valueOf(pageSize), String.valueOf(pageNum) });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_me_exchange_record_back:
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Closes any progress dialog still open from a running request when the screen leaves the
		// foreground.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		scManager.popActivity(this);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Returns the rows of one page, or null for a null response, any non-SUCCESS state, or null
	 * details.
	 */
	private class GetExchangeData extends AsyncTask<String, Integer, List<OrdersResultComposite>> {
		private OrdersCompositeResult result = null;
		private PagerResult pageRe = null;
		private List<OrdersResultComposite> resultList = null;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected List<OrdersResultComposite> doInBackground(String... params) {
			List<OrdersResultComposite> list = null;
			result = WebChatClient.getOrders(application.terminalToken, params[0], params[1]);
			if (result != null) {
				if (!(result.state == GenericStates.DENIED || result.state == GenericStates.ERROR || result.state == GenericStates.FAILED)) {
					if (result.state == GenericStates.SUCCESS) {
						// These fields are written on the background thread and read later on the
						// UI thread by onPostExecute and the pull listener. The server's values
						// replace the local ones, so pageSize can differ from 10 on later
						// requests.
						pageRe = result.getPageResult();
						if (pageRe != null) {
							pageNum = pageRe.getPageNum();
							pagesCount = pageRe.getPagesCount();
							pageSize = pageRe.getPageSize();
							rowsCount = pageRe.getRowsCount();
						}
						resultList = result.getDetails();
						list = resultList;
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<OrdersResultComposite> result) {
			// Run on both success and failure, so neither the pull indicator nor the dialog is
			// left showing.
			pullToRefreshListView.onRefreshComplete();
			closeProgressDialog();
			if (result != null) {
				// After a success, pageNum holds the server's page number, and page 1 replaces the
				// list rather than adding to it.
				if (pageNum == 1) {
					ordersResultCompositeList.clear();
				}
				ordersResultCompositeList.addAll(result);
				// The adapter is created on the first non-null page, and later pages only notify
				// it.
				if (adapter == null) {
					adapter = new ExchangeRecordAdapter(context, ordersResultCompositeList);
					actualListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (pageNum > 1) {
				// A failed pull gives its page back, so the next pull asks for it again.
				pageNum--;
			}
		}

	}
}

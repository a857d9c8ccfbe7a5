/*
 * Shows the user's recharge history as a paged list that loads one page per pull-to-refresh
 * gesture. initListView adds the pull-to-refresh list to the container and starts the first
 * GetRechargeData fetch. Each later pull advances pageNum and fetches the next page, unless
 * pageNum has reached pagesCount. The background task asks the recharge service for a page using
 * the terminal token, page size and page number. On SUCCESS it copies the server's paging figures
 * into the activity's pageNum, pagesCount, pageSize and rowsCount fields. onPostExecute then
 * appends the returned rows to rechargeDetails, the list the adapter is built on.
 */
package com.ixvetor.ktvplantform.ui.me;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.thrifthttp.WebChatClient;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.me.adapter.RechangeRecordAdapter;
import com.ixvetor.ktvplantform.utils.ToastUtil;
import com.ixvetor.prototypes.GenericStates;
import com.ixvetor.prototypes.PagerResult;
import com.ixvetor.wechat.services.models.RechargeDetail;
import com.ixvetor.wechat.services.models.RechargesResult;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back_iv = null;
	private PullToRefreshListView pullToRefreshListView = null;	
	private RechangeRecordAdapter adapter = null;
	
	private LinearLayout listContainer = null;
	private ListView actualListView = null;
	/**
	 * The adapter is built on this same instance, so new rows are added to it in place rather than
	 * by assigning a new list.
	 */
	private List<RechargeDetail> rechargeDetails = new ArrayList<RechargeDetail>();
	/**
	 * Starts at 1 for the first request, and after each successful reply it takes the page number
	 * the server reports.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Total page count from the server's pager result, which stays 0 until a successful reply
	 * carries one.
	 */
	private int pagesCount = 0;
	private int rowsCount = 0;
	@Override
	protected void create() {
		super.setContentView(R.layout.activity_me_recharge_record);
		scManager.pushActivity(this);
		listContainer = (LinearLayout) findViewById(R.id.lv_me_recharge_record_container);
		back_iv = (ImageView) findViewById(R.id.iv_me_recharge_record_back);	
		back_iv.setOnClickListener(this);
		initListView();
	}

	private void initListView() {
		// The list view is inflated and added to the container only once, so calling this again
		// registers the listener and fetches again without adding a second view.
		if (pullToRefreshListView == null) {
			pullToRefreshListView = (PullToRefreshListView) factory.inflate(
					R.layout.item_pulltorefresh_listview, null);
			pullToRefreshListView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			listContainer.addView(pullToRefreshListView);
		}

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time as its last-updated label.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// On the last page the spinner stops at once and a toast says everything is
				// loaded; otherwise the counter moves on first, so for example page 2 of 5 asks
				// for page 3.
				if (pageNum == pagesCount) {
					pullToRefreshListView.onRefreshComplete();
					ToastUtil.show(context, "已经加载全部数据");
				} else {
					pageNum++;
					// Arguments are strings in the order page size, then page number, matching
					// params[0] and params[1] in doInBackground.
					new GetRechargeData().execute(
							String.valueOf(pageSize),
							String.valueOf(pageNum));
				}
			}			
		});
		
		actualListView = pullToRefreshListView.getRefreshableView();		
		actualListView.setDividerHeight(0);
		actualListView.setDivider(null);
		actualListView.setCacheColorHint(0);
		actualListView.setVerticalScrollBarEnabled(false);
	
		// The first load asks for page 1 with 10 rows.
		new GetRechargeData().execute(String.valueOf(pageSize), String.valueOf(pageNum));
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		case R.id.iv_me_recharge_record_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Closes the progress dialog so it does not stay up when the activity leaves the
		// foreground during a load.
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
	 * Fetches one page off the main thread and returns that page's detail list only for a SUCCESS
	 * response; a missing response or any other state returns null.
	 */
	private class GetRechargeData extends AsyncTask<String, Integer, List<RechargeDetail>> {
		private RechargesResult rechargesRe = null;
		private PagerResult pageRe = null;
		/**
		 * This field shadows the activity's list of the same name, so the outer list is reached
		 * through RechargeRecordActivity.this.
		 */
		private List<RechargeDetail> rechargeDetails = null;
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected List<RechargeDetail> doInBackground(String... params) {
						
			rechargesRe = WebChatClient.getRecharges(application.terminalToken, params[0], params[1]);
			if(null != rechargesRe) {
				if(rechargesRe.state == GenericStates.DENIED || rechargesRe.state == GenericStates.ERROR || 
						rechargesRe.state == GenericStates.FAILED) {
					return null;
				} else if (rechargesRe.state == GenericStates.SUCCESS) {
					pageRe = rechargesRe.getPagerResult();
					// The paging fields change only when the response carries a pager result;
					// otherwise the earlier values stay.
					if(null != pageRe) {
						pageNum = pageRe.getPageNum();						
						pagesCount = pageRe.getPagesCount();
						pageSize = pageRe.getPageSize();
						rowsCount = pageRe.getRowsCount();
					}
					rechargeDetails = rechargesRe.getDetails();
					return rechargeDetails;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<RechargeDetail> result) {
			// Stops the pull animation and the dialog whether or not the load succeeded.
			pullToRefreshListView.onRefreshComplete();
			closeProgressDialog();
			if (result != null) {	
				// accumulate pages in the activity's list backing the adapter
				if(pageNum == 0) RechargeRecordActivity.this.rechargeDetails.clear();
				RechargeRecordActivity.this.rechargeDetails.addAll(result);
				// The first successful page creates the adapter and binds it to the list; later
				// pages only notify it, since it already wraps the growing list.
				if (adapter == null) {
					adapter = new RechangeRecordAdapter(context, RechargeRecordActivity.this.rechargeDetails);						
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

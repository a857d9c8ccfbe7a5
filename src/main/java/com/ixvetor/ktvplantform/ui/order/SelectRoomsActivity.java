/*
 * Lists the rooms of one KTV venue, fetched in the background, and opens the commodity list for
 * the room the user taps. create() inflates the layout and wires the back button. onStart() reads
 * the venue name and id from the intent extras and starts GetMachines when an id is present. Its
 * background step fills storeId, machineIdArr and roomNameArr from the BookClient result, keeping
 * the two arrays index-aligned. onPostExecute either binds the room names to the list or leaves
 * the screen, and onItemClick uses the tapped position to read both arrays and forward them with
 * the venue name and storeId.
 */
package com.ixvetor.ktvplantform.ui.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.apps.locationServices.models.MachineDetail;
import com.ixvetor.apps.locationServices.models.MachinesResult;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.thrifthttp.BookClient;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.ixvetor.ktvplantform.utils.ToastUtil;
import com.ixvetor.prototypes.GenericStates;

import java.util.List;

public class SelectRoomsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**返回键**/
	private ImageView back_iv = null;
	/**KTV名字**/
	private TextView ktvName_tv = null;
	/**门牌号列表**/
	private ListView roomListContainer_lv = null;
	/**KTV名字**/
	private String ktvName;
	/**KTV ID**/
	private String ktvId;
	/**storeID**/
	private volatile String storeId = null;
	/**门牌号数组**/
	private String[] roomNameArr = null;
	/**机器ID数组**/
	private String[] machineIdArr = null;

	@Override
	protected void create() {
		super.setContentView(R.layout.activity_order_selectrooms);
		initBasicView();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Bundle bundle = getIntent().getExtras();
		ktvName = bundle.getString("name");
		ktvName_tv.setText(ktvName);
		ktvId = bundle.getString("id");
		// onStart runs every time the screen becomes visible, so coming back from
		// CommodityListActivity fetches the rooms again.
		if(ktvId != null){
			//异步加载
			new GetMachines().execute(ktvId);
		}
	}

	/**
	 * 初始化视图控件
	 */
	private void initBasicView() {
		back_iv = (ImageView) findViewById(R.id.iv_order_selectrooms_back);
		ktvName_tv = (TextView) findViewById(R.id.tv_order_selectrooms_ktvname);
		roomListContainer_lv = (ListView) findViewById(R.id.lv_order_selectrooms_numlist_container);

	}

	/**
	 * 设置一系列监听
	 */
	private void setListener() {
		back_iv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_order_selectrooms_back:
			//返回
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Reachable only after a non-empty result, because onPostExecute registers this listener at
	 * that point; position indexes both arrays, which always share one length.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//跳转至商品界面
		Intent intent = new Intent(this, CommodityListActivity.class);
		//准备好数据，进行跳转
		Bundle bundle = new Bundle();
		bundle.putString("name", ktvName);
		bundle.putString("numOfRoom", roomNameArr[position]);
		bundle.putString("storeId", storeId);
		bundle.putString("machineId", String.valueOf(machineIdArr[position]));
		bundle.putStringArray("roomArr", roomNameArr);
		intent.putExtras(bundle);
		startActivity(intent);

	}
	
	@Override
	protected void onPause() {
		// The dialog opened in onPreExecute is also closed here when the screen leaves the
		// foreground, not only in onPostExecute.
		super.onPause();
		//关闭进度对话框
		closeProgressDialog();
	}

	/**返回时设置切换动画**/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtils.setTheAnimation(SelectRoomsActivity.this);
	}

	
	/**
	 * 异步加载，获取门牌号
	 */
	private class GetMachines extends AsyncTask<String, Integer, String[]> {
		private List<MachineDetail> machineDetails = null;

		@Override
		protected void onPreExecute() {
			//显示进度对话框
			showProgressDialog();
		}

		@Override
		protected String[] doInBackground(String... params) {
			MachinesResult machinesRe = BookClient.getMachines(params[0]);
			if(machinesRe != null && machinesRe.state != GenericStates.DENIED && 
					machinesRe.state != GenericStates.ERROR && machinesRe.state != GenericStates.FAILED){
				// Only SUCCESS fills the arrays. A null result or any other state falls through to
				// return null, which onPostExecute treats as ordering not being available for this
				// venue.
				if(machinesRe.state == GenericStates.SUCCESS){
					//获取storeId，以便跳转页面时使用
					storeId = String.valueOf(machinesRe.getStoreId());
					//取得容器类，机器信息
					machineDetails = machinesRe.getMachines();
					// Both arrays are rebuilt at the list's size, so entry i of machineIdArr and
					// entry i of roomNameArr describe the same machine.
					int length = machineDetails.size();
					machineIdArr = new String[length];
					roomNameArr = new String[length];
					
					//遍历容器类，获取，门牌号。与门牌号ID
					for(int i = 0; i < length; i++){
						MachineDetail machineDetail = machineDetails.get(i);
						machineIdArr[i] = machineDetail.getMachineId();
						roomNameArr[i] = machineDetail.getRoomName();
					}
					
					return roomNameArr;
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			//关闭进度对话框
			closeProgressDialog();
			if(result == null){
				ToastUtil.show(SelectRoomsActivity.this, "该KTV暂时没有开通点单功能");
				// After the toast saying ordering is not open for this venue, the screen is left
				// through the overridden onBackPressed so its transition runs.
				onBackPressed();
			}else if(result.length != 0){
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.item_order_roomlist, 
						R.id.tv_item_order_roomlist_name, result);
				roomListContainer_lv.setAdapter(arrayAdapter);
				roomListContainer_lv.setOnItemClickListener(SelectRoomsActivity.this);
			}
		}

	}

}

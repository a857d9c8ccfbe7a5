/*
 * Hosts four tabs: a GridView toolbar, and a content area that shows the window of whichever child
 * activity the selected tab starts through the local activity manager. On each start, if the
 * shared application has no terminal token yet, it runs a chain of background tasks whose results
 * arrive in TaskHandler. A stored token goes to a validity check; without one, or if it is
 * invalid, a new token is requested. A valid or new token leads to fetching the host list. A
 * successful host fetch leads to logging in with the stored account, which saves the returned
 * user. The progress dialog spans this chain and is closed on a failure or on the login result.
 */
package com.ixvetor.ktvplantform.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.Toobar;
import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.local.LocalAccessor;
import com.ixvetor.ktvplantform.task.GetHostListTask;
import com.ixvetor.ktvplantform.task.GetTokenTask;
import com.ixvetor.ktvplantform.task.TaskWhatConstants;
import com.ixvetor.ktvplantform.task.TokenIsValidTask;
import com.ixvetor.ktvplantform.task.me.LoginTask;
import com.ixvetor.ktvplantform.ui.base.adapter.GridViewToobarAdapter;
import com.ixvetor.ktvplantform.ui.book.BookActivity;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.ui.game.GameListActivity;
import com.ixvetor.ktvplantform.ui.me.MeActivity;
import com.ixvetor.ktvplantform.ui.order.OrderActivity;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.ixvetor.ktvplantform.utils.NetworkUtils;
import com.ixvetor.ktvplantform.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class MainActivityGroup extends BaseActivityGroup {
	private LocalAccessor localAccessor = null;
	private String token = null;
	private ProgressDialog progressDialog = null;

	private LinearLayout content = null;

	private GridViewToobarAdapter gridViewToobarAdapter = null;
	/**
	 * menu_img, menu_img_selected and menu_name are parallel arrays whose index is the tab
	 * position and the switchActivity case number.
	 */
	private int[] menu_img = new int[] { R.drawable.menu_game,
			R.drawable.menu_payment, R.drawable.menu_book,
			R.drawable.menu_me};
	private int[] menu_img_selected = new int[] { R.drawable.menu_game_selected,
			R.drawable.menu_payment_selected, R.drawable.menu_book_selected,
			R.drawable.menu_me_selected};
	private int[] menu_name = new int[] { R.string.menu_game,
			R.string.menu_payment, R.string.menu_book, R.string.menu_me };
	/**
	 * The starting tab comes from the "num" intent extra, default 0; only 0 to 3 make
	 * switchActivity assign an intent.
	 */
	private int currentFocus = 0;
	private Intent intent = null;
	private GridView gridviewToolbar;
	private List<Toobar> list = null;
	private TaskHandler taskHandler = new TaskHandler(this);
	
	
	
	private void userLogin() {
		UserInfo user = localAccessor.getUserInfo();
		// Login runs only when both account and password are stored; otherwise the chain ends here
		// and the dialog opened in terminalLogin is closed.
		if (!TextUtils.isEmpty(user.account)
				&& !TextUtils.isEmpty(user.password)) {
			LoginTask loginTask = new LoginTask(taskHandler);
			loginTask.execute(application.terminalToken,
					user.account, user.password);
		} else {
			closeProgressDialog();
		}
	}

	
	
	@Override
	protected void create() {
		super.setContentView(R.layout.activity_main);
		currentFocus = super.getIntent().getIntExtra("num", 0);
		content = (LinearLayout) super.findViewById(R.id.lv_content);
		initTabView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		terminalLogin();
	}

	/**
	 * 获取或校验终端token
	 */
	private void terminalLogin() {
		// The token lives on the shared application object, so once any run has set it, later
		// onStart calls do nothing here.
		if (application.terminalToken == null) {
			localAccessor = LocalAccessor.getInstance(context);
			token = localAccessor.getToken();
			if (token == null) {
				if (NetworkUtils.isNetWorkAvaliable(context)) {
					showProgressDialog();
					GetTokenTask getTokenTask = new GetTokenTask(taskHandler);
					getTokenTask.execute();
				} else {
					// Without a network only a toast is shown; no dialog is opened, so nothing
					// needs closing.
					ToastUtil.show(context, "当前网络不可用");
				}
			} else {
				if (token != null) {
					showProgressDialog();
					TokenIsValidTask tokenIsValidTask = new TokenIsValidTask(
							taskHandler);
					tokenIsValidTask.execute(token);
				}
			}
		}
	}

	private void initTabView() {
		gridviewToolbar = (GridView) super.findViewById(R.id.gv_bar);
		gridviewToolbar.setNumColumns(menu_img.length);
		gridviewToolbar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridviewToolbar.setGravity(Gravity.CENTER);
		gridviewToolbar.setVerticalSpacing(0);
		
		// getTabData also stores this same list in the list field, which is what onDestroy clears.
		List<Toobar> list = getTabData();
		gridViewToobarAdapter = new GridViewToobarAdapter(context, list, width,
				currentFocus,menu_img_selected);
		gridviewToolbar.setAdapter(gridViewToobarAdapter);
		// The first child activity is started before the click listener is attached, so the
		// initial tab is shown without a click.
		switchActivity(currentFocus);
		gridviewToolbar.setOnItemClickListener(new OnItemClickListenerImpl(this));
	}
	
	private static class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		/**
		 * Held weakly so the listener kept by the GridView does not keep the activity alive.
		 */
		final WeakReference<Activity> activity;

		public OnItemClickListenerImpl(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}
		@Override public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			MainActivityGroup mActivity = (MainActivityGroup) activity.get();
			if (mActivity != null) {
				mActivity.switchActivity(position);
				// After switching, each child's icon is reset: the item at position gets its
				// selected image and all others get the normal one.
				for(int i = 0; i < parent.getCount(); i++) {
					ImageView imgView = (ImageView)parent.getChildAt(i).findViewById(R.id.iv_gridview_toobar_image);
					if(i != position) {
						imgView.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(),
								mActivity.menu_img[i]));
					} 
					else {
						imgView.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(),
								mActivity.menu_img_selected[i]));
					}
				}
			}
		}
	}

	private List<Toobar> getTabData() {
		list = new ArrayList<Toobar>();
		int length = menu_img.length;
		for (int i = 0; i < length; i++) {
			Toobar toobar = new Toobar();
			toobar.setItemImage(BitmapFactory.decodeResource(
					context.getResources(), menu_img[i]));
			toobar.setItemName(context.getResources().getString(menu_name[i]));
			list.add(toobar);
		}
		return list;
	}

	private void switchActivity(int id) {
		// Clearing content first means only the newly started child's window is shown.
		content.removeAllViews();
		switch (id) {
		case 0:
			intent = new Intent(this, GameListActivity.class);
			break;
		case 1:
			intent = new Intent(this, OrderActivity.class);
			break;
		case 2:
			intent = new Intent(this, BookActivity.class);
			break;
		case 3:
			intent = new Intent(this, MeActivity.class);
			break;
		}
		setIntent();
	}

	/**
	 * 在content中显示子Activity的窗口
	 */
	private void setIntent() {
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Every tab uses the same id "subActivity", so the manager tracks a single embedded child
		// under that id.
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity", intent);
		content.addView(subActivity.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void showProgressDialog() {
		// The dialog is created once and reused; calling this while it is showing does nothing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载数据中...");
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/*
	 * 暂停应用ProgressDialog不再显示
	 */
	@Override
	protected void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Through BaseActivityGroup this first runs this class's onDestroy, dropping pending task
		// messages, and then the default back handling, before the process is killed.
		super.onBackPressed();
		ActivityUtils.setTheAnimation(MainActivityGroup.this);
		//结束当前进程
		Process.killProcess(Process.myPid());
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Runs first, while the activity's views still exist, so input-method references to them
		// can be cleared.
		fixInputMethodManagerLeak(this);
		if (list != null) {
			list.clear();
			list = null;
		}
		if (taskHandler != null) {
			// A null token removes every pending message and callback, so no task result is
			// handled after destroy.
			taskHandler.removeCallbacksAndMessages(null);
			taskHandler = null;
		}
		if (gridviewToolbar != null) {
			gridviewToolbar.clearFocus();
		}
		super.onDestroy();
	}

	public static void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) destContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// Private InputMethodManager fields read by reflection; any that holds a View from
		// destContext is set to null.
		String[] arr = new String[] { "mCurRootView", "mServedView",
				"mNextServedView" };
		Field f = null;
		Object obj_get = null;
		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];
			try {
				f = imm.getClass().getDeclaredField(param);
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}
				obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {
					View v_get = (View) obj_get;
					// The loop stops at the first field holding a view from another context,
					// leaving that field and any later ones untouched.
					if (v_get.getContext() == destContext) {
						f.set(imm, null);
					} else {
						break;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private static class TaskHandler extends
			WeakReferenceHandler<MainActivityGroup> {
		public TaskHandler(MainActivityGroup reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(MainActivityGroup reference, Message msg) {
			// Each task reports through what plus a Bundle flag: "host", "token", "normalLogin" or
			// "tokenIsValid"; login also puts the user in msg.obj.
			final int what = msg.what;
			final Bundle bundle = msg.getData();
			switch (what) {
			// 获取主机列表结果
			case TaskWhatConstants.W_GET_HOST:
				boolean isHost = bundle.getBoolean("host");
				if (isHost) {
					reference.userLogin();
				} else {
					ToastUtil.show(reference, "网络连接超时");
					reference.closeProgressDialog();
				}
				break;
			// 获取token结果
			case TaskWhatConstants.W_GET_TOKEN:
				String token = bundle.getString("token");
				if (token == null) {
					ToastUtil.show(reference, "网络连接超时");
					
					
					reference.closeProgressDialog();
				} else {
					// A new token is kept both in memory and in local storage, so the next launch
					// takes the validity-check path.
					reference.application.terminalToken = token;
					reference.localAccessor.updateToken(token);
					GetHostListTask getHostTask = new GetHostListTask(
							reference.taskHandler);
					getHostTask.execute(reference.application.terminalToken);
				}
				break;
			// 用户登录结果
			case TaskWhatConstants.W_APP_LOGIN:
				// The dialog closes on every login result, because this is the last step of the
				// chain.
				reference.closeProgressDialog();
				boolean isLogin = bundle.getBoolean("normalLogin");
				if (isLogin) {
					// The stored password is read before the returned user is saved, then copied
					// onto it, so the saved record keeps the password.
					String pwd = reference.localAccessor.getUserInfo().password;
					reference.application.user = (UserInfo) msg.obj;
					reference.application.user.password = pwd;
					reference.localAccessor.updateUserInfo(reference.application.user);
					reference.application.loginState = true;
				}
				break;
			// token校验结果
			case TaskWhatConstants.W_TOKENISVALID:
				boolean tokenIsValid = bundle.getBoolean("tokenIsValid");
				if (tokenIsValid) {
					// The stored token that passed the check becomes the in-memory terminal token.
					reference.application.terminalToken = reference.localAccessor.getToken();
					GetHostListTask getHostListtask = new GetHostListTask(reference.taskHandler);
					getHostListtask.execute(reference.application.terminalToken);
				} else {
					// An invalid token starts the fetch path while the dialog stays open, so the
					// chain continues at W_GET_TOKEN.
					GetTokenTask getTokenTask = new GetTokenTask(reference.taskHandler);
					getTokenTask.execute();
				}
				break;
			}

		}
	}
}

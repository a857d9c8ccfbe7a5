/*
 * Shows the "me" screen and switches between a login form and a logged-in panel according to
 * application.loginState. The login button checks the input, then runs LoginTask with taskHandler.
 * Its W_APP_LOGIN reply goes to handlerLoginTask, which stores the returned user in the
 * application and local storage and swaps the panels. DownLoadImg fetches the head image when the
 * user has an imgUrl but no cached headImg. Logout clears the user and the stored account, so the
 * form is not refilled next time.
 */
package com.ixvetor.ktvplantform.ui.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_APP_LOGIN;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.task.me.LoginTask;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.utils.HttpUtils;
import com.ixvetor.ktvplantform.utils.NetworkUtils;
import com.ixvetor.ktvplantform.utils.RegularExpressionVerify;
import com.ixvetor.ktvplantform.widget.CircleImageView;

public class MeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set on each login click and read again in handlerLoginTask to fill in the saved user's
	 * password, so they must be set before LoginTask runs; being static, they are shared by every
	 * instance of this activity.
	 */
	private static volatile String inputPhone,inputPwd;

	private LinearLayout login_already_lv = null;
	private Button login_cancle = null;
	private TextView register_tv = null;
	private CircleImageView head_iv = null;
	private TextView phone_tv = null;
	private TextView coin_tv,smallMoney_tv;
	private LinearLayout login_not_lv = null;
	private Button login_iv = null;
	private EditText phone_et,pwd_et;
	private TextView findBackPwd_tv = null;
	private RelativeLayout rechargeRecord_rv,resetPwd_rv,exchangeRecord_rv;

	/**
	 * Reaches the activity only through WeakReferenceHandler's reference; LoginTask is given this
	 * handler to post its result.
	 */
	private TaskHandler taskHandler = new TaskHandler(this);

	private static class TaskHandler extends WeakReferenceHandler<Activity>{

		public TaskHandler(Activity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(Activity reference , Message msg) {
			// Only W_APP_LOGIN is handled; any other what value falls through and is ignored.
			int what = msg.what;
			Bundle bundle = msg.getData();
			switch (what) {
			case W_APP_LOGIN:
				// 处理用户登录结果
				((MeActivity)reference).handlerLoginTask(msg,bundle);
				break;
			}
		}
	}

	private void handlerLoginTask(Message msg,Bundle bundle){
		// Bundle.getBoolean returns false when "normalLogin" is absent, so a reply without the key
		// is treated as a wrong account or password.
		boolean result = bundle.getBoolean("normalLogin");

		if (result) {
			//获取用户信息
			application.user = (UserInfo) msg.obj;
			application.user.password = inputPwd;
			// Saving here lets initNotLoginView refill the account and password the next time the
			// form is built.
			localAccessor.updateUserInfo(application.user);
			application.loginState = true;
			updateUserInfo();
			//使未登录界面不可见，登录界面可见
			closeNotLoginView();
			openLoginAlreadyView();
			closeProgressDialog();
		}else {
			closeProgressDialog();
			showToast("用户名或密码错误");
		}
	}

	@Override
	protected void create() {
		// Both panels are looked up once here; onResume then decides which one is visible.
		super.setContentView(R.layout.activity_me);
		initBasicView();
	}

	private void initBasicView() {
		initLoginAlreadyView();
		initNotLoginView();
	}

	private void initLoginAlreadyView() {
		login_already_lv = (LinearLayout)super.findViewById(R.id.lv_me_login_already);
		login_cancle = (Button)super.findViewById(R.id.btn_me_login_cancle);
		head_iv = (CircleImageView)super.findViewById(R.id.civ_me_image);
		phone_tv = (TextView)findViewById(R.id.tv_me_name);
		rechargeRecord_rv = (RelativeLayout)findViewById(R.id.rv_me_recharge_record);
		exchangeRecord_rv = (RelativeLayout)findViewById(R.id.rv_me_exchange_record);
		resetPwd_rv = (RelativeLayout)findViewById(R.id.rv_me_reset_password);
		coin_tv = (TextView)findViewById(R.id.tv_me_coin);
		smallMoney_tv = (TextView)findViewById(R.id.tv_me_small_money);
		//注册监听器
		login_cancle.setOnClickListener(this);
		head_iv.setOnClickListener(this);
		exchangeRecord_rv.setOnClickListener(this);
		rechargeRecord_rv.setOnClickListener(this);
		resetPwd_rv.setOnClickListener(this);
	}

	private void initNotLoginView() {
		login_not_lv = (LinearLayout)super.findViewById(R.id.lv_me_not_login);
		phone_et = (EditText)super.findViewById(R.id.et_me_nologin_input_account);
		pwd_et = (EditText)super.findViewById(R.id.et_me_nologin_input_password);
		register_tv = (TextView)super.findViewById(R.id.tv_me_not_login_register);
		login_iv = (Button)super.findViewById(R.id.btn_me_logout_login);
		findBackPwd_tv = (TextView)super.findViewById(R.id.tv_me_logout_forget_password);
		//注册监听器
		register_tv.setOnClickListener(this);
		login_iv.setOnClickListener(this);
		findBackPwd_tv.setOnClickListener(this);
		//获取本地存储的账号
		UserInfo user = localAccessor.getUserInfo();
		// The password is only refilled together with a non-empty account; an empty stored account
		// leaves both fields blank.
		if(!TextUtils.isEmpty(user.account)){
			phone_et.setText(user.account);
			if(!TextUtils.isEmpty(user.password)){
				pwd_et.setText(user.password);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//是否是登录状态
		if(application.loginState == true){
			//判断是否已将头像加载到内存
			if(application.user.headImg == null && application.user.imgUrl != null){
				// A download starts only when the user is logged in, no bitmap is cached yet and
				// imgUrl is set.
				new DownLoadImg(this).execute(application.user.imgUrl);
			}
			openLoginAlreadyView();
			closeNotLoginView();
			updateUserInfo();
		}else {
			openNotLoginView();
			closeLoginAlreadyView();
		}
	}
	/**更新用户信息
	 */
	private void updateUserInfo(){
		phone_tv.setText(application.user.nickName);
		// Concatenating with "" turns the value into a String, so setText shows it as text.
		coin_tv.setText(application.user.coin+"");
		smallMoney_tv.setText(application.user.amount+"");
		if(application.user.headImg != null){
			head_iv.setImageBitmap(application.user.headImg);
		}else if(application.user.headImg == null && !TextUtils.isEmpty(application.user.imgUrl)){
			new DownLoadImg(this).execute(application.user.imgUrl);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.tv_me_not_login_register:
			//进入注册界面
			jump2Activity(this,RegisterActivity.class);
			break;
		case R.id.tv_me_logout_forget_password:
			//进入找回密码界面
			jump2Activity(this,FindBackPwdActivity.class);
			break;
		case R.id.btn_me_logout_login:
			inputPhone = phone_et.getText().toString();
			inputPwd = pwd_et.getText().toString();
			// The checks run in order: empty fields, then phone format, then network. For example,
			// an empty phone shows the first toast and never reaches the format check.
			if(TextUtils.isEmpty(inputPhone) || TextUtils.isEmpty(inputPwd)){
				showToast("手机号或密码不能为空");
			}else {//校验手机号是否合法
				if(!RegularExpressionVerify.isMobileNO(inputPhone)){
					showToast("手机号格式不正确");
				}else {
					if(!NetworkUtils.isNetWorkAvaliable(context)){
						showToast("当前网络不可用");
					}else{
						//进入用户登录
						hideSoftInputFromWindow();
						showProgressDialog();
						// The order of the arguments is terminal token, phone, password; the
						// progress dialog stays open until handlerLoginTask closes it.
						new LoginTask(taskHandler).execute(application.terminalToken,inputPhone,inputPwd);
					}
				}
			}
			break;
			//注销按钮
		case R.id.btn_me_login_cancle:
			// After this, application.user is null, so anything that later reads it must check for
			// null, as DownLoadImg does.
			application.loginState = false;
			//清空用户信息
			application.user = null;
			// 清空保存的账号，重启或重新获取token后不再自动登录
			localAccessor.cleanLocalUserData();
			closeLoginAlreadyView();
			openNotLoginView();
			break;
			//点击头像进入“我的中心”
		case R.id.civ_me_image:
			jump2Activity(this,MyZoeActivity.class);
			break;
		case R.id.rv_me_recharge_record: 
			jump2Activity(this,RechargeRecordActivity.class);
			break;
		case R.id.rv_me_exchange_record:
			jump2Activity(this,ExchangeRecordActivity.class);
			break;
		case R.id.rv_me_reset_password:
			jump2Activity(this,ResetPasswordActivity.class);
			break;
		}
	}

	private void hideSoftInputFromWindow(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏键盘
		imm.hideSoftInputFromWindow(phone_et.getWindowToken(),0);
		imm.hideSoftInputFromWindow(pwd_et.getWindowToken(),0);
	}

	private void openLoginAlreadyView(){
		// Only a GONE panel is made visible, and the close helpers only hide a VISIBLE one, so a
		// panel set to INVISIBLE stays as it is.
		if(login_already_lv.getVisibility() == View.GONE){
			login_already_lv.setVisibility(View.VISIBLE);
		}
	}

	private void closeLoginAlreadyView(){
		if(login_already_lv.getVisibility() == View.VISIBLE){
			login_already_lv.setVisibility(View.GONE);
		}
	}

	private void openNotLoginView(){
		if(login_not_lv.getVisibility() == View.GONE){
			login_not_lv.setVisibility(View.VISIBLE);
		}
	}

	private void closeNotLoginView(){
		if(login_not_lv.getVisibility() == View.VISIBLE){
			login_not_lv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// The leak fix runs before super.finish so it works on the activity while it is still
		// active.
		fixInputMethodManagerLeak(this);
		super.finish();
	}

	/**
	 * Holds a strong reference to the activity until the download ends.
	 */
	private static class DownLoadImg extends AsyncTask<String, Integer,Bitmap> {
		Bitmap result = null;
		final MeActivity refrence;

		public DownLoadImg (MeActivity refrence){
			this.refrence = refrence;
		}

		@Override
		protected Bitmap doInBackground(String... values) {
			//下载图片
			result = HttpUtils.downloadBitmap(values[0]);
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(refrence == null){
				cancel(true);
			}else {
				// The user can be cleared by logout while the download runs, so the bitmap is only
				// applied when a user is still present; a null bitmap leaves the view unchanged.
				if (result != null&&refrence.application.user!=null) {
					refrence.application.user.headImg = result;
					refrence.head_iv.setImageBitmap(result);
				}
			}
		}
	}
}

/*
 * Registers a new account from a phone number, an SMS code and a password entered twice. Tapping
 * the code link checks the number's format, then starts RequestRegisterValidateCodeTask and a
 * 60-second countdown. Tapping register checks that every field is filled, that the phone format
 * is valid and that the passwords match, and only then starts RegisterTask. Both tasks report back
 * through taskHandler by message code. MyTimerTask posts message 111 once a second so the
 * countdown label is updated on the main thread. A successful registration leaves through
 * onBackPressed, which also stops the timer.
 */
package com.ixvetor.ktvplantform.ui.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_GET_REQUEST_VALIDATE_CODE;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_REGISTER;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.task.me.RegisterTask;
import com.ixvetor.ktvplantform.task.me.RequestRegisterValidateCodeTask;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.utils.RegularExpressionVerify;
import com.ixvetor.ktvplantform.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText phone_et = null;
	private EditText vertifyCode_et;
	private EditText pwd_et = null;
	private EditText confirm_pwd_et = null;
	/**
	 * Set to true once the code request reports success.
	 */
	private boolean isGetCode = false;
	private volatile String phone;
	private volatile String vCode;
	private volatile String pwd;
	private volatile String confirmPwd;
	private Button register_btn = null;
	private TextView requestVCode_tv = null;
	private ImageView back_iv = null;

	/**
	 * Seconds left before the code link can be tapped again, counted down by MyTimerTask.
	 */
	private int countDownTime = 60;
	private Timer timer = null;
	/**
	 * startMyTimerTask builds a fresh task after cancelTimeTask clears this one, because a
	 * cancelled TimerTask cannot be scheduled again.
	 */
	private TimerTask task = new MyTimerTask();
	
	@Override
	protected void create() {
		super.setContentView(R.layout.activity_me_register);
		scManager.pushActivity(this);
		initBasicView();
	}
	
	private void initBasicView() {
		back_iv = (ImageView) findViewById(R.id.iv_me_register_back);
		phone_et = (EditText) findViewById(R.id.et_me_register_input_phone);
		vertifyCode_et = (EditText) findViewById(R.id.et_me_register_input_vertify_code);		
		pwd_et = (EditText) findViewById(R.id.et_me_register_input_password);
		confirm_pwd_et = (EditText) findViewById(R.id.et_me_register_input_password_confirm);
		
		requestVCode_tv = (TextView) findViewById(R.id.tv_me_register_phone_vertify);
		register_btn = (Button) findViewById(R.id.btn_me_register_re);
				
		back_iv.setOnClickListener(this);

		requestVCode_tv.setOnClickListener(this);
		register_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.iv_me_register_back:
			onBackPressed();
			break;

		case R.id.tv_me_register_phone_vertify:
			phone = phone_et.getText().toString();
			// The code request and countdown start only for a number that passes isMobileNO; any
			// other input makes the tap do nothing.
			if (null != phone && RegularExpressionVerify.isMobileNO(phone)) {
				new RequestRegisterValidateCodeTask(taskHandler).execute(
						application.terminalToken, phone);
				startMyTimerTask();
			}			
			break;

		case R.id.btn_me_register_re:			
		
			phone = phone_et.getText().toString();
			vCode = vertifyCode_et.getText().toString();
			pwd = pwd_et.getText().toString();
			confirmPwd = confirm_pwd_et.getText().toString();				
			
			// Checks run in this order: empty fields, then phone format, then matching passwords;
			// the task starts only when all of them pass.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(vCode) || TextUtils.isEmpty(pwd)
					|| TextUtils.isEmpty(confirmPwd)) {
				showToast("填写信息不完整");
			} else {
				if(!RegularExpressionVerify.isMobileNO(phone)) {
					showToast("手机号格式不正确");
					return;
				} 
				if (!pwd.equals(confirmPwd)) {
					showToast("密码填写不一致");
					// On a mismatch both password fields are cleared so the user types them again.
					pwd_et.setText("");
					confirm_pwd_et.setText("");
				} else {
					hideSoftInputFromWindow();
					// Task arguments are the terminal token, the code, the phone number and the
					// confirmed password, which equals pwd at this point.
					new RegisterTask(taskHandler).execute(
							application.terminalToken, vCode, phone, confirmPwd);
				}			
			}
			break;
		default:
			break;
		}
	}
	
	private void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(phone_et.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(vertifyCode_et.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(pwd_et.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(confirm_pwd_et.getWindowToken(), 0); 
	}
	
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only decrements the counter and posts message
			// 111, and taskHandler changes the views on the thread it was created on.
			if (countDownTime > 0) {
				countDownTime--;
				taskHandler.sendEmptyMessage(111);
			}
		}
	}

	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();
			switch (what) {
			case W_GET_REQUEST_VALIDATE_CODE:// 请求注册验证码
				// A false flag leaves the screen as it is, with no toast.
				if (bundle.getBoolean("ValidateCode")) {
					isGetCode = true;
					showToast("获取验证码成功");
				}
				break;
			case W_REGISTER:// 注册
				if (bundle.getBoolean("register")) {					
					ToastUtil.show(context,"注册成功,现在登录");
					onBackPressed();
				} else {
					// A failure message appears only when the bundle carries an "info" string.
					if (bundle.containsKey("info")) {
						String info = bundle.getString("info");
						showToast(info);
					}
				}
				break;

			case 111:
				// While seconds remain, the link is disabled and shows for example "59秒"; at 0 it
				// goes back to "验证", becomes tappable again and the timer is torn down.
				if (countDownTime > 0) {
					requestVCode_tv.setClickable(false);
					requestVCode_tv.setText(new StringBuilder(String
							.valueOf(countDownTime)).append("秒").toString());
				} else if (countDownTime == 0) {
					requestVCode_tv.setText("验证");
					requestVCode_tv.setClickable(true);
					cancelTimeTask();
				}
				break;
			}
		}
	};
	
	private void startMyTimerTask() {
		countDownTime = 60;
		// Only schedules when no timer exists, so a second start during a countdown just resets
		// the count to 60 without adding another timer.
		if (timer == null) {
			timer = new Timer();
			if (task == null) {
				task = new MyTimerTask();
			}
			// The first tick fires with no delay and then every 1000 ms, so the label changes to
			// 59 almost at once.
			timer.schedule(task, 0, 1000);
		}
	}

	/**
	 * Cancels both the Timer and its task and clears both fields so the next start builds new
	 * ones.
	 */
	private void cancelTimeTask() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != task) {
			task.cancel();
			task = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Stops the countdown before leaving so no more 111 messages are posted.
		cancelTimeTask();
		scManager.popActivity(this);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

}

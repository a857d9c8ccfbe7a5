/*
 * Password recovery. The user enters a phone number, requests a validation code, then submits that
 * code with a new password typed twice. The network work runs in RequestRFindPwdValidateCodeTask
 * and FindBackPwd, which report back through TaskHandler messages whose what values are
 * W_GET_REQUEST_VALIDATE_CODE and W_FIND_BACKPWD, carrying results in a Bundle. Requesting a code
 * also starts a 60-second countdown. A Timer thread lowers countDownTime and posts message 111,
 * and the handler then updates the send button on the UI thread, making it clickable again at
 * zero.
 */
package com.ixvetor.ktvplantform.ui.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_FIND_BACKPWD;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_GET_REQUEST_VALIDATE_CODE;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.task.me.FindBackPwd;
import com.ixvetor.ktvplantform.task.me.RequestRFindPwdValidateCodeTask;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.utils.RegularExpressionVerify;

import java.util.Timer;
import java.util.TimerTask;

public class FindBackPwdActivity extends BaseActivity implements OnClickListener {
	private ImageView back_iv = null;
	private Button findBackPwd_btn = null;
	private Button confirm_btn = null;
	private EditText phone_et;
	private EditText vCode_et;
	private EditText pwd_et;
	private EditText confirmPwd_et;
	private String textPhone;
	private String textCode;
	private String textPwd;
	private String textConfirmPwd;
	/**
	 * Seconds left before another code can be requested; set back to 60 on each send.
	 */
	private int countDownTime = 60;
	private Timer timer = null;
	/**
	 * Created up front and recreated after cancelTimeTask nulls it, because a cancelled TimerTask
	 * cannot be scheduled again (Timer throws IllegalStateException).
	 */
	private TimerTask task = new MyTimerTask();
	private TaskHandler taskHandler = new TaskHandler(this);
	
	/**
	 * Static, so it holds no implicit reference to the activity; handleMessage reaches the
	 * activity only through the reference argument it is given.
	 */
	private static class TaskHandler extends WeakReferenceHandler<FindBackPwdActivity>{
		public TaskHandler(FindBackPwdActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(FindBackPwdActivity reference, Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();
			switch(what){
			// The once-a-second countdown tick posted by MyTimerTask.
			case 111:
				reference.handlerCountDown();
				break;
			case W_GET_REQUEST_VALIDATE_CODE:
				// Bundle.getBoolean returns false for a missing key, so a result without the
				// "ValidateCode" flag is reported as a failure.
				if(bundle.getBoolean("ValidateCode")){
					reference.showToast("获取验证码成功");
				}else{
					reference.showToast("获取验证码失败");
				}
				break;
			case W_FIND_BACKPWD:
				if(bundle.getBoolean("findBackPwd")){
					// On success the screen closes through onBackPressed, which also removes it
					// from scManager. On failure a toast appears only if the task put an "info"
					// text in the bundle.
					reference.onBackPressed();
				}else{
					if(bundle.containsKey("info")){
						reference.showToast(bundle.getString("info"));
					}
				}
				break;
			}
		}
		
	}
	
	private class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			if(countDownTime > 0){
				countDownTime--;
				taskHandler.sendEmptyMessage(111);
			}
		}
		
	}
	
	/**
	 * For example, at 59 the button reads "59秒后可重新获取" and cannot be clicked. At 0 the timer is
	 * cancelled and the button gets its original label and becomes clickable again.
	 */
	private void handlerCountDown(){
		if(countDownTime > 0){
			findBackPwd_btn.setClickable(false);
			findBackPwd_btn.setText(countDownTime + "秒后可重新获取");
		}else if(countDownTime == 0){
			cancelTimeTask();
			findBackPwd_btn.setClickable(true);
			findBackPwd_btn.setText("发送验证码");
		}
	}
	
	@Override
	protected void create() {
		super.setContentView(R.layout.activity_me_findbackpwd);
		scManager.pushActivity(this);
		initBasicView();
	}

	private void initBasicView() {
		back_iv = (ImageView) findViewById(R.id.iv_me_findbackpwd_back);
		findBackPwd_btn = (Button) findViewById(R.id.btn_me_findbackpwd_send_vCode);
		confirm_btn = (Button) findViewById(R.id.btn_me_findbackpwd_confirm);
		phone_et = (EditText) findViewById(R.id.et_me_findbackpwd_phone);
		vCode_et = (EditText) findViewById(R.id.et_me_findbackpwd_vcode);
		pwd_et = (EditText) findViewById(R.id.et_me_findbackpwd_pwd);
		confirmPwd_et = (EditText) findViewById(R.id.et_me_findbackpwd_pwd_confirm);
		back_iv.setOnClickListener(this);
		findBackPwd_btn.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_me_findbackpwd_back:
			onBackPressed();
			break;
		case R.id.btn_me_findbackpwd_send_vCode:
			textPhone = phone_et.getText().toString();
			if(TextUtils.isEmpty(textPhone)){
				showToast("手机号不能为空");
			}else if(!RegularExpressionVerify.isMobileNO(textPhone)){
				showToast("手机号格式不正确");
			}else{
				// Arguments are terminal token then phone. The countdown starts as soon as the
				// request is sent, whatever its result.
				new RequestRFindPwdValidateCodeTask(taskHandler).execute(new String[]{application.terminalToken,textPhone});
				startMyTimerTask();
			}
			break;
		case R.id.btn_me_findbackpwd_confirm:
			textPhone = phone_et.getText().toString();
			textCode = vCode_et.getText().toString();
			textPwd = pwd_et.getText().toString();
			textConfirmPwd = confirmPwd_et.getText().toString();
			// Only the code and both password fields are checked for emptiness; the phone is sent
			// as typed.
			if(TextUtils.isEmpty(textCode) || TextUtils.isEmpty(textPwd) || TextUtils.isEmpty(textConfirmPwd)){
				showToast("填写内容不完整");
			}else if(!textPwd.equals(textConfirmPwd)){
				showToast("密码输入不一致");
			}else{
				hideSoftInputFromWindow();
				// Arguments are token, password, confirmation, phone, code; the task reads them in
				// that order.
				new FindBackPwd(taskHandler).execute(new String[]{application.terminalToken,textPwd,textConfirmPwd,textPhone,textCode});
			}
			break;
		}
	}
	
	private void hideSoftInputFromWindow(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phone_et.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(vCode_et.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(pwd_et.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(confirmPwd_et.getWindowToken(), 0);
	}
	/**
	 * 开启定时任务
	 */
	private void startMyTimerTask() {
		// Reset before the timer check, so a second call while the timer is running only restarts
		// the count at 60 and does not add a second timer.
		countDownTime = 60;
		if (timer == null) {
			timer = new Timer();
			if (task == null) {
				task = new MyTimerTask();
			}
			// No initial delay and a 1000 ms period, so the first tick arrives at once and shows
			// 59.
			timer.schedule(task, 0, 1000);
		}
	}

	/**
	 * 取消定时任务
	 */
	private void cancelTimeTask() {
		if (timer != null) {
			// Cancelling ends the timer thread, and nulling it lets startMyTimerTask build a fresh
			// Timer next time.
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The countdown goes on while the user reads the message elsewhere, and stops with the
		// screen, so the timer thread does not outlive it.
		cancelTimeTask();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Removed from scManager before the default back handling finishes the screen.
		scManager.popActivity(this);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		fixInputMethodManagerLeak(this);
		super.finish();
	}
}

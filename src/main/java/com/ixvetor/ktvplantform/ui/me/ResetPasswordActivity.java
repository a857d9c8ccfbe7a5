/*
 * Lets the user change the login password by entering the old password and then the new one twice.
 * Two image tabs, payment and login, swap red and white bitmaps, and the selected tab is kept in
 * flag. Submitting checks the fields and then starts ChangeLoginAppPwdTask. Its result comes back
 * to TaskHandler, which receives the activity as its reference argument. On success the handler
 * marks the app logged out and leaves the screen. onBackPressed clears any pending handler
 * messages and drops the handler.
 */
package com.ixvetor.ktvplantform.ui.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_CHANGE_LOGIN_APPPWD;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.task.me.ChangeLoginAppPwdTask;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.utils.BitmapUtils;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back_iv = null;
	private Button confirm_btn = null;
	private ImageView paymentPwd_iv;
	private ImageView loginPwd_iv;
	/**
	 * 0 means the login tab is highlighted (red login, white payment) and 1 means the payment tab;
	 * it starts at 0.
	 */
	private volatile int flag = 0;
	/**
	 * The four tab bitmaps are decoded once in create and reused on every tab switch.
	 */
	private Bitmap redPaymentBg;
	private Bitmap whitePaymentBg;
	private Bitmap redLoginBg;
	private Bitmap whiteLoginBg;
	
	private EditText oldPwd_et;
	private EditText newPwd_et;
	private EditText confirmPwd_et;
	private String textOldPwd;
	private String textNewPwd;
	private String textConfirmPwd;
	
	/**
	 * Built with this activity as its reference, which handleMessage receives as its first
	 * argument.
	 */
	private TaskHandler taskHandler = new TaskHandler(this); 
	@Override
	protected void create() {
		super.setContentView(R.layout.activity_me_reset_password);
		scManager.pushActivity(this);
		initBasicView();
		redPaymentBg = BitmapUtils.readBitmapByStream(context, R.drawable.btn_payment_pwd_red);
		whitePaymentBg = BitmapUtils.readBitmapByStream(context, R.drawable.btn_payment_pwd_white);	
		redLoginBg = BitmapUtils.readBitmapByStream(context, R.drawable.btn_login_pwd_red);
		whiteLoginBg = BitmapUtils.readBitmapByStream(context, R.drawable.btn_login_pwd_white);
		// Since flag is 0 on a new activity, this branch shows the login tab as selected.
		if(flag == 0) {
			paymentPwd_iv.setImageBitmap(whitePaymentBg);
			loginPwd_iv.setImageBitmap(redLoginBg);
		} else if (flag == 1) {
			paymentPwd_iv.setImageBitmap(redPaymentBg);
			loginPwd_iv.setImageBitmap(whiteLoginBg);
		}
	}
	
	private void initBasicView() {
		back_iv = (ImageView) findViewById(R.id.iv_me_reset_password_back);
		paymentPwd_iv = (ImageView) findViewById(R.id.iv_me_reset_payment_pwd);
		loginPwd_iv = (ImageView) findViewById(R.id.iv_me_reset_login_pwd);
		
		oldPwd_et = (EditText) findViewById(R.id.et_me_reset_password_old);
		newPwd_et = (EditText) findViewById(R.id.et_me_reset_password_new);
		confirmPwd_et = (EditText) findViewById(R.id.et_me_reset_password_confirm);
		confirm_btn = (Button) findViewById(R.id.btn_me_reset_password);
		
		back_iv.setOnClickListener(this);
		paymentPwd_iv.setOnClickListener(this);
		loginPwd_iv.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.iv_me_reset_password_back:
			onBackPressed();
			break;

		case R.id.iv_me_reset_payment_pwd:
			// Tapping the tab that is already selected does nothing; only a tap on the other tab
			// swaps both images and flips flag.
			if(flag == 0) {
				paymentPwd_iv.setImageBitmap(redPaymentBg);
				loginPwd_iv.setImageBitmap(whiteLoginBg);
				flag = 1;
			}			
			break;

		case R.id.iv_me_reset_login_pwd:
			if(flag == 1) {
				paymentPwd_iv.setImageBitmap(whitePaymentBg);
				loginPwd_iv.setImageBitmap(redLoginBg);
				flag = 0;
			}
			break;
			
		case R.id.btn_me_reset_password:
			textOldPwd = oldPwd_et.getText().toString();
			textNewPwd = newPwd_et.getText().toString();
			textConfirmPwd = confirmPwd_et.getText().toString();

			// All three fields must be non-empty and the two new entries equal before the task
			// runs; otherwise a toast explains the problem.
			if (!TextUtils.isEmpty(textOldPwd) && !TextUtils.isEmpty(textNewPwd)
					&& !TextUtils.isEmpty(textConfirmPwd)) {
				if(!textNewPwd.equals(textConfirmPwd)) {
					showToast("密码输入不一致");
				} else {
					hideSoftInputFromWindow();
					// Task arguments are the terminal token, the old password and the confirmed
					// new password, which equals the new one at this point.
					new ChangeLoginAppPwdTask(taskHandler).execute(application.terminalToken,textOldPwd,textConfirmPwd);
				}
			} else {
				showToast("填写内容不能不为空");
			}
			break;
		default:
			break;
		}
	}
	
	private void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(oldPwd_et.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(newPwd_et.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(confirmPwd_et.getWindowToken(), 0); 
	}


	
	@Override
	public void onBackPressed() {		
		scManager.popActivity(this);
		// The null check lets this run a second time after the handler was already dropped, for
		// example once the success path has called onBackPressed.
		if (null != taskHandler) {
			taskHandler.removeCallbacksAndMessages(null);
			taskHandler = null;
		}
		super.onBackPressed();
	}

	@Override
	public void finish() {
		fixInputMethodManagerLeak(this);
		super.finish();
	}
	
	private static class TaskHandler extends WeakReferenceHandler<ResetPasswordActivity>{
		
		public TaskHandler(ResetPasswordActivity reference) {
			super(reference);
			 
		}

		@Override
		protected void handleMessage(ResetPasswordActivity reference, Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();
			switch (what) {
			case W_CHANGE_LOGIN_APPPWD:
				// On success loginState is set to false so the app treats the user as logged out,
				// and the screen closes through onBackPressed, which also removes this handler's
				// pending messages. On failure a message is shown only when the bundle carries an
				// "info" string.
				if(bundle.getBoolean("changeLoginAppPwd")) {
					reference.showToast("密码修改成功");
					reference.application.loginState = false;
					reference.onBackPressed();
				} else {
					if (bundle.containsKey("info")) {
						String info = bundle.getString("info");
						reference.showToast(info);
					}
				}
				break;	
			default:
				break;
			}
		}
	}
}

/*
 * Runs the blackjack game's first screen: login, registration and password-setting panels over a
 * drawn surface view. The code keeps one panel visible at a time and sets the surface view's
 * INITALSTATE to match. Registration takes two steps: the phone number and code are checked and
 * kept in fields, then the password step sends them with the password through RegisterTask. The
 * login, code-request and register tasks report back through TaskHandler, keyed by msg.what. A
 * Timer counts the code button down from 60 seconds, posting message 111 each second so the
 * handler updates the button on the main thread.
 */
package com.ixvetor.ktvplantform.ui.game;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.task.TaskWhatConstants;
import com.ixvetor.ktvplantform.task.me.LoginTask;
import com.ixvetor.ktvplantform.task.me.RegisterTask;
import com.ixvetor.ktvplantform.task.me.RequestRegisterValidateCodeTask;
import com.ixvetor.ktvplantform.ui.MainActivity;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.ui.game.surface.BlackjackInitalSurfaceView;
import com.ixvetor.ktvplantform.utils.ActivityUtils;
import com.ixvetor.ktvplantform.utils.NetworkUtils;
import com.ixvetor.ktvplantform.utils.RegularExpressionVerify;
import com.ixvetor.ktvplantform.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 21点初始界面
 */
public class BlackjackInitalActivity extends BaseActivity implements View.OnClickListener{

	// 登录界面、注册界面和设置密码界面变量
	private EditText		account_et					=	null;
	private EditText		loginPwd_et					=	null;
	private EditText		phone_et					=	null;
	private EditText		code_et						=	null;
	private EditText		setPwd_et					=	null;
	private EditText		setConfirmPwd_et			=	null;
	/**
	 * Read when the register step is confirmed and held until the password step, so RegisterTask
	 * sends those values, not what the fields hold later.
	 */
	private String			regPhone					=	null;
	private String			regCode						=	null;
	private String			regPwd						=	null;
	private String			regPwdConfirm				=	null;
	private Button			login_iv					=	null;
	private Button			register_iv					=	null;
	private Button			exit_iv						=	null;

	private LinearLayout	surfaceViewContainer		=	null;		//画布控件
	private BlackjackInitalSurfaceView bjInitalSurfaceView	=	null;

	private RelativeLayout	login_rl					=	null;
	private RelativeLayout	register_rl					=	null;
	private TextView		getVercode_tv				=	null;
	private Button			regConfirm_btn				=	null;
	private Button			regBack_btn					=	null;
	private RelativeLayout	setPwd_rl					=	null;
	private Button			setPwdConfirm_btn			=	null;
	private Button			setpwdBack_btn				=	null;

	/**
	 * Seconds left before a new code can be requested. Written on the Timer thread by MyTimerTask
	 * and read by the handler on the main thread.
	 */
	private int 			countDownTime 				=	60;
	private Timer			timer						=	null;
	/**
	 * The first startMyTimerTask can schedule this task directly. cancelTimeTask nulls it, and a
	 * new one is made later because java.util.Timer refuses a cancelled task.
	 */
	private TimerTask		task						=	new MyTimerTask();

	private TaskHandler taskHandler						=	new TaskHandler(this);

	@Override
	protected void create() {
		setContentView(R.layout.bj_activity_game_bj_inital);
	}

	@Override
	protected void onStart() {

		// Rebuilds the surface and rebinds every panel on each start, and always begins on the
		// login panel.
		addSurfaceView();
		initLoginView();
		initRegView();
		initSetPwdView();
		showRelativeView(login_rl);
		goneRelativeView(register_rl);
		goneRelativeView(setPwd_rl);
		super.onStart();
	}

	@Override
	protected void onResume() {
		soundPlayer.is_musicOpen	=	true;
		soundPlayer.setGameState(SoundPlayer.STATE_PREPARE);		// 设置游戏状态
		if(timer == null && getVercode_tv.length() > 0){			// 离开时正在倒计时：接着倒数
			timer	=	new Timer();
			task	=	new MyTimerTask();
			// A resumed countdown waits one second before its first tick, while startMyTimerTask
			// ticks at once.
			timer.schedule(task, 1000, 1000);
		}
		super.onResume();
	}


	private void addSurfaceView(){
		surfaceViewContainer	=	(LinearLayout) findViewById(R.id.lv_inital_surface_container);
		surfaceViewContainer.removeAllViews();					// the last start's surface
		bjInitalSurfaceView		=	new BlackjackInitalSurfaceView(context,width,height);
		surfaceViewContainer.addView(bjInitalSurfaceView);
	}

	private void initLoginView(){

		login_rl				=	(RelativeLayout) findViewById(R.id.rl_inital_login);
		login_iv				= 	(Button) findViewById(R.id.btn_inital_login);
		register_iv				=	(Button) findViewById(R.id.btn_inital_register);
		exit_iv					=	(Button) findViewById(R.id.btn_inital_exit);
		account_et				=	(EditText) findViewById(R.id.et_inital_account);
		loginPwd_et				=	(EditText) findViewById(R.id.et_inital_pwd);

		// 如果存储了账号就直接赋值
		UserInfo user=localAccessor.getUserInfo();
		// The fields are filled only when both an account and a password were saved.
		if(!TextUtils.isEmpty(user.account) && !TextUtils.isEmpty(user.password)){
			account_et.setText(user.account);
			loginPwd_et.setText(user.password);
		}

		// 设置点击监听器
		login_iv.setOnClickListener(this);
		register_iv.setOnClickListener(this);
		exit_iv.setOnClickListener(this);
	}

	private void initRegView(){
		register_rl				=	(RelativeLayout) findViewById(R.id.rl_inital_register);
		phone_et				=	(EditText) findViewById(R.id.et_inital_reg_phone);
		code_et					=	(EditText) findViewById(R.id.et_inital_reg_code);
		getVercode_tv			=	(TextView) findViewById(R.id.tv_inital_get_code);
		regConfirm_btn			=	(Button) findViewById(R.id.btn_inital_reg_confirm);
		regBack_btn				=	(Button) findViewById(R.id.btn_inital_reg_back);

		getVercode_tv.setOnClickListener(this);
		regConfirm_btn.setOnClickListener(this);
		regBack_btn.setOnClickListener(this);
	}

	private void initSetPwdView(){
		setPwd_rl				=	(RelativeLayout) findViewById(R.id.rl_inital_set_pwd);
		setPwd_et				=	(EditText) findViewById(R.id.et_inital_setpwd_pwd);
		setConfirmPwd_et		=	(EditText) findViewById(R.id.et_inital_setpwd_confirm_pwd);
		setPwdConfirm_btn		=	(Button) findViewById(R.id.btn_inital_setpwd_confirm);
		setpwdBack_btn			=	(Button) findViewById(R.id.btn_inital_setpwd_back);

		setPwdConfirm_btn.setOnClickListener(this);
		setpwdBack_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Exits through onBackPressed, so the exit button also returns to MainActivity.
		case R.id.btn_inital_exit:
			// 音效
			soundPlayer.playSounds(1, 0);
			onBackPressed();
			break;
		case R.id.btn_inital_register:
			// 音效
			soundPlayer.playSounds(1, 0);
			bjInitalSurfaceView.INITALSTATE	=	BlackjackInitalSurfaceView.INITAL_REGISTER;
			goneRelativeView(login_rl);
			goneRelativeView(setPwd_rl);
			showRelativeView(register_rl);
			break;
		case R.id.btn_inital_login:

			// 音效
			soundPlayer.playSounds(1, 0);
			String account	=	account_et.getText().toString();
			String password	=	loginPwd_et.getText().toString();

			// Checks run in order: both fields non-empty, the account in mobile-number format,
			// then the network.
			if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
				if(!RegularExpressionVerify.isMobileNO(account)){
					ToastUtil.show(context, "手机号格式不正确");
				}else if(NetworkUtils.isNetWorkAvaliable(context)){
					// The progress dialog shown next is closed in the W_APP_LOGIN case of
					// TaskHandler, on success or failure.
					new LoginTask(taskHandler).execute(application.terminalToken , account , password);
					showProgressDialog();
				}else{
					showToast("当前网络不可用");
				}
			}else{
				ToastUtil.show(context, "账号或密码不能为空");
			}
			break;
		case R.id.tv_inital_get_code:
			// 音效
			soundPlayer.playSounds(1, 0);
			regPhone	=	phone_et.getText().toString();

			if(TextUtils.isEmpty(regPhone)){
				ToastUtil.show(context, "手机号不能为空");
			}else if(!RegularExpressionVerify.isMobileNO(regPhone)){
				ToastUtil.show(context, "手机号格式不正确");
			}else if(NetworkUtils.isNetWorkAvaliable(context)){
				// The code request and the countdown start together. If the request fails, the
				// handler cancels the countdown and restores the button.
				new RequestRegisterValidateCodeTask(taskHandler).execute(application.terminalToken , regPhone);
				startMyTimerTask();
			}	
			break;
		case R.id.btn_inital_reg_confirm:
			// 音效
			soundPlayer.playSounds(1, 0);
			regPhone	=	phone_et.getText().toString();
			regCode		=	code_et.getText().toString();

			// Only local checks happen here. The code reaches the server only later, through
			// RegisterTask.
			if(TextUtils.isEmpty(regPhone) || TextUtils.isEmpty(regCode))
				ToastUtil.show(context, "手机号或验证码不能为空");
			else if(!RegularExpressionVerify.isMobileNO(regPhone)){
				ToastUtil.show(context, "手机号格式不正确");
			}else{
				goneRelativeView(register_rl);
				goneRelativeView(login_rl);
				showRelativeView(setPwd_rl);
				bjInitalSurfaceView.INITALSTATE	=	BlackjackInitalSurfaceView.INITAL_SETPWD;
			}
			break;
		case R.id.btn_inital_reg_back:
			// 音效
			soundPlayer.playSounds(1, 0);
			showRelativeView(login_rl);
			goneRelativeView(setPwd_rl);
			goneRelativeView(register_rl);
			bjInitalSurfaceView.INITALSTATE	=	BlackjackInitalSurfaceView.INITAL_LOGIN;
			break;
		case R.id.btn_inital_setpwd_confirm:
			// 音效
			soundPlayer.playSounds(1, 0);
			regPwd			=	setPwd_et.getText().toString();
			regPwdConfirm	=	setConfirmPwd_et.getText().toString();

			if(TextUtils.isEmpty(regPwd) || TextUtils.isEmpty(regPwdConfirm)){
				ToastUtil.show(context, "密码不能为空");
			}else{
				// 两次密码一致
				if(regPwd.equals(regPwdConfirm)){
					// Arguments go in the order token, code, phone, password. The result arrives
					// as W_REGISTER.
					new RegisterTask(taskHandler).execute(
							application.terminalToken,			regCode,
							regPhone,							regPwd);
				}else{
					ToastUtil.show(context, "两次密码不一致");
				}
			}
			break;
		case R.id.btn_inital_setpwd_back:
			// 音效
			soundPlayer.playSounds(1, 0);
			bjInitalSurfaceView.INITALSTATE	=	BlackjackInitalSurfaceView.INITAL_REGISTER;
			goneRelativeView(login_rl);
			goneRelativeView(setPwd_rl);
			showRelativeView(register_rl);
			break;
		}
	}

	/**
	 * Only GONE becomes VISIBLE. An INVISIBLE panel is left as it is, and goneRelativeView
	 * likewise changes only VISIBLE.
	 */
	private void showRelativeView(RelativeLayout view){
		if(view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
		}
	}

	private void goneRelativeView(RelativeLayout view){
		if(view.getVisibility() == View.VISIBLE){
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		// Stopping the timer here lets onResume restart it while the button still shows a count.
		soundPlayer.stopBgMusicBeforeGame();
		cancelTimeTask();
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// After the normal back handling, the screen plays the transition and opens MainActivity.
		super.onBackPressed(); 
		ActivityUtils.setTheAnimation(this);

		jump2Activity(this, MainActivity.class,0);
	}

	@Override
	protected void onDestroy() {
		fixInputMethodManagerLeak(this);
		// Dropping queued messages keeps late task results or timer ticks from reaching views that
		// are being torn down.
		if(taskHandler !=null){
			taskHandler.removeCallbacksAndMessages(null);
			taskHandler	=	null;
		}
		if(surfaceViewContainer!=null){
			surfaceViewContainer.removeAllViews();
		}
		if(login_rl!=null){
			login_rl.removeAllViews();
			login_rl	=	null;
		}
		if(register_rl!=null){
			register_rl.removeAllViews();
			register_rl	=	null;
		}
		if(setPwd_rl!=null){
			setPwd_rl.removeAllViews();
			setPwd_rl	=	null;
		}
		super.onDestroy();
	}

	private void startMyTimerTask(){
		// A new request always restarts at 60. If a timer is already running, only the counter
		// resets and no second timer starts.
		countDownTime =	60;
		if(timer==null){
			timer	=	new Timer();
			if(task==null)
				task = new MyTimerTask();
			// The first tick runs at once: 60 becomes 59, and the button shows "59秒".
			timer.schedule(task, 0,1000);
		}
	}

	private class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			// Decrements before sending. The tick that goes from 1 to 0 sends the message that
			// restores the button and cancels the timer, and runs after that send nothing.
			if(countDownTime >0){
				countDownTime--;
				taskHandler.sendEmptyMessage(111);
			}
		}
	}

	/**
	 * Being a static nested class, it holds no implicit reference to the activity. The activity
	 * arrives as reference in handleMessage.
	 */
	private static class TaskHandler extends WeakReferenceHandler<BlackjackInitalActivity> {
		public TaskHandler(BlackjackInitalActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(BlackjackInitalActivity reference, Message msg) {

			Bundle b =	msg.getData();
			String text;
			switch(msg.what){
			// Message 4 carries the verification code result under "ValidateCode". On failure the
			// countdown stops and the button is restored.
			case TaskWhatConstants.W_GET_REQUEST_VALIDATE_CODE:
				if(b.getBoolean(TaskWhatConstants.VALIDATECODE)){
					ToastUtil.show(reference,"验证码获取成功");
				}else{
					reference.cancelTimeTask();
					reference.getVercode_tv.setBackgroundResource(R.drawable.bj_btn_vertification_code);
					reference.getVercode_tv.setText("");
					reference.getVercode_tv.setClickable(true);
					ToastUtil.show(reference,"验证码获取失败");
				}
				break;
			case TaskWhatConstants.W_REGISTER:
				// On success the screen returns to the login panel. On failure it shows the INFO
				// text supplied with the result.
				if(b.getBoolean(TaskWhatConstants.REGISTER)){
					// 注册成功
					reference.goneRelativeView(reference.setPwd_rl);
					reference.goneRelativeView(reference.register_rl);
					reference.showRelativeView(reference.login_rl);
					reference.bjInitalSurfaceView.INITALSTATE	=	BlackjackInitalSurfaceView.INITAL_LOGIN;
				}else{
					text	=	b.getString(TaskWhatConstants.INFO);
					ToastUtil.show(reference,text);
				}
				break;
			case TaskWhatConstants.W_APP_LOGIN:
				// On success msg.obj carries the UserInfo, which is stored before moving to the
				// prepare screen.
				if(b.getBoolean(TaskWhatConstants.NORMAL_LOGIN)){
					reference.application.user=(UserInfo)msg.obj;
					reference.application.loginState = true;
					reference.closeProgressDialog();
					reference.jump2Activity(reference, BlackjackPrepareActivity.class);
					reference.finish();
				}else{
					reference.closeProgressDialog();
					reference.showToast("用户名或密码错误");
				}
				break;
			// The tick from MyTimerTask. With 45 seconds left, the button is disabled and shows
			// "45秒". At 0 it gets back its background, empty text and clickability, and the timer
			// stops.
			case 111:
				if(reference.countDownTime >0){
					reference.getVercode_tv.setClickable(false);
					reference.getVercode_tv.setBackgroundResource(R.drawable.bj_bg_count_down);
					reference.getVercode_tv.setText(reference.countDownTime +"秒");
				}else if(reference.countDownTime ==0){
					reference.getVercode_tv.setBackgroundResource(R.drawable.bj_btn_vertification_code);
					reference.getVercode_tv.setText("");
					reference.getVercode_tv.setClickable(true);
					reference.cancelTimeTask();
				}
				break;
			}
		}
	}

	/**
	 * Can be called repeatedly. Nulling both references lets the next start or resume create a
	 * fresh timer and task.
	 */
	private void cancelTimeTask(){
		if(timer!=null){
			timer.cancel();
			timer	=	null;
		}if(task!=null){
			task.cancel();
			task	=	null;
		}
	}
}

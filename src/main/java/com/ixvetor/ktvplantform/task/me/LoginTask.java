/*
 * Logs in through the app client and sends a W_APP_LOGIN message: NORMAL_LOGIN tells whether it
 * succeeded, INFO carries a failure text, and on success msg.obj holds a UserInfo copied from the
 * login result.
 */
package com.ixvetor.ktvplantform.task.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.INFO;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.NORMAL_LOGIN;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_APP_LOGIN;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.apps.userServices.models.UserLoginResult;
import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.task.BasicTask;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.prototypes.LoginStates;

/**
 * Logs in. params are the terminal token, the user name and the password.
 */
public class LoginTask extends BasicTask {
	
	public static final String ERROR = "ERROR";
	public static final String FROZON = "FROZON";
	public static final String MSGWRONG = "用户名或密码错误";
	
	public LoginTask(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		String terminalToken = params[0];
		String userName = params[1];
		String pwd = params[2];
		
		UserLoginResult userLoginRe = 
			AppClient.login(terminalToken, userName, pwd);
		
		Message msg = myhandler.obtainMessage(W_APP_LOGIN);
		Bundle bundle = new Bundle();
		
		// The false value stays for a null result and for every non-success state.
		bundle.putBoolean(NORMAL_LOGIN, false);
		
		if(userLoginRe!=null) {
			if(userLoginRe.state == LoginStates.SUCCESS) {
				bundle.putBoolean(NORMAL_LOGIN, true);
				
				// Built only on success; otherwise msg.obj is null, so receivers should check
				// NORMAL_LOGIN before casting obj.
				UserInfo userInfo = new UserInfo();
				userInfo.imgUrl = userLoginRe.getHeadUrl();
				userInfo.account = userLoginRe.getAccount();
				userInfo.coin = userLoginRe.getCoin();
				userInfo.amount  = userLoginRe.getAmount();
				userInfo.nickName = userLoginRe.getNickName();
				// String.valueOf gives the id's string form; a numeric id of 42, for example,
				// becomes "42".
				userInfo.userId = String.valueOf(userLoginRe.getUserId());
				msg.obj = userInfo;
				
			}
			// The failure states MSGWRONG, FROZON and ERROR each put the constant of the same name
			// under INFO; other states send no INFO.
			if(userLoginRe.state == LoginStates.MSGWRONG) {
				bundle.putString(INFO, MSGWRONG);
			}
			if(userLoginRe.state == LoginStates.FROZON) {
				bundle.putString(INFO, FROZON);
			}
			if(userLoginRe.state == LoginStates.ERROR) {
				bundle.putString(INFO, ERROR);
			}
		}
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
}

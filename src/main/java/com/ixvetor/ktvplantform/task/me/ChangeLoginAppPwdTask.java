/*
 * Sends the old and new passwords to the app client and reports the outcome in a
 * W_CHANGE_LOGIN_APPPWD message: a success flag, plus an INFO text for two known failure states.
 */
package com.ixvetor.ktvplantform.task.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.CHANGE_LOGIN_APPPWD;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.INFO;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_CHANGE_LOGIN_APPPWD;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.apps.userServices.models.ChangePwdResult;
import com.ixvetor.ktvplantform.task.BasicTask;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.prototypes.ChangePwdStates;

/**
 * Changes the password. params are the terminal token, the old password and the new password, in
 * that order.
 */
public class ChangeLoginAppPwdTask extends BasicTask {
	/**
	 * This text goes under INFO when the server rejects the old password.
	 */
	public static final String PWD_NOT_VALIDATES = "旧密码输入错误";
	public static final String ERROR = "ERROR";
	
	public ChangeLoginAppPwdTask(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		String terminalToken = params[0];
		String oldPwd = params[1];
		String newPwd = params[2];
		
		ChangePwdResult changePwdRe = AppClient.changePwd(terminalToken, oldPwd, newPwd);
		
		Message msg = myhandler.obtainMessage(W_CHANGE_LOGIN_APPPWD);
		
		Bundle bundle = new Bundle();
		// Stays false unless the state is SUCCESS; a null result leaves the flag false and adds no
		// INFO.
		bundle.putBoolean(CHANGE_LOGIN_APPPWD, false);
		
		if(changePwdRe!=null) {
			if(changePwdRe.state == ChangePwdStates.SUCCESS) {
				bundle.putBoolean(CHANGE_LOGIN_APPPWD, true);
			}
			// For PWD_NOT_VALIDATES, the bundle ends with the flag false and INFO set to this
			// class's PWD_NOT_VALIDATES text; non-success states outside these checks get no INFO.
			if(changePwdRe.state == ChangePwdStates.PWD_NOT_VALIDATES) {
				bundle.putString(INFO, PWD_NOT_VALIDATES);
			}
			if(changePwdRe.state == ChangePwdStates.ERROR) {
				bundle.putString(INFO, ERROR);
			}
		}
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
}

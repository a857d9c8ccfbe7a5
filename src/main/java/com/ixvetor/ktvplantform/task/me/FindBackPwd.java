/*
 * Resets a password through the app client and replies with a W_FIND_BACKPWD message that holds a
 * FIND_PWD success flag and, for known failure states, an INFO text chosen from this class's
 * constants.
 */
package com.ixvetor.ktvplantform.task.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.FIND_PWD;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.INFO;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_FIND_BACKPWD;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.apps.userServices.models.FindBackPwdResult;
import com.ixvetor.ktvplantform.task.BasicTask;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.prototypes.FindBackPwdStates;

/**
 * Resets a password. params are the terminal token, the password, the repeated password, the phone
 * number and the validation code.
 */
public class FindBackPwd extends BasicTask {
	/**
	 * INFO texts for the four failure states that the task recognises; ERROR is the literal ERROR.
	 */
	public static final String PWD_NOT_VALIDATED = "密码无效";
	public static final String VCODE_WRONG = "验证码错误";
	public static final String USER_CAN_NOT_FIND = "用户不存在";
	public static final String ERROR = "ERROR";
	
	public FindBackPwd(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		String terminalToken = params[0];
		String pwd = params[1];
		String rePwd = params[2];
		String tel = params[3];
		String vcode = params[4];
		
		FindBackPwdResult findBackPwdRe = AppClient.findBackPwd(terminalToken, pwd, rePwd, tel, vcode);
		Message msg = myhandler.obtainMessage(W_FIND_BACKPWD);
		
		Bundle bundle = new Bundle();
		// Defaults to false, so a null result or an unhandled state still yields a definite
		// answer.
		bundle.putBoolean(FIND_PWD, false);
		
		if(findBackPwdRe!=null) {
			if(findBackPwdRe.state == FindBackPwdStates.SUCCESS) {
				bundle.putBoolean(FIND_PWD, true);
			}
			// Each failure state maps to the constant of the same name; for VCODE_WRONG, the
			// bundle holds FIND_PWD false and INFO set to VCODE_WRONG. A null result sends neither
			// INFO nor true.
			if(findBackPwdRe.state == FindBackPwdStates.PWD_NOT_VALIDATED) {
				bundle.putString(INFO, PWD_NOT_VALIDATED);
			}
			if(findBackPwdRe.state == FindBackPwdStates.USER_CAN_NOT_FIND) {
				bundle.putString(INFO, USER_CAN_NOT_FIND);
			}
			if(findBackPwdRe.state == FindBackPwdStates.VCODE_WRONG) {
				bundle.putString(INFO, VCODE_WRONG);
			}
			if(findBackPwdRe.state == FindBackPwdStates.ERROR) {
				bundle.putString(INFO, ERROR);
			}
		}
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
}

/*
 * Registers a user through the app client and answers with a W_REGISTER message: REGISTER is true
 * only for SUCCESS, and each of four failure states adds an INFO text from this class's constants.
 */
package com.ixvetor.ktvplantform.task.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.INFO;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.REGISTER;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_REGISTER;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.apps.userServices.models.RegResult;
import com.ixvetor.ktvplantform.task.BasicTask;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.prototypes.UserRegStates;

/**
 * Registers a user. params are the terminal token, validation code, phone number and password.
 */
public class RegisterTask extends BasicTask {
	/**
	 * INFO texts; each one answers the state that shares its name, and ERROR is the literal ERROR.
	 */
	public static final String PWD_NOT_VALIDATES = "密码无效";
	public static final String VCODE_WRONG = "验证码错误";
	public static final String USER_EXIST = "用户已存在";
	public static final String ERROR = "ERROR";
	
	public RegisterTask(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		String terminalToken = params[0];
		String vcode = params[1];
		String tel = params[2];
		String pwd = params[3];
		RegResult regRe =
		AppClient.reg(terminalToken, vcode, tel, pwd);
		
		Message msg = myhandler.obtainMessage(W_REGISTER);
		
		Bundle bundle = new Bundle();
		// Preset to false, so a null result still sends a definite flag, with no INFO.
		bundle.putBoolean(REGISTER, false);
		
		if(regRe!=null) {
			if(regRe.state == UserRegStates.SUCCESS) {
				bundle.putBoolean(REGISTER, true);
			}
			// For USER_EXIST, the message carries REGISTER false and INFO set to USER_EXIST; a
			// state that is not SUCCESS and not one of these four sends just the false flag.
			if(regRe.state == UserRegStates.USER_EXIST) {
				bundle.putString(INFO, USER_EXIST);
			}
			if(regRe.state == UserRegStates.ERROR) {
				bundle.putString(INFO, ERROR);
			}
			if(regRe.state == UserRegStates.VCODE_WRONG) {
				bundle.putString(INFO, VCODE_WRONG);
			}
			if(regRe.state == UserRegStates.PWD_NOT_VALIDATES) {
				bundle.putString(INFO, PWD_NOT_VALIDATES);
			}
		}
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
}

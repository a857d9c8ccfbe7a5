/*
 * Asks the app client to send a password-reset code to the mobile number, and replies with a
 * W_GET_REQUEST_VALIDATE_CODE message whose VALIDATECODE flag is true only when the call
 * succeeded.
 */
package com.ixvetor.ktvplantform.task.me;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.VALIDATECODE;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_GET_REQUEST_VALIDATE_CODE;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.ktvplantform.task.BasicTask;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.prototypes.GenericResult;
import com.ixvetor.prototypes.GenericStates;

/**
 * Asks for a password-reset code. params are the terminal token, then the mobile number.
 */
public class RequestRFindPwdValidateCodeTask extends BasicTask {

	public RequestRFindPwdValidateCodeTask(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		String terminalToken = params[0];
		String mobile = params[1];


		GenericResult genericRe = AppClient.requestFindPwdValidateCode(terminalToken, mobile);
		// The what code and the key match RequestRegisterValidateCodeTask, so a handler that runs
		// both tasks cannot tell which one sent a reply.
		Message msg = myhandler.obtainMessage(W_GET_REQUEST_VALIDATE_CODE);
		Bundle bundle = new Bundle();
		
		// Stays false when the result is null or when its State is anything but SUCCESS.
		bundle.putBoolean(VALIDATECODE, false);
		
		if(null != genericRe && genericRe.State == GenericStates.SUCCESS) {
			bundle.putBoolean(VALIDATECODE, true);
		}
		
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
}

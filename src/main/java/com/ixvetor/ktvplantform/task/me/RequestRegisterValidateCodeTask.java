/*
 * Requests a registration code for the mobile number from the app client, and reports in a
 * W_GET_REQUEST_VALIDATE_CODE message, under VALIDATECODE, whether the call succeeded.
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
 * Asks for a registration code. params are the terminal token, then the mobile number.
 */
public class RequestRegisterValidateCodeTask extends BasicTask {

	public RequestRegisterValidateCodeTask(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		// params must hold at least two entries; with fewer, this throws before any request or
		// message.
		String terminalToken = params[0];
		String mobile = params[1];


		GenericResult genericRe = AppClient.requestValidateCode(terminalToken, mobile);
		Message msg = myhandler.obtainMessage(W_GET_REQUEST_VALIDATE_CODE);
		Bundle bundle = new Bundle();
		
		bundle.putBoolean(VALIDATECODE, false);
		
		// A null result or a State other than SUCCESS leaves the flag false, which is the same
		// reply shape as the password-reset code task.
		if(null != genericRe && genericRe.State == GenericStates.SUCCESS) {
			bundle.putBoolean(VALIDATECODE, true);
		}
		
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
}

/*
 * Checks the JWT in params[0] with the app client and sends the boolean outcome under TOKENISVALID
 * in a W_TOKENISVALID message.
 */
package com.ixvetor.ktvplantform.task;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.TOKENISVALID;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_TOKENISVALID;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.ktvplantform.thrifthttp.AppClient;

public class TokenIsValidTask extends BasicTask {

	public TokenIsValidTask(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		// An empty params array throws here, before the check runs or any message is sent.
		String jwt = params[0];
		boolean isValid = AppClient.tokenIsValid(jwt);
		Message msg = myhandler.obtainMessage(W_TOKENISVALID);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(TOKENISVALID, isValid);
		
		msg.setData(bundle);
		
		myhandler.sendMessage(msg);
	}
}

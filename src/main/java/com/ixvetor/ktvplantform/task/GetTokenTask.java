/*
 * Fetches a token from the entrance service, ignoring params, and sends it under TOKEN in a
 * W_GET_TOKEN message.
 */
package com.ixvetor.ktvplantform.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.apps.basicServices.models.TokenResult;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.prototypes.GenericStates;

public class GetTokenTask extends BasicTask {

	public GetTokenTask(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		TokenResult tokenRe = AppClient.getTokenFromEntrance();

		Message msg = myhandler.obtainMessage(TaskWhatConstants.W_GET_TOKEN);
		Bundle bundle = new Bundle();

		// Stays null for a null result or for any state other than SUCCESS, so the bundle then
		// maps TOKEN to null.
		String token = null;
		if (null != tokenRe) {
			if (tokenRe.state == GenericStates.SUCCESS) {
				token = tokenRe.Token;
			}
		}
		bundle.putString(TaskWhatConstants.TOKEN,token);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
}

/*
 * Looks up socket addresses for a mobile number and sends a W_GET_SOCKET_address message whose obj
 * is the first returned SocketDetail, or null.
 */
package com.ixvetor.ktvplantform.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.apps.basicServices.models.SocketDetail;
import com.ixvetor.apps.basicServices.models.SocketResult;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.prototypes.GenericStates;

public class GetSocketAddress extends BasicTask {

	public GetSocketAddress(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		String mobile = params[0];

		SocketResult socketRe = AppClient.getSocketAddresses(mobile);
		
		Message msg = myhandler.obtainMessage(TaskWhatConstants.W_GET_SOCKET_address);
		
		Bundle bundle = new Bundle();
		
		SocketDetail socketDetail = null;
		
		// obj stays null when the call returns null, when the state is not SUCCESS, or when the
		// detail list is null or empty; with three details, only the first is sent.
		if(null != socketRe && socketRe.state == GenericStates.SUCCESS) {
			if(null != socketRe.getDetail() && !socketRe.getDetail().isEmpty()) {
				socketDetail = socketRe.getDetail().get(0);
			}
		}
		msg.obj = socketDetail;
		// The bundle is empty, so receivers must read the result from obj.
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
}

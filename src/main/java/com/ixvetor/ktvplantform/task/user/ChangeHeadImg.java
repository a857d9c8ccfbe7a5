/*
 * Runs a head-image change on the task's background path and reports the outcome to the handler as
 * one W_CHANGE_HEAD_IMAGE message.
 */
package com.ixvetor.ktvplantform.task.user;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_CHANGE_HEAD_IMAGE;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.ktvplantform.task.BasicTask;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.prototypes.GenericResult;
import com.ixvetor.prototypes.GenericStates;

/**
 * 更改头像
 */
public class ChangeHeadImg extends BasicTask {

	public ChangeHeadImg(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... values) {
		// image id, terminal token
		GenericResult genericRe = AppClient.changeHeadImg(values[0], values[1]);
		Message msg = myhandler.obtainMessage(W_CHANGE_HEAD_IMAGE);
		Bundle bundle = new Bundle();
		// The flag defaults to false, so a null result still reaches the handler as a failure;
		// AppClient returns null when hosts are unmapped or the call fails.
		bundle.putBoolean("changeHeadImg", false);
		if (genericRe != null && genericRe.State == GenericStates.SUCCESS) {
			bundle.putBoolean("changeHeadImg", true);
		}
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}

}

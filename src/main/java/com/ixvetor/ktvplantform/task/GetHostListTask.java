/*
 * Builds a Thrift factory from a host URL and tells the handler, in a W_GET_HOST message, whether
 * the factory's host map has any entries.
 */
package com.ixvetor.ktvplantform.task;

import static com.ixvetor.ktvplantform.task.TaskWhatConstants.HOST;
import static com.ixvetor.ktvplantform.task.TaskWhatConstants.W_GET_HOST;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetor.ktvplantform.thrifthttp.InitThriftFactory;
import com.ixvetor.service.client.Host;

import java.util.Map;

import org.apache.thrift.TException;

public class GetHostListTask extends BasicTask {

	public GetHostListTask(Handler handler) {
		super(handler);
	}

	@Override
	protected void doInBackground(Handler myhandler, String... params) {
		// params[0] must be present; an empty params array throws here, before any message is
		// sent.
		String hostUrl = params[0];
		try {
			InitThriftFactory factory = new InitThriftFactory(hostUrl);

			Map<Class<?>, Host> hostMap = factory.getHostMap();
			Message msg = myhandler.obtainMessage(W_GET_HOST);
			Bundle bundle = new Bundle();

			// The false default covers both a null map and an empty one; a map with, say, two
			// entries flips it to true below.
			bundle.putBoolean(HOST, false);

			if (null != hostMap && hostMap.size() > 0) {
				bundle.putBoolean(HOST, true);
			}
			msg.setData(bundle);
			myhandler.sendMessage(msg);
		} catch (TException e) {
			logger.e(e.getMessage());
			// The handler reads the missing HOST as false, so it learns that the fetch failed.
			myhandler.sendEmptyMessage(W_GET_HOST);
		}
	}
}

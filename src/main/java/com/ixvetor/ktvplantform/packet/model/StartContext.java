/*
 * Reads the id of the current game round from the context of a start reply.
 */
package com.ixvetor.ktvplantform.packet.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StartContext extends BasicContext {
	
	
	public StartContext(String info) {
		super(info);
	}

	/**
	 * 获取当局游戏id
	 */
	public String getRoundId() {
		String roundId = null ;
		// With a null reply string no parsing is tried and null is returned; a missing roundId key
		// also gives null.
		if (info != null) {
			try {
				JSONObject obj = getContext();
				if (obj.has("roundId")) {
					roundId = obj.getString("roundId");
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		
		return roundId;
	}

}

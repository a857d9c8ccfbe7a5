/*
 * Exposes the context of a coin change reply, whole or one string field at a time by key.
 */
package com.ixvetor.ktvplantform.packet.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StagePropertyCoinChangedContext extends BasicContext {

	public StagePropertyCoinChangedContext(String info) {
		super(info);
	}
	
	public JSONObject getCoinChangedResult() {
		return getContext();
	}
	
	/**
	 * Reparses the context on each call; a missing key or a value that cannot be read gives null.
	 */
	public String getString(String key) {
		JSONObject obj = getCoinChangedResult();
		String result = null ;
		try {
			if (obj.has(key)) {
				result = obj.getString(key);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

}

/*
 * Exposes a bet result reply's context object, whole or one string field at a time by key.
 */
package com.ixvetor.ktvplantform.packet.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BetResultContext extends BasicContext {
	
	public BetResultContext(String info) {
		super(info);
	}
	
	public JSONObject getBetResult() {
		return getContext();
	}
	
	/**
	 * Looks the key up in a freshly parsed context; a missing key or an unreadable value both give
	 * null, so callers cannot tell the two apart.
	 */
	public String getString(String key) {
		JSONObject obj = getBetResult();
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

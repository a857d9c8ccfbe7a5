/*
 * Reads the userId from the context object of a reply that begins a card request.
 */
package com.ixvetor.ktvplantform.packet.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BeginCardRequestContext extends BasicContext {
	
	public BeginCardRequestContext(String info) {
		super(info);
	}
	
	public String getUserId() {
		// Returns null when the context has no userId key or the value cannot be read as a string.
		String userId = null ;
		try {
			JSONObject obj = getContext();
			if (obj.has("userId")) {
				userId = obj.getString("userId");
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return userId;
	}

}

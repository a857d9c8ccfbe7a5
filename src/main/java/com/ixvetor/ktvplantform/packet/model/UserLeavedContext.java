/*
 * Reads the userId of a player who left from the reply context.
 */
package com.ixvetor.ktvplantform.packet.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLeavedContext extends BasicContext {

	public UserLeavedContext(String info) {
		super(info);
	}
	
	public String getUserId() {
		// Null when the context has no userId key or the value cannot be read.
		String userId = null;
		JSONObject obj = getContext();
		try {
			if (obj.has("userId")) {
				userId = obj.getString("userId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userId;
	}

}

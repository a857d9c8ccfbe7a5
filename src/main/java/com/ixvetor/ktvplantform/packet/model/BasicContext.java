/*
 * Wraps one raw JSON reply string and hands subclasses its "context" object, from which each
 * subclass reads its own fields.
 */
package com.ixvetor.ktvplantform.packet.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicContext {
	
	protected static final String TAG = BasicContext.class.getSimpleName();
	
	protected String info = null;
	
	public BasicContext(String info) {
		this.info = info;
	}
	
	/**
	 * 获取整个一次业务返回的json信息里的context信息
	 */
	public JSONObject getContext(){
		// Stays null, and so is returned as null, when the text has no "context" key or cannot be
		// parsed; the string is parsed again on every call.
		JSONObject obj = null ;
		try {
			JSONObject jsonObj = new JSONObject(this.info);
			if (jsonObj.has("context")) {
				  obj = jsonObj.getJSONObject("context");
				}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return  obj;
	}
}

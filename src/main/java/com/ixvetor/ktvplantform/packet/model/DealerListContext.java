/*
 * Turns the "bankers" array of a dealer list reply into PlayerDetails: the whole queue with names
 * and coins, or the first entry as the current dealer with more fields.
 */
package com.ixvetor.ktvplantform.packet.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 上庄列表的context信息的解析类
 */

public class DealerListContext extends BasicContext {

	public DealerListContext(String info) {
		super(info);
	}

	/**
	 * 用于解析上庄队列的parser类获取信息
	 * 
	 * @return List<PlayerDetails>
	 */
	public List<PlayerDetails> getDealerQueue() {
		// Null means the context had no "bankers" key, while an empty list means the array was
		// present but empty.
		List<PlayerDetails> list = null;
		JSONObject jsonObj = getContext();
		if (jsonObj.has("bankers")) {
			try {
				JSONArray jsonArr = jsonObj.getJSONArray("bankers");
				list = new ArrayList<PlayerDetails>();
				// If an entry fails to parse, the catch returns the list built so far, so a bad
				// third entry yields a list of two players.
				for (int i = 0, length = jsonArr.length(); i < length; i++) {
					JSONObject obj = jsonArr.getJSONObject(i);
					PlayerDetails player = new PlayerDetails();
					if (obj.has("nickName")) {
						player.nickName = obj.getString("nickName");
					}
					if (obj.has("coin")) {
						player.coin = obj.getString("coin");
					}
					list.add(player);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		return list;
	}
	
	/**
	 * 获取当前庄家的相关信息
	 */
	public PlayerDetails getDealerInfo(){
		// Only the first array entry is taken as the current dealer; unlike the queue, isSystem is
		// read as a JSON boolean.
		PlayerDetails banker = new PlayerDetails();
		JSONArray jsonArr = null;
		try {
			JSONObject jsonObj = getContext();
			if (jsonObj.has("bankers")) {
				jsonArr = jsonObj.getJSONArray("bankers");
			}
			if (jsonArr != null && jsonArr.length() > 0) {
				JSONObject obj = jsonArr.getJSONObject(0);
				if (obj.has("isSystem")) {
					banker.isSystem = obj.getBoolean("isSystem");
				}
				if (obj.has("coin")) {
					banker.coin = obj.getString("coin");
				}
				if (obj.has("nickName")) {
					banker.nickName = obj.getString("nickName");
				}
				if (obj.has("ico")) {
					banker.ico = obj.getString("ico");
				}
				if (obj.has("userId")) {
					banker.userId = obj.getString("userId");
				}
				// Absent fields keep their PlayerDetails defaults, such as an empty string or
				// false.
				return banker;
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		// Reached when there is no "bankers" key, the array is empty, or parsing fails, so a
		// half-filled banker is never returned.
		return null;
	}

}

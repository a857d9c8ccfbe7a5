/*
 * Builds a PlayerDetails for a player who joined, from the fields of the reply context.
 */
package com.ixvetor.ktvplantform.packet.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 玩家加入时返回的信息
 */

public class UserJoinContext extends BasicContext {

	public UserJoinContext(String info) {
		super(info);
	}
	
	public PlayerDetails getUserInfo() {
		// Always returns a player, never null; fields missing from the context stay at their empty
		// defaults.
		PlayerDetails player = new PlayerDetails();
		try {
			JSONObject obj = getContext();
			if (obj.has("nickName")) {
				player.nickName = obj.getString("nickName");
			}
			if (obj.has("ico")) {
				player.ico = obj.getString("ico");
			}
			if (obj.has("coin")) {
				player.coin = obj.getString("coin");
			}
			if (obj.has("userId")) {
				player.userId = obj.getString("userId");
			}
			if (obj.has("storeName")) {
				player.storeName = obj.getString("storeName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return player;
	}

}

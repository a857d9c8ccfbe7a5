/*
 * Pulls the "cards" JSON array out of the context of a card delivery reply.
 */
package com.ixvetor.ktvplantform.packet.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsDeliveryContext extends BasicContext {
	
	public CardsDeliveryContext(String info) {
		super(info);
	}

	/**
	 * 获取卡牌数组,通过jsonArray来获取
	 */
	public JSONArray getCards(){
		// Null when the key is absent or its value is not an array; callers get the raw array and
		// parse its items themselves.
		JSONArray cardsArr = null ;
		try {
			JSONObject obj = getContext();
			if (obj.has("cards")) {
				cardsArr = obj.getJSONArray("cards");
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return cardsArr;
	}
	
	
	

}

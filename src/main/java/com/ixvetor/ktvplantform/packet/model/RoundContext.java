/*
 * Parses a round state reply: the game period, the joined players with their cards and bets, and
 * the "bankersChanged" dealer data. Each getter reparses the reply through getContext, so calls
 * share no state and may come in any order. Dealer data sits one level deeper here than in
 * DealerListContext, under "bankersChanged" then "bankers".
 */
package com.ixvetor.ktvplantform.packet.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundContext extends BasicContext {
	
	public RoundContext(String info) {
		super(info);
	}

	/**
	 * 获取当前游戏阶段(period)
	 * 
	 * @return period
	 */
	public String getPeriod(){
		// Null when the context lacks period or it cannot be read as a string.
		String state = null;
		try {
			JSONObject obj = getContext();
			if (obj.has("period")) {
				state = obj.getString("period");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}
	public List<PlayerDetails> getUserJoined() {
		// Always returns a list, never null; it is empty when there is no "userInfos" key, and
		// holds only the players parsed so far if an entry fails.
		List<PlayerDetails> userList = new ArrayList<PlayerDetails>();
		try {
			JSONObject obj = getContext();
			if (obj.has("userInfos")) {
				JSONArray jsonArr = obj.getJSONArray("userInfos");
				for (int i = 0, length = jsonArr.length(); i < length; i++) {
					PlayerDetails player = new PlayerDetails();
					JSONObject userObj = jsonArr.getJSONObject(i);
					// Identity fields live in a nested "userJoined" object, while cards and
					// betCoins sit beside it on the entry itself.
					if (userObj.has("userJoined")) {
						JSONObject userInfoObj = userObj.getJSONObject("userJoined");
						if (userInfoObj.has("nickName")) {
							player.nickName = userInfoObj.getString("nickName");
						}
						if (userInfoObj.has("ico")) {
							player.ico = userInfoObj.getString("ico");
						}
						if (userInfoObj.has("coin")) {
							player.coin = userInfoObj.getString("coin");
						}
						if (userInfoObj.has("userId")) {
							player.userId = userInfoObj.getString("userId");
						}
						if (userInfoObj.has("storeName")) {
							player.storeName = userInfoObj.getString("storeName");
						}
					}
					// An entry without "cards" keeps the default "", the same as an empty value or
					// the literal text "null".
					if (userObj.has("cards")) {
						String cards = userObj.getString("cards");
						if (!TextUtils.isEmpty(cards) && !cards.equals("null")) {
							player.ctxCards = cards;
						} else {
							player.ctxCards = "";
						}
						
					}
					// A missing betCoins key leaves the default "0", while an empty value or the
					// text "null" gives "", so the two cases stay distinct.
					if (userObj.has("betCoins")) {
						String totalBetCoin = userObj.getString("betCoins");
						if (!TextUtils.isEmpty(totalBetCoin) && !totalBetCoin.equals("null")) {
							player.totalBetCoin = totalBetCoin;
						} else {
							player.totalBetCoin = "";
						}
						
					}
					userList.add(player);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}
	/**
	 * Gives the raw "userInfos" array without any conversion, or null when the key is absent.
	 */
	public JSONArray getUser() {
		JSONArray jsonArr = null;
		try {
			JSONObject obj = getContext();
			if (obj.has("userInfos")) {
				jsonArr = obj.getJSONArray("userInfos");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArr;
	}

	/**
	 * 获取上庄队列信息
	 */
	public List<PlayerDetails> getDealerQueue() {
		// Null when either "bankersChanged" or its "bankers" key is missing; entries parsed before
		// a failure are kept in the returned list.
		List<PlayerDetails> list = null;
		JSONObject obj = getContext();
		try {
			if (obj.has("bankersChanged")) {
				JSONObject jsonObj = obj.getJSONObject("bankersChanged");
				if (jsonObj.has("bankers")) {
					JSONArray jsonArr = jsonObj.getJSONArray("bankers");
					list = new ArrayList<PlayerDetails>();
					for (int i = 0, length = jsonArr.length(); i < length; i++) {
						JSONObject playerObj = jsonArr.getJSONObject(i);
						PlayerDetails player = new PlayerDetails();

						if (playerObj.has("nickName")) {
							player.nickName = playerObj.getString("nickName");
						}
						if (playerObj.has("coin")) {
							player.coin = playerObj.getString("coin");
						}
						list.add(player);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	/**
	 * 获取初始庄家的信息
	 */
	public PlayerDetails getDealerInfo() {
		// Only the first entry of "bankersChanged.bankers" is used, and null is returned when any
		// level is missing, the array is empty, or parsing fails.
		PlayerDetails banker = new PlayerDetails();
		JSONObject obj = getContext();
		try {
			if (obj.has("bankersChanged")) {
				JSONObject jsonObj = obj.getJSONObject("bankersChanged");
				if (jsonObj.has("bankers")) {
					JSONArray jsonArr = jsonObj.getJSONArray("bankers");
					int length = jsonArr.length();
					if (length > 0) {
						JSONObject playerObj = jsonArr.getJSONObject(0);
						if (playerObj.has("userId")) {
							banker.userId = playerObj.getString("userId");
						}
						if (playerObj.has("nickName")) {
							banker.nickName = playerObj.getString("nickName");
						}
						if (playerObj.has("coin")) {
							banker.coin = playerObj.getString("coin");
						}
						// Here isSystem is read as an int and only 1 sets it true; for example 0
						// or 2 leave it false, whereas DealerListContext reads the field as a
						// boolean.
						if (playerObj.has("isSystem")) {
							int num = playerObj.getInt("isSystem");
							if (num == 1) {
								banker.isSystem = true;
							}
						}
						return banker;
					}
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}

}

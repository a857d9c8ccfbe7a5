/*
 * Mutable holder of one player's state, filled field by field by the context parsers; strings
 * default to empty so absent JSON keys read as "".
 */
package com.ixvetor.ktvplantform.packet.model;

import android.graphics.Bitmap;

public class PlayerDetails {

	public String userId = "";
	public String nickName = "";
	public String coin = "";
	public String ico = "";
	public Bitmap icoBitmap = null;
	public boolean isSystem = false;// 是否为系统庄家。
	public boolean isDealer = false; // 是否是庄家的标记。

	// 用户的投注量（一局内当前投注额)
	public String totalBetCoin = "0";
	public String changedCoin = "";
	public String seatId = "";
	public String userToken = "";
	public boolean isLocal = false;
	public String storeName = "";
	public boolean isContainsA = false;//是否有A卡
	public int cardCount = 0;// 卡牌的个数
	public int cardNum = 0 ; //卡牌总数
	/**
	 * Empty builder per instance; appended to in place rather than replaced.
	 */
	public StringBuilder cards = new StringBuilder() ;
	/**
	 * RoundContext stores "" here when the cards value is empty or the text "null".
	 */
	public String ctxCards = ""; //上下文里对应的多张卡牌

	public PlayerDetails() {
	}
}

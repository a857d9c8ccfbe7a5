package com.ixvetor.ktvplantform.constants;

/**
 * 报文对象常量类
 *
 */
public class PacketModelConstants {

	/** 服务器向推流服务器或手机发起-服务器IP地址*/
	public static final String TARGET = "target";

	/** 服务器向手机发起-店铺名称*/
	public static final String STORENAME = "storeName";

	/** 服务器向手机发起-店铺排座信息*/
	public static final String SEATID = "seatId";

	/** 服务器向手机发起-是否在线*/
	public static final String ISOFFLINE = "isOffline";

	/** 用户信息表-用户ID*/
	public static final String USERID = "userId";

	/** 用户信息表-用户昵称*/
	public static final String NICKNAME = "nickName";

	/** 用户信息表-用户头像*/
	public final static String ICO = "ico";

	/** 用户信息表-显示投币的组成份数*/
	public static final String COIN = "coin";

	/** 用户信息表-该用户是否刚加入游戏房间*/
	public final static String USERJOINED = "userJoined";

	/** 信息表-信息内容*/
	public final static String CONTENT = "content";

	/** 信息表-是否是系统信息*/
	public final static String ISSYSTEM = "isSystem";

	/** 信息表-该信息是否是本地信息，即从前端添加*/
	public final static String ISLOCAL = "isLocal";

	/** 当前游戏状态-操作期间*/
	public final static String PERIOD = "period";

	/** 用户登录认证口令*/
	public final static String USERTOKEN = "userToken";

	/** 当前期间操作剩余时间*/
	public final static String REMAININGTIMES = "remainingTimes";

	/** 当前期间庄家变更*/
	public final static String BANKERSCHANGED = "bankersChanged";

	/** 本期庄家*/
	public final static String BANKERS = "bankers";

	/** 变更后的图币总数*/
	public final static String CHANGEDCOIN = "changedCoin";

	/** 变更原因*/
	public final static String REASON = "reason";

	/** 下注信息*/
	public final static String BETCOINS = "betCoins";

	/** 下注类型*/
	public final static String BETTYPE = "betType";

	/** 下注后余额*/
	public final static String REMAININGCOIN = "remainingCoin";

	/** 用户信息（多个）*/
	public final static String USERINFOS = "userInfos";

	/** 牌-对象数组*/
	public final static String CARDS = "cards";

	/** 总投注额*/
	public final static String TOTALBETCOIN = "totalBetCoin";

	/** 本条信息类型*/
	public final static String MSGTYPE = "msgType";

}

/*
 * Builds the JSON strings the client sends. Each one carries a local timestamp under "time", a
 * command name, and a "context" object. A single lazily created instance keeps track of connection
 * ids. getHandShake records ids into MainApplication. getReConnectHandShake shifts the ids held in
 * this instance, and getReConnection later sends those. Every builder catches JSONException, logs
 * its message and returns null.
 */
package com.ixvetor.ktvplantform.packet;

import android.util.Log;

import com.ixvetor.ktvplantform.app.MainApplication;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPacket {

	public static final String TAG = RequestPacket.class.getSimpleName();
	public static final String MSGTYPE 							= "msgType";
	public static final String COMMAND 							= "command";
	public static final String CONTEXT 							= "context";
	public static final String USERTOKEN 						= "userToken";
	public static final String TERMINALTOKEN 					= "terminalToken";
	public static final String NEW_CONNECTIONID 				= "newConnectionId";
	public static final String OLD_CONNECTIONID 				= "oldConnectionId";
	public static final String ISRECONNECTING 					= "isReconnecting";
	public static final String TIME 							= "time";
	public static final String CONTENT 							= "content";
	public static final String TARGET			 				= "target";
	public static final String HEARTBEAT 						= "HEARTBEAT";
	public static final String JOY_MACHINE_DISCONNECTED			= "JOY_MACHINE_DISCONNECTED";
	public static final String SIGN 							= "SIGN";
	public static final String COIN								= "coin";

	public static final String JOY_BLACKJACK_REQUEST_CARD 		= "JOY_BLACKJACK_REQUEST_CARD";  		// 要牌
	public static final String JOY_BLACKJACK_END_CARDS_REQUEST 	= "JOY_BLACKJACK_END_CARDS_REQUEST";	// 不再要牌
	public static final String JOY_BLACKJACK_BET 				= "JOY_BLACKJACK_BET"; 			  		//	下注				
	public static final String JOY_BLACKJACK_DOUBLE_BET 		= "JOY_BLACKJACK_DOUBLE_BET";  			// 下双倍注
	public static final String JOY_BLACKJACK_GET_USERS 			= "JOY_BLACKJACK_GET_USERS";			// 获取房间用户列表
	public static final String JOY_BLACKJACK_GET_BANKERS 		= "JOY_BLACKJACK_GET_BANKERS";			// 获取所有申请上庄列表
	public static final String JOY_BLACKJACK_BE_BANKER 			= "JOY_BLACKJACK_BE_BANKER";			// 申请上庄
	public static final String JOY_BLACKJACK_FIGHT_BANKER 		= "JOY_BLACKJACK_FIGHT_BANKER";			// 抢庄
	public static final String JOY_BLACKJACK_OFF_BANKER 		= "JOY_BLACKJACK_OFF_BANKER";			// 申请下庄
	public static final String JOY_BLACKJACK_MAX 				= "JOY_BLACKJACK_MAX";					// 最新牌局结果
	public static final String JOY_BLACKJACK_USER_LEAVED 		= "JOY_BLACKJACK_USER_LEAVED";			// 用户退出房间
	public static final String JOY_CHAT_MESSAGE_SENDED 			= "JOY_CHAT_MESSAGE_SENDED";			// 聊天

	/**
	 * Fetched once, when the singleton is created. The tokens and ids are read from it at the
	 * moment each packet is built.
	 */
	private MainApplication application = MainApplication.getInstance();
	/**
	 * Set from a server reply by getHandShake (new id only) and by getReConnectHandShake (both
	 * ids). These are separate from the ids kept in MainApplication.
	 */
	private String oldConnectionId = null;
	private String newConnectionId = null;

	/**
	 * The JVM creates the holder's instance once, on the first getInstance call.
	 */
	private static class SingleHodler {
		private static RequestPacket instance = new RequestPacket();
	}

	/**
	 * 获取字符串中的字节数
	 * 
	 * @param content
	 *            字符串
	 * @return
	 */
	public int getContentLength(String content) {
		// Returns the UTF-8 byte count, not the character count. "中" counts as 3.
		byte[] b = null;
		try {
			b = content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b.length;
	}

	public static RequestPacket getInstance() {
		return SingleHodler.instance;
	}
	
	/**
	 * 手机第一次链接所做操作
	 * @param jsonStr
	 */
	public String getHandShake(String jsonStr) {
		String handShake = null;
		try {
			// A null reply produces no packet, and the method returns null.
			if (jsonStr != null) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				if (jsonObj.has(CONTEXT)) {
					// If the reply's context lacks newConnectionId, getString throws before any id
					// changes, and the method returns null.
					newConnectionId = jsonObj.getJSONObject(CONTEXT).getString(
							NEW_CONNECTIONID);
					// On the first connection both ids become the same value. After that the
					// previous new id shifts into old. For example, replies A and then B give
					// old=A, new=A, and then old=A, new=B.
					if (null == application.newConnectionId) {
						application.newConnectionId = newConnectionId;
						application.oldConnectionId = newConnectionId;
					} else {
						application.oldConnectionId = application.newConnectionId;
						application.newConnectionId = newConnectionId;
					}
				}

				JSONObject newObj = new JSONObject();
				// The timestamp uses the device's local time zone with millisecond precision.
				newObj.put(
						TIME,
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
								.format(new Date()));
				newObj.put(COMMAND, SIGN);
				JSONObject context = new JSONObject();
				context.put(NEW_CONNECTIONID, application.newConnectionId);
				// A first handshake is always sent with isReconnecting false.
				context.put(ISRECONNECTING, false);
				context.put(OLD_CONNECTIONID, application.oldConnectionId);
				context.put(TERMINALTOKEN, application.terminalToken);
				newObj.put(CONTEXT, context);
				handShake = newObj.toString();
				// the packet carries the terminal token, so only the command is logged
				Log.i(TAG, "====handShake" + SIGN);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return handShake;
	}

	/**
	 * 手机重连所做操作
	 * @param jsonStr
	 * @return
	 */
	public String getReConnectHandShake(String jsonStr) {
		String handShake = null;
		if (jsonStr != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				if (jsonObj.has(CONTEXT)) {
					// Only this instance's ids shift here; MainApplication's ids are left as they
					// are. A previous new id B followed by reply C gives old=B, new=C, and
					// getReConnection then sends those two.
					oldConnectionId = newConnectionId;
					newConnectionId = jsonObj.getJSONObject(CONTEXT).getString(
							NEW_CONNECTIONID);
				}
				JSONObject newObj = new JSONObject();
				newObj.put(
						TIME,
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
								.format(new Date()));
				// Despite the method's name, what it sends back is a heartbeat with an empty
				// context. The reply is used only to record the new connection id.
				newObj.put(COMMAND, HEARTBEAT);
				JSONObject context = new JSONObject();
				newObj.put(CONTEXT, context);
				handShake = newObj.toString();
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return handShake;
	}

	/**
	 * 手机心跳所做操作
	 * @return
	 */
	public String getHeartPacket() {
		String heartPacket = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(TIME,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
							.format(new Date()));
			jsonObj.put(COMMAND, HEARTBEAT);
			JSONObject context = new JSONObject();
			jsonObj.put(CONTEXT, context);
			heartPacket = jsonObj.toString();
			// The heartbeat holds no token, so the whole packet is logged.
			Log.i(TAG, heartPacket);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return heartPacket;
	}

	/**
	 * 获取重连信息json串
	 * @param terminalToken
	 * @return
	 */
	public String getReConnection(String terminalToken) {
		String reConnectionInfo = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(TIME,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
							.format(new Date()));
			jsonObj.put(COMMAND, SIGN);
			JSONObject context = new JSONObject();
			// Both ids come from the instance fields set by getHandShake and
			// getReConnectHandShake, not from MainApplication.
			context.put(NEW_CONNECTIONID, newConnectionId);
			context.put(OLD_CONNECTIONID, oldConnectionId);
			context.put(ISRECONNECTING, true);
			context.put(TERMINALTOKEN, application.terminalToken);
			jsonObj.put(CONTEXT, context);
			reConnectionInfo = jsonObj.toString();
			Log.i(TAG, SIGN);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return reConnectionInfo;
	}

	/**
	 * 获取发送命令的json串
	 * 
	 * @param command
	 *            命令
	 * @return
	 */
	public String getReqData(String command) {
		String reqData = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(TIME,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
							.format(new Date()));
			jsonObj.put(COMMAND, command);
			JSONObject context = new JSONObject();
			// The userToken field is filled from the application's terminalToken.
			context.put(USERTOKEN, application.terminalToken);
			jsonObj.put(CONTEXT, context);
			reqData = jsonObj.toString();
			Log.i(TAG, "====command" + command);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return reqData;
	}
	
	/**
	 * 获取下注实体
	 * 
	 * @param coin			硬币数
	 * @return
	 */
	public String getBetEntity(int coin) {
		String reqData = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
			jsonObj.put(COMMAND, JOY_BLACKJACK_BET);
			JSONObject context = new JSONObject();
			context.put(USERTOKEN, application.terminalToken);
			// The coin count is written as a JSON number.
			context.put(COIN, coin);
			jsonObj.put(CONTEXT, context);
			reqData = jsonObj.toString();
			Log.i(TAG, "====下注" + coin);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return reqData;
	}
	
	/**
	 * 获取互动表情实体
	 * 
	 * @param content 			表情内容
	 * @param target 			接收者
	 * @param msgType           实体类型 1.普通消息  2.表情  3.图片 
	 * @return
	 */
	public String getChatEntity(String content, String target, int msgType) {
		String expEntity = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
			jsonObj.put(COMMAND, JOY_CHAT_MESSAGE_SENDED);
			JSONObject context = new JSONObject();
			context.put(USERTOKEN, application.terminalToken);
			context.put(CONTENT, content);
			context.put(TARGET, target);
			context.put(MSGTYPE, msgType);
			jsonObj.put(CONTEXT, context);
			expEntity = jsonObj.toString();
			Log.i(TAG, "====互动表情实体" + JOY_CHAT_MESSAGE_SENDED);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return expEntity;
	}
	
	/**
	 * 获取退出实体
	 * 
	 * @return
	 */
	public String getExitEntity() {
		String entity = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
			jsonObj.put(COMMAND, JOY_MACHINE_DISCONNECTED);
			JSONObject context = new JSONObject();
			// This key is a literal rather than one of the constants, and it takes the current
			// connection id from MainApplication.
			context.put("connectionId", application.newConnectionId);
			jsonObj.put(CONTEXT, context);
			entity = jsonObj.toString();
			Log.i(TAG, "====退出" + entity);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return entity;
	}
	
	 
}

/*
 * Reads the sender, content, target and message type of an image expression message from the reply
 * context.
 */
package com.ixvetor.ktvplantform.packet.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 用于解析图像表情传递的信息
 */

public class ExpressionReceivedContext extends BasicContext {
	
	public ExpressionReceivedContext(String info) {
		super(info);
	}
	
	/**
	 * 获取发送表情的玩家id
	 * 
	 * @return userId
	 */
	public String getUserId(){
		// The getters below each parse the context again and return null for a missing key;
		// failures are printed, not logged under TAG.
		JSONObject obj = getContext();
		String userId = null;
		try {
			if (obj.has("userId")) {
				userId = obj.getString("userId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return userId;
	}
	/**
	 * 获取图像表情对应的content
	 * 
	 * @return content
	 */
	public String getContent(){
		JSONObject obj = getContext();
		String content = null;
		try {
			if (obj.has("content")) {
				content = obj.getString("content");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return content;
	}
	/**
	 * 获取接收图像表情的对象userId
	 * 
	 * @return targetId
	 */
	public String getTarget(){
		JSONObject obj = getContext();
		String target = null;
		try {
			if (obj.has("target")) {
				target = obj.getString("target");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return target;
	}
	/**
	 * 获取的表情类型 消息类型，1为图片，2为光圈
	 * @return 没有msgType时返回0
	 */
	public int getMsgType() {
		JSONObject obj = getContext();
		Integer msgtype = null;
		try {
			if (obj.has("msgType")) {
				msgtype = obj.getInt("msgType");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The boxed Integer lets a missing key be told apart from a real value before falling back
		// to 0.
		return msgtype != null ? msgtype : 0;
	}

}

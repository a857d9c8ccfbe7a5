package com.ixvetor.ktvplantform.packet.model;

/**
 * Plain chat message holder; every field starts as an empty string rather than null.
 */
public class ChatMsgInfo {
	public String fromUserId = "";// 发送方的Id
	public String fromName = "";// 发送方的昵称
	public String content = "";// 聊天消息内容
	public String toName = "";// 接收方昵称 ==="" 接收方为所有人 ===="昵称"接收方为对应的人

	public ChatMsgInfo() {
	}

}

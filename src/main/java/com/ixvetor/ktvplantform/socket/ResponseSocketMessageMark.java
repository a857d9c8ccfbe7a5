package com.ixvetor.ktvplantform.socket;

/**
 * Maps command strings from the server to Android Handler message codes, exposed as one lazily
 * created singleton through the holder class. getMessageMark compares the command case-sensitively
 * against each constant in turn; for example, "JOY_USER_LEAVED" yields 0x09, while any unlisted
 * string yields 101, which matches no M_ constant. The codes run from 0x00 to 0x0D with no gaps.
 * M_DISCONNECT has no command string and is posted directly by the socket handler. The check order
 * does not follow the numbering, so each result comes from its named constant, not its position. A
 * null command throws NullPointerException.
 */
public class ResponseSocketMessageMark {
	
	//socket 通讯广播信息
	public static final String SIGN = "SIGN" ;
	public static final String SIGNED = "SIGNED" ;
	public static final String JOY_BLACKJACK_STATE_START = "JOY_BLACKJACK_STATE_START" ;
	public static final String JOY_BLACKJACK_CARDS_DELIVERY = "JOY_BLACKJACK_CARDS_DELIVERY" ;
	public static final String JOY_BLACKJACK_BEGIN_CARDS_REQUEST = "JOY_BLACKJACK_BEGIN_CARDS_REQUEST" ;
	public static final String JOY_BANKERS_CHANGED = "JOY_BANKERS_CHANGED" ;
	public static final String JOY_BLACKJACK_BET_RESULT = "JOY_BLACKJACK_BET_RESULT" ;
	public static final String JOY_USER_JOINED = "JOY_USER_JOINED" ;
	public static final String JOY_STAGEPROPERTY_COIN_CHANGED = "JOY_STAGEPROPERTY_COIN_CHANGED" ;
	public static final String JOY_USER_LEAVED = "JOY_USER_LEAVED" ;
	public static final String JOY_CHAT_MESSAGE_RECEIVED = "JOY_CHAT_MESSAGE_RECEIVED" ;
	public static final String JOY_BLACKJACK_ROUND_CONTEXT = "JOY_BLACKJACK_ROUND_CONTEXT";
	public static final String JOY_MACHINE_DUPLICATE = "JOY_MACHINE_DUPLICATE";

	//Handler 消息编号
	public static final int M_SIGN = 0x00 ;
	public static final int M_SIGNED = 0x01 ;
	public static final int M_JOY_BLACKJACK_STATE_START = 0x02 ;
	public static final int M_JOY_BLACKJACK_CARDS_DELIVERY = 0x03 ;
	public static final int M_JOY_BLACKJACK_BEGIN_CARDS_REQUEST = 0x04 ;
	public static final int M_JOY_BLACKJACK_BET_RESULT = 0x05 ;
	public static final int M_JOY_BANKERS_CHANGED = 0x06 ;
	public static final int M_JOY_USER_JOINED = 0x07 ;
	public static final int M_JOY_STAGEPROPERTY_COIN_CHANGED = 0x08 ;
	public static final int M_JOY_USER_LEAVED = 0x09 ;
	public static final int M_JOY_CHAT_MESSAGE_RECEIVED = 0x0A ;
	public static final int M_JOY_BLACKJACK_ROUND_CONTEXT = 0x0B ;
	/**
	 * The code BlackjackSocketHandler sends on disconnect.
	 */
	public static final int M_DISCONNECT = 0x0C ;
	public static final int M_JOY_MACHINE_DUPLICATE = 0x0D ;
	
	private static class SingletonHolder {
		private static ResponseSocketMessageMark instance = new ResponseSocketMessageMark() ;
	}
	public static ResponseSocketMessageMark getInstance (){
		return SingletonHolder.instance ;
	}
	
	//将 command 映射为消息编号，未知命令返回 101
	public int getMessageMark(String command) {
		if (command.equals(SIGN)) {
			return M_SIGN ;
		} else if(command.equals(SIGNED)) {
			return M_SIGNED ;
		}else if(command.equals(JOY_BLACKJACK_STATE_START)) {
			return M_JOY_BLACKJACK_STATE_START ;
		}else if (command.equals(JOY_BANKERS_CHANGED)) {
			return M_JOY_BANKERS_CHANGED ;
		}else if (command.equals(JOY_BLACKJACK_BET_RESULT)) {
			return M_JOY_BLACKJACK_BET_RESULT ;
		}else if (command.equals(JOY_BLACKJACK_CARDS_DELIVERY)) {
			return M_JOY_BLACKJACK_CARDS_DELIVERY ;
		}else if (command.equals(JOY_BLACKJACK_BEGIN_CARDS_REQUEST)) {
			return M_JOY_BLACKJACK_BEGIN_CARDS_REQUEST ;
		}else if (command.equals(JOY_USER_JOINED)) {
			return M_JOY_USER_JOINED ;
		}else if (command.equals(JOY_STAGEPROPERTY_COIN_CHANGED)) {
			return M_JOY_STAGEPROPERTY_COIN_CHANGED ;
		}else if (command.equals(JOY_USER_LEAVED)) {
			return M_JOY_USER_LEAVED ;
		}else if (command.equals(JOY_CHAT_MESSAGE_RECEIVED)) {
			return M_JOY_CHAT_MESSAGE_RECEIVED ;
		}else if (command.equals(JOY_BLACKJACK_ROUND_CONTEXT)) {
			return M_JOY_BLACKJACK_ROUND_CONTEXT ;
		}else if (command.equals(JOY_MACHINE_DUPLICATE)) {
			return M_JOY_MACHINE_DUPLICATE ;
		}else {
			return 101 ;
		}
	}
	
	
}

/*
 * Shared message codes and bundle keys: the int W_ values are the Message.what codes that tasks
 * pass to obtainMessage, and the String values are the Bundle keys under which the tasks store
 * their results.
 */
package com.ixvetor.ktvplantform.task;

public class TaskWhatConstants {
	
	public static final int W_GET_HOST 							= 1;
	public static final int W_GET_TOKEN 						= 2;
	public static final int W_GET_SOCKET_address 				= 3;
	/**
	 * Both validation-code request tasks use this code, so a handler cannot tell their replies
	 * apart by what alone.
	 */
	public static final int W_GET_REQUEST_VALIDATE_CODE 		= 4;
	public static final int W_REGISTER 							= 5;
	public static final int W_FIND_BACKPWD 						= 6;
	public static final int W_SPAN_LOGIN 						= 7;
	public static final int W_TERMINALCONNECTED4APPS 			= 8;
	public static final int W_APP_LOGIN 						= 9;
	public static final int W_LOGINFORGAME 						= 10;
	public static final int W_LOGINOUT 							= 11;
	public static final int W_CHANGE_LOGIN_APPPWD 				= 12;
	public static final int W_CHANGE_HEAD_IMAGE 				= 13;
	public static final int W_GET_RECHARGES 					= 14;
	public static final int W_TOKENISVALID 						= 15;
	
	
//页面固定位置类型
    public static final int W_TOP_POS = 110;
    public static final int W_RIGHT_TOP_POS = 111;
    public static final int W_RIGHT_BOTTOM_POS  = 112;
    public static final int W_BOTTOM_POS = 113;
    public static final int W_LEFT_BOTTOM_POS = 114;
    public static final int W_LEFT_TOP_POS = 115;

//页面固定位置模块类型
    public static final int W_DATATYPE = 101;
    public static final int W_DISTANCETYPE = 102;
	
    /**
     * Several tasks share these keys, so a receiver must read the key that the sending task wrote;
     * in the me tasks, INFO carries the failure text.
     */
    public static final String HOST 							= "host";
	public static final String TOKEN 							= "token";
	public static final String VALIDATECODE 					= "ValidateCode";
	public static final String REGISTER 						= "register";
	public static final String FIND_PWD 						= "findBackPwd";
	public static final String SPAN_LOGIN 						= "spanLogin";
	public static final String NORMAL_LOGIN						= "normalLogin";
	/**
	 * This has the same value as NORMAL_LOGIN, so a bundle written with either key is read by the
	 * other; LoginTask writes NORMAL_LOGIN.
	 */
	public static final String APP_LOGIN 						= "normalLogin";
	public static final String LOGINFORGAME						= "loginForGame";
	public static final String LOGINOUT							= "loginOut";
	
	public static final String CHANGE_LOGIN_APPPWD				= "changeLoginAppPwd";
	public static final String CHANGE_HEAD_IMAGE				= "changeHeadImg";
	public static final String INFO								= "info";
	public static final String HUNTING_SOCKET					= "huntingSocket";
	public static final String LOGIN4APP						= "login4App";
	public static final String TERMINAL_CONNECTED_4APPS			= "terminalConnected4apps";
	
	

	public static final String GETRECHARGES						= "getRecharges";
	public static final String TOKENISVALID						= "tokenIsValid";

}

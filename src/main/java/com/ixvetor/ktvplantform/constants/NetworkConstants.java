/*
 * User-facing Chinese messages for network status and data loading; all are compile-time
 * constants, so classes using them need recompiling after an edit.
 */
package com.ixvetor.ktvplantform.constants;

/**
 * 网络模块常量字符串
 * 
 */
public class NetworkConstants {
	
	//网络环境
	public static final String NETWORK_CONNECTED="网络已连接";
	public static final String NETWORK_DISCONNECTED="网络已断开";
	public static final String NETWORK_CONNECTING_TIMEOUT="网络连接超时";
	public static final String NETWORK_NOT_AVAILABLE="当前网络不可用";
    public static final String GET_DATA_FAILED = "获取数据失败，请稍后重试";

	// 网络基本常量
	public static final String NO_DATA_GET = "没有新数据";
}

package com.ixvetor.ktvplantform.constants;

/**
 * 通用状态常量
 *
 */
public class GenericStatesConstants {

	/** 成功 */
	public final static int SUCCESS = 0;

	/** 失败 */
	public final static int FAILED = 1;

	/** 发生错误 */
	public final static int ERROR = 2;

	/** 请求被拒绝 */
	public final static int REFUSED = 3;

}

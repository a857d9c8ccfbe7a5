/*
 * Checks mobile numbers with one regular expression that must match the whole string.
 */
package com.ixvetor.ktvplantform.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularExpressionVerify {

	/**
	 * 手机号：1开头、第二位为3至9的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}
}

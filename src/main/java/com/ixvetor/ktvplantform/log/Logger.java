/*
 * Thin wrapper over android.util.Log that tags each line with the simple class name; a null
 * message is logged as the text "null".
 */
package com.ixvetor.ktvplantform.log;

import android.util.Log;

/**
 * 日志工具，以类名为 TAG 输出到 Logcat。
 */
public class Logger {

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void i(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Uses the tag passed in, not the stored one.
	 */
	public void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}

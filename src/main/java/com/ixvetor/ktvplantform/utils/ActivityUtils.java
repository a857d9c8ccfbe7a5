/*
 * Static helper that replaces an activity's pending transition with no enter animation and
 * push_left_out on exit.
 */
package com.ixvetor.ktvplantform.utils;

import android.app.Activity;

import com.ixvetor.ktvplantform.R;

public class ActivityUtils {
	
	/**
	 * 设置退出时的动画（push_left_out）
	 * 
	 * @param activity
	 */
	public static void setTheAnimation(Activity activity) {
		activity.overridePendingTransition(0, R.anim.push_left_out);
	}
}

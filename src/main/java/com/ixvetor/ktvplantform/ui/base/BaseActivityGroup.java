/*
 * Base for activity groups. onCreate removes the title bar, caches the application context,
 * resources, display width and height and the MainApplication instance, then calls create(), the
 * hook in which subclasses build their views.
 */
package com.ixvetor.ktvplantform.ui.base;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;

import com.ixvetor.ktvplantform.app.MainApplication;

public class BaseActivityGroup extends ActivityGroup {
	protected String TAG = null;
	protected Context context = null;
	public Resources resource = null;
	protected MainApplication application = null;
	//屏幕宽度
	protected int width;
	//屏幕高度
	protected int height;

	public BaseActivityGroup() {
		// getClass cannot be overridden, so even through super it gives the runtime subclass's
		// simple name.
		this.TAG = super.getClass().getSimpleName();
		this.context = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before any content view is set, which is why subclasses do their layout
		// work in create(), called after it.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = super.getApplicationContext();
		resource = super.getResources();
		width = super.getWindowManager().getDefaultDisplay().getWidth();
		height = super.getWindowManager().getDefaultDisplay().getHeight();
		application = MainApplication.getInstance();
		create();
	}

	protected void create() {

	}

	@Override
	public void onBackPressed() {
		// Runs onDestroy, including any subclass override, before the default back handling.
		onDestroy();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

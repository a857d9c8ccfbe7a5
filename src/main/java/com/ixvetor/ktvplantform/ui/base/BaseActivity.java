package com.ixvetor.ktvplantform.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.local.LocalAccessor;
import com.ixvetor.ktvplantform.ui.game.SoundPlayer;
import com.ixvetor.ktvplantform.utils.ToastUtil;

import java.util.Stack;

public class BaseActivity extends Activity {
	protected String TAG = null;
	protected Context context = null;
	public Resources resource = null;
	protected MainApplication application = null;
	//屏幕宽度
	protected int width;
	//屏幕高度
	protected int height;
	protected LocalAccessor localAccessor = null;
	protected LayoutInflater factory = null;
	// One player per process: each new SoundPlayer re-creates its static players.
	protected static SoundPlayer soundPlayer = null;
	protected ScreenManager scManager = ScreenManager.getScreenManager();
	private ProgressDialog progressDialog = null;

	public BaseActivity() {
		this.TAG = super.getClass().getSimpleName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = super.getApplicationContext();
		resource = super.getResources();
		width = super.getWindowManager().getDefaultDisplay().getWidth();
		height = super.getWindowManager().getDefaultDisplay().getHeight();
		application = MainApplication.getInstance();
		localAccessor = LocalAccessor.getInstance(context);
		factory = LayoutInflater.from(this);
		if (soundPlayer == null) {
			soundPlayer = new SoundPlayer(context);
		}
		create();
	}

	/**
	 * Subclass hook, called once at the end of onCreate after the fields above are set.
	 */
	protected void create() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Plays only when the screen has turned its music flag on before this call.
		soundPlayer.startMusic();
	}

	@Override
	protected void onPause() {
		// The player is shared: the next screen plays music only if it turns the flag on again.
		soundPlayer.is_musicOpen = false;
		super.onPause();
	}

	public void showToast(String info) {
		ToastUtil.show(this, info);
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载数据中...");
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void jump2Activity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * The "num" extra is the page the target opens on.
	 */
	public void jump2Activity(Activity activity, Class<?> cls, int num) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("num", num);
		activity.startActivity(intent);
	}

	/**
	 * Clears InputMethodManager's private view fields that still point at a view of destContext.
	 */
	public static void fixInputMethodManagerLeak(Context destContext) {
		MainActivityGroup.fixInputMethodManagerLeak(destContext);
	}

	/**
	 * The stack of open screens that push themselves in create() and pop themselves on back.
	 */
	public static class ScreenManager {
		private static ScreenManager instance = null;
		private Stack<Activity> activityStack = new Stack<Activity>();

		public static ScreenManager getScreenManager() {
			if (instance == null) {
				instance = new ScreenManager();
			}
			return instance;
		}

		public void pushActivity(Activity activity) {
			activityStack.push(activity);
		}

		public void popActivity(Activity activity) {
			activityStack.remove(activity);
			activity.finish();
		}
	}
}

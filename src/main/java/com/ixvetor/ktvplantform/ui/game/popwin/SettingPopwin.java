/*
 * Builds and drives the settings popup on the blackjack prepare screen: the user's head image and
 * account name, sound and music on/off switches, and a change-account button. The constructor
 * keeps the activity, size and sound player, takes the MainApplication singleton and inflates the
 * popup once. setData copies the current user in, and showPopwin and closePopWin toggle the
 * window. Switch taps set SoundPlayer's static soundOpen or musicOpen flag, start or stop music
 * for the music switch, and redraw the row through reSetSoundFlag or reSetMusicFlag, which keep a
 * local 0/1 state per switch. Change account opens BlackjackInitalActivity and finishes the
 * prepare activity.
 */
package com.ixvetor.ktvplantform.ui.game.popwin;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.ui.game.BlackjackInitalActivity;
import com.ixvetor.ktvplantform.ui.game.BlackjackPrepareActivity;
import com.ixvetor.ktvplantform.ui.game.SoundPlayer;
import com.ixvetor.ktvplantform.widget.CircleImageView;

public class SettingPopwin implements OnClickListener {
	/**
	 * Field initialisers run before this body even though they are written below it, so their null
	 * defaults never overwrite these assignments; factory must be set before initPopwin inflates
	 * the layout.
	 */
	public SettingPopwin(BlackjackPrepareActivity bjPrepareActivity,
			int width, int height, SoundPlayer soundPlayer) {
		this.bjPrepareActivity = bjPrepareActivity;
		this.factory = LayoutInflater.from(bjPrepareActivity);
		application = MainApplication.getInstance();
		this.width = width;
		this.height = height;
		this.soundPlayer = soundPlayer;
		initPopwin();
	}

	private BlackjackPrepareActivity bjPrepareActivity = null;
	private LayoutInflater factory = null;
	private MainApplication application = null;
	private PopupWindow popWin = null;
	private CircleImageView head_civ = null;
	private TextView nickName_tv = null;
	private Button changeAccount_btn;
	private View parentView = null;
	private RelativeLayout sound_lv;
	private RelativeLayout music_lv;
	private ImageView soundOpen_iv;
	private ImageView musicOpen_iv;
	private ImageView soundClose_iv;
	private ImageView musicClose_iv = null;
	/**
	 * Local switch state: 0 means on, 1 means off. Both start at 0 and are not read from
	 * SoundPlayer's static flags, so a row is first redrawn only when it moves to 1.
	 */
	private volatile int soundFlag = 0;
	private volatile int musicFlag = 0;
	private SoundPlayer soundPlayer = null;
	private int width, height;

	private final void initPopwin() {
		if (null == parentView) {
			parentView = factory.inflate(
					R.layout.bj_popwin_bj_prepare_setting, null);
			head_civ = (CircleImageView) parentView
					.findViewById(R.id.civ_popwin_prepare_setting_head);
			nickName_tv = (TextView) parentView
					.findViewById(R.id.tv_popwin_prepare_setting_nick);
			changeAccount_btn = (Button) parentView
					.findViewById(R.id.btn_popwin_prepare_setting_changeAccount);
			sound_lv = (RelativeLayout) parentView
					.findViewById(R.id.rl_popwin_prepare_setting_sound);
			music_lv = (RelativeLayout) parentView
					.findViewById(R.id.rl_popwin_prepare_setting_music);
			soundOpen_iv = (ImageView) parentView
					.findViewById(R.id.iv_popwin_prepare_setting_sound_open);
			musicOpen_iv = (ImageView) parentView
					.findViewById(R.id.iv_popwin_prepare_setting_music_open);
			soundClose_iv = (ImageView) parentView
					.findViewById(R.id.iv_popwin_prepare_setting_sound_close);
			musicClose_iv = (ImageView) parentView
					.findViewById(R.id.iv_popwin_prepare_setting_music_close);

			changeAccount_btn.setOnClickListener(this);
			soundOpen_iv.setOnClickListener(this);
			soundClose_iv.setOnClickListener(this);
			musicOpen_iv.setOnClickListener(this);
			musicClose_iv.setOnClickListener(this);
		}
		if (null == popWin) {
			// Sized from both screen dimensions with integer division; for 1920x1080 the window is
			// 1920*7/10 = 1344 wide and 1080*3/4 = 810 high.
			popWin = new PopupWindow(parentView, width * 7 / 10, height * 3
					/ 4, true);
			// Same empty background and outside-touch setup as PlayInfoPopWin, so a tap outside
			// dismisses the popup.
			popWin.setBackgroundDrawable(new BitmapDrawable());
			popWin.setOutsideTouchable(true);
		}
	}

	public final void setData() {
		// Each view is overwritten only when the value exists, so a missing head image or account
		// leaves what the view showed before. application.user itself must be non-null.
		if (null != application.user.headImg) {
			head_civ.setImageBitmap(application.user.headImg);
		}
		if (null != application.user.account) {
			nickName_tv.setText(application.user.account);
		}
	}

	public final void showPopwin() {
		if (null != popWin && !popWin.isShowing()) {

			// Centred on the prepare activity's root view; nothing happens if the popup is already
			// showing.
			popWin.showAtLocation(bjPrepareActivity.getView(), Gravity.CENTER,
					0, 0);
		}
	}

	public final void closePopWin() {
		if (null != popWin && popWin.isShowing()) {
			popWin.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch plays the same click sound first. The switch branches set the static flag
		// before redrawing, so the setting changes even when the local flag already matches and no
		// redraw follows.
		switch (v.getId()) {
		case R.id.iv_popwin_prepare_setting_sound_open:
			soundPlayer.playSounds(1, 0);

			SoundPlayer.soundOpen = true;
			reSetSoundFlag(0);
			break;
		case R.id.iv_popwin_prepare_setting_sound_close:
			soundPlayer.playSounds(1, 0);
			SoundPlayer.soundOpen = false;
			reSetSoundFlag(1);
			break;
		case R.id.iv_popwin_prepare_setting_music_open:
			soundPlayer.playSounds(1, 0);
			SoundPlayer.musicOpen = true;
			// Only the music branches act at once through startMusic or stopAllMusic; the sound
			// branches just change the static flag.
			soundPlayer.startMusic();
			reSetMusicFlag(0);
			break;
		case R.id.iv_popwin_prepare_setting_music_close:
			soundPlayer.playSounds(1, 0);
			SoundPlayer.musicOpen = false;
			soundPlayer.stopAllMusic();
			reSetMusicFlag(1);
			break;
		case R.id.btn_popwin_prepare_setting_changeAccount:
			soundPlayer.playSounds(1, 0);
			Intent intent = new Intent(bjPrepareActivity,
					BlackjackInitalActivity.class);
			// The prepare activity finishes right after launching BlackjackInitalActivity, so Back
			// does not return to it.
			bjPrepareActivity.startActivity(intent);
			bjPrepareActivity.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Redraws only on an actual change. State 0 shows the open background with the close icon, so
	 * the visible icon is the next action; state 1 shows the closed background with the open icon.
	 * Any other value is stored but changes no view.
	 */
	private void reSetSoundFlag(int soundFlag) {
		if (this.soundFlag != soundFlag) {
			this.soundFlag = soundFlag;
			if (this.soundFlag == 0) {
				sound_lv.setBackgroundResource(R.drawable.bj_pre_bg_onoff_open);
				soundClose_iv.setVisibility(View.VISIBLE);
				soundOpen_iv.setVisibility(View.GONE);
			}
			if (this.soundFlag == 1) {
				sound_lv.setBackgroundResource(R.drawable.bj_pre_bg_onoff_close);
				soundClose_iv.setVisibility(View.GONE);
				soundOpen_iv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same scheme for the music row: tapping music close in state 0 stores 1, switches the
	 * background to closed, hides musicClose_iv and shows musicOpen_iv.
	 */
	private void reSetMusicFlag(int musicFlag) {
		if (this.musicFlag != musicFlag) {
			this.musicFlag = musicFlag;
			if (this.musicFlag == 0) {
				music_lv.setBackgroundResource(R.drawable.bj_pre_bg_onoff_open);
				musicClose_iv.setVisibility(View.VISIBLE);
				musicOpen_iv.setVisibility(View.GONE);
			}
			if (this.musicFlag == 1) {
				music_lv.setBackgroundResource(R.drawable.bj_pre_bg_onoff_close);
				musicClose_iv.setVisibility(View.GONE);
				musicOpen_iv.setVisibility(View.VISIBLE);
			}
		}
	}
}

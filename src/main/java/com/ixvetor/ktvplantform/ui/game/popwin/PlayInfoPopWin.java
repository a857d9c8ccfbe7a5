/*
 * Shows a centred popup card over the blackjack game screen with one player's avatar, nickname,
 * ID, coin and store name, and turns taps on its icons into chat actions. The constructor inflates
 * the layout and builds the PopupWindow once. setData fills the views and stores the player, and
 * showPlayInfoWin and closePlayInfoWin toggle visibility. Each tap on the at-him icon or one of
 * the six cat icons closes the card and plays a click sound. It then either opens the activity's
 * chat popup for that player or sends a chat entity addressed to the player's userId. setData must
 * run before any icon is tapped, because onClick dereferences the stored player.
 */
package com.ixvetor.ktvplantform.ui.game.popwin;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.packet.RequestPacket;
import com.ixvetor.ktvplantform.packet.model.PlayerDetails;
import com.ixvetor.ktvplantform.ui.game.BlackjackInGameActivity;
import com.ixvetor.ktvplantform.ui.game.SoundPlayer;
import com.ixvetor.ktvplantform.ui.game.surface.BlackjackInGameSurfaceView;
import com.ixvetor.ktvplantform.widget.CircleImageView;

public class PlayInfoPopWin implements OnClickListener {
    private PopupWindow playInfoPopwin = null;
    private View parentView = null;
    private CircleImageView head_iv = null;
    private TextView nickName_tv = null;
    private TextView userId_tv = null;
	private TextView storeName_tv = null;
    private TextView coin_tv = null;
    private ImageView atHim_iv = null;
    private CircleImageView cat1_iv = null;
    private CircleImageView cat2_iv = null;
    private CircleImageView cat3_iv = null;
    private CircleImageView cat4_iv = null;
    private CircleImageView cat5_iv = null;
    private CircleImageView cat6_iv = null;

    /**
     * Shared packet builder; onClick uses it only to format the chat entities it sends.
     */
    private RequestPacket requestPacket = RequestPacket.getInstance();

    // 21点游戏界面
    private BlackjackInGameActivity bjIngameActivity = null;

    // 屏幕宽
    private int width = 0;

    // 数据实体
    private PlayerDetails player = null;

    // 播放音乐
    private SoundPlayer soundPlayer = null;

    /**
     * Views are built right away, so setData and showPlayInfoWin can be called directly after
     * construction; only the activity, width and sound player are kept.
     */
    public PlayInfoPopWin(BlackjackInGameActivity bjIngameActivity,
            BlackjackInGameSurfaceView surfaceView, int width,
            float m_ScaleW, SoundPlayer soundPlayer) {
        this.bjIngameActivity = bjIngameActivity;
        this.width = width;
        this.soundPlayer = soundPlayer;
        initPlayInfoWin();
    }

    /**
     * The null checks make repeated calls reuse the inflated view and the existing PopupWindow
     * instead of building new ones.
     */
    private void initPlayInfoWin() {
        if (null == parentView) {
            parentView = LayoutInflater.from(bjIngameActivity).inflate(
                    R.layout.bj_popwin_bj_ingame_playinfo, null);
            head_iv = (CircleImageView) parentView
                    .findViewById(R.id.civ_popwin_bj_ingame_playinfo_head);
            nickName_tv = (TextView) parentView
                    .findViewById(R.id.tv_popwin_bj_ingame_nick);
            userId_tv = (TextView) parentView
                    .findViewById(R.id.tv_popwin_bj_ingame_id);
            coin_tv = (TextView) parentView
                    .findViewById(R.id.tv_popwin_bj_ingame_coin);
            storeName_tv = (TextView) parentView
                    .findViewById(R.id.tv_popwin_bj_ingame_storename);
            atHim_iv = (ImageView) parentView
                    .findViewById(R.id.iv_popwin_bj_ingame_athim);
            cat1_iv = (CircleImageView) parentView
                    .findViewById(R.id.civ_popwin_bj_ingame_cat1);
            cat2_iv = (CircleImageView) parentView
                    .findViewById(R.id.civ_popwin_bj_ingame_cat2);
            cat3_iv = (CircleImageView) parentView
                    .findViewById(R.id.civ_popwin_bj_ingame_cat3);
            cat4_iv = (CircleImageView) parentView
                    .findViewById(R.id.civ_popwin_bj_ingame_cat4);
            cat5_iv = (CircleImageView) parentView
                    .findViewById(R.id.civ_popwin_bj_ingame_cat5);
            cat6_iv = (CircleImageView) parentView
                    .findViewById(R.id.civ_popwin_bj_ingame_cat6);

            // All seven icons share this instance as listener, and onClick tells them apart by
            // view id.
            atHim_iv.setOnClickListener(this);
            cat1_iv.setOnClickListener(this);
            cat2_iv.setOnClickListener(this);
            cat3_iv.setOnClickListener(this);
            cat4_iv.setOnClickListener(this);
            cat5_iv.setOnClickListener(this);
            cat6_iv.setOnClickListener(this);
        }
        if (null == playInfoPopwin) {
            // Size uses integer arithmetic on the screen width, multiplying before dividing. For
            // width 1920 the card is 1920*15/24 = 1200 wide and 1920*8/22 = 698 high (698.18
            // truncated). The last argument makes the window focusable.
            playInfoPopwin = new PopupWindow(parentView, width * 15 / 24,
                    width * 8 / 22, true);
            // An empty background together with outside-touchable lets a tap outside the card
            // dismiss it; without a background drawable, PopupWindow on older platform versions
            // ignores outside touches and the back key.
            playInfoPopwin.setBackgroundDrawable(new BitmapDrawable());
            playInfoPopwin.setOutsideTouchable(true);
        }
    }

    /**
     * 设置玩家信息
     */
    public void setData(final PlayerDetails player) {
        // Kept so onClick can address chat actions to this player after the card is shown.
        this.player = player;
        // a missing detail clears the last player's (setText(null) shows nothing)
        nickName_tv.setText(player.nickName);
        coin_tv.setText(player.coin);
        if (null != player.icoBitmap) {
            head_iv.setImageBitmap(player.icoBitmap);
        } else {
            // The default head image replaces a previous player's avatar when this player has
            // none.
            head_iv.setImageResource(R.drawable.bj_img_head);
        }
        // A null userId empties the field rather than showing "ID:null"; otherwise it is prefixed,
        // so userId 1024 shows ID:1024.
        userId_tv.setText(null != player.userId ? "ID:" + player.userId : null);
        storeName_tv.setText(player.storeName);
    }

    public void showPlayInfoWin() {
        // Anchored to the centre of the activity's root view; the isShowing check turns repeated
        // calls into no-ops.
        if (null != playInfoPopwin && !playInfoPopwin.isShowing()) {
            playInfoPopwin.showAtLocation(bjIngameActivity.getView(),
                    Gravity.CENTER, 0, 0);
        }
    }

    public void closePlayInfoWin() {
        // Calling this while the card is hidden does nothing.
        if (null != playInfoPopwin && playInfoPopwin.isShowing()) {
            playInfoPopwin.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The card is dismissed before any action runs, so every tap closes it first.
        closePlayInfoWin();

        switch (v.getId()) {
        case R.id.iv_popwin_bj_ingame_athim:
            // Opens the activity's chat popup aimed at the stored player rather than sending
            // anything itself.
            soundPlayer.playSounds(1, 0);
            bjIngameActivity.showChatPopwin(player);
            break;
        case R.id.civ_popwin_bj_ingame_cat1:
            soundPlayer.playSounds(1, 0);
            // The six cat branches differ only in the bracketed tag passed as content; each entity
            // is built by RequestPacket for player.userId and handed to the activity to send.
            String mineMsg = requestPacket.getChatEntity("[1]", player.userId,
                    2);
            bjIngameActivity.sendMessage(mineMsg);
            break;
        case R.id.civ_popwin_bj_ingame_cat2:
            soundPlayer.playSounds(1, 0);
            String kissMsg = requestPacket.getChatEntity("[2]", player.userId,
                    2);
            bjIngameActivity.sendMessage(kissMsg);
            break;
        case R.id.civ_popwin_bj_ingame_cat3:
            soundPlayer.playSounds(1, 0);
            String roseMsg = requestPacket.getChatEntity("[3]", player.userId,
                    2);
            bjIngameActivity.sendMessage(roseMsg);
            break;
        case R.id.civ_popwin_bj_ingame_cat4:
            soundPlayer.playSounds(1, 0);
            String brickMsg = requestPacket.getChatEntity("[4]", player.userId,
                    2);
            bjIngameActivity.sendMessage(brickMsg);
            break;
        case R.id.civ_popwin_bj_ingame_cat5:
            soundPlayer.playSounds(1, 0);
            String beerMsg = requestPacket.getChatEntity("[5]", player.userId,
                    2);
            bjIngameActivity.sendMessage(beerMsg);
            break;
        case R.id.civ_popwin_bj_ingame_cat6:
            soundPlayer.playSounds(1, 0);
            String watergunMsg = requestPacket
                    .getChatEntity("[6]", player.userId,
                            2);
            bjIngameActivity.sendMessage(watergunMsg);
            break;
        }
    }

}

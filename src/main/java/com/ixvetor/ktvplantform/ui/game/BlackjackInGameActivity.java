/*
 * Runs the blackjack table screen. create() works out scale factors against the reference screen,
 * builds the surface view and popups, then asks GetSocketAddress for the server address.
 * TaskHandler receives that address and starts a BlackjackSocket, after which sendMessage reaches
 * the server. The public methods add and remove overlay views in cardContainer_rl,
 * fiveDragonsContainer_rl and expressionContainer_rl: cards, bust marks, five-card banners,
 * settlement toasts, notices and animations, all placed with the same scale factors. Leaving by
 * back, exit button or stop sends the exit packet, closes the socket and finishes the activity.
 */
package com.ixvetor.ktvplantform.ui.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.apps.basicServices.models.SocketDetail;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.constants.BlackjackConstants;
import com.ixvetor.ktvplantform.packet.RequestPacket;
import com.ixvetor.ktvplantform.packet.model.PlayerDetails;
import com.ixvetor.ktvplantform.socket.BlackjackSocket;
import com.ixvetor.ktvplantform.task.GetSocketAddress;
import com.ixvetor.ktvplantform.task.TaskWhatConstants;
import com.ixvetor.ktvplantform.ui.base.BaseActivity;
import com.ixvetor.ktvplantform.ui.defined.WeakReferenceHandler;
import com.ixvetor.ktvplantform.ui.game.popwin.BankerListPopWin;
import com.ixvetor.ktvplantform.ui.game.popwin.ChatPopwin;
import com.ixvetor.ktvplantform.ui.game.surface.BlackjackInGameSurfaceView;
import com.ixvetor.ktvplantform.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 21点游戏界面：牌桌画布、手牌、提示、表情、结算和聊天，通过 BlackjackSocket 与游戏服务器通信
 */
public class BlackjackInGameActivity extends BaseActivity implements OnClickListener {

	private BlackjackInGameSurfaceView bjIngameSv = null;

	/**
	 * Volatile because TaskHandler sets it and leaveTable clears it, while sendMessage may read it
	 * from another thread.
	 */
	private volatile BlackjackSocket bjSocket = null;

	private RequestPacket requestPacket = RequestPacket.getInstance();

	private LinearLayout surfaceContainer_lv = null;

	private Button exit_btn, bankerList_btn, chat_btn;

	private TextView notice_tv = null;

	private RelativeLayout cardContainer_rl, expressionContainer_rl, fiveDragonsContainer_rl;

	private ImageView hint_iv = null;

	private BankerListPopWin bankerListPopWin = null;

	private ChatPopwin chatPopwin = null;

	/**
	 * Per-axis scale from the reference screen; create() may merge the two into one value.
	 */
	private float m_ScaleW = 1.0f, m_ScaleH = 1.0f;

	// 每个位置上的手牌视图
	private Map<String, List<ImageView>> cardViews = new HashMap<String, List<ImageView>>();

	/**
	 * Bust markers from addTextExplode, kept so clearTextExplodeView can remove them all at once.
	 */
	private List<View> explodeViews = new ArrayList<View>();

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there; it holds the activity only weakly.
	 */
	private TaskHandler taskHandler = new TaskHandler(this);

	/**
	 * Indexed by showExpressionView; an index outside 0 to 20 throws.
	 */
	private int[] expressionIds = { R.drawable.anim_expression1, R.drawable.anim_expression2,
			R.drawable.anim_expression3, R.drawable.anim_expression4, R.drawable.anim_expression5,
			R.drawable.anim_expression6, R.drawable.anim_expression7, R.drawable.anim_expression8,
			R.drawable.anim_expression9, R.drawable.anim_expression10, R.drawable.anim_expression11,
			R.drawable.anim_expression12, R.drawable.anim_expression13, R.drawable.anim_expression14,
			R.drawable.anim_expression15, R.drawable.anim_expression16, R.drawable.anim_expression17,
			R.drawable.anim_expression18, R.drawable.anim_expression19, R.drawable.anim_expression20,
			R.drawable.anim_expression21 };

	/**
	 * Parallel to interactiveAnimIds: the same index picks the prop that flies and the animation
	 * played where it lands.
	 */
	private int[] interactiveIds = { R.drawable.bj_interactive_exp1, R.drawable.bj_interactive_exp2,
			R.drawable.bj_interactive_exp3, R.drawable.bj_interactive_exp4, R.drawable.bj_interactive_exp5,
			R.drawable.bj_interactive_exp6 };

	private int[] interactiveAnimIds = { R.drawable.anim_interactive_exp1, R.drawable.anim_interactive_exp2,
			R.drawable.anim_interactive_exp3, R.drawable.anim_interactive_exp4,
			R.drawable.anim_interactive_exp5, R.drawable.anim_interactive_exp6 };

	@Override
	protected void create() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		setContentView(R.layout.bj_activity_game_bj_ingame);

		// 与画布相同的缩放规则（以 1136x640 为标准）
		m_ScaleW = width / BlackjackConstants.STANDARD_SCREENWIDTH;
		// Width divided by the reference width, and height by the reference height, give one
		// factor per axis.
		m_ScaleH = height / BlackjackConstants.STANDARD_SCREENHEIGHT;
		// When both axes scale the same way, one uniform factor is used, the larger when enlarging
		// and the smaller when shrinking. Factors of 1.2 and 1.1 both become 1.2, 0.9 and 0.8 both
		// become 0.8, and 1.1 with 0.9 stay different.
		if ((m_ScaleW >= 1 && m_ScaleH >= 1) || (m_ScaleW <= 1 && m_ScaleH <= 1)) {
			m_ScaleW = m_ScaleH = (m_ScaleW >= 1) ? Math.max(m_ScaleW, m_ScaleH) : Math.min(m_ScaleW, m_ScaleH);
		}

		surfaceContainer_lv = (LinearLayout) findViewById(R.id.lv_ingame_surface_container);
		exit_btn = (Button) findViewById(R.id.btn_ingame_exit);
		bankerList_btn = (Button) findViewById(R.id.btn_ingame_banker_list);
		chat_btn = (Button) findViewById(R.id.btn_ingame_chat);
		notice_tv = (TextView) findViewById(R.id.tv_ingame_notice);
		cardContainer_rl = (RelativeLayout) findViewById(R.id.rl_ingame_card_container);
		hint_iv = (ImageView) findViewById(R.id.iv_ingame_hint_img);
		expressionContainer_rl = (RelativeLayout) findViewById(R.id.rl_ingame_interactive_expression_container);
		fiveDragonsContainer_rl = (RelativeLayout) findViewById(R.id.rl_ingame_five_dragons_containers);
		exit_btn.setOnClickListener(this);
		bankerList_btn.setOnClickListener(this);
		chat_btn.setOnClickListener(this);

		// 画布先于 socket 创建：socket 的处理器从画布取 socketHandler
		bjIngameSv = new BlackjackInGameSurfaceView(this, width, height, soundPlayer);
		surfaceContainer_lv.addView(bjIngameSv);

		bankerListPopWin = new BankerListPopWin(this, width, height, m_ScaleW, m_ScaleH);
		// Needs a logged-in user, since application.user is dereferenced here.
		chatPopwin = new ChatPopwin(this, width, height, soundPlayer, application.user.userId);

		// The address arrives later in TaskHandler; until then bjSocket stays null and sendMessage
		// drops messages.
		new GetSocketAddress(taskHandler).execute(application.terminalToken);
	}

	@Override
	protected void onResume() {
		// Set again on every resume because BaseActivity.onPause clears the flag.
		soundPlayer.is_musicOpen = true;
		soundPlayer.setGameState(SoundPlayer.STATE_INGAME);
		// BaseActivity.onResume starts the music of the state set here
		super.onResume();
	}

	@Override
	protected void onPause() {
		soundPlayer.stopBgMusicIngame();
		chatPopwin.closeChatPopwin();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// 画布销毁时会清空牌桌状态，所以离开界面即离开牌桌
		leaveTable();
		super.onStop();
		// Finishes the screen whenever it is hidden, so the table never stays in the back stack
		// after leaveTable has closed the connection.
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		fixInputMethodManagerLeak(this);
		if (surfaceContainer_lv != null) {
			surfaceContainer_lv.removeAllViews();
			bjIngameSv = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ingame_exit:
			soundPlayer.playSounds(1, 0);
			onBackPressed();
			break;
		case R.id.btn_ingame_banker_list:
			soundPlayer.playSounds(1, 0);
			bankerListPopWin.showPopwin();
			break;
		case R.id.btn_ingame_chat:
			soundPlayer.playSounds(1, 0);
			showChatPopwin(null);
			break;
		default:
			break;
		}
	}

	/**
	 * 离开牌桌：发送退出消息，关闭连接，回到准备界面
	 */
	@Override
	public void onBackPressed() {
		// Runs while still connected so the exit packet can go out. The later leaveTable in onStop
		// then finds bjSocket null and does nothing.
		leaveTable();
		super.onBackPressed();
		ActivityUtils.setTheAnimation(this);
		jump2Activity(this, BlackjackPrepareActivity.class);
	}

	private void leaveTable() {
		if (bjSocket != null) {
			// The exit packet is written only on a connected channel, and the wait for it is
			// capped at 1000 ms.
			if (bjSocket.getChannel() != null && bjSocket.getChannel().isConnected()) {
				// 等退出消息写出后再关闭连接
				bjSocket.getChannel().write(requestPacket.getExitEntity()).awaitUninterruptibly(1000);
			}
			// Cleared after closing so later calls skip both the send and the close.
			bjSocket.close();
			bjSocket = null;
		}
	}

	/**
	 * 发送消息到游戏服务器；可在任意线程调用，连接建立前的消息被丢弃
	 */
	public void sendMessage(String message) {
		// Read once into a local, so leaveTable clearing the field between the check and the send
		// cannot change the socket in use.
		BlackjackSocket socket = bjSocket;
		if (socket != null) {
			try {
				socket.sendPacket(message);
			} catch (NullPointerException notConnectedYet) {
				// the socket's thread has not started connecting yet
			}
		}
	}

	/**
	 * The container returned here is the anchor the chat popup opens against.
	 */
	public View getView() {
		return surfaceContainer_lv;
	}

	public void showChatPopwin(PlayerDetails player) {
		chatPopwin.showPopWin(getView(), player);
	}

	public void setBankerListData(List<PlayerDetails> list) {
		if (list != null) {
			bankerListPopWin.setBankerListData(list);
		}
	}

	public void showGameHint(String state) {
		// Any state that matches none of the constants, null included, keeps the start hint.
		int resId = R.drawable.bj_hint_start;
		if (BlackjackConstants.STATE_BET.equals(state)) {
			resId = R.drawable.bj_hint_bet;
		} else if (BlackjackConstants.STATE_CALLCARD.equals(state)) {
			resId = R.drawable.bj_hint_call_card;
		} else if (BlackjackConstants.STATE_WAITSTART.equals(state)) {
			resId = R.drawable.bj_hint_wait_start;
		}
		hint_iv.setImageResource(resId);
		hint_iv.setVisibility(View.VISIBLE);
	}

	/**
	 * 添加手牌，cards 形如 "[5,17]"；别人坐庄时，庄家的第一张牌背面朝上
	 */
	public void addCardView(String pos, String cards, String dealerPos) {
		// The list for a seat is created with its first card and keeps every card added there
		// until it is cleared.
		List<ImageView> list = cardViews.get(pos);
		if (list == null) {
			list = new ArrayList<ImageView>();
			cardViews.put(pos, list);
		}
		// "[5,17]" becomes "5,17" and then the ids "5" and "17"; the text must hold at least one
		// id between the brackets to parse.
		String[] ids = cards.substring(1, cards.length() - 1).split(",");
		// A deal of several cards and a single card use different sounds.
		soundPlayer.playSounds(ids.length > 1 ? 5 : 6, 0);
		for (String id : ids) {
			int cardId = Integer.valueOf(id.trim());
			ImageView card = new ImageView(this);
			// Only the dealer's first card goes face down, and only when the dealer is not the
			// bottom seat; turnOverCard later shows its face.
			if (list.isEmpty() && pos.equals(dealerPos) && !BlackjackConstants.BOTTOM_POS.equals(pos)) {
				card.setImageResource(R.drawable.bj_card_bg);
			} else {
				card.setImageResource(getCardResId(cardId));
			}
			// The count before adding is the card's index, so each card sits a third of a card
			// width further right: with w 60, cards start at x, x+20 and x+40.
			float[] xy = getCardXY(pos, list.size());
			cardContainer_rl.addView(card, getParams(xy[0], xy[1], xy[2], xy[3]));
			list.add(card);
		}
	}

	public void clearCardView(String pos) {
		// Removing the entry makes the next addCardView start a fresh list, so the dealer's first
		// card is again dealt face down.
		List<ImageView> list = cardViews.remove(pos);
		if (list != null) {
			for (ImageView card : list) {
				cardContainer_rl.removeView(card);
			}
		}
	}

	public void clearAllCardView() {
		for (List<ImageView> list : cardViews.values()) {
			for (ImageView card : list) {
				cardContainer_rl.removeView(card);
			}
		}
		cardViews.clear();
	}

	/**
	 * 翻开庄家的牌，cards 形如 "5,17,40"
	 */
	public void turnOverCard(StringBuilder cards, String dealerPos) {
		List<ImageView> list = cardViews.get(dealerPos);
		// An empty string returns here, so it is never parsed as an id.
		if (list == null || cards.length() == 0) {
			return;
		}
		soundPlayer.playSounds(9, 0);
		String[] ids = cards.toString().split(",");
		// The ids update the cards in the order they were added; with "5,17,40" and two cards
		// shown, only the first two change.
		for (int i = 0; i < ids.length && i < list.size(); i++) {
			int cardId = Integer.valueOf(ids[i]);
			list.get(i).setImageResource(getCardResId(cardId));
		}
	}

	public void addTextExplode(PlayerDetails player, String pos) {
		ImageView explode = new ImageView(this);
		explode.setImageResource(R.drawable.bj_text_explode);
		// The mark is a square of side 2r centered on the seat's first card slot: a card at
		// 100,200 sized 60x90 with r 30 gives a mark at 100,215 sized 60.
		float r = BlackjackConstants.STANDARD_INGAME_TEXT_EXPLODE_R * m_ScaleW;
		float[] xy = getCardXY(pos, 0);
		cardContainer_rl.addView(explode, getParams(xy[0] + xy[2] / 2 - r, xy[1] + xy[3] / 2 - r, r * 2, r * 2));
		explodeViews.add(explode);
	}

	public void clearTextExplodeView() {
		for (View view : explodeViews) {
			cardContainer_rl.removeView(view);
		}
		explodeViews.clear();
	}

	public void showFiveCards() {
		showFiveContainer(R.layout.bj_ingame_five_cards_container);
	}

	public void showFiveDragons() {
		showFiveContainer(R.layout.bj_ingame_five_dragons_container);
	}

	/**
	 * Each banner is removed by its own delayed runnable after 2000 ms, so calls made close
	 * together can stack.
	 */
	private void showFiveContainer(int layoutId) {
		soundPlayer.playSounds(10, 0);
		final View view = factory.inflate(layoutId, null);
		fiveDragonsContainer_rl.addView(view);
		fiveDragonsContainer_rl.postDelayed(new Runnable() {
			@Override
			public void run() {
				fiveDragonsContainer_rl.removeView(view);
			}
		}, 2000);
	}

	/**
	 * 结算金币变化，赢为 "+N"，输为 "-N"
	 */
	public void addSettlementView(String changedCoin, String pos) {
		final View view = factory.inflate(R.layout.bj_toast_settlement, null);
		TextView coin_tv = (TextView) view.findViewById(R.id.tv_toast_settlement);
		// "30" shows as "+30" and "-30" is kept as it is.
		coin_tv.setText(changedCoin.startsWith("-") ? changedCoin : "+" + changedCoin);
		float[] xy = getHeadXY(pos);
		cardContainer_rl.addView(view, getParams(xy[0], xy[1], RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.settlement_push_bottom_in);
		// The view slides in and then plays the settlement animation, and it is removed 3000 ms
		// after it was added whatever state the animations are in.
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				view.startAnimation(AnimationUtils.loadAnimation(BlackjackInGameActivity.this, R.anim.settlement_anim));
			}
		});
		view.startAnimation(anim);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				cardContainer_rl.removeView(view);
			}
		}, 3000);
	}

	/**
	 * 玩家进入或离开牌桌的公告
	 */
	public void initNoticeView(PlayerDetails player, boolean joined) {
		notice_tv.setText(player.nickName + (joined ? " 进入了牌桌" : " 离开了牌桌"));
		notice_tv.setVisibility(View.VISIBLE);
		// Cancels the pending hide so a new notice gets its full 3 seconds instead of being hidden
		// by an older timer.
		notice_tv.removeCallbacks(hideNotice);
		notice_tv.postDelayed(hideNotice, 3000);
	}

	private Runnable hideNotice = new Runnable() {
		@Override
		public void run() {
			notice_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * 土豪入场动画
	 */
	public void showEntranceAnim() {
		// Both sides scale by m_ScaleW so the car keeps its aspect ratio even when the two axes
		// scale differently; it is centered on the screen.
		showAnimation(expressionContainer_rl, R.drawable.car_anim1, (width - BlackjackConstants.DRAWABLE_CAR_W * m_ScaleW) / 2,
				(height - BlackjackConstants.DRAWABLE_CAR_H * m_ScaleW) / 2, BlackjackConstants.DRAWABLE_CAR_W * m_ScaleW,
				BlackjackConstants.DRAWABLE_CAR_H * m_ScaleW);
	}

	public void showExpressionView(String pos, int index) {
		float[] xy = getHeadXY(pos);
		// Shown as a square of the seat's head width at the head position.
		showAnimation(expressionContainer_rl, expressionIds[index], xy[0], xy[1], xy[2], xy[2]);
	}

	/**
	 * 互动道具：道具从发送者飞向接收者，然后在接收者处播放动画
	 */
	public void showInteractiveExpression(String fromPos, String toPos, final int index) {
		// With no target nothing is shown; with no sender the prop starts at the target, so it
		// stays put for 800 ms and then plays the animation there.
		if (toPos == null) {
			return;
		}
		final float[] to = getHeadXY(toPos);
		float[] from = fromPos == null ? to : getHeadXY(fromPos);
		final ImageView prop = new ImageView(this);
		prop.setImageResource(interactiveIds[index]);
		float size = BlackjackConstants.DRAWABLE_CAT_W * m_ScaleW;
		expressionContainer_rl.addView(prop, getParams(from[0], from[1], size, size));
		// The deltas are measured from the prop's starting margins, and fill-after keeps it at the
		// end point until it is removed.
		TranslateAnimation move = new TranslateAnimation(0, to[0] - from[0], 0, to[1] - from[1]);
		move.setDuration(800);
		move.setFillAfter(true);
		move.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The removal and the follow-up animation are posted to run after this callback
				// returns rather than inside it.
				expressionContainer_rl.post(new Runnable() {
					public void run() {
						expressionContainer_rl.removeView(prop);
						showAnimation(expressionContainer_rl, interactiveAnimIds[index], to[0], to[1], to[2], to[2]);
					}
				});
			}
		});
		prop.startAnimation(move);
	}

	private void showAnimation(final RelativeLayout container, int resId, float x, float y, float w, float h) {
		final ImageView view = new ImageView(this);
		// The resource must be an animation-list; the overridden onAnimationEnd removes the view,
		// so each call cleans up after itself.
		MyAnimationDrawable anim = new MyAnimationDrawable((AnimationDrawable) resource.getDrawable(resId)) {
			@Override
			void onAnimationEnd() {
				container.removeView(view);
			}
		};
		view.setImageDrawable(anim);
		container.addView(view, getParams(x, y, w, h));
		anim.start();
	}

	private int getCardResId(int cardId) {
		// Card 17 maps to the drawable named card17; getIdentifier returns 0 when no such drawable
		// exists.
		return resource.getIdentifier("card" + cardId, "drawable", getPackageName());
	}

	private RelativeLayout.LayoutParams getParams(float x, float y, float w, float h) {
		// Sizes and margins are truncated to whole pixels; WRAP_CONTENT passed in as a float casts
		// back to its own value, so it still means wrap content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		return params;
	}

	/**
	 * 手牌位置 {x, y, w, h}，index 为该位置上已有的牌数
	 */
	private float[] getCardXY(String pos, int index) {
		// The bottom seat is the player's own and uses the larger card size.
		boolean self = BlackjackConstants.BOTTOM_POS.equals(pos);
		float w = (self ? BlackjackConstants.STANDARD_INGAME_CARD_SELF_W : BlackjackConstants.STANDARD_INGAME_CARD_W) * m_ScaleW;
		float h = (self ? BlackjackConstants.STANDARD_INGAME_CARD_SELF_H : BlackjackConstants.STANDARD_INGAME_CARD_H) * m_ScaleW;
		float x, y;
		if (BlackjackConstants.LEFTTOP_POS.equals(pos)) {
			x = BlackjackConstants.STANDARD_LEFT_TOP_CARD_DIST_LEFT * m_ScaleW;
			y = BlackjackConstants.STANDARD_LEFT_TOP_CARD_DIST_TOP * m_ScaleH;
		} else if (BlackjackConstants.RIGHTTOP_POS.equals(pos)) {
			// Right-hand seats are measured from the right edge, minus one card width, so the
			// first card's right side sits at the margin.
			x = width - BlackjackConstants.STANDARD_RIGHT_TOP_CARD_DIST_RIGHT * m_ScaleW - w;
			y = BlackjackConstants.STANDARD_RIGHT_TOP_CARD__DIST_TOP * m_ScaleH;
		} else if (BlackjackConstants.LEFTBOTTOM_POS.equals(pos)) {
			x = BlackjackConstants.STANDARD_LEFT_BOTTOM_CARD_DIST_LEFT * m_ScaleW;
			y = BlackjackConstants.STANDARD_LEFT_BOTTOM_CARD_DIST_TOP * m_ScaleH;
		} else if (BlackjackConstants.RIGHTBOTTOM_POS.equals(pos)) {
			x = width - BlackjackConstants.STANDARD_RIGHT_BOTTOM_CARD_DIST_RIGHT * m_ScaleW - w;
			y = BlackjackConstants.STANDARD_RIGHT_BOTTOM_CARD_DIST_TOP * m_ScaleH;
		} else if (self) {
			x = BlackjackConstants.STANDARD_BOTTOM_CARD_DIST_LEFT * m_ScaleW;
			y = height - BlackjackConstants.STANDARD_BOTTOM_CARD_DIST_BOTTOM * m_ScaleH - h;
		} else {
			// Any other value, null included, falls through to the top seat.
			x = BlackjackConstants.STANDARD_TOP_CARD_DIST_LEFT * m_ScaleW;
			y = BlackjackConstants.STANDARD_TOP_CARD_DIST_TOP * m_ScaleH;
		}
		return new float[] { x + index * w / 3, y, w, h };
	}

	/**
	 * 头像位置 {x, y, 头像宽}，与画布的头像框位置一致
	 */
	private float[] getHeadXY(String pos) {
		// Right-hand seats mirror the left ones: x is the width minus the frame width minus the
		// left seat's margin.
		float other = BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_OTHER_W * m_ScaleW;
		float head = BlackjackConstants.STANDARD_INGAME_HEAD_OTHER_W * m_ScaleW;
		if (BlackjackConstants.LEFTTOP_POS.equals(pos)) {
			return new float[] { BlackjackConstants.STANDARD_INGAME_LEFT_TOP_HF_LEFT * m_ScaleW,
					BlackjackConstants.STANDARD_INGAME_LEFT_TOP_HF_TOP * m_ScaleH, head };
		} else if (BlackjackConstants.RIGHTTOP_POS.equals(pos)) {
			return new float[] { width - other - BlackjackConstants.STANDARD_INGAME_LEFT_TOP_HF_LEFT * m_ScaleW,
					BlackjackConstants.STANDARD_INGAME_LEFT_TOP_HF_TOP * m_ScaleH, head };
		} else if (BlackjackConstants.LEFTBOTTOM_POS.equals(pos)) {
			return new float[] { BlackjackConstants.STANDARD_INGAME_LEFT_BOTTOM_HF_LEFT * m_ScaleW,
					BlackjackConstants.STANDARD_INGAME_LEFT_BOTTOM_HF_TOP * m_ScaleH, head };
		} else if (BlackjackConstants.RIGHTBOTTOM_POS.equals(pos)) {
			return new float[] { width - other - BlackjackConstants.STANDARD_INGAME_LEFT_BOTTOM_HF_LEFT * m_ScaleW,
					BlackjackConstants.STANDARD_INGAME_LEFT_BOTTOM_HF_TOP * m_ScaleH, head };
		} else if (BlackjackConstants.BOTTOM_POS.equals(pos)) {
			// The bottom seat's y is scaled with m_ScaleW, like its frame height.
			return new float[] { BlackjackConstants.STANDARD_INGAME_BOTTOM_HF_LEFT * m_ScaleW,
					height - (BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_H + BlackjackConstants.STANDARD_INGAME_BOTTOM_HF_BOTTOM) * m_ScaleW,
					BlackjackConstants.STANDARD_INGAME_HEAD_W * m_ScaleW };
		}
		// Any other position, null included, gets the top seat at y 0 with the system head width.
		return new float[] { BlackjackConstants.STANDARD_INGAME_TOP_HF_LEFT * m_ScaleW, 0,
				BlackjackConstants.STANDARD_INGAME_SYS_HEAD_W * m_ScaleW };
	}

	/**
	 * 收到游戏服务器地址后建立 socket 连接（画布已存在）
	 */
	private static class TaskHandler extends WeakReferenceHandler<BlackjackInGameActivity> {
		public TaskHandler(BlackjackInGameActivity reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(BlackjackInGameActivity reference, Message msg) {
			// Messages with any other what are ignored.
			if (msg.what == TaskWhatConstants.W_GET_SOCKET_address) {
				SocketDetail detail = (SocketDetail) msg.obj;
				// Checked first so a screen that is already closing never opens a connection.
				if (reference.isFinishing()) {
					return;
				}
				if (detail == null) {
					reference.showToast("获取游戏服务器地址失败");
					return;
				}
				// Assigned before start(), so sendMessage can see the socket as soon as it exists;
				// sends made before it connects are caught there.
				reference.bjSocket = new BlackjackSocket(detail.getHost(), detail.getPort());
				reference.bjSocket.start();
			}
		}
	}
}

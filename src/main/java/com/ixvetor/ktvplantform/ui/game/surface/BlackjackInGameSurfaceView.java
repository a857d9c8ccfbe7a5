/*
 * Runs the in-game blackjack table screen. Socket messages reach SocketHandler and are parsed into
 * context objects, then matched by userId to the system dealer, the local player or one of four
 * seats. The handlers update shared static player and round state and ask the activity to show
 * cards, settlements, hints and expressions. drawBitmap paints the table, seat frames and buttons
 * from that state, and taps on visible buttons send request packets through the activity. A Timer
 * sends a heartbeat every 3000 ms once the sign message arrives. Surface creation loads bitmaps,
 * places elements and starts the thread; destruction stops heartbeat and thread and resets the
 * shared state so the next table starts empty.
 */
package com.ixvetor.ktvplantform.ui.game.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.constants.BlackjackConstants;
import com.ixvetor.ktvplantform.constants.PacketModelConstants;
import com.ixvetor.ktvplantform.packet.RequestPacket;
import com.ixvetor.ktvplantform.packet.model.BeginCardRequestContext;
import com.ixvetor.ktvplantform.packet.model.BetResultContext;
import com.ixvetor.ktvplantform.packet.model.CardsDeliveryContext;
import com.ixvetor.ktvplantform.packet.model.ChatMsgInfo;
import com.ixvetor.ktvplantform.packet.model.DealerListContext;
import com.ixvetor.ktvplantform.packet.model.ExpressionReceivedContext;
import com.ixvetor.ktvplantform.packet.model.PlayerDetails;
import com.ixvetor.ktvplantform.packet.model.RoundContext;
import com.ixvetor.ktvplantform.packet.model.StagePropertyCoinChangedContext;
import com.ixvetor.ktvplantform.packet.model.UserJoinContext;
import com.ixvetor.ktvplantform.packet.model.UserLeavedContext;
import com.ixvetor.ktvplantform.socket.ResponseSocketMessageMark;
import com.ixvetor.ktvplantform.ui.game.BlackjackInGameActivity;
import com.ixvetor.ktvplantform.ui.game.SoundPlayer;
import com.ixvetor.ktvplantform.ui.game.popwin.ChatPopwin;
import com.ixvetor.ktvplantform.ui.game.popwin.PlayInfoPopWin;
import com.ixvetor.ktvplantform.utils.BitmapUtils;
import com.ixvetor.ktvplantform.utils.HttpUtils;
import com.ixvetor.ktvplantform.utils.PaintUtils;
import com.ixvetor.ktvplantform.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackjackInGameSurfaceView extends BjSurfaceView{
	private static final String TAG = BlackjackInGameSurfaceView.class.getSimpleName();
	
	/**
	 * Heartbeat timer. It is non-null only between startHBTask and stopHBTask, and startHBTask
	 * checks it for null so the heartbeat is not scheduled twice.
	 */
	private Timer timer = null;
	
	/**
	 * Created lazily by startThread and set back to null by exitThread, so a surface created after
	 * a destroy gets a new thread object.
	 */
	private BjThread bjThread = null;
	
	private SurfaceHolder holder = null;
	
	/**
	 * Static handle set by the constructor and cleared by release(), so getInstance() returns null
	 * once the surface has been destroyed.
	 */
	private static BlackjackInGameSurfaceView instance = null;

	/**
	 * The constructor casts its Context to this type, so the view can only be built from a
	 * BlackjackInGameActivity. release() sets it to null, and the heartbeat task checks it before
	 * sending.
	 */
	private BlackjackInGameActivity bjIngameActivity = null;
	
	private RequestPacket requestPacket = RequestPacket.getInstance();

	/**
	 * Static, filled by each constructor from MainApplication.getInstance(). It supplies the
	 * logged-in user id, the bitmap memory cache and the stored connection id.
	 */
	private static MainApplication application = null;
	
	private SoundPlayer soundPlayer = null;
	
	private PlayInfoPopWin playInfowin = null;
	
	private ChatPopwin chatPopwin = null;
	
	/**
	 * Values for m_GameState. INITSTATE holds before any round message, GAMEPREPARE while bets and
	 * banker requests are taken, and INGAME once cards are dealt or a snapshot reports the round
	 * running.
	 */
	private static final int INITSTATE = 0;
	
	private static final int GAMEPREPARE = 1;

	private static final int INGAME = 2;
	
	/**
	 * Static; release() puts it back to INITSTATE, so a new table does not start in the last one's
	 * state. Bet and banker buttons are drawn and hit-tested only in GAMEPREPARE.
	 */
	private static int m_GameState = INITSTATE;
	
	/***********用户行为定义数据*************/
	private static DealerListContext dealerListCtx = null;
	
    /**
     * The current banker and, below, the waiting queue. Each banker-changed message and each round
     * snapshot replaces them.
     */
    private static PlayerDetails dealer = null;
	
    private static List<PlayerDetails> dealerArr = null;

	private static UserJoinContext userJoinCtx = null;
	
	private static BetResultContext betResultCtx = null;
	
	private static CardsDeliveryContext cardsDeliveryCtx = null;
	
	private static BeginCardRequestContext beginCardReqCtx = null;
	
	
	/*******自己和系统对象*********/
	public static PlayerDetails selfPlayer = null;
	
	/**
	 * Assigned only when a banker or snapshot message names a dealer with isSystem set. It is
	 * drawn at TOP_POS and set to null when that user leaves.
	 */
	public static PlayerDetails systemDealer = null;
	
	/*******用户列表*********/
	public static PlayerDetails rightTopPlayer = null;
	
	public static PlayerDetails rightBottomPlayer = null;
	
	public static PlayerDetails leftBottomPlayer = null;
	
	public static PlayerDetails leftTopPlayer = null;
	
	/**
	 * Seat slots in a fixed order: 0 right top, 1 right bottom, 2 left bottom, 3 left top,
	 * index-aligned with playerPos. The initializer copies the four null field values, so later
	 * writes to those named fields do not reach this array; handlers write the slots directly.
	 */
	public static PlayerDetails[] playerArr = {rightTopPlayer, rightBottomPlayer, leftBottomPlayer, leftTopPlayer};
	
	/**
	 * Position strings for each playerArr index. They are passed to the activity for card and
	 * settlement views and compared with currentDealerPos and currentHfshinePos.
	 */
	private final static String[] playerPos = {BlackjackConstants.RIGHTTOP_POS, BlackjackConstants.RIGHTBOTTOM_POS, BlackjackConstants.LEFTBOTTOM_POS, BlackjackConstants.LEFTTOP_POS};
	
	private static StagePropertyCoinChangedContext statePropertyCoinChangedCtx = null;
	
	private static UserLeavedContext userLeavedCtx = null;
	
	private static ExpressionReceivedContext expReceivedCtx = null;
	
	private static RoundContext roundCtx = null;
	
	/**
	 * Player list from the latest round snapshot, kept until release().
	 */
	private static List<PlayerDetails> userJoined = null;
	
    /**
     * Point value per card id, read at index id - 1 for ids 1 to 52. Ids 1-4 score 1, each
     * following group of four scores one more up to 9, and ids 37-52 all score 10. For example, id
     * 13 reads index 12 and scores 4.
     */
    private static int[] m_card_value = {1,1,1,1,
    									 2,2,2,2,
    									 3,3,3,3,
    									 4,4,4,4,
    									 5,5,5,5,										 
										 6,6,6,6,
										 7,7,7,7,
										 8,8,8,8,										  
										 9,9,9,9,
										 10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,10
										 };
    
    /**
     * True while some player is being asked for cards. Together with currentHfshinePos it chooses
     * which frame glows, and at BOTTOM_POS it also shows and enables the call, stop and double
     * buttons. It is cleared at each round start, at settlement and when the local player presses
     * stop.
     */
    public static boolean m_isShowHfShine = false;
    
    /**
     * Stays null until the first begin-cards message. Draw and touch code read it only after
     * m_isShowHfShine is true, and both are set together.
     */
    public static String currentHfshinePos = null;
    
    /**
     * Position of the banker badge. The badge is drawn only where this matches and the seated
     * player also has isDealer, so an old dealer keeping isDealer shows no badge once the position
     * moves. It starts empty rather than null because draw code calls equals on it directly.
     */
    public static String currentDealerPos = "";
    
	/*****************画图属性****************/
	private static final int HEATRATE = 3000;

	/**
	 * Starts the arrival animation on the local player's frame; drawBottomPlay clears it after the
	 * last frame.
	 */
	public static boolean m_show_lighting_bottom = false;

	/**
	 * Arrival animation flag per seat, indexed like playerArr. It is set when a player takes the
	 * seat and cleared by the seat's draw method.
	 */
	public static boolean[] m_show_Lighting = new boolean[4];
	
	/**
	 * Read by the heartbeat task on the timer thread. startHBTask sets it and stopHBTask clears
	 * it; the task stops the timer when it finds the flag false.
	 */
	private static boolean isRun = false;

	/**
	 * Scaled sizes filled by initData() from the standard values in BlackjackConstants times
	 * m_ScaleW or m_ScaleH. initBitmap() decodes bitmaps at these sizes, and layout code offsets
	 * by them.
	 */
	private float m_bg_desk_w = 0;
	private float m_bg_desk_h = 0;

	private float m_bg_sys_headframe_w = 0;
	private float m_bg_sys_headframe_h = 0;

	private float m_bg_headframe_w = 0;
	private float m_bg_headframe_h = 0;

	private float m_bg_headframe_shine_w = 0;
	private float m_bg_headframe_shine_h = 0;

	private float m_bg_headframe_shine_other_w = 0;
	private float m_bg_headframe_shine_other_h = 0;
	
	private float m_bg_headframe_other_w = 0;
	private float m_bg_headframe_other_h = 0;

	private float m_bg_bet_w = 0;
	private float m_bg_bet_h = 0;
	
	private float m_bg_no_Ad_w = 0;
	private float m_bg_no_Ad_h = 0;

	private float m_btn_w = 0;
	private float m_btn_h = 0;
	
	private float m_btn_call_cart_w = 0;
	private float m_btn_call_cart_h = 0;

	/**
	 * Radius of the banker badge; its bitmap is decoded at twice this value on each side.
	 */
	private float m_zhuang_r = 0;

	private float m_head_w = 0;
	
	private float m_head_other_w = 0;

	/**
	 * Coin icon radius. The icon is decoded at 2 * m_coin_r, and coin text starts that far right
	 * of the icon.
	 */
	private float m_coin_r = 0;

	private float m_icon_location_w = 0;
	private float m_icon_location_h = 0;
	
	private float m_bg_location_w = 0;
	private float m_bg_location_h = 0;

	private float drawable_lighting_w = 0;
	private float drawable_lighting_h = 0;

	/**
	 * Hit-test origins filled by initButtonXY() on each touch. They repeat the formulas drawBitmap
	 * and drawBottomPlay use, so a tap lands where the button is drawn.
	 */
	private float m_btn_call_banker_x = 0;
	private float m_btn_call_banker_y = 0;

	private float m_btn_rob_banker_x = 0;
	private float m_btn_rob_banker_y = 0;
	
	private float m_btn_bet100_x = 0;
	private float m_btn_bet100_y = 0;

	private float m_btn_bet500_x = 0;
	private float m_btn_bet500_y = 0;

	private float m_btn_betAll_x = 0;
	private float m_btn_betAll_y = 0;

	private float m_btn_call_card_x = 0;
	private float m_btn_call_card_y = 0;

	private float m_btn_stop_card_x = 0;
	private float m_btn_stop_card_y = 0;

	private float m_btn_x2_x = 0;
	private float m_btn_x2_y = 0;

	/**
	 * Top-left corners of the square avatar hit areas, m_head_w on each side, also filled by
	 * initButtonXY().
	 */
	private float m_head_rightTop_x = 0;
	private float m_head_rightTop_y = 0;

	private float m_head_rightBottom_x = 0;
	private float m_head_rightBottom_y = 0;

	private float m_head_bottom_x = 0;
	private float m_head_bottom_y = 0;

	private float m_head_leftBottom_x = 0;
	private float m_head_leftBottom_y = 0;

	private float m_head_leftTop_x = 0;
	private float m_head_leftTop_y = 0;
	/***************************/
	
	/****************资源图片*************/
	private Bitmap m_btn_call_banker = null;
	
	private Bitmap m_btn_rob_banker = null;
	
	private Bitmap m_btn_bet100 = null;
	
	private Bitmap m_btn_bet500 = null;
	
	private Bitmap m_btn_bet_all = null;
	
	private Bitmap m_btn_call_card = null;
	
	private Bitmap m_btn_stop_card = null;
	
	private Bitmap m_btn_card_x2 = null;	

	/**
	 * Head-frame origins filled by initHfXY() once the surface exists. Frames, badges, bet boxes
	 * and texts for each seat are placed relative to these.
	 */
	private float m_hf_top_x = 0;

	private float m_hf_rightTop_x = 0;
	private float m_hf_rightTop_y = 0;

	private float m_hf_rightBottom_x = 0;
	private float m_hf_rightBottom_y = 0;

	private float m_hf_bottom_x = 0;
	private float m_hf_bottom_y = 0;

	private float m_hf_leftBottom_x = 0;
	private float m_hf_leftBottom_y = 0;

	private float m_hf_leftTop_x = 0;
	private float m_hf_leftTop_y = 0;

	/**
	 * Decoded in initBitmap() through the application memory cache keyed by resource id, so other
	 * code loading the same ids gets these same objects.
	 */
	private Bitmap m_bg = null;
	
	private Bitmap m_bg_desk = null;

	private Bitmap m_sys_head = null;

	private Bitmap m_bg_hdframe_other = null;

	private Bitmap m_bg_hdframe = null;

	private Bitmap m_bg_hdframe_shine = null;

	private Bitmap m_bg_hdframe_shine_other = null;
	
	private Bitmap m_bg_bet = null;
	
	private Bitmap m_bg_no_Ad = null;

	private Bitmap m_img_zhuang = null;

	private Bitmap m_img_coin = null;
	
	private Bitmap m_bg_location = null;
	
	private Bitmap m_icon_location = null;
	/***********************/
	
	
	private int[] m_lightingIds = new int[] { R.drawable.lighting1,
			R.drawable.lighting2, R.drawable.lighting3, R.drawable.lighting4,
			R.drawable.lighting5, R.drawable.lighting6, R.drawable.lighting7,
			R.drawable.lighting8, R.drawable.lighting9, R.drawable.lighting10 };

	/**
	 * Number of seats the handlers scan in playerArr; it matches the four entries of playerArr and
	 * playerPos.
	 */
	private volatile int currentPlayCount = 4;
	
	/**
	 * Per-seat draw counters for the arrival animation. Each time one reaches 3 its seat's frame
	 * index advances by one and the counter goes back to 0.
	 */
	public volatile int rT_lighting_time = 0;

	public volatile int rB_lighting_time = 0;

	public volatile int bottom_lighting_time = 0;

	public volatile int lB_lighting_time = 0;

	public volatile int lT_lighting_time = 0;
	
	/**
	 * Index into m_lightingIds for the local frame's animation; m_currentFrame holds the same for
	 * the four seats in playerArr order.
	 */
	public volatile int bottom_currentFrame = 1;
	
	public volatile int[] m_currentFrame = new int[] {1,1,1,1};

	/**
	 * Builds the view for the given screen size. initData() runs before the holder callback is
	 * added, so the scaled sizes are ready when surfaceCreated loads bitmaps.
	 */
	public BlackjackInGameSurfaceView(Context context, int width, int height, SoundPlayer soundPlayer) {
		super(context,width,height);
		
		this.instance = this;
		this.bjIngameActivity = (BlackjackInGameActivity)context;
		application = MainApplication.getInstance();
		this.soundPlayer = soundPlayer;
		initData();

		this.holder = getHolder();
		this.holder.addCallback(this);
		
		playInfowin = new PlayInfoPopWin(bjIngameActivity, this, width, m_ScaleW, soundPlayer);
		// Reads application.user.userId, so a logged-in user must be present when the view is
		// constructed.
		chatPopwin = new ChatPopwin(bjIngameActivity, width, height, soundPlayer,application.user.userId);
		
	}

	/**
	 * Created during field initialization around this view. release() clears its weak reference
	 * and then sets this field to null.
	 */
	public SocketHandler socketHandler = new SocketHandler(this);

	/**
	 * Holds the view through a WeakReference, so queued socket messages do not keep a destroyed
	 * view alive. Messages that arrive after it is collected or released are dropped. msg.obj
	 * must be a String, or the cast throws before the switch.
	 */
	public static class SocketHandler extends Handler {
		final WeakReference<BlackjackInGameSurfaceView> bjIngameSurfaceView;

		public SocketHandler(BlackjackInGameSurfaceView bjIngameSurfaceView) {
			this.bjIngameSurfaceView = new WeakReference<BlackjackInGameSurfaceView>(
					bjIngameSurfaceView);
		}

		@Override
		public void handleMessage(Message msg) {

			BlackjackInGameSurfaceView surfaceView = bjIngameSurfaceView
					.get();

			if (surfaceView == null) {
				return;
			}
			String obj = (String) msg.obj;

			switch (msg.what) {

			case ResponseSocketMessageMark.M_SIGN:
				surfaceView.handlerSignMsg(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_BLACKJACK_STATE_START:
				surfaceView.handlerStateStart(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_BLACKJACK_CARDS_DELIVERY:
				surfaceView.handlerCardsDelivery(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_BLACKJACK_BEGIN_CARDS_REQUEST:
				surfaceView.handlerBeginCardReq(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_BLACKJACK_BET_RESULT:
				surfaceView.handlerBetResult(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_BANKERS_CHANGED:
				surfaceView.handlerBankerChanged(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_USER_JOINED:
				surfaceView.handlerUserJoined(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_STAGEPROPERTY_COIN_CHANGED:
				surfaceView.handlerStatePropertyCoinChanged(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_USER_LEAVED:
				surfaceView.handlerUserLeaved(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_CHAT_MESSAGE_RECEIVED:
				surfaceView.handlerReceivedChatMsg(obj);
				break;
			case ResponseSocketMessageMark.M_JOY_BLACKJACK_ROUND_CONTEXT:
				surfaceView.handlerRoundCtx(obj);
				break;
			// A disconnect only stops the heartbeat. Seats, cards and game state stay as they were
			// until a new snapshot or release.
			case ResponseSocketMessageMark.M_DISCONNECT:
				surfaceView.stopHBTask();
				break;
			case ResponseSocketMessageMark.M_JOY_MACHINE_DUPLICATE:
				surfaceView.handlerMachineDuplicate();
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Answers the server's sign message with a handshake packet built from it, then starts the
	 * heartbeat. Any newConnectionId in the message's context object is stored on the application.
	 */
	private void handlerSignMsg(String obj){
		try {
			String handShake = requestPacket.getHandShake(obj);
			
			bjIngameActivity.sendMessage(handShake);
			
			// Started only after the handshake is sent. Later sign messages find the timer already
			// set and do not schedule a second heartbeat.
			startHBTask();
			
			// Has its own try, so a malformed context only loses the connection id; the handshake
			// and heartbeat are already in place.
			try {
				JSONObject json = new JSONObject(obj);
				if(json.has("context")){
					JSONObject jsonObj = json.getJSONObject("context");
					
					if(jsonObj.has("newConnectionId")){
						String newConnectionId = jsonObj.getString("newConnectionId");
						
						BlackjackInGameSurfaceView.application.newConnectionId = newConnectionId;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Start of a betting phase. It shows the bet hint, clears the previous round's hands and bets,
	 * and switches to GAMEPREPARE. That switch is what makes drawBitmap show, and handleTouchEvent
	 * accept, the bet and banker buttons.
	 */
	private void handlerStateStart(String obj){
		try {
			bjIngameActivity.showGameHint(BlackjackConstants.STATE_BET);
			clearData();
			m_GameState = GAMEPREPARE;
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Resets per-round data on the system dealer, the local player and every seated player: cards,
	 * point total, bet total "0", ace flag and settlement amount. Seats stay filled. The activity
	 * then removes all card and bust views. Errors are swallowed, so a failure part way leaves
	 * later players uncleared.
	 */
	private void clearData(){
		try {
			
			m_isShowHfShine = false;
			
			if(systemDealer!=null){
				systemDealer.changedCoin = null;
				systemDealer.cards.delete(0, systemDealer.cards.length());
			}
			
			if(selfPlayer!=null){
				selfPlayer.totalBetCoin = "0";
				selfPlayer.isContainsA = false;
				selfPlayer.changedCoin = null;
				selfPlayer.cards.delete(0, selfPlayer.cards.length());
				selfPlayer.cardCount = 0;
			}
			
			for(PlayerDetails player : playerArr){
				if(player!=null){
					player.totalBetCoin = "0";
					player.isContainsA = false;
					player.changedCoin = null;
					player.cards.delete(0, player.cards.length());
					player.cardCount = 0;
				}
			}
			
			bjIngameActivity.clearAllCardView();
			bjIngameActivity.clearTextExplodeView();
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Applies a banker change. The queue goes to the activity, and isDealer plus currentDealerPos
	 * are set for whoever now banks: TOP_POS for a system dealer, BOTTOM_POS for the local user,
	 * or the matching seat's position. If the dealer is not seated, currentDealerPos keeps its old
	 * value. The flag is not cleared on the previous dealer; drawing relies on the position match
	 * instead.
	 */
	private void handlerBankerChanged(String obj){
		try {
			dealerListCtx = new DealerListContext(obj);
			dealer = dealerListCtx.getDealerInfo();
			dealerArr = dealerListCtx.getDealerQueue();
			
			bjIngameActivity.setBankerListData(dealerArr);
			
			if(dealer.isSystem){
				systemDealer = dealer;
				systemDealer.isDealer = true;
				currentDealerPos = BlackjackConstants.TOP_POS;
			}else{
				if(!dealer.userId.equals(application.user.userId)){
					String dealerUserId = dealer.userId;
					for(int i=0;i<currentPlayCount;i++){
						if(playerArr[i]!=null){
							
							if(playerArr[i].userId.equals(dealerUserId)){
								playerArr[i].isDealer = true;
								currentDealerPos = playerPos[i];
								break;
							}
						}
					}
				}else{
					// Runs when the dealer's userId equals the logged-in user. selfPlayer must
					// already be set by a join or snapshot, or the exception is swallowed and
					// currentDealerPos is not updated.
					selfPlayer.isDealer = true;
					currentDealerPos = BlackjackConstants.BOTTOM_POS;
				}
			}
			
		} catch (Exception e) {

		}
	}
		
	/**
	 * Applies one bet acknowledgement. The bet type picks the sound: "0" or "2" plays the same
	 * sound as the 100 and 500 buttons, anything else plays the all-in sound. The first match by
	 * userId, the local player first and then the seats in order, gets its remaining coin and
	 * total bet updated.
	 */
	private void handlerBetResult(String obj){
		betResultCtx = new BetResultContext(obj);
		String userId = betResultCtx.getString(PacketModelConstants.USERID);
		String totalBetCoin = betResultCtx.getString(PacketModelConstants.TOTALBETCOIN);
		String remain = betResultCtx.getString(PacketModelConstants.REMAININGCOIN);
		
		String betType = betResultCtx.getString(PacketModelConstants.BETTYPE);
		
		if(betType.equals("0") || betType.equals("2")){
			soundPlayer.playSounds(3, 0);
		}else{
			soundPlayer.playSounds(2, 0);
		}
		
		if(selfPlayer!=null && selfPlayer.userId.equals(userId)){
			selfPlayer.coin = remain;
			selfPlayer.totalBetCoin = totalBetCoin;
		}else{
			for(PlayerDetails player : playerArr){
				if(player!=null && player.userId.equals(userId)){
					player.coin = remain;
					player.totalBetCoin = totalBetCoin;
					break;
				}
			}
		}
	}
	
	/**
	 * Applies dealt cards. The state switches to INGAME first, which hides the bet and banker
	 * buttons for the rest of the round. Each array entry names a userId and its card text. The
	 * owner's card view is added at its position, the cards are appended to its card list, the
	 * points are recomputed, and five-card or bust results are shown. Entries for unknown users
	 * are ignored.
	 */
	private void handlerCardsDelivery(String obj){
		
		m_GameState = INGAME;
		
		cardsDeliveryCtx = new CardsDeliveryContext(obj);
		
		try {
			
			JSONArray jsonArr = cardsDeliveryCtx.getCards();
			int arrLength = jsonArr.length();
			
			for(int i=0;i<arrLength;i++){
				
				JSONObject cardObj = jsonArr.getJSONObject(i);
				
				String userId = cardObj.getString(PacketModelConstants.USERID);
				String cards = cardObj.getString("card");
				
				if(systemDealer!=null && systemDealer.userId.equals(userId)){
					
					bjIngameActivity.addCardView(BlackjackConstants.TOP_POS, cards, currentDealerPos);
					
					if(systemDealer.cards.length()==0){
						// Drops the first and last characters of the card text, so an array text
						// such as [3,17] is stored as 3,17. Later deliveries are joined with a
						// comma so setCardsPoints can split the list.
						systemDealer.cards.append(cards.substring(1, cards.length()-1));
					}else{
						systemDealer.cards.append(",").append(cards.substring(1, cards.length()-1));
					}
					setCardsPoints(systemDealer);
					
					// With exactly five cards, a total of 21 shows the five-dragon effect and a
					// lower total the five-card effect. A total over 21 falls through to the bust
					// check below instead.
					if(systemDealer.cardNum==5){
						if(systemDealer.cardCount==21){
							bjIngameActivity.showFiveDragons();
						}else if(systemDealer.cardCount<21){
							bjIngameActivity.showFiveCards();
						}
					}
					
					if(systemDealer.cardCount>21){
						bjIngameActivity.addTextExplode(systemDealer, BlackjackConstants.TOP_POS);
					}
					
				}else if(selfPlayer!=null && selfPlayer.userId.equals(userId)){

					bjIngameActivity.addCardView(BlackjackConstants.BOTTOM_POS, cards, currentDealerPos);

					if(selfPlayer.cards.length()==0){
						selfPlayer.cards.append(cards.substring(1, cards.length()-1));
					}else{
						selfPlayer.cards.append(",").append(cards.substring(1, cards.length()-1));
					}
					setCardsPoints(selfPlayer);
					
					if(selfPlayer.cardNum==5){
						if(selfPlayer.cardCount==21){
							bjIngameActivity.showFiveDragons();
						}else if(selfPlayer.cardCount<21){
							bjIngameActivity.showFiveCards();
						}
					}
					
					if(selfPlayer.cardCount>21){
						bjIngameActivity.addTextExplode(selfPlayer, BlackjackConstants.BOTTOM_POS);
					}
					
				}else{

					// Same steps as for the dealer and the local player, applied to the first seat
					// whose userId matches, at that seat's position.
					for(int j=0;j<currentPlayCount;j++){
						if(playerArr[j]!=null && playerArr[j].userId.equals(userId)){
							
							bjIngameActivity.addCardView(playerPos[j], cards, currentDealerPos);

							if(playerArr[j].cards.length()==0){
								playerArr[j].cards.append(cards.substring(1, cards.length()-1));
							}else{
								playerArr[j].cards.append(",").append(cards.substring(1, cards.length()-1));
							}
							setCardsPoints(playerArr[j]);
							
							if(playerArr[j].cardNum==5){
								if(playerArr[j].cardCount==21){
									bjIngameActivity.showFiveDragons();
								}else if(playerArr[j].cardCount<21){
									bjIngameActivity.showFiveCards();
								}
							}
							
							if(playerArr[j].cardCount>21){
								bjIngameActivity.addTextExplode(playerArr[j], playerPos[j]);
							}
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Recomputes cardCount and cardNum from the comma list in player.cards. Each id adds
	 * m_card_value[id - 1], and ids 1 to 4 mark an ace. Example: "1,50" adds 1 + 10 = 11; an ace
	 * is present and 11 + 10 <= 21, so the total is 21. "1,13,50" gives 1 + 4 + 10 = 15, and 25
	 * would bust, so 15 stays. An empty list leaves both fields unchanged, and a non-numeric id
	 * throws NumberFormatException.
	 */
	private void setCardsPoints(PlayerDetails player){
		if(player.cards != null && player.cards.length() !=0){
			int pointCount = 0;
            boolean isA = false;
            String cards = player.cards.toString();
            String[] cardsArr = cards.split(",");
            int cardNum = cardsArr.length;
            for(String card : cardsArr){
                // Skips empty pieces, but cardNum above still counts them because it uses the
                // split length.
                if(!TextUtils.isEmpty(card)){
                	int cardId = Integer.valueOf(card);
                	if(cardId<=4){
                		isA = true;
                	}
                    pointCount += m_card_value[cardId-1];
                }
            }
            // an ace counts as 11 when that does not bust the hand
            if(isA){
            	if((pointCount+10)<=21){
            		pointCount+=10;
            	}
            }
            player.cardCount = pointCount;
            player.cardNum = cardNum;
		}
	}
	
	/**
	 * Marks whose turn it is to take cards. The matched player's position goes into
	 * currentHfshinePos with the shine flag set. If the user matches nobody, both keep their
	 * previous values. Only a BOTTOM_POS match brings up the local call, stop and double buttons.
	 */
	private void handlerBeginCardReq(String obj){
		try {
			bjIngameActivity.showGameHint(BlackjackConstants.STATE_CALLCARD);
			beginCardReqCtx = new BeginCardRequestContext(obj);
			String userId = beginCardReqCtx.getUserId();
			
			if(selfPlayer!=null && selfPlayer.userId.equals(userId)){
				
				currentHfshinePos = BlackjackConstants.BOTTOM_POS;
				m_isShowHfShine = true;
			}else if(systemDealer!=null && systemDealer.userId.equals(userId)){

				currentHfshinePos = BlackjackConstants.TOP_POS;
				m_isShowHfShine = true;
			}else{
				for(int i=0;i<currentPlayCount;i++){
					if(playerArr[i]!=null && playerArr[i].userId.equals(userId)){
						currentHfshinePos = playerPos[i];
						m_isShowHfShine = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Seats a joining user. A coin balance above 600000 triggers the entrance animation, and every
	 * join posts a notice. Another user takes the first empty slot in playerArr, starts that
	 * slot's arrival animation and downloads the avatar. The scan stops at the first empty slot or
	 * at a slot already holding this userId, whichever comes first. The local user becomes
	 * selfPlayer instead.
	 */
	private void handlerUserJoined(String obj){
		try {
			userJoinCtx = new UserJoinContext(obj);
			PlayerDetails newPlayer = userJoinCtx.getUserInfo();
			
			// A coin value that is not an integer throws here; the exception is swallowed, so the
			// player is neither announced nor seated.
			int currentCoin = Integer.valueOf(newPlayer.coin).intValue();
			if(currentCoin>600000){
				bjIngameActivity.showEntranceAnim();
			}
			bjIngameActivity.initNoticeView(newPlayer, true);
			
			if(!newPlayer.userId.equals(application.user.userId)){
				for(int i=0;i<currentPlayCount;i++){
					if(playerArr[i]==null){
						m_show_Lighting[i] = true;
						playerArr[i] = newPlayer;
						new DownLoadImg(playerArr[i]).execute();
						
						break;
					}else{
						if(playerArr[i].userId.equals(newPlayer.userId)){
							break;
						}
					}
				}
			}else{
				m_show_lighting_bottom = true;
				selfPlayer = newPlayer;
				// The avatar is downloaded only when none is loaded yet and an icon address
				// exists.
				if ((selfPlayer.icoBitmap == null)&& (selfPlayer.ico != null)){
					new DownLoadImg(selfPlayer).execute();
				}
			}
			
		} catch (Exception e) {

		}
	}
	
	/**
	 * Applies a settlement for one user. Bust views and the turn shine are cleared first. A
	 * positive change plays one sound, a negative change another, and zero plays none. The matched
	 * player's coin and changed amount are updated, and a settlement view is added at the player's
	 * position. A system or seated dealer at the current dealer position also has its cards turned
	 * over. A non-numeric change value throws before any update and is swallowed.
	 */
	private void handlerStatePropertyCoinChanged(String obj){
		try {
			
			bjIngameActivity.clearTextExplodeView();
			
			m_isShowHfShine = false;
			
			statePropertyCoinChangedCtx = new StagePropertyCoinChangedContext(obj);
			
			String userId = statePropertyCoinChangedCtx.getString(PacketModelConstants.USERID);
			String remainingCoin = statePropertyCoinChangedCtx.getString(PacketModelConstants.REMAININGCOIN);
			String changedCoin = statePropertyCoinChangedCtx.getString(PacketModelConstants.CHANGEDCOIN);
			
			Integer changedNum = Integer.valueOf(changedCoin);
			if(changedNum.intValue()>0){
				soundPlayer.playSounds(8, 0);
			}else if(changedNum.intValue()<0){
				soundPlayer.playSounds(7, 0);
			}
			
			if(systemDealer!=null && systemDealer.userId.equals(userId)){
				systemDealer.coin = remainingCoin;
				systemDealer.changedCoin = changedCoin;
				
				if(systemDealer.isDealer && currentDealerPos.equals(BlackjackConstants.TOP_POS)){
					bjIngameActivity.turnOverCard(systemDealer.cards,currentDealerPos);
				}
				bjIngameActivity.addSettlementView(changedCoin, BlackjackConstants.TOP_POS);
				
			}else if(selfPlayer!=null && selfPlayer.userId.equals(userId)){
				selfPlayer.coin = remainingCoin;
				selfPlayer.changedCoin = changedCoin;
				
				bjIngameActivity.addSettlementView(changedCoin, BlackjackConstants.BOTTOM_POS);
				
			}else{
				for(int i=0;i<currentPlayCount;i++){
					if(playerArr[i]!=null && playerArr[i].userId.equals(userId)){
						playerArr[i].coin = remainingCoin;
						playerArr[i].changedCoin = changedCoin;
						
						if(playerArr[i].isDealer && currentDealerPos.equals(playerPos[i])){
							bjIngameActivity.turnOverCard(playerArr[i].cards,currentDealerPos);
						}
						
						bjIngameActivity.addSettlementView(changedCoin, playerPos[i]);
						break;
					}
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Removes a leaving user. The system dealer is dropped and the top cards cleared. A seated
	 * user gets a leave notice, loses the slot and has cards cleared, so the next join can reuse
	 * the slot. The local player is not matched here.
	 */
	private void handlerUserLeaved(String obj){
		try {
			userLeavedCtx = new UserLeavedContext(obj);
			String userId = userLeavedCtx.getUserId();
			
			if(systemDealer!=null && systemDealer.userId.equals(userId)){
				systemDealer = null;
				bjIngameActivity.clearCardView(BlackjackConstants.TOP_POS);
			}else{
				for(int i=0;i<currentPlayCount;i++){
					if(playerArr[i]!=null && playerArr[i].userId.equals(userId)){
						bjIngameActivity.initNoticeView(playerArr[i], false);
						playerArr[i] = null;
						bjIngameActivity.clearCardView(playerPos[i]);
						break;
					}
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Handles a chat, expression or interactive message after playing the message sound. Type 0
	 * shows text over the sender and adds it to the chat record. Type 1 shows an expression at the
	 * sender. Type 2 animates from sender to target. Each type finds players by userId in the
	 * local slot and the seats; a null content skips everything.
	 */
	private void handlerReceivedChatMsg(String obj){
		try {
			
			soundPlayer.playSounds(4, 0);
			
			expReceivedCtx = new ExpressionReceivedContext(obj);
			String userId = expReceivedCtx.getUserId();
			String content = expReceivedCtx.getContent();
			String target = expReceivedCtx.getTarget();
			int msgType = expReceivedCtx.getMsgType();
			
			if(null != content){
				
				String text = null;
				// The public target shows the content alone; any other target prefixes "@" and the
				// target name. A null target leaves text null but still passes it to the pop
				// window.
				if (msgType == 0) {
					if (null != target) {
						if (target.equals("public")) {
							text = content;
						} else {
							text = "@"+ target + " " + content;
						}
					}
					if(selfPlayer!=null && selfPlayer.userId.equals(userId)){
						
						chatPopwin.showToastText(text, BlackjackConstants.BOTTOM_POS);
						ChatMsgInfo info = new ChatMsgInfo();
						info.content = text;
						info.fromName = selfPlayer.nickName;
						info.fromUserId = selfPlayer.userId;
						info.toName = "";
						chatPopwin.addChatRecordData(info);
						
					}else{
						for(int i = 0;i<currentPlayCount;i++){
							if(playerArr[i]!=null && playerArr[i].userId.equals(userId)){
								chatPopwin.showToastText(text, playerPos[i]);
								ChatMsgInfo info = new ChatMsgInfo();
								info.content = text;
								info.fromName = playerArr[i].nickName;
								info.fromUserId = playerArr[i].userId;
								info.toName = "";
								chatPopwin.addChatRecordData(info);
								break;
							}
						}
					}
				}
				if (msgType == 1) {
					// The expression index is the number inside the outer characters minus one, so
					// content such as [3] gives index 2.
					int num = Integer.valueOf(content.substring(1, content.length()-1)).intValue()-1; 
					if(selfPlayer!=null && selfPlayer.userId.equals(userId)){
						bjIngameActivity.showExpressionView(BlackjackConstants.BOTTOM_POS, num);
					}else{
						for(int i=0;i<currentPlayCount;i++){
							if(playerArr[i]!=null && playerArr[i].userId.equals(userId)){
								bjIngameActivity.showExpressionView(playerPos[i], num);
								break;
							}
						}
					}
				}
				if(msgType == 2){
					int num = Integer.valueOf(content.substring(1, content.length()-1)).intValue()-1; 
					
					String startPos = null;
					String endPos = null;
					
					// Either end stays null if that user is not seated. Seats are checked after
					// the local player and in index order, so a later match overwrites an earlier
					// one.
					if(selfPlayer!=null){
						if(selfPlayer.userId.equals(userId)){
							startPos = BlackjackConstants.BOTTOM_POS;
						}
						if(selfPlayer.userId.equals(target)){
							endPos = BlackjackConstants.BOTTOM_POS;
						}
					}
					
					for(int i=0;i<currentPlayCount;i++){
						if(playerArr[i]!=null){
							if(playerArr[i].userId.equals(userId)){
								startPos = playerPos[i];
							}
							if(playerArr[i].userId.equals(target)){
								endPos = playerPos[i];
							}
						}
					}
					bjIngameActivity.showInteractiveExpression(startPos, endPos, num);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Rebuilds the table from a full round snapshot. Round data is cleared and every seat emptied,
	 * the period sets the hint and game state, the banker queue goes to the activity, and a system
	 * dealer takes the top. Each listed player is then restored with cards, points, bet total and
	 * avatar. SETTLEMENT shows the wait hint and leaves m_GameState unchanged. Any other period
	 * changes neither hint nor state.
	 */
	private void handlerRoundCtx(String obj){
		try {

			clearData();
			// the snapshot seats everyone again
			Arrays.fill(playerArr, null);

			roundCtx = new RoundContext(obj);
			
			dealerArr = roundCtx.getDealerQueue();
			dealer = roundCtx.getDealerInfo();
			userJoined = roundCtx.getUserJoined();
			String state = roundCtx.getPeriod();
			
			if(state.equals(BlackjackConstants.SETTLEMENT)){
				bjIngameActivity.clearTextExplodeView();
				bjIngameActivity.showGameHint(BlackjackConstants.STATE_WAITSTART);
			}else if(state.equals(BlackjackConstants.GAMEING)){
				bjIngameActivity.showGameHint(BlackjackConstants.STATE_CALLCARD);
				m_GameState = INGAME;
			}else if(state.equals(BlackjackConstants.PREPARE)){
				bjIngameActivity.showGameHint(BlackjackConstants.STATE_BET);
				m_GameState = GAMEPREPARE;
			}
			bjIngameActivity.setBankerListData(dealerArr);
			
			// Only a system dealer is applied here; a player dealer from the snapshot is not
			// marked and currentDealerPos keeps its value.
			if(dealer.isSystem){
				systemDealer = dealer;
				systemDealer.isDealer = true;
				currentDealerPos = BlackjackConstants.TOP_POS;
			}
			
			
			for(PlayerDetails player : userJoined){
				String cards = player.ctxCards;
				String totalBetCoin = player.totalBetCoin;
				
				// Here the notice view is posted only together with the entrance animation, for
				// balances above 600000.
				int currentCoin = Integer.valueOf(player.coin).intValue();
				if(currentCoin>600000){
					bjIngameActivity.showEntranceAnim();
					bjIngameActivity.initNoticeView(player, true);
				}
				
				if(systemDealer!=null && player.userId.equals(systemDealer.userId)){
					// Card views for this position are cleared before the snapshot's cards are
					// added, and the card list is replaced instead of appended to. Only the system
					// dealer gets the five-card check in this method.
					if(!TextUtils.isEmpty(cards)){
						bjIngameActivity.clearCardView(BlackjackConstants.TOP_POS);
						bjIngameActivity.addCardView(BlackjackConstants.TOP_POS, cards, currentDealerPos);
						systemDealer.cards.delete(0, systemDealer.cards.length());
						systemDealer.cards.append(cards.substring(1, cards.length()-1));
						setCardsPoints(systemDealer);
						
						if(systemDealer.cardNum==5){
							if(systemDealer.cardCount==21){
								bjIngameActivity.showFiveDragons();
							}else if(systemDealer.cardCount<21){
								bjIngameActivity.showFiveCards();
							}
						}
						if(systemDealer.cardCount>21){
							bjIngameActivity.addTextExplode(systemDealer, BlackjackConstants.TOP_POS);
						}
					}
				
				}else{
					// The snapshot object replaces selfPlayer, so its avatar is downloaded again
					// even if the earlier object had one.
					if(player.userId.equals(application.user.userId)){
						m_show_lighting_bottom = true;
						selfPlayer = player;
						new DownLoadImg(selfPlayer).execute();
						selfPlayer.totalBetCoin = totalBetCoin;
						if(!TextUtils.isEmpty(cards)){
							bjIngameActivity.clearCardView(BlackjackConstants.BOTTOM_POS);
							bjIngameActivity.addCardView(BlackjackConstants.BOTTOM_POS, cards, currentDealerPos);
							selfPlayer.cards.delete(0, selfPlayer.cards.length());
							selfPlayer.cards.append(cards.substring(1, cards.length()-1));
							setCardsPoints(selfPlayer);
							
							if(selfPlayer.cardCount>21){
								bjIngameActivity.addTextExplode(selfPlayer, BlackjackConstants.BOTTOM_POS);
							}
						}
						
					}else{
						// Takes the first empty slot. Slots were emptied above, so with four or
						// fewer other players each lands in list order; any beyond four are not
						// shown.
						for(int i=0;i<currentPlayCount;i++){
							if(playerArr[i]!=null){
								continue;
							}
							m_show_Lighting[i] = true;
							playerArr[i] = player;
							playerArr[i].totalBetCoin = totalBetCoin;
							new DownLoadImg(playerArr[i]).execute();
							if(!TextUtils.isEmpty(cards)){
								bjIngameActivity.clearCardView(playerPos[i]);
								bjIngameActivity.addCardView(playerPos[i], cards, currentDealerPos);
								playerArr[i].cards.delete(0, playerArr[i].cards.length());
								playerArr[i].cards.append(cards.substring(1, cards.length()-1));
								setCardsPoints(playerArr[i]);
								
								if(playerArr[i].cardCount>21){
									bjIngameActivity.addTextExplode(playerArr[i], playerPos[i]);
								}
							}
							
							break;
						}
					}
				}
			}

		} catch (Exception e) {

		}
	}
	
	/**
	 * Called when the same account signs in elsewhere. It shows a toast and leaves the screen
	 * through the activity's onBackPressed.
	 */
	private void handlerMachineDuplicate(){
		ToastUtil.show(bjIngameActivity, "由于您的账号在其他手机端登录,您被迫下线");
		bjIngameActivity.onBackPressed();
	}
	
	/**
	 * Heartbeat body, never scheduled itself; each timer from startHBTask calls run() through a
	 * wrapper. While isRun is true it sends a heartbeat packet if one is built and the activity is
	 * still attached. Otherwise it stops the timer.
	 */
	private final TimerTask task = new TimerTask() {

		@Override
		public void run() {
			if (isRun) {
				String heartPacket = requestPacket.getHeartPacket();

				if (heartPacket != null && bjIngameActivity != null) {
					bjIngameActivity.sendMessage(heartPacket);
				}
			} else {
				stopHBTask();
			}
		}
	};

	/**
	 * Returns the view most recently constructed, or null after release().
	 */
	public static BlackjackInGameSurfaceView getInstance() {

		return instance;

	}

	/**
	 * Converts standard sizes into screen sizes. The base class call must come first, as it sets
	 * the scale factors used here. Head frames scale both sides by m_ScaleW to keep their shape,
	 * while the desk, bet box, buttons and location boxes scale height by m_ScaleH.
	 */
	protected void initData() {
		super.initData();

		m_bg_desk_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_DESK_W;
		m_bg_desk_h = m_ScaleH * BlackjackConstants.STANDARD_INGAME_BG_DESK_H;
		
		m_bg_sys_headframe_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_SYS_HEAD_W;
		m_bg_sys_headframe_h = m_ScaleW * BlackjackConstants.STANDARD_INGAME_SYS_HEAD_H;
		
		m_bg_headframe_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_W;
		m_bg_headframe_h = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_H;
		
		m_bg_headframe_other_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_OTHER_W;
		m_bg_headframe_other_h = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_OTHER_H;

		m_bg_headframe_shine_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_SHINE_W;
		m_bg_headframe_shine_h = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_SHINE_H;
		
		m_bg_headframe_shine_other_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_SHINE_OTHER_W;
		m_bg_headframe_shine_other_h = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_HEAD_FRAME_SHINE_OTHER_H;

		m_bg_bet_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_BET_W;
		m_bg_bet_h = m_ScaleH * BlackjackConstants.STANDARD_INGAME_BG_BET_H;

		m_bg_no_Ad_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_NO_AD_W;
		m_bg_no_Ad_h = m_ScaleH * BlackjackConstants.STANDARD_INGAME_BG_NO_AD_H;
		
		m_btn_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BTN_W;
		m_btn_h = m_ScaleH * BlackjackConstants.STANDARD_INGAME_BTN_H;

		m_btn_call_cart_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BTN_CALL_CARD_W;
		m_btn_call_cart_h = m_ScaleH * BlackjackConstants.STANDARD_INGAME_BTN_CALL_CARD_H;

		m_zhuang_r = m_ScaleW * BlackjackConstants.STANDARD_INGAME_ZHUANG_R;

		m_head_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_HEAD_W;
		
		m_head_other_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_HEAD_OTHER_W;

		m_coin_r = m_ScaleW * BlackjackConstants.STANDARD_INGAME_ICON_R;

		m_icon_location_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_ICON_LOCATION_W;
		m_icon_location_h = m_ScaleH * BlackjackConstants.STANDARD_INGAME_ICON_LOCATION_H;
		
		m_bg_location_w = m_ScaleW * BlackjackConstants.STANDARD_INGAME_BG_LOCATION_W;
		m_bg_location_h = m_ScaleH * BlackjackConstants.STANDARD_INGAME_BG_LOCATION_H;
		
		drawable_lighting_w = m_ScaleW * BlackjackConstants.DRAWABLE_LIGHTING_W;
		drawable_lighting_h = m_ScaleH * BlackjackConstants.DRAWABLE_LIGHTING_H;

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.surfaceChanged(holder, format, width, height);
	}

	/**
	 * Order matters: bitmaps load first, frame positions next (they use the scaled sizes), and
	 * only then does the thread start, so the first frame finds everything set.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		initBitmap();
		initHfXY();
		startThread();
	}

	/**
	 * Stops the heartbeat, then the thread, then calls release(). The order keeps the heartbeat
	 * from using the activity and the thread from drawing after release() nulls state.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopHBTask();
		exitThread();
		release();
	}

	/**
	 * Releases the Surface held by the SurfaceHolder. It does not stop the thread or heartbeat or
	 * clear state; surfaceDestroyed does that.
	 */
	public void releaseSurfaceView() {

		holder.getSurface().release();
	}

	/**
	 * Sets the thread's run flag and starts it only if it is not already alive, so repeated
	 * surface creation does not call start() twice on the same thread.
	 */
	public void startThread() {
		if (bjThread == null) {
			bjThread = new BjThread(this);
		}

		bjThread.isRun = true;
		if (!bjThread.isAlive()) {
			bjThread.start();
		}
	}

	/**
	 * The reference is dropped after exit() because a finished Thread cannot be started again;
	 * startThread then builds a new one.
	 */
	public void exitThread() {
		if (bjThread != null) {
			bjThread.exit();
			bjThread = null;
		}
	}

	/**
	 * Tears down everything that outlives the view. Pending socket messages are removed and the
	 * handler's reference cleared, the activity's card and bust views are emptied, and the static
	 * round, player and dealer fields are reset. The game state returns to INITSTATE with no
	 * dealer position. Static fields are shared by every instance, so without this a new table
	 * would show the old one's players.
	 */
	private void release() {
		instance = null;
		if(socketHandler!=null){
			socketHandler.removeCallbacksAndMessages(null);
			// the socket keeps this handler, so what it posts later is dropped
			socketHandler.bjIngameSurfaceView.clear();
			socketHandler = null;
		}
		bjIngameActivity.clearTextExplodeView();
		bjIngameActivity.clearAllCardView();
		bjIngameActivity = null;
		dealerListCtx = null;
		dealer = null;
		dealerArr = null;
		userJoinCtx = null;
		beginCardReqCtx = null;
		betResultCtx = null;
		cardsDeliveryCtx = null;
		statePropertyCoinChangedCtx = null;
		roundCtx = null;
		userJoined = null;
		systemDealer = null;
		selfPlayer = null;
		rightTopPlayer = null;
		rightBottomPlayer = null;
		leftBottomPlayer = null;
		leftTopPlayer = null;
		// A new array of four nulls replaces the old one, emptying every seat for the next view.
		playerArr = new PlayerDetails[]{rightTopPlayer, rightBottomPlayer, leftBottomPlayer, leftTopPlayer};
		m_isShowHfShine = false;
		m_GameState = INITSTATE;
		currentDealerPos = "";
	}

	/**
	 * Recomputes button and avatar hit areas from the same formulas the draw code uses. Example at
	 * scale 1 with a 720-pixel screen and 150x60 buttons: the 100, 500 and all-in buttons start at
	 * x 496, 672 and 848 at y 650. The banker buttons sit one row up at x 574 and 750, y 558. The
	 * call, stop and double row uses y 530.
	 */
	private void initButtonXY() {
		m_btn_call_banker_x = (m_ScaleW * 496) + 78 * m_ScaleW;
		m_btn_call_banker_y = m_ScreenHeight - m_ScaleH * 10 - m_btn_h - 32
				* m_ScaleH - m_btn_h;

		m_btn_rob_banker_x = m_ScaleW * 496 + 78 * m_ScaleW + m_btn_w
				+ m_ScaleW * 26;
		m_btn_rob_banker_y = m_btn_call_banker_y;

		m_btn_bet100_x = m_ScaleW * 496;
		m_btn_bet100_y = m_ScreenHeight - m_ScaleH * 10 - m_btn_h;

		m_btn_bet500_x = m_ScaleW * 496 + m_btn_w + m_ScaleW * 26;
		m_btn_bet500_y = m_btn_bet100_y;

		m_btn_betAll_x = m_ScaleW * 496 + m_btn_w * 2 + m_ScaleW * 26 * 2;
		m_btn_betAll_y = m_btn_bet100_y;

		m_btn_call_card_x = m_ScaleW * 496;
		m_btn_call_card_y = m_ScreenHeight - m_ScaleH * 10 - 180 * m_ScaleH;

		m_btn_stop_card_x = m_ScaleW * 496 + m_ScaleW * 26 + m_btn_call_cart_w;
		m_btn_stop_card_y = m_btn_call_card_y;

		m_btn_x2_x = m_ScaleW * 496 + m_ScaleW * 26 * 2 + m_btn_call_cart_w * 2;
		m_btn_x2_y = m_btn_call_card_y;

		// Avatar hit squares are inset 15 scaled units into each frame. The right-side ones are
		// measured back from the screen width so they mirror the left ones.
		m_head_rightTop_x = m_ScreenWidth - m_bg_sys_headframe_w
				- 126 * m_ScaleW + m_ScaleW * 15;
		m_head_rightTop_y = 85 * m_ScaleH + m_ScaleH * 15;

		m_head_rightBottom_x = m_ScreenWidth - m_bg_sys_headframe_w
				- 80 * m_ScaleW + m_ScaleW * 15;
		m_head_rightBottom_y = 330 * m_ScaleH + m_ScaleH * 15;

		m_head_bottom_x = 346 * m_ScaleW + m_ScaleW * 15;
		m_head_bottom_y = m_ScreenHeight - m_bg_headframe_h - m_ScaleH * 10
				+ m_ScaleH * 15;

		m_head_leftBottom_x = 80 * m_ScaleW + m_ScaleW * 15;
		m_head_leftBottom_y = 330 * m_ScaleH + m_ScaleH * 15;

		m_head_leftTop_x = 126 * m_ScaleW + m_ScaleW * 15;
		m_head_leftTop_y = 85 * m_ScaleH + m_ScaleH * 15;
	}

	/**
	 * Loads every static bitmap at its scaled size. The full-screen background uses the ARGB_8888
	 * loader; all others use loadBitmap. Lighting frames are not loaded here but per draw.
	 */
	private void initBitmap() {
		m_bg = loadBitmapByARGB_8888(R.drawable.bj_ingame_bg, m_ScreenWidth,
				m_ScreenHeight);

		m_bg_desk = loadBitmap(R.drawable.bj_ingame_bg_desk, m_bg_desk_w,
				m_bg_desk_h);

		m_sys_head = loadBitmap(R.drawable.bj_ingame_dealer,
				m_bg_sys_headframe_w, m_bg_sys_headframe_h);

		m_bg_hdframe = loadBitmap(R.drawable.bj_ingame_self_head_frame,
				m_bg_headframe_w, m_bg_headframe_h);

		m_bg_hdframe_other = loadBitmap(R.drawable.bj_ingame_other_head_frame,
				m_bg_headframe_other_w, m_bg_headframe_other_h);

		m_bg_hdframe_shine = loadBitmap(R.drawable.bj_ingame_self_head_frame_shine,
				m_bg_headframe_shine_w, m_bg_headframe_shine_h);

		m_bg_hdframe_shine_other = loadBitmap(
				R.drawable.bj_ingame_other_head_frame_shine,
				m_bg_headframe_shine_other_w, m_bg_headframe_shine_other_h);

		m_bg_bet = loadBitmap(R.drawable.bj_ingame_bg_bet, m_bg_bet_w,
				m_bg_bet_h);
		
		m_bg_no_Ad = loadBitmap(R.drawable.bj_ingame_bg_no_ad, m_bg_no_Ad_w,
				m_bg_no_Ad_h);

		m_img_zhuang = loadBitmap(R.drawable.bj_img_zhuang, m_zhuang_r * 2,
				m_zhuang_r * 2);

		m_img_coin = loadBitmap(R.drawable.bj_ingame_icon_coin, m_coin_r * 2,
				m_coin_r * 2);
		
		m_btn_bet100 = loadBitmap(R.drawable.bj_btn_bet_100, m_btn_w, m_btn_h);

		m_btn_bet500 = loadBitmap(R.drawable.bj_btn_bet_500, m_btn_w, m_btn_h);

		m_btn_bet_all = loadBitmap(R.drawable.bj_btn_bet_all_in, m_btn_w,
				m_btn_h);

		m_btn_call_banker = loadBitmap(R.drawable.bj_btn_call_banker, m_btn_w,
				m_btn_h);

		m_btn_rob_banker = loadBitmap(R.drawable.bj_btn_rob_banker, m_btn_w,
				m_btn_h);

		m_btn_call_card = loadBitmap(R.drawable.bj_btn_call_card,
				m_btn_call_cart_w, m_btn_call_cart_h);

		m_btn_stop_card = loadBitmap(R.drawable.bj_btn_stop_card,
				m_btn_call_cart_w, m_btn_call_cart_h);

		m_btn_card_x2 = loadBitmap(R.drawable.bj_btn_card_x2,
				m_btn_call_cart_w, m_btn_call_cart_h);
		
		m_icon_location = loadBitmap(R.drawable.bj_ingame_icon_location, m_icon_location_w, m_icon_location_h);
		
		m_bg_location = loadBitmap(R.drawable.bj_ingame_bg_location, m_bg_location_w, m_bg_location_h);
	}

	/**
	 * Returns the cached bitmap for this resource id or decodes, caches and returns a new one. The
	 * cache key is the id alone, so the first size decoded for an id is what later callers get,
	 * whatever size they ask for.
	 */
	private Bitmap loadBitmap(int resId, float m_width, float m_height) {
		String imageKey = String.valueOf(resId);
		Bitmap bmp = application.getBitmapFromMemCache(imageKey);
		if (bmp == null) {
			bmp = BitmapUtils.decodeSampledBitmapFromResource(
					bjIngameActivity.getResources(), resId, (int) m_width,
					(int) m_height);
			application.addBitmapToMemoryCache(imageKey, bmp);
		}

		return bmp;
	}
	
	/**
	 * Same cache lookup as loadBitmap but decodes with the ARGB_8888 helper. It shares the same
	 * key space, so an id first loaded through loadBitmap is returned in that form.
	 */
	private Bitmap loadBitmapByARGB_8888(int resId, float m_width, float m_height){
		String imageKey = String.valueOf(resId);
		Bitmap bmp = application.getBitmapFromMemCache(imageKey);
		if (bmp == null) {
			bmp = BitmapUtils.decodeSampledBitmapFromResourceByARGB_8888(
					bjIngameActivity.getResources(), resId, (int) m_width,
					(int) m_height);
			application.addBitmapToMemoryCache(imageKey, bmp);
		}

		return bmp;
	}

	/**
	 * Places the head frames. Right-side frames mirror the left ones using the same constants
	 * measured from the right edge. Example at scale 1 on a 1280-wide screen with 150-wide frames
	 * and a left offset of 100: the left frame sits at x 100 and the right one at 1280 - 150 - 100
	 * = 1030.
	 */
	private void initHfXY() {

		m_hf_top_x = BlackjackConstants.STANDARD_INGAME_TOP_HF_LEFT * m_ScaleW;
		
		m_hf_rightTop_x = m_ScreenWidth - m_bg_headframe_other_w - m_ScaleW
				* BlackjackConstants.STANDARD_INGAME_LEFT_TOP_HF_LEFT;
		m_hf_rightTop_y = m_ScaleH * BlackjackConstants.STANDARD_INGAME_LEFT_TOP_HF_TOP;

		m_hf_rightBottom_x = m_ScreenWidth - m_bg_headframe_other_w
				- m_ScaleW * BlackjackConstants.STANDARD_INGAME_LEFT_BOTTOM_HF_LEFT;
		m_hf_rightBottom_y = m_ScaleH * BlackjackConstants.STANDARD_INGAME_LEFT_BOTTOM_HF_TOP;

		m_hf_bottom_x = BlackjackConstants.STANDARD_INGAME_BOTTOM_HF_LEFT * m_ScaleW;
		m_hf_bottom_y = m_ScreenHeight - m_bg_headframe_h - BlackjackConstants.STANDARD_INGAME_BOTTOM_HF_BOTTOM * m_ScaleH;

		m_hf_leftBottom_x = m_ScaleW * BlackjackConstants.STANDARD_INGAME_LEFT_BOTTOM_HF_LEFT;
		m_hf_leftBottom_y = m_ScaleH * BlackjackConstants.STANDARD_INGAME_LEFT_BOTTOM_HF_TOP;

		m_hf_leftTop_x = m_ScaleW * BlackjackConstants.STANDARD_INGAME_LEFT_TOP_HF_LEFT;
		m_hf_leftTop_y = m_ScaleH * BlackjackConstants.STANDARD_INGAME_LEFT_TOP_HF_TOP;
	}

	/**
	 * Paints one frame back to front: background, desk, bet and banker buttons when allowed, then
	 * the top dealer, the local player and the four seats, so later items overlap earlier ones.
	 */
	@Override
	protected void drawBitmap(Canvas canvas, Paint paint) {

		canvas.drawBitmap(m_bg, 0, 0, paint);
		canvas.restore();
		
		// Centers the desk horizontally and puts three quarters of the free height above it.
		// Example: screen 720 high, desk 400 high, gives y (720 - 400) * 3 / 4 = 240.
		canvas.drawBitmap(m_bg_desk, (m_ScreenWidth - m_bg_desk_w) / 2,
				(m_ScreenHeight - m_bg_desk_h) * 3 / 4, paint);

		// The same condition guards the hit tests in handleTouchEvent, so these buttons can be
		// tapped exactly when they are visible.
		if(GAMEPREPARE == m_GameState && !currentDealerPos.equals(BlackjackConstants.BOTTOM_POS)){
			canvas.drawBitmap(m_btn_bet100, m_ScaleW * 496, m_ScreenHeight
					- m_ScaleH * 10 - m_btn_h, paint);

			canvas.drawBitmap(m_btn_bet500, m_ScaleW * 496 + m_btn_w
					+ m_ScaleW * 26, m_ScreenHeight - m_ScaleH * 10 - m_btn_h,
					paint);

			canvas.drawBitmap(m_btn_bet_all,
					m_ScaleW * 496 + m_btn_w * 2 + m_ScaleW * 26 * 2,
					m_ScreenHeight - m_ScaleH * 10 - m_btn_h, paint);

			canvas.drawBitmap(m_btn_call_banker,
					(m_ScaleW * 496 + 78 * m_ScaleW), m_ScreenHeight
							- m_ScaleH * 10 - m_btn_h - 32 * m_ScaleH
							- m_btn_h, paint);

			canvas.drawBitmap(m_btn_rob_banker, (m_ScaleW * 496 + 78
					* m_ScaleW + m_btn_w + m_ScaleW * 26), m_ScreenHeight
					- m_ScaleH * 10 - m_btn_h - 32 * m_ScaleH - m_btn_h, paint);
		}		

		/**** 绘制顶部（系统） ****/
		drawTopPlay(canvas, paint);
		/**** 绘制底部（自己） ****/
		drawBottomPlay(canvas, paint);

		/**** 绘制右上边用户 ****/
		drawRightTopPlay(canvas, paint);
		/**** 绘制右下边用户 ****/
		drawRightBottomPlay(canvas, paint);
		/**** 绘制左下边用户 ****/
		drawLeftBottomPlay(canvas, paint);
		/**** 绘制左上边用户 ****/
		drawLeftTopPlay(canvas, paint);
	}

	/**
	 * Draws only the fixed dealer image at the top; no player data is shown here.
	 */
	private void drawTopPlay(Canvas canvas, Paint paint) {
		
		canvas.drawBitmap(m_sys_head, m_hf_top_x, 0, paint);
	}

	/**
	 * Draws seat 0: store-name label, frame, avatar, nickname, coin balance, arrival animation,
	 * turn shine, banker badge, bet box with total bet, and point box with cardCount. Nothing is
	 * drawn while the seat is empty.
	 */
	private void drawRightTopPlay(Canvas canvas, Paint paint){
		// read once: the main thread may empty the seat while this frame draws
		PlayerDetails player = playerArr[0];
		if (player != null) {
			
			// The location icon and box are centered together over the frame: the box's overhang
			// is split on both sides and the icon sits just left of the box.
			float bg_location_x = (m_hf_rightTop_x - (m_bg_location_w - m_bg_headframe_other_w)/2) - m_icon_location_w;
			
			canvas.drawBitmap(m_icon_location, bg_location_x, m_hf_rightTop_y - m_bg_location_h, paint);
			canvas.drawBitmap(m_bg_location, m_icon_location_w + bg_location_x, m_hf_rightTop_y - m_bg_location_h, paint);
			
			drawStoreNameText(canvas, bg_location_x, m_hf_rightTop_y, player.storeName);
			
			canvas.drawBitmap(m_bg_hdframe_other, m_hf_rightTop_x, m_hf_rightTop_y,
					paint);
			
			Bitmap icoBmp = player.icoBitmap;
			if(null!=icoBmp){
				canvas.drawBitmap(icoBmp,
						m_hf_rightTop_x + 15 * m_ScaleW, m_hf_rightTop_y + 15
						* m_ScaleH + 20 * m_ScaleH, paint);
				
			}
			
			drawNicknameText(canvas, m_hf_rightTop_x, m_hf_rightTop_y, m_head_other_w, player.nickName);
			
			canvas.drawBitmap(m_img_coin, m_hf_rightTop_x + 15 * m_ScaleW, m_hf_rightTop_y
					+ m_bg_headframe_other_h - 10 * m_ScaleH - 20 * m_ScaleH, paint);

			canvas.drawText(player.coin, m_hf_rightTop_x + 15
					* m_ScaleW + m_coin_r * 2, m_hf_rightTop_y
					+ m_bg_headframe_other_h - 15 * m_ScaleH,
					PaintUtils.getSongBoldYellow(18 * m_ScaleH));

			// Shows frame m_currentFrame[0] and advances it every third draw. From the initial
			// frame 1 the animation covers frames 1 to 9, 27 draws in all, then the flag clears
			// and the frame returns to 1 for next time. The index stays below the 10 entries of
			// m_lightingIds because it resets as soon as it reaches 10.
			if (m_show_Lighting[0]) {
				Bitmap lightingBmp = loadBitmap(
						m_lightingIds[m_currentFrame[0]], drawable_lighting_w,
						drawable_lighting_h);
				canvas.drawBitmap(lightingBmp,
						m_hf_rightTop_x - (drawable_lighting_w - m_bg_headframe_other_w)
								/ 2, m_hf_rightTop_y
								- (drawable_lighting_h - m_bg_headframe_other_h), paint);

				rT_lighting_time++;

				if (rT_lighting_time==3) {
					m_currentFrame[0]++;
					rT_lighting_time = 0;
				}

				if (m_currentFrame[0] == 10) {
					m_show_Lighting[0] = false;
					m_currentFrame[0] = 1;
					rT_lighting_time = 0;
				}
			}

			// The shine is drawn 8 scaled units up and left of the frame so it surrounds it.
			if(m_isShowHfShine && currentHfshinePos.equals(BlackjackConstants.RIGHTTOP_POS)){
				
				canvas.drawBitmap(m_bg_hdframe_shine_other, m_hf_rightTop_x - 8 * m_ScaleW, m_hf_rightTop_y
					- 8 * m_ScaleH, paint);
			}

			if(player.isDealer && currentDealerPos.equals(BlackjackConstants.RIGHTTOP_POS)){
				canvas.drawBitmap(m_img_zhuang, m_hf_rightTop_x - 15 * m_ScaleW, m_hf_rightTop_y
					- 15 * m_ScaleH, paint);
			}

			// The bet box hangs just under the frame, and its text starts two fifths of the box
			// width in.
			canvas.drawBitmap(m_bg_bet, m_hf_rightTop_x, m_hf_rightTop_y + m_bg_headframe_other_h
				- 5 * m_ScaleH, paint);

			canvas.drawText(new StringBuilder().append(
				player.totalBetCoin).toString(),
					m_hf_rightTop_x + m_bg_bet_w * 2 / 5, m_hf_rightTop_y
					+ m_bg_headframe_other_h - 5 * m_ScaleH
					+ m_bg_bet_h - 15 * m_ScaleH,
					PaintUtils.getSongBoldYellow(25 * m_ScaleH));

			canvas.drawBitmap(m_bg_no_Ad, m_hf_rightTop_x - m_bg_no_Ad_w
					- 10 * m_ScaleW, m_hf_rightTop_y + 5 * m_ScaleH, paint);

			canvas.drawText(new StringBuilder().append(
					player.cardCount).toString(), m_hf_rightTop_x
					- m_bg_no_Ad_w - 10 * m_ScaleW + 10 * m_ScaleW,
					m_hf_rightTop_y + m_bg_no_Ad_h - 10 * m_ScaleH,
					PaintUtils.getSongBoldWhite(25 * m_ScaleH));
			
		}
	}
	
	/**
	 * Draws seat 1 with the same parts and offsets as seat 0, using the right-bottom frame origin.
	 */
	private void drawRightBottomPlay(Canvas canvas, Paint paint){
		PlayerDetails player = playerArr[1];
		if (player != null) {
			float bg_location_x = m_hf_rightBottom_x - (m_bg_location_w - m_bg_headframe_other_w)/2  - m_icon_location_w;
			canvas.drawBitmap(m_icon_location, bg_location_x, m_hf_rightBottom_y - m_icon_location_h, paint);
			canvas.drawBitmap(m_bg_location, m_icon_location_w +bg_location_x, m_hf_rightBottom_y - m_bg_location_h, paint);
			drawStoreNameText(canvas, bg_location_x, m_hf_rightBottom_y, player.storeName);
			
			
			canvas.drawBitmap(m_bg_hdframe_other, m_hf_rightBottom_x, m_hf_rightBottom_y,
					paint);
			
			Bitmap icoBmp = player.icoBitmap;
			if(null!=icoBmp){
				canvas.drawBitmap(icoBmp,
					m_hf_rightBottom_x + 15 * m_ScaleW, m_hf_rightBottom_y + 15
							* m_ScaleH + 20 * m_ScaleH, paint);
			}
			
			drawNicknameText(canvas, m_hf_rightBottom_x, m_hf_rightBottom_y, m_head_other_w, player.nickName);
			
			canvas.drawBitmap(m_img_coin, m_hf_rightBottom_x + 15 * m_ScaleW, m_hf_rightBottom_y
					+ m_bg_headframe_other_h - 10 * m_ScaleH - 20 * m_ScaleH, paint);

			canvas.drawText(player.coin, m_hf_rightBottom_x + 15
					* m_ScaleW + m_coin_r * 2, m_hf_rightBottom_y
					+ m_bg_headframe_other_h - 15 * m_ScaleH,
					PaintUtils.getSongBoldYellow(18 * m_ScaleH));

			if (m_show_Lighting[1]) {
				Bitmap lightingBmp = loadBitmap(
						m_lightingIds[m_currentFrame[1]], drawable_lighting_w,
						drawable_lighting_h);
				canvas.drawBitmap(lightingBmp,
						m_hf_rightBottom_x - (drawable_lighting_w - m_bg_headframe_other_w)
								/ 2, m_hf_rightBottom_y
								- (drawable_lighting_h - m_bg_headframe_other_h), paint);

				rB_lighting_time++;

				if (rB_lighting_time == 3) {
					m_currentFrame[1]++;
					rB_lighting_time = 0;
				}

				// Resets to frame 0 here, so the next animation on this seat starts at the first
				// drawable and lasts 30 draws; the first one, starting from the initial 1, lasts
				// 27.
				if (m_currentFrame[1] == 10) {
					m_show_Lighting[1] = false;
					rB_lighting_time = 0;
					m_currentFrame[1] = 0;
				}
			}

			if(m_isShowHfShine && currentHfshinePos.equals(BlackjackConstants.RIGHTBOTTOM_POS)){
				
				canvas.drawBitmap(m_bg_hdframe_shine_other, m_hf_rightBottom_x - 8 * m_ScaleW, m_hf_rightBottom_y
					- 8 * m_ScaleH, paint);
			}

			if(player.isDealer && currentDealerPos.equals(BlackjackConstants.RIGHTBOTTOM_POS)){
				canvas.drawBitmap(m_img_zhuang, m_hf_rightBottom_x - 15 * m_ScaleW, m_hf_rightBottom_y
					- 15 * m_ScaleH, paint);
			}

			canvas.drawBitmap(m_bg_bet, m_hf_rightBottom_x, m_hf_rightBottom_y
					+ m_bg_headframe_other_h - 5 * m_ScaleH, paint);

			canvas.drawText(player.totalBetCoin,
					m_hf_rightBottom_x + m_bg_bet_w * 2 / 5, m_hf_rightBottom_y
							+ m_bg_headframe_other_h - 5 * m_ScaleH
							+ m_bg_bet_h - 14 * m_ScaleH,
					PaintUtils.getSongBoldYellow(25 * m_ScaleH));

			canvas.drawBitmap(m_bg_no_Ad, m_hf_rightBottom_x - m_bg_no_Ad_w
					- 10 * m_ScaleW, m_hf_rightBottom_y + 5 * m_ScaleH,
					paint);

			canvas.drawText(new StringBuilder().append(
					player.cardCount).toString(),
					m_hf_rightBottom_x - m_bg_no_Ad_w - 10 * m_ScaleW + 10
							* m_ScaleW, m_hf_rightBottom_y + m_bg_no_Ad_h
							- 10 * m_ScaleH,
					PaintUtils.getSongBoldWhite(25 * m_ScaleH));
		}
	}
	
	/**
	 * Draws the local player's frame, avatar, nickname, balance, animation, banker badge, bet box
	 * and point box. While the turn shine is on this frame, it also draws the call, stop and
	 * double buttons at the positions handleTouchEvent tests.
	 */
	private void drawBottomPlay(Canvas canvas, Paint paint){
		if (selfPlayer != null) {
			
			canvas.drawBitmap(m_bg_hdframe, m_hf_bottom_x, m_hf_bottom_y, paint);
			
			Bitmap icoBmp = selfPlayer.icoBitmap;
			if(null!=icoBmp){
				canvas.drawBitmap(icoBmp,
					m_hf_bottom_x + m_ScaleW * 15, m_hf_bottom_y + m_ScaleH * 15
							+ 20 * m_ScaleH, paint);
				
			}
			
			drawNicknameText(canvas, m_hf_bottom_x, m_hf_bottom_y, m_head_w, selfPlayer.nickName);
			
			canvas.drawBitmap(m_img_coin, m_hf_bottom_x + m_ScaleW * 15, m_hf_bottom_y
					+ m_bg_headframe_h - m_ScaleH * 10 - 20 * m_ScaleH, paint);

			canvas.drawText(selfPlayer.coin, m_hf_bottom_x + m_ScaleW * 15
					+ m_coin_r * 2, m_hf_bottom_y + m_bg_headframe_h
					- m_ScaleH * 15,
					PaintUtils.getSongBoldYellow(18 * m_ScaleH));

			if (m_show_lighting_bottom) {
				Bitmap lightingBmp = loadBitmap(
						m_lightingIds[bottom_currentFrame], drawable_lighting_w,
						drawable_lighting_h);
				canvas.drawBitmap(lightingBmp,
						m_hf_bottom_x - (drawable_lighting_w - m_bg_headframe_w)
								/ 2, m_hf_bottom_y
								- (drawable_lighting_h - m_bg_headframe_h), paint);

				bottom_lighting_time++;

				if (bottom_lighting_time == 3) {
					bottom_currentFrame++;
					bottom_lighting_time = 0;
				}

				if (bottom_currentFrame == 10) {
					m_show_lighting_bottom = false;
					bottom_lighting_time = 0;
					bottom_currentFrame = 0;
				}
			}

			// The three play buttons share the row 180 scaled units above the bottom margin and
			// are spaced by the button width plus 26 units.
			if(m_isShowHfShine && currentHfshinePos.equals(BlackjackConstants.BOTTOM_POS)){
				canvas.drawBitmap(m_bg_hdframe_shine, m_hf_bottom_x - 8 * m_ScaleW, m_hf_bottom_y
					- 8 * m_ScaleH, paint);
				
				canvas.drawBitmap(m_btn_call_card, 496 * m_ScaleW, m_ScreenHeight
					- m_ScaleH * 10 - 180 * m_ScaleH, paint);
	
				canvas.drawBitmap(m_btn_stop_card,
					496 * m_ScaleW + 26 * m_ScaleW + m_btn_call_cart_w,
					m_ScreenHeight - m_ScaleH * 10 - 180 * m_ScaleH, paint);
	
				canvas.drawBitmap(m_btn_card_x2, 496 * m_ScaleW + 26 * m_ScaleW * 2
					+ m_btn_call_cart_w * 2, m_ScreenHeight - m_ScaleH * 10 - 180
					* m_ScaleH, paint);
			}

			if(selfPlayer.isDealer && currentDealerPos.equals(BlackjackConstants.BOTTOM_POS)){
				canvas.drawBitmap(m_img_zhuang, m_hf_bottom_x - m_ScaleW * 15, m_hf_bottom_y - m_ScaleH
					* 15, paint);
			}

			// The local bet box sits left of the frame near the screen bottom, and the point box
			// is stacked 14 units above it, both anchored to the screen height.
			canvas.drawBitmap(m_bg_bet, m_hf_bottom_x - m_bg_bet_w
					- m_ScaleW * 10, m_ScreenHeight - m_bg_bet_h - m_ScaleH
					* 32, paint);

			canvas.drawText(selfPlayer.totalBetCoin, m_hf_bottom_x
					- m_bg_bet_w - m_ScaleW * 10 + m_bg_bet_w * 2 / 5,
					m_ScreenHeight - m_bg_bet_h - m_ScaleH * 32 + m_bg_bet_h
							- m_ScaleH * 15,
					PaintUtils.getSongBoldYellow(25 * m_ScaleH));

			canvas.drawBitmap(m_bg_no_Ad, m_hf_bottom_x - m_bg_no_Ad_w
					- m_ScaleW * 10, m_ScreenHeight - m_bg_bet_h - m_ScaleH
					* 32 - m_bg_no_Ad_h - 14 * m_ScaleH, paint);

			canvas.drawText(new StringBuilder().append(
					selfPlayer.cardCount).toString(), m_hf_bottom_x
					- m_bg_no_Ad_w - m_ScaleW * 10 + m_ScaleW * 10,
					m_ScreenHeight - m_bg_bet_h - m_ScaleH * 32 - m_bg_no_Ad_h
							- 14 * m_ScaleH + m_bg_no_Ad_h - m_ScaleH * 10,
					PaintUtils.getSongBoldWhite(25 * m_ScaleH));
		}
	}
	
	/**
	 * Draws seat 2 with the same parts as the right seats, using the left-bottom frame origin.
	 */
	private void drawLeftBottomPlay(Canvas canvas, Paint paint) {
		PlayerDetails player = playerArr[2];
		if (player != null) {
			float bg_location_x = m_hf_leftBottom_x - (m_bg_location_w - m_bg_headframe_other_w)/2  - m_icon_location_w;
			canvas.drawBitmap(m_icon_location, bg_location_x, m_hf_leftBottom_y - m_icon_location_h, paint);
			canvas.drawBitmap(m_bg_location, m_icon_location_w +bg_location_x, m_hf_leftBottom_y - m_bg_location_h, paint);
			drawStoreNameText(canvas, bg_location_x, m_hf_leftBottom_y, player.storeName);
			
			canvas.drawBitmap(m_bg_hdframe_other, m_hf_leftBottom_x, m_hf_leftBottom_y,
					paint);
			
			Bitmap icoBmp = player.icoBitmap;
			if(null!=icoBmp){
				canvas.drawBitmap(icoBmp,
						m_hf_leftBottom_x + 15 * m_ScaleW, m_hf_leftBottom_y + 15
						* m_ScaleH + 20 * m_ScaleH, paint);
				
			}
			
			drawNicknameText(canvas, m_hf_leftBottom_x, m_hf_leftBottom_y, m_head_other_w, player.nickName);
			
			canvas.drawBitmap(m_img_coin, m_hf_leftBottom_x + 15 * m_ScaleW, m_hf_leftBottom_y
					+ m_bg_headframe_other_h - 10 * m_ScaleH - 20 * m_ScaleH, paint);

			canvas.drawText(player.coin, m_hf_leftBottom_x + 15
					* m_ScaleW + m_coin_r * 2, m_hf_leftBottom_y
					+ m_bg_headframe_other_h - 15 * m_ScaleH,
					PaintUtils.getSongBoldYellow(18 * m_ScaleH));

			if (m_show_Lighting[2]) {
				Bitmap lightingBmp = loadBitmap(
						m_lightingIds[m_currentFrame[2]], drawable_lighting_w,
						drawable_lighting_h);
				canvas.drawBitmap(lightingBmp,
						m_hf_leftBottom_x - (drawable_lighting_w - m_bg_headframe_other_w)
								/ 2, m_hf_leftBottom_y
								- (drawable_lighting_h - m_bg_headframe_other_h), paint);

				lB_lighting_time++;

				if (lB_lighting_time == 3) {
					m_currentFrame[2]++;
					lB_lighting_time = 0;
				}

				if (m_currentFrame[2] == 10) {
					m_show_Lighting[2] = false;
					lB_lighting_time = 0;
					m_currentFrame[2] = 0;
				}
			}

			if(m_isShowHfShine && currentHfshinePos.equals(BlackjackConstants.LEFTBOTTOM_POS)){
				
				canvas.drawBitmap(m_bg_hdframe_shine_other, m_hf_leftBottom_x - 8 * m_ScaleW, m_hf_leftBottom_y
					- 8 * m_ScaleH, paint);
			}

			if(player.isDealer && currentDealerPos.equals(BlackjackConstants.LEFTBOTTOM_POS)){
				canvas.drawBitmap(m_img_zhuang, m_hf_leftBottom_x - 15 * m_ScaleW, m_hf_leftBottom_y
					- 15 * m_ScaleH, paint);
			}

			canvas.drawBitmap(m_bg_bet, m_hf_leftBottom_x, m_hf_leftBottom_y
					+ m_bg_headframe_other_h - 5 * m_ScaleH, paint);

			canvas.drawText(player.totalBetCoin, m_hf_leftBottom_x
					+ m_bg_bet_w * 2 / 5, m_hf_leftBottom_y
					+ m_bg_headframe_other_h - 5 * m_ScaleH + m_bg_bet_h
					- 15 * m_ScaleH, PaintUtils.getSongBoldYellow(25 * m_ScaleH));

			// On left seats the point box goes to the right of the frame; on right seats it goes
			// to the left.
			canvas.drawBitmap(m_bg_no_Ad, m_hf_leftBottom_x
					+ m_bg_headframe_other_w + 10 * m_ScaleW, m_hf_leftBottom_y
					+ 5 * m_ScaleH, paint);

			canvas.drawText(new StringBuilder().append(
					player.cardCount).toString(), m_hf_leftBottom_x
					+ m_bg_headframe_other_w + 10 * m_ScaleW + 10 * m_ScaleW,
					m_hf_leftBottom_y + m_bg_no_Ad_h - 10 * m_ScaleH,
					PaintUtils.getSongBoldWhite(25 * m_ScaleH));
		}
	}
	
	/**
	 * Draws seat 3 with the same parts and placement as seat 2, using the left-top frame origin.
	 */
	private void drawLeftTopPlay(Canvas canvas, Paint paint) {
		PlayerDetails player = playerArr[3];
		if (player != null) {
			float bg_location_x = m_hf_leftTop_x - (m_bg_location_w - m_bg_headframe_other_w)/2  - m_icon_location_w;
			canvas.drawBitmap(m_icon_location, bg_location_x, m_hf_leftTop_y - m_icon_location_h, paint);
			canvas.drawBitmap(m_bg_location, m_icon_location_w +bg_location_x, m_hf_leftTop_y - m_bg_location_h, paint);
			drawStoreNameText(canvas, bg_location_x, m_hf_leftTop_y, player.storeName);
			
			canvas.drawBitmap(m_bg_hdframe_other, m_hf_leftTop_x, m_hf_leftTop_y,
					paint);
			
			Bitmap icoBmp = player.icoBitmap;
			if(null!=icoBmp){
				canvas.drawBitmap(icoBmp,
					m_hf_leftTop_x + 15 * m_ScaleW, m_hf_leftTop_y + 15
					* m_ScaleH + 20 * m_ScaleH, paint);
			}
			
			drawNicknameText(canvas, m_hf_leftTop_x, m_hf_leftTop_y, m_head_other_w, player.nickName);
			
			canvas.drawBitmap(m_img_coin, m_hf_leftTop_x + 15 * m_ScaleW, m_hf_leftTop_y
					+ m_bg_headframe_other_h - 10 * m_ScaleH - 20 * m_ScaleH, paint);

			canvas.drawText(player.coin, m_hf_leftTop_x + 15
					* m_ScaleW + m_coin_r * 2, m_hf_leftTop_y
					+ m_bg_headframe_other_h - 15 * m_ScaleH,
					PaintUtils.getSongBoldYellow(18 * m_ScaleH));

			if (m_show_Lighting[3]) {
				Bitmap lightingBmp = loadBitmap(
						m_lightingIds[m_currentFrame[3]], drawable_lighting_w,
						drawable_lighting_h);
				canvas.drawBitmap(lightingBmp, m_hf_leftTop_x
						- (drawable_lighting_w - m_bg_headframe_other_w) / 2,
						m_hf_leftTop_y
								- (drawable_lighting_h - m_bg_headframe_other_h),
						paint);

				lT_lighting_time++;

				if (lT_lighting_time == 3) {
					m_currentFrame[3]++;
					lT_lighting_time = 0;
				}

				if (m_currentFrame[3] == 10) {
					m_show_Lighting[3] = false;
					lT_lighting_time = 0;
					m_currentFrame[3] = 0;
				}
			}

			if(m_isShowHfShine && currentHfshinePos.equals(BlackjackConstants.LEFTTOP_POS)){
				
				canvas.drawBitmap(m_bg_hdframe_shine_other, m_hf_leftTop_x - 8
					* m_ScaleW, m_hf_leftTop_y - 8 * m_ScaleH, paint);
			}

			if(player.isDealer && currentDealerPos.equals(BlackjackConstants.LEFTTOP_POS)){
				canvas.drawBitmap(m_img_zhuang, m_hf_leftTop_x - 15 * m_ScaleW, m_hf_leftTop_y - 15
					* m_ScaleH, paint);
			}

			canvas.drawBitmap(m_bg_bet, m_hf_leftTop_x, m_hf_leftTop_y
					+ m_bg_headframe_other_h - 5 * m_ScaleH, paint);

			canvas.drawText(player.totalBetCoin, m_hf_leftTop_x
					+ m_bg_bet_w * 2 / 5, m_hf_leftTop_y
					+ m_bg_headframe_other_h - 5 * m_ScaleH + m_bg_bet_h
					- 15 * m_ScaleH, PaintUtils.getSongBoldYellow(25 * m_ScaleH));

			canvas.drawBitmap(m_bg_no_Ad, m_hf_leftTop_x
					+ m_bg_headframe_other_w + 10 * m_ScaleW, m_hf_leftTop_y
					+ 5 * m_ScaleH, paint);

			canvas.drawText(new StringBuilder().append(
					player.cardCount).toString(), m_hf_leftTop_x
					+ m_bg_headframe_other_w + 10 * m_ScaleW + 10 * m_ScaleW,
					m_hf_leftTop_y + m_bg_no_Ad_h - 10 * m_ScaleH,
					PaintUtils.getSongBoldWhite(25 * m_ScaleH));
		}
	}
	
	/**
	 * Draws the store name centered in the location box that ends at the frame's top edge. The
	 * baseline is computed from the font metrics so the text sits vertically in the middle of the
	 * box.
	 */
	private void drawStoreNameText(Canvas canvas, float bg_location_x, float m_hf_y, String storeName){
		Rect targetRect = new Rect((int)(m_icon_location_w +bg_location_x), (int)(m_hf_y - m_bg_location_h),
				(int)(m_icon_location_w +bg_location_x + m_bg_location_w),
				(int)(m_hf_y));
		Paint paint = PaintUtils.getSongPlainWhite(20*m_ScaleW);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Centers the text block in the box. Example: box top 100, bottom 140, metrics top -20 and
		// bottom 5: 100 + (40 - 5 - 20) / 2 = 107 with integer division, minus -20 gives baseline
		// 127.
		int baseline = (targetRect.top + (targetRect.bottom - targetRect.top
				- fontMetrics.bottom + fontMetrics.top) / 2)
				- fontMetrics.top;
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(storeName,
				targetRect.centerX(), baseline, paint);
	}
	
	/**
	 * Draws the nickname centered in a strip 16 scaled units high, inset 15 units into the frame
	 * and as wide as the avatar passed in.
	 */
	private void drawNicknameText(Canvas canvas, float m_hf_x, float m_hf_y, float m_head_w, String nickName){
		Rect nicknameRect = new Rect(
				(int) (m_ScaleW * 15 + m_hf_x),
				(int) (m_ScaleH * 15 + m_hf_y),
				(int) (m_ScaleW * 15 + m_hf_x + m_head_w),
				(int) (m_ScaleH * 15 + m_hf_y + 16 * m_ScaleH));
		Paint nicknamePaint = PaintUtils.getSongPlainWhite(18 * m_ScaleW);
		Paint.FontMetricsInt fontMetrics = nicknamePaint.getFontMetricsInt();
		int baseline = (nicknameRect.top + (nicknameRect.bottom
				- nicknameRect.top - fontMetrics.bottom + fontMetrics.top) / 2)
				- fontMetrics.top;
		nicknamePaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(nickName,
				nicknameRect.centerX(), baseline,
				nicknamePaint);
	}
		
	/**
	 * Hit areas are recomputed before each event so they follow the current scale. Only
	 * ACTION_DOWN is handled. Returning false on ACTION_UP and true otherwise keeps the gesture's
	 * later events coming to this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		initButtonXY();
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			float mouseX = event.getX();
			float mouseY = event.getY();
			handleTouchEvent(mouseX, mouseY);
		}
		if(event.getAction()==MotionEvent.ACTION_UP){
			return false;
		}
		return true;
	}
	
	/**
	 * Tests the tap against each visible button and avatar in turn, with strict bounds so edge
	 * pixels miss. Each match plays a sound and sends its request through the activity. The tests
	 * are independent ifs, so a point inside overlapping areas triggers each of them.
	 */
	private void handleTouchEvent(float mouseX, float mouseY){
		
		String message;

		// As drawn: no bet or banker buttons while the player is the dealer.
		if(GAMEPREPARE == m_GameState && !currentDealerPos.equals(BlackjackConstants.BOTTOM_POS)){

			// 上庄
			if (mouseX > m_btn_call_banker_x
					&& mouseX < m_btn_call_banker_x + m_btn_w
					&& mouseY > m_btn_call_banker_y
					&& mouseY < m_btn_call_banker_y + m_btn_h) {
				soundPlayer.playSounds(1, 0);
				message = requestPacket
						.getReqData("JOY_BLACKJACK_BE_BANKER");
				bjIngameActivity.sendMessage(message);
			}

			// 抢庄
			if (mouseX > m_btn_rob_banker_x
					&& mouseX < m_btn_rob_banker_x + m_btn_w
					&& mouseY > m_btn_rob_banker_y
					&& mouseY < m_btn_rob_banker_y + m_btn_h) {
				soundPlayer.playSounds(1, 0);
				message = requestPacket
						.getReqData("JOY_BLACKJACK_FIGHT_BANKER");
				bjIngameActivity.sendMessage(message);
			}

			// 100下注
			if (mouseX > m_btn_bet100_x
					&& mouseX < m_btn_bet100_x + m_btn_w
					&& mouseY > m_btn_bet100_y
					&& mouseY < m_btn_bet100_y + m_btn_h) {
				soundPlayer.playSounds(3, 0);
				message = requestPacket.getBetEntity(100);
				bjIngameActivity.sendMessage(message);
			}

			// 500下注
			if (mouseX > m_btn_bet500_x
					&& mouseX < m_btn_bet500_x + m_btn_w
					&& mouseY > m_btn_bet500_y
					&& mouseY < m_btn_bet500_y + m_btn_h) {
				soundPlayer.playSounds(3, 0);
				message = requestPacket.getBetEntity(500);
				bjIngameActivity.sendMessage(message);
			}

			// AllIn下注
			if (mouseX > m_btn_betAll_x
					&& mouseX < m_btn_betAll_x + m_btn_w
					&& mouseY > m_btn_betAll_y
					&& mouseY < m_btn_betAll_y + m_btn_h) {
				soundPlayer.playSounds(2, 0);
				String msg = requestPacket.getReqData("JOY_BLACKJACK_MAX");
				bjIngameActivity.sendMessage(msg);
			}
		}

		if(m_isShowHfShine && currentHfshinePos.equals(BlackjackConstants.BOTTOM_POS)){
			// 要牌
			if (mouseX > m_btn_call_card_x
					&& mouseX < m_btn_call_card_x + m_btn_call_cart_w
					&& mouseY > m_btn_call_card_y
					&& mouseY < m_btn_call_card_y + m_btn_call_cart_h) {
				soundPlayer.playSounds(1, 0);
				message = requestPacket
						.getReqData("JOY_BLACKJACK_REQUEST_CARD");
				bjIngameActivity.sendMessage(message);
			}

			// 停牌
			if (mouseX > m_btn_stop_card_x
					&& mouseX < m_btn_stop_card_x + m_btn_call_cart_w
					&& mouseY > m_btn_stop_card_y
					&& mouseY < m_btn_stop_card_y + m_btn_call_cart_h) {
				soundPlayer.playSounds(1, 0);
				message = requestPacket
						.getReqData("JOY_BLACKJACK_END_CARDS_REQUEST");
				bjIngameActivity.sendMessage(message);
				// Clears the shine locally right after sending stop, which hides and disables the
				// play buttons before the server answers.
				m_isShowHfShine = false;
			}

			// 翻倍
			if (mouseX > m_btn_x2_x
					&& mouseX < m_btn_x2_x + m_btn_call_cart_w
					&& mouseY > m_btn_x2_y
					&& mouseY < m_btn_x2_y + m_btn_call_cart_h) {
				soundPlayer.playSounds(3, 0);
				message = requestPacket
						.getReqData("JOY_BLACKJACK_DOUBLE_BET");
				bjIngameActivity.sendMessage(message);
			}
		}

		// RightTop 
		if (mouseX > m_head_rightTop_x
				&& mouseX < m_head_rightTop_x + m_head_w
				&& mouseY > m_head_rightTop_y
				&& mouseY < m_head_rightTop_y + m_head_w) {
			// The sound plays even when the slot is empty; the info window opens only for a seated
			// player.
			soundPlayer.playSounds(1, 0);
			if(playerArr[0]!=null){
				showPlayInfoWin(playerArr[0]);
			}
		}

		// RightBottom
		if (mouseX > m_head_rightBottom_x
				&& mouseX < m_head_rightBottom_x + m_head_w
				&& mouseY > m_head_rightBottom_y
				&& mouseY < m_head_rightBottom_y + m_head_w) {
			soundPlayer.playSounds(1, 0);
			if(playerArr[1]!=null){
				showPlayInfoWin(playerArr[1]);
			}
		}

		// Bottom
		if (mouseX > m_head_bottom_x
				&& mouseX < m_head_bottom_x + m_head_w
				&& mouseY > m_head_bottom_y
				&& mouseY < m_head_bottom_y + m_head_w) {
			soundPlayer.playSounds(1, 0);
			if(selfPlayer!=null){
				showPlayInfoWin(selfPlayer);
			}
		}

		// LeftBottom
		if (mouseX > m_head_leftBottom_x
				&& mouseX < m_head_leftBottom_x + m_head_w
				&& mouseY > m_head_leftBottom_y
				&& mouseY < m_head_leftBottom_y + m_head_w) {
			soundPlayer.playSounds(1, 0);
			if(playerArr[2]!=null){
				showPlayInfoWin(playerArr[2]);
			}
		}

		// LeftTop
		if (mouseX > m_head_leftTop_x
				&& mouseX < m_head_leftTop_x + m_head_w
				&& mouseY > m_head_leftTop_y
				&& mouseY < m_head_leftTop_y + m_head_w) {
			soundPlayer.playSounds(1, 0);
			if(playerArr[3]!=null){
				showPlayInfoWin(playerArr[3]);
			}
		}
	}
	
	/**
	 * Creates the info window if it is missing, then fills it with this player and shows it.
	 */
	private void showPlayInfoWin(PlayerDetails player){
		if(playInfowin==null){
			playInfowin = new PlayInfoPopWin(bjIngameActivity, this, (int)m_ScreenWidth, m_ScaleW, soundPlayer);
		}
		playInfowin.setData(player);
		playInfowin.showPlayInfoWin();
	}
	
	/**
	 * Schedules a new wrapper with no delay and a 3000 ms period that calls task.run(). Only a
	 * null timer leads to scheduling, so calling it again while running does nothing.
	 */
	private void startHBTask(){
		if(timer == null){
			
			timer = new Timer();
			
			// a TimerTask can be scheduled only once, so each start schedules a new one that runs task
			timer.schedule(new TimerTask() {
				public void run() {
					task.run();
				}
			}, 0, HEATRATE);
			
			BlackjackInGameSurfaceView.isRun = true;
		}
		
	}
	
	/**
	 * Clears isRun first so a wrapper already running stops instead of sending. It then cancels
	 * and purges the timer and drops it so startHBTask can create another. Cancelling task itself
	 * does not block later direct run() calls from a new wrapper.
	 */
	private void stopHBTask(){
		
		BlackjackInGameSurfaceView.isRun = false;
		
		if(timer != null){
			
			timer.cancel();
			
			timer.purge();
			
			timer = null;
		}
		
		if(task!=null){
			task.cancel();
		}
	}
	
	/**
	 * Downloads a player's avatar off the main thread and stores a scaled copy on that player. The
	 * draw methods read icoBitmap once per frame, so the avatar appears on the first frame after
	 * it is set.
	 */
	private class DownLoadImg extends AsyncTask<String, Integer, Bitmap>{
		
		Bitmap result = null;

		PlayerDetails player = null;
		
		public DownLoadImg(PlayerDetails player){
			this.player = player;
		}
		
		@Override
		protected Bitmap doInBackground(String... values) {

			// Reads player.ico as the address; the execute parameters are not used.
			result = HttpUtils.downloadBitmap(player.ico);
			
			return result;
		}

		/**
		 * Scales to the local avatar size when the player is the logged-in user, otherwise to the
		 * smaller seat size. A null download leaves any existing avatar in place.
		 */
		protected void onPostExecute(Bitmap result){
			if(result!=null){
				if(player.userId.equals(application.user.userId)){
					player.icoBitmap = BitmapUtils.getScaleBitmapC4444(result, m_head_w, m_head_w);
				}else{
					player.icoBitmap = BitmapUtils.getScaleBitmapC4444(result, m_head_other_w, m_head_other_w);
				}
			}
		}
	}

}

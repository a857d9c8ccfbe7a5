/*
 * Drives the in-game blackjack screen under Robolectric against a BackendStub for accounts and a
 * new GameStub per test for the table socket. Two accounts log in once for the whole class. Each
 * test then builds BlackjackInGameActivity as the first account and waits until the surface view's
 * static selfPlayer and systemDealer are filled from the server. Play goes through taps at the
 * coordinates the surface computes for the buttons it draws. Extra Client instances open raw
 * sockets as the second account to join, bet, take the bank or leave. Results are read back from
 * the surface's statics, private fields reached by reflection, and the backend's user records.
 */
package com.ixvetor.ktvplantform.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.apps.userServices.models.UserLoginResult;
import com.ixvetor.ktvplantform.R;
import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.packet.RequestPacket;
import com.ixvetor.ktvplantform.packet.model.PlayerDetails;
import com.ixvetor.ktvplantform.socket.BlackjackSocket;
import com.ixvetor.ktvplantform.thrifthttp.AppClient;
import com.ixvetor.ktvplantform.thrifthttp.InitThriftFactory;
import com.ixvetor.ktvplantform.ui.game.popwin.ChatPopwin;
import com.ixvetor.ktvplantform.ui.game.surface.BlackjackInGameSurfaceView;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.BackendStub;
import stubs.GameStub;

/** At the table: the in-game screen against the game stand-in, with raw socket clients as the other players. */
@RunWith(RobolectricTestRunner.class)
public class BlackjackTableTest {
	// one login for the class: RequestPacket keeps the first Application it saw, with this token
	private static BackendStub backend;
	/**
	 * The screen always runs as tokenMe, while tokenOther signs in only through Client sockets and
	 * backend lookups.
	 */
	private static String tokenMe, tokenOther;
	/**
	 * Filled from the login result and set on MainApplication before each activity is built, so
	 * nickname checks compare against what the backend returned.
	 */
	private static UserInfo me = new UserInfo();
	/**
	 * Started in joinTable and stopped in leave, so each test gets its own table server.
	 */
	private GameStub game;
	private ActivityController<BlackjackInGameActivity> controller;
	private BlackjackInGameActivity activity;
	/**
	 * Taken from BlackjackInGameSurfaceView.getInstance() after setup; tap and the reflection
	 * reads go through it, so it must be fetched again whenever the activity is rebuilt.
	 */
	private BlackjackInGameSurfaceView surface;

	@BeforeClass
	public static void login() throws Exception {
		// The backend must be up before the entrance tokens and the logins below, which all go
		// through AppClient.
		backend = BackendStub.start();
		tokenMe = AppClient.getTokenFromEntrance().Token;
		tokenOther = AppClient.getTokenFromEntrance().Token;
		// Built with tokenMe before any login call; the constructed object is not kept.
		new InitThriftFactory(tokenMe);
		UserLoginResult result = AppClient.login(tokenMe, "13800138000", "123456");
		me.userId = result.getUserId();
		me.nickName = result.getNickName();
		AppClient.login(tokenOther, "13900139000", "654321");
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void joinTable() throws Exception {
		game = GameStub.start(backend);
		// User and token are set before setup so the screen starts as the first account.
		MainApplication.getInstance().user = me;
		MainApplication.getInstance().terminalToken = tokenMe;
		controller = Robolectric.buildActivity(BlackjackInGameActivity.class).setup();
		activity = controller.get();
		surface = BlackjackInGameSurfaceView.getInstance();
		// Seat data arrives later from the socket, so this polls the statics until both are set or
		// about ten seconds pass.
		waitFor(() -> BlackjackInGameSurfaceView.selfPlayer != null && BlackjackInGameSurfaceView.systemDealer != null);
	}

	@After
	public void leave() {
		// Teardown runs in order: the activity first, then surfaceDestroyed called directly on the
		// surface, and the game server last.
		controller.pause().stop().destroy();
		surface.surfaceDestroyed(null);
		game.stop();
	}

	@Test
	public void joinSeesSelfSeatedWithTheRoundContext() {
		assertEquals(me.nickName, BlackjackInGameSurfaceView.selfPlayer.nickName);
		// The seat's coin is a string, so the backend's integer balance is compared through
		// String.valueOf.
		assertEquals(String.valueOf(backend.userByToken(tokenMe).coin), BlackjackInGameSurfaceView.selfPlayer.coin);
		assertTrue(BlackjackInGameSurfaceView.systemDealer.isDealer);
		// Before any bet, the hint image is the bet prompt.
		assertEquals(R.drawable.bj_hint_bet, resourceOf(activity.findViewById(R.id.iv_ingame_hint_img)));
	}

	@Test
	public void betHitStandAndSettlementChangesTheCoins() throws Exception {
		PlayerDetails self = BlackjackInGameSurfaceView.selfPlayer;
		// Balance before betting; every later coin assertion is relative to it.
		int coin = Integer.parseInt(self.coin);
		tap("m_btn_bet100");
		// Both the two dealt cards and the shine flag must hold before the card container is
		// checked.
		waitFor(() -> self.cardNum == 2 && BlackjackInGameSurfaceView.m_isShowHfShine);
		assertEquals("100", self.totalBetCoin);
		assertEquals(coin - 100, Integer.parseInt(self.coin));
		RelativeLayout cards = (RelativeLayout) activity.findViewById(R.id.rl_ingame_card_container);
		// Two cards each for player and dealer after the deal.
		assertEquals(4, cards.getChildCount());
		assertEquals(R.drawable.bj_card_bg, resourceOf(cards.getChildAt(2))); // the dealer's first card
		// Hits until the total reaches 17 or five cards are held; before is captured on each pass
		// so waitFor waits for a new card rather than matching the old count.
		do {
			int before = self.cardNum;
			tap("m_btn_call_card");
			waitFor(() -> self.cardNum > before);
		} while (self.cardCount < 17 && self.cardNum < 5);
		tap("m_btn_stop_card"); // the stand-in ignores it once the turn has moved on
		waitFor(() -> self.changedCoin != null && !self.changedCoin.isEmpty());
		int dealer = BlackjackInGameSurfaceView.systemDealer.cardCount, mine = self.cardCount;
		// Expected result of the 100 bet, traced: mine 22 gives -100; mine 18 against dealer 23
		// gives 100; 19 against 19 gives 0; 17 against 20 gives -100.
		int expected = mine > 21 ? -100 : (dealer > 21 || mine > dealer) ? 100 : mine == dealer ? 0 : -100;
		assertEquals(expected, Integer.parseInt(self.changedCoin));
		// After settlement the dealer's first card no longer shows the card back.
		assertTrue(resourceOf(cards.getChildAt(2)) != R.drawable.bj_card_bg);
		assertEquals(coin + expected, Integer.parseInt(self.coin));
		// The backend balance must match the screen, so the settlement reached the account store.
		assertEquals(coin + expected, backend.userByToken(tokenMe).coin);
	}

	@Test
	public void secondPlayerJoiningAndLeavingIsSeen() throws Exception {
		// Signing in as the second account over a raw socket seats him; seated polls playerArr for
		// his id.
		Client client = new Client(tokenOther);
		String other = backend.userByToken(tokenOther).userId;
		waitFor(() -> seated(other) >= 0);
		// The client reports its disconnect with an empty context, after which his seat empties
		// and the notice names him as having left the table.
		client.send("JOY_MACHINE_DISCONNECTED", new JSONObject());
		waitFor(() -> seated(other) < 0);
		assertEquals(backend.userByToken(tokenOther).nickName + " 离开了牌桌", ((TextView) activity.findViewById(R.id.tv_ingame_notice)).getText().toString());
		client.close();
	}

	@Test
	public void chatTextAndExpressionComeBack() throws Exception {
		activity.findViewById(R.id.btn_ingame_chat).performClick();
		// The chat popup's window, input and send button are private, so they are reached by field
		// name.
		Object chat = ReflectionHelpers.getField(activity, "chatPopwin");
		assertTrue(((PopupWindow) ReflectionHelpers.getField(chat, "popwinChat")).isShowing());
		((EditText) ReflectionHelpers.getField(chat, "chat_input_et")).setText("大家好");
		((View) ReflectionHelpers.getField(chat, "chat_send_iv")).performClick();
		// recordData is static and may hold earlier messages, so only its last entry is compared
		// with the sent text.
		waitFor(() -> !ChatPopwin.recordData.isEmpty() && "大家好".equals(ChatPopwin.recordData.get(ChatPopwin.recordData.size() - 1).content));

		activity.findViewById(R.id.btn_ingame_chat).performClick();
		((GridView) ReflectionHelpers.getField(chat, "chatExpressionGridView")).performItemClick(null, 2, 2);
		// Expression position 2 was clicked with a null view; the shown expression appears as the
		// container's single child.
		RelativeLayout shown = (RelativeLayout) activity.findViewById(R.id.rl_ingame_interactive_expression_container);
		waitFor(() -> shown.getChildCount() == 1);
	}

	@Test
	public void applyingForBankerQueuesThePlayerWhoThenDealsFaceUp() throws Exception {
		// After applying for the bank, the banker list holds two entries with this user second.
		tap("m_btn_call_banker");
		activity.findViewById(R.id.btn_ingame_banker_list).performClick();
		ListView list = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "bankerListPopWin"), "listview");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(me.nickName, ((PlayerDetails) list.getAdapter().getItem(1)).nickName);

		// this round as a player; in the next the user deals, and sees his own first card
		PlayerDetails self = BlackjackInGameSurfaceView.selfPlayer;
		tap("m_btn_bet100");
		// Standing after the deal ends the round; in the next one this user is the dealer, placed
		// at BOTTOM.
		waitFor(() -> self.cardNum == 2 && BlackjackInGameSurfaceView.m_isShowHfShine);
		tap("m_btn_stop_card");
		waitFor(() -> self.isDealer && "BOTTOM".equals(BlackjackInGameSurfaceView.currentDealerPos));
		Client client = new Client(tokenOther);
		// The other player's 100 bet lets the round deal, which gives the dealer his cards.
		client.send("JOY_BLACKJACK_BET", new JSONObject().put("coin", "100"));
		waitFor(() -> self.cards.length() > 0);
		Map<String, List<ImageView>> cardViews = ReflectionHelpers.getField(activity, "cardViews");
		// cardViews is keyed by position; the dealer's own first card at BOTTOM shows its face,
		// not the card back.
		assertTrue(resourceOf(cardViews.get("BOTTOM").get(0)) != R.drawable.bj_card_bg);

		// the user leaves (what the socket still posts is dropped) and comes back while the other deals: he can bet
		client.send("JOY_BLACKJACK_BE_BANKER", new JSONObject());
		// Waiting for the bankers change makes sure the other player has taken the bank before
		// this user leaves.
		client.await("JOY_BANKERS_CHANGED");
		// Kept before teardown so a message can still be posted to the old handler afterwards.
		Handler left = surface.socketHandler;
		controller.pause().stop().destroy();
		surface.surfaceDestroyed(null);
		// Message 13 goes to the stale handler after the activity and surface are gone; idling the
		// looper delivers it.
		left.obtainMessage(13).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		client.await("JOY_USER_LEAVED");
		// A new activity and surface instance are taken; the old surface reference is stale.
		controller = Robolectric.buildActivity(BlackjackInGameActivity.class).setup();
		activity = controller.get();
		surface = BlackjackInGameSurfaceView.getInstance();
		waitFor(() -> BlackjackInGameSurfaceView.selfPlayer != null);
		tap("m_btn_bet100");
		// The returning user is a player again, so a 100 bet registers.
		waitFor(() -> "100".equals(BlackjackInGameSurfaceView.selfPlayer.totalBetCoin));
		client.close();
	}

	@Test
	public void anotherSnapshotSeatsThePlayerOnceAndHisInfoIsHisAlone() throws Exception {
		Client client = new Client(tokenOther);
		String other = backend.userByToken(tokenOther).userId;
		waitFor(() -> seated(other) >= 0);
		// The round context the client received is wrapped again as a context object and posted as
		// message 11, giving the surface a second snapshot with the same player.
		String snapshot = new JSONObject().put("context", client.await("JOY_BLACKJACK_ROUND_CONTEXT")).toString();
		surface.socketHandler.obtainMessage(11, snapshot).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// Counting by userId catches a duplicate seat.
		assertEquals(1, Arrays.stream(BlackjackInGameSurfaceView.playerArr).filter(p -> p != null && p.userId.equals(other)).count());

		// the user's own info with his head image, then the other's, who has none
		BlackjackInGameSurfaceView.selfPlayer.icoBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// An 8×8 bitmap gives the user a head image, while the other player keeps none.
		tap("m_head_bottom");
		// The seat index picks that seat's head field: 0 rightTop, 1 rightBottom, 2 leftBottom, 3
		// leftTop.
		tap(new String[] { "m_head_rightTop", "m_head_rightBottom", "m_head_leftBottom", "m_head_leftTop" }[seated(other)]);
		View info = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		// The latest popup is the other player's info, showing the default head drawable.
		assertEquals(R.drawable.bj_img_head, resourceOf(info.findViewById(R.id.civ_popwin_bj_ingame_playinfo_head)));
		client.close();
	}

	@Test
	public void aSignInAfterADisconnectStartsTheHeartbeatAgain() {
		Handler handler = surface.socketHandler;
		// Handled synchronously: message 12, then a SIGN command as message 0 with a new
		// connection id, after which the static isRun must be true.
		handler.handleMessage(handler.obtainMessage(12));
		handler.handleMessage(handler.obtainMessage(0, "{\"command\":\"SIGN\",\"context\":{\"newConnectionId\":\"9\"}}"));
		assertTrue((Boolean) ReflectionHelpers.getStaticField(BlackjackInGameSurfaceView.class, "isRun"));
	}

	@Test
	public void duplicateLoginSendsTheFirstClientBack() throws Exception {
		// A second sign-in with the same token the screen uses.
		Client again = new Client(tokenMe);
		// The first client finishes, shows the forced-offline toast and opens the prepare screen.
		waitFor(() -> activity.isFinishing());
		assertEquals("由于您的账号在其他手机端登录,您被迫下线", ShadowToast.getTextOfLatestToast());
		assertEquals(BlackjackPrepareActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		again.close();
	}

	@Test
	public void leavingTheTableTellsTheOthers() throws Exception {
		Client client = new Client(tokenOther);
		waitFor(() -> seated(backend.userByToken(tokenOther).userId) >= 0);
		// Exit finishes the activity at once; the socket close completes later and is awaited.
		activity.findViewById(R.id.btn_ingame_exit).performClick();
		assertTrue(activity.isFinishing());
		waitFor(BlackjackSocket::isClosed);
		assertEquals(BlackjackPrepareActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The other client must receive JOY_USER_LEAVED naming this user.
		assertEquals(me.userId, client.await("JOY_USER_LEAVED").getString("userId"));
		client.close();
	}

	@Test
	public void serverClosingTheConnectionStopsTheHeartbeat() throws Exception {
		// Stopping the game server closes the connection from its side; the surface's heartbeat
		// timer field is then cleared.
		game.stop();
		waitFor(() -> ReflectionHelpers.getField(surface, "timer") == null);
	}

	@Test
	public void reconnectionSignCarriesTheOldConnectionId() throws Exception {
		// RequestPacket is a singleton, so the id from the first handshake is still held after the
		// reconnect handshake, and getReConnection reports both.
		RequestPacket packet = RequestPacket.getInstance();
		packet.getHandShake("{\"context\":{\"newConnectionId\":\"c1\"}}");
		packet.getReConnectHandShake("{\"context\":{\"newConnectionId\":\"c2\"}}");
		JSONObject context = new JSONObject(packet.getReConnection(tokenMe)).getJSONObject("context");
		assertEquals("c1", context.getString("oldConnectionId"));
		assertEquals("c2", context.getString("newConnectionId"));
	}

	/**
	 * Returns the seat index of userId in the static playerArr, or -1 when he isn't seated; empty
	 * seats are null and skipped.
	 */
	private static int seated(String userId) {
		for (int i = 0; i < BlackjackInGameSurfaceView.playerArr.length; i++) {
			PlayerDetails player = BlackjackInGameSurfaceView.playerArr[i];
			if (player != null && player.userId.equals(userId)) {
				return i;
			}
		}
		return -1;
	}

	private static int resourceOf(View image) {
		// Reads, through Robolectric's shadow, which drawable resource the ImageView was set from;
		// a view that isn't an ImageView throws.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** Taps just inside a button the surface draws, where its own hit test puts it. */
	private void tap(String button) {
		// Recomputes the button coordinates before reading the fields named button plus _x and _y.
		ReflectionHelpers.callInstanceMethod(surface, "initButtonXY");
		float x = (Float) ReflectionHelpers.getField(surface, button + "_x") + 2;
		float y = (Float) ReflectionHelpers.getField(surface, button + "_y") + 2;
		// Only ACTION_DOWN is sent, at a point 2 pixels right of and below the button's stored
		// corner.
		surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds; the
		// final assert makes a timeout fail.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Another player at the table, speaking the socket framing directly. */
	private class Client {
		private final Socket socket;
		/**
		 * Filled by the reader thread and drained by await.
		 */
		private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

		Client(String token) throws Exception {
			socket = new Socket("127.0.0.1", game.getPort());
			// The reader starts before the handshake so the server's opening SIGN is captured.
			new Thread(() -> {
				// Any read error, including the socket closing, ends the thread silently.
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						// Each frame is a lead byte, a four-byte little-endian length, the UTF-8
						// JSON body and a trailing byte; readInt is big-endian, hence
						// reverseBytes.
						in.readByte();
						byte[] json = new byte[Integer.reverseBytes(in.readInt())];
						in.readFully(json);
						in.readByte();
						received.add(new JSONObject(new String(json, StandardCharsets.UTF_8)));
					}
				} catch (Exception closed) {
				}
			}).start();
			// The server speaks first with SIGN, and the client answers with its terminal token.
			await("SIGN");
			send("SIGN", new JSONObject().put("terminalToken", token));
		}

		void send(String command, JSONObject context) throws Exception {
			byte[] body = new JSONObject().put("command", command).put("context", context).toString()
					.getBytes(StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			out.write(0);
			// The length goes low byte first to match the reader: a 300-byte body gives 0x2C,
			// 0x01, 0, 0.
			out.write(new byte[] { (byte) body.length, (byte) (body.length >> 8), (byte) (body.length >> 16), (byte) (body.length >> 24) });
			out.write(body);
			out.write(0);
		}

		JSONObject await(String command) throws Exception {
			// Messages with other commands are thrown away while waiting, so one await can consume
			// frames a later await would need; five seconds with no message at all fails it.
			for (JSONObject msg; (msg = received.poll(5, TimeUnit.SECONDS)) != null;) {
				if (command.equals(msg.getString("command"))) {
					return msg.getJSONObject("context");
				}
			}
			throw new AssertionError("no " + command);
		}

		void close() throws Exception {
			socket.close();
		}
	}
}

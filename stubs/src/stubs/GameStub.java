// Stand-in for the blackjack game server (the real one can't be had). It speaks the app's socket
// framing ([0x00][int32 length, little-endian][UTF-8 JSON][0x00], as PacketEncoder and
// PacketFrameDecoder) over TCP on 127.0.0.1, seats players by the terminal token that BackendStub's
// login bound, and runs the rounds from what the clients send: bets within the balance, banker
// requests (the first applicant deals the next round), a shuffled 52-card deck, hit/stand/double, a
// system dealer drawing to 17, settlement by the card values the client uses, coin changes written
// back to BackendStub. Chat is echoed to all.
package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One table's state is shared by every connection thread and by the single timer thread, and all
 * changes to it happen while holding this object's lock. Each connection reads frames and
 * dispatches them under that lock. Timed steps go through Step, whose generation must match steps,
 * so only the most recently scheduled step runs. A round runs startRound (PREPARE), then deal,
 * either after betMillis or as soon as every seated non-banker has bet. nextTurn then gives each
 * bettor a timed turn in seat order, then a player banker, then lets the system dealer draw, and
 * settle restarts the cycle after settleMillis. bet takes coins at once, and settle gives back the
 * bet plus the win or loss.
 */
public class GameStub {
	/** Timers in ms: betting time, one player's turn, pause after settlement, grace before a duplicate is closed. */
	public static volatile long betMillis = 15000, turnMillis = 15000, settleMillis = 3000, duplicateMillis = 500;
	private static final int MAX_PLAYERS = 5;

	private final ServerSocket server;
	private final BackendStub backend;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> pending;
	private final List<Seat> seats = new ArrayList<Seat>();
	private final List<Seat> bankers = new ArrayList<Seat>();
	private final Seat dealer = new Seat();
	private Seat banker = dealer; // who deals this round: the system dealer or the first applicant
	private final List<Integer> deck = new ArrayList<Integer>();
	private String period;
	private Seat turn;
	private int connections, steps;

	static class Seat {
		Socket socket;
		OutputStream out;
		BackendStub.User user;
		String token, userId, nickName, ico = "", storeName = "";
		int coin, bet;
		boolean done;
		List<Integer> cards = new ArrayList<Integer>();
	}

	private GameStub(BackendStub backend) throws IOException {
		this.backend = backend;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		dealer.userId = "system";
		dealer.nickName = "系统庄家";
		dealer.coin = 500000;
	}

	/** Binds a free port on 127.0.0.1 and hands it to the backend stand-in's getSocketAddresses. */
	public static GameStub start(BackendStub backend) throws IOException {
		final GameStub stub = new GameStub(backend);
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = stub.server.accept();
						new Thread(new Runnable() {
							public void run() {
								stub.serve(socket);
							}
						}, "game-stub-conn").start();
					}
				} catch (IOException closed) {
				}
			}
		}, "game-stub");
		acceptor.setDaemon(true);
		acceptor.start();
		backend.setSocketAddress("127.0.0.1", stub.getPort());
		return stub;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized void stop() {
		timer.shutdownNow();
		close(server);
		for (Seat seat : seats) {
			close(seat.socket);
		}
		seats.clear();
	}

	private void serve(Socket socket) {
		Seat seat = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			OutputStream out = socket.getOutputStream();
			synchronized (this) {
				write(out, message("SIGN", new JSONObject().put("newConnectionId", String.valueOf(++connections))));
			}
			while (true) {
				in.readByte();
				byte[] json = new byte[Integer.reverseBytes(in.readInt())];
				in.readFully(json);
				in.readByte();
				JSONObject msg = new JSONObject(new String(json, StandardCharsets.UTF_8));
				String command = msg.getString("command");
				JSONObject ctx = msg.has("context") ? msg.getJSONObject("context") : new JSONObject();
				synchronized (this) {
					if ("SIGN".equals(command)) {
						seat = sign(socket, out, ctx.optString("terminalToken"));
						if (seat == null) {
							break;
						}
					} else if (seat != null && seat.socket == socket) {
						if ("JOY_MACHINE_DISCONNECTED".equals(command)) {
							break;
						}
						handle(seat, command, ctx);
					}
				}
			}
		} catch (Exception eofOrClosed) {
		}
		synchronized (this) {
			try {
				if (seat != null && seat.socket == socket) {
					leave(seat);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		close(socket);
	}

	private Seat sign(Socket socket, OutputStream out, String token) throws Exception {
		for (final Seat seat : seats) {
			if (seat.token.equals(token)) {
				// the same account logged in again: the older connection is told and then closed
				final Socket old = seat.socket;
				send(seat, "JOY_MACHINE_DUPLICATE", new JSONObject());
				timer.schedule(new Runnable() {
					public void run() {
						close(old);
					}
				}, duplicateMillis, TimeUnit.MILLISECONDS);
				seat.socket = socket;
				seat.out = out;
				send(seat, "JOY_BLACKJACK_ROUND_CONTEXT", roundContext());
				return seat;
			}
		}
		BackendStub.User user = backend.userByToken(token);
		if (seats.size() >= MAX_PLAYERS || user == null) {
			return null;
		}
		Seat seat = new Seat();
		seat.user = user;
		seat.userId = user.userId;
		seat.nickName = user.nickName;
		seat.ico = user.headUrl();
		seat.coin = user.coin;
		seat.token = token;
		seat.socket = socket;
		seat.out = out;
		seats.add(seat);
		send(seat, "JOY_BLACKJACK_ROUND_CONTEXT", roundContext());
		for (Seat other : seats) {
			if (other != seat) {
				send(other, "JOY_USER_JOINED", userInfo(seat));
			}
		}
		if (period == null) {
			startRound();
		}
		return seat;
	}

	private void handle(Seat seat, String command, JSONObject ctx) throws Exception {
		if ("JOY_BLACKJACK_BET".equals(command)) {
			bet(seat, ctx.optInt("coin"), "0");
		} else if ("JOY_BLACKJACK_MAX".equals(command)) {
			bet(seat, seat.coin, "1");
		} else if ("JOY_BLACKJACK_BE_BANKER".equals(command) || "JOY_BLACKJACK_FIGHT_BANKER".equals(command)) {
			bankers.remove(seat);
			// robbing the banker seat puts the player first in the queue
			bankers.add("JOY_BLACKJACK_FIGHT_BANKER".equals(command) ? 0 : bankers.size(), seat);
			broadcast("JOY_BANKERS_CHANGED", new JSONObject().put("bankers", bankers(false)));
		} else if ("JOY_BLACKJACK_REQUEST_CARD".equals(command) && seat == turn) {
			deliver(seat, 1);
			if (total(seat) >= 21 || seat.cards.size() >= 5) {
				stand(seat);
			} else {
				scheduleStand(seat);
			}
		} else if ("JOY_BLACKJACK_END_CARDS_REQUEST".equals(command) && seat == turn) {
			stand(seat);
		} else if ("JOY_BLACKJACK_DOUBLE_BET".equals(command) && seat == turn && seat.bet > 0 && seat.coin >= seat.bet) {
			seat.coin -= seat.bet;
			seat.bet *= 2;
			broadcast("JOY_BLACKJACK_BET_RESULT", betResult(seat, "2"));
			deliver(seat, 1);
			stand(seat);
		} else if ("JOY_CHAT_MESSAGE_SENDED".equals(command)) {
			broadcast("JOY_CHAT_MESSAGE_RECEIVED", new JSONObject().put("userId", seat.userId)
					.put("content", ctx.optString("content")).put("target", ctx.optString("target"))
					.put("msgType", ctx.optInt("msgType")));
		}
	}

	private void leave(Seat seat) throws Exception {
		seats.remove(seat);
		bankers.remove(seat);
		broadcast("JOY_USER_LEAVED", new JSONObject().put("userId", seat.userId));
		if (seats.isEmpty()) {
			schedule(null, 0);
			period = null;
			banker = dealer;
		} else if (seat == banker) {
			// the round is called off and the bets go back
			for (Seat other : seats) {
				other.coin += other.bet;
			}
			banker = dealer;
			startRound();
		} else if (seat == turn) {
			nextTurn();
		}
	}

	private void startRound() throws Exception {
		period = "PREPARE";
		turn = null;
		Seat next = bankers.isEmpty() ? dealer : bankers.remove(0);
		if (next != banker) {
			banker = next;
			broadcast("JOY_BANKERS_CHANGED", new JSONObject().put("bankers", bankers(false)));
		}
		for (Seat seat : seatsAndDealer()) {
			seat.bet = 0;
			seat.done = false;
			seat.cards.clear();
		}
		broadcast("JOY_BLACKJACK_STATE_START", new JSONObject());
		schedule(new Step() {
			void step() throws Exception {
				deal();
			}
		}, betMillis);
	}

	private void bet(Seat seat, int coin, String betType) throws Exception {
		if (!"PREPARE".equals(period) || seat == banker || coin <= 0 || coin > seat.coin) {
			return;
		}
		seat.coin -= coin;
		seat.bet += coin;
		broadcast("JOY_BLACKJACK_BET_RESULT", betResult(seat, betType));
		for (Seat other : seats) {
			if (other.bet == 0 && other != banker) {
				return;
			}
		}
		deal();
	}

	private void deal() throws Exception {
		List<Seat> bettors = bettors();
		if (bettors.isEmpty()) {
			startRound();
			return;
		}
		period = "GAMEING";
		deck.clear();
		for (int card = 1; card <= 52; card++) {
			deck.add(card);
		}
		Collections.shuffle(deck);
		bettors.add(banker);
		JSONArray cards = new JSONArray();
		for (Seat seat : bettors) {
			seat.cards.add(deck.remove(0));
			seat.cards.add(deck.remove(0));
			cards.put(new JSONObject().put("userId", seat.userId).put("card", cards(seat, 0)));
		}
		broadcast("JOY_BLACKJACK_CARDS_DELIVERY", new JSONObject().put("cards", cards));
		nextTurn();
	}

	private void nextTurn() throws Exception {
		for (Seat seat : bettors()) {
			if (!seat.done) {
				turn = seat;
				broadcast("JOY_BLACKJACK_BEGIN_CARDS_REQUEST", new JSONObject().put("userId", seat.userId));
				scheduleStand(seat);
				return;
			}
		}
		if (banker != dealer && !banker.done) {
			// a player who is banker plays the dealer's hand
			turn = banker;
			broadcast("JOY_BLACKJACK_BEGIN_CARDS_REQUEST", new JSONObject().put("userId", banker.userId));
			scheduleStand(banker);
			return;
		}
		turn = null;
		// the system dealer draws to 17
		while (banker == dealer && total(dealer) < 17 && dealer.cards.size() < 5) {
			deliver(dealer, 1);
		}
		settle();
	}

	private void stand(Seat seat) throws Exception {
		seat.done = true;
		nextTurn();
	}

	private void scheduleStand(final Seat seat) {
		schedule(new Step() {
			void step() throws Exception {
				if (turn == seat) {
					stand(seat);
				}
			}
		}, turnMillis);
	}

	/** Bust loses; a higher total or a dealer bust wins the bet; a tie returns it. The banker pays or takes the rest. */
	private void settle() throws Exception {
		period = "SETTLEMENT";
		int dealerTotal = total(banker), dealerChange = 0;
		List<JSONObject> changes = new ArrayList<JSONObject>();
		for (Seat seat : bettors()) {
			int total = total(seat);
			int change = total > 21 ? -seat.bet
					: (dealerTotal > 21 || total > dealerTotal) ? seat.bet : total == dealerTotal ? 0 : -seat.bet;
			seat.coin += seat.bet + change;
			dealerChange -= change;
			backend.changeCoins(seat.user, change);
			changes.add(coinChanged(seat, change));
		}
		banker.coin += dealerChange;
		if (banker != dealer) {
			backend.changeCoins(banker.user, dealerChange);
		}
		broadcast("JOY_STAGEPROPERTY_COIN_CHANGED", coinChanged(banker, dealerChange));
		for (JSONObject change : changes) {
			broadcast("JOY_STAGEPROPERTY_COIN_CHANGED", change);
		}
		schedule(new Step() {
			void step() throws Exception {
				startRound();
			}
		}, settleMillis);
	}

	private void deliver(Seat seat, int count) throws Exception {
		int from = seat.cards.size();
		for (int i = 0; i < count; i++) {
			seat.cards.add(deck.remove(0));
		}
		JSONArray cards = new JSONArray().put(new JSONObject().put("userId", seat.userId).put("card", cards(seat, from)));
		broadcast("JOY_BLACKJACK_CARDS_DELIVERY", new JSONObject().put("cards", cards));
	}

	/** The client's values: ids 1-4 are aces (1, or 11 when that does not bust), then 2..9 by fours, 37-52 ten. */
	static int total(Seat seat) {
		int total = 0;
		boolean ace = false;
		for (int card : seat.cards) {
			total += Math.min(10, (card - 1) / 4 + 1);
			ace |= card <= 4;
		}
		return ace && total + 10 <= 21 ? total + 10 : total;
	}

	private static String cards(Seat seat, int from) {
		StringBuilder text = new StringBuilder("[");
		for (int i = from; i < seat.cards.size(); i++) {
			text.append(i > from ? "," : "").append(seat.cards.get(i));
		}
		return text.append("]").toString();
	}

	private List<Seat> bettors() {
		List<Seat> bettors = new ArrayList<Seat>();
		for (Seat seat : seats) {
			if (seat.bet > 0) {
				bettors.add(seat);
			}
		}
		return bettors;
	}

	private List<Seat> seatsAndDealer() {
		List<Seat> all = new ArrayList<Seat>(seats);
		all.add(dealer);
		return all;
	}

	private JSONObject userInfo(Seat seat) throws JSONException {
		return new JSONObject().put("userId", seat.userId).put("nickName", seat.nickName).put("ico", seat.ico)
				.put("coin", String.valueOf(seat.coin)).put("storeName", seat.storeName);
	}

	private JSONObject betResult(Seat seat, String betType) throws JSONException {
		return new JSONObject().put("userId", seat.userId).put("totalBetCoin", String.valueOf(seat.bet))
				.put("remainingCoin", String.valueOf(seat.coin)).put("betType", betType);
	}

	private JSONObject coinChanged(Seat seat, int change) throws JSONException {
		return new JSONObject().put("userId", seat.userId).put("remainingCoin", String.valueOf(seat.coin))
				.put("changedCoin", String.valueOf(change));
	}

	/** The banker first, then the queue; the round context writes isSystem as 1/0, the change message as a boolean. */
	private JSONArray bankers(boolean numeric) throws JSONException {
		JSONArray list = new JSONArray();
		List<Seat> queue = new ArrayList<Seat>(bankers);
		queue.add(0, banker);
		for (Seat seat : queue) {
			JSONObject banker = userInfo(seat);
			banker.put("isSystem", numeric ? (Object) (seat == dealer ? 1 : 0) : (Object) (seat == dealer));
			list.put(banker);
		}
		return list;
	}

	private JSONObject roundContext() throws JSONException {
		JSONArray users = new JSONArray();
		// the system dealer is listed only while it deals, or the client would seat it as a player
		for (Seat seat : banker == dealer ? seatsAndDealer() : seats) {
			users.put(new JSONObject().put("userJoined", userInfo(seat))
					.put("cards", seat.cards.isEmpty() ? "" : cards(seat, 0)).put("betCoins", String.valueOf(seat.bet)));
		}
		return new JSONObject().put("period", period == null ? "PREPARE" : period)
				.put("bankersChanged", new JSONObject().put("bankers", bankers(true))).put("userInfos", users);
	}

	private void broadcast(String command, JSONObject context) throws JSONException {
		for (Seat seat : seats) {
			send(seat, command, context);
		}
	}

	private void send(Seat seat, String command, JSONObject context) throws JSONException {
		try {
			write(seat.out, message(command, context));
		} catch (IOException gone) {
			// the reading thread sees the closed socket and lets the player leave
		}
	}

	private static String message(String command, JSONObject context) throws JSONException {
		return new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS").format(new Date()))
				.put("command", command).put("context", context).toString();
	}

	private static void write(OutputStream out, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[body.length + 6];
		for (int i = 0; i < 4; i++) {
			frame[1 + i] = (byte) (body.length >>> (8 * i));
		}
		System.arraycopy(body, 0, frame, 5, body.length);
		out.write(frame);
		out.flush();
	}

	/** Runs a step of the round under the table's lock; a new step replaces the one pending. */
	private abstract class Step implements Runnable {
		int generation;

		abstract void step() throws Exception;

		public void run() {
			synchronized (GameStub.this) {
				try {
					if (generation == steps) {
						step();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void schedule(Step step, long millis) {
		if (pending != null) {
			pending.cancel(false);
		}
		steps++;
		if (step != null) {
			step.generation = steps;
		}
		pending = step == null ? null : timer.schedule(step, millis, TimeUnit.MILLISECONDS);
	}

	private static void close(java.io.Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ignored) {
		}
	}
}

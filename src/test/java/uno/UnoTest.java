/*
 * Plays scripted games against a UnoServer on a free loopback port and checks what each player
 * sees. A player is either a raw `Player` socket that reads and writes protocol lines, or the
 * Swing client that `join` builds. `host` fixes the deck order, the top card, the wild colour and
 * every random pick, so each test can predict exact lines and hands. `window`, `button`, `press`
 * and `find` walk the live Swing windows, and `await` polls client state that changes on other
 * threads. Players connect in seat order, and the `closeWindows` hook clears every window between
 * tests.
 */
package uno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Plays each job through a real UnoServer on a loopback port, with players that are either raw
 * sockets speaking the line protocol or the real SettingsPanel, Connect and UnoPanel. Needs a
 * display (xvfb-run -a).
 */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class UnoTest {

	/**
	 * Decimal string of opaque black's ARGB int, which is negative because the alpha byte is set.
	 * Each raw player sends it as its colour, and the client's `colors` list is expected to hold
	 * it.
	 */
	static final String BLACK = Integer.toString(Color.black.getRGB());
	/** Every player's socket stays open, as a player's does while the game runs. */
	static final List<Socket> SOCKETS = new ArrayList<Socket>();
	/**
	 * Set by each test, and read by `join` and `Player` for the port.
	 */
	UnoServer server;

	@AfterEach
	void closeWindows() {
		// Disposes the frames from `join` and any open dialogs, so `window(...)` in the next test
		// cannot find a leftover window with the same title.
		for(Window w : Window.getWindows()) w.dispose();
	}

	@Test
	void hostingAcceptsTheSetNumberOfPlayers() throws Exception {
		JFrame joinFrame = new JFrame();
		server = new UnoServer(joinFrame);
		// The setup window has an empty title. Its first text field takes the player count and its
		// second the port.
		Window setup = window("");
		List<JTextField> fields = find(setup, JTextField.class);
		fields.get(0).setText("3");
		fields.get(1).setText(Integer.toString(freePort()));
		press(setup, "ENTER");
		// Waits until the server's `server` field is set before any `Player` connects.
		await(() -> server.server != null);
		assertTrue(joinFrame.isVisible());
		Player[] players = {new Player("A"), new Player("B"), new Player("C")};
		for(int i = 0; i < 3; i++) {
			// Each raw player reads the player count and then its zero-based seat, which follows
			// connection order.
			assertEquals(3, players[i].count);
			assertEquals(i, players[i].number);
			players[i].until("turn");
		}
		// Linger 0 makes `close` reset the connection at once. The test then waits for seat 2's
		// server thread to end.
		players[2].socket.setSoLinger(true, 0);
		players[2].socket.close();
		await(() -> !server.players.get(2).isAlive());
	}

	@Test
	void joiningDealsHandTopCardPlayersTurnAndPendingCount() throws Exception {
		// With two players, the first seven codes go to A and the next seven to B.
		host(2, "rDraw 2", "r1", "gDraw 2", "r3", "r4", "r5", "r6", "r7", "b1", "b2", "b3", "b4", "b5", "b6", "b7");
		UnoPanel a = join("A"), b = join("Christopher");
		assertEquals(List.of("r1", "gDraw 2", "r3", "r4", "r5", "r6", "r7"), codes(a.connect.hand));
		assertEquals(List.of("b1", "b2", "b3", "b4", "b5", "b6", "b7"), codes(b.connect.hand));
		for(UnoPanel p : List.of(a, b)) {
			// The starting `rDraw 2` leaves a pending draw count of 2 for A, who starts.
			await(() -> p.connect.turn.equals("A"));
			assertEquals("rDraw 2", p.connect.topCard);
			assertEquals(List.of("A", "Christopher"), p.connect.names);
			assertEquals(List.of(BLACK, BLACK), p.connect.colors);
			assertEquals(2, p.connect.drawCount);
		}
		Window turn = window("your turn");
		button(turn, "Draw 2");
		// While a draw of 2 is pending, only `gDraw 2` at index 1 is enabled, even though `r1`
		// matches the red top card.
		assertEquals(List.of(false, true, false, false, false, false, false), enabled(turn));
	}

	@Test
	void underABlackTopCardOnlyItsColourAndBlackCardsArePlayable() throws Exception {
		// A's hand is g1, r1, Draw 4, b1, g2, y1, r2. Under the black top card with green as its
		// colour, only the greens and the black Draw 4 are enabled.
		host(2, "DUYCP", "g1", "r1", "Draw 4", "b1", "g2", "y1", "r2", "y2", "y3", "y4", "y5", "y6", "y7", "y8");
		UnoPanel a = join("A");
		new Player("B");
		// A gets a Message dialog before its turn window, and the test closes it.
		window("Message").dispose();
		assertEquals(List.of(true, false, true, false, true, false, false), enabled(window("your turn")));
		assertEquals(Color.green, a.connect.wildColor);
	}

	@Test
	void playingAMatchingCardReachesEveryPlayer() throws Exception {
		// Against top `b5`, `b3` matches by colour, `r5` by number, and `Wild` as a black card.
		// The other cards stay disabled.
		host(2, "b5", "b3", "r5", "g2", "Wild", "y9", "r1", "g8", "y1", "y2", "y3", "y4", "y6", "y7", "y8");
		UnoPanel a = join("A");
		Player b = new Player("B");
		assertEquals(List.of(true, true, false, true, false, false, false), enabled(window("your turn")));
		play(1);
		b.until("turn");
		// After its turn line, B reads the new top card, a count line, and A's hand size falling
		// from 7 to 6.
		assertEquals("topr5", b.next());
		assertEquals("count0", b.next());
		assertEquals("cardCount,A,6", b.next());
		await(() -> "r5".equals(a.connect.topCard) && a.connect.hand.size() == 6 && a.connect.numCards.get(0) == 6);
	}

	@Test
	void aBlackCardSendsTheChosenColourBeforeTheCard() throws Exception {
		host(2, "b5", "r1", "Wild", "r2", "r3", "r4", "r6", "r7", "y1", "y2", "y3", "y4", "y6", "y7", "y8");
		UnoPanel a = join("A");
		Player b = new Player("B");
		// Index 1 is the Wild, so a colour dialog opens, and B must receive the colour line before
		// the top-card line.
		play(1);
		press(window("Pick a Color"), "green");
		b.until("turn");
		assertEquals("wildColorgreen", b.next());
		assertEquals("topWild", b.next());
		window("Message").dispose();
		await(() -> a.connect.wildColor == Color.green);
	}

	@Test
	void stackedDrawTwoAndFourHandTheNextPlayerSixCards() throws Exception {
		host(2, "r3", "rDraw 2", "r1", "r2", "r4", "r5", "r6", "r7", "Draw 4", "b1", "b2", "b3", "b4", "b5", "b6",
				"g1", "g2", "g3", "g4", "g6", "g7");
		Player a = new Player("A"), b = new Player("B");
		a.play("rDraw 2");
		// B stacks a Draw 4 on A's Draw 2, sending the colour first, so A's pending count is 2 + 4
		// = 6.
		b.play("wildColorred", "Draw 4");
		a.until("count6");
		a.play("draw1");
		// The six drawn cards come from the front of the scripted deck, in order.
		for(String code : List.of("g1", "g2", "g3", "g4", "g6", "g7")) assertEquals("draw" + code, a.next());
		a.send("pass");
		assertEquals("count0", a.next());
		// A had 7 cards, played one and drew six, so 7 − 1 + 6 = 12.
		assertEquals("cardCount,A,12", a.next());
		assertEquals("turnB", a.next());
	}

	@Test
	void drawUntilDrawsUpToACardOfTheWildColour() throws Exception {
		host(2, "r3", "DUYCP", "DUYCP", "r2", "r4", "r5", "r6", "r7", "y1", "y2", "y3", "y4", "y5", "y6", "y7",
				"r8", "g2", "y9", "b4", "b6");
		Player a = new Player("A"), b = new Player("B");
		// B draws r8, g2 and y9, then stops at b4, the first blue card, ending with 7 + 4 = 11
		// cards.
		a.play("wildColorblue", "DUYCP");
		assertEquals("duntil", b.until("duntil"));
		b.play("draw1");
		for(String code : List.of("r8", "g2", "y9", "b4")) assertEquals("draw" + code, b.next());
		b.send("pass");
		assertEquals("count0", b.next());
		assertEquals("cardCount,B,11", b.next());
		// On a second Draw Until, this time in red, B reads on until a drawn red card arrives.
		a.play("wildColorred", "DUYCP");
		b.until("duntil");
		b.play("draw1");
		b.until("drawr");
	}

	@Test
	void skipPassesOverTheNextPlayer() throws Exception {
		host(2, "r3", "rSkip", "r1", "r2", "r4", "r5", "r6", "r7", "y1", "y2", "y3", "y4", "y5", "y6", "y7");
		Player a = new Player("A"), b = new Player("B");
		// The skip returns the turn to A, so B sees SKIP and then `turnA`.
		a.play("rSkip");
		assertEquals("SKIP", b.until("SKIP"));
		assertEquals("turnA", b.until("turn"));
		// The raw player sends `removeCount4` before the card, and B then sees A holding one card.
		a.play("removeCount4", "rSkip");
		b.until("SKIP");
		assertEquals("cardCount,A,1", b.until("cardCount"));
		// B calls UNO on A first, so A reads `count1` for a penalty card.
		b.send("uno");
		a.until("count1");
		assertEquals("count0", a.until("count"));
		a.play("removeCount1", "rSkip");
		assertEquals("winA", b.until("win"));
	}

	@Test
	void reverseTurnsTheOrderAround() throws Exception {
		host(3, "r3", "rReverse", "r1", "r2", "r4", "r5", "r6", "r7", "y1", "y2", "y3", "y4", "y5", "y6", "y7",
				"r4", "b1", "b2", "b3", "b5", "b6", "b7");
		Player a = new Player("A"), b = new Player("B"), c = new Player("C");
		// Reverse in a three-player game passes the turn from A to C, and after C it goes to B
		// instead of A.
		a.play("rReverse");
		b.until("toprReverse");
		assertEquals("turnC", b.until("turn"));
		c.play("r4");
		assertEquals("turnB", b.until("turn"));
	}

	@Test
	void aSevenSwapsTheTwoHands() throws Exception {
		host(2, "r3", "r7", "g1", "g2", "g3", "g4", "g6", "g8", "b1", "b2", "b3", "b4", "b5", "b6", "b9");
		UnoPanel a = join("A");
		Player b = new Player("B");
		// A plays `r7` from index 0, which opens the partner dialog.
		play(0);
		Window pick = window("Pick a personage");
		// Closing the partner dialog on the event thread does not skip the choice, because the
		// same dialog is looked up again and answered.
		SwingUtilities.invokeAndWait(() -> pick.dispatchEvent(new WindowEvent(pick, WindowEvent.WINDOW_CLOSING)));
		press(window("Pick a personage"), "B");
		assertEquals("swap", b.until("swap"));
		// On `swap`, B sends its seven codes, then receives A's six remaining cards as draw lines.
		b.send("b1", "b2", "b3", "b4", "b5", "b6", "b9");
		assertEquals("count6", b.next());
		for(String code : List.of("g1", "g2", "g3", "g4", "g6", "g8")) assertEquals("draw" + code, b.next());
		assertEquals("cardCount,A,7", b.next());
		assertEquals("cardCount,B,6", b.next());
		await(() -> codes(a.connect.hand).equals(List.of("b1", "b2", "b3", "b4", "b5", "b6", "b9")));
	}

	@Test
	void aSevenAsTheLastCardStillNamesThePartner() throws Exception {
		// `gremoveAll` strips A's other greens and leaves only r7, so the UNO dialog appears.
		// Playing the seven as A's last card must still ask for a partner.
		host(2, "g9", "gremoveAll", "g1", "g2", "g3", "g4", "g6", "r7", "y1", "y2", "y3", "y4", "y5", "y6", "y7");
		join("A");
		Player b = new Player("B");
		play(0);
		press(window("UNO!"), "UNO!");
		b.play("r9");
		play(0);
		press(window("Pick a personage"), "B");
		assertEquals("swap", b.until("swap"));
	}

	@Test
	void aSevenThatLeavesItsPlayerOneCardLetsThePartnerPlayNext() throws Exception {
		host(2, "g9", "gremoveAll", "g1", "g2", "g3", "g4", "g6", "r7", "y1", "y2", "y3", "y4", "y5", "y6", "y7");
		join("A");
		Player b = new Player("B");
		play(0);
		press(window("UNO!"), "UNO!");
		// B plays y7 as a seven and names A in `swapWA`, then sends its other six cards, which
		// leaves B holding one card.
		b.play("y7", "swapWA", "y1", "y2", "y3", "y4", "y5", "y6");
		assertEquals("cardCount,B,1", b.until("cardCount,B"));
		b.send("uno");
		// A now holds B's six yellows under the y7, so every one is enabled.
		assertEquals(List.of(true, true, true, true, true, true), enabled(window("your turn")));
	}

	@Test
	void removeAllDropsTheOtherCardsOfItsColour() throws Exception {
		host(2, "g9", "g1", "r2", "gremoveAll", "g3", "y4", "g6", "b5", "y1", "y2", "y3", "y5", "y6", "y7", "y8");
		UnoPanel a = join("A");
		Player b = new Player("B");
		// Index 2 is `gremoveAll`, which drops g1, g3 and g6 and leaves r2, y4 and b5.
		play(2);
		b.until("turn");
		assertEquals("topgremoveAll", b.next());
		assertEquals("count0", b.next());
		assertEquals("cardCount,A,3", b.next());
		await(() -> codes(a.connect.hand).equals(List.of("r2", "y4", "b5")));
	}

	@Test
	void unoCalledByAnotherPlayerFirstCostsAPenaltyCard() throws Exception {
		host(2, "r9", "rremoveAll", "r1", "r2", "r3", "r4", "r5", "g3", "y1", "y2", "y3", "y4", "y5", "y6", "y7", "y8");
		Player a = new Player("A"), b = new Player("B");
		a.play("removeCount5", "rremoveAll");
		assertEquals("cardCount,A,1", a.until("cardCount"));
		assertEquals("cardCount,A,1", b.until("cardCount"));
		// B calls UNO before A does, so A reads a count of 2, a draw of 1, and then the next deck
		// card, y8.
		b.send("uno");
		assertEquals("cardCount,A,2", a.next());
		assertEquals("count1", a.next());
		assertEquals("drawy8", a.next());
	}

	@Test
	void theLastCardWins() throws Exception {
		host(2, "r9", "rremoveAll", "r1", "r2", "r3", "r4", "r5", "r6", "y1", "y2", "y3", "y4", "y5", "y6", "y7");
		Player a = new Player("A"), b = new Player("B");
		// `removeCount6` and the last card empty A's hand, and both players see the win.
		a.play("removeCount6", "rremoveAll");
		assertEquals("winA", a.until("win"));
		assertEquals("winA", b.until("win"));
	}

	@Test
	void cardCodesGiveColourAndNumber() {
		// The first letter of a code gives the colour and the rest gives the number. Black cards
		// have no colour letter, and `DUYCP` reads as Draw Until.
		Card red = new Card("r5"), green = new Card("gReverse"), blue = new Card("bremoveAll"), yellow = new Card("yDraw 2");
		assertEquals(List.of(Color.red, Color.green, Color.blue, Color.yellow), List.of(red.color, green.color, blue.color, yellow.color));
		assertEquals(List.of("5", "Reverse", "removeAll", "Draw 2"), List.of(red.number, green.number, blue.number, yellow.number));
		Card wild = new Card("Draw 4"), until = new Card("DUYCP");
		assertEquals(List.of(Color.black, Color.black), List.of(wild.color, until.color));
		assertEquals(List.of("Draw 4", "Draw Until"), List.of(wild.number, until.number));
	}

	/**
	 * Hosts a game dealing these codes in order, then green fives, with the first player to start
	 * and green as a wild top card's colour.
	 */
	void host(int players, String top, String... deal) throws Exception {
		server = new UnoServer(new JFrame());
		// The deal is copied into a mutable list, so the server can take cards from it.
		server.cards = new ArrayList<String>(Arrays.asList(deal));
		// Forty green fives pad the deck, so draws past the scripted cards still find cards.
		for(int i = 0; i < 40; i++) server.cards.add("g5");
		server.topCard = top;
		server.randColor = 1;
		// Every bounded `nextInt` returns 0, which makes each random choice the server makes
		// through it predictable.
		server.rand = new Random() {
			public int nextInt(int bound) {
				return 0;
			}
		};
		server.numPlayers = players;
		server.serverPort = freePort();
		server.start();
		await(() -> server.server != null);
	}

	/** Joins as SettingsPanel's ENTER does and returns the game panel it puts in its frame. */
	UnoPanel join(String name) {
		JFrame frame = new JFrame();
		SettingsPanel settings = new SettingsPanel(frame);
		frame.add(settings);
		// The settings panel is read by child index: 1 holds the name, 3 the host, 5 the port and
		// 7 the join button.
		Component[] parts = settings.getComponents();
		((JTextArea) parts[1]).setText(name);
		((JTextArea) parts[3]).setText("localhost");
		((JTextArea) parts[5]).setText(Integer.toString(server.serverPort));
		((JButton) parts[7]).doClick();
		// After the click, the frame's first content component is expected to be the game panel.
		// If it is not, the cast fails.
		return (UnoPanel) frame.getContentPane().getComponent(0);
	}

	/** A player on a raw socket; a line that doesn't come within 5 s fails the test. */
	class Player {
		Socket socket;
		BufferedReader in;
		PrintWriter out;
		int count, number;

		Player(String name) throws IOException {
			socket = new Socket("localhost", server.serverPort);
			// A read that blocks for 5 s throws, which fails the test.
			socket.setSoTimeout(5000);
			SOCKETS.add(socket);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream());
			// The server's first two lines are the player count and this player's seat, and the
			// name and colour are sent back after them.
			count = Integer.valueOf(in.readLine());
			number = Integer.valueOf(in.readLine());
			send(name, BLACK);
		}

		String next() throws IOException {
			String line = in.readLine();
			// `readLine` returns null only at end of stream.
			assertNotNull(line, "the server closed the connection");
			return line;
		}

		String until(String prefix) throws IOException {
			// Lines that do not start with the prefix are discarded, and the matching line is
			// returned.
			String line = next();
			while(!line.startsWith(prefix)) line = next();
			return line;
		}

		/** Waits for this player's turn, then sends these lines. */
		void play(String... lines) throws IOException {
			until("yourTurn");
			send(lines);
		}

		void send(String... lines) {
			for(String line : lines) out.println(line);
			// The writer does not flush on its own, so the lines reach the server only here.
			out.flush();
		}
	}

	/** Selects the card at index in the "your turn" window and presses Play Card. */
	static void play(int index) throws InterruptedException {
		Window turn = window("your turn");
		find(turn, JRadioButton.class).get(index).setSelected(true);
		press(turn, "Play Card");
	}

	/** Whether each card in the "your turn" window may be played. */
	static List<Boolean> enabled(Window turn) {
		List<Boolean> enabled = new ArrayList<Boolean>();
		for(JRadioButton card : find(turn, JRadioButton.class)) enabled.add(card.isEnabled());
		return enabled;
	}

	static Window window(String title) throws InterruptedException {
		// Polls for up to 100 × 50 ms, which is 5 s.
		for(int i = 0; i < 100; i++) {
			for(Window w : Window.getWindows()) {
				// Only frames and dialogs have titles, so other windows never match.
				String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
				if(w.isShowing() && title.equals(t)) return w;
			}
			Thread.sleep(50);
		}
		// `fail` always throws, so this `return` only satisfies the compiler.
		return fail("no window titled '" + title + "'");
	}

	static AbstractButton button(Container c, String text) {
		for(AbstractButton b : find(c, AbstractButton.class)) {
			if(text.equals(b.getText())) return b;
		}
		return fail("no button " + text);
	}

	/** Presses on the event thread, where a dialog that the button opens runs. */
	static void press(Container c, String text) {
		// `invokeLater` does not wait for the click, so callers find any resulting window or state
		// by polling.
		SwingUtilities.invokeLater(button(c, text)::doClick);
	}

	/**
	 * Searches depth-first in component order, which the index used by `play` relies on.
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for(Component part : c.getComponents()) {
			if(type.isInstance(part)) found.add(type.cast(part));
			if(part instanceof Container) found.addAll(find((Container) part, type));
		}
		return found;
	}

	static List<String> codes(List<Card> hand) {
		List<String> codes = new ArrayList<String>();
		for(Card c : hand) codes.add(c.code);
		return codes;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to about 5 s, then asserts once more, so a condition that turns true on the
		// last poll still passes.
		for(int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static int freePort() throws IOException {
		// Port 0 lets the system choose a port. The socket closes before the server binds, so the
		// port is only likely to be free.
		try(ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}

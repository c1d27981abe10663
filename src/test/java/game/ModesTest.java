package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * All ten in turn: three rallies won go on to the spike, where the lives run out. Random order: a shuffled minigame
 * played until the lives run out. Each session's score is on its records page, and again after a restart.
 */
public class ModesTest {
	/**
	 * The minigame of the level now in play.
	 */
	static int minigame() throws Exception {
		return Emulator.intField("levelType");
	}

	/** From the game modes, starts mode item (1 random, 2 all games) and plays past the first intro. */
	static void start(int item) throws Exception {
		Emulator.choose(item);
		Emulator.await("the game", () -> "GameScreen".equals(Emulator.scene()) && Emulator.state() == 3);
		assertEquals(item == 1 ? 1 : 2, Emulator.getInt("GameScreen", "mode"));
		// RIGHT_SOFT skips the intro (state 3) and starts play.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.await("play", () -> Emulator.state() == 2);
	}

	/** Goes on from a round's end (and the tally after it); returns at the next play, or at the retry prompt. */
	static void next() throws Exception {
		Emulator.await("the end of the round", () -> Emulator.state() == 7 && Emulator.getInt("GameScreen", "transition") == 0);
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		// Goes through the tally (state 5): one key counts it up, the next goes on. The bound of
		// five stops a tally that does not end from looping forever.
		for (int i = 0; i < 5 && Emulator.state() == 5; i++) {
			Emulator.press(Emulator.FIRE);
		}
		// && binds tighter than ||: the retry prompt and an intro end the wait at once, while play
		// ends it only after its transition.
		Emulator.await("play or the prompt", () -> Emulator.state() == 8 || Emulator.state() == 3 || Emulator.state() == 2 && Emulator.getInt("GameScreen", "transition") == 0);
		if (Emulator.state() == 3) {
			Emulator.press(Emulator.RIGHT_SOFT); // a minigame's first intro
			Emulator.await("play", () -> Emulator.state() == 2);
		}
	}

	/** Loses the round by keys: walks away from the rally, stays behind in the run, otherwise leaves it be. */
	static void lose() throws Exception {
		// Only the rally is lost with a held key; the run and the field use their own helpers, and
		// any other minigame is lost by doing nothing.
		int key = minigame() == 0 ? Emulator.RIGHT : 0;
		if (minigame() == 3) {
			BreakoutScreenTest.play(-1);
		} else if (minigame() == 5) {
			PlaySceneTest.run(false); // a run no tackler reaches goes on to the end zone, past await's 30 s
		} else if (key != 0) {
			Emulator.key(key, true);
		}
		Emulator.await("the round lost", () -> Emulator.state() == 7);
		// Released after the round ends, so the key is not still held in the next round.
		if (key != 0) {
			Emulator.key(key, false);
		}
	}

	/** Quits at the retry prompt; the menu opens on the session's records page. */
	static void quit(int page) throws Exception {
		Emulator.press(Emulator.FIRE);
		Emulator.await("the records page", () -> Emulator.node() == page);
	}

	@Test
	public void bothModesPlayToTheirEndAndKeepTheirRecords() throws Exception {
		Emulator.toMainMenu();
		Emulator.newPlayer();

		start(2);
		assertEquals(0, minigame());
		// In all-games mode the rally repeats until the level changes, and lost rallies simply
		// play again. The class comment says three won rallies move play on to the spike.
		while (minigame() == 0) {
			RunnerSceneTest.rally();
			next();
		}
		assertEquals(1, minigame());
		// Spike rounds left alone are lost until the lives run out and the retry prompt shows.
		while (Emulator.state() != 8) {
			lose();
			next();
		}
		// Node 34 holds the all-games records, the same page read again after the restart.
		quit(34);
		assertEquals("J", ((String[]) Emulator.get("MenuText", "rowNames"))[0]);
		int best = ((int[]) Emulator.get("MenuText", "rowScores"))[0];
		assertTrue(best >= 30);

		Emulator.press(Emulator.FIRE);
		Emulator.await("the main menu", () -> Emulator.node() == 0);
		Emulator.choose(0);
		Emulator.await("the game modes", () -> Emulator.node() == 1);
		start(1);
		int[] order = (int[]) Emulator.get("GameScreen", "order");
		// A random-order session opens on the minigame at firstGame in the shuffled order.
		assertEquals(order[Emulator.getInt("Config", "firstGame")], minigame());
		while (Emulator.state() != 8) {
			lose();
			next();
		}
		// lose() loses all but a run whose tacklers, by chance, all leapt over the runner: the page shows the session's score, none if 0
		int score = Emulator.getInt("GameScreen", "score");
		quit(33);
		assertEquals(score == 0 ? "" : "J", ((String[]) Emulator.get("MenuText", "rowNames"))[0]);
		assertEquals(score, ((int[]) Emulator.get("MenuText", "rowScores"))[0]);

		Emulator.press(Emulator.FIRE);
		Emulator.choose(5);
		Emulator.choose(1);
		// After the relaunch, the records shown come only from what was stored.
		Emulator.relaunch();
		Emulator.await("the language menu", () -> Emulator.getInt("TitleScreen", "screen") == 2);
		Emulator.press(Emulator.FIRE);
		Emulator.await("the sound question", () -> Emulator.getInt("TitleScreen", "screen") == 3);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.await("the menu", () -> Emulator.menuAt(63));
		Emulator.press(Emulator.FIRE);
		Emulator.choose(2);
		Emulator.await("the records", () -> Emulator.node() == 37);
		Emulator.choose(0);
		Emulator.await("the local records", () -> Emulator.node() == 16);
		Emulator.choose(2);
		Emulator.await("all games' records", () -> Emulator.node() == 34);
		assertEquals("J", ((String[]) Emulator.get("MenuText", "rowNames"))[0]);
		// The all-games best survives the restart unchanged.
		assertEquals(best, ((int[]) Emulator.get("MenuText", "rowScores"))[0]);
	}
}

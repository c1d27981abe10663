package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * A single game of Rally from the menu: the pause popup's items and an interruption, then rounds left alone are lost
 * until the lives run out, the tally, and quit at the retry prompt back to the menu.
 */
public class GameSessionTest {
	@Test
	public void thePopupWorksAndLostRoundsEndTheSession() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(0, 0);
		assertEquals(0, Emulator.getInt("GameScreen", "mode"));

		// pause() returns only once the popup is open (state 1) and its panel has had time to
		// slide in.
		pause();
		choose(Emulator.FIRE); // continue
		Emulator.await("play", () -> Emulator.state() == 2);
		pause();
		Emulator.press(Emulator.DOWN);
		choose(Emulator.FIRE); // options
		choose(Emulator.FIRE); // sound on
		assertEquals(true, Emulator.get("Config", "soundOn"));
		// Back leaves the cursor on options, so two DOWNs from there reach help and one UP from
		// help reaches quit.
		choose(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		choose(Emulator.FIRE); // help
		Emulator.await("the instructions", () -> Emulator.get("MainMenuScreen", "messageText") != null);
		choose(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.UP);
		choose(Emulator.FIRE); // quit?
		// Answering no keeps the popup open, as the next assert checks.
		Emulator.press(Emulator.DOWN);
		choose(Emulator.FIRE); // no
		assertEquals(1, Emulator.state());
		choose(Emulator.RIGHT_SOFT);
		Emulator.await("play", () -> Emulator.state() == 2);
		// Lets play run for a while, so the interruption comes in the middle of a round.
		Thread.sleep(800);

		Object canvas = Emulator.get("GameCanvas", "instance");
		// getDeclaredMethod finds only methods declared on the canvas's own class, so that class
		// must override hideNotify; reflection is needed because the method is protected on a MIDP
		// Canvas.
		Method hide = canvas.getClass().getDeclaredMethod("hideNotify");
		hide.setAccessible(true);
		hide.invoke(canvas); // an interruption
		// An interruption opens the pause popup by itself.
		assertEquals(1, Emulator.state());
		Emulator.press(Emulator.FIRE); // the key that resumes
		choose(Emulator.FIRE); // continue
		Emulator.await("play", () -> Emulator.state() == 2);

		// Each round left alone costs a life, so lives reads 2, 1 and then 0 after the three
		// losses.
		for (int lives = 2; lives >= 0; lives--) {
			// Keys count only once the round-end transition is over, so the wait needs both
			// conditions.
			Emulator.await("the end of the round", () -> Emulator.state() == 7 && Emulator.getInt("GameScreen", "transition") == 0);
			assertFalse((Boolean) Emulator.field("won"));
			Thread.sleep(1100);
			Emulator.press(Emulator.FIRE);
			assertEquals(lives, Emulator.getInt("GameScreen", "lives"));
		}
		// With no lives left, FIRE leads to the tally (state 5) and not to a new round.
		assertEquals(5, Emulator.state());
		Emulator.press(Emulator.FIRE);
		Emulator.await("the retry prompt", () -> Emulator.state() == 8);
		Emulator.press(Emulator.FIRE); // quit
		Emulator.await("the menu", () -> "MainMenuScreen".equals(Emulator.scene()));
	}

	private static void pause() throws Exception {
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.await("the popup", () -> Emulator.state() == 1);
		Thread.sleep(800);
	}

	/** A key in the popup, then the time its panel takes to slide in. */
	private static void choose(int key) throws Exception {
		Emulator.press(key);
		Thread.sleep(800);
	}
}

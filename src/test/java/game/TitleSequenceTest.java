package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A first start: the sound question, both logos, the main menu, and exit. The next start finds the save without a
 * language and asks for one; each of the ten after finds both, whichever thread runs the title's first frames.
 */
public class TitleSequenceTest {
	/** From the title's menu, leaves the game by the main menu's exit ("Yes"). */
	static void exitFromMenu() throws Exception {
		Emulator.await("the main menu", () -> Emulator.menuAt(63));
		Emulator.press(Emulator.FIRE);
		Emulator.await("the main menu's items", () -> Emulator.node() == 0);
		Emulator.choose(5);
		Emulator.await("the exit question", () -> Emulator.node() == 61);
		Emulator.choose(1);
	}

	@Test
	public void settingsAreAskedOnceAndFoundAgainOnTheNextStarts() throws Exception {
		Emulator.start();
		Emulator.await("the sound question", () -> Emulator.getInt("TitleScreen", "screen") == 3);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		// The answer moves the screen on within the press itself, before any await.
		assertEquals(6, Emulator.getInt("TitleScreen", "screen"));
		Emulator.await("the black logo", () -> Emulator.getInt("TitleScreen", "screen") == 5);
		exitFromMenu();

		Emulator.relaunch();
		Emulator.await("the language menu", () -> Emulator.getInt("TitleScreen", "screen") == 2);
		// The first start's DOWN answer was saved as sound off.
		assertEquals(false, Emulator.get("Config", "soundOn"));
		assertEquals("Sound: on", Emulator.call("Strings", "get", 79));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(1, Emulator.getInt("Items", "language"));
		assertEquals("Jugar", Emulator.call("Strings", "get", 1));
		Emulator.await("the sound question", () -> Emulator.getInt("TitleScreen", "screen") == 3);
		// FIRE alone saves sound on, which every later start must find.
		Emulator.press(Emulator.FIRE);
		exitFromMenu();

		// Ten starts, because which thread runs the title's first frames can differ from start to
		// start, and a single pass could miss the order that loses the saved settings.
		for (int start = 0; start < 10; start++) {
			Emulator.relaunch();
			Emulator.await("the sound question", () -> Emulator.getInt("TitleScreen", "screen") == 3);
			assertEquals("start " + start, 1, Emulator.getInt("Items", "language"));
			assertEquals(true, Emulator.get("Config", "soundOn"));
			Emulator.press(Emulator.FIRE);
			exitFromMenu();
		}
	}
}

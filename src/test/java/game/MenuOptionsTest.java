package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Options: sound starts and stops the menu music, the language item switches the texts at once, both are written to
 * the record store. Help scrolls, pauses on the left soft key and is left with back; about returns at its end.
 */
public class MenuOptionsTest {
	@Test
	public void optionsAreSavedAndTheTextsScroll() throws Exception {
		Emulator.toMainMenu();
		Emulator.choose(1);
		Emulator.await("the options", () -> Emulator.node() == 10);
		Emulator.choose(0);
		// Turning the sound on starts the menu music (sound 1); turning it off leaves no sound
		// playing (-1).
		Emulator.await("the menu music", () -> Emulator.getInt("SoundManager", "currentSound") == 1);
		assertEquals(true, Emulator.get("Config", "soundOn"));
		assertEquals(79, ((int[][]) Emulator.get("DialogTree", "items"))[10][0]);
		Emulator.choose(0);
		Emulator.await("silence", () -> Emulator.getInt("SoundManager", "currentSound") == -1);
		Emulator.choose(3);
		Emulator.await("the languages", () -> Emulator.node() == 3);
		// Picking a language goes back to the options, and the texts already read in the new
		// language.
		Emulator.choose(1);
		Emulator.await("the options again", () -> Emulator.node() == 10);
		assertEquals("Jugar", Emulator.call("Strings", "get", 1));
		// Reloading the saved settings checks that both were written to storage and not only set
		// in memory.
		Emulator.call("SaveData", "transfer", true);
		Emulator.call("Config", "loadSaved");
		assertEquals(1, Emulator.getInt("Config", "savedLanguage"));
		assertEquals(false, Emulator.get("Config", "soundOn"));

		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.await("the main menu", () -> Emulator.node() == 0);
		Emulator.choose(3);
		Emulator.await("help", () -> Emulator.node() == 14);
		Emulator.await("the text scrolling", () -> Emulator.getInt("MainMenuScreen", "scrollPos") > 0);
		Emulator.press(Emulator.LEFT_SOFT);
		// Read just after the pause key; the same value half a second later shows the scrolling
		// has stopped.
		int paused = Emulator.getInt("MainMenuScreen", "scrollPos");
		Thread.sleep(500);
		assertEquals(paused, Emulator.getInt("MainMenuScreen", "scrollPos"));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.await("the main menu", () -> Emulator.node() == 0);
		Emulator.choose(4);
		Emulator.await("about", () -> Emulator.node() == 13);
		// About returns to the main menu (node 0) on its own at the end of its text.
		Emulator.await("the end of the text", () -> Emulator.node() == 0);
	}
}

package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A first start: the sound question, both logos, then the main menu; the answer is kept in the record store. */
public class TitleSequenceTest {
	@Test
	public void firstStartAsksForSoundShowsTheLogosAndReachesTheMenu() throws Exception {
		Emulator.start();
		Emulator.await("the sound question", () -> Emulator.getInt("TitleScreen", "screen") == 3);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(6, Emulator.getInt("TitleScreen", "screen"));
		Emulator.await("the black logo", () -> Emulator.getInt("TitleScreen", "screen") == 5);
		Emulator.await("the main menu", () -> "MainMenuScreen".equals(Emulator.scene()));
		assertEquals(63, Emulator.getInt("DialogTree", "currentNode"));
		Emulator.press(Emulator.FIRE);
		Emulator.await("the main menu's items", () -> Emulator.getInt("DialogTree", "currentNode") == 0);
		Emulator.set("Config", "soundOn", true);
		assertEquals(true, Emulator.call("SaveData", "transfer", true));
		Emulator.call("Config", "loadSaved");
		assertEquals(false, Emulator.get("Config", "soundOn"));
	}
}

package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Options: the sound item turns sound on and off, and the choice is written to the record store. */
public class MenuOptionsTest {
	@Test
	public void soundTogglesAndIsSaved() throws Exception {
		Emulator.toMainMenu();
		Emulator.choose(1);
		Emulator.await("the options", () -> Emulator.node() == 10);
		Emulator.choose(0);
		Emulator.await("sound on", () -> Boolean.TRUE.equals(Emulator.get("Config", "soundOn")));
		assertEquals(79, ((int[][]) Emulator.get("DialogTree", "children"))[10][0]);
		Emulator.set("Config", "soundOn", false);
		Emulator.call("SaveData", "transfer", true);
		Emulator.call("Config", "loadSaved");
		assertEquals(true, Emulator.get("Config", "soundOn"));
	}
}

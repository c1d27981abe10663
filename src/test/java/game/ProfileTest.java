package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Play with no player asks for one: an empty slot opens name entry, the typed name becomes the player. */
public class ProfileTest {
	@Test
	public void anEmptySlotTakesATypedName() throws Exception {
		Emulator.toMainMenu();
		Emulator.choose(0);
		Emulator.await("the player slots", () -> Emulator.node() == 2);
		Emulator.press(Emulator.FIRE);
		Emulator.await("name entry", () -> Emulator.node() == 36);
		Emulator.press('a');
		Emulator.press('N');
		Emulator.press('8');
		Emulator.press(Emulator.LEFT);
		Emulator.press('2');
		Emulator.press('2');
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.await("the game modes", () -> Emulator.node() == 1);
		assertEquals("aNB", Emulator.get("Config", "playerName"));
		assertEquals("aNB", ((String[]) Emulator.get("Config", "names"))[0]);
	}
}

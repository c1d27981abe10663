package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Play with no player asks for one: an empty slot opens name entry, the typed name becomes the player;
 * deleting it from the options asks first and empties the slot. */
public class ProfileTest {
	@Test
	public void anEmptySlotTakesATypedName() throws Exception {
		Emulator.toMainMenu();
		Emulator.choose(0);
		Emulator.await("the player slots", () -> Emulator.node() == 2);
		// FIRE on the first slot, which is empty, opens name entry.
		Emulator.press(Emulator.FIRE);
		Emulator.await("name entry", () -> Emulator.node() == 36);
		Emulator.press('a');
		Emulator.press('N');
		Emulator.press('8');
		// LEFT removes the '8', and two presses of '2' give one 'B', as the assert on "aNB" shows.
		Emulator.press(Emulator.LEFT);
		Emulator.press('2');
		Emulator.press('2');
		// LEFT_SOFT confirms the name and goes on to the game modes.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.await("the game modes", () -> Emulator.node() == 1);
		assertEquals("aNB", Emulator.get("Config", "playerName"));
		assertEquals("aNB", ((String[]) Emulator.get("Config", "names"))[0]);

		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.await("the main menu", () -> Emulator.node() == 0);
		Emulator.choose(1);
		Emulator.await("the options", () -> Emulator.node() == 10);
		Emulator.choose(4);
		Emulator.await("the player slots", () -> Emulator.node() == 2);
		// LEFT_SOFT on a slot asks before deleting; item 0 answers yes.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.await("the delete question", () -> Emulator.node() == 35);
		Emulator.choose(0);
		Emulator.await("the player slots", () -> Emulator.node() == 2);
		assertEquals("", ((String[]) Emulator.get("Config", "names"))[0]);
		assertNull(Emulator.get("Config", "playerName"));
	}
}

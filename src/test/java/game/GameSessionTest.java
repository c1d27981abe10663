package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A single game of Rally from the menu: loading, the intro, ready/go, play, and a lost round costs a life. */
public class GameSessionTest {
	@Test
	public void aRoundLeftAloneIsLostAndCostsALife() throws Exception {
		Emulator.toMainMenu();
		Emulator.playMinigame(0, 0);
		assertEquals(0, Emulator.getInt("GameScreen", "mode"));
		Emulator.await("the end of the round", () -> Emulator.getInt("GameScreen", "state") == 7);
		assertFalse((Boolean) Emulator.field("paused"));
		Thread.sleep(1100);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, Emulator.getInt("GameScreen", "lives"));
	}
}
